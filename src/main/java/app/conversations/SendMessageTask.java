/*
 * Builds a game message from a sender address, a recipient address and an asset, attaches it to
 * the matching conversation, stores it and notifies listeners. The conversation id comes from the
 * two addresses sorted together, so sender and recipient in either order give the same id. When
 * the sender is the user's own address, the conversation is found through the recipient's contact
 * method; otherwise it is found from the message author, and the incoming message also raises the
 * unread count. A conversation-updated notification is sent at the end even when no conversation
 * was found.
 */
package app.conversations;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.android.database.ConversationDatabase;

import app.contacts.ContactManager;

import java.util.ArrayList;

public final class SendMessageTask implements Runnable {
    public final String assetType;
    public final String caption;
    public final String assetUrl;
    public final String format;
    public final String messageId;
    public final ConversationController manager;
    public final String recipientAddress;
    public final String senderAddress;
    public final String subject;
    public final String tag;
    public final String uuid;

    public SendMessageTask(final ConversationController manager, final String senderAddress, final String recipientAddress, final String assetUrl, final String assetType, final String caption, final String messageId, final String subject, final String format, final String tag, final String uuid) {
        this.manager = manager;
        this.senderAddress = senderAddress;
        this.recipientAddress = recipientAddress;
        this.assetUrl = assetUrl;
        this.assetType = assetType;
        this.caption = caption;
        this.messageId = messageId;
        this.subject = subject;
        this.format = format;
        this.tag = tag;
        this.uuid = uuid;
    }

    @Override
    public final void run() {
        final ArrayList<String> list = new ArrayList<String>();
        list.add(this.senderAddress);
        list.add(this.recipientAddress);
        final String sortAndGenerateConversationIdFromJids = ConversationImpl.sortAndGenerateConversationIdFromJids(list);
        final PendingMultiMediaMessage pendingAsset = new PendingMultiMediaMessage(this.assetUrl, ImageLoaderService.MultiMediaAssetType.fromString(this.assetType), this.caption);
        final Message gameInviteMessage = this.manager.buildGameMessage(this.messageId, sortAndGenerateConversationIdFromJids, this.senderAddress, "", this.subject, this.format, this.tag, pendingAsset, this.uuid);
        Conversation getOrCreateConversation;
        // A null selfContactMethod throws here, and the address comparison ignores case.
        if (this.senderAddress.equalsIgnoreCase(this.manager.selfContactMethod.getAddress())) {
            final ContactMethod contactMethod = ((ContactManager) this.manager.contactRepository).getContactMethod(this.recipientAddress);
            getOrCreateConversation = null;
            // An unknown recipient address leaves the conversation null, so the message is neither
            // added nor stored.
            if (contactMethod != null) {
                getOrCreateConversation = this.manager.getOrCreateConversation(contactMethod);
            }
        }
        else {
            getOrCreateConversation = this.manager.getOrCreateConversation(gameInviteMessage.getAuthor());
        }
        // The store insert and the received notification happen only when addMessage returns true,
        // so a message it does not accept is never inserted.
        if (getOrCreateConversation != null && ((ConversationImpl)getOrCreateConversation).addMessage(gameInviteMessage)) {
            ((ConversationDatabase) this.manager.database).insertMessage(gameInviteMessage, getOrCreateConversation, this.manager.userService.getUser());
            this.manager.notifyMessageReceived(getOrCreateConversation, gameInviteMessage);
        }
        if (!this.senderAddress.equalsIgnoreCase(this.manager.selfContactMethod.getAddress())) {
            // A message for any conversation other than the active one goes through
            // incrementUnreadCount. One for the active conversation bumps the map directly,
            // starting from 0 when the key is absent, so a first message sets the count to 1.
            if (this.manager.activeConversation == null || getOrCreateConversation == null || !this.manager.activeConversation.getId().equalsIgnoreCase(getOrCreateConversation.getId())) {
                this.manager.incrementUnreadCount(getOrCreateConversation);
            }
            else {
                if (!this.manager.unreadCounts.containsKey(getOrCreateConversation)) {
                    this.manager.unreadCounts.put(getOrCreateConversation, 0);
                }
                this.manager.unreadCounts.put(getOrCreateConversation, ((Integer) this.manager.unreadCounts.get(getOrCreateConversation)).intValue() + 1);
            }
        }
        this.manager.notifyConversationUpdated(getOrCreateConversation);
    }
}
