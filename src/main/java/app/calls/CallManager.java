/*
 * Coordinates voice calls and the call history for the signed-in account. In-progress calls live
 * in a stack whose top is the current call, plus a map from the other party's address to the same
 * call objects. Together these drive a Linphone-based call stack for placing, switching and ending
 * calls, ringing, audio routing and DTMF. Call events and integer status codes go out to
 * registered CallEventListener objects. History syncs run one at a time on a single-thread
 * executor: CallLogSyncTask loads the local logs once, fetches from the server, and
 * applyCallLogResponse merges the result into sorted in-memory lists and the database.
 * setCallStackWrapper must run before setup and before most call methods, because they cast and
 * dereference callStack.
 */
package app.calls;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import app.accounts.Account;
import app.accounts.api.AccountProvider;
import app.api.ApiProvider;
import app.auth.BlockContext;
import app.account.ContactBlockManager;
import app.call.CallAudioManager;
import app.call.CallStackCancelTask;
import app.call.LinphoneCallStack;
import app.call.RingerController;
import app.contacts.ContactManager;
import app.contacts.api.ContactService;
import app.messaging2.EmergencyNumbers;
import app.dispatch.CallEventListener;
import app.audio.AudioFocusManager;
import app.gartabex.GartabexApiClient;
import app.notification.NotificationHelper;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.settings.SettingsStore;
import app.database.MessageStore;
import app.ads4.AppInfo;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.CallLog;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.data.User;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.data.impl.CallLogImpl;
import com.gartabex.data.impl.GartaBexCallImpl;
import com.gartabex.data.impl.VoiceMailCallLogImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.CallLogResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.ServerClock;
import com.gartabex.util.StringUtils;
import com.gartabex.voice.CallStackWrapper;
import com.gartabex.voice.CallingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

/**
 * Acts as the app's calling service and as a listener on the call stack, app lifecycle,
 * connectivity and network. Each of those callbacks is turned into state changes on activeCalls
 * and callsById, or into listener notifications.
 */
public final class CallManager implements CallingService, CallStackWrapper.CallStackListener, AppServices.LifecycleListener, ConnectivityListener, AppServices.NetworkListener {
    public static final int DEBUG_TAG = 0;
    public ExecutorService backgroundExecutor;
    public SettingsStore callLogStore;
    public final BlockContext blockList;
    public AccountProvider accountProvider;
    public RemoteConfigService remoteConfig;
    public final UrlHelper urlHelper;
    public final AudioFocusManager mediaManager;
    public CallStackWrapper callStack;
    public MessageStore database;
    public ContactService contactService;
    public ApiProvider apiProvider;
    /**
     * A single thread, so call-control work (start, switch, end, DTMF, audio source) runs in the
     * order it was submitted.
     */
    public final ExecutorService eventExecutor;
    public UserService userService;
    /**
     * Iteration takes a snapshot and needs no lock. addListener and removeListener still
     * synchronize on it so that their contains-then-add check stays atomic.
     */
    public final CopyOnWriteArrayList listeners;
    /**
     * A single thread, so no two CallLogSyncTask runs overlap.
     */
    public ExecutorService sessionExecutor;
    /**
     * Set after the first sync has read the database logs, so later syncs skip that read. Only
     * destroy clears it.
     */
    public boolean callLogsLoaded = false;
    /**
     * Set before a sync is queued and cleared on every exit of CallLogSyncTask or at the end of
     * applyCallLogResponse. onCreateComplete and refreshCallLogs skip queuing while it is set.
     * networkConnected neither checks nor sets it.
     */
    public boolean syncInProgress = false;
    public long lastResponseTimestamp = -1l;
    /**
     * Counts logouts triggered by 403 call errors. Once it reaches 2, no further logout is queued,
     * and no code shown here resets it.
     */
    public int retryCount = 0;
    /**
     * All history entries, kept newest first by addCallLog and guarded by callLogMonitor.
     */
    public ArrayList callLogs = new ArrayList();
    /**
     * Missed, non-voicemail logs, newest first. Voicemail logs go to voicemailLogs instead, in
     * insertion order.
     */
    public ArrayList missedCallLogs = new ArrayList();
    public ArrayList voicemailLogs = new ArrayList();
    /**
     * Keyed by the other party's address as passed to startCall, so lookups with a different form
     * of the address find nothing.
     */
    public final ConcurrentHashMap<String, GartaBexCallImpl> callsById = new ConcurrentHashMap<>();
    public final Object callLogLock = new Object();
    /**
     * Set to 1 when the first call starts. ContactListener resolves the caller only while it is
     * exactly 1 and then drops it to 0.
     */
    public int pendingLookups = 0;
    public final ContactListener contactListener = new ContactListener();
    public final Object callLogMonitor = new Object();
    /**
     * The top is the current call and a second entry is a waiting call. startCall ignores new
     * calls once two are present.
     */
    public Stack<GartaBexCallImpl> activeCalls = new Stack<>();
    /**
     * Starts true, so the first networkConnected queues a full sync. A sync clears it only after a
     * valid response.
     */
    public AtomicBoolean callLogsStale;
    /**
     * Cleared by onBackground and set by onCreateComplete. Nothing shown here reads it.
     */
    public AtomicBoolean connectionReady;

    /**
     * contactService must be a ContactManager, because the constructor registers contactListener
     * through that cast. The two single-thread executors created here are shut down by destroy.
     */
    public CallManager(MessageStore conversationDatabase, UserService userService, ContactService contactService, ApiProvider apiProvider, SettingsStore callLogStore, ExecutorService backgroundExecutor, UrlHelper urlHelper, AudioFocusManager mediaManager, BlockContext blockList, RemoteConfigService remoteConfig, AccountProvider accountProvider) {
        this.userService = userService;
        this.contactService = contactService;
        this.apiProvider = apiProvider;
        this.callLogStore = callLogStore;
        this.backgroundExecutor = backgroundExecutor;
        // Dedicated to this manager, unlike backgroundExecutor, which is passed in and shared.
        this.eventExecutor = Executors.newSingleThreadExecutor();
        this.blockList = blockList;
        this.remoteConfig = remoteConfig;
        this.accountProvider = accountProvider;
        this.listeners = new CopyOnWriteArrayList();
        this.database = conversationDatabase;
        this.sessionExecutor = Executors.newSingleThreadExecutor();
        ((ContactManager) contactService).addListener(this.contactListener);
        this.urlHelper = urlHelper;
        this.mediaManager = mediaManager;
        this.callLogsStale = new AtomicBoolean(true);
        this.connectionReady = new AtomicBoolean(true);
    }

    /**
     * Static merge of a server call-history response. It records the response time, then matches
     * each voice call to a held log by call id under callLogMonitor. It either back-fills that log
     * or builds a new CallLogImpl or VoiceMailCallLogImpl, and saves any accepted log. Listeners
     * are told when the response had a body.
     */
    public static void applyCallLogResponse(CallManager manager, CallLogResponse callLogResponse) {
        LogHelper.logDebug();
        manager.lastResponseTimestamp = callLogResponse.getResponseTimestamp();
        // The response timestamp is kept both in the field and per persona in the store. The next
        // incremental sync relies on the database's last sync time, not on this value.
        manager.callLogStore.setLastCallHistoryQueryTimestamp(manager.userService.getUser().getCurrentPersona(), manager.lastResponseTimestamp);
        User user = manager.userService.getUser();
        if (user != null) {
            manager.callLogStore.setQueriedCallLogHistory(user.getCurrentPersona());
        }
        if (callLogResponse.getResponseBody() != null) {
            CallLogResponse.CallHistory responseBody = callLogResponse.getResponseBody();
            if (responseBody.getData() != null && responseBody.getData().getVoiceCalls() != null) {
                CallLogResponse.VoiceCall[] voiceCalls = responseBody.getData().getVoiceCalls();
                new ArrayList();
                if (user != null) {
                    // "Call logs available" reflects whether this response carried any voice
                    // calls or logs are already held.
                    manager.callLogStore.setHasCallLogs(user.getCurrentPersona(), voiceCalls.length > 0 || !manager.getCallLogs().isEmpty());
                }
                // An empty voice-call array still falls through to notifyCallLogsChanged below.
                if (voiceCalls != null && voiceCalls.length > 0) {
                    for (CallLogResponse.VoiceCall voiceCall : voiceCalls) {
                        CallLogResponse.VoiceCallParty[] voiceCallParties = voiceCall.getVoiceCallParties();
                        String callid = voiceCall.getCallid();
                        CallLog existingCallLog = null;
                        // The search runs under callLogMonitor because CallLogSyncTask and
                        // addCallLog change callLogs from other threads.
                        synchronized (manager.callLogMonitor) {
                            if (callid != null) {
                                ArrayList callLogs = manager.callLogs;
                                if (callLogs != null) {
                                    Iterator iterator = callLogs.iterator();
                                    while (iterator.hasNext()) {
                                        CallLog callLog = (CallLog) iterator.next();
                                        if (callLog != null && !StringUtils.isEmpty(callLog.getCallId()) && callLog.getCallId().equals(callid)) {
                                            existingCallLog = callLog;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        CallLogImpl existingImpl = (CallLogImpl) existingCallLog;
                        // Read state as seen by the current persona's own party
                        boolean z = false;
                        // Only the party whose JID equals the current persona's JID and that is
                        // not marked deleted counts. If no party matches, the call is treated as
                        // unread.
                        if (voiceCallParties != null) {
                            for (CallLogResponse.VoiceCallParty voiceCallParty : voiceCallParties) {
                                if (voiceCallParty != null && manager.userService.getUser() != null && manager.userService.getUser().getCurrentPersona() != null && manager.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress().equals(voiceCallParty.getJid()) && !voiceCallParty.isDeleted()) {
                                    z = voiceCallParty.isRead();
                                    break;
                                }
                            }
                        }
                        // An existing log whose read state already matches is left as is, apart
                        // from a call-id back-fill. Any other case builds a fresh log, which
                        // addCallLog swaps in when it finds an equal held log with a different
                        // read state.
                        if (existingImpl != null && existingImpl.isRead() == z) {
                            existingImpl.getCallId();
                            LogHelper.logDebug();
                            if (StringUtils.isEmpty(existingImpl.getCallId())) {
                                existingImpl.setCallId(voiceCall.getCallid());
                                ((ConversationDatabase) manager.database).saveCallLog(existingImpl);
                            }
                        } else {
                            if (existingImpl != null) {
                                LogHelper.logDebug();
                            }
                            CallLogImpl callLogImpl;
                            // A non-empty media URL makes a voicemail log. Asset type, MIME type
                            // and key fall back to VoiceMail, "audio/mp4" and "" when the response
                            // leaves them out.
                            if (voiceCall.getMediaUrl() != null && voiceCall.getMediaUrl().length() != 0) {
                                if (voiceCall.getMediaUrl() == null) {
                                    callLogImpl = new CallLogImpl();
                                } else {
                                    VoiceMailCallLogImpl voiceMailCallLog = new VoiceMailCallLogImpl();
                                    callLogImpl = voiceMailCallLog;
                                    if (voiceCall.getMediaAssetType() != null) {
                                        voiceMailCallLog.setAssetType(voiceCall.getMediaAssetType());
                                    } else {
                                        voiceMailCallLog.setAssetType(ImageLoaderService.MultiMediaAssetType.VoiceMail.toString());
                                    }
                                    if (voiceCall.getMediaUrl() != null) {
                                        voiceMailCallLog.setVoicemailUrl(voiceCall.getMediaUrl());
                                    }
                                    if (voiceCall.getMediaMimeType() != null) {
                                        voiceMailCallLog.setMimeType(voiceCall.getMediaMimeType());
                                    } else {
                                        voiceMailCallLog.setMimeType("audio/mp4");
                                    }
                                    if (voiceCall.getMediaKey() != null) {
                                        voiceMailCallLog.setKey(voiceCall.getMediaKey());
                                    } else {
                                        voiceMailCallLog.setKey("");
                                    }
                                }
                            } else {
                                callLogImpl = new CallLogImpl();
                            }
                            // Only two-party calls become logs. The own party fills the id, time,
                            // cost, duration, read flag and type, and only when it is not deleted.
                            // The other party supplies the address and the resolved contact
                            // method.
                            if (voiceCallParties != null && voiceCallParties.length == 2) {
                                for (CallLogResponse.VoiceCallParty voiceCallParty2 : voiceCallParties) {
                                    if (voiceCallParty2 != null) {
                                        // A missing JID becomes "", so the equality test and the
                                        // other-party address never see null.
                                        String jid = StringUtils.isEmpty(voiceCallParty2.getJid()) ? "" : voiceCallParty2.getJid();
                                        if (jid.equals(manager.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress())) {
                                            if (!voiceCallParty2.isDeleted()) {
                                                callLogImpl.setId(voiceCall.getId());
                                                callLogImpl.setCallId(voiceCall.getCallid());
                                                callLogImpl.setCallTimeStamp(voiceCall.getCreated());
                                                callLogImpl.setConversationId(voiceCall.getConversationId());
                                                callLogImpl.setAsRead(voiceCallParty2.isRead());
                                                callLogImpl.setDuration(voiceCall.getDuration());
                                                callLogImpl.setCost(voiceCall.getCost());
                                                // A missed call placed by the own party is still
                                                // OUTGOING. Only the receiving side records MISSED.
                                                // Answered calls are OUTGOING or INCOMING by caller
                                                // flag.
                                                if (voiceCall.isMissedCall()) {
                                                    if (voiceCallParty2.isCaller()) {
                                                        callLogImpl.setCallType(CallLog.CallType.OUTGOING);
                                                    } else {
                                                        callLogImpl.setCallType(CallLog.CallType.MISSED);
                                                    }
                                                } else if (voiceCallParty2.isCaller()) {
                                                    callLogImpl.setCallType(CallLog.CallType.OUTGOING);
                                                } else {
                                                    callLogImpl.setCallType(CallLog.CallType.INCOMING);
                                                }
                                            }
                                        } else {
                                            callLogImpl.setOtherPartyAddress(jid);
                                            callLogImpl.setOtherPartyContactMethod(((ContactManager) manager.contactService).getContactMethod(jid));
                                        }
                                    }
                                }
                                // A log is kept only when every required field is set and cost,
                                // duration and timestamp are non-negative. Otherwise the call is
                                // dropped without being saved.
                                if (!StringUtils.isEmpty(callLogImpl.getCallId()) && callLogImpl.getCallType() != null && !StringUtils.isEmpty(callLogImpl.getCallType().name()) && !StringUtils.isEmpty(callLogImpl.getConversationId()) && callLogImpl.getCost() >= 0.0d && callLogImpl.getDuration() >= 0 && callLogImpl.getCallTimeStamp() >= 0 && !StringUtils.isEmpty(callLogImpl.getOtherPartyAddress())) {
                                    manager.addCallLog(callLogImpl);
                                    callLogImpl.getCallId();
                                    LogHelper.logDebug();
                                    ((ConversationDatabase) manager.database).saveCallLog(callLogImpl);
                                }
                            }
                        }
                    }
                    manager.callLogs.size();
                    LogHelper.logDebug();
                }
            }
            // Listeners hear of changes whenever the response had a body, even when nothing new
            // was added.
            manager.notifyCallLogsChanged();
        }
        // Ends the sync started by CallLogSyncTask, which returns straight after calling this
        // method.
        manager.syncInProgress = false;
    }

    /**
     * Places an outgoing call after a series of checks. The first failing check reports its code
     * to listeners and stops. The address is then turned into a SIP-style address, and
     * StartCallTask is queued on eventExecutor with the caller number.
     */
    public final void makeCall(String address, String displayName) {
        if (this.userService.getUser() == null) {
            LogHelper.logDebug();
            return;
        }
        // Refusal codes in check order: 1000 when a call is already tracked, 1001 when the call
        // stack reports a phone call, and 1004 when the account has no own number. A blocked
        // address stops silently. 1007 marks an emergency number with blocking enabled and no
        // known location.
        if (this.activeCalls.size() > 0) {
            LogHelper.logDebug();
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((CallEventListener) it.next()).notifySignalStrength(1000);
            }
            return;
        }
        CallStackWrapper callStack = this.callStack;
        if (callStack != null && ((LinphoneCallStack) callStack).isPhoneInCall()) {
            LogHelper.logDebug();
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((CallEventListener) it2.next()).notifySignalStrength(1001);
            }
            return;
        }
        if (StringUtils.isEmpty(getUserPhoneNumber())) {
            Iterator it3 = this.listeners.iterator();
            while (it3.hasNext()) {
                ((CallEventListener) it3.next()).notifySignalStrength(1004);
            }
            return;
        }
        if (((ContactBlockManager) this.blockList).isAddressBlocked(address)) {
            LogHelper.logDebug();
            return;
        }
        EmergencyNumbers emergencyNumbers = EmergencyNumbers.INSTANCE;
        // The location check applies only when remote config enables emergency blocking. Otherwise
        // emergency numbers are placed as usual.
        if (emergencyNumbers.isEmergencyNumber(address) && this.remoteConfig.isEmergencyBlockEnabled() && ((Account) this.accountProvider).lastKnownLocation() == null) {
            Iterator it4 = this.listeners.iterator();
            while (it4.hasNext()) {
                ((CallEventListener) it4.next()).notifySignalStrength(1007);
            }
            return;
        }
        String firstPhoneNumber = "";
        LogHelper.logDebug();
        // An empty result for a non-emergency address means the address is used unchanged as a
        // JID, with the display name taken from its persona.
        String e164 = PhoneNumberHelper.toE164(address);
        User user = this.userService.getUser();
        // Emergency numbers keep their raw digits before the domain suffix and show those digits
        // as the name. Other numbers use the E.164 form for both when no name was given.
        if (e164.equalsIgnoreCase("") && !emergencyNumbers.isEmergencyNumber(address)) {
            if (displayName == null || displayName.length() == 0) {
                displayName = ((ContactManager) this.contactService).getPersonaByJid(address).getDisplayName();
            }
        } else if (emergencyNumbers.isEmergencyNumber(address)) {
            String smsAddress = address + "@" + "sms.voice.example";
            displayName = address;
            address = smsAddress;
        } else {
            address = e164 + "@" + "sms.voice.example";
            if (displayName == null || displayName.length() == 0) {
                displayName = e164;
            }
        }
        // Picks the caller number the same way getFirstPhoneNumber does. It stays "" if no TPTN
        // has a number.
        for (Tptn tptn : user.getCurrentPersona().getTptns()) {
            if (tptn != null && tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                firstPhoneNumber = tptn.getPhoneNumber();
                break;
            }
        }
        // Handing off to eventExecutor keeps the call start in order with switch, end and DTMF
        // requests.
        this.eventExecutor.execute(new StartCallTask(this, address, displayName, firstPhoneNumber));
    }

    /**
     * Registers a call reported by the stack. A first call is pushed, starts ringing or vibration,
     * and has its caller looked up. A second call is slotted beneath the current one with a single
     * short vibration. A third or later call is only logged.
     */
    public final void startCall(GartaBexCall.CallState state, String to, String displayName, long callTimeStamp, String callId, String messageData) {
        if (this.callStack == null) {
            LogHelper.logDebug();
            return;
        }
        if (StringUtils.isEmpty(to)) {
            LogHelper.logDebug();
            return;
        }
        if (((LinphoneCallStack) this.callStack).isPhoneInCall()) {
            ((LinphoneCallStack) this.callStack).isPhoneInCall();
            LogHelper.logDebug();
            return;
        }
        LogHelper.logDebug();
        // The stack is empty here because the earlier isPhoneInCall check has already returned for
        // busy stacks.
        if (this.activeCalls.size() <= 0) {
            LogHelper.logDebug();
            GartaBexCallImpl gartaBexCallImpl3 = new GartaBexCallImpl(state, to, displayName, true, null, callTimeStamp, callId, messageData);
            this.activeCalls.push(gartaBexCallImpl3);
            // Calls are keyed by the other party's address. put replaces any stale entry for the
            // same address, so the map holds the object pushed onto the stack.
            this.callsById.put(to, gartaBexCallImpl3);
            LinphoneCallStack linphoneCallStack = (LinphoneCallStack) this.callStack;
            LogHelper.logDebug();
            // The call stack's audio manager is created lazily on the first ringing call and wired
            // to its audio route listener. Both branches repeat this.
            if (linphoneCallStack.callTimerHolder == null) {
                linphoneCallStack.callTimerHolder = new CallAudioManager(linphoneCallStack.context, LinphoneCallStack.core);
                linphoneCallStack.callTimerHolder.addListener(linphoneCallStack.audioRouteListener);
            }
            CallAudioManager callAudioManager = linphoneCallStack.callTimerHolder;
            String str3 = CallAudioManager.TAG;
            LogHelper.logDebug();
            if (!callAudioManager.ringer.isRinging()) {
                RingerController ringer = callAudioManager.ringer;
                LogHelper.logDebug();
                // Do Not Disturb suppresses both vibration and ringtone for a first call.
                if (AppInfo.isDoNotDisturbEnabled((NotificationManager) ringer.context.getSystemService(Context.NOTIFICATION_SERVICE))) {
                    LogHelper.logDebug();
                } else {
                    synchronized (ringer) {
                        AudioManager audioManager = (AudioManager) ringer.context.getSystemService(Context.AUDIO_SERVICE);
                        // In silent mode neither matches, so no vibration starts.
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                            ringer.startVibration();
                        }
                        // At zero ring volume the ringtone is skipped, but any vibration already
                        // started keeps running.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                            LogHelper.logDebug();
                        } else {
                            ringer.startRingtone();
                        }
                    }
                }
            } else {
                LogHelper.logDebug();
            }
            // Listeners receive the new call through notifyCallDropped. The second-call branch
            // uses the same notification.
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((CallEventListener) it2.next()).notifyCallDropped(gartaBexCallImpl3);
            }
            synchronized (this) {
                // Each first call starts with exactly one pending caller lookup. ContactListener
                // resolves a lookup only while exactly one is pending, and then decrements it.
                this.pendingLookups = 1;
            }
            // A non-zero SMS-domain flag marks a phone-number address, and any other address is a
            // JID. JID callers are set on the call straight away. Phone callers are resolved
            // through a contact method, and if that fails now, ContactListener may resolve them
            // later.
            ContactMethod.ContactMethodType contactMethodType = JidUtil.getSmsDomainFlag(to) != 0 ? ContactMethod.ContactMethodType.PSTN_OTHER : ContactMethod.ContactMethodType.JID;
            if (ContactMethod.ContactMethodType.JID == contactMethodType) {
                Persona persona = ((ContactManager) this.contactService).getPersonaByJid(to);
                synchronized (this.callLogLock) {
                }
                gartaBexCallImpl3.setCaller(persona);
                Iterator it3 = this.listeners.iterator();
                while (it3.hasNext()) {
                    ((CallEventListener) it3.next()).notifyCallAnswered(gartaBexCallImpl3);
                }
            } else {
                // The contact method is created if it does not exist yet, so later contact updates
                // can match this address.
                ContactMethod contactMethod = ((ContactManager) this.contactService).getOrCreateContactMethod(null, to, contactMethodType, null, null);
                Persona persona = ((ContactManager) this.contactService).resolvePersona(contactMethod);
                if (persona != null) {
                    notifyCallerResolved(persona);
                }
            }
        } else if (this.activeCalls.size() == 1) {
            // Reached only when one call is already tracked, so the pop below always finds the
            // current call.
            LogHelper.logDebug();
            GartaBexCallImpl gartaBexCallImpl = new GartaBexCallImpl(state, to, displayName, true, null, callTimeStamp, callId, messageData);
            // putIfAbsent keeps an older entry for the same address, so the map may point at that
            // older object rather than the new call.
            this.callsById.putIfAbsent(to, gartaBexCallImpl);
            // Keep the current call on top, queue the new one beneath it
            GartaBexCallImpl gartaBexCallImpl2 = this.activeCalls.pop();
            this.activeCalls.push(gartaBexCallImpl);
            this.activeCalls.push(gartaBexCallImpl2);
            LinphoneCallStack linphoneCallStack = (LinphoneCallStack) this.callStack;
            if (linphoneCallStack.callTimerHolder == null) {
                linphoneCallStack.callTimerHolder = new CallAudioManager(linphoneCallStack.context, LinphoneCallStack.core);
                linphoneCallStack.callTimerHolder.addListener(linphoneCallStack.audioRouteListener);
            }
            CallAudioManager callAudioManager = linphoneCallStack.callTimerHolder;
            if (!callAudioManager.ringer.isRinging()) {
                RingerController ringer = callAudioManager.ringer;
                ringer.canVibrate();
                LogHelper.logDebug();
                if (ringer.canVibrate()) {
                    // The array gives the start delay, on time and off time in milliseconds, and
                    // -1 disables repeating. The result is one 1000 ms buzz after no delay, and
                    // the vibrating flag records it.
                    long[] voicePattern = {0L, 1000L, 1000L};
                    ringer.vibrator.vibrate(voicePattern, -1);
                    ringer.vibrating.set(true);
                }
            } else {
                String str = CallAudioManager.TAG;
                LogHelper.logDebug();
            }
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((CallEventListener) it.next()).notifyCallDropped(gartaBexCallImpl);
            }
        } else {
            // A third concurrent call creates no call object and is not added to the stack or the
            // map.
            LogHelper.logInfo();
        }
    }

    /**
     * Affects only an audio manager that already exists, which startCall creates on the first
     * call. A null URI clears the stored ringtone.
     */
    public final void setRingtoneUri(String uri) {
        CallStackWrapper callStack = this.callStack;
        if (callStack != null) {
            CallAudioManager callTimerHolder = ((LinphoneCallStack) callStack).callTimerHolder;
            if (callTimerHolder != null) {
                if (uri != null) {
                    callTimerHolder.ringer.ringtoneUri = Uri.parse(uri);
                } else {
                    callTimerHolder.ringer.ringtoneUri = null;
                }
            }
        }
    }

    /**
     * Answers on eventExecutor. With one call, the given call is picked up. With two, the top two
     * are swapped and the former lower call is picked up. For example, a stack of [new, current]
     * becomes [current, new] and new is answered.
     */
    public final void switchToCall(final GartaBexCall gartaBexCall) {
        if (this.eventExecutor != null) {
            this.eventExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    int i = CallManager.DEBUG_TAG;
                    Objects.toString(gartaBexCall);
                    LogHelper.logDebug();
                    CallManager.this.activeCalls.size();
                    LogHelper.logDebug();
                    CallStackWrapper callStack = CallManager.this.callStack;
                    // A null call aborts the switch, even in the two-call case that does not use
                    // it.
                    if (callStack == null || gartaBexCall == null) {
                        return;
                    }
                    CallAudioManager callTimerHolder = ((LinphoneCallStack) callStack).callTimerHolder;
                    if (callTimerHolder != null) {
                        callTimerHolder.stopRingtoneAndVibration();
                    }
                    // Ringing stops first in every branch, so the answered call never rings on.
                    if (CallManager.this.activeCalls.size() == 1) {
                        ((LinphoneCallStack) CallManager.this.callStack).onCallPickedUp(gartaBexCall);
                        return;
                    }
                    if (CallManager.this.activeCalls.size() > 1) {
                        GartaBexCallImpl gartaBexCallImpl = CallManager.this.activeCalls.pop();
                        GartaBexCallImpl gartaBexCallImpl2 = CallManager.this.activeCalls.pop();
                        CallManager.this.activeCalls.push(gartaBexCallImpl);
                        CallManager.this.activeCalls.push(gartaBexCallImpl2);
                        CallManager.this.activeCalls.toString();
                        LogHelper.logDebug();
                        ((LinphoneCallStack) CallManager.this.callStack).onCallPickedUp(gartaBexCallImpl2);
                    }
                }
            });
        }
    }

    public final void removeListener(CallEventListener callEventListener) {
        synchronized (this.listeners) {
            this.listeners.remove(callEventListener);
        }
    }

    /**
     * Marks the connection as not ready, then makes two hops: backgroundExecutor posts
     * CallStackCancelTask onto the call stack's own executor. Nothing is posted once destroy has
     * nulled the executor or after it is shut down.
     */
    @Override
    public final void onBackground() {
        LogHelper.logDebug();
        this.connectionReady.set(false);
        // The shutdown check avoids a RejectedExecutionException from a shared executor that has
        // been closed.
        if (this.backgroundExecutor != null && !this.backgroundExecutor.isShutdown()) {
            this.backgroundExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (CallManager.this.callStack != null) {
                        LinphoneCallStack linphoneCallStack = (LinphoneCallStack) CallManager.this.callStack;
                        linphoneCallStack.executor.execute(new CallStackCancelTask(linphoneCallStack));
                    }
                }
            });
        }
    }

    /**
     * History changes reach listeners through notifyCallEnded. onCallStackIdle sends the same
     * notification.
     */
    public final void notifyCallLogsChanged() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyCallEnded();
        }
    }

    /**
     * Forwards code 1000 through notifyIntegerReceived. onForeground and onConnectFailed use the
     * same channel with 1002 and 1001.
     */
    @Override
    public final void configurePayloadTypes() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyIntegerReceived(1000);
        }
    }

    /**
     * With calls tracked, ringing stops only if the top call is still INCOMING. With none tracked,
     * it stops unconditionally. Both paths assume callStack is set.
     */
    public final void stopRinging() {
        if (!this.activeCalls.isEmpty()) {
            GartaBexCallImpl gartaBexCallImpl = this.activeCalls.peek();
            if (gartaBexCallImpl != null && gartaBexCallImpl.getCallState() == GartaBexCall.CallState.INCOMING) {
                CallAudioManager callTimerHolder = ((LinphoneCallStack) this.callStack).callTimerHolder;
                if (callTimerHolder != null) {
                    callTimerHolder.stopRingtoneAndVibration();
                }
            }
        } else {
            this.activeCalls.size();
            LogHelper.logDebug();
            CallAudioManager callTimerHolder = ((LinphoneCallStack) this.callStack).callTimerHolder;
            if (callTimerHolder != null) {
                callTimerHolder.stopRingtoneAndVibration();
            }
        }
    }

    /**
     * Handles a stack error against the top call. peek throws on an empty stack, which is caught
     * and turns into a null call.
     */
    @Override
    public final void onCallError(int errorCode, String message) {
        GartaBexCallImpl gartaBexCallImpl;
        LogHelper.logDebug();
        try {
            gartaBexCallImpl = this.activeCalls.peek();
        } catch (Exception e) {
            LogHelper.logError();
            gartaBexCallImpl = null;
        }
        // A 403 queues a logout on backgroundExecutor for only the first two such errors, because
        // retryCount counts 0 to 1 to 2 and then blocks. A 403 never fails the call here.
        if (errorCode == 403) {
            int retryCount = this.retryCount;
            if (retryCount < 2) {
                retryCount++;
                this.retryCount = retryCount;
                this.backgroundExecutor.execute(() -> this.userService.logout());
            }
            return;
        }
        // Missing geolocation headers are reported as 1007, the same code makeCall uses for a
        // blocked emergency call.
        if (message != null && message.equals("MISSING_GEO_HEADERS")) {
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((CallEventListener) it2.next()).notifyStatusChanged(1007);
            }
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyStatusChanged(errorCode);
        }
        // With no top call, onCallFailed gets "", which removes nothing unless a call is keyed by
        // the empty address.
        if (gartaBexCallImpl != null) {
            onCallFailed(gartaBexCallImpl.getOtherPartyAddress());
        } else {
            onCallFailed("");
        }
    }

    /**
     * Answers the call keyed by the given address. Exceptions from the map lookup are caught, so a
     * null address yields no call.
     */
    public final void switchCallByAddress(String address) {
        if (this.activeCalls.isEmpty()) {
            this.activeCalls.size();
            LogHelper.logDebug();
            return;
        }
        GartaBexCallImpl gartaBexCallImpl = null;
        try {
            ConcurrentHashMap<String, GartaBexCallImpl> callsById = this.callsById;
            if (callsById != null) {
                gartaBexCallImpl = callsById.get(address);
            }
        } catch (Exception e) {
            LogHelper.logError();
        }
        LogHelper.logDebug();
        LogHelper.logDebug();
        // Nothing happens when no call is keyed by this address.
        if (gartaBexCallImpl != null) {
            gartaBexCallImpl.getOtherPartyAddress();
            LogHelper.logDebug();
            String otherPartyAddress = gartaBexCallImpl.getOtherPartyAddress();
            if (gartaBexCallImpl.isIncomingCall() && PhoneNumberHelper.isValidPhoneString(address)) {
                String str2 = JidUtil.splitJid(otherPartyAddress)[0];
            }
            gartaBexCallImpl.toString();
            LogHelper.logDebug();
            this.activeCalls.size();
            LogHelper.logDebug();
            CallStackWrapper callStack = this.callStack;
            if (callStack != null) {
                CallAudioManager callTimerHolder = ((LinphoneCallStack) callStack).callTimerHolder;
                if (callTimerHolder != null) {
                    callTimerHolder.stopRingtoneAndVibration();
                }
                // With two calls, the swap happens only when the found call is INCOMING. The call
                // picked up is whichever one ends up on top after the swap.
                if (this.activeCalls.size() == 1) {
                    ((LinphoneCallStack) this.callStack).onCallPickedUp(gartaBexCallImpl);
                } else if (this.activeCalls.size() > 1 && gartaBexCallImpl.getCallState() == GartaBexCall.CallState.INCOMING) {
                    GartaBexCallImpl gartaBexCallImpl2 = this.activeCalls.pop();
                    GartaBexCallImpl gartaBexCallImpl3 = this.activeCalls.pop();
                    this.activeCalls.push(gartaBexCallImpl2);
                    this.activeCalls.push(gartaBexCallImpl3);
                    this.activeCalls.toString();
                    LogHelper.logDebug();
                    ((LinphoneCallStack) this.callStack).onCallPickedUp(gartaBexCallImpl3);
                }
            }
        }
    }

    /**
     * Handles a finished call. With one call, it clears the notification and connected time, drops
     * the call, and queues an incremental history sync. With two, it removes the ended call and
     * promotes the remaining one.
     */
    @Override
    public final void onCallEnded(String address) {
        this.activeCalls.size();
        LogHelper.logDebug();
        LogHelper.logDebug();
        // An empty stack skips both branches and only removes the address from the map below.
        if (this.activeCalls.size() == 1) {
            LogHelper.logDebug();
            ((NotificationHelper) this.mediaManager).cancelActiveCallNotification();
            // -1 marks that no call is connected.
            this.callLogStore.setUserCallConnectedTime(-1L);
            GartaBexCallImpl gartaBexCallImpl = this.activeCalls.pop();
            gartaBexCallImpl.setCallState(GartaBexCall.CallState.TERMINATED);
            this.callsById.remove(gartaBexCallImpl.getOtherPartyAddress());
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((CallEventListener) it.next()).notifyCallHeld(gartaBexCallImpl);
            }
            // Blocks the calling thread for two seconds before the sync is queued. An interrupt
            // only cuts the wait short.
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                LogHelper.logDebug();
            }
            LogHelper.logDebug();
            Persona currentPersona = (this.userService == null || this.userService.getUser() == null) ? null : this.userService.getUser().getCurrentPersona();
            if (currentPersona == null) {
                LogHelper.logDebug();
            } else {
                // Set without checking first, so this sync is queued even while another is
                // pending. sessionExecutor still runs them one after another.
                this.syncInProgress = true;
                this.sessionExecutor.execute(new CallLogSyncTask(currentPersona, false));
            }
        } else if (this.activeCalls.size() > 1) {
            // Ending one of two calls removes the call held for the reported address, or the top
            // one if there is none, and the remaining call becomes current.
            GartaBexCallImpl endedCall = this.callsById.get(address);
            GartaBexCallImpl gartaBexCallImpl2 = endedCall != null && this.activeCalls.remove(endedCall) ? endedCall : this.activeCalls.pop();
            gartaBexCallImpl2.setCallState(GartaBexCall.CallState.TERMINATED);
            this.callsById.remove(gartaBexCallImpl2.getOtherPartyAddress());
            Iterator it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                ((CallEventListener) it2.next()).notifyCallHeld(gartaBexCallImpl2);
            }
            // The remaining call is now on top.
            GartaBexCallImpl gartaBexCallImpl3 = this.activeCalls.peek();
            // A waiting incoming call is placed through the stack with the account's number, after
            // being moved to CONNECTING.
            if (gartaBexCallImpl3.getCallState() == GartaBexCall.CallState.INCOMING) {
                gartaBexCallImpl3.setCallState(GartaBexCall.CallState.CONNECTING);
                CallStackWrapper callStack = this.callStack;
                getUserPhoneNumber();
                String firstPhoneNumber = getFirstPhoneNumber();
                ((LinphoneCallStack) callStack).placeCall(gartaBexCallImpl3, firstPhoneNumber);
            }
            gartaBexCallImpl3.toString();
            LogHelper.logDebug();
            Iterator it3 = this.listeners.iterator();
            while (it3.hasNext()) {
                ((CallEventListener) it3.next()).notifyCallDropped(gartaBexCallImpl3);
            }
            Iterator it4 = this.listeners.iterator();
            while (it4.hasNext()) {
                ((CallEventListener) it4.next()).notifyCallAnswered(gartaBexCallImpl3);
            }
        }
        // Also clears an entry whose key is the reported address when the ended call's stored
        // address differs.
        this.callsById.remove(address);
        this.activeCalls.size();
        LogHelper.logDebug();
        this.callsById.toString();
        LogHelper.logDebug();
    }

    /**
     * Unlike the other notifiers, this one holds the listeners lock while iterating, which blocks
     * addListener and removeListener until it finishes.
     */
    @Override
    public final void onCallStackIdle() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((CallEventListener) it.next()).notifyCallEnded();
            }
        }
    }

    /**
     * Runs when the stack service is created. It marks the connection ready and starts the stack's
     * iterate timer only when no call is active. It then starts an incremental sync if the user is
     * logged in and no sync is running.
     */
    @Override
    public final void onCreateComplete() {
        this.connectionReady.set(true);
        if (this.callStack != null) {
            LinphoneCallStack linphoneCallStack = (LinphoneCallStack) this.callStack;
            // Restarting the timer during a live call is avoided, and the event is only logged.
            if (linphoneCallStack.currentCall == null) {
                linphoneCallStack.startIterateTimer();
                linphoneCallStack.ensureCallStackReady();
            } else {
                LogHelper.logDebug();
            }
        }
        LogHelper.logDebug();
        if (this.userService != null && this.userService.isLoggedIn() && !this.syncInProgress) {
            this.syncInProgress = true;
            LogHelper.logDebug();
            this.sessionExecutor.execute(new CallLogSyncTask(this.userService.getUser().getCurrentPersona(), false));
        }
    }

    /**
     * Releases references and stops both owned executors. shutdownNow interrupts a running sync or
     * call task. After this, methods that use callStack, userService, callLogStore or
     * backgroundExecutor must not be called.
     */
    @Override
    public final void destroy() {
        this.callStack = null;
        this.userService = null;
        this.callLogStore = null;
        this.backgroundExecutor = null;
        this.listeners.clear();
        this.activeCalls.clear();
        this.callLogs.clear();
        this.missedCallLogs.clear();
        this.callLogsLoaded = false;
        this.syncInProgress = false;
        this.sessionExecutor.shutdownNow();
        this.eventExecutor.shutdownNow();
    }

    /**
     * Inserts or updates a history entry under callLogMonitor, then re-sorts the whole list. A
     * held entry found by equals is replaced only when its read flag differs.
     */
    public final void addCallLog(CallLog callLog) {
        synchronized (this.callLogMonitor) {
            if (!this.callLogs.contains(callLog)) {
                this.callLogs.add(callLog);
            } else {
                int indexOf = this.callLogs.indexOf(callLog);
                if (((CallLog) this.callLogs.get(indexOf)).isRead() != callLog.isRead()) {
                    LogHelper.logDebug();
                    this.callLogs.set(indexOf, callLog);
                }
            }
            // Newest call first
            Collections.sort(this.callLogs, new Comparator<CallLog>() {
                @Override
                public final int compare(CallLog callLog2, CallLog callLog3) {
                    long callTimeStamp = callLog3.getCallTimeStamp();
                    long callTimeStamp2 = callLog2.getCallTimeStamp();
                    return callTimeStamp < callTimeStamp2 ? -1 : callTimeStamp == callTimeStamp2 ? 0 : 1;
                }
            });
            // The sub-lists use their own contains check, so they keep the first instance added
            // even after callLogs swaps in a newer one.
            if (callLog instanceof VoiceMailCallLog) {
                if (!this.voicemailLogs.contains(callLog)) {
                    this.voicemailLogs.add(callLog);
                }
            } else if (callLog.getCallType() == CallLog.CallType.MISSED) {
                if (!this.missedCallLogs.contains(callLog)) {
                    this.missedCallLogs.add(callLog);
                }
                Collections.sort(this.missedCallLogs, new Comparator<CallLog>() {
                    @Override
                    public final int compare(CallLog callLog2, CallLog callLog3) {
                        long callTimeStamp = callLog3.getCallTimeStamp();
                        long callTimeStamp2 = callLog2.getCallTimeStamp();
                        return callTimeStamp < callTimeStamp2 ? -1 : callTimeStamp == callTimeStamp2 ? 0 : 1;
                    }
                });
            }
        }
    }

    @Override
    public final void onForeground() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyIntegerReceived(1002);
        }
    }

    @Override
    public final void onAudioSourceChanged(CallStackWrapper.AudioSource audioSource, boolean bluetoothConnected) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyAudioSourceChanged(audioSource, bluetoothConnected);
        }
    }

    /**
     * On reconnect, queues a full sync only while the last sync did not end with a valid response.
     */
    @Override
    public final void networkConnected() {
        Persona currentPersona = (this.userService == null || this.userService.getUser() == null) ? null : this.userService.getUser().getCurrentPersona();
        if (currentPersona == null) {
            LogHelper.logDebug();
        } else if (this.callLogsStale.get()) {
            LogHelper.logDebug();
            this.sessionExecutor.execute(new CallLogSyncTask(currentPersona, true));
        }
    }

    /**
     * Marks the top call as connected. For an incoming top call, the top call's own address
     * replaces the reported one, so the map lookup uses the key it was stored under.
     */
    @Override
    public final void onCallConnected(String address) {
        LogHelper.logDebug();
        GartaBexCall gartaBexCall;
        try {
            gartaBexCall = this.activeCalls.peek();
        } catch (Exception e) {
            LogHelper.logError();
            gartaBexCall = null;
        }
        GartaBexCallImpl gartaBexCallImpl = (GartaBexCallImpl) gartaBexCall;
        if (gartaBexCallImpl != null && gartaBexCallImpl.isIncomingCall()) {
            address = gartaBexCallImpl.getOtherPartyAddress();
        }
        LogHelper.logDebug();
        hasCallFor(address);
        LogHelper.logDebug();
        // The top call is updated whenever any call is keyed by the address, and listeners get it
        // through notifyCallRejected.
        if (gartaBexCallImpl != null && hasCallFor(address)) {
            gartaBexCallImpl.setCallState(GartaBexCall.CallState.CONNECTED);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((CallEventListener) it.next()).notifyCallRejected(gartaBexCallImpl);
            }
        }
    }

    /**
     * Marks the top call INITIATED and reports it through notifyCallMissed. An address with no
     * tracked call only logs.
     */
    @Override
    public final void onCallInitiated(String address) {
        LogHelper.logDebug();
        if (hasCallFor(address) && !this.activeCalls.isEmpty()) {
            GartaBexCallImpl gartaBexCallImpl = this.activeCalls.peek();
            if (gartaBexCallImpl != null) {
                gartaBexCallImpl.setCallState(GartaBexCall.CallState.INITIATED);
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((CallEventListener) it.next()).notifyCallMissed(gartaBexCallImpl);
                }
            }
        } else {
            this.activeCalls.size();
            LogHelper.logDebug();
        }
    }

    /**
     * Manual refresh. It asks for a full sync only until the store records that this persona's
     * history was queried, and for an incremental one after that.
     */
    public final void refreshCallLogs() {
        LogHelper.logDebug();
        if (this.userService != null && this.userService.isLoggedIn() && !this.syncInProgress) {
            this.syncInProgress = true;
            LogHelper.logDebug();
            Persona currentPersona = this.userService.getUser().getCurrentPersona();
            this.sessionExecutor.execute(new CallLogSyncTask(currentPersona, !this.callLogStore.hasQueriedCallLogHistory(currentPersona)));
        }
    }

    @Override
    public final void onConnectFailed() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CallEventListener) it.next()).notifyIntegerReceived(1001);
        }
    }

    /**
     * Exceptions are caught and return null. ConcurrentHashMap.get throws for a null key, so a
     * null address gives null here.
     */
    public final GartaBexCall getCall(String peerAddress) {
        try {
            ConcurrentHashMap<String, GartaBexCallImpl> callsById = this.callsById;
            if (callsById != null) {
                return callsById.get(peerAddress);
            }
        } catch (Exception e) {
            LogHelper.logError();
        }
        return null;
    }

    /**
     * Returns the stack's callId field, or "" when no call stack is set.
     */
    public final String getActiveCallName() {
        return this.callStack != null ? ((LinphoneCallStack) this.callStack).callId : "";
    }

    /**
     * Returns a copy taken under callLogMonitor, so callers can iterate while syncs change the
     * list. The size check afterwards reads the live list without the lock and only logs.
     */
    public final ArrayList<CallLog> getCallLogs() {
        ArrayList<CallLog> arrayList = new ArrayList<>();
        synchronized (this.callLogMonitor) {
            arrayList.addAll(this.callLogs);
        }
        if (arrayList.size() != this.callLogs.size()) {
            arrayList.size();
            LogHelper.logDebug();
        }
        return arrayList;
    }

    /** Takes the call stack that a bound LinphoneCallStackService built. */
    public final void setCallStackWrapper(CallStackWrapper callStack) {
        this.callStack = callStack;
    }

    /** Listens to the call stack and starts its SIP engine on the event executor, as the app's start does. */
    public final void setup() {
        // A callStack that is not set or not a LinphoneCallStack makes this throw.
        LinphoneCallStack stack = (LinphoneCallStack) this.callStack;
        synchronized (stack.callStackListeners) {
            // Registration is deduplicated, but every call to setup queues another InitEngineTask.
            if (!stack.callStackListeners.contains(this)) {
                stack.callStackListeners.add(this);
            }
        }
        this.eventExecutor.execute(new InitEngineTask(this));
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public final void addListener(CallEventListener callEventListener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(callEventListener)) {
                this.listeners.add(callEventListener);
            }
        }
    }

    /**
     * Returns "" when there is no user or no TPTN carries a non-empty number.
     */
    public final String getFirstPhoneNumber() {
        User user = this.userService.getUser();
        if (user != null) {
            for (Tptn tptn : user.getCurrentPersona().getTptns()) {
                if (tptn != null && tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                    return tptn.getPhoneNumber();
                }
            }
            return "";
        }
        return "";
    }

    public final CallStackWrapper.AudioSource getAudioSource() {
        int audioSource = ((LinphoneCallStack) this.callStack).callTimerHolder.audioRoute;
        return audioSource != 1 ? audioSource != 3 ? CallStackWrapper.AudioSource.EARPIECE : CallStackWrapper.AudioSource.BLUETOOTH : CallStackWrapper.AudioSource.SPEAKER;
    }

    /**
     * Returns null without a user and "" for a user without a number. makeCall's isEmpty check
     * treats both as having no number.
     */
    public final String getUserPhoneNumber() {
        if (this.userService.getUser() == null) {
            LogHelper.logDebug();
            return null;
        }
        // The signed-in account's own number is the current persona's first TPTN.
        return getFirstPhoneNumber();
    }

    /**
     * The call is looked up and removed by address. If no call is keyed there, nothing changes and
     * no code is sent.
     */
    @Override
    public final void onCallFailed(String address) {
        LogHelper.logDebug();
        LogHelper.logDebug();
        // Failure removes the call held for the address and reports 1005 to listeners.
        if (hasCallFor(address)) {
            GartaBexCallImpl gartaBexCallImpl = this.callsById.remove(address);
            // Removes the object from the stack. This matches only when the map entry is the same
            // object as the one pushed.
            this.activeCalls.remove(gartaBexCallImpl);
            if (gartaBexCallImpl != null) {
                gartaBexCallImpl.setCallState(GartaBexCall.CallState.FAILED);
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    ((CallEventListener) it.next()).notifySignalStrength(1005);
                }
            }
        }
    }

    /**
     * True only when the shared core exists and its current call is in StreamsRunning.
     */
    public final boolean isCallStreaming() {
        Objects.requireNonNull((LinphoneCallStack) this.callStack);
        LinphoneCore core = LinphoneCallStack.core;
        if (core != null) {
            if (core.getCurrentCall() != null) {
                LinphoneCallStack.core.getCurrentCall().getState();
                LogHelper.logDebug();
            }
            if (LinphoneCallStack.core.getCurrentCall() != null && LinphoneCallStack.core.getCurrentCall().getState() == LinphoneCall.State.StreamsRunning) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact-match lookup. Unlike getCall, a null address throws from the map here.
     */
    public final boolean hasCallFor(String peerAddress) {
        LogHelper.logDebug();
        this.callsById.toString();
        LogHelper.logDebug();
        return this.callsById.get(peerAddress) != null;
    }

    /**
     * Uses the same route numbers as getAudioSource: 0 is earpiece, 1 is speaker and 3 is
     * Bluetooth. Here the earpiece matches only exactly 0, whereas getAudioSource maps any unknown
     * route to EARPIECE.
     */
    public final boolean isAudioSourceActive(CallStackWrapper.AudioSource audioSource) {
        boolean z = false;
        switch (audioSource) {
            case EARPIECE:
                z = ((LinphoneCallStack) this.callStack).callTimerHolder.audioRoute == 0;
                break;
            case SPEAKER:
                z = ((LinphoneCallStack) this.callStack).callTimerHolder.audioRoute == 1;
                break;
            case BLUETOOTH:
                z = ((LinphoneCallStack) this.callStack).callTimerHolder.audioRoute == 3;
                break;
            default:
                LogHelper.logDebug();
                break;
        }
        return z;
    }

    /**
     * Returns ensureCallStackReady's result, the same call onCreateComplete makes when no call is
     * active.
     */
    public final boolean isAudioRouteActive() {
        return ((LinphoneCallStack) this.callStack).ensureCallStackReady();
    }

    /**
     * Runs MarkCallsReadTask on the shared backgroundExecutor rather than the call-control thread.
     */
    public final void updateContactMethods(List contactMethods, Persona persona) {
        this.backgroundExecutor.execute(new MarkCallsReadTask(this, contactMethods, persona));
    }

    /**
     * Sends a DTMF tone on eventExecutor. It switches the core to RFC 2833 DTMF if that is off,
     * then sends the tone and plays it locally for 300 ms under coreLock. Nothing is sent when the
     * core does not exist.
     */
    public final void sendDtmfTone(char c) {
        this.eventExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                char c2 = c;
                Objects.requireNonNull((LinphoneCallStack) CallManager.this.callStack);
                if (LinphoneCallStack.core == null) {
                    LogHelper.logDebug();
                    return;
                }
                LogHelper.logDebug();
                // The RFC 2833 setting is left on for later tones.
                if (!LinphoneCallStack.core.getUseRfc2833ForDtmfs()) {
                    LinphoneCallStack.core.setUseRfc2833ForDtmfs(true);
                }
                synchronized (LinphoneCallStack.coreLock) {
                    LinphoneCallStack.core.sendDtmf(c2);
                    LinphoneCallStack.core.playDtmf(c2, 300);
                }
            }
        });
    }

    /**
     * Applies an audio route on eventExecutor. Earpiece and Bluetooth delegate to the stack's
     * echo-limiter helpers. Speaker turns on the echo limiter where the device lacks a built-in
     * canceller, reports route 1, which is SPEAKER in getAudioSource, and makes sure the core's
     * current call has it enabled.
     */
    public final void setAudioSource(CallStackWrapper.AudioSource audioSource) {
        this.eventExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                switch (audioSource) {
                    case EARPIECE:
                        ((LinphoneCallStack) CallManager.this.callStack).enableEchoLimiterOn();
                        return;
                    case SPEAKER:
                        LinphoneCallStack linphoneCallStack = (LinphoneCallStack) CallManager.this.callStack;
                        Objects.requireNonNull(linphoneCallStack);
                        if (!Hacks.hasBuiltInEchoCanceller() && linphoneCallStack.currentCall != null) {
                            linphoneCallStack.currentCall.enableEchoLimiter(true);
                        }
                        if (linphoneCallStack.callTimerHolder != null) {
                            linphoneCallStack.notifyAudioRoute(1);
                        }
                        if (LinphoneCallStack.core.getCurrentCall() != null && !LinphoneCallStack.core.getCurrentCall().isEchoLimiterEnabled()) {
                            LinphoneCallStack.core.getCurrentCall().enableEchoLimiter(true);
                            return;
                        }
                        return;
                    case BLUETOOTH:
                        ((LinphoneCallStack) CallManager.this.callStack).enableEchoLimiterOff();
                        return;
                    default:
                        int i = CallManager.DEBUG_TAG;
                        LogHelper.logDebug();
                        return;
                }
            }
        });
    }

    /**
     * Ends a call on eventExecutor. With nothing tracked, listeners are told the given call is
     * held, even if it is null. A given call is hung up through the stack. A null call terminates
     * the core's current call, or all calls when there is none.
     */
    public final void endCall(GartaBexCall gartaBexCall) {
        this.eventExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                if (CallManager.this.activeCalls == null || CallManager.this.activeCalls.isEmpty()) {
                    Iterator it = CallManager.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((CallEventListener) it.next()).notifyCallHeld(gartaBexCall);
                    }
                    return;
                }
                if (gartaBexCall != null) {
                    ((LinphoneCallStack) CallManager.this.callStack).hangUpOutgoingCall(gartaBexCall);
                    return;
                }
                // Termination runs under coreLock, the same lock DTMF sending takes.
                Objects.requireNonNull((LinphoneCallStack) CallManager.this.callStack);
                synchronized (LinphoneCallStack.coreLock) {
                    LinphoneCall currentCall = LinphoneCallStack.core.getCurrentCall();
                    if (currentCall != null) {
                        LinphoneCallStack.core.terminateCall(currentCall);
                    } else {
                        LinphoneCallStack.core.terminateAllCalls();
                    }
                }
            }
        });
    }

    @Override
    public final void onCreate() {
        LogHelper.logDebug();
    }

    @Override
    public final void onDestroy() {
        LogHelper.logDebug();
    }

    public final void onResume() {
    }

    @Override
    public final void networkDisconnected() {
    }

    /**
     * Ranges from 0 to 2, because startCall tracks at most two calls.
     */
    public final int getActiveCallCount() {
        return this.activeCalls.size();
    }

    /**
     * Only logs the persona and changes no state.
     */
    public final void notifyCallerResolved(Persona persona) {
        Objects.toString(persona);
        LogHelper.logDebug();
    }

    /**
     * One history sync, run on sessionExecutor. The first run reads the database logs into memory.
     * Every run then fetches from the server, either all history up to the server's current time
     * or only history since shortly before the last sync, and passes a valid response to
     * applyCallLogResponse.
     */
    public final class CallLogSyncTask implements Runnable {
        public Persona persona;
        /**
         * True asks for the whole history up to now. False asks only from the start of the day
         * before the database's last sync time.
         */
        public final boolean fullSync;

        public CallLogSyncTask(Persona persona, boolean fullSync) {
            this.persona = persona;
            this.fullSync = fullSync;
        }

        @Override
        public final void run() {
            System.currentTimeMillis();
            int i = CallManager.DEBUG_TAG;
            LogHelper.logDebug();
            // In-memory logs are cleared before the database copy is loaded, so the first load
            // does not duplicate entries.
            if (!CallManager.this.callLogsLoaded) {
                LogHelper.logDebug();
                CallManager.this.callLogs.clear();
                ArrayList<CallLog> loadCallLogs = ((ConversationDatabase) CallManager.this.database).loadCallLogs(CallManager.this.contactService);
                if (loadCallLogs != null && loadCallLogs.size() > 0) {
                    loadCallLogs.size();
                    LogHelper.logDebug();
                    System.currentTimeMillis();
                    LogHelper.logDebug();
                    for (CallLog callLog : loadCallLogs) {
                        CallManager.this.addCallLog(callLog);
                    }
                    if (CallManager.this.userService != null && CallManager.this.userService.isLoggedIn()) {
                        CallManager.this.callLogStore.setHasCallLogs(CallManager.this.userService.getUser().getCurrentPersona(), !loadCallLogs.isEmpty());
                    }
                }
                // Set even when the database held no logs, so the read happens once until destroy
                // resets the flag.
                CallManager.this.callLogsLoaded = true;
            }
            // The history is asked for the persona's JID (its contact method's JID form).
            String normalizeAddress = JidUtil.toJid(this.persona.getJidContactMethod());
            // Without a persona JID, nothing is fetched and the stale flag is
            // left unchanged.
            if (normalizeAddress == null) {
                int i2 = CallManager.DEBUG_TAG;
                LogHelper.logDebug();
                CallManager.this.syncInProgress = false;
                return;
            }
            CallLogResponse response;
            if (this.fullSync) {
                try {
                    int i2 = CallManager.DEBUG_TAG;
                    LogHelper.logDebug();
                    ApiProvider apiProvider = CallManager.this.apiProvider;
                    // The server clock bounds a full fetch, not the device clock.
                    long currentTimeMillis = ServerClock.getCurrentTimeMillis();
                    response = ((GartabexApiClient) apiProvider).fetchCallLogs(normalizeAddress, currentTimeMillis);
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    UserService userService = CallManager.this.userService;
                    if (userService != null) {
                        userService.logout();
                    }
                    CallManager.this.syncInProgress = false;
                    return;
                }
            } else {
                try {
                    int i2 = CallManager.DEBUG_TAG;
                    LogHelper.logDebug();
                    long lastSyncTime = ((ConversationDatabase) CallManager.this.database).getLastSyncTime();
                    // Fetch from the start of the day before the last sync
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(lastSyncTime);
                    // For example, a last sync at 15:30 on day 100 becomes 00:00:00 on day 99.
                    // Milliseconds keep their original value. Calendar is lenient by default, so
                    // day 0 rolls back to the last day of the previous year.
                    instance.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR) - 1);
                    instance.set(Calendar.HOUR_OF_DAY, 0);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);
                    long timeInMillis = instance.getTimeInMillis();
                    LogHelper.logDebug();
                    response = ((GartabexApiClient) CallManager.this.apiProvider).fetchCallLogsSince(normalizeAddress, timeInMillis);
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    UserService userService = CallManager.this.userService;
                    if (userService != null) {
                        userService.logout();
                    }
                    CallManager.this.syncInProgress = false;
                    return;
                }
                // The response code is checked only for incremental fetches. Full fetches go
                // straight to the validity check below.
                if (!CallManager.this.urlHelper.isSuccessful(response.getResponseCode())) {
                    CallManager.this.syncInProgress = false;
                    return;
                }
            }
            UrlHelper urlHelper = CallManager.this.urlHelper;
            // The response is applied only if it is valid and the user is still logged in with a
            // persona. applyCallLogResponse then clears syncInProgress.
            if (urlHelper != null && urlHelper.isResponseValid(response)) {
                UserService userService = CallManager.this.userService;
                if (userService != null && userService.isLoggedIn() && CallManager.this.userService.getUser().getCurrentPersona() != null) {
                    CallManager.this.callLogsStale.set(false);
                    response.toString();
                    LogHelper.logDebug();
                    CallManager.applyCallLogResponse(CallManager.this, response);
                    return;
                }
            }
            LogHelper.logDebug();
            // Any other outcome marks history stale, so the next networkConnected triggers a full
            // sync.
            CallManager.this.callLogsStale.set(true);
            CallManager.this.syncInProgress = false;
        }
    }

    /**
     * Completes the caller lookup that startCall begins for the top call. Only the first matching
     * update while exactly one lookup is pending is used.
     */
    public final class ContactListener implements app.contacts.api.ContactListener {
        /**
         * Matches the top call's address case-insensitively against each of the contact's methods.
         * A match drops pendingLookups to 0, so later updates are ignored until the next first
         * call.
         */
        @Override
        public final void onContactUpdated(Contact contact) {
            if (CallManager.this.activeCalls.isEmpty()) {
                int i = CallManager.DEBUG_TAG;
                CallManager.this.activeCalls.size();
                LogHelper.logDebug();
                return;
            }
            GartaBexCallImpl peek = CallManager.this.activeCalls.peek();
            boolean z = false;
            synchronized (CallManager.this) {
                // pendingLookups is read and changed under the manager's monitor, the same lock
                // startCall uses to set it.
                if (CallManager.this.pendingLookups == 1) {
                    z = true;
                }
            }
            if (z && peek != null) {
                String otherPartyAddress = peek.getOtherPartyAddress();
                boolean found = false;
                if (contact != null) {
                    Iterator<ContactMethod> it = contact.getContactMethods().iterator();
                    while (it.hasNext()) {
                        if (otherPartyAddress.equalsIgnoreCase(it.next().getAddress())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    int i2 = CallManager.DEBUG_TAG;
                    LogHelper.logDebug();
                    synchronized (CallManager.this) {
                        CallManager.this.pendingLookups--;
                    }
                    synchronized (CallManager.this.callLogLock) {
                        CallManager.this.notifyCallerResolved(contact);
                    }
                }
            }
        }

        /**
         * Matches the searched contact method's address against the top call's address,
         * case-insensitively, before resolving the caller.
         */
        @Override
        public final void onSearchFinished(Persona persona, ContactMethod contactMethod) {
            if (CallManager.this.activeCalls.isEmpty()) {
                int i = CallManager.DEBUG_TAG;
                CallManager.this.activeCalls.size();
                LogHelper.logDebug();
                return;
            }
            GartaBexCallImpl peek = CallManager.this.activeCalls.peek();
            boolean z = false;
            synchronized (CallManager.this) {
                if (CallManager.this.pendingLookups == 1) {
                    z = true;
                }
            }
            if (z && peek != null && contactMethod != null && contactMethod.getAddress().equalsIgnoreCase(peek.getOtherPartyAddress())) {
                synchronized (CallManager.this) {
                    CallManager.this.pendingLookups--;
                }
                synchronized (CallManager.this.callLogLock) {
                    CallManager.this.notifyCallerResolved(persona);
                }
            }
        }

        /**
         * The remaining contact callbacks are empty because caller lookup needs only contact
         * updates and search results.
         */
        @Override
        public final void onContactMethodUpdated(ContactMethod contactMethod) {
        }

        @Override
        public final void onContactsLoaded(List<Contact> list) {
        }

        @Override
        public final void onContactsUpdated(List<Contact> list) {
        }

        @Override
        public final void onFavoritesContactsLoaded(List<ContactMethod> list) {
        }

        @Override
        public final void onFavoritesUpdated() {
        }

        @Override
        public final void onFrequentPeopleLoaded(List<ContactMethod> list) {
        }

        @Override
        public final void onPersonasLoaded(List<Persona> list) {
        }
    }
}
