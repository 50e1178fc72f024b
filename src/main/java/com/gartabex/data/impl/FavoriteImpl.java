package com.gartabex.data.impl;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Favorite;

import java.util.Objects;

public class FavoriteImpl implements Favorite {

    private final String lookUpKey;
    private final String contactAddress;
    private final ContactMethod.ContactMethodType contactMethodType;
    private final String owner;

    public FavoriteImpl(String lookUpKey, String contactAddress, ContactMethod.ContactMethodType contactMethodType,
                        String owner) {
        this.lookUpKey = lookUpKey;
        this.contactAddress = contactAddress;
        this.contactMethodType = contactMethodType;
        this.owner = owner;
    }

    @Override
    public String getLookUpKey() {
        return lookUpKey;
    }

    @Override
    public String getContactAddress() {
        return contactAddress;
    }

    @Override
    public ContactMethod.ContactMethodType getContactMethodType() {
        return contactMethodType;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    /**
     * Two favourites are the same when lookup key, address, type and owner all match; the contact
     * manager finds and removes favourites by building one from these four parts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FavoriteImpl)) {
            return false;
        }
        FavoriteImpl other = (FavoriteImpl) o;
        return Objects.equals(lookUpKey, other.lookUpKey) && Objects.equals(contactAddress, other.contactAddress)
                && contactMethodType == other.contactMethodType && Objects.equals(owner, other.owner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lookUpKey, contactAddress, contactMethodType, owner);
    }
}
