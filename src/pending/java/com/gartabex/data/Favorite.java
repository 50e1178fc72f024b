package com.gartabex.data;

/**
 * A contact method the signed-in persona has marked as favourite.
 */
public interface Favorite {

    String getLookupKey();

    String getAddress();

    ContactMethod.ContactMethodType getContactMethodType();

    String getOwnerJid();
}
