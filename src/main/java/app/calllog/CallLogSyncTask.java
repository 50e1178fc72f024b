/*
 * Writes true under a fixed preference key when run; apply updates memory at once and writes to
 * disk in the background, so run never waits for the write.
 */
package app.calllog;

import android.content.SharedPreferences;

public final class CallLogSyncTask implements Runnable {

    public final boolean hasQueried = true;
    public final SharedPreferences preferences;

    public CallLogSyncTask(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        this.preferences.edit().putBoolean("com.gartabex.android.HAS_QUERIED_CALL_LOG_HISTORY_FROM_NETWORK", this.hasQueried).apply();
    }
}
