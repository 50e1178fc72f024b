// Replacement for the message history host of the app's backend: the REST history, mark-as-read
// and delete endpoints, served from the messages the loopback messaging server (MessagingServer)
// has routed. The app's URL builder names these paths under its messaging base URL.
package backend.messaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;
import backend.Endpoints;
import backend.contacts.ContactEndpoints;

public final class MessagingEndpoints implements Endpoints {

    private final MessageHistory history = new MessageHistory();
    private MessagingServer server;
    private BackendServer backend;

    /** The messages these endpoints serve. */
    public MessageHistory history() {
        return history;
    }

    /**
     * The chat server that fills the history, started on first use on the port of the system
     * property gartabex.xmpp.port (by default a free one), with the SMS domain of
     * gartabex.sms.domain.
     */
    public synchronized MessagingServer messagingServer() throws java.io.IOException {
        if (server == null) {
            server = new MessagingServer(history);
            // phone numbers are JIDs on the app's SMS domain (ServiceUrlBuilder.smsDomain)
            String smsDomain = System.getProperty("gartabex.sms.domain");
            if (smsDomain != null && !smsDomain.isEmpty()) {
                server.addSmsDomain(smsDomain);
            }
            // a recipient's block list (backend.contacts) keeps the blocked senders' messages out
            BackendServer owner = backend;
            if (owner != null) {
                server.setBlockLists(jid -> owner.module(ContactEndpoints.class).blockedBy(jid));
            }
            server.start(Integer.getInteger("gartabex.xmpp.port", 0));
        }
        return server;
    }

    /**
     * The chat server's address in the form of the app's XMPP setting (gartabex.xmpp.url,
     * ServiceUrlBuilder.xmppBackendUrl).
     */
    public String xmppUrl() throws java.io.IOException {
        return "ws://127.0.0.1:" + messagingServer().getPort();
    }

    @Override
    public void register(BackendServer backend) {
        this.backend = backend;
        // A backend started on its own with gartabex.xmpp.port set runs the chat server beside it.
        if (Integer.getInteger("gartabex.xmpp.port") != null) {
            try {
                messagingServer();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot start the chat server", e);
            }
        }
        backend.route("GET", "messages/search/fetchByMessagePartyJid", call ->
                page(call.param("jid"), -1L, Long.MAX_VALUE, null, 100, 0));
        backend.route("GET", "messages/search/fetchByMessagePartyJidAndUpdatedGreaterThanEqual", call ->
                page(call.param("jid"), time(call.param("since"), -1L), Long.MAX_VALUE, null, 100, 0));
        backend.route("GET", "messages/search/findMostRecentByJidAndCreatedLessThanOrEqual", call ->
                page(call.param("jid"), -1L, time(call.param("olderThanOrEq"), Long.MAX_VALUE), null,
                        number(call.param("size"), 40), number(call.param("numPerConvo"), 0)));
        backend.route("GET", "messages/search/findByJidAndMessageConversationIdAndCreatedLessThanOrEqual", call ->
                page(call.param("jid"), -1L, time(call.param("olderThanOrEq"), Long.MAX_VALUE), call.param("conversationId"),
                        number(call.param("size"), 20), 0));
        backend.route("PUT", "messages/read", call -> {
            history.markRead(call.param("jid"), call.params("conversationId"), !"false".equals(call.param("readStatus")));
            return BackendServer.Reply.ok(new LinkedHashMap<>());
        });
        backend.route("PUT", "messages/deleted", call -> {
            history.delete(call.param("jid"), call.params("conversationId"));
            return BackendServer.Reply.ok(new LinkedHashMap<>());
        });
    }

    /** Newest first; numPerConvo above 0 keeps that many per conversation. */
    private BackendServer.Reply page(String jid, long since, long olderThanOrEq, String conversationId, int size,
                                     int numPerConvo) {
        List<MessageHistory.Entry> entries = new ArrayList<>();
        Map<String, Integer> perConversation = new LinkedHashMap<>();
        List<MessageHistory.Entry> all = jid == null ? new ArrayList<>() : history.messagesFor(jid, since);
        all.sort(Comparator.comparingLong((MessageHistory.Entry e) -> e.created).reversed());
        for (MessageHistory.Entry entry : all) {
            if (entry.created > olderThanOrEq || conversationId != null && !conversationId.equals(entry.conversationId)) {
                continue;
            }
            int count = perConversation.merge(String.valueOf(entry.conversationId), 1, Integer::sum);
            if (numPerConvo > 0 && count > numPerConvo) {
                continue;
            }
            entries.add(entry);
            if (entries.size() >= size) {
                break;
            }
        }
        List<Map<String, Object>> messages = new ArrayList<>();
        for (MessageHistory.Entry entry : entries) {
            messages.add(json(entry));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messages", messages);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return BackendServer.Reply.ok(body);
    }

    private static Map<String, Object> json(MessageHistory.Entry entry) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", entry.id);
        message.put("msgId", entry.id);
        message.put("conversationId", entry.conversationId);
        message.put("fromJid", entry.from);
        message.put("body", entry.body);
        // the app builds a message only of the types it knows (MessageFactory): USER one to one, GROUP_MMS in a group
        message.put("messageType", entry.to.size() > 1 ? "GROUP_MMS" : "USER");
        message.put("created", entry.created);
        if (entry.media != null) {
            message.put("mediaURL", entry.media.get("href"));
            message.put("mediaSmsURL", entry.media.get("smsAsset"));
            message.put("mediaMimeType", entry.media.get("mime-type"));
            message.put("mediaAssetType", entry.media.get("mediaAssetType"));
            message.put("mediaKey", entry.media.get("mediaKey"));
        }
        List<Map<String, Object>> parties = new ArrayList<>();
        for (Map.Entry<String, Boolean> read : entry.read.entrySet()) {
            Map<String, Object> party = new LinkedHashMap<>();
            party.put("jid", read.getKey());
            party.put("sender", read.getKey().equals(entry.from));
            party.put("delivered", Boolean.TRUE.equals(entry.delivered.get(read.getKey())));
            party.put("read", read.getValue());
            party.put("deleted", Boolean.TRUE.equals(entry.deleted.get(read.getKey())));
            party.put("created", entry.created);
            parties.add(party);
        }
        message.put("messageParties", parties);
        return message;
    }

    private static long time(String value, long otherwise) {
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return otherwise;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value).getTime();
            } catch (ParseException ignored) {
                return otherwise;
            }
        }
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
