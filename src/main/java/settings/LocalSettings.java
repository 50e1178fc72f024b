package settings;

import android.content.Context;

import app.accounts.api.AccountSource;
import app.calllog.AppPreferences;

/**
 * The account settings kept on the device, the source the session's Account reads.
 */
public final class LocalSettings implements AccountSource {

    public final Context context;
    public final AppPreferences preferences;

    public LocalSettings(Context context, AppPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public final void destroy() {
    }
}
