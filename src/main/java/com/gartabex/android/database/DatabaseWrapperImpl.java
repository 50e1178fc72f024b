package com.gartabex.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartabex.contacts.ContactsService;
import com.gartabex.data.GameSession;
import com.gartabex.data.Message;
import com.gartabex.database.DatabaseWrapper;
import com.gartabex.messaging.GameService;
import com.gartabex.network.responses.TrendingGifsResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older services' view of the app's database: favourite GIFs and game sessions in their tables
 * of the conversation database, favourite stickers in a table of their own, and messages read
 * through the conversation database.
 */
public final class DatabaseWrapperImpl implements DatabaseWrapper {

    private final ConversationDatabase database;

    public DatabaseWrapperImpl(ConversationDatabase database) {
        this.database = database;
    }

    private SQLiteDatabase db() {
        return database.helper.getWritableDatabase();
    }

    private SQLiteDatabase imojiDb() {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS FavoriteImoji(imoji_id TEXT PRIMARY KEY, imoji_json TEXT)");
        return db;
    }

    @Override
    public void saveFavoriteGif(String gifJson) {
        ContentValues values = new ContentValues();
        values.put("favorite_gif", gifJson);
        db().insert("FavoriteGif", null, values);
    }

    @Override
    public List<TrendingGifsResponse.GifImage> getFavoriteGifs() {
        List<TrendingGifsResponse.GifImage> gifs = new ArrayList<>();
        Gson gson = new Gson();
        try (Cursor cursor = db().query("FavoriteGif", new String[]{"favorite_gif"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                gifs.add(gson.fromJson(cursor.getString(0), TrendingGifsResponse.GifImage.class));
            }
        }
        return gifs;
    }

    @Override
    public boolean containsGif(String gifJson) {
        try (Cursor cursor = db().query("FavoriteGif", new String[]{"favorite_gif"}, "favorite_gif=?",
                new String[]{gifJson}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public void removeFavoriteGif(String gifJson) {
        db().delete("FavoriteGif", "favorite_gif=?", new String[]{gifJson});
    }

    @Override
    public void saveFavoriteImoji(String id, String imojiJson) {
        ContentValues values = new ContentValues();
        values.put("imoji_id", id);
        values.put("imoji_json", imojiJson);
        imojiDb().insertWithOnConflict("FavoriteImoji", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public HashMap<String, String> getFavoriteImojis() {
        HashMap<String, String> imojis = new HashMap<>();
        try (Cursor cursor = imojiDb().query("FavoriteImoji", new String[]{"imoji_id", "imoji_json"}, null, null,
                null, null, null)) {
            while (cursor.moveToNext()) {
                imojis.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return imojis;
    }

    @Override
    public int deleteFavoriteImojis(List<String> ids) {
        int deleted = 0;
        SQLiteDatabase db = imojiDb();
        for (String id : ids) {
            deleted += db.delete("FavoriteImoji", "imoji_id=?", new String[]{id});
        }
        return deleted;
    }

    @Override
    public Map<String, GameSession> getAllGameSession() {
        Map<String, GameSession> sessions = new HashMap<>();
        try (Cursor cursor = db().query("GameSession", new String[]{"sessionId", "userId", "conversationId", "jid",
                "gameId", "gameState", "updated"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                sessions.put(cursor.getString(0), new GameSession(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), GameService.Game.fromString(cursor.getString(4)),
                        GameService.GameState.fromString(cursor.getString(5)), cursor.getLong(6)));
            }
        }
        return sessions;
    }

    @Override
    public void saveGameSession(GameSession gameSession) {
        ContentValues values = new ContentValues();
        values.put("sessionId", gameSession.getSessionId());
        values.put("userId", gameSession.getUserId());
        values.put("conversationId", gameSession.getConversationId());
        values.put("jid", gameSession.getJid());
        values.put("gameId", gameSession.getGame() == null ? null : gameSession.getGame().name());
        values.put("gameState", gameSession.getGameState() == null ? null : gameSession.getGameState().name());
        values.put("updated", gameSession.getUpdated());
        SQLiteDatabase db = db();
        db.delete("GameSession", "sessionId=?", new String[]{gameSession.getSessionId()});
        db.insert("GameSession", null, values);
    }

    @Override
    public String findGameMessageBySessionId(String sessionId) {
        try (Cursor cursor = db().query("Message", new String[]{"message_id"}, "content_type=? AND content_url LIKE ?",
                new String[]{String.valueOf(DatabaseHelper.ContentType.GAME.ordinal()), "%" + sessionId + "%"},
                null, null, "timestamp ASC")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Message getMessage(String messageId, ContactsService contactsService) {
        return database.loadMessage(messageId, database.contactService);
    }
}
