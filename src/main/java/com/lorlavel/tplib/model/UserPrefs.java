package com.lorlavel.tplib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.data.Username;

/**
 * The old app's saved settings and account values, kept in its own SharedPreferences file. Values
 * are changed through {@link #edit()}, whose setters chain and end with {@link Editor#commit()}.
 */
public class UserPrefs {

    private static final String PREFS_NAME = "lorlavel_user_prefs";

    /** Gender filter of the member search; the value is what the search call sends. */
    public enum Gender {
        ALL(""), MALE("M"), FEMALE("F");

        private final String gender;

        Gender(String gender) {
            this.gender = gender;
        }

        public String getGender() {
            return gender;
        }
    }

    /** How new messages are noticed while the app is in the background. */
    public enum Notification { PUSH, FETCH }

    private final Context context;
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public boolean getDisplayAboutMe() {
        return prefs.getBoolean("DisplayAboutMe", false);
    }

    public boolean getDisplayAge() {
        return prefs.getBoolean("DisplayAge", false);
    }

    public boolean getDisplayHomeTown() {
        return prefs.getBoolean("DisplayHomeTown", false);
    }

    public boolean getDisplayMyCommunities() {
        return prefs.getBoolean("DisplayMyCommunities", false);
    }

    public boolean getDisplaySearchable() {
        return prefs.getBoolean("DisplaySearchable", true);
    }

    public boolean getForceTptn() {
        return prefs.getBoolean("ForceTptn", false);
    }

    public boolean getHasLoginFacebook() {
        return prefs.getBoolean("HasLoginFacebook", false);
    }

    public boolean getIncomingCallsEnabled() {
        return prefs.getBoolean("IncomingCallsEnabled", false);
    }

    public boolean getIntegrateSms() {
        return prefs.getBoolean("IntegrateSms", true);
    }

    public boolean getNotificationBarAlerts() {
        return prefs.getBoolean("NotificationBarAlerts", true);
    }

    public boolean getRegisterSipAfterCall() {
        return prefs.getBoolean("RegisterSipAfterCall", false);
    }

    public boolean getSMSDeleteOldMessage() {
        return prefs.getBoolean("SMSDeleteOldMessage", false);
    }

    public boolean getSMSDeliveryReport() {
        return prefs.getBoolean("SMSDeliveryReport", false);
    }

    public boolean getMMSDeliveryReport() {
        return prefs.getBoolean("MMSDeliveryReport", false);
    }

    public boolean getScreenOn() {
        return prefs.getBoolean("ScreenOn", true);
    }

    public boolean getSearchAboutMe() {
        return prefs.getBoolean("SearchAboutMe", false);
    }

    public boolean getSearchAvatars() {
        return prefs.getBoolean("SearchAvatars", false);
    }

    public boolean getSearchEmails() {
        return prefs.getBoolean("SearchEmails", false);
    }

    public boolean getSearchRealNames() {
        return prefs.getBoolean("SearchRealNames", false);
    }

    public boolean getSearchUsernames() {
        return prefs.getBoolean("SearchUsernames", true);
    }

    public boolean getSplashLinkClicked() {
        return prefs.getBoolean("SplashLinkClicked", false);
    }

    public boolean getTPPopup() {
        return prefs.getBoolean("TPPopup", true);
    }

    public boolean getVibrate() {
        return prefs.getBoolean("Vibrate", true);
    }

    public boolean getVoiceEnabled() {
        return prefs.getBoolean("VoiceEnabled", false);
    }

    public int getMMSLimit() {
        return prefs.getInt("MMSLimit", 20);
    }

    public int getMMSSizeLimit() {
        return prefs.getInt("MMSSizeLimit", 300);
    }

    public int getSMSLimit() {
        return prefs.getInt("SMSLimit", 200);
    }

    public int getSearchMinAge() {
        return prefs.getInt("SearchMinAge", 18);
    }

    public int getSearchMaxAge() {
        return prefs.getInt("SearchMaxAge", 99);
    }

    public int getAge() {
        return prefs.getInt("Age", 0);
    }

    public String getDeviceName() {
        return prefs.getString("DeviceName", null);
    }

    public String getMemberId() {
        return prefs.getString("MemberId", null);
    }

    public String getMemberType() {
        return prefs.getString("MemberType", null);
    }

    public String getNickname() {
        return prefs.getString("Nickname", null);
    }

    public String getNotificationSoundKey() {
        return prefs.getString("NotificationSoundKey", "default");
    }

    public String getToken() {
        return prefs.getString("Token", null);
    }

    public String getTptnCountryCode() {
        return prefs.getString("TptnCountryCode", null);
    }

    public String getUpgradeUri() {
        return prefs.getString("UpgradeUri", null);
    }

    public Username getUsername() {
        String username = prefs.getString("Username", null);
        return username == null ? null : Username.parse(username);
    }

    public Gender getSearchGender() {
        return Gender.valueOf(prefs.getString("SearchGender", Gender.ALL.name()));
    }

    /** The device's id as the backend knows it. */
    public String getDeviceId() {
        String id = prefs.getString("DeviceId", null);
        return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The user's verified e-mail address, or null. */
    public EmailAddress getEmailAddress() {
        return EmailAddress.parse(prefs.getString("EmailAddress", null));
    }

    public PhoneNumber getPhone() {
        String phone = prefs.getString("Phone", null);
        return phone == null ? null : PhoneNumber.parse(phone);
    }

    public PhoneNumber getTptnPhoneNumber() {
        String phone = prefs.getString("TptnPhoneNumber", null);
        return phone == null ? null : PhoneNumber.parse(phone);
    }

    public boolean isMyPhoneNumber(PhoneNumber number) {
        return number != null && (number.equals(getPhone()) || number.equals(getTptnPhoneNumber()));
    }

    /** Time since the first use without an account (that use starts the count). */
    public long getAnonymousUsageMillis() {
        long first = prefs.getLong("AnonymousUsageStart", 0);
        long now = System.currentTimeMillis();
        if (first == 0) {
            prefs.edit().putLong("AnonymousUsageStart", now).commit();
            return 0;
        }
        return Math.max(0, now - first);
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public boolean isAppActive() {
        return prefs.getBoolean("AppActive", false);
    }

    /** Time since the app last went to the background (zero while it is active). */
    public TimeInterval getTimeSinceAppActive() {
        long since = prefs.getLong("AppInactiveSince", 0);
        return new TimeInterval(isAppActive() || since == 0 ? 0 : System.currentTimeMillis() - since);
    }

    /** Whether the given app version is older than the version the server asked users to upgrade to. */
    public boolean isOlderThanUpgradeVersion(String versionName) {
        String upgrade = prefs.getString("UpgradeVersion", null);
        if (upgrade == null || versionName == null) {
            return false;
        }
        String[] have = versionName.split("\\.");
        String[] want = upgrade.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int h = i < have.length ? parse(have[i]) : 0;
            int w = i < want.length ? parse(want[i]) : 0;
            if (h != w) {
                return h < w;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Chained setters over a SharedPreferences editor. */
    public class Editor {

        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public boolean commit() {
            return editor.commit();
        }

        public Editor setAppActive(boolean value) {
            editor.putBoolean("AppActive", value);
            if (!value) {
                editor.putLong("AppInactiveSince", System.currentTimeMillis());
            }
            return this;
        }

        public Editor setSplashLinkClicked(boolean value) {
            editor.putBoolean("SplashLinkClicked", value);
            return this;
        }

        public Editor setSearchUsernames(boolean value) {
            editor.putBoolean("SearchUsernames", value);
            return this;
        }

        public Editor setSearchRealNames(boolean value) {
            editor.putBoolean("SearchRealNames", value);
            return this;
        }

        public Editor setSearchEmails(boolean value) {
            editor.putBoolean("SearchEmails", value);
            return this;
        }

        public Editor setSearchAvatars(boolean value) {
            editor.putBoolean("SearchAvatars", value);
            return this;
        }

        public Editor setSearchAboutMe(boolean value) {
            editor.putBoolean("SearchAboutMe", value);
            return this;
        }

        public Editor setSMSDeliveryReport(boolean value) {
            editor.putBoolean("SMSDeliveryReport", value);
            return this;
        }

        public Editor setMMSDeliveryReport(boolean value) {
            editor.putBoolean("MMSDeliveryReport", value);
            return this;
        }

        public Editor setDisplaySearchable(boolean value) {
            editor.putBoolean("DisplaySearchable", value);
            return this;
        }

        public Editor setSMSDeleteOldMessage(boolean value) {
            editor.putBoolean("SMSDeleteOldMessage", value);
            return this;
        }

        public Editor setForceTptn(boolean value) {
            editor.putBoolean("ForceTptn", value);
            return this;
        }

        public Editor setSMSLimit(int value) {
            editor.putInt("SMSLimit", value);
            return this;
        }

        public Editor setMMSLimit(int value) {
            editor.putInt("MMSLimit", value);
            return this;
        }

        public Editor setMMSSizeLimit(int value) {
            editor.putInt("MMSSizeLimit", value);
            return this;
        }

        public Editor setSearchMinAge(int value) {
            editor.putInt("SearchMinAge", value);
            return this;
        }

        public Editor setSearchMaxAge(int value) {
            editor.putInt("SearchMaxAge", value);
            return this;
        }

        public Editor setToken(String value) {
            editor.putString("Token", value);
            return this;
        }

        public Editor setMemberId(String value) {
            editor.putString("MemberId", value);
            return this;
        }

        public Editor setMemberType(String value) {
            editor.putString("MemberType", value);
            return this;
        }

        public Editor setUsername(String value) {
            editor.putString("Username", value);
            return this;
        }

        public Editor setNickname(String value) {
            editor.putString("Nickname", value);
            return this;
        }

        public Editor setUpgradeUri(String value) {
            editor.putString("UpgradeUri", value);
            return this;
        }

        public Editor setTptnCountryCode(String value) {
            editor.putString("TptnCountryCode", value);
            return this;
        }

        public Editor setRegisterSipAfterCall(boolean value) {
            editor.putBoolean("RegisterSipAfterCall", value);
            return this;
        }

        public Editor setNotification(Notification value) {
            editor.putString("Notification", value.name());
            return this;
        }

        public Editor setUpgradeVersion(String value) {
            editor.putString("UpgradeVersion", value);
            return this;
        }

        public Editor setPhone(PhoneNumber value) {
            editor.putString("Phone", value == null ? null : value.getNumber());
            return this;
        }

        public Editor setTptnPhoneNumber(PhoneNumber value) {
            editor.putString("TptnPhoneNumber", value == null ? null : value.getNumber());
            return this;
        }

        public Editor setVoiceEnabled(boolean value) {
            editor.putBoolean("VoiceEnabled", value);
            return this;
        }

        public Editor setSearchGender(Gender value) {
            editor.putString("SearchGender", value.name());
            return this;
        }
    }
}
