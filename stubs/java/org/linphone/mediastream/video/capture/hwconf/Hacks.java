// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.mediastream.video.capture.hwconf;

public final class Hacks {
    /** The stand-in has no device tables; it reports no built-in echo canceller. */
    public static boolean hasBuiltInEchoCanceller() {
        return false;
    }
}
