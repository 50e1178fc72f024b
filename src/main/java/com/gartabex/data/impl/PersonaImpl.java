/*
 * Represents a contact or user profile: names, avatar, sex, last-seen value, phone-number records
 * (Tptn) and contact methods. getDisplayString builds the shown name lazily and caches it in
 * displayString. Setters and contact-method changes set refreshDisplayName so that the next call
 * rebuilds the name. equals and hashCode rest on the address of the first JID contact method, so
 * identity changes as JID methods are added or removed. Both lists are synchronized wrappers, and
 * compound operations lock on the list itself.
 */
package com.gartabex.data.impl;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonaImpl implements Persona, Serializable {

    /**
     * Fixed serialVersionUID, so serialized forms stay readable while the class stays compatible.
     */
    private static final long serialVersionUID = -527945856879146833L;
    private String id;
    private String userName;
    private String firstName;
    private String lastName;
    private String lastSeen;
    private String displayName;
    private String avatarUrl;
    private String sex;
    private String selfUrl;
    /**
     * Set by every setter that feeds the display name and by contact-method changes; cleared only
     * when getDisplayString rebuilds the name.
     */
    private boolean refreshDisplayName = false;
    /**
     * The name getDisplayString last computed.
     */
    private String displayString;

    /**
     * Not final: addTptn replaces the list when it finds it null.
     */
    private List<Tptn> tptns = Collections.synchronizedList(new ArrayList<>());
    /**
     * Final and only changed in place; getContactMethods hands out copies.
     */
    private final List<ContactMethod> contactMethods = Collections.synchronizedList(new ArrayList<>());


    public PersonaImpl(String id, String firstName, String lastName, String display,
                       String avatarUrl, String sex) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = display;
        this.avatarUrl = avatarUrl;
        // Goes through setSex, so any value other than F or M, including null, is stored as "Unk".
        this.setSex(sex);
    }

    /**
     * Scans the contact methods in sorted order and skips empty addresses. The first EMAIL address
     * wins at once. Otherwise the first PSTN address, formatted by PhoneNumberHelper, or the first
     * other non-JID, non-TPTN address is kept, and later non-email methods do not replace it. For
     * example, a mobile number "555" followed by an email "a@b" gives "a@b". When nothing
     * qualifies, the result is "".
     */
    private String getDisplayNameFromContactMethods() {
        String displayName = "";
        synchronized (contactMethods) {
            if (contactMethods != null) {
                for (ContactMethod cMethod : contactMethods) {
                    String address = cMethod.getAddress();
                    if (StringUtils.isEmpty(address)) {
                        continue;
                    }

                    if (ContactMethod.ContactMethodType.EMAIL == cMethod.getContactMethodType()) {
                        displayName = address;
                        break;
                    }

                    // JID and TPTN addresses never become the name; the continue statements move
                    // on to the next method.
                    if (StringUtils.isEmpty(displayName)) {
                        switch (cMethod.getContactMethodType()) {
                            case JID:
                            case TPTN:
                                continue;
                            case PSTN_HOME:
                            case PSTN_MOBILE:
                            case PSTN_WORK:
                            case PSTN_OTHER:
                                displayName = PhoneNumberHelper.formatAddress(address);
                                continue;
                            default:
                                displayName = address;
                                continue;
                        }
                    }

                }
            }
        }

        return displayName;
    }

    /**
     * Returns false and changes nothing when an equal method is already present. Otherwise it adds
     * the method, sorts the list and flags a display-name refresh, all under the list lock.
     */
    public boolean addContactMethod(ContactMethod contactMethod) {
        synchronized (contactMethods) {
            if (contactMethods.contains(contactMethod)) {
                return false;
            }

            contactMethods.add(contactMethod);
            // Sorting keeps the order that the display-name scan and getJidContactMethod rely on.
            StringUtils.sort(contactMethods);
            refreshDisplayName = true;
            return true;
        }
    }

    /**
     * Ignores duplicates. No refresh flag is set, because tptns do not feed the display name.
     */
    public void addTptn(Tptn tptn) {
        synchronized (tptns) {
            if (tptns == null) {
                tptns = Collections.synchronizedList(new ArrayList<Tptn>());
            }
            if (tptns.contains(tptn)) {
                return;
            }
            tptns.add(tptn);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonaImpl)) {
            return false;
        }
        // Two personas without a JID method are equal; one with and one without are not. When both
        // have one, the addresses are compared ignoring case, so "Ann@x" equals "ann@x".
        PersonaImpl p1 = (PersonaImpl) obj;

        if (getJidContactMethod() == null) {
            if (p1.getJidContactMethod() == null)
                return true;
        } else {
            if (p1.getJidContactMethod() != null) {
                return getJidContactMethod().getAddress().equalsIgnoreCase(p1.getJidContactMethod().getAddress());
            }
        }

        return false;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Copies under the lock, so callers can iterate without locking and their changes do not reach
     * the persona.
     */
    @Override
    public List<ContactMethod> getContactMethods() {
        synchronized (contactMethods) {
            return new ArrayList<>(contactMethods);
        }
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Recomputes only when the cached name is empty or a refresh is flagged. The result is kept in
     * displayString, so displayName stays the name that was set. A non-empty displayName is used
     * as is. Otherwise the order is "first last", first, last, contact methods, then userName. For
     * example, first "Ann" and last "Lee" gives "Ann Lee".
     */
    @Override
    public String getDisplayString() {
        // display name computed based on multiple data fields.
        if (StringUtils.isEmpty(displayString) || refreshDisplayName) {
            if (!StringUtils.isEmpty(displayName)) {
                displayString = this.displayName;
            } else if (!StringUtils.isEmpty(firstName) && !StringUtils.isEmpty(lastName)) {
                displayString = firstName + " " + lastName;
            } else if (!StringUtils.isEmpty(firstName)) {
                displayString = firstName;
            } else if (!StringUtils.isEmpty(lastName)) {
                displayString = lastName;
            } else {
                displayString = getDisplayNameFromContactMethods();
            }

            // userName is the last fallback, so the result can still be empty or null when
            // userName is.
            if (StringUtils.isEmpty(displayString)) {
                displayString = userName;
            }
            // Cleared only after a rebuild. An empty result is still rebuilt on the next call,
            // because of the isEmpty test above.
            refreshDisplayName = false;
        }

        return displayString;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the first JID in sorted order, or null. Both equals and hashCode call it, so they
     * take the list lock.
     */
    @Override
    public ContactMethod getJidContactMethod() {
        synchronized (contactMethods) {
            for (ContactMethod contactMethod : contactMethods) {
                if (ContactMethod.ContactMethodType.JID.equals(contactMethod.getContactMethodType())) {
                    return contactMethod;
                }
            }

            return null;
        }
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getLastSeen() {
        return lastSeen;
    }

    /**
     * @return the selfUrl
     */
    public String getSelfUrl() {
        return selfUrl;
    }

    @Override
    public String getSex() {
        return sex;
    }

    /**
     * Returns the live synchronized list, not a copy; per the Collections.synchronizedList
     * contract, callers that iterate it must synchronize on it.
     */
    @Override
    public List<Tptn> getTptns() {
        return tptns;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * True as soon as any tptn has a non-empty phone number; an empty list gives false.
     */
    @Override
    public boolean hasTptn() {
        synchronized (tptns) {
            for (Tptn tptn : tptns) {
                if (tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the first JID address as is. Without a JID method the hash is 31 * 17 = 527.
        return 31 * 17 + (getJidContactMethod() == null ? 0 : getJidContactMethod().getAddress().hashCode());
    }

    /**
     * Drops every TPTN contact method. Any exception is printed and swallowed. TPTN methods never
     * feed the display name, so no refresh is flagged.
     */
    public void removeAllTptnContactMethods() {

        try {
            synchronized (contactMethods) {
                contactMethods.removeIf(contactMethod ->
                        contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.TPTN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null jid is a no-op. Otherwise it removes JID methods whose address matches ignoring case,
     * which can change equals and hashCode; JID methods never feed the display name.
     */
    public void removeContactMethodByJid(String jid) {
        if (jid == null) {
            return;
        }

        synchronized (contactMethods) {
            contactMethods.removeIf(contactMethod ->
                    contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID &&
                            jid.equalsIgnoreCase(contactMethod.getAddress()));
        }
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Replaces the contents in place under the lock, then sorts them and flags a refresh.
     */
    public void setContactMethods(List<ContactMethod> contactMethods) {
        synchronized (this.contactMethods) {
            this.contactMethods.clear();
            this.contactMethods.addAll(contactMethods);
            StringUtils.sort(this.contactMethods);
            refreshDisplayName = true;
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        refreshDisplayName = true;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        refreshDisplayName = true;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        refreshDisplayName = true;
    }


    public void setLastSeen(String lastSeen) {
        // A null value is ignored, so the previous lastSeen is kept.
        if (lastSeen != null) {
            this.lastSeen = lastSeen;
        }
    }

    /**
     * @param selfUrl the selfUrl to set
     */
    public void setSelfUrl(String selfUrl) {
        this.selfUrl = selfUrl;
    }

    public void setSex(String sex) {
        // Normalizes case: "f" gives "F", "m" gives "M", and anything else, including null, gives
        // "Unk".
        if ("F".equalsIgnoreCase(sex)) {
            this.sex = "F";
        } else if ("M".equalsIgnoreCase(sex)) {
            this.sex = "M";
        } else {
            this.sex = "Unk";
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // super.toString() is Object's class name plus the hex of hashCode(), which here comes
        // from the JID address.
        return super.toString() +
                "fName: " + firstName +
                ", lName: " + lastName +
                ", dName: " + displayName +
                ", id: " + id +
                ", sex: " + sex;
    }
}
