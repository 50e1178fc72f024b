package core.client.android.preferences;

import android.content.SharedPreferences;

import app.calllog.AppPreferences;

/**
 * Stores, on the main thread, whether the signed-in persona was already asked to find friends.
 */
public final class PreferenceWriteRunnable implements Runnable {

    private final AppPreferences storage;
    private final SharedPreferences preferences;
    private final boolean askedFindFriends;

    public PreferenceWriteRunnable(AppPreferences storage, SharedPreferences preferences, boolean askedFindFriends) {
        this.storage = storage;
        this.preferences = preferences;
        this.askedFindFriends = askedFindFriends;
    }

    @Override
    public void run() {
        preferences.edit().putBoolean("com.gartabex.android.PREFERENCES_ASKED_FIND_FRIENDS", askedFindFriends).apply();
    }
}
