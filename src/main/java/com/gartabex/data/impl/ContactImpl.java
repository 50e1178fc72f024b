package com.gartabex.data.impl;

import com.gartabex.data.Contact;

/**
 * An address book entry (known by its lookup key) or a network user met in a conversation. Two
 * contacts with lookup keys are equal when the keys match; otherwise the persona rule (by JID)
 * applies.
 */
public class ContactImpl extends PersonaImpl implements Contact {

    private static final long serialVersionUID = 1L;

    private final String contactLookupKey;
    private String[] localAvatars;
    /**
     * 1 when the address book entry is known to be a user of the network.
     */
    private int gartaBexContact;
    private boolean isComplete;
    private boolean invited;

    public ContactImpl(String contactLookupKey, String id, String firstName, String lastName, String displayName,
                       String avatarUrl, String sex, int gartaBexContact, String[] localAvatars) {
        super(id, firstName, lastName, displayName, avatarUrl, sex);
        this.contactLookupKey = contactLookupKey;
        this.gartaBexContact = gartaBexContact;
        this.localAvatars = localAvatars;
    }

    @Override
    public String getContactLookupKey() {
        return contactLookupKey;
    }

    @Override
    public String[] getLocalAvatars() {
        return localAvatars;
    }

    public void setLocalAvatars(String[] localAvatars) {
        this.localAvatars = localAvatars;
    }

    @Override
    public boolean isGartaBexContact() {
        return gartaBexContact == 1 || getJidContactMethod() != null;
    }

    public void setGartaBexContact(boolean gartaBexContact) {
        this.gartaBexContact = gartaBexContact ? 1 : 0;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    @Override
    public boolean isInvited() {
        return invited;
    }

    @Override
    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ContactImpl && contactLookupKey != null && ((ContactImpl) obj).contactLookupKey != null) {
            return contactLookupKey.equals(((ContactImpl) obj).contactLookupKey);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
