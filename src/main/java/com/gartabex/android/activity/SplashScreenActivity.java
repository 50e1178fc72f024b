/*
 * Shows the system splash screen while deciding where to send the user at launch. onCreate
 * registers this activity as a user-service listener. It then either refetches a logged-in user
 * and waits for the login or logout callback that ends the fetch, or queues startNextActivity
 * through the handler with a timeout that re-queues it. startNextActivity routes by launch extras:
 * a "link" extra opens a VIEW deep link, and a LAUNCH_PENDING_INTENT created by this package is
 * sent. Anything else goes to navigateHomeScreen, which picks HomeActivity or LandingPageActivity
 * and is guarded by isAlreadyNavigating so that only its first call starts an activity.
 */
package com.gartabex.android.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import app.auth.AuthListener;
import app.auth.AuthState;
import app.core.ClientSessionManager;
import app.ads4.AppInfo;
import app.notification.PushNotificationScheduler;
import app.services.AppServices;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashScreenActivity extends AppCompatActivity implements AuthListener, EasyPermissions.PermissionCallbacks {

    /**
     * Extra key whose value is sent only if it is a PendingIntent whose creator package equals
     * this app's package.
     */
    public static final String LAUNCH_PENDING_INTENT = "launch_pending_intent";

    /**
     * Cap in milliseconds used by getActualDelay.
     */
    private static final int MAXIMUM_LAUNCH_DELAY = 1000;

    private static final int PERMISSIONS_REQUEST = 1337;

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private Runnable activityRunnable;

    private Handler handler;

    private AppServices gartaBexAPI;

    private Runnable requestTimeOutRunnable;

    private long startTime;

    /**
     * Flipped once by compareAndSet in navigateHomeScreen, so the timeout, the queued runnable and
     * auth callbacks cannot open home or landing twice.
     */
    private final AtomicBoolean isAlreadyNavigating = new AtomicBoolean(false);

    /**
     * The splash screen checks this condition before drawing; since it always returns true, the
     * splash stays over this activity until it finishes.
     */
    public static boolean shouldKeepSplashOnScreen() {
        return true;
    }

    // Remaining time until MAXIMUM_LAUNCH_DELAY has passed since startTime.
    private long getActualDelay() {
        // Example: startTime 300 ms ago gives 1000 - 300 = 700. If the clock is not past
        // startTime, the full 1000 is returned. Past 1000 ms the result is negative, e.g. 1500 ms
        // elapsed gives -500.
        long actualDelay = MAXIMUM_LAUNCH_DELAY;
        long currentTime = System.currentTimeMillis();
        if(startTime < currentTime) {
            actualDelay = currentTime - startTime;
            actualDelay = actualDelay > 0 ? (MAXIMUM_LAUNCH_DELAY - actualDelay) : 0;
        }

        return actualDelay;
    }

    /**
     * The target is chosen from isLoggedIn at the moment of the call, and finish drops the splash
     * from the back stack.
     */
    private void navigateHomeScreen() {
        if (isAlreadyNavigating.compareAndSet(false, true)) {
            startActivity(gartaBexAPI.getUserService().isLoggedIn() ? new Intent(SplashScreenActivity.this, HomeActivity.class) : new Intent(SplashScreenActivity.this, LandingPageActivity.class));
            this.finish();
        } else {
            LogHelper.logDebug();
        }
    }

    /**
     * Cancels the pending timeout, then removes any queued activityRunnable before reposting it,
     * so at most one copy is waiting 500 ms. When this runs as the timeout itself, removing it has
     * no effect.
     */
    private void queueNextActivity() {
        if(handler != null && requestTimeOutRunnable != null) {
            handler.removeCallbacks(requestTimeOutRunnable);
        }
        if(handler != null && activityRunnable != null) {
            handler.removeCallbacks(activityRunnable);
            handler.postDelayed(activityRunnable, 500);
        }
    }

    /**
     * Deep link is checked before the pending intent. Missing intent or extras goes straight to
     * home or landing.
     */
    private void startNextActivity() {
        LogHelper.logDebug();
        if (handler != null) {
            handler.removeCallbacks(requestTimeOutRunnable);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            getIntent().getExtras();
            LogHelper.logDebug();
            // Recorded before any routing, so the launch intent is logged whichever branch
            // follows.
            AppInfo.recordLaunchIntent(getIntent());
            LogHelper.logDebug();
            String appAction = getIntent().getExtras().getString("link");
            if (!TextUtils.isEmpty(appAction)) {
                Intent deepLinkIntent = new Intent();
                deepLinkIntent.setAction(Intent.ACTION_VIEW);
                deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                deepLinkIntent.setData(Uri.parse(appAction));
                try {
                    // Throws if nothing can handle the URI. The error is logged and home or
                    // landing is opened instead.
                    startActivity(deepLinkIntent);
                    finish();
                } catch (Exception e) {
                    LogHelper.logError();
                    navigateHomeScreen();
                }
            } else if (getIntent().getExtras().containsKey(LAUNCH_PENDING_INTENT)) {
                Object launchExtra = getIntent().getExtras().get(LAUNCH_PENDING_INTENT);
                // The instanceof check turns an extra of another type into null, which falls
                // through to navigateHomeScreen instead of throwing.
                PendingIntent pendingIntent = launchExtra instanceof PendingIntent ? (PendingIntent) launchExtra : null;
                // Only a PendingIntent created by this app's own package is sent; any other
                // creator goes home instead.
                if (pendingIntent != null && getPackageName().equals(pendingIntent.getCreatorPackage())) {
                    try {
                        pendingIntent.send();
                        finish();
                    } catch (PendingIntent.CanceledException e) {
                        LogHelper.logInfo();
                        e.printStackTrace();
                        navigateHomeScreen();
                    }
                } else {
                    navigateHomeScreen();
                }

            } else {
                navigateHomeScreen();
            }
        } else {
            navigateHomeScreen();
        }
    }

    /**
     * Configuration callbacks proceed to navigation whether loading succeeded or failed, so a
     * failure never holds the splash.
     */
    public void onConfigurationLoaded() {
        LogHelper.logDebug();
        startNextActivity();
    }

    public void onConfigurationLoadingFailed() {
        LogHelper.logDebug();
        startNextActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // installSplashScreen is called before super.onCreate, as the androidx splash screen
        // requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(SplashScreenActivity::shouldKeepSplashOnScreen);

        startTime = System.currentTimeMillis();
        handler = new Handler();
        // The application's appComponents serves as AppServices. Registering the listener here is
        // what lets the login and logout callbacks below drive navigation.
        ClientSessionManager sessionManager = ((GartaBexApplication) getApplicationContext()).appComponents;
        gartaBexAPI = sessionManager;
        sessionManager.userService.addListener(this);

        activityRunnable = this::startNextActivity;
        requestTimeOutRunnable = this::queueNextActivity;
        // With a token and a logged-in user the user is fetched again, and navigation waits for
        // the auth callback that fetch ends with. Otherwise startNextActivity is queued for 500
        // ms, and the 1000 ms timeout re-queues it unless it has already run.
        if(gartaBexAPI.getAuthProvider().getTokenStore().getTicket() != null && gartaBexAPI.getUserService().isLoggedIn()) {
            gartaBexAPI.getUserService().fetchUserForLogin();
        } else {
            queueNextActivity();
            handler.postDelayed(requestTimeOutRunnable, 1000);
        }

        // Runs on every onCreate, independent of which navigation path was taken above.
        PushNotificationScheduler pushNotificationScheduler = (PushNotificationScheduler) gartaBexAPI.getNotificationScheduler();
        pushNotificationScheduler.scheduleFreshInstallPush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listener so late auth callbacks no longer reach this activity. Dropping all
        // handler callbacks and nulling the handler makes queueNextActivity and startNextActivity
        // skip their handler work afterwards.
        gartaBexAPI.getUserService().removeListener(this);
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onAuthenticationUpdated(AuthState authState) {

    }

    @Override
    public void onLoggedOut(User user, int reason) {
        startNextActivity();
    }

    @Override
    public void onLoginSuccess(User user) {
        LogHelper.logDebug();
        startNextActivity();
    }

    @Override
    public void onLoginFailed(int errorCode, int reason) {
        startNextActivity();
    }

    @Override
    public void onLogoutFailed(int errorCode, int reason) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogHelper.logDebug();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogHelper.logDebug();

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
