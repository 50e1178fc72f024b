package com.gartabex.data;

import java.io.Serializable;

/**
 * One way to reach a persona or a device contact: a JID, an own number (TPTN), an e-mail address
 * or a phone number.
 */
public interface ContactMethod extends Serializable {

    enum ContactMethodType {
        JID, TPTN, EMAIL, PSTN_MOBILE, PSTN_HOME, PSTN_OTHER, PSTN_WORK, HANDLER
    }

    String getAddress();

    ContactMethodType getContactMethodType();

    Persona getPersona();

    Contact getContact();

    String getDisplayString();

    boolean isFavorite();

    boolean canAddToFavorites();
}
