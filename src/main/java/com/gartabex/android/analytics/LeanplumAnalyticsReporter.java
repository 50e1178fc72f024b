/*
 * Sends analytics events to Leanplum through the app's analytics reporter interface.
 * startAnalyticsService reads a remote-config switch from the application's service hub. When the
 * switch is on, it configures and starts the SDK, then sets a static flag on the application
 * class. logAnalyticsEvent and updateAnalyticsAttributes check that flag, so they do nothing until
 * a start succeeds. updateAnalyticsAttributes also reads the service hub that
 * startAnalyticsService stores, so start must be called first. The remaining interface methods are
 * empty.
 */
package com.gartabex.android.analytics;

import android.app.Application;
import android.content.Context;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumDeviceIdMode;
import com.leanplum.annotations.Parser;
import com.gartabex.analytics.NPAnalyticsReporter;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;
import com.gartabex.data.User;
import app.services.AppServices;
import com.gartabex.user.UserService;
import com.gartabex.util.Logger;

import java.util.HashMap;

/**
 * Leanplum starts only when the remote config enables it. Logging is gated on the static
 * GartaBexApplication.isLeanplumActive, not on the local isLeanplumEnabled flag.
 */
public class LeanplumAnalyticsReporter implements NPAnalyticsReporter {

    private final String TAG = LeanplumAnalyticsReporter.class.getSimpleName();
    private Context context;
    private UserService userService;
    private AppServices gartaBexAPI;
    /**
     * Stays false when the service hub is null, so the SDK is then never started.
     */
    private boolean isLeanplumEnabled = false;

    @Override
    public void initAnalyticsService(Object props) {

    }

    @Override
    public void startAnalyticsService(Object context) {

        Logger.debug(TAG, "startAnalyticsService()");
        // The cast runs before the null check, which is safe because a null reference casts
        // without error.
        this.context = (Context) context;
        if (context != null) {

            // Kept in a field because updateAnalyticsAttributes reads the logged-in user through
            // this same hub.
            gartaBexAPI = ((GartaBexApplication) ((Context) context).getApplicationContext()).getGartaBexAPI();
            if (gartaBexAPI != null) {
                isLeanplumEnabled = gartaBexAPI.getRemoteConfigService().isLeanplumEnabled();
            }

            if (isLeanplumEnabled) {
                try {
                    Leanplum.setApplicationContext((Context) context);

                    Parser.parseVariables((Context) context);
                    // Enables lifecycle callbacks.
                    LeanplumActivityHelper.enableLifecycleCallbacks((Application) context);

                    Leanplum.setAppIdForProductionMode(((Context) context).getResources().getString(R.string.leanplum_app_id),
                            ((Context) context).getResources().getString(R.string.leanplum_production_key));

                    Leanplum.setDeviceIdMode(LeanplumDeviceIdMode.ANDROID_ID);
                    Leanplum.start((Context) context);
                    // Set only after every SDK call above has returned. A failure at any step
                    // skips this line, so later logging stays off.
                    GartaBexApplication.isLeanplumActive = true;
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }
            } else {
                Logger.debug(TAG, "startAnalyticsService – Leanplum is disabled");
            }
        } else {
            Logger.debug(TAG, "startAnalyticsService – context is null");
        }

    }

    @Override
    public void logAnalyticsEvent(String eventName, HashMap<String, String> eventDetails) {
        if (GartaBexApplication.isLeanplumActive) {
            try {
                // A case-insensitive match renames the event to "Purchase" and sends the parsed
                // price as its value. For example, price "4.99" with skuid "c100" tracks a
                // purchase of 4.99 for "c100". A missing or non-numeric price throws, and the
                // catch logs the error and drops the event.
                if ("creditSwapSuccess".equalsIgnoreCase(eventName)) {
                    Leanplum.track("Purchase", Double.parseDouble(eventDetails.get("price")), eventDetails.get("skuid"));
                } else {
                    Leanplum.track(eventName, eventDetails);
                }
            } catch(Exception ex) {
                Logger.error(TAG, ex);
            }

        }
    }

    @Override
    public void logAnalyticsEvent(String s, HashMap<String, String> hashMap, boolean b) {

    }


    @Override
    public void logAnalyticsEventObjects(String s, HashMap<String, Object> hashMap) {

    }

    @Override
    public void stopAnalyticsService() {

    }

    @Override
    public void updateAnalyticsAttributes() {
        Logger.debug(TAG, "updateAnalyticsAttributes()");
        if (GartaBexApplication.isLeanplumActive) {
            if (gartaBexAPI != null) {
                // The user ID is only pushed when a user is logged in. Otherwise only a debug line
                // is written and Leanplum keeps its current identity.
                if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn()) {
                    User user = gartaBexAPI.getUserService().getLoggedInUser();
                    if (null != user) {

                        Leanplum.setUserId(user.getUserId());
                        // Forcing a content update right after changing the ID makes Leanplum
                        // refetch its variables for the new user.
                        Leanplum.forceContentUpdate();
                    } else {
                        Logger.debug(TAG, "updateAnalyticsAttributes - Failed to set User ID and force content update");
                    }
                } else {
                    Logger.debug(TAG, "updateAnalyticsAttributes - Cannot fetched logged in user");
                }
            } else {
                Logger.debug(TAG, "updateAnalyticsAttributes - Cannot fetched logged in user");
            }
        } else {
            Logger.debug(TAG, "updateAnalyticsAttributes - Leanplum is disabled");
        }

    }

    @Override
    public void stopTimedEvent(String s) {

    }


}
