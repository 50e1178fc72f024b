package com.gartabex.data;

import java.util.List;

/**
 * A person of the device's address book or of the network, with the ways to reach them.
 */
public interface Contact {

    String getId();

    String getContactLookupKey();

    List<ContactMethod> getContactMethods();

    ContactMethod getJidContactMethod();

    String getDisplayName();

    String getDisplayString();

    String getFirstName();

    String getLastName();

    String[] getLocalAvatars();

    boolean isGartaBexContact();

    boolean isInvited();

    void setInvited(boolean invited);
}
