package com.gartabex.android;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The phone this host stands for, where it differs from Robolectric's device (robolectric.properties
 * names these for every test): each app starts in a new process, as AppHost.startProcess sets it up,
 * and its declared services bind as on a phone;
 * the phone has an Android id, a microphone and telephony before any app starts, and a call screen
 * may ask an unlocked phone to dismiss its keyguard; up navigation goes to the system (the host).
 * Everything else is Robolectric's.
 */
public final class DeviceShadows {

    public static final String ANDROID_ID = "0123456789abcdef";

    private DeviceShadows() {
    }

    /** The system starts the app's process (AppHost.startProcess), then calls the Application's onCreate. */
    @Implements(Instrumentation.class)
    public static class Process extends ShadowInstrumentation {
        static {
            // The system binds the app's own services as declared in its manifest: it creates the
            // service and hands its onBind binder to the connection (Robolectric's real binding).
            System.setProperty("robolectric.bindRealServices", "true");
        }

        @Implementation
        protected void callApplicationOnCreate(Application app) {
            AppHost.startProcess(app);
            app.onCreate();
        }
    }

    /** Up navigation goes to the system, which finishes the screens above the parent (AppHost.navigateUp). */
    @Implements(Activity.class)
    public static class Up extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            return AppHost.navigateUp(activity, upIntent);
        }
    }

    /** A device has an Android id; Robolectric's has none, so this one reads a fixed id when none was set. */
    @Implements(Settings.Secure.class)
    public static class Secure extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static String getString(ContentResolver resolver, String name) {
            String value = ShadowSettings.ShadowSecure.getString(resolver, name);
            return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
        }
    }

    /**
     * A phone's hardware: a microphone and telephony, beside what Robolectric declares (telephony's
     * sub-features). With no cellular call, Robolectric's telephony reports what an idle phone does
     * (call state idle, not in a call), so the app's VoIP calls go ahead.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Features extends ShadowApplicationPackageManager {
        private static final List<String> PHONE = Arrays.asList(PackageManager.FEATURE_MICROPHONE, PackageManager.FEATURE_TELEPHONY);

        @Implementation
        @Override
        protected boolean hasSystemFeature(String name) {
            return PHONE.contains(name) || super.hasSystemFeature(name);
        }
    }

    /** An unlocked phone has nothing to dismiss and no callback to tell; Robolectric's calls the missing one. */
    @Implements(KeyguardManager.class)
    public static class Keyguard extends ShadowKeyguardManager {
        @Implementation
        @Override
        protected void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
            if (callback != null || isKeyguardLocked()) {
                super.requestDismissKeyguard(activity, callback);
            }
        }
    }

    /**
     * A phone's PNG encoder is lossless and compresses at any quality; Robolectric's legacy one
     * stores the pixels uncompressed at quality 100, so a screen-sized picture grows past the 5 MB
     * that Glide can rewind and never loads. Native graphics encode as a phone does.
     */
    @Implements(value = Bitmap.class, shadowPicker = Png.Picker.class)
    public static class Png extends ShadowLegacyBitmap {
        public static final class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(Png.class, ShadowNativeBitmap.class);
            }
        }

        @Implementation
        @Override
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            return super.compress(format, format == Bitmap.CompressFormat.PNG ? 0 : quality, stream);
        }
    }
}
