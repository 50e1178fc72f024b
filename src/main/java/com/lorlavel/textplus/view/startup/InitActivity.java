package com.lorlavel.textplus.view.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.textplus.view.settings.LoginActivity;
import com.lorlavel.tplib.util.ActivityHelper;

/**
 * The old app's start screen: a signed-in user goes home, anyone else to the log-in screen. The
 * screens come back here after a long idle time.
 */
public class InitActivity extends BaseTextPlusActivity {

    private static final String INTENT_RETURN_FROM_IDLE = "returnFromIdle";

    public static Intent getReturnFromIdleIntent(Context context) {
        return new Intent(context, InitActivity.class).putExtra(INTENT_RETURN_FROM_IDLE, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (app.getUserPrefs().isLoggedIn()) {
            setActivity(ActivityHelper.getHomeIntent(this, false));
        } else {
            setActivity(LoginActivity.class);
        }
    }
}
