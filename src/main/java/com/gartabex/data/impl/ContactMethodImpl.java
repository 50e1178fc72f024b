package com.gartabex.data.impl;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.util.JidUtil;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

/**
 * Two contact methods are equal when type and address (ignoring case) match. The fields address,
 * contactMethodType and jid are also filled by reflection when a reply is parsed, so they keep
 * these names.
 */
public class ContactMethodImpl implements ContactMethod {

    private static final long serialVersionUID = 1L;

    private String address;
    private ContactMethodType contactMethodType;
    /**
     * The JID of the persona the method belongs to, as the backend sends it.
     */
    private String jid;
    private Persona persona;
    private Contact contact;
    private boolean favorite;

    public ContactMethodImpl() {
    }

    public ContactMethodImpl(String address, ContactMethodType contactMethodType, Persona persona, Contact contact) {
        this.address = address;
        this.contactMethodType = contactMethodType;
        this.persona = persona;
        this.contact = contact;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public ContactMethodType getContactMethodType() {
        return contactMethodType;
    }

    @Override
    public Persona getPersona() {
        return persona;
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    public String getJid() {
        return jid;
    }

    /**
     * The address book name first, then the persona's name, then the address itself: a phone
     * number formatted for display, a JID as its local part.
     */
    @Override
    public String getDisplayString() {
        if (contact != null && !StringUtils.isEmpty(contact.getDisplayString())) {
            return contact.getDisplayString();
        }
        if (persona != null && !StringUtils.isEmpty(persona.getDisplayString())) {
            return persona.getDisplayString();
        }
        if (isPstnType()) {
            return PhoneNumberHelper.formatAddress(address);
        }
        if (contactMethodType == ContactMethodType.JID) {
            return JidUtil.getUsername(address);
        }
        return address;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Only a method of an address book contact that is not a favourite yet.
     */
    @Override
    public boolean canAddToFavorites() {
        return !favorite && contact != null && contact.getContactLookupKey() != null;
    }

    public boolean isPstnType() {
        return contactMethodType == ContactMethodType.TPTN || contactMethodType == ContactMethodType.PSTN_HOME
                || contactMethodType == ContactMethodType.PSTN_MOBILE || contactMethodType == ContactMethodType.PSTN_OTHER
                || contactMethodType == ContactMethodType.PSTN_WORK;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactMethodType(ContactMethodType contactMethodType) {
        this.contactMethodType = contactMethodType;
    }

    public void setPersona(Persona persona) {
        this.persona = persona;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String toDebugString() {
        return "ContactMethod[" + contactMethodType + ", " + address + ", jid: " + jid + ", favorite: " + favorite + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactMethodImpl)) {
            return false;
        }
        ContactMethodImpl other = (ContactMethodImpl) o;
        return contactMethodType == other.contactMethodType
                && (address == null ? other.address == null : address.equalsIgnoreCase(other.address));
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + (contactMethodType == null ? 0 : contactMethodType.hashCode());
        hash = 31 * hash + (address == null ? 0 : address.toLowerCase().hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return toDebugString();
    }
}
