// Stand-in for the XMPP client library's SASL errors (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.auth;

public class SaslModule {

    public enum SaslError {
        aborted,
        account_disabled,
        credentials_expired,
        encryption_required,
        incorrect_encoding,
        invalid_authzid,
        invalid_mechanism,
        malformed_request,
        mechanism_too_weak,
        not_authorized,
        server_not_trusted,
        temporary_auth_failure
    }
}
