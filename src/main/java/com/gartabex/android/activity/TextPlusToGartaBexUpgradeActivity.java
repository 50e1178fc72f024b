/*
 * Runs a one-time login with a legacy token: on creation it starts a looping animation, registers
 * for authentication and location callbacks, picks a country code and locale, and calls
 * loginWithTextPlusToken. Only the first login result, success or failure, is passed to the base
 * class and reported to analytics and the custom event sender. Every login callback and logout
 * then calls startNextActivity, which opens HomeActivity or LandingPageActivity depending on login
 * state and finishes this screen once. Back is ignored, and onDestroy removes both listeners and
 * stops the animation.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.data.User;
import com.gartabex.location.LocationServiceListener;
import app.core.ClientSessionManager;
import com.gartabex.util.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextPlusToGartaBexUpgradeActivity extends BaseActivity implements LocationServiceListener{

    private static String TAG = TextPlusToGartaBexUpgradeActivity.class.getSimpleName();

    private AnimationDrawable upgradeAnimation;
    private ImageView upgradeImageview;

    private String iso2LetterCountryCode;

    private ClientSessionManager gartaBexAPI;

    /**
     * Both flags use compareAndSet so only the first caller gets through: one limits tracking to
     * the first login result, the other limits navigation to a single start and finish even if
     * several callbacks arrive.
     */
    private AtomicBoolean isAlreadyNavigating = new AtomicBoolean(false), isAlreadyAuthenticated = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // This local shadows the field and is copied into it right away, because the callbacks and
        // onDestroy read this.gartaBexAPI.
        ClientSessionManager gartaBexAPI = ((GartaBexApplication) getApplicationContext()).appComponents;

        this.gartaBexAPI = gartaBexAPI;

        // Both listeners are registered before the login call at the end of onCreate, so the
        // activity is already listening when results come back; onDestroy removes them again.
        gartaBexAPI.getUserService().registerAuthenticationListener(this);
        gartaBexAPI.getLocationService().addLocationServiceListener(this);

        setContentView(R.layout.activity_textplus_to_gartabex_upgrade);
        upgradeImageview = (ImageView) findViewById(R.id.upgrade_imageview);
        // The ImageView background must be an AnimationDrawable or this cast throws;
        // setOneShot(false) keeps it looping until onDestroy stops it.
        upgradeAnimation = (AnimationDrawable) upgradeImageview.getBackground();
        upgradeAnimation.setOneShot(false);
        upgradeAnimation.start();

        gartaBexAPI.getSettingsStore().getCountryCode(gartaBexAPI.getUserService());

        String countryCode = null;

        // priority: country code from the location service, then the default country code
        if (iso2LetterCountryCode != null) {
            // iso2LetterCountryCode is set only by onCountryCodeRetrieved, so it is non-null here
            // only if that callback already fired during this onCreate; otherwise the remote
            // config default is used.
            countryCode = iso2LetterCountryCode;
        } else if (countryCode == null) {
            countryCode = gartaBexAPI.getRemoteConfigService().getDefaultCountryCode();
        }

        // Locale.toString joins language and country with an underscore, e.g. "en_US", or gives
        // just "en" when no country is set.
        String languageCode = getResources().getConfiguration().locale.toString();

        Logger.debug(TAG, "Now let's try to migrate the user with the legacy token, countryCode: " + countryCode + ", locale: " + languageCode);
        // The outcome is expected through the authentication callbacks below, each of which ends
        // in startNextActivity.
        gartaBexAPI.getUserService().loginWithTextPlusToken(gartaBexAPI.getLegacyStorage().getToken(), countryCode, languageCode);
    }

    @Override
    public void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated) {
        // Later results skip the tracking and go straight to startNextActivity, which its own flag
        // turns into a log line after the first navigation.
        if (isAlreadyAuthenticated.compareAndSet(false, true)) {
            super.onLoginSuccess(user, wasThereUserRegistration, wasUserMigrated);

            Logger.debug(TAG, "onLoginSuccess");

            if (gartaBexAPI != null) {
                HashMap<String, String> eventMap = new HashMap<>();
                // The two booleans go into this map as the strings "true" or "false", while the
                // second map carries them as Boolean objects.
                eventMap.put("responsecode", String.valueOf(wasThereUserRegistration));
                eventMap.put("note", String.valueOf(wasUserMigrated));
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("upgradeLoginSuccess", eventMap);

                HashMap<String, Object> appboyProperties = new HashMap<>();
                appboyProperties.put("wasThereUserRegistration",wasThereUserRegistration);
                appboyProperties.put("wasUserMigrated",wasUserMigrated);

                gartaBexAPI.getAppBoyAttributeSender().sendCustomAppboyEvent("upgradeLoginSuccess", appboyProperties);
            }
        }
        startNextActivity();
    }

    @Override
    public void onLoginFailed(int errorCode) {
        // This shares isAlreadyAuthenticated with onLoginSuccess, so only the first of the two
        // callbacks to fire is tracked.
        if (isAlreadyAuthenticated.compareAndSet(false, true)) {
            Logger.debug(TAG, "onLoginFailed, errorCode: " + errorCode);

            super.onLoginFailed(errorCode);

            if (gartaBexAPI != null) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("responsecode", String.valueOf(errorCode));
                gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("upgradeLoginFailure", eventMap);

                HashMap<String, Object> appboyProperties = new HashMap<>();
                appboyProperties.put("errorCode", errorCode);

                gartaBexAPI.getAppBoyAttributeSender().sendCustomAppboyEvent("upgradeLoginFailure", appboyProperties);
            }
        }
        startNextActivity();
    }

    @Override
    public void onLoggedOut(User user, int reason) {
        Logger.debug(TAG, "onLoggedOut");

        // A logout takes the same navigation path; which screen opens depends on isLoggedIn at
        // that moment.
        startNextActivity();
    }

    @Override
    public void onLocationReceived(Object location) {}

    @Override
    public void onCountryCodeRetrieved(String iso2LetterCountryCode) {
        // The code is uppercased to the ISO two-letter form, e.g. "us" becomes "US".
        this.iso2LetterCountryCode = iso2LetterCountryCode.toUpperCase();
    }

    private void startNextActivity() {
        if (isAlreadyNavigating.compareAndSet(false, true)) {
            Logger.debug(TAG, "startNextActivity()");
            Logger.debug(TAG, "gartaBexAPI.getUserService().isLoggedIn(): " + gartaBexAPI.getUserService().isLoggedIn());

            Intent nextActivityIntent;
            // The target is chosen from login state at navigation time, not from which callback
            // triggered it; a failure reported while a session is still logged in still opens
            // HomeActivity.
            if(gartaBexAPI.getUserService().isLoggedIn()) {
                nextActivityIntent = new Intent(TextPlusToGartaBexUpgradeActivity.this, HomeActivity.class);
            } else {
                nextActivityIntent = new Intent(TextPlusToGartaBexUpgradeActivity.this, LandingPageActivity.class);
            }
            startActivity(nextActivityIntent);
            // Finishing removes this screen from the back stack, so pressing back on the next
            // screen does not return here.
            finish();
        } else {
            Logger.debug(TAG, "already navigating to next screen.");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upgrade is running.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes both registrations made in onCreate and stops the looping animation.
        gartaBexAPI.getUserService().unRegisterAuthenticationListener(this);
        gartaBexAPI.getLocationService().removeLocationServiceListener(this);
        upgradeAnimation.stop();
    }

}
