package com.gartabex.android.util;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Persona;

import java.util.List;

/**
 * Helpers on conversations.
 */
public final class ConversationUtils {

    private ConversationUtils() {
    }

    /**
     * The first participant of the conversation that is not the given persona, or null when there
     * is none.
     */
    public static ContactMethod findOtherParty(Conversation conversation, Persona persona) {
        List<ContactMethod> contactMethods = conversation == null ? null : conversation.getContactMethods();
        if (contactMethods == null) {
            return null;
        }
        String ownId = persona == null ? null : persona.getId();
        for (ContactMethod contactMethod : contactMethods) {
            Persona other = contactMethod.getPersona();
            if (other == null || ownId == null || !ownId.equals(other.getId())) {
                return contactMethod;
            }
        }
        return null;
    }
}
