// Stand-in for the Ogury consent SDK (Ogury Choice Manager): only the members the app calls.
package com.ogury.cm;

import android.app.Activity;

/**
 * No consent regulation applies on a stand-in device: ask and edit answer NO_NEED_TO_ASK at once.
 * Before Ogury.start the consent state cannot be read (IllegalStateException), as the callers
 * expect.
 */
public final class OguryChoiceManager {
    public enum Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_NEED_TO_ASK }

    private OguryChoiceManager() {
    }

    static void checkStarted() {
        if (!com.ogury.sdk.Ogury.isStarted()) {
            throw new IllegalStateException("Ogury has not been started");
        }
    }

    public static void ask(Activity activity, OguryConsentListener listener) {
        checkStarted();
        listener.onComplete(Answer.NO_NEED_TO_ASK);
    }

    public static void edit(Activity activity, OguryConsentListener listener) {
        checkStarted();
        listener.onComplete(Answer.NO_NEED_TO_ASK);
    }

    public static boolean gdprApplies() {
        checkStarted();
        return false;
    }

    public static boolean ccpaApplies() {
        checkStarted();
        return false;
    }

    public static final class TcfV2 {
        private TcfV2() {
        }

        public static boolean isAccepted(int purpose) {
            checkStarted();
            return false;
        }
    }

    public static final class CcpafV1 {
        private CcpafV1() {
        }

        public static String getUspString() {
            checkStarted();
            return "1---";
        }
    }
}
