package listeners;

import com.gartabex.data.ContactMethod;

/**
 * Hears a tap on a message author's avatar or name in a conversation.
 */
public interface ConversationClickListener {

    void onClick(boolean isCurrentUser, ContactMethod contactMethod);
}
