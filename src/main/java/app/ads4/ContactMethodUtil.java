package app.ads4;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

/**
 * Who a conversation is with, and what kind of party or message something is.
 */
public final class ContactMethodUtil {

    private ContactMethodUtil() {
    }

    /**
     * The conversation's member that is not the given persona (the other party), or null.
     */
    public static ContactMethod getRecipient(Conversation conversation, Persona persona) {
        if (conversation == null || conversation.getContactMethods() == null) {
            return null;
        }
        String own = persona == null || persona.getJidContactMethod() == null ? null : persona.getJidContactMethod().getAddress();
        for (ContactMethod contactMethod : conversation.getContactMethods()) {
            if (own == null || !own.equals(contactMethod.getAddress())) {
                return contactMethod;
            }
        }
        return null;
    }

    /** The other party as seen by the user's current persona. */
    public static ContactMethod getRecipient(Conversation conversation, User user) {
        return getRecipient(conversation, user == null ? null : user.getCurrentPersona());
    }

    /** True for a party that uses the app (reached in the app, not by SMS). */
    public static boolean isAppUser(ContactMethod contactMethod) {
        return contactMethod != null && (contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.JID
                || contactMethod.getPersona() != null);
    }

    /** True for a message carrying an imoji (sticker) asset. */
    public static boolean isInmojiMessage(Message message) {
        return message instanceof MultiMediaMessage && "imoji".equalsIgnoreCase(((MultiMediaMessage) message).getAssetType());
    }

    /**
     * Puts a text message into the device's app index, opened by its conversation's deep link
     * (gartabex-link://conversation/id). Messages without text are not indexed.
     */
    public static void indexMessage(Message message, Conversation conversation, User user) {
        if (message.getContent() == null || message.getContent().getText() == null || message.getContent().getText().isEmpty()) {
            return;
        }
        FirebaseAppIndex.getInstance().update(new Indexable.Builder("Message")
                .setName(message.getContent().getText())
                .setUrl("gartabex-link://conversation/" + conversation.getId() + "/" + message.getId())
                .build());
    }
}
