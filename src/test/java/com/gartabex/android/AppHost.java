package com.gartabex.android;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import app.call.LinphoneCallStack;
import app.core.ClientSessionManager;
import app.messaging.XmppMessageWrapper;
import app.notification.NotificationHelper;
import backend.BackendServer;
import backend.messaging.MessagingEndpoints;
import backend.messaging.MessagingServer;
import com.gartabex.android.activity.GartaBexGoSimAlertActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.lorlavel.textplus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import tptn.TptnManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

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
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** The framework's permissions of normal protection, granted at install. */
    private static Set<String> normalPermissions;
    /** How long media plays whose length the phone's decoder does not measure here. */
    private static final int DEFAULT_MEDIA_MILLIS = 1000;

    /** The activities the host shows in this app, oldest first (the top one last). */
    private static final List<Shown> shown = new ArrayList<>();

    /** An activity the host shows, its controller, and for a start-for-result its caller and request. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Shown caller;
        final Intent request;

        Shown(ActivityController<? extends Activity> controller, Shown caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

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
     * and the statics the app keeps for its process (its notification helper and counts, the
     * number picker's last fetch, the session's shared state) start afresh; the process-wide
     * lifecycle knows no activity and no observer yet, the manifest's content providers are
     * created, the install-time permissions are granted, the phone's decoder knows the media the
     * app plays at the system's default volumes, and the phone is on Wi-Fi.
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
        NotificationHelper.instance = null;
        NotificationHelper.unreadMessageCount = 0;
        NotificationHelper.missedCallCount = 0;
        NotificationHelper.callTimerTotal = 0;
        NotificationHelper.callTimerCount = 0;
        TptnManager.lastFetchTime = 0;
        ClientSessionManager.initialized = false;
        ClientSessionManager.sharedAnalyticsTracker = null;
        ClientSessionManager.sharedState = null;
        process = app;
        shown.clear();
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
        noActivityStarted(owner);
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
        grantInstallPermissions(app);
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::decode);
        // the phone's volumes stand at the system's defaults (Robolectric's phone is silent)
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : ShadowAudioManager.ALL_STREAMS) {
            audio.setStreamVolume(stream, Math.min(android.media.AudioSystem.getDefaultStreamVolume(stream), audio.getStreamMaxVolume(stream)), 0);
        }
        wifi(true);
        // frames come at the display's refresh, as time passes (unpaused, Robolectric's choreographer
        // moves the clock a frame and draws at once at each request)
        ShadowChoreographer.setPaused(true);
        // the phone's clock reads the real date and time, for the framework as for the app
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * The installer grants the permissions the app's manifest asks for whose protection is normal
     * (as the framework's manifest declares them); the dangerous ones wait for the user's allow.
     */
    /** The process has no activity started yet (a new one, or one whose activities went). */
    private static void noActivityStarted(ProcessLifecycleOwner owner) {
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
    }

    private static void grantInstallPermissions(Application app) {
        try {
            if (normalPermissions == null) {
                normalPermissions = new HashSet<>();
                XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
                for (int event = framework.next(); event != XmlPullParser.END_DOCUMENT; event = framework.next()) {
                    if (event == XmlPullParser.START_TAG && "permission".equals(framework.getName())
                            && (framework.getAttributeIntValue(ANDROID, "protectionLevel", PermissionInfo.PROTECTION_NORMAL)
                            & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                        normalPermissions.add(framework.getAttributeValue(ANDROID, "name"));
                    }
                }
            }
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (normalPermissions.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (IOException | XmlPullParserException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's decoder: a sound or file the app plays lasts as long as its audio (a WAV, AU or
     * AIFF file's frames at their rate); media it cannot measure here (a compressed recording, a
     * stream) plays for DEFAULT_MEDIA_MILLIS.
     */
    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(name);
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(name) : process.getContentResolver().openInputStream(uri)) {
            AudioFileFormat audio = AudioSystem.getAudioFileFormat(new BufferedInputStream(in));
            if (audio.getFrameLength() > 0) {
                return lasting((int) Math.max(1, audio.getFrameLength() * 1000L / audio.getFormat().getFrameRate()));
            }
        } catch (IOException | UnsupportedAudioFileException | RuntimeException e) {
            // not audio the phone measures here
        }
        return lasting(DEFAULT_MEDIA_MILLIS);
    }

    /**
     * Media of the given length, whose end stops the player and tells its listener or, for a
     * looping player (a ringing call), starts it over. Robolectric's own end schedules a looping
     * player's next end twice, so a ringtone left ringing doubles its events at every loop.
     */
    private static ShadowMediaPlayer.MediaInfo lasting(int millis) {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(millis, 0);
        media.events.clear();
        media.scheduleEventAtOffset(millis, (player, shadow) -> {
            if (player.isLooping()) {
                // the player's own scheduling, right after this event, sets up the next end
                ReflectionHelpers.setField(shadow, "startOffset", 0);
                ReflectionHelpers.setField(shadow, "startTime", SystemClock.uptimeMillis());
            } else {
                shadow.doStop();
                shadow.invokeCompletionListener();
            }
        });
        return media;
    }

    /**
     * The phone's Wi-Fi goes up or down, and the app hears of it as from the system. The phone's
     * cellular data is not connected: its only connection is the Wi-Fi.
     */
    public static void wifi(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) process.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(connectivity).setActiveNetworkInfo(up ? wifi : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        process.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the main looper until the condition holds or the time is up; the phone's clock moves on
     * as real time passes (at least a frame's time each step, so a clock the host moved ahead draws on).
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long phoneEnd = SystemClock.uptimeMillis() + millis;
        // the phone's clock keeps its distance to the real clock (none from a process the host started)
        long behind = System.currentTimeMillis() - SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            // the time is up once it passed on the phone too (a step slowed by a loaded host leaves its clock behind)
            if (System.currentTimeMillis() > end && SystemClock.uptimeMillis() > phoneEnd) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(16, System.currentTimeMillis() - behind - SystemClock.uptimeMillis())));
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

    /** Runs what is due on the main looper as 10 ms pass. */
    public static void idleMoment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Launches the activity of the intent and shows it (create, start, resume, a visible window with
     * focus) over the one shown before, which pauses, saves its state and stops, as on a phone (or
     * goes, when it finished). An activity started for a result knows its caller (getCallingActivity).
     * A start that finds the activity shown reaches it as on a phone: asked to clear the top, the
     * screens above it finish and it hears the intent when single top (else it finishes and shows
     * anew); single top and on top, or asked to reorder to the front, it comes to the top and hears it.
     */
    public static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int at = shown.size() - 1;
        while (at >= 0 && (shown.get(at).controller.get().isFinishing()
                || !shown.get(at).controller.get().getComponentName().equals(intent.getComponent()))) {
            at--;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = shown.size() - 1; clearTop && at >= 0 && i >= at; i--) {
            if (i > at || !singleTop) {
                shown.get(i).controller.get().finish();
            }
        }
        if (at >= 0 && (clearTop ? singleTop : (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || singleTop && at == shown.size() - 1)) {
            return reach(shown.get(at), intent);
        }
        Shown below = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        boolean forResult = below != null && requestCode(intent) >= 0;
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(below.controller.get().getComponentName());
            shadowOf(controller.get()).setCallingPackage(below.controller.get().getPackageName());
        }
        if (below != null) {
            focus(below.controller, false);
            below.controller.pause();
        }
        shown.add(new Shown(controller, forResult ? below : null, forResult ? intent : null));
        focus(controller.setup(), true);
        if (below != null) {
            if (below.controller.get().isFinishing()) {
                shown.remove(below);
                below.controller.stop().destroy();
            } else {
                below.controller.saveInstanceState(new Bundle()).stop();
            }
        }
        return controller.get();
    }

    /**
     * What the phone does when a start reaches a shown activity: the top one pauses; the reached one
     * comes to the top, restarts when it was stopped, hears the intent and resumes (with the window's
     * focus, when another showed); the one that showed stops, and the finished ones go.
     */
    private static Activity reach(Shown reached, Intent intent) {
        Shown top = shown.get(shown.size() - 1);
        if (top != reached) {
            focus(top.controller, false);
        }
        top.controller.pause();
        if (top != reached) {
            shown.remove(reached);
            shown.add(reached);
            reached.controller.restart();
        }
        reached.controller.newIntent(intent);
        reached.controller.resume();
        if (top != reached) {
            focus(reached.controller, true);
            if (!top.controller.get().isFinishing()) {
                top.controller.saveInstanceState(new Bundle());
            }
            top.controller.stop();
        }
        closeFinished();
        return reached.controller.get();
    }

    /** The launch mode the manifest gives the intent's activity. */
    private static int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request code the intent was started with (-1 for a plain start or an intent nobody started). */
    private static int requestCode(Intent intent) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        try {
            Object started = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.getField(started, "requestCode");
        } catch (NullPointerException notStarted) {
            return -1;
        }
    }

    /**
     * What the phone does once a shown activity finished: the top one pauses; the one below hears the
     * result when it was the caller, restarts and resumes with the window's focus; then the finished
     * one stops and is destroyed (one further below, already stopped, is destroyed at once). When the
     * app killed its process, its activities are gone.
     */
    private static void closeFinished() {
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            // the app killed its own process: its activities went with it, and no callback runs;
            // the app's objects stay on the host, so they see the new process start from the background
            ShadowProcess.clearKilledProcesses();
            shown.clear();
            noActivityStarted((ProcessLifecycleOwner) ProcessLifecycleOwner.get());
            ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            Shown finished = shown.get(i);
            Activity activity = finished.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean top = i == shown.size() - 1;
            shown.remove(i);
            if (top) {
                focus(finished.controller, false);
                finished.controller.pause();
                if (i > 0) {
                    Shown under = shown.get(i - 1);
                    under.controller.restart();
                    if (finished.caller != null && shown.contains(finished.caller)) {
                        shadowOf(finished.caller.controller.get()).receiveResult(finished.request,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    focus(under.controller.resume(), true);
                }
                finished.controller.stop();
            }
            finished.controller.destroy();
        }
    }

    /**
     * What the system does on up navigation from a shown activity: when its parent shows below it,
     * the parent is started clearing the top (show), so the screens above it finish and it hears the
     * up intent (launched single top, or asked to clear the top) or is started again; without the
     * parent below, the activity alone finishes.
     */
    static boolean navigateUp(Activity from, Intent up) {
        int top = shown.size() - 1;
        while (top >= 0 && shown.get(top).controller.get() != from) {
            top--;
        }
        int parent = top - 1;
        while (parent >= 0 && !shown.get(parent).controller.get().getComponentName().equals(up.getComponent())) {
            parent--;
        }
        if (parent < 0) {
            from.finish();
            return false;
        }
        boolean deliver = launchMode(up) != ActivityInfo.LAUNCH_MULTIPLE || (up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        from.startActivity(new Intent(up).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (deliver ? Intent.FLAG_ACTIVITY_SINGLE_TOP : 0)));
        return true;
    }

    /**
     * The activity's window gains or loses the focus (one that finished before it showed has no
     * window); a window just added gains it once laid out, as the display's next frame lays it out.
     */
    private static void focus(ActivityController<? extends Activity> controller, boolean focus) {
        View decor = controller.get().getWindow().getDecorView();
        if (decor.getViewRootImpl() == null && decor.getParent() != null) {
            ReflectionHelpers.callInstanceMethod(decor.getParent(), "doTraversal");
        }
        if (decor.getViewRootImpl() != null) {
            controller.windowFocusChanged(focus);
        }
    }

    /** The user presses the phone's back key on the activity shown on top; returns the screen that then shows. */
    public static Activity back(Activity top) {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return follow(top, 500);
    }

    /**
     * Shows each activity of the app that it starts, until one stays (nothing further is started
     * within the wait), and allows the permissions it asks for, as its user would; a shown activity
     * that finishes goes, and the one below comes back. Returns the activity that shows.
     */
    public static Activity follow(Activity current, long waitMillis) {
        while (true) {
            Intent[] next = new Intent[1];
            idleUntil(() -> {
                closeFinished();
                return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
            }, waitMillis);
            if (next[0] == null) {
                return current.isFinishing() && !shown.isEmpty() ? shown.get(shown.size() - 1).controller.get() : current;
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
            ShadowActivity.PermissionsRequest request = shadowOf(shown.get(i).controller.get()).getLastRequestedPermission();
            if (request != null && Arrays.equals(request.requestedPermissions, permissions)) {
                shown.get(i).controller.get().onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
                return;
            }
        }
    }

    /**
     * The user leaves the app with the home key and opens it again from the launcher: the screen on
     * top loses the focus, pauses and stops (the app goes to the background), then its task comes
     * back to the front as it was, the screen restarting and resuming. Returns that screen.
     */
    public static Activity reopen() {
        Shown top = shown.get(shown.size() - 1);
        focus(top.controller, false);
        top.controller.pause().saveInstanceState(new Bundle()).stop();
        // the app stays in the background past the process lifecycle's stop delay (700 ms)
        idleUntil(() -> false, 1000);
        top.controller.restart();
        focus(top.controller.resume(), true);
        return top.controller.get();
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
     * username and password and taps the login button; once the app's chat is connected, returns
     * the screen that shows: the home screen, or what the app shows over it (the Go SIM alert).
     */
    public static Activity logIn(String username, String password) {
        // the user waits for the landing's Log in button (the splash moves on once its time has passed on the phone)
        Activity[] landing = {launch(3000)};
        if (!idleUntil(() -> (landing[0] = follow(landing[0], 100)).findViewById(R.id.username_login_button) != null, 30000)) {
            throw new AssertionError("the app stayed on " + landing[0].getClass().getSimpleName() + ": " + texts(landing[0]));
        }
        tap(landing[0].findViewById(R.id.username_login_button));
        Activity login = follow(landing[0], 3000);
        ((EditText) login.findViewById(R.id.email)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.login_btn));
        Activity[] top = {login};
        idleUntil(() -> {
            top[0] = follow(top[0], 100);
            return shows(HomeActivity.class);
        }, 30000);
        if (!shows(HomeActivity.class)) {
            throw new AssertionError("sign-in ended on " + top[0].getClass().getSimpleName() + ": " + texts(top[0]));
        }
        if (!idleUntil(() -> app().appComponents.messagingService.isConnected(), 30000)) {
            throw new AssertionError("the chat did not connect");
        }
        connection = (XmppMessageWrapper) app().appComponents.messagingService.messageWrapper;
        return top[0];
    }

    /** The activities the host shows, oldest first (the top one last). */
    public static List<Activity> shownScreens() {
        List<Activity> out = new ArrayList<>();
        for (Shown at : shown) {
            out.add(at.controller.get());
        }
        return out;
    }

    /** Whether an activity of the type is among those the host shows. */
    private static boolean shows(Class<? extends Activity> type) {
        for (Shown at : shown) {
            if (type.isInstance(at.controller.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs in (logIn) and, as a user who has no Go SIM to activate, taps "Maybe later" when the
     * app offers its activation; returns the home screen.
     */
    public static HomeActivity signIn(String username, String password) {
        Activity top = logIn(username, password);
        if (top instanceof GartaBexGoSimAlertActivity) {
            tap(top.findViewById(R.id.may_be_later_button));
            top = follow(top, 500);
        }
        if (!(top instanceof HomeActivity)) {
            throw new AssertionError("sign-in ended on " + top.getClass().getSimpleName() + ": " + texts(top));
        }
        return (HomeActivity) top;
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
        if ((view.getVisibility() != View.VISIBLE && view.getAnimation() == null) || !view.getGlobalVisibleRect(place) || covered(view, place)) {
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
     * size on the screen, or the touch is taken by another view (one on top, or one inside it). A
     * list's item takes no touch of its own: the list that holds it takes it and clicks the item.
     */
    public static void tap(View view) {
        if (view == null) {
            throw new AssertionError("no view to tap");
        }
        View root = view.getRootView();
        PointF touch = touchPoint(view);
        float x = touch.x;
        float y = touch.y;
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
        boolean list = target instanceof AdapterView && target != view && holds((AdapterView<?>) target, view);
        if (!taken || (target != view && !list)) {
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
        // the list shows the item pressed for a moment, then clicks it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(list ? ViewConfiguration.getPressedStateDuration() : 0));
        // the user looks on while what the touch set moving (a page sliding in) moves, frame by frame as time passes
        for (int i = 0; i < 40; i++) {
            idleUntil(() -> false, 16);
            boolean moving = root.isDirty() || sliding(root);
            frame(root);
            if (!moving) {
                break;
            }
        }
    }

    /**
     * A finger lays on the view at the centre of its shown part in the window that shows it, slides
     * sideways by dx pixels, a touch slop each frame (as a touch screen reports a finger's path), and
     * lifts.
     */
    public static void swipe(View view, float dx) {
        View root = view.getRootView();
        PointF touch = touchPoint(view);
        float x = touch.x;
        float y = touch.y;
        int moves = (int) Math.ceil(Math.abs(dx) / ViewConfiguration.get(view.getContext()).getScaledTouchSlop());
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * Math.min(i, moves) / moves, y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame(root);
        }
    }

    /**
     * Where a finger touches the view: the centre of its shown part in the window that shows it, once
     * the screen settled, as a user waits (a page sliding in, a layout pending). Fails when the view
     * is not shown with a size on the screen.
     */
    private static PointF touchPoint(View view) {
        View root = view.getRootView();
        Rect place = new Rect();
        idleUntil(() -> frame(root) && !root.isLayoutRequested() && !sliding(root) && shown(view) && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(place), 2000);
        if (!shown(view) || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(place)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            throw new AssertionError("not shown with a size on the screen: " + describe(view) + " " + view.getWidth() + "x"
                    + view.getHeight() + " at " + at[0] + "," + at[1] + (shown(view) ? "" : ", hidden"));
        }
        int[] window = new int[2];
        root.getLocationInWindow(window);
        return new PointF(place.exactCenterX() - window[0], place.exactCenterY() - window[1]);
    }

    /** Whether the view is one of the list's items or inside one. */
    private static boolean holds(AdapterView<?> list, View view) {
        View at = view;
        while (at.getParent() instanceof View && at.getParent() != list) {
            at = (View) at.getParent();
        }
        return at.getParent() == list;
    }

    /**
     * Whether the window draws the view and lets it take a touch: it and each view up the tree are
     * visible or run an animation (an invisible button an animation brings in shows), in a window.
     */
    private static boolean shown(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getVisibility() != View.VISIBLE && at.getAnimation() == null) {
                return false;
            }
        }
        return view.isAttachedToWindow();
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
            // the window draws at the frame's time (its drawing time), as ViewRootImpl does, so animations move on
            if (root.isAttachedToWindow()) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            }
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
