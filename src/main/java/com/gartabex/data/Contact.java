package com.gartabex.data;

/**
 * A person of the device's address book, or a network user met in a conversation, with the ways
 * to reach them. A contact is also the persona it stands for.
 */
public interface Contact extends Persona {

    String getContactLookupKey();

    String[] getLocalAvatars();

    boolean isGartaBexContact();

    boolean isInvited();

    void setInvited(boolean invited);
}
