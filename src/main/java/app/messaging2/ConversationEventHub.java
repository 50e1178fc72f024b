package app.messaging2;

/**
 * Marks the push service as present while it runs: it sets its hub on
 * ConversationController.eventHub in onCreate and clears it in onDestroy. The hub has no
 * callbacks of its own.
 */
public interface ConversationEventHub {
}
