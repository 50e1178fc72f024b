// Stand-in for the MoPub SDK's entry point: initializing marks the SDK ready and reports it on the
// main thread; it asks no server and holds no consent to collect.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static volatile boolean sdkInitialized;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }

    /** Null until the SDK is initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sdkInitialized ? personalInfoManager : null;
    }
}
