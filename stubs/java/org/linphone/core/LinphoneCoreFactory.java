// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.core;

public abstract class LinphoneCoreFactory {
    private static LinphoneCoreFactory factory;

    public static synchronized LinphoneCoreFactory instance() {
        if (factory == null) {
            factory = new LinphoneCoreFactoryImpl();
        }
        return factory;
    }

    public abstract LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
            Object userdata, Object context) throws LinphoneCoreException;

    /** @param address a SIP URI, e.g. "sip:alice@host" */
    public abstract LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException;

    public abstract LinphoneAddress createLinphoneAddress(String username, String domain, String displayName);

    public abstract LinphoneAuthInfo createAuthInfo(String username, String userid, String realm, String passwd);
}
