// Part of the messaging server replacement: the message history behind the REST history,
// mark-as-read and delete endpoints. Every routed message with a body or media is kept with its
// parties; read and deleted marks are kept per party.
package backend.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;

public final class MessageHistory {

    /** One kept message. */
    public static final class Entry {
        public final String id;
        public final String conversationId;
        public final String from;
        public final List<String> to;
        public final String body;
        public final Map<String, String> media;
        public final long created;
        public long updated;
        public final Map<String, Boolean> read = new LinkedHashMap<>();
        public final Map<String, Boolean> deleted = new LinkedHashMap<>();
        public final Map<String, Boolean> delivered = new LinkedHashMap<>();

        Entry(String id, String conversationId, String from, List<String> to, String body, Map<String, String> media,
              long created) {
            this.id = id;
            this.conversationId = conversationId;
            this.from = from;
            this.to = to;
            this.body = body;
            this.media = media;
            this.created = created;
            this.updated = created;
            read.put(from, true);
            deleted.put(from, false);
            delivered.put(from, true);
            for (String jid : to) {
                read.put(jid, false);
                deleted.put(jid, false);
                delivered.put(jid, false);
            }
        }

        public boolean hasParty(String jid) {
            return read.containsKey(jid.toLowerCase());
        }
    }

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    void add(String fromBareJid, List<String> recipients, Element message) throws XMLException {
        Element body = message.getFirstChild("body");
        Element thread = message.getFirstChild("thread");
        Element mediaElement = message.getFirstChild("media");
        Map<String, String> media = mediaElement == null ? null : mediaElement.getAttributes();
        List<String> to = new ArrayList<>();
        for (String jid : recipients) {
            to.add(BareJID.bareJIDInstance(jid).toString().toLowerCase());
        }
        entries.add(new Entry(message.getAttribute("id"), thread == null ? null : thread.getValue(),
                fromBareJid.toLowerCase(), to, body == null ? null : body.getValue(), media, System.currentTimeMillis()));
    }

    /** Records that the message reached the recipient's connection. */
    void markDelivered(String messageId, String recipientBareJid) {
        String key = recipientBareJid.toLowerCase();
        for (Entry entry : entries) {
            if (entry.id != null && entry.id.equals(messageId) && entry.delivered.containsKey(key)) {
                entry.delivered.put(key, true);
                entry.updated = System.currentTimeMillis();
            }
        }
    }

    /** The messages the user is a party to, not deleted for them, updated at or after since. */
    public List<Entry> messagesFor(String jid, long since) {
        String key = jid.toLowerCase();
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.hasParty(key) && !Boolean.TRUE.equals(entry.deleted.get(key)) && entry.updated >= since) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Marks the user's messages in the conversations read or unread; the count changed. */
    public int markRead(String jid, Collection<String> conversationIds, boolean read) {
        String key = jid.toLowerCase();
        int count = 0;
        for (Entry entry : entries) {
            if (entry.hasParty(key) && conversationIds.contains(entry.conversationId)) {
                entry.read.put(key, read);
                entry.updated = System.currentTimeMillis();
                count++;
            }
        }
        return count;
    }

    /** Deletes the conversations for the user only; the count changed. */
    public int delete(String jid, Collection<String> conversationIds) {
        String key = jid.toLowerCase();
        int count = 0;
        for (Entry entry : entries) {
            if (entry.hasParty(key) && conversationIds.contains(entry.conversationId)) {
                entry.deleted.put(key, true);
                entry.updated = System.currentTimeMillis();
                count++;
            }
        }
        return count;
    }

    public List<Entry> all() {
        return new ArrayList<>(entries);
    }
}
