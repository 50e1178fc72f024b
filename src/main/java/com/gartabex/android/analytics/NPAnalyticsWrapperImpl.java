package com.gartabex.android.analytics;

import com.gartabex.analytics.NPAnalyticsWrapper;
import android.content.Context;
import android.text.TextUtils;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import app.core.ClientSessionManager;
import app.services.AppServices;
import app.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the wrapper class between Android and application specific analytics collectors.
 */
public final class NPAnalyticsWrapperImpl implements AnalyticsTracker, AppServices.LifecycleListener, NPAnalyticsWrapper {

    /**
     * Single-thread executor that runs the analytics work.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * The list of all registered reporters.
     */
    public final ArrayList reporters = new ArrayList();

    /**
     * Initialization flag, reset to false whenever a wrapper is created.
     */
    public static boolean initialized = false;
    /**
     * Application context.
     */
    public final Context context;

    /**
     * Session key; reports are only sent while it is set.
     */
    public String sessionKey;

    /**
     * HouseReporter object which its used to send house reports.
     */
    public HouseAnalyticsReporter houseReporter;

    /**
     * Last lifecycle event that was tracked ("appStart" or "appEnd").
     */
    public static volatile String lastLifecycleEvent = "";
    /**
     * The Flurry reporter class.
     */
    public FlurryAnalyticsReporter reporter;
    /**
     * Tracks activity and predefined events.
     */
    public FirebaseAnalyticsReporter tracker;

    /**
     * Constructor.
     * @param context of the current session.
     */
    public NPAnalyticsWrapperImpl(final Context context) {
        // Every new wrapper resets this static flag, so it describes only the most recently
        // created one.
        initialized = false;
        this.context = context;
    }

    /**
     * The types of analytics reporters.
     */
    public static enum ReporterType {
        FLR, GGL, DNY, FB
    }

    /**
     * Registers a reporter on the wrapper unless it is already registered.
     * @param wrapper Wrapper that receives the reporter.
     * @param reporter Reporter to register.
     */
    public static void addReporter(final NPAnalyticsWrapperImpl wrapper, final AnalyticsReporter reporter) {
        // Locking on the list orders registration with the executor tasks that iterate it; a
        // reporter already present is ignored.
        synchronized (wrapper.reporters) {
            if (!wrapper.reporters.contains(reporter)) {
                wrapper.reporters.add(reporter);
            }
        }
    }

    /**
     * Reports run on the executor and only while sessionKey is set; the check happens when the
     * task runs, not when it is queued.
     */
    public void sendAllReports() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NPAnalyticsWrapperImpl.this.sessionKey != null) {
                    synchronized (reporters) {
                        for (Object reporter : reporters) {
                            ((AnalyticsReporter) reporter).setUserProperties();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCreate() {
    }

    /**
     * Tracks an app start after an app end, flagging whether it is a fresh start.
     */
    @Override
    public void onAppStart() {

        // A start is tracked only right after a tracked end; lastLifecycleEvent starts empty, so
        // the very first start is not tracked here.
        if (lastLifecycleEvent.equalsIgnoreCase("appEnd")) {

            final Context context = this.context;

            if (context != null) {
                // The context must be the GartaBexApplication, or this cast throws.
                final GartaBexApplication app = (GartaBexApplication) context;
                final ClientSessionManager appsession = app.appComponents;
                HashMap<String, String> params = new HashMap<String, String>();

                // The flag defaults to true and is cleared on first use, so only the first tracked
                // start is "freshstart" and later ones are "resume".
                if (appsession.storage.getBoolean("isFreshStart", true)) {
                    params.put("appstate", "freshstart");
                    appsession.storage.putBoolean("isFreshStart", false);
                } else {
                    params.put("appstate", "resume");
                }

                trackEvent("appStart", params);
            }
        }
    }

    @Override
    public void onAppEnd() {
        // An end is skipped only when the last tracked lifecycle event was already appEnd.
        if (lastLifecycleEvent.equalsIgnoreCase("appStart") || lastLifecycleEvent.isEmpty()) {
            trackEvent("appEnd", new HashMap<String, String>());
        }
        if (houseReporter != null) {
            houseReporter.onAppEnd();
        }
    }

    @Override
    public void destroy() {
        synchronized (reporters) {
            reporters.clear();
        }
        // Nothing may be logged after this: the executor field is null from here on.
        executor.shutdownNow();
        executor = null;
    }

    /**
     * Logs an event with parameters on all registered reporters.
     * @param eventName The event name
     * @param params    The event values Hashmap
     */
    public void logEventWithParams(final String eventName, final HashMap<String, Object> params) {
        // An event with an empty name is only logged locally and never reaches the reporters.
        if (TextUtils.isEmpty(eventName)) {
            params.toString();
            LogHelper.logDebug();
            return;
        }

        params.toString();
        LogHelper.logDebug();
        // The single-thread executor runs tasks in submission order, so events reach the reporters
        // in the order they were logged.
        executor.execute(new ReporterTask(this, eventName, params));
    }

    /** The older screens' form of trackEvent. */
    @Override
    public void buildLogEvent(String eventName, java.util.Map<String, String> parameters) {
        trackEvent(eventName, parameters == null ? null : new HashMap<>(parameters));
    }

    /**
     * Logs an event in reporting service.
     * @param eventName The event name it can be any name
     * @param params    The event values Hashmap
     */
    public void trackEvent(final String eventName, final HashMap<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            if (params != null) {
                params.toString();
            }
            LogHelper.logDebug();
            return;
        }

        if (params != null) {
            params.toString();
        }
        LogHelper.logDebug();
        // lastLifecycleEvent is updated when the event is queued, so onAppStart or onAppEnd
        // called afterwards see the new value at once.
        if (eventName.equalsIgnoreCase("appStart") || eventName.equalsIgnoreCase("appEnd")) {
            lastLifecycleEvent = eventName;
        }
        // Each reporter gets the event in turn, on the executor thread, while the list lock is
        // held.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (reporters) {
                    Iterator iterator = reporters.iterator();

                    while (iterator.hasNext()) {
                        final AnalyticsReporter reporter = (AnalyticsReporter) iterator.next();
                        reporter.trackEvent(eventName, params);
                    }
                }
            }
        });
    }
}
