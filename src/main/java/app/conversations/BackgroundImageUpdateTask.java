/*
 * Applies a new background image URI to one conversation, saves it to the conversation store, and
 * then tells the controller that conversations changed.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.android.database.ConversationDatabase;

public final class BackgroundImageUpdateTask implements Runnable {
    public final String backgroundUri;
    public final Conversation conversation;
    public final ConversationController manager;

    public BackgroundImageUpdateTask(final ConversationController manager, final Conversation conversation, final String backgroundUri) {
        this.manager = manager;
        this.conversation = conversation;
        this.backgroundUri = backgroundUri;
    }

    @Override
    public final void run() {
        // A null conversation skips both the update and the save, but listeners are still notified
        // below.
        if (this.conversation != null) {
            ((ConversationImpl)this.conversation).setBackgroundImageUri(this.backgroundUri);
            // Locks on the controller's database object, as GroupAvatarUpdateTask also does, so
            // this save does not interleave with that task's writes.
            synchronized (this.manager.database) {
                ((ConversationDatabase) this.manager.database).saveConversationBackground(this.conversation);
            }
        }
        this.manager.notifyConversationsChanged();
    }
}
