package com.gartabex.data;

/**
 * A contact method the signed-in persona has marked as favourite.
 */
public interface Favorite {

    String getLookUpKey();

    String getContactAddress();

    default String getAddress() {
        return getContactAddress();
    }

    default String getLookupKey() {
        return getLookUpKey();
    }

    ContactMethod.ContactMethodType getContactMethodType();

    /**
     * The JID of the persona that marked the favourite.
     */
    String getOwner();
}
