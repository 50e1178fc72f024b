package app.lifecycle;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

/**
 * A secondary listener of the conversation controller (the notifications): told when the app
 * resumes, when a session starts or ends, and of a message come in while its conversation isn't
 * open.
 */
public interface CallStateListener {

    void onResume();

    void onSessionStart();

    void onSessionEnd();

    void onMessageReceived(Conversation conversation, Message message);
}
