package listeners;

import com.gartabex.data.Message;

/**
 * Hears a tap on the error overlay of a message that failed to send.
 */
public interface ConversationEventListener {

    void onErrorMessageClicked(Message message);
}
