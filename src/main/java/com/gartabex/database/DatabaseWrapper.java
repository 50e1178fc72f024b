package com.gartabex.database;

import com.gartabex.contacts.ContactsService;
import com.gartabex.data.GameSession;
import com.gartabex.data.Message;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the older services keep in the app's database: favourite GIFs and stickers, and game
 * sessions.
 */
public interface DatabaseWrapper {

    void saveFavoriteGif(String gifJson);

    List<TrendingGifsResponse.GifImage> getFavoriteGifs();

    boolean containsGif(String gifJson);

    void removeFavoriteGif(String gifJson);

    void saveFavoriteImoji(String id, String imojiJson);

    HashMap<String, String> getFavoriteImojis();

    /**
     * @return how many were deleted
     */
    int deleteFavoriteImojis(List<String> ids);

    Map<String, GameSession> getAllGameSession();

    void saveGameSession(GameSession gameSession);

    /**
     * The id of the game message that started the session, or null.
     */
    String findGameMessageBySessionId(String sessionId);

    Message getMessage(String messageId, ContactsService contactsService);
}
