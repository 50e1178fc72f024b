/*
 * Keeps the audio state for a LinphoneCore call. enableCallAudio takes a high-performance Wi-Fi
 * lock and a dim-screen wake lock, applies the speakerphone flag and requests exclusive transient
 * voice-call focus; disableCallAudio undoes those steps. Both methods are synchronized and guarded
 * by callAudioActive, so a repeated call only logs. setAudioRoute turns a route code into speaker
 * and Bluetooth flags, applies them to the core and the SCO link, and reports changes through
 * notifyListeners to every registered CallAudioListener. The ringer's player and vibrator are
 * stopped while holding the ringer's own monitor.
 */
package app.call;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.PowerManager;
import android.provider.Settings;

import app.ads4.AppInfo;
import app.bluetooth.BluetoothUtils;

import com.gartabex.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.linphone.core.LinphoneCore;

/**
 * Audio manager for call functionality
 * Manages audio routing (speaker, bluetooth), microphone mute, ringer/vibrator and locks (wake, wifi)
 */
public final class CallAudioManager implements AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = CallAudioManager.class.getName();
    /**
     * Both lock tags are built from the class name, so system lock listings show which locks
     * belong to this class.
     */
    public static final String WIFI_LOCK_TAG = CallAudioManager.class.getName() + ".IN_CALL_WIFI_LOCK";
    public static final String WAKE_LOCK_TAG = CallAudioManager.class.getName() + ".IN_CALL_WAKE_LOCK";

    /**
     * Holds CallAudioListener entries and is guarded by its own monitor in addListener and
     * notifyListeners; contains() keeps an equal listener from being added twice.
     */
    public final ArrayList listeners = new ArrayList();

    public boolean micMuted;
    public final LinphoneCore core;
    public boolean speakerphoneOn;
    public boolean bluetoothRequested;
    public boolean callAudioActive;
    public boolean audioFocusHeld;
    public final Context context;
    public final AudioManager audioManager;
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    public final RingerController ringer;
    /**
     * Route codes used by setAudioRoute: 0 means neither speaker nor Bluetooth, 1 means speaker
     * and 3 means Bluetooth. Any other value leaves the flags unchanged but is still stored here.
     */
    public int audioRoute = 0;
    /**
     * Value that audioRoute had before the most recent setAudioRoute call.
     */
    public int previousAudioRoute = 0;
    /**
     * Whether this instance has started Bluetooth SCO; it only changes while a headset is
     * connected.
     */
    private boolean scoStarted;

    /**
     * Constructor with context and core
     * Marks audio as active so that disableCallAudio resets the audio state
     */
    public CallAudioManager(Context context, LinphoneCore linphoneCore) {
        this.context = context;
        this.core = linphoneCore;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.ringer = new RingerController(context);
        this.micMuted = false;
        this.speakerphoneOn = false;
        // Both flags are forced true so that the guarded branch of disableCallAudio runs. That
        // branch unmutes the platform microphone and abandons focus; the locks are still null, so
        // they are skipped. Clearing the flags afterwards lets the first enableCallAudio go
        // through.
        this.callAudioActive = true;
        this.audioFocusHeld = true;
        this.disableCallAudio();
        this.callAudioActive = false;
        this.audioFocusHeld = false;
    }

    /**
     * Add audio listener
     */
    public final void addListener(CallAudioListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    /**
     * Check if microphone is muted
     */
    public final boolean isMicrophoneMuted() {
        // Reads the mute state from the core, not from micMuted, and reports false when there is
        // no core.
        return this.core != null ? this.core.isMicMuted() : false;
    }

    /**
     * Stop ringtone and vibration
     */
    public final void stopRingtoneAndVibration() {
        synchronized (ringer) {
            // The player is released and nulled, so a second stop call takes the else branch.
            // mediaPlaying is reset so the ringer's flag matches.
            if (ringer.mediaPlayer != null) {
                ringer.mediaPlayer.stop();
                ringer.mediaPlayer.release();
                ringer.mediaPlayer = null;
                ringer.mediaPlaying.set(false);
            } else {
                LogHelper.logDebug();
            }

            if (ringer.vibrator != null) {
                ringer.vibrator.cancel();
                ringer.vibrating.set(false);
            }

        }
    }

    /**
     * Notify all audio listeners of state change
     */
    public final void notifyListeners(int audioRoute, boolean enabled) {
        synchronized (this.listeners) {
            CallAudioListener listener;

            // The body fetches each listener and the loop's update step calls it. This all happens
            // under the list lock, so addListener on another thread waits until every listener has
            // run.
            for (Iterator iter = this.listeners.iterator(); iter.hasNext(); listener.onAudioStateChanged(audioRoute, enabled)) {
                listener = (CallAudioListener) iter.next();
            }

        }
    }

    /**
     * Enable call audio (routing, wake locks, audio focus)
     */
    public final synchronized void enableCallAudio() {

        LogHelper.logDebug();

        // When audio is already active, nothing below runs.
        if (!this.callAudioActive) {
            ContentResolver lock = this.context.getContentResolver();

            try {
                // Writes 2 to the wifi_sleep_policy system setting. A SecurityException is caught,
                // so the lock and focus steps still run when the write is refused.
                Settings.System.putInt(lock, "wifi_sleep_policy", 2);
            } catch (SecurityException e) {
                String logTag = AppInfo.TAG;
            }

            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

            if (this.wifiLock == null) {
                // The lock is not reference counted, so one release frees it however often it
                // was acquired.
                this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG);
                this.wifiLock.setReferenceCounted(false);
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo != null) {
                // The Wi-Fi lock is taken only while the supplicant is obtaining an address or is
                // connected.
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

                if ((state == NetworkInfo.DetailedState.OBTAINING_IPADDR
                        || state == NetworkInfo.DetailedState.CONNECTED)
                        && !this.wifiLock.isHeld()) {
                    this.wifiLock.acquire();
                }

                // The wake lock is created and acquired only inside the wifiInfo check. When
                // getConnectionInfo returns null, neither lock is taken.
                if (this.wakeLock == null) {
                    PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                    this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
                    this.wakeLock.setReferenceCounted(false);
                }

                if (!this.wakeLock.isHeld()) {
                    this.wakeLock.acquire();
                }
            }

            // Applies the speaker flag chosen by the last setAudioRoute, so a route picked before
            // the call starts takes effect here.
            this.audioManager.setSpeakerphoneOn(this.speakerphoneOn);

            if (!this.audioFocusHeld) {
                int result = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                // The flag is set whatever the request returns, so disableCallAudio calls
                // abandonAudioFocus even after a failed request.
                this.audioFocusHeld = true;

                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                        LogHelper.logDebug();
                    }
                } else {
                    LogHelper.logDebug();
                }
            } else {
                LogHelper.logDebug();
            }

            this.callAudioActive = true;
        }
    }

    /**
     * Set microphone mute state with permission check
     */
    public final void setMicrophoneMuted(boolean muted) {
        // micMuted changes only when permission is granted and a core exists. A refused request
        // leaves the old value, so the same call made later is tried again.
        if (muted != this.micMuted) {
            boolean hasPermission = this.context.checkCallingOrSelfPermission(android.Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;

            if (!hasPermission) {
                Binder.getCallingPid();
                Binder.getCallingUid();
                LogHelper.logInfo();
            }

            if (hasPermission && this.core != null) {
                this.micMuted = muted;
                LogHelper.logDebug();
                // core is non-null here.
                this.core.muteMic(this.micMuted);
            }
        }
    }

    /**
     * Set audio route and notify listeners
     */
    public final void setAudioRoute(int route) {
        boolean speakerChanged = false;
        boolean bluetoothChanged = false;

        // Example: route 3 sets speaker false and Bluetooth true. An unknown code keeps the
        // previous flags.
        switch (route) {
            case 1:
                this.speakerphoneOn = true;
                this.bluetoothRequested = false;
                break;
            case 0:
                this.speakerphoneOn = false;
                this.bluetoothRequested = false;
                break;
            case 3:
                this.speakerphoneOn = false;
                this.bluetoothRequested = true;
                break;
        }

        // enableSpeaker is called only when the core's state differs; speakerChanged records that
        // it was called.
        if (this.core != null && this.core.isSpeakerEnabled() != this.speakerphoneOn) {
            this.core.enableSpeaker(this.speakerphoneOn);
            speakerChanged = true;
        }

        // Code 1 is reported only when the speaker was just turned on. Turning it off is reported
        // by the route-0 notification below.
        if (this.speakerphoneOn && speakerChanged) {
            LogHelper.logDebug();
            this.notifyListeners(1, this.speakerphoneOn);
        }

        boolean needsBluetooth = this.bluetoothRequested;

        // SCO starts or stops only while a headset is connected, and only when it is not yet
        // started or is still started.
        if (BluetoothUtils.isBluetoothHeadsetConnected()) {
            if (!this.scoStarted && needsBluetooth) {
                this.audioManager.setBluetoothScoOn(true);

                if (this.audioManager != null) {
                    this.audioManager.startBluetoothSco();
                    this.audioManager.setBluetoothScoOn(true);
                }

                this.scoStarted = true;
                bluetoothChanged = true;
            } else if (this.scoStarted && !needsBluetooth) {
                this.audioManager.setBluetoothScoOn(false);

                if (this.audioManager != null) {
                    this.audioManager.stopBluetoothSco();
                    this.audioManager.setBluetoothScoOn(false);
                }

                this.scoStarted = false;
                bluetoothChanged = true;
            }
        }

        // Code 3 is reported only when SCO was just started; stopping SCO is not reported under
        // code 3.
        if (this.bluetoothRequested && bluetoothChanged) {
            LogHelper.logDebug();
            this.notifyListeners(3, this.bluetoothRequested);
        }

        // The flag compares against the route before this call, because audioRoute is updated only
        // afterwards. Example: with audioRoute 1, setAudioRoute(0) notifies (0, true), and a
        // second setAudioRoute(0) notifies (0, false).
        if (!this.speakerphoneOn && !this.bluetoothRequested) {
            LogHelper.logDebug();
            this.notifyListeners(0, this.audioRoute != 0);
        }

        this.previousAudioRoute = this.audioRoute;
        this.audioRoute = route;
    }

    /**
     * Disable call audio and release resources
     */
    public final synchronized void disableCallAudio() {
        LogHelper.logDebug();

        if (this.callAudioActive) {
            // Unmutes the platform microphone only; micMuted and the core's mute state are left as
            // they are.
            this.audioManager.setMicrophoneMute(false);

            if (this.audioFocusHeld) {
                LogHelper.logDebug();
                this.audioManager.abandonAudioFocus(this);
                this.audioFocusHeld = false;
            } else {
                LogHelper.logDebug();
            }

            // The locks are not reference counted, so one release frees each lock however many
            // times it was acquired.
            if (this.wifiLock != null && this.wifiLock.isHeld()) {
                LogHelper.logDebug();
                this.wifiLock.release();
            }

            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                LogHelper.logDebug();
                this.wakeLock.release();
            }

            this.callAudioActive = false;
        } else {
            LogHelper.logDebug();
        }
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; the route, the locks and audioFocusHeld are left as they
        // are.
        LogHelper.logDebug();
    }

    public interface CallAudioListener {
        /**
         * audioRoute carries code 0, 1 or 3 as passed by setAudioRoute. enabled is true for codes
         * 1 and 3, and for code 0 it tells whether the route was non-zero before.
         */
        void onAudioStateChanged(int audioRoute, boolean enabled);
    }
}
