// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.core;

import java.util.Locale;

final class LinphoneCoreFactoryImpl extends LinphoneCoreFactory {

    @Override
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
            Object userdata, Object context) throws LinphoneCoreException {
        if (listener == null) {
            throw new LinphoneCoreException("no listener");
        }
        return new LinphoneCoreImpl(listener);
    }

    @Override
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        String uri = address == null ? "" : address.trim();
        String rest = uri.toLowerCase(Locale.ROOT).startsWith("sip:") ? uri.substring(4) : uri;
        int at = rest.indexOf('@');
        if (at <= 0 || at == rest.length() - 1) {
            throw new LinphoneCoreException("bad SIP address: " + address);
        }
        return new Address(rest.substring(0, at), rest.substring(at + 1), null);
    }

    @Override
    public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName) {
        if (username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
            throw new IllegalArgumentException("username and domain are needed");
        }
        return new Address(username, domain, displayName);
    }

    @Override
    public LinphoneAuthInfo createAuthInfo(String username, String userid, String realm, String passwd) {
        return new AuthInfo(username, userid, realm, passwd);
    }

    static final class Address implements LinphoneAddress {
        final String user;
        final String domain;
        final String displayName;

        Address(String user, String domain, String displayName) {
            this.user = user;
            this.domain = domain;
            this.displayName = displayName;
        }

        @Override
        public String getUserName() {
            return user;
        }

        @Override
        public String getDomain() {
            return domain;
        }

        @Override
        public String asString() {
            String uri = asStringUriOnly();
            return displayName == null || displayName.isEmpty() ? uri : "\"" + displayName + "\" <" + uri + ">";
        }

        @Override
        public String asStringUriOnly() {
            return "sip:" + user + "@" + domain;
        }

        @Override
        public String toString() {
            return asString();
        }
    }

    /** The credentials the app hands to the engine; kept so tests can read them. */
    public static final class AuthInfo implements LinphoneAuthInfo {
        public final String username;
        public final String userid;
        public final String realm;
        public final String passwd;

        AuthInfo(String username, String userid, String realm, String passwd) {
            this.username = username;
            this.userid = userid;
            this.realm = realm;
            this.passwd = passwd;
        }
    }
}
