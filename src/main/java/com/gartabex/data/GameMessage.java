package com.gartabex.data;

/**
 * A message of the photo game played inside a conversation.
 */
public interface GameMessage extends MultiMediaMessage {

    enum Action {
        INVITE, ACCEPT, COMPLETED, NUDGE;

        /**
         * Matches the constant name ignoring case; null or an unknown name gives null.
         */
        public static Action fromString(String action) {
            if (action != null) {
                for (Action value : values()) {
                    if (value.name().equalsIgnoreCase(action)) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    Action getAction();

    String getGameId();

    String getSessionId();

    String getImageUrl();

    String getMediaKey();

    String getReceiverUrl();

    String getReceiverKey();

    String getReceiverAssetType();

    String getReceiverMimeType();
}
