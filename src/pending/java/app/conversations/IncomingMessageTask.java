package app.conversations;

import android.text.TextUtils;

/**
 * Files a message that arrived outside the chat connection (a push) like one received over it:
 * a text message, or a media message when it has a media URL.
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
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(this.mediaUrl)) {
            this.manager.onTextMessageReceived(this.messageId, null, this.body, this.from, this.to);
        } else {
            this.manager.onMultiMediaMessageReceived(this.messageId, null, this.body, this.from, this.to, this.mediaUrl,
                    this.mediaSmsUrl, this.mimeType, this.assetType, this.mediaKey);
        }
    }
}
