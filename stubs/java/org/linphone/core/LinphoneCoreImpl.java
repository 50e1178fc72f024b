// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It opens no socket and sends no packet: the DNS servers, STUN server and proxy it is given are
// only stored. A call moves one state per iterate(), as the engine reports it from its main loop:
// outgoing OutgoingInit -> OutgoingProgress -> OutgoingRinging -> Connected -> StreamsRunning (the
// far end answers by itself); terminateCall or the far end's hang-up -> CallEnd -> CallReleased;
// receiveCall(...) announces an IncomingReceived call; failCall(...) ends a call in Error.
package org.linphone.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LinphoneCoreImpl implements LinphoneCore {

    private final LinphoneCoreListener listener;
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private final Map<String, PayloadTypeImpl> payloadTypes = new HashMap<>();

    /** What the app configured; read by tests. */
    public final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    public final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    public LinphoneProxyConfig defaultProxyConfig;
    public String[] dnsServers;
    public LinphoneNatPolicy natPolicy;
    public final StringBuilder dtmfSent = new StringBuilder();
    /** Every call placed, oldest first. */
    public final List<CallImpl> invites = new ArrayList<>();
    /** Whether the far end of an outgoing call answers on its own. */
    public boolean remoteAnswers = true;

    private CallImpl currentCall;
    private boolean networkReachable;
    private boolean micMuted;
    private boolean speakerEnabled;
    private boolean rfc2833;
    private boolean videoEnabled;
    private Transports transports = new Transports();
    private boolean destroyed;

    LinphoneCoreImpl(LinphoneCoreListener listener) {
        this.listener = listener;
        for (String codec : new String[] {"iLBC/8000/1", "OPUS/48000/2", "PCMA/8000/1", "PCMU/8000/1", "G729/8000/1",
                "GSM/8000/1", "speex/8000/1", "speex/16000/1"}) {
            payloadTypes.put(codec.toLowerCase(), new PayloadTypeImpl());
        }
    }

    @Override
    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new CallParamsImpl();
    }

    @Override
    public synchronized LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (destroyed) {
            throw new LinphoneCoreException("core destroyed");
        }
        if (!networkReachable) {
            throw new LinphoneCoreException("network unreachable");
        }
        final CallImpl call = new CallImpl(to, (CallParamsImpl) params, false);
        invites.add(call);
        currentCall = call;
        post(call, LinphoneCall.State.OutgoingInit);
        post(call, LinphoneCall.State.OutgoingProgress);
        post(call, LinphoneCall.State.OutgoingRinging);
        if (remoteAnswers) {
            answer(call);
        }
        return call;
    }

    /** The far end answers an outgoing call that is ringing. */
    public synchronized void answer(LinphoneCall call) {
        CallImpl c = (CallImpl) call;
        c.remoteParams.addCustomHeader("Call-ID", UUID.randomUUID().toString());
        post(c, LinphoneCall.State.Connected);
        post(c, LinphoneCall.State.StreamsRunning);
    }

    /** A call arrives from the network. */
    public synchronized LinphoneCall receiveCall(String fromUri) throws LinphoneCoreException {
        LinphoneAddress from = LinphoneCoreFactory.instance().createLinphoneAddress(fromUri);
        CallImpl call = new CallImpl(from, new CallParamsImpl(), true);
        currentCall = call;
        post(call, LinphoneCall.State.IncomingReceived);
        return call;
    }

    /** The far end or the network ends the call with a SIP error code and reason header. */
    public synchronized void failCall(LinphoneCall call, int protocolCode, String reason) {
        CallImpl c = (CallImpl) call;
        c.errorCode = protocolCode;
        if (reason != null) {
            c.remoteParams.addCustomHeader("X-TP-REASON", reason);
        }
        pending.removeIf(r -> r instanceof Step && ((Step) r).call == c);
        post(c, LinphoneCall.State.Error);
        post(c, LinphoneCall.State.CallReleased);
    }

    @Override
    public synchronized void terminateCall(LinphoneCall call) {
        CallImpl c = (CallImpl) call;
        if (c == null || c.ended) {
            return;
        }
        c.ended = true;
        pending.removeIf(r -> r instanceof Step && ((Step) r).call == c);
        post(c, LinphoneCall.State.CallEnd);
        post(c, LinphoneCall.State.CallReleased);
    }

    @Override
    public synchronized void terminateAllCalls() {
        if (currentCall != null) {
            terminateCall(currentCall);
        }
    }

    @Override
    public synchronized LinphoneCall getCurrentCall() {
        return currentCall;
    }

    @Override
    public void iterate() {
        Runnable next;
        synchronized (this) {
            next = pending.poll();
        }
        if (next != null) {
            next.run();
        }
    }

    /** Runs iterate() until no state change is left. */
    public void iterateAll() {
        while (true) {
            synchronized (this) {
                if (pending.isEmpty()) {
                    return;
                }
            }
            iterate();
        }
    }

    private void post(CallImpl call, LinphoneCall.State state) {
        pending.add(new Step(call, state));
    }

    private final class Step implements Runnable {
        final CallImpl call;
        final LinphoneCall.State state;

        Step(CallImpl call, LinphoneCall.State state) {
            this.call = call;
            this.state = state;
        }

        @Override
        public void run() {
            call.state = state;
            if (state == LinphoneCall.State.CallReleased) {
                synchronized (LinphoneCoreImpl.this) {
                    if (currentCall == call) {
                        currentCall = null;
                    }
                }
            }
            listener.callState(LinphoneCoreImpl.this, call, state, state.name());
        }
    }

    @Override
    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    @Override
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        if (proxy == null || proxy.isEmpty()) {
            throw new LinphoneCoreException("no proxy");
        }
        return new ProxyConfigImpl(identity, proxy, route, enableRegister);
    }

    @Override
    public void addProxyConfig(LinphoneProxyConfig proxyCfg) throws LinphoneCoreException {
        if (proxyCfg == null) {
            throw new LinphoneCoreException("no proxy config");
        }
        proxyConfigs.add(proxyCfg);
    }

    @Override
    public void setDefaultProxyConfig(LinphoneProxyConfig proxyCfg) {
        defaultProxyConfig = proxyCfg;
    }

    @Override
    public void setUserAgent(String name, String version) {
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833 = use;
    }

    @Override
    public boolean getUseRfc2833ForDtmfs() {
        return rfc2833;
    }

    @Override
    public void setContext(Object context) {
    }

    @Override
    public void setCpuCount(int count) {
    }

    @Override
    public void setIncomingTimeout(int seconds) {
    }

    @Override
    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    @Override
    public boolean isNetworkReachable() {
        return networkReachable;
    }

    @Override
    public void setRootCA(String path) {
    }

    @Override
    public void enableKeepAlive(boolean enable) {
    }

    @Override
    public void setRingback(String path) {
    }

    @Override
    public void setRemoteRingbackTone(String file) {
    }

    @Override
    public Transports getSignalingTransportPorts() {
        Transports copy = new Transports();
        copy.udp = transports.udp;
        copy.tcp = transports.tcp;
        copy.tls = transports.tls;
        return copy;
    }

    @Override
    public void setSignalingTransportPorts(Transports transports) {
        this.transports = transports;
    }

    @Override
    public void enableVideo(boolean capture, boolean display) {
        videoEnabled = capture || display;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public LinphoneNatPolicy createNatPolicy() {
        return new LinphoneNatPolicy() {
            @Override
            public void enableStun(boolean enable) {
            }

            @Override
            public void setStunServer(String stunServer) {
            }
        };
    }

    @Override
    public void setNatPolicy(LinphoneNatPolicy policy) {
        natPolicy = policy;
    }

    @Override
    public void enableEchoCancellation(boolean enable) {
    }

    @Override
    public void setDnsServers(String[] servers) {
        dnsServers = servers;
    }

    @Override
    public PayloadType findPayloadType(String mime, int clockRate, int channels) {
        return payloadTypes.get((mime + "/" + clockRate + "/" + channels).toLowerCase());
    }

    @Override
    public void enablePayloadType(PayloadType payloadType, boolean enable) throws LinphoneCoreException {
        if (payloadType == null) {
            throw new LinphoneCoreException("no payload type");
        }
        ((PayloadTypeImpl) payloadType).enabled = enable;
    }

    @Override
    public boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public void muteMic(boolean muted) {
        micMuted = muted;
    }

    @Override
    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    @Override
    public void enableSpeaker(boolean value) {
        speakerEnabled = value;
    }

    @Override
    public synchronized void sendDtmf(char number) {
        if (currentCall != null) {
            dtmfSent.append(number);
        }
    }

    @Override
    public void playDtmf(char number, int duration) {
    }

    @Override
    public synchronized void destroy() {
        destroyed = true;
        pending.clear();
        currentCall = null;
    }

    static final class PayloadTypeImpl implements PayloadType {
        boolean enabled;
        String recvFmtp;

        @Override
        public void setRecvFmtp(String fmtp) {
            recvFmtp = fmtp;
        }
    }

    public static final class ProxyConfigImpl implements LinphoneProxyConfig {
        public final String identity;
        public final String proxy;
        public final String route;
        public boolean register;

        ProxyConfigImpl(String identity, String proxy, String route, boolean register) {
            this.identity = identity;
            this.proxy = proxy;
            this.route = route;
            this.register = register;
        }

        @Override
        public LinphoneProxyConfig enableRegister(boolean value) {
            register = value;
            return this;
        }
    }

    public static final class CallParamsImpl implements LinphoneCallParams {
        public final Map<String, String> headers = new HashMap<>();
        public boolean video;
        public MediaDirection audioDirection = MediaDirection.SendRecv;

        @Override
        public void addCustomHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public String getCustomHeader(String name) {
            return headers.get(name);
        }

        @Override
        public void setVideoEnabled(boolean enabled) {
            video = enabled;
        }

        @Override
        public void setAudioDirection(MediaDirection direction) {
            audioDirection = direction;
        }
    }

    public static final class CallImpl implements LinphoneCall {
        public final LinphoneAddress remoteAddress;
        /** The parameters the app sent with the call (its SIP headers). */
        public final CallParamsImpl params;
        final CallParamsImpl remoteParams = new CallParamsImpl();
        public final boolean incoming;
        volatile State state = State.Idle;
        volatile boolean ended;
        int errorCode;
        private boolean echoLimiter;
        private final LinphonePlayer player = new LinphonePlayer() {
            @Override
            public int open(String filename) {
                return new java.io.File(filename).exists() ? 0 : -1;
            }

            @Override
            public int start() {
                return 0;
            }

            @Override
            public void close() {
            }
        };

        CallImpl(LinphoneAddress remoteAddress, CallParamsImpl params, boolean incoming) {
            this.remoteAddress = remoteAddress;
            this.params = params;
            this.incoming = incoming;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public LinphoneAddress getRemoteAddress() {
            return remoteAddress;
        }

        @Override
        public LinphoneCallParams getRemoteParams() {
            return remoteParams;
        }

        @Override
        public LinphonePlayer getPlayer() {
            return player;
        }

        @Override
        public ErrorInfo getErrorInfo() {
            return () -> errorCode;
        }

        @Override
        public LinphoneCallStats getAudioStats() {
            return null;
        }

        @Override
        public boolean isEchoLimiterEnabled() {
            return echoLimiter;
        }

        @Override
        public void enableEchoLimiter(boolean enable) {
            echoLimiter = enable;
        }
    }
}
