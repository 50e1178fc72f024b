package com.gartabex.android;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import app.call.LinphoneCallStack;
import app.messaging.XmppMessageWrapper;
import backend.BackendServer;
import backend.messaging.MessagingEndpoints;
import backend.messaging.MessagingServer;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.lorlavel.textplus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the app under Robolectric, as a phone and its user would: starts the
 * backend replacement (with its chat server) on loopback and points the app's URL setting at it,
 * starts the app's process (its content providers, a connected Wi-Fi), launches the app from the
 * launcher, follows the activities it starts, signs in through the screens, and reads the text a
 * screen shows. The phone's hardware is DeviceShadows (robolectric.properties).
 */
public final class AppHost {

    public static BackendServer backend;
    public static MessagingServer messaging;
    /** The app whose process the phone started last, and its chat connection once signed in. */
    private static Application process;
    private static XmppMessageWrapper connection;
    /** The activities the host showed in this app, oldest first. */
    private static final List<Activity> shown = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the backend replacement and its chat server once and points the app at them. */
    public static synchronized void startBackend() throws IOException {
        if (backend == null) {
            backend = new BackendServer().start();
            messaging = backend.module(MessagingEndpoints.class).messagingServer();
        }
        // other test classes point the app at their own servers; this one points it back
        System.setProperty("gartabex.backend.url", backend.baseUrl());
        System.setProperty("gartabex.xmpp.url", backend.module(MessagingEndpoints.class).xmppUrl());
    }

    public static GartaBexApplication app() {
        return (GartaBexApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * What the system does when it starts the app's process, before the Application's onCreate
     * (DeviceShadows.Process calls it for each test's app): the earlier app's process is gone with
     * its chat connection, call engine and Play billing wrapper (the app holds that one statically),
     * the process-wide lifecycle knows no activity and no observer yet, the manifest's content
     * providers are created, and the phone is on Wi-Fi.
     */
    static void startProcess(Application app) {
        if (connection != null) {
            connection.autoReconnect.set(false);
            connection.disconnectClient();
            connection = null;
        }
        if (LinphoneCallStack.core != null) {
            LinphoneCallStack.core.destroy();
            LinphoneCallStack.core = null;
        }
        GooglePlayBillingClientWrapper.Companion.setINSTANCE(null);
        process = app;
        shown.clear();
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        // the earlier process's file provider paths (its app's own folders) went with it
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(app, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        wifi(true);
        // with real graphics frames come at the display's refresh, as time passes: a screen that
        // holds its frames (the splash, until it hands over) would otherwise redraw within one instant forever
        ShadowChoreographer.setPaused(ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE);
    }

    /** The phone's Wi-Fi goes up or down, and the app hears of it as from the system. */
    public static void wifi(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) process.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(connectivity).setActiveNetworkInfo(up ? wifi : null);
        process.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frames();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs what is due on the main looper; while frames come at the display's refresh, 10 ms pass. */
    public static void idleMoment() {
        if (ShadowChoreographer.isPaused()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the activity of the intent and shows it (create, start, resume, visible). */
    public static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller.get());
        return controller.get();
    }

    /**
     * Shows each activity of the app that it starts, until one stays (nothing further is started
     * within the wait), and allows the permissions it asks for, as its user would. Returns the
     * activity that shows.
     */
    public static Activity follow(Activity current, long waitMillis) {
        while (true) {
            Intent[] next = new Intent[1];
            idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, waitMillis);
            if (next[0] == null) {
                return current;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction())) {
                allow(next[0].getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            } else if (app().getPackageName().equals(next[0].getComponent() == null ? null : next[0].getComponent().getPackageName())) {
                current = show(next[0]);
            }
        }
    }

    /** The user allows what the permission dialog asks, and the activity that asked hears of it. */
    private static void allow(String[] permissions) {
        shadowOf(app()).grantPermissions(permissions);
        for (int i = shown.size() - 1; i >= 0; i--) {
            ShadowActivity.PermissionsRequest request = shadowOf(shown.get(i)).getLastRequestedPermission();
            if (request != null && Arrays.equals(request.requestedPermissions, permissions)) {
                shown.get(i).onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
                return;
            }
        }
    }

    /** Follows the app from the launcher (the splash) to the screen that stays. */
    public static Activity launch(long waitMillis) {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (launcher == null) {
            // The manifest's MAIN/LAUNCHER activity.
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), "com.gartabex.android.activity.SplashScreenActivity");
        }
        return follow(show(launcher), waitMillis);
    }

    /**
     * Signs in as a user does: launches the app, taps "Log in" on the landing screen, types the
     * username and password and taps the login button; returns the home screen once the app's chat
     * is connected.
     */
    public static HomeActivity signIn(String username, String password) {
        Activity landing = launch(3000);
        tap(landing.findViewById(R.id.username_login_button));
        Activity login = follow(landing, 3000);
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.login_btn));
        Activity[] home = {login};
        idleUntil(() -> (home[0] = follow(home[0], 100)) instanceof HomeActivity, 30000);
        if (!(home[0] instanceof HomeActivity)) {
            throw new AssertionError("sign-in ended on " + home[0].getClass().getSimpleName() + ": " + texts(home[0]));
        }
        if (!idleUntil(() -> app().appComponents.messagingService.isConnected(), 30000)) {
            throw new AssertionError("the chat did not connect");
        }
        connection = (XmppMessageWrapper) app().appComponents.messagingService.messageWrapper;
        return (HomeActivity) home[0];
    }

    /**
     * The texts of the TextViews (buttons included) the activity's window shows: visible up the
     * tree, with a size inside the window, and not under a view drawn over them.
     */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        Rect place = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(place) || covered(view, place)) {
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

    /** Whether a view drawn later with a background of its own (a sibling up the tree) hides the place. */
    private static boolean covered(View view, Rect place) {
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View over = parent.getChildAt(i);
                Rect top = new Rect();
                if (over.isShown() && over.getBackground() != null && over.getGlobalVisibleRect(top) && top.contains(place)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger touches the view at its place (down, then up at the centre of its shown part) in the
     * window that shows it, an activity's or a dialog's. Fails when the view is not shown, has no
     * size on the screen, or the touch is taken by another view (one on top, or one inside it).
     */
    public static void tap(View view) {
        if (view == null) {
            throw new AssertionError("no view to tap");
        }
        View root = view.getRootView();
        Rect place = new Rect();
        // as a user waits for a screen to settle (a page sliding in, a layout pending)
        idleUntil(() -> frame(root) && !root.isLayoutRequested() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(place), 2000);
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(place)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            throw new AssertionError("not shown with a size on the screen: " + describe(view) + " " + view.getWidth() + "x"
                    + view.getHeight() + " at " + at[0] + "," + at[1] + (view.isShown() ? "" : ", hidden"));
        }
        int[] window = new int[2];
        root.getLocationInWindow(window);
        float x = place.exactCenterX() - window[0];
        float y = place.exactCenterY() - window[1];
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        boolean taken = root.dispatchTouchEvent(event);
        event.recycle();
        View target = root;
        while (target instanceof ViewGroup) {
            Object touchTarget = ReflectionHelpers.getField(target, "mFirstTouchTarget");
            if (touchTarget == null) {
                break;
            }
            target = ReflectionHelpers.getField(touchTarget, "child");
        }
        if (!taken || target != view) {
            MotionEvent cancel = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0);
            root.dispatchTouchEvent(cancel);
            cancel.recycle();
            throw new AssertionError("the touch on " + describe(view) + " at " + x + "," + y + " reached "
                    + (taken ? describe(target) : "nothing"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        // the user looks on while what the touch set moving (a page sliding in) moves, frame by frame
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            boolean moving = root.isDirty() || sliding(root);
            frame(root);
            if (!moving) {
                break;
            }
        }
    }

    /** Whether a shown pager is still sliding to its page. */
    private static boolean sliding(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ViewPager && !((Scroller) ReflectionHelpers.getField(view, "mScroller")).isFinished()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (sliding(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The display draws a frame of each window shown, as time passes. */
    @SuppressWarnings("unchecked")
    private static void frames() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            for (View root : new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"))) {
                frame(root);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The display draws the window's frame, as it does while time passes (a sliding page scrolls on as it is drawn). */
    private static boolean frame(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return true;
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        try {
            name += " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // no id of its own
        }
        return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }
}
