package com.lorlavel.textplus.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.view.settings.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The limit on use without an account: after it, nothing goes on until the user registers.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousUsageTest {

    private final AtomicBoolean ran = new AtomicBoolean();
    private final Runnable goOn = new Runnable() {
        @Override
        public void run() {
            ran.set(true);
        }
    };

    private static void startedDaysAgo(Context context, int days) {
        context.getSharedPreferences("lorlavel_user_prefs", Context.MODE_PRIVATE).edit()
                .putLong("AnonymousUsageStart", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
    }

    @Test
    public void expiredUseStopsWithoutAnAccount() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        startedDaysAgo(activity, 4);

        activity.checkAnonymousLogin(goOn);

        assertFalse(ran.get());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(ran.get());
    }

    @Test
    public void signedInUserGoesOn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        startedDaysAgo(activity, 4);
        App.from(activity).getUserPrefs().edit().setToken("ST-1").commit();

        activity.checkAnonymousLogin(goOn);

        assertTrue(ran.get());
    }
}
