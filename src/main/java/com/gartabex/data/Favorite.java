package com.gartabex.data;

/**
 * A contact method the signed-in persona has marked as favourite.
 */
public interface Favorite {

    String getLookUpKey();

    String getContactAddress();

    ContactMethod.ContactMethodType getContactMethodType();

    /**
     * The JID of the persona that marked the favourite.
     */
    String getOwner();
}
