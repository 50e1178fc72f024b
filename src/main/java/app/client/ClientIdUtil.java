package app.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation, sent with each call as X-CLIENT-ID. Made once and kept in the app's
 * preferences.
 */
public final class ClientIdUtil {

    private static final String PREFERENCES = "com.gartabex.client";
    private static final String KEY_CLIENT_ID = "client_id";

    public static synchronized String getClientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }
}
