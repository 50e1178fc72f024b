package com.gartabex.messaging;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.GameMessage;

import java.util.List;

/**
 * The photo game played inside conversations: invitations, answers and the state of each session.
 */
public interface GameService {

    enum Game {
        RISKYPIC;

        /**
         * Matches the name ignoring case; null or an unknown name gives null.
         */
        public static Game fromString(String game) {
            if (game != null) {
                for (Game value : values()) {
                    if (value.name().equalsIgnoreCase(game)) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    enum GameState {
        AWAITING_ACCEPTANCE, INVITED, IN_PLAY, CONCLUDED;

        /**
         * Matches the name ignoring case; null or an unknown name gives null.
         */
        public static GameState fromString(String state) {
            if (state != null) {
                for (GameState value : values()) {
                    if (value.name().equalsIgnoreCase(state)) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Registers an invitation with the backend and returns the new session id, or null.
     */
    String getGameInvite(GameMessage gameMessage, ContactMethod inviter, ContactMethod invitee);

    boolean getGameAccept(String gameId, String sessionId, String senderUrl, String senderKey, String conversationId);

    void fetchGameStatusBySessionId(String gameId, String sessionId);

    void fetchGameStatusBySessionIdSync(String gameId, String sessionId);

    void updateGameStatus(GameMessage gameMessage);

    boolean updateGameStatusSync(GameMessage gameMessage);

    GameState getGameState(String gameId, String sessionId);

    List<GameMessage> getOpenGames(String gameId, String conversationId);

    void replayGame(String gameId, String sessionId);

    boolean replayGameSync(String gameId, String sessionId);

    void registerGameListener(GameListener gameListener);

    void unregisterGameListener(GameListener gameListener);
}
