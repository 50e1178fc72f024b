// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.core;

public interface LinphoneCore {
    enum MediaDirection { Invalid, Inactive, SendOnly, RecvOnly, SendRecv }

    enum GlobalState { GlobalOff, GlobalStartup, GlobalOn, GlobalShutdown, GlobalConfiguring }

    enum EcCalibratorStatus { InProgress, Done, Failed, DoneNoEcho }

    enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

    enum RemoteProvisioningState { ConfiguringSuccessful, ConfiguringFailed, ConfiguringSkipped }

    enum AuthMethod { HttpDigest, Tls }

    enum LogCollectionUploadState { LogCollectionUploadStateInProgress, LogCollectionUploadStateDelivered, LogCollectionUploadStateNotDelivered }

    /** SIP ports; 0 picks a random port, -1 disables the transport. */
    class Transports {
        public int udp;
        public int tcp;
        public int tls;
    }

    LinphoneCallParams createCallParams(LinphoneCall call);

    LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException;

    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    LinphoneCall getCurrentCall();

    void addAuthInfo(LinphoneAuthInfo info);

    LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException;

    void addProxyConfig(LinphoneProxyConfig proxyCfg) throws LinphoneCoreException;

    void setDefaultProxyConfig(LinphoneProxyConfig proxyCfg);

    void setUserAgent(String name, String version);

    String getVersion();

    void setUseRfc2833ForDtmfs(boolean use);

    boolean getUseRfc2833ForDtmfs();

    void setContext(Object context);

    void setCpuCount(int count);

    void setIncomingTimeout(int seconds);

    void setNetworkReachable(boolean reachable);

    boolean isNetworkReachable();

    void setRootCA(String path);

    void enableKeepAlive(boolean enable);

    void setRingback(String path);

    void setRemoteRingbackTone(String file);

    Transports getSignalingTransportPorts();

    void setSignalingTransportPorts(Transports transports);

    void enableVideo(boolean capture, boolean display);

    boolean isVideoEnabled();

    LinphoneNatPolicy createNatPolicy();

    void setNatPolicy(LinphoneNatPolicy policy);

    void enableEchoCancellation(boolean enable);

    void setDnsServers(String[] servers);

    PayloadType findPayloadType(String mime, int clockRate, int channels);

    void enablePayloadType(PayloadType payloadType, boolean enable) throws LinphoneCoreException;

    boolean isMicMuted();

    void muteMic(boolean muted);

    boolean isSpeakerEnabled();

    void enableSpeaker(boolean value);

    void sendDtmf(char number);

    void playDtmf(char number, int duration);

    void iterate();

    void destroy();
}
