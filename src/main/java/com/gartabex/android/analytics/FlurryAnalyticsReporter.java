/*
 * Sends analytics to Flurry through the static FlurryAgent, so apart from the stored context all
 * state lives in the agent. initialize builds the agent with the key from the string resources and
 * starts a session; trackEvent needs that context, and setUserProperties and clearUserId need an
 * active session. logEventWithParams has an empty body, so events dispatched through it reach no
 * Flurry event. setUserProperties sets the user id and gender from the current persona, and turns
 * on location reporting.
 */
package com.gartabex.android.analytics;

import android.content.Context;
import android.location.Location;

import app.core.ClientSessionManager;

import com.flurry.android.FlurryAgent;
import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.util.HashMap;

public final class FlurryAnalyticsReporter implements AnalyticsReporter {
    public Context context;
    public final String tag = FlurryAnalyticsReporter.class.getSimpleName();


    // AnalyticsReporter Start

    @Override
    public final void trackEvent(String eventName, HashMap<String, String> params) {
        if (context == null)
            return;

        // A null map or one with more than 10 entries logs the event name alone, e.g. 11
        // parameters become a bare event.
        if (params == null || params.size() > 10)
            FlurryAgent.logEvent(eventName);
        else
            FlurryAgent.logEvent(eventName, params);
    }

    /**
     * Empty body: events routed through this method are not sent to Flurry.
     */
    @Override
    public final void logEventWithParams(String eventName, HashMap<String, Object> params) {
    }

    @Override
    public final void initialize(Object context) {
        LogHelper.logDebug();
        this.context = (Context) context;
        if (this.context == null)
            return;

        String appKey = this.context.getString(R.string.flurry_live_key);

        // Crash capture, agent logging and background-session metrics are all turned off.
        FlurryAgent.Builder builder = new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(false)
                .withLogEnabled(false)
                .withIncludeBackgroundSessionsInMetrics(false);

        builder.build(this.context, appKey);

        // A session is started only when none is active, so repeated initialize calls don't open
        // another.
        if (!FlurryAgent.isSessionActive()) {
            FlurryAgent.isSessionActive();
            LogHelper.logDebug();
            FlurryAgent.onStartSession(this.context);
        }
    }

    @Override
    public final void onInitialized() {
        //Ignore
    }

    @Override
    public final void setUserProperties() {
        LogHelper.logDebug();
        if (context == null || !FlurryAgent.isSessionActive())
            return;

        ClientSessionManager appServices = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        if (appServices == null)
            return;

        LogHelper.logDebug();
        if (appServices.userService != null && appServices.userService.isLoggedIn()) {
            LogHelper.logDebug();
            User user = appServices.userService.getUser();
            if (user != null) {
                FlurryAgent.setUserId(user.getUserId());
                Persona persona = user.getCurrentPersona();
                if (persona != null) {
                    if (!StringUtils.isEmpty(persona.getSex())) {
                        // Matching is exact and case-sensitive: "M" sets 1, "F" sets 0, and any
                        // other value leaves gender unset.
                        if (persona.getSex().contentEquals("M")) {
                            FlurryAgent.setGender((byte) 1);
                        } else if (persona.getSex().contentEquals("F")) {
                            FlurryAgent.setGender((byte) 0);
                        }
                    }
                }
            }
        }

        if (appServices.storage != null) {
            Object location = appServices.storage.getLastKnownLocation();
            // Location reporting is enabled only when stored data holds an android Location; the
            // stored value itself is not passed to Flurry.
            if (location != null && location instanceof Location) {
                try {
                    FlurryAgent.setReportLocation(true);
                } catch (Exception e) {
                    LogHelper.logError();
                }
            }
        }
    }

    @Override
    public final void clearUserId() {
        if (FlurryAgent.isSessionActive())
            FlurryAgent.setUserId(null);
    }

    // AnalyticsReporter End

}
