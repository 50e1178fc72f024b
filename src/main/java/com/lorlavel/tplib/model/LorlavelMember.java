package com.lorlavel.tplib.model;

import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;

/**
 * A textPlus member as the screens know it: the server's profile fields, what the member can do
 * (text, voice), and the device contact the member was matched to.
 */
public class LorlavelMember {

    /** How much of the profile is known: the list fields only, or the whole profile. */
    public enum Completeness { BASIC, FULL }

    private final String memberId;
    private boolean blocked;
    private boolean hasText;
    private boolean hasVoice;
    private boolean isNew;
    private Completeness completeness = Completeness.BASIC;
    private String aboutMe;
    private String age;
    private String avatarURL;
    private String city;
    private String country;
    private String displayName;
    private EmailAddress email;
    private String gender;
    private String lookupKey;
    private long nativeContactId;
    private String nickname;
    private PhoneNumber phone;
    private PhoneNumber tptn;
    private Username username;
    private String zip;

    public LorlavelMember(String memberId) {
        this(memberId, false);
    }

    public LorlavelMember(String memberId, boolean blocked) {
        this.memberId = memberId;
        this.blocked = blocked;
    }

    public String getMemberId() {
        return memberId;
    }

    /** Whether the member is the signed-in user. */
    public boolean isSelf(UserPrefs userPrefs) {
        return (memberId != null && memberId.equals(userPrefs.getMemberId()))
                || (username != null && username.equals(userPrefs.getUsername()));
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean hasText() {
        return hasText;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    public boolean hasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Completeness getCompleteness() {
        return completeness;
    }

    public void setCompleteness(Completeness completeness) {
        this.completeness = completeness;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public EmailAddress getEmail() {
        return email;
    }

    public void setEmail(EmailAddress email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public long getNativeContactId() {
        return nativeContactId;
    }

    public void setNativeContactId(long nativeContactId) {
        this.nativeContactId = nativeContactId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public PhoneNumber getPhone() {
        return phone;
    }

    public void setPhone(PhoneNumber phone) {
        this.phone = phone;
    }

    public PhoneNumber getTptn() {
        return tptn;
    }

    public void setTptn(PhoneNumber tptn) {
        this.tptn = tptn;
    }

    public Username getUsername() {
        return username;
    }

    public void setUsername(Username username) {
        this.username = username;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof LorlavelMember && memberId != null && memberId.equals(((LorlavelMember) o).memberId));
    }

    @Override
    public int hashCode() {
        return memberId == null ? 0 : memberId.hashCode();
    }
}
