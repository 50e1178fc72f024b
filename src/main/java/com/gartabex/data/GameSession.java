package com.gartabex.data;

import com.gartabex.messaging.GameService;

/**
 * One session of the photo game between two users of a conversation.
 */
public class GameSession {

    private final String sessionId;
    private final String userId;
    private final String conversationId;
    private final String jid;
    private final GameService.Game game;
    private GameService.GameState gameState;
    private final long updated;

    public GameSession(String sessionId, String userId, String conversationId, String jid, GameService.Game game,
                       GameService.GameState gameState, long updated) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.conversationId = conversationId;
        this.jid = jid;
        this.game = game;
        this.gameState = gameState;
        this.updated = updated;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getJid() {
        return jid;
    }

    public GameService.Game getGame() {
        return game;
    }

    public GameService.GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameService.GameState gameState) {
        this.gameState = gameState;
    }

    public long getUpdated() {
        return updated;
    }
}
