package app.conversations;

import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

/**
 * Files a message that arrived outside the chat connection (a push) like one received over it:
 * a text message, or a media message when it has a media URL. A group message push names its
 * conversation; it is filed there when this user has that conversation.
 */
public final class IncomingMessageTask implements Runnable {
    public final ConversationController manager;
    public final String from;
    public final String to;
    public final String body;
    public final String messageId;
    public final String mediaUrl;
    public final String mediaSmsUrl;
    public final String mimeType;
    public final String assetType;
    public final String mediaKey;
    public final long timestamp;
    public final String conversationId;

    public IncomingMessageTask(final ConversationController manager, final String from, final String to, final String body,
            final String messageId, final String mediaUrl, final String mediaSmsUrl, final String mimeType,
            final String assetType, final String mediaKey, final long timestamp) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.body = body;
        this.messageId = messageId;
        this.mediaUrl = mediaUrl;
        this.mediaSmsUrl = mediaSmsUrl;
        this.mimeType = mimeType;
        this.assetType = assetType;
        this.mediaKey = mediaKey;
        this.timestamp = timestamp;
        this.conversationId = null;
    }

    /**
     * A group message push: the sender ("fj"), message id ("mid") and text ("body") from its data.
     */
    public IncomingMessageTask(final ConversationController manager, final String conversationId,
            final RemoteMessage remoteMessage) {
        this.manager = manager;
        this.conversationId = conversationId;
        this.from = remoteMessage.getData().get("fj");
        this.to = null;
        this.body = remoteMessage.getData().get("body");
        this.messageId = remoteMessage.getData().get("mid");
        this.mediaUrl = null;
        this.mediaSmsUrl = null;
        this.mimeType = null;
        this.assetType = null;
        this.mediaKey = remoteMessage.getData().get("mk");
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * A group message push delivered as a Bundle (the older push service): the same keys.
     */
    public IncomingMessageTask(final ConversationController manager, final String conversationId,
            final android.os.Bundle push) {
        this.manager = manager;
        this.conversationId = conversationId;
        this.from = push.getString("fj");
        this.to = null;
        this.body = push.getString("body");
        this.messageId = push.getString("mid");
        this.mediaUrl = null;
        this.mediaSmsUrl = null;
        this.mimeType = null;
        this.assetType = null;
        this.mediaKey = push.getString("mk");
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public final void run() {
        if (this.conversationId != null) {
            if (!TextUtils.isEmpty(this.from) && this.manager.findConversationById(this.conversationId) != null) {
                this.manager.receiveGroupMessage(this.messageId, this.conversationId, this.body,
                        Collections.singletonList(this.from), null, null, null, null);
            }
            return;
        }
        if (TextUtils.isEmpty(this.mediaUrl)) {
            this.manager.onTextMessageReceived(this.messageId, null, this.body, this.from, this.to);
        } else {
            this.manager.onMultiMediaMessageReceived(this.messageId, null, this.body, this.from, this.to, this.mediaUrl,
                    this.mediaSmsUrl, this.mimeType, this.assetType, this.mediaKey);
        }
    }
}
