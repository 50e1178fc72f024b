/*
 * Drives one static Linphone SIP core to place, track and end VoIP calls, and passes call events
 * on to registered CallStackListener objects. startIterateTimer creates a Timer that calls
 * core.iterate every 500 ms so the core can make progress. The iterate task stops it once the core
 * is gone, and CallStackCancelTask stops it on backgrounding when no call is active. The core,
 * currentCall and the listener lists are touched from the phone-state listener, the main looper,
 * the timer thread, the executor and core callbacks, mostly under coreLock, callLock or each
 * list's own monitor. CallStateListener turns core call-state changes into audio routing,
 * notifications, analytics and listener callbacks.
 */
package app.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.android.voice.bluetooth.BluetoothManager;
import com.gartabex.data.GartaBexCall;
import com.gartabex.network.UrlHelper;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallStackWrapper;

import app.session.SessionHolder;
import app.auth.AuthState;
import app.bluetooth.BluetoothUtils;
import app.client.ClientIdUtil;
import app.notification.NotificationHelper;
import app.services.AppServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphonePlayer;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;

public final class LinphoneCallStack implements CallStackWrapper, AppServices.NetworkListener {

    /**
     * Static monitor held around most core calls that invite, terminate, create params, register
     * accounts, set the audio route or destroy the core.
     */
    public static final Object coreLock = new Object();
    /**
     * Example: during a call, one event is tracked at 10 000 ms; another at 10 300 ms is skipped,
     * because 300 is not greater than 400.
     */
    private static final long MIN_NETWORK_EVENT_INTERVAL = 400; // the minimum interval between network event stats firing (ms)

    /**
     * Shared by every instance and read by CallStackCancelTask. destroy sets it to null, and
     * several methods check for null before using it.
     */
    public static LinphoneCore core;
    /**
     * Passed as both the second and third arguments of createProxyConfig in registerAccount.
     */
    public static String stunUser = "";
    /**
     * Password given to every auth info that registerAccount builds.
     */
    public static String authPassword = "";

    /**
     * Set by copyCallResources to the linphonerc path inside the app's files dir; null until then.
     */
    public String rcFilePath = null;
    /**
     * Wall-clock millis of the last tracked network event; the starting 0 lets the first in-call
     * event through.
     */
    public long lastNetworkEventTime = 0;

    public Context context = null;
    /**
     * Cleared when an incoming call arrives and set from the remote Call-ID header on Connected;
     * sent with network analytics events.
     */
    public String callId = "";
    /**
     * Guards reads and writes of currentCall among the phone-state listener, hang-up code and core
     * callbacks.
     */
    public final Object callLock = new Object();
    /**
     * Set when an invite is sent or an incoming call arrives; cleared on CallReleased or CallEnd
     * only if it is that same call.
     */
    public LinphoneCall currentCall = null;
    /**
     * Written by phoneStateListener. isPhoneInCall returns it only while TelecomManager also
     * reports a call.
     */
    public boolean inCallPhoneState = false;

    /**
     * -1 means no network type seen yet, so the first connected network is reported as net_gain
     * rather than switch.
     */
    public int lastNetworkType = -1;

    /**
     * Unregistered as a receiver in destroy, and set to null if that unregistering throws.
     */
    public BluetoothManager bluetoothManager = new BluetoothManager();

    /**
     * Created lazily by ensureCallStackReady or placeCall, which also attach audioRouteListener.
     * The Connected, CallReleased, CallEnd and Error branches use it with no null check, so it
     * must exist by then.
     */
    public CallAudioManager callTimerHolder;
    /**
     * startIterateTimer posts through it so the null check and creation of scheduler happen on one
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Player of the connected call; closed and cleared on CallReleased, CallEnd and Error.
     */
    public LinphonePlayer callPlayer = null;

    /**
     * Non-null while an iterate timer exists; assigned on the main looper by startIterateTimer and
     * cleared by CallStackCancelTask.
     */
    public Timer scheduler;

    /**
     * Holds header providers. sendCall merges their headers into every outgoing invite, and the
     * list is its own lock.
     */
    public final List<HeaderProvider> audioRouteListeners;
    /**
     * Receivers of call events; most loops over it run under its own monitor.
     */
    public final List<CallStackListener> callStackListeners;

    /**
     * User passed to the last registerAccount; destroy uses it to drop that user's cached auth
     * info.
     */
    public String currentAuthUser = null;

    /**
     * Keyed by auth user, so registerAccount adds each user's auth info to the core only once.
     */
    public final HashMap<String, LinphoneAuthInfo> authInfos;
    /**
     * Keyed by auth user, so each user's proxy config is added and made default only once.
     */
    public final HashMap<String, LinphoneProxyConfig> proxyConfigs;

    /**
     * One thread, so backgrounding cancel tasks run one at a time in the order submitted.
     */
    public final ExecutorService executor;
    /**
     * Registered in the constructor and unregistered in destroy with LISTEN_NONE.
     */
    private final PhoneStateListener phoneStateListener;
    public final AppServices gartaBexApp;
    public final UrlHelper urlHelper;

    /**
     * Maps the CallAudioManager route code to an AudioSource: 1 is speaker, 3 is bluetooth, and
     * any other code is earpiece. For example, route 0 set by enableEchoLimiterOn is reported as
     * EARPIECE.
     */
    public final CallAudioManager.CallAudioListener audioRouteListener = new CallAudioManager.CallAudioListener() {
        @Override
        public final void onAudioStateChanged(int state, boolean isBluetoothAudioConnected) {
            AudioSource source;
            switch (state) {
                case 1: {
                    source = AudioSource.SPEAKER;
                    break;
                }
                case 3: {
                    source = AudioSource.BLUETOOTH;
                    break;
                }
                default: {
                    source = AudioSource.EARPIECE;
                    break;
                }
            }
            // Held so that listeners added or removed on another thread don't disturb this loop.
            synchronized (callStackListeners) {
                for (CallStackListener callStackListener : callStackListeners) {
                    callStackListener.onAudioSourceChanged(source, isBluetoothAudioConnected);
                }
            }
        }
    };

    /**
     * Builds the maps, lists and single-thread executor. It listens for phone call state only when
     * READ_PHONE_STATE is granted; without it inCallPhoneState stays false.
     */
    public LinphoneCallStack(Context context, UrlHelper urlHelper) {
        // Ends the VoIP call when a GSM call is answered
        phoneStateListener = new PhoneStateListener() {
            @Override
            public final void onCallStateChanged(int state, String phoneNumber) {
                // Telephony states 0, 1 and 2 are idle, ringing and off-hook.
                if (state == 0) {
                    LogHelper.extraDebug();
                    inCallPhoneState = false;
                } else if (state == 1) {
                    LogHelper.extraDebug();
                    inCallPhoneState = true;
                } else if (state == 2) {
                    // Off-hook means a cellular call is up, so the VoIP call is terminated;
                    // ringing alone only sets the flag.
                    LogHelper.extraDebug();
                    inCallPhoneState = true;
                    if (currentCall != null) {
                        // currentCall is read again under callLock, because the unlocked check
                        // above can race with CallStateListener clearing it.
                        LinphoneCall call;
                        synchronized (callLock) {
                            call = currentCall;
                        }
                        if (call == null) {
                            LogHelper.extraDebug();
                            return;
                        }
                        // The core may have been destroyed meanwhile, so it is read and checked
                        // under coreLock.
                        synchronized (coreLock) {
                            LinphoneCore currentCore = core;
                            if (currentCore != null) {
                                currentCore.terminateCall(call);
                            }
                        }
                    }
                }
            }
        };
        // Casting the application context throws ClassCastException unless it is a
        // GartaBexApplication.
        this.gartaBexApp = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        audioRouteListeners = new ArrayList<HeaderProvider>();
        callStackListeners = new ArrayList<CallStackListener>();
        this.context = context;
        this.urlHelper = urlHelper;
        authInfos = new HashMap<String, LinphoneAuthInfo>();
        proxyConfigs = new HashMap<String, LinphoneProxyConfig>();

        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Used only by onBackgrounded to run CallStackCancelTask off the caller's thread.
        executor = Executors.newSingleThreadExecutor();
        // Call state is readable only with READ_PHONE_STATE, as in isPhoneInCall.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Route audio away from bluetooth and enable the echo limiter, unless a bluetooth headset is used.
     */
    public static void updateEchoLimiter(LinphoneCallStack callStack) {
        // ensureCallStackReady creates callTimerHolder first, so the route read can't hit null.
        // Example: a connected headset with route 0 switches to route 3 with the limiter off. With
        // no headset, or already on route 3, it goes to route 0 with the limiter on.
        if (callStack.ensureCallStackReady() && callStack.callTimerHolder.audioRoute != 3) {
            callStack.enableEchoLimiterOff();
        } else {
            callStack.enableEchoLimiterOn();
        }
    }

    /**
     * Make an outgoing call to a specific phone number or sip address
     *
     * @param callToNumber The phone number or sip address
     * @param npcId		Value sent in the X-NPCID header
     */
    public final void sendCall(String callToNumber, final String npcId) {
        // With no core or no reachable network, each listener gets onCallFailed with the bare
        // number and no invite is sent.
        if (core == null || !core.isNetworkReachable()) {
            synchronized (callStackListeners) {
                for (CallStackListener callStackListener : callStackListeners) {
                    callStackListener.onCallFailed(stripSipPrefix(callToNumber));
                }
            }
            return;
        }
        // Headers are gathered before the invite; a later provider's value overwrites an earlier
        // one with the same name.
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        synchronized (audioRouteListeners) {
            for (HeaderProvider headerProvider : audioRouteListeners) {
                extraHeaders.putAll(headerProvider.getHeaders(callToNumber));
            }
        }
        // The timer must run for the invite to progress; startIterateTimer checks for null again
        // on the main looper.
        if (scheduler == null) {
            startIterateTimer();
        }
        try {
            // toSipUri trims and prefixes, for example " 5551234 " becomes sip:5551234.
            LinphoneAddress outgoingAddress = LinphoneCoreFactory.instance().createLinphoneAddress(toSipUri(callToNumber));
            // No GartaBexCall is passed, so direct calls carry no X-PID or X-HOST headers.
            LinphoneCallParams params = createCallParams(npcId, null);
            for (Map.Entry<String, String> pair : extraHeaders.entrySet()) {
                params.addCustomHeader(pair.getKey(), pair.getValue());
            }
            synchronized (coreLock) {
                // The returned call becomes currentCall, which hangUpOutgoingCall and
                // CallStateListener compare against.
                currentCall = core.inviteAddressWithParams(outgoingAddress, params);
            }
            if (gartaBexApp != null) {
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put("screenname", "InCallScreen");
                // A domain flag of 0 is tracked as an in-app call and any other value as PSTN.
                int i = JidUtil.getSmsDomainFlag(callToNumber);
                eventData.put("calltype", i == 0 ? "APP" : "PSTN");
                eventData.put("responsecode", "200");
                LogHelper.extraDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexApp.getSessionHolder()).callback)
                        .trackEvent("outboundCallInitiated", eventData);
            }
            synchronized (callStackListeners) {
                for (CallStackListener callStackListener : callStackListeners) {
                    // Listeners get the address without the sip: prefix, the same form
                    // stripSipPrefix gives on failure.
                    callStackListener.onCallInitiated(callToNumber.replace("sip:", ""));
                }
            }
        } catch (LinphoneCoreException e) {
            // A core exception is logged here and listeners are not called.
            LogHelper.logError();
        }
    }

    /**
     * Enables five codecs and disables the rest. A LinphoneCoreException stops the sequence at
     * that point, leaving the later codecs as they were; enablePayload only skips codecs the core
     * lacks.
     */
    public final void configurePayloadTypes() {
        try {
            // Enable the supported codecs
            enablePayload("iLBC", 8000, 1, true);
            enablePayload("OPUS", 48000, 2, true);
            enablePayload("PCMA", 8000, 1, true);
            enablePayload("PCMU", 8000, 1, true);
            enablePayload("G729", 8000, 1, true);
            // Disable the rest
            enablePayload("AMR", 8000, 1, false);
            enablePayload("AMR-WB", 16000, 1, false);
            enablePayload("G722", 8000, 1, false);
            enablePayload("GSM", 8000, 1, false);
            enablePayload("SILK", 8000, 1, false);
            enablePayload("SILK", 12000, 1, false);
            enablePayload("SILK", 16000, 1, false);
            enablePayload("SILK", 24000, 1, false);
            enablePayload("speex", 8000, 1, false);
            enablePayload("speex", 16000, 1, false);
            enablePayload("speex", 32000, 1, false);
        } catch (LinphoneCoreException e) {
            LogHelper.logError();
        }
    }

    /**
     * Copies a raw resource in 8048-byte chunks into the app's private files dir under
     * outFilename, which is a bare name, not a path. The output file is opened, and so created or
     * truncated, before the resource is opened. If the resource fails to open, the error is logged
     * and nothing is written.
     */
    public final void copyRawResourceToFile(int resourceId, String outFilename)
            throws IOException {
        byte[] buffer = new byte[8048];
        FileOutputStream outStream = context.openFileOutput(outFilename, Context.MODE_PRIVATE);
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resourceId);
        } catch (Exception e) {
            LogHelper.logError();
        }
        int n;
        if (is != null) {
            // read returns -1 at end of stream, and n bytes are written each pass, so a short last
            // chunk is copied exactly.
            while ((n = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, n);
            }
            outStream.flush();
            outStream.close();
            is.close();
        }
    }

    /**
     * Builds invite params from the core, so core must be non-null. X-Auth carries the ticket
     * fetched at this moment, which makes each invite carry the current ticket. A non-null call
     * adds its pickup id and host headers.
     */
    public final LinphoneCallParams createCallParams(String npcId, GartaBexCall call) {
        MvnoUtil.Status mvnoStatus;
        LinphoneCallParams params;
        synchronized (coreLock) {
            // Whenever both gartaBexApp and context are set, the status is PROSPECTIVE. Otherwise
            // the X-MVNOStatus header is sent with an empty value.
            mvnoStatus = null;
            params = core.createCallParams(null);
        }
        params.setVideoEnabled(false);
        AuthState authState = gartaBexApp.getAuthProvider().fetchTicket();
        params.addCustomHeader("X-Auth", authState.getTicket());
        params.setAudioDirection(LinphoneCore.MediaDirection.SendRecv);
        params.addCustomHeader("X-NPCID", npcId);
        params.addCustomHeader("X-Platform", urlHelper.getPlatformName());
        if (gartaBexApp != null && context != null) {
            mvnoStatus = MvnoUtil.Status.PROSPECTIVE;
        }
        String mvnoStatusValue;
        if (mvnoStatus != null) {
            switch (mvnoStatus) {
                case PROSPECTIVE:
                    mvnoStatusValue = "prospective";
                    break;
                case INACTIVE:
                    mvnoStatusValue = "inactive";
                    break;
                case SIM_ABSENT:
                    mvnoStatusValue = "sim_absent";
                    break;
                case OFF_NETWORK:
                    mvnoStatusValue = "off_network";
                    break;
                case NO_DATA:
                    mvnoStatusValue = "no_data";
                    break;
                case HAS_DATA:
                    mvnoStatusValue = "has_data";
                    break;
                default:
                    mvnoStatusValue = "unknown";
                    break;
            }
        } else {
            mvnoStatusValue = "";
        }
        // The header is always added, even with an empty value.
        params.addCustomHeader("X-MVNOStatus", mvnoStatusValue);
        params.addCustomHeader("X-CLIENT-ID", ClientIdUtil.getClientId(context));
        // Only placeCall passes a call here.
        if (call != null) {
            params.addCustomHeader("X-PID", call.getPickUpId());
            params.addCustomHeader("X-HOST", call.getCallHost());
        }
        return params;
    }

    /**
     * Only the file name of fullPath is used for the copy, so fullPath must point into the files
     * dir, as it does in copyCallResources.
     */
    public final void copyRawResourceIfMissing(int rawId, String fullPath) throws IOException {
        File resourceFile = new File(fullPath);
        LogHelper.extraDebug();
        if (!resourceFile.exists()) {
            copyRawResourceToFile(rawId, resourceFile.getName());
        }
    }

    /**
     * Example: " 5551234@host " becomes sip:5551234@host.
     */
    public final String toSipUri(String callTo) {
        return new StringBuilder("sip:").append(callTo.trim()).toString();
    }

    /**
     * Sets route 3, which the audio listener reports as BLUETOOTH, and turns off the current
     * call's echo limiter if it is on. core must be non-null.
     */
    public final void enableEchoLimiterOff() {
        notifyAudioRoute(3);
        if (core.getCurrentCall() != null && core.getCurrentCall().isEchoLimiterEnabled()) {
            core.getCurrentCall().enableEchoLimiter(false);
        }
    }

    /**
     * With no call in progress, starts the iterate timer and pushes the device's current network
     * state into the core.
     */
    @Override
    public final void onCreateComplete() {
        if (currentCall == null) {
            startIterateTimer();
            updateNetworkState();
        } else {
            LogHelper.extraDebug();
        }
    }

    @Override
    public final void destroy() {
        // Captured before currentAuthUser is nulled, so the right cache entry is removed.
        String authUser = currentAuthUser;
        gartaBexApp.removeNetworkListener(this);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        currentAuthUser = null;
        authInfos.remove(authUser);
        if (bluetoothManager != null) {
            // Throws IllegalArgumentException if the receiver was never registered; the manager is
            // then dropped.
            try {
                context.unregisterReceiver(bluetoothManager);
            } catch (IllegalArgumentException ex) {
                LogHelper.logError();
                bluetoothManager = null;
            }
        }
        CallAudioManager lastTimer = callTimerHolder;
        if (lastTimer != null) {
            // The listener list is its own lock, the same way callStackListeners is used.
            synchronized (lastTimer.listeners) {
                lastTimer.listeners.remove(audioRouteListener);
            }
        }
        // The timer is cancelled before the core is destroyed, so no iterate runs on a destroyed
        // core.
        if (scheduler != null) {
            scheduler.cancel();
            scheduler.purge();
        }
        if (core != null) {
            // Calls are terminated before destroy, all under coreLock. Setting the static core to
            // null makes later calls fail early and the iterate task cancel its timer.
            synchronized (coreLock) {
                core.terminateAllCalls();
                core.destroy();
                core = null;
            }
        }
    }

    /**
     * Picks the STUN host by environment: STAGE and SANDBOX each have their own host, and any
     * other environment gets the production one.
     */
    public final String stunServerHost() {
        if (gartaBexApp.getSettingsStore().getEnvironment() == UrlHelper.Environments.STAGE) {
            return "stun.stg.example";
        } else if (gartaBexApp.getSettingsStore().getEnvironment() == UrlHelper.Environments.SANDBOX) {
            return "stun.sbx.example";
        } else {
            return "stun.prd.example";
        }
    }

    /**
     * Stops ringing, broadcasts CALL_PICKED_UP locally, then tells listeners through onCallEnded,
     * using the call's other-party address.
     */
    public final void onCallPickedUp(final GartaBexCall call) {
        LogHelper.extraDebug();
        LogHelper.extraDebug();
        if (callTimerHolder != null) {
            callTimerHolder.stopRingtoneAndVibration();
        }
        Intent intent = new Intent("com.gartabex.android.CALL_PICKED_UP");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        for (CallStackListener callStackListener : callStackListeners) {
            callStackListener.onCallEnded(call.getOtherPartyAddress());
        }
    }

    /**
     * Place an outgoing call for the given call through the *78 gateway.
     */
    public final void placeCall(GartaBexCall call, String npcId) {
        // The timer is started before the permission check, so it runs even when the call is
        // refused.
        if (scheduler == null) {
            startIterateTimer();
        }
        // A refused call returns without notifying any listener.
        if (!gartaBexApp.getUserService().isCallAllowed()) {
            return;
        }
        // Only one call at a time: with a call already active, nothing happens and no listener is
        // told.
        if (core != null && core.getCurrentCall() == null) {
            try {
                // Every call placed this way goes to the same gateway address. The per-call
                // details travel in the headers that createCallParams adds from the GartaBexCall.
                String remoteFriend = "*78@app.example";

                LinphoneAddress outgoingAddress = LinphoneCoreFactory.instance().createLinphoneAddress(toSipUri(remoteFriend));
                LinphoneCallParams params = createCallParams(npcId, call);
                synchronized (coreLock) {
                    currentCall = core.inviteAddressWithParams(outgoingAddress, params);
                }
                // Start time recorded at invite; Connected overwrites it when the call is
                // answered, and CallEnd uses it for the 30-second count.
                gartaBexApp.getSettingsStore().setUserCallConnectedTime(SystemClock.elapsedRealtime());
                if (callTimerHolder == null) {
                    callTimerHolder = new CallAudioManager(context, core);
                    callTimerHolder.addListener(audioRouteListener);
                }
                // Ringing is stopped and CALL_PICKED_UP sent right after the invite, the same
                // steps onCallPickedUp takes.
                callTimerHolder.stopRingtoneAndVibration();
                // Send broadcast that the call has been picked up
                Intent intent = new Intent("com.gartabex.android.CALL_PICKED_UP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            } catch (LinphoneCoreException e) {
                LogHelper.logError();
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onCallFailed(stripSipPrefix(call.getOtherPartyAddress()));
                    }
                }
            }
        } else if (core == null) {
            synchronized (callStackListeners) {
                for (CallStackListener callStackListener : callStackListeners) {
                    callStackListener.onConnectFailed();
                }
            }
        }
    }

    @Override
    public final void networkConnected() {
        if (core != null) {
            updateNetworkState();
        }
    }

    @Override
    public final void networkDisconnected() {
        if (core != null) {
            updateNetworkState();
        }
    }

    /**
     * linphonerc is rewritten from the factory resource on every call, while the ringback and root
     * CA files are copied only when absent.
     */
    public final void copyCallResources() throws IOException {
        File folder = context.getFilesDir();
        if (folder != null) {
            String folderPath = folder.getAbsolutePath();
            LogHelper.extraDebug();
            rcFilePath = folderPath + "/linphonerc";
            copyRawResourceToFile(R.raw.linphonerc_factory, new File(rcFilePath).getName());
            copyRawResourceIfMissing(R.raw.ringback, folderPath + "/ringback.wav");
            copyRawResourceIfMissing(R.raw.linphone_rootca, folderPath + "/linphone_rootca.pem");
        }
    }

    /**
     * Enable the audio codecs used by the platform
     *
     * @param mime - Codec mime type
     * @param sampleRate - The sample rate
     * @param channels - audio channel count
     * @param enable - Should we enable it
     * @throws LinphoneCoreException - Anytime the core fails
     */
    public final void enablePayload(String mime, int sampleRate, int channels, boolean enable) throws LinphoneCoreException {
        // A codec the core doesn't know is logged and skipped. OPUS also gets a receive fmtp
        // asking for in-band FEC, 8 kHz max playback and mono.
        PayloadType payloadType = core.findPayloadType(mime, sampleRate, channels);
        if (payloadType != null) {
            LogHelper.extraDebug();
            if (mime.equalsIgnoreCase("OPUS")) {
                payloadType.setRecvFmtp("useinbandfec=1; maxplaybackrate=8000; stereo=0; sprop-stereo=0");
            }
            core.enablePayloadType(payloadType, enable);
        } else {
            LogHelper.extraDebug();
        }
    }

    /**
     * Sets route 0, reported as EARPIECE, and turns on the current call's echo limiter if it is
     * off. core must be non-null.
     */
    public final void enableEchoLimiterOn() {
        notifyAudioRoute(0);
        if (core.getCurrentCall() != null && !core.getCurrentCall().isEchoLimiterEnabled()) {
            core.getCurrentCall().enableEchoLimiter(true);
        }
    }

    /**
     * Set the linphone SDK audio routing
     *
     * @see CallAudioManager#setAudioRoute
     * @param route -
     */
    public final void notifyAudioRoute(int route) {
        // Does nothing until callTimerHolder exists.
        synchronized (coreLock) {
            if (callTimerHolder != null) {
                callTimerHolder.setAudioRoute(route);
            }
        }
    }

    /**
     * Terminates the active call only when its remote user@domain equals the call's other-party
     * address, ignoring case, or when it is the *78 gateway call.
     */
    public final void hangUpOutgoingCall(GartaBexCall call) {
        LinphoneAddress uri = null;
        synchronized (callLock) {
            LinphoneCall activeCall = currentCall;
            if (activeCall != null) {
                uri = activeCall.getRemoteAddress();
            }
        }
        // No active call, or one with an empty remote URI, means nothing to hang up.
        if (uri == null || TextUtils.isEmpty(uri.asStringUriOnly())) {
            // Nothing to do here
            LogHelper.extraDebug();
            return;
        }
        boolean shouldHangup = false;
        if (!TextUtils.isEmpty(uri.getUserName()) && !TextUtils.isEmpty(uri.getDomain())) {
            // Compare the remote address of the active call with the address of the call to hang up
            String uriAsString = "" + addressToString(uri);
            shouldHangup = uriAsString.equalsIgnoreCase(call.getOtherPartyAddress());
        }
        // Otherwise check whether the active call is the outgoing *78 gateway call
        if (!shouldHangup) {
            if (!TextUtils.isEmpty(uri.getUserName()) && !TextUtils.isEmpty(uri.getDomain())) {
                LogHelper.extraDebug();
                shouldHangup = uri.asString().equalsIgnoreCase(toSipUri("*78@app.example"));
            }
        }
        // If the URI matched, hang up the call
        if (shouldHangup) {
            LinphoneCall activeCall = null;
            // Read again under callLock, because the call may have ended since the first read.
            synchronized (callLock) {
                activeCall = currentCall;
            }
            if (activeCall == null) {
                // race condition, so just ignore it
                LogHelper.extraDebug();
                return;
            }
            synchronized (coreLock) {
                core.terminateCall(activeCall);
            }
        }
    }

    /**
     * Creates callTimerHolder and attaches the audio listener if missing, then returns whether a
     * bluetooth headset is connected.
     */
    public final boolean ensureCallStackReady() {
        if (callTimerHolder == null) {
            callTimerHolder = new CallAudioManager(context, core);
            callTimerHolder.addListener(audioRouteListener);
        }
        return BluetoothUtils.isBluetoothHeadsetConnected();
    }

    /**
     * Syncs core reachability with the active network. A connected network of a new type toggles
     * reachability off and then on, while the same type just keeps it on and iterates. Example:
     * from -1 to any type reports net_gain, and from one type to another reports switch. No
     * network, or a disconnected one, makes the core unreachable and reports net_loss.
     */
    public final void updateNetworkState() {
        if (core != null && context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            String eventType = "net_gain";
            // Connecting and other states that are neither connected nor disconnected leave
            // reachability untouched but still count as net_gain.
            if (info != null && info.getState() != NetworkInfo.State.DISCONNECTED) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    int currentType = info.getType();
                    if (currentType != lastNetworkType) {
                        LogHelper.extraDebug();
                        core.setNetworkReachable(false);
                        if (lastNetworkType != -1) {
                            eventType = "switch";
                        }
                    }
                    core.setNetworkReachable(true);
                    core.iterate();
                    lastNetworkType = currentType;
                    // On API 26 and later, the DNS list is the network's own servers followed by
                    // two fixed public resolvers. For example, two link servers give a four-entry
                    // array.
                    if (core != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Network network = cm.getActiveNetwork();
                        List<InetAddress> dnses = null;
                        if (cm.getLinkProperties(network) != null) {
                            dnses = cm.getLinkProperties(network).getDnsServers();
                        }
                        String[] values;
                        if (dnses != null) {
                            values = new String[dnses.size() + 2];
                            int counter = 0;
                            for (InetAddress dns : dnses) {
                                values[counter++] = dns.getHostAddress();
                            }
                            values[counter++] = "8.8.8.8";
                            values[counter++] = "8.8.4.4";
                        } else {
                            values = new String[]{ "8.8.8.8", "8.8.4.4" };
                        }
                        LogHelper.extraDebug();
                        LogHelper.extraDebug();
                        core.setDnsServers(values);
                    }
                }
            } else {
                LogHelper.extraDebug();
                core.setNetworkReachable(false);
                eventType = "net_loss";
            }
            // if we are in a call and it has been longer than {@link MIN_NETWORK_EVENT_INTERVAL} since last event
            if (core.getCurrentCall() != null && (System.currentTimeMillis() - lastNetworkEventTime) > MIN_NETWORK_EVENT_INTERVAL) {
                lastNetworkEventTime = System.currentTimeMillis();
                HashMap<String, String> eventData = new HashMap<String, String>();
                eventData.put("callId", callId);
                eventData.put("type", eventType);
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexApp.getSessionHolder()).callback)
                        .trackEvent("voipActiveNetworkEvent", eventData);
            }
        }
    }

    /**
     * Is the phone currently on a call?
     */
    public final boolean isPhoneInCall() {
        // Returns true only when TelecomManager reports a call and the phone-state listener last
        // saw ringing or off-hook.
        boolean retval = false;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Fail without permissions otherwise the app will crash on Android 6
            return false;
        }
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (tm.isInCall()) {
            retval = inCallPhoneState;
        } else {
            retval = false;
        }
        return retval;
    }

    /**
     * Adds an auth info and then a proxy config for authUser, each at most once per user. Any
     * failure calls onConnectFailed and returns. currentAuthUser is set first, even if
     * registration then fails.
     */
    public final void registerAccount(String authUser, String domain) {
        currentAuthUser = authUser;
        if (!authInfos.containsKey(authUser)) {
            LinphoneAuthInfo authInfo = null;
            try {
                String[] authUserParts = JidUtil.splitJid(authUser);
                LinphoneAddress from = LinphoneCoreFactory.instance()
                        .createLinphoneAddress(authUserParts[0], authUserParts[1], domain);
                LogHelper.extraDebug();
                String getHash = "";
                try {
                    // The auth info's second argument is the lowercased hash of the address user
                    // name; if hashing throws, it stays the empty string set above.
                    getHash = StringUtils.hashString(from.getUserName()).toLowerCase();
                } catch (Exception ex) {
                    LogHelper.logError();
                }
                authInfo = LinphoneCoreFactory.instance()
                        .createAuthInfo(from.getUserName(), getHash, "ExampleRealm", authPassword);
            } catch (IllegalArgumentException e) {
                LogHelper.logError();
            }
            // Null when splitJid or address creation threw IllegalArgumentException.
            if (authInfo == null) {
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onConnectFailed();
                    }
                }
                return;
            }
            synchronized (coreLock) {
                LogHelper.extraDebug();
                // With no core, the info is neither added nor cached, so a later call tries again.
                if (core != null) {
                    core.addAuthInfo(authInfo);
                    authInfos.put(authUser, authInfo);
                }
            }
        }

        if (!proxyConfigs.containsKey(authUser)) {
            LinphoneProxyConfig proxyCfg = null;
            try {
                if (core != null) {
                    try {
                        String[] authUserParts = JidUtil.splitJid(authUser);
                        LinphoneAddress from = LinphoneCoreFactory.instance()
                                .createLinphoneAddress(authUserParts[0], authUserParts[1], domain);
                        String identity = from.asString();
                        // The proxy identity is the full address string; with registration
                        // disabled, the config becomes default but no REGISTER is sent.
                        proxyCfg = core.createProxyConfig(identity, stunUser, stunUser, false);
                        proxyCfg.enableRegister(false);
                    } catch (LinphoneCoreException e) {
                        LogHelper.logError();
                    } catch (IllegalArgumentException ex) {
                        LogHelper.logError();
                    }
                }
                // Null when core is null or creation threw.
                if (proxyCfg == null) {
                    synchronized (callStackListeners) {
                        for (CallStackListener callStackListener : callStackListeners) {
                            callStackListener.onConnectFailed();
                        }
                    }
                    return;
                }
                // Added, made default and cached together under coreLock, so the cache reflects
                // only configs the core holds.
                synchronized (coreLock) {
                    core.addProxyConfig(proxyCfg);
                    core.setDefaultProxyConfig(proxyCfg);
                    proxyConfigs.put(authUser, proxyCfg);
                }
            } catch (LinphoneCoreException e) {
                LogHelper.logError();
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onConnectFailed();
                    }
                }
            }
        }
    }

    @Override
    public final void onBackgrounded() {
        // The cancel check runs on the executor thread; the timer is kept while a call is active.
        executor.execute(new CallStackCancelTask(this));
    }

    /**
     * Example: user 5551234 and domain host give 5551234@host.
     */
    public final String addressToString(LinphoneAddress address) {
        return address.getUserName() + "@" + address.getDomain();
    }

    @Override
    public final void onForegrounded() {

    }

    @Override
    public final void onLoggedOut() {

    }

    /**
     * Posting to the main looper runs the null check and creation on one thread, so two posted
     * starts create one timer. The first iterate runs at once, then every 500 ms on the timer
     * thread.
     */
    public final void startIterateTimer() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (scheduler == null) {
                    LinphoneCoreIterateTask iterateTask = new LinphoneCoreIterateTask();
                    scheduler = new Timer("LinphoneCallStack Scheduler");
                    scheduler.schedule(iterateTask, 0, 500);
                }
            }
        });
    }

    /**
     * Removes every sip: occurrence, not just a leading one.
     */
    public final String stripSipPrefix(String toNumber) {
        return toNumber.replace("sip:", "");
    }

    /**
     * Iterate through the lifecycle of the call
     */
    public final class CallStateListener implements LinphoneCoreListener {

        @Override
        public final void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            LogHelper.extraDebug();
            // Calls without a usable remote address are ignored in every state.
            if (call.getRemoteAddress() == null || TextUtils.isEmpty(call.getRemoteAddress().asStringUriOnly())) {
                LogHelper.extraDebug();
                return;
            }
            if (state == LinphoneCall.State.Idle || state == LinphoneCall.State.CallIncomingEarlyMedia) {
                // Do nothing...
            } else if (state == LinphoneCall.State.IncomingReceived) {
                // A new incoming call becomes currentCall, and its Call-ID stays empty until
                // Connected.
                callId = "";
                synchronized (callLock) {
                    currentCall = call;
                }
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        GartaBexCall.CallState callState;
                        if (LinphoneCall.State.IncomingReceived.equals(call.getState())) {
                            callState = GartaBexCall.CallState.INCOMING;
                        } else if (LinphoneCall.State.CallEnd.equals(call.getState())) {
                            callState = GartaBexCall.CallState.TERMINATED;
                        } else {
                            callState = GartaBexCall.CallState.UNKNOWN;
                        }
                        callStackListener.onCallIncoming();
                    }
                }

            } else if (state == LinphoneCall.State.OutgoingInit) {
                // OutgoingInit creates callTimerHolder if missing, which later states rely on.
                ensureCallStackReady();
                callTimerHolder.enableCallAudio();
            } else if (state == LinphoneCall.State.OutgoingEarlyMedia) {
            } else if (state == LinphoneCall.State.CallUpdatedByRemote) {
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onCallUpdated();
                    }
                }
            } else if (state == LinphoneCall.State.OutgoingRinging) {
            } else if (state == LinphoneCall.State.OutgoingProgress) {
            } else if (state == LinphoneCall.State.Connected) {
                // Called once the callee has answered / confirmed the call, that is 200 OK is received
                callTimerHolder.enableCallAudio();
                callTimerHolder.stopRingtoneAndVibration();
                // Kept so CallReleased, CallEnd or Error can close it.
                callPlayer = call.getPlayer();
                LinphoneCall currentCallRef;
                synchronized (callLock) {
                    currentCallRef = currentCall;
                    // A callback for a call that is no longer current stops here, after audio has
                    // been enabled.
                    if (currentCallRef != call) {
                        // This must be called after the lock is obtained otherwise race condition
                        LogHelper.extraDebug();
                        return;
                    }
                }

                callId = call.getRemoteParams().getCustomHeader("Call-ID");
                String otherPartyAddress = addressToString(currentCallRef.getRemoteAddress());
                LogHelper.extraDebug();

                // Overwrites the invite-time start, so call length is counted from answer.
                gartaBexApp.getSettingsStore().setUserCallConnectedTime(SystemClock.elapsedRealtime());

                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onCallConnected(otherPartyAddress);
                    }
                }
            } else if (state == LinphoneCall.State.StreamsRunning) {
            } else if (state == LinphoneCall.State.CallReleased) {
                callTimerHolder.stopRingtoneAndVibration();
                ((NotificationHelper) gartaBexApp.getNotificationService()).cancelActiveCallNotification();
                // Resets the audio route and echo limiter after the call.
                updateEchoLimiter(LinphoneCallStack.this);
                callTimerHolder.disableCallAudio();
                if (callPlayer != null) {
                    callPlayer.close();
                }
                callPlayer = null;
                boolean hadCurrentCall = false;
                // Read before clearing. If CallEnd already cleared this call, hadCurrentCall is
                // false and listeners are not told twice.
                hadCurrentCall = currentCall != null;

                LinphoneCall currentCallRef;
                synchronized (callLock) {
                    currentCallRef = currentCall;
                    // Cleared only if it is this call, so a newer current call is kept.
                    if (currentCallRef == call) {
                        currentCall = null;
                    }
                }
                String callAddress = addressToString(call.getRemoteAddress());
                if (hadCurrentCall) {
                    synchronized (callStackListeners) {
                        for (CallStackListener callStackListener : callStackListeners) {
                            callStackListener.onCallEnded(callAddress);
                        }
                    }
                }
            } else if (state == LinphoneCall.State.CallEnd) {
                // Audio stats are read for logging only and change no state.
                if (call.getAudioStats() != null) {
                    {
                        float speed = call.getAudioStats().getDownloadBandwidth();
                        LogHelper.extraDebug();
                    }
                    {
                        float speed = call.getAudioStats().getJitterBufferSize();
                        LogHelper.extraDebug();
                    }
                    {
                        long lpcn = call.getAudioStats().getLatePacketsCumulativeNumber();
                        LogHelper.extraDebug();
                    }
                    {
                        float lr = call.getAudioStats().getLocalLateRate();
                        LogHelper.extraDebug();
                    }
                    {
                        float lr = call.getAudioStats().getLocalLossRate();
                        LogHelper.extraDebug();
                    }
                    {
                        float speed = call.getAudioStats().getUploadBandwidth();
                        LogHelper.extraDebug();
                    }
                    {
                        float arj = call.getAudioStats().getReceiverInterarrivalJitter();
                        LogHelper.extraDebug();
                    }
                    {
                        float lr = call.getAudioStats().getReceiverLossRate();
                        LogHelper.extraDebug();
                    }
                    {
                        float rtt = call.getAudioStats().getRoundTripDelay();
                        LogHelper.extraDebug();
                    }
                    {
                        float lr = call.getAudioStats().getSenderLossRate();
                        LogHelper.extraDebug();
                    }
                }
                callTimerHolder.stopRingtoneAndVibration();
                // Mute and speaker are reset so the next call starts with defaults.
                callTimerHolder.micMuted = false;
                callTimerHolder.speakerphoneOn = false;
                ((NotificationHelper) gartaBexApp.getNotificationService()).cancelActiveCallNotification();
                updateEchoLimiter(LinphoneCallStack.this);
                callTimerHolder.disableCallAudio();
                if (callPlayer != null) {
                    callPlayer.close();
                }
                callPlayer = null;
                long callStart = gartaBexApp.getSettingsStore().getUserCallConnectedTime();
                LogHelper.extraDebug();
                if (callStart > 0) {
                    // Elapsed whole seconds of the call. Example: a start at 10 000 ms and now at
                    // 45 000 ms gives 35 s. That is ≥ 30, so the call counts as a successful one. A
                    // start time ≤ 0 means no call start was recorded.
                    long diff = (SystemClock.elapsedRealtime() - callStart) / 1000;
                    LogHelper.extraDebug();
                    if (diff >= 30) {
                        gartaBexApp.getSettingsStore().incrementSuccessfulCalls();
                    }
                }
                // -1 marks no recorded start, so a repeated CallEnd is not counted again by the
                // callStart > 0 check.
                gartaBexApp.getSettingsStore().setUserCallConnectedTime(-1L);
                LinphoneCall currentCallRef;
                synchronized (callLock) {
                    currentCallRef = currentCall;
                    // Cleared only if it is this call, as in CallReleased.
                    if (currentCallRef == call) {
                        currentCall = null;
                    }
                }
                String callAddress = addressToString(call.getRemoteAddress());
                synchronized (callStackListeners) {
                    for (CallStackListener callStackListener : callStackListeners) {
                        callStackListener.onCallEnded(callAddress);
                    }
                }
            } else if (state == LinphoneCall.State.Error) {
                LogHelper.extraDebug();
                LogHelper.extraDebug();
                LogHelper.extraDebug();
                // Each listener gets the SIP protocol code and, when remote params exist, the
                // X-TP-REASON header, else null.
                for (CallStackListener callStackListener : callStackListeners) {
                    LinphoneCallParams remoteParams = call.getRemoteParams();
                    callStackListener.onCallError(call.getErrorInfo().getProtocolCode(),
                            remoteParams != null ? remoteParams.getCustomHeader("X-TP-REASON") : null);
                }
                // Same cleanup as CallReleased, but currentCall is left as is.
                callTimerHolder.stopRingtoneAndVibration();
                ((NotificationHelper) gartaBexApp.getNotificationService()).cancelActiveCallNotification();
                updateEchoLimiter(LinphoneCallStack.this);
                callTimerHolder.disableCallAudio();
                if (callPlayer != null) {
                    callPlayer.close();
                }
                callPlayer = null;
            }
        }

        @Override
        public final void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
            LogHelper.extraDebug();
        }

        @Override
        public final void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
            LogHelper.extraDebug();
        }

        @Override
        public final void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {
            LogHelper.extraDebug();
        }

        @Override
        public final void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate,
                String smessage) {
            LogHelper.extraDebug();
        }

        @Override
        public final void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend lf, String url) {
            LogHelper.extraDebug();
        }

        @Override
        public final void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {
            LogHelper.extraDebug();
        }

        @Override
        public final void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
            LogHelper.extraDebug();
        }

        @Override
        public final void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State new_call_state) {
            LogHelper.extraDebug();
        }

        @Override
        public final void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info) {
            LogHelper.extraDebug();
        }

        @Override
        public final void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent ev, SubscriptionState state) {
            LogHelper.extraDebug();
        }

        @Override
        public final void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend lf) {
            LogHelper.extraDebug();
        }

        @Override
        public final void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {
            LogHelper.extraDebug();
            LogHelper.extraDebug();
        }

        @Override
        public final void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content) {
            LogHelper.extraDebug();
        }

        @Override
        public final void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {
            LogHelper.extraDebug();
        }

        @Override
        public final void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {
            LogHelper.extraDebug();

        }

        @Override
        public final void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message,
                LinphoneContent content, int progress) {

        }

        @Override
        public final int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content,
                ByteBuffer buffer, int size) {
            // Sends no file data.
            return 0;
        }

        @Override
        public final void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content,
                byte[] buffer, int size) {

        }

        @Override
        public final void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom cr,
                LinphoneChatMessage message) {
            LogHelper.extraDebug();

        }

        @Override
        public final void networkReachableChanged(LinphoneCore lc, boolean enable) {
            LogHelper.extraDebug();
        }

        @Override
        public final void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {

        }

        @Override
        public final void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {
            LogHelper.extraDebug();
        }

        @Override
        public final void displayStatus(LinphoneCore lc, String message) {

        }

        @Override
        public final void displayMessage(LinphoneCore lc, String message) {

        }

        @Override
        public final void displayWarning(LinphoneCore lc, String message) {

        }

        @Override
        public final void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain) {
            LogHelper.extraDebug();
        }

        @Override
        public final void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {
            LogHelper.extraDebug();
        }

        @Override
        public final void show(LinphoneCore lc) {

        }

        @Override
        public final void uploadProgressIndication(LinphoneCore lc, int offset, int total) {

        }

        @Override
        public final void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info) {

        }

        @Override
        public final void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean mediaEncryptionEnabled,
                String authenticationToken) {
            LogHelper.extraDebug();
        }

        @Override
        public final void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {
            LogHelper.extraDebug();
        }
    }

    /**
     * Linphone timer thread
     */
    private class LinphoneCoreIterateTask extends TimerTask {
        /**
         * Runs on the Timer thread. Exceptions are caught, because an uncaught one would end the
         * Timer. With no core, it cancels its own timer.
         */
        @Override
        public void run() {
            try {
                if (core != null) {
                    core.iterate();
                } else {
                    scheduler.cancel();
                    scheduler.purge();
                }
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
    }
}
