/*
 * Watches every stanza the connector receives and turns message stanzas of type error into
 * send-failure callbacks. A matching error is tracked on the wrapper, and its id removes the
 * pending outgoing message, a pair of the app message and its conversation; listeners are told
 * only when such an entry existed. Each listener gets one callback chosen from the error condition
 * and, for policy violations, from the error text and the child elements of the error element.
 * Error conditions other than policy violations also schedule a reconnect with the stored
 * password.
 */
package app.messaging;

import android.text.TextUtils;

import com.gartabex.data.Conversation;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.util.LogHelper;
import com.gartabex.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import telnolor.jaxmpp.core.client.Connector;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StreamPacket;

public final class ErrorStanzaHandler implements Connector.StanzaReceivedHandler {
    public final XmppMessageWrapper wrapper;

    public ErrorStanzaHandler(XmppMessageWrapper xmppMessageWrapper) {
        this.wrapper = xmppMessageWrapper;
    }

    @Override // telnolor.jaxmpp.core.client.Connector.StanzaReceivedHandler
    public final void onStanzaReceived(SessionObject sessionObject, StreamPacket streamPacket) {
        Pair remove;
        try {
            // The name and the type attribute are checked on the raw packet first,
            // case-insensitively, so non-message stanzas return before the cast to Message.
            if (streamPacket == null || streamPacket.getName() == null || !streamPacket.getName().equalsIgnoreCase("message") || streamPacket.getAttribute("type") == null || !streamPacket.getAttribute("type").equalsIgnoreCase(StanzaType.error.toString())) {
                return;
            }
            Message message = (Message) streamPacket;
            // The parsed type is checked again after the cast; a packet whose attribute matched
            // but whose parsed type differs is ignored.
            if (!StanzaType.error.equals(message.getType())) {
                return;
            }
            XmppMessageWrapper.trackErrorStanza(this.wrapper, message);
            // Removing the pending entry here means a second error for the same id finds nothing
            // and notifies no one.
            remove = this.wrapper.pendingMessages.remove(message.getId());
            message.getAsString();
            Objects.toString(message.getErrorCondition());
            LogHelper.logDebug();
            // An error without an id attribute, or with an id that was not pending, is logged but
            // reaches no listener.
            if (message.getAttribute("id") == null || remove == null) {
                return;
            }
            Iterator it = this.wrapper.listeners.iterator();
            while (it.hasNext()) {
                MessageWrapper.SendListener sendListener = (MessageWrapper.SendListener) it.next();
                // An error with no error condition at all is reported with failure code 9999.
                if (message.getErrorCondition() == null) {
                    sendListener.onSendMessageFailed((Conversation) remove.second, (com.gartabex.data.Message) remove.first, 9999);
                } else {
                    XMPPException.ErrorCondition errorCondition = message.getErrorCondition();
                    Objects.toString(errorCondition);
                    LogHelper.logDebug();
                    if (errorCondition == XMPPException.ErrorCondition.policy_violation) {
                        // The error text decides which listener callback is used
                        String str = "";
                        String value2;
                        try {
                            // The text is the first text child of the first error element; when
                            // either element is absent the value is empty, and the length check
                            // below then skips this listener without any callback.
                            value2 = (message.getChildren("error").isEmpty() || message.getChildren("error").get(0).getChildren("text").isEmpty()) ? "" : message.getChildren("error").get(0).getChildren("text").get(0).getValue();
                            LogHelper.logDebug();
                            if (value2 == null || value2.length() <= 0) {
                                continue;
                            }
                            // The permission text skips this block and falls through to the
                            // entitlement lookup; every other text is handled here and then
                            // continues to the next listener, so an unrecognised text produces no
                            // callback.
                            if (!value2.equalsIgnoreCase("You do not have permission to send an SMS message to this country.")) {
                                if (value2.equalsIgnoreCase("carrier does not support group chat")) {
                                    if (!message.getChildren("error").isEmpty() && !message.getChildren("error").get(0).getChildren("non-supported-carrier").isEmpty() && !message.getChildren("error").get(0).getChildren("non-supported-carrier").get(0).getChildren("phone").isEmpty()) {
                                        ArrayList recipients = new ArrayList();
                                        String phoneList = message.getChildren("error").get(0).getChildren("non-supported-carrier").get(0).getChildren("phone").get(0).getValue();
                                        // StringTokenizer drops empty tokens, so a phone value of
                                        // "a,,b," yields the two recipients a and b, while a value
                                        // made only of commas yields none and the callback is
                                        // skipped.
                                        StringTokenizer phoneTokenizer = new StringTokenizer(phoneList, ",");
                                        while (phoneTokenizer.hasMoreTokens()) {
                                            recipients.add(phoneTokenizer.nextToken());
                                        }
                                        recipients.size();
                                        recipients.toString();
                                        LogHelper.logDebug();
                                        if (recipients.size() > 0) {
                                            // The listener receives both the parsed recipient list
                                            // and the raw comma-separated string.
                                            sendListener.onSendGroupPolicyViolation((Conversation) remove.second, message.getAttribute("id"), recipients, phoneList);
                                        }
                                    }
                                } else if (value2.equalsIgnoreCase("phone allocation failed") && !message.getChildren("error").isEmpty() && !message.getChildren("error").get(0).getChildren("nptn-allocation-failed").isEmpty() && !message.getChildren("error").get(0).getChildren("nptn-allocation-failed").get(0).getChildren("jid").isEmpty() && !message.getChildren("error").get(0).getChildren("nptn-allocation-failed").get(0).getChildren("conversationId").isEmpty()) {
                                    // Reached only for the text phone allocation failed when the
                                    // error element holds an nptn-allocation-failed child with
                                    // both jid and conversationId children.
                                    ArrayList failedRecipients = new ArrayList();
                                    String jidList = message.getChildren("error").get(0).getChildren("nptn-allocation-failed").get(0).getChildren("jid").get(0).getValue();
                                    StringTokenizer jidTokenizer = new StringTokenizer(jidList, ",");
                                    while (jidTokenizer.hasMoreTokens()) {
                                        failedRecipients.add(jidTokenizer.nextToken());
                                    }
                                    failedRecipients.size();
                                    failedRecipients.toString();
                                    LogHelper.logDebug();
                                    String splitConversationId = message.getChildren("error").get(0).getChildren("nptn-allocation-failed").get(0).getChildren("conversationId").get(0).getValue();
                                    LogHelper.logDebug();
                                    // The split is reported only when at least one JID was parsed
                                    // and the conversation id is neither null nor empty.
                                    if (failedRecipients.size() > 0 && !TextUtils.isEmpty(splitConversationId)) {
                                        sendListener.onConversationSplit((Conversation) remove.second, message.getAttribute("id"), value2, failedRecipients, splitConversationId);
                                    }
                                }
                                continue;
                            }
                        } catch (Exception unused) {
                            // Any exception while reading the text or the child elements skips
                            // this listener; the next listener is processed from the start.
                            continue;
                        }
                        try {
                            if (!message.getChildren("error").isEmpty()) {
                                List<Element> children5 = message.getChildren("error");
                                // The entitlement code is read only when the error,
                                // required-entitlement and code elements all exist; otherwise str
                                // keeps its initial value.
                                if (!children5.get(0).getChildren("required-entitlement").isEmpty() && !message.getChildren("error").get(0).getChildren("required-entitlement").get(0).getChildren("code").isEmpty()) {
                                    str = message.getChildren("error").get(0).getChildren("required-entitlement").get(0).getChildren("code").get(0).getValue();
                                }
                            }
                        } catch (Exception unused2) {
                            continue;
                        }
                        try {
                            LogHelper.logDebug();
                            // The error text and the entitlement code go to the listener; an
                            // exception from this callback is swallowed so the loop goes on.
                            sendListener.onSendPolicyViolation((Conversation) remove.second, message.getAttribute("id"), value2, str);
                        } catch (Exception unused3) {
                        }
                    } else {
                        // Code 1008 marks a non-policy error condition; the reconnect is scheduled
                        // inside the loop, once for each listener notified.
                        sendListener.onSendMessageFailed((Conversation) remove.second, (com.gartabex.data.Message) remove.first, 1008);
                        this.wrapper.scheduleReconnect(this.wrapper.password);
                    }
                }
            }
        } catch (XMLException unused4) {
            // Only XMLException is caught here; it is logged and ends handling of this stanza,
            // including for listeners not yet notified.
            LogHelper.logError();
        }
    }
}
