// Stand-in for the XMPP client library's stanza error (telnolor.jaxmpp): the RFC 6120 error
// conditions with their legacy codes.
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public class XMPPException extends JaxmppException {

    private final ErrorCondition condition;

    public XMPPException(ErrorCondition condition) {
        super(condition == null ? null : condition.getElementName());
        this.condition = condition;
    }

    public ErrorCondition getCondition() {
        return condition;
    }

    public enum ErrorCondition {
        bad_request("bad-request", 400),
        conflict("conflict", 409),
        feature_not_implemented("feature-not-implemented", 501),
        forbidden("forbidden", 403),
        gone("gone", 302),
        internal_server_error("internal-server-error", 500),
        item_not_found("item-not-found", 404),
        jid_malformed("jid-malformed", 400),
        not_acceptable("not-acceptable", 406),
        not_allowed("not-allowed", 405),
        not_authorized("not-authorized", 401),
        payment_required("payment-required", 402),
        policy_violation("policy-violation", 0),
        recipient_unavailable("recipient-unavailable", 404),
        redirect("redirect", 302),
        registration_required("registration-required", 407),
        remote_server_not_found("remote-server-not-found", 404),
        remote_server_timeout("remote-server-timeout", 504),
        resource_constraint("resource-constraint", 500),
        service_unavailable("service-unavailable", 503),
        subscription_required("subscription-required", 407),
        undefined_condition("undefined-condition", 500),
        unexpected_request("unexpected-request", 400);

        private final String elementName;
        private final int errorCode;

        ErrorCondition(String elementName, int errorCode) {
            this.elementName = elementName;
            this.errorCode = errorCode;
        }

        public static ErrorCondition getByElementName(String name) {
            for (ErrorCondition c : values()) {
                if (c.elementName.equals(name)) {
                    return c;
                }
            }
            return null;
        }

        public String getElementName() {
            return elementName;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
