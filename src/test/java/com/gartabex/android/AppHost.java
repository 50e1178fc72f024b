package com.gartabex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.messaging.MessagingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the app under Robolectric: starts the backend replacements on loopback
 * and points the app's URL setting at them, launches an activity, follows the activities it
 * starts, and reads the text a screen shows.
 */
public final class AppHost {

    public static BackendServer backend;
    public static MessagingServer messaging;

    private AppHost() {
    }

    /** Starts the REST and messaging replacements once and points the app at them. */
    private static int messagingPort;

    public static synchronized void startBackend() throws IOException {
        if (backend == null) {
            backend = new BackendServer().start();
            messaging = new MessagingServer();
            messagingPort = messaging.start(0);
        }
        // other test classes point the app at their own servers; this one points it back
        System.setProperty("gartabex.backend.url", backend.baseUrl());
        System.setProperty("gartabex.xmpp.url", "ws://127.0.0.1:" + messagingPort);
    }

    public static GartaBexApplication app() {
        return (GartaBexApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Launches the activity of the intent and shows it (create, start, resume, visible). */
    public static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Follows the app from the launcher: the splash, then each activity it starts, until one
     * stays (nothing further is started within the wait). Returns the activity that shows.
     */
    public static Activity launch(long waitMillis) throws ClassNotFoundException {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (launcher == null) {
            // The manifest's MAIN/LAUNCHER activity.
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), "com.gartabex.android.activity.SplashScreenActivity");
        }
        Activity current = show(launcher);
        while (true) {
            Intent[] next = new Intent[1];
            idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, waitMillis);
            if (next[0] == null) {
                return current;
            }
            current = show(next[0]);
        }
    }

    /** The texts of the visible TextViews (buttons included) of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
