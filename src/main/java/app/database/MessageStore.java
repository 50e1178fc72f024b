package app.database;

import app.ads.api.AdEvents;

/**
 * The local store of conversations, messages and call logs (ConversationDatabase).
 */
public interface MessageStore extends AdEvents {
}
