// Stand-in for the app's REST backend: the calls group of the loopback replacement server (per-minute
// rate lookup and the call history: fetch, mark read, delete). State lives in memory.
package backend.calls;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.Endpoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Routes (after the server strips the service folder):
 * <ul>
 * <li>GET rateplanlookup?originationNumber&amp;terminationNumber&amp;npParty&amp;type&amp;entitlements&amp;currency:
 * the per-minute rate for the number called, by the longest matching prefix of {@link #rates}.</li>
 * <li>GET calls/search/fetchByVoiceCallPartyJidAndUpdatedGreaterThanEqual?jid&amp;since: the calls of a jid
 * updated since a time.</li>
 * <li>GET calls/search/findMostRecentByJidAndCreatedLessThanOrEqual?jid&amp;olderThanOrEq&amp;size and
 * calls/search/findByJidAndVoiceCallConversationIdAndCreatedLessThanOrEqual?jid&amp;conversationId&amp;olderThanOrEq&amp;size:
 * a page of a jid's calls (of one conversation), newest first.</li>
 * <li>PUT calls/read?jid&amp;readStatus&amp;callIds=a,b and PUT calls/deleted?jid&amp;callId=a&amp;callId=b&amp;deletedStatus:
 * the jid's own party of those calls is marked read or deleted.</li>
 * </ul>
 * Call history bodies are {"data":{"voiceCalls":[VoiceCall...]}}. The history routes answer only a
 * signed-in caller (CAS service ticket, as the account group checks it), and only about its own jid.
 */
public final class CallEndpoints implements Endpoints {

    /** Per-minute rates by destination prefix (E.164 digits without "+"); "" is the default. */
    public final Map<String, Double> rates = new LinkedHashMap<>();
    private final List<VoiceCall> calls = new ArrayList<>();
    private BackendServer server;

    public CallEndpoints() {
        rates.put("", 0.02);
        rates.put("1", 0.01);
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("GET", "rateplanlookup", this::rateLookup);
        server.route("GET", "calls/search/fetchByVoiceCallPartyJidAndUpdatedGreaterThanEqual", c -> history(c, null));
        server.route("GET", "calls/search/findMostRecentByJidAndCreatedLessThanOrEqual", c -> history(c, null));
        server.route("GET", "calls/search/findByJidAndVoiceCallConversationIdAndCreatedLessThanOrEqual",
                c -> history(c, c.param("conversationId")));
        server.route("PUT", "calls/read", this::markRead);
        server.route("PUT", "calls/deleted", this::delete);
    }

    /** Records a finished call between two jids, as the voice switch reports it. */
    public synchronized VoiceCall addCall(String callerJid, String calleeJid, long created, long duration, double cost,
            boolean missed, String voicemailUrl) {
        VoiceCall call = new VoiceCall();
        call.id = String.valueOf(calls.size() + 1);
        call.callid = UUID.randomUUID().toString();
        call.created = created;
        call.updated = created;
        call.conversationId = conversationId(callerJid, calleeJid);
        call.duration = duration;
        call.cost = cost;
        call.missedCall = missed;
        call.mediaUrl = voicemailUrl;
        call.mediaMimeType = voicemailUrl == null ? null : "audio/mp4";
        call.voiceCallParties = new Party[] {new Party(callerJid, true), new Party(calleeJid, false)};
        calls.add(call);
        return call;
    }

    public synchronized List<VoiceCall> calls() {
        return new ArrayList<>(calls);
    }

    private Reply rateLookup(Call c) {
        String number = c.param("terminationNumber");
        if (number == null || number.isEmpty()) {
            return Reply.json(400, "{\"error\":\"terminationNumber missing\"}");
        }
        String digits = number.replaceAll("[^0-9]", "");
        String best = "";
        for (String prefix : rates.keySet()) {
            if (digits.startsWith(prefix) && prefix.length() >= best.length()) {
                best = prefix;
            }
        }
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("value", rates.get(best));
        plan.put("currency", c.param("currency") == null ? "USD" : c.param("currency"));
        plan.put("type", c.param("type"));
        plan.put("terminationNumber", number);
        return Reply.ok(plan);
    }

    private synchronized Reply history(Call c, String conversationId) throws ParseException {
        String jid = c.param("jid");
        if (jid == null) {
            return Reply.json(400, "{\"error\":\"jid missing\"}");
        }
        if (!callerOwns(c, jid)) {
            return Reply.status(401);
        }
        long since = time(c.param("since"), Long.MIN_VALUE);
        long olderThan = time(c.param("olderThanOrEq"), Long.MAX_VALUE);
        int size = c.param("size") == null ? 100 : Integer.parseInt(c.param("size"));
        List<VoiceCall> found = new ArrayList<>();
        for (VoiceCall call : calls) {
            if (call.party(jid) != null && call.updated >= since && call.created <= olderThan
                    && (conversationId == null || conversationId.equals(call.conversationId))) {
                found.add(call);
            }
        }
        found.sort(Comparator.comparingLong((VoiceCall v) -> v.created).reversed());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("voiceCalls", found.subList(0, Math.min(size, found.size())));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return Reply.ok(body);
    }

    private synchronized Reply markRead(Call c) {
        String jid = c.param("jid");
        if (jid != null && !callerOwns(c, jid)) {
            return Reply.status(401);
        }
        boolean read = Boolean.parseBoolean(c.param("readStatus"));
        String ids = c.param("callIds");
        int changed = update(jid, ids == null ? new ArrayList<>() : Arrays.asList(ids.split(",")), p -> p.read = read);
        return changed < 0 ? Reply.status(400) : Reply.ok(Map.of("updated", changed));
    }

    private synchronized Reply delete(Call c) {
        String jid = c.param("jid");
        if (jid != null && !callerOwns(c, jid)) {
            return Reply.status(401);
        }
        boolean deleted = Boolean.parseBoolean(c.param("deletedStatus"));
        int changed = update(jid, c.params("callId"), p -> p.deleted = deleted);
        return changed < 0 ? Reply.status(400) : Reply.ok(Map.of("updated", changed));
    }

    private int update(String jid, List<String> callIds, java.util.function.Consumer<Party> change) {
        if (jid == null) {
            return -1;
        }

        int changed = 0;
        for (VoiceCall call : calls) {
            Party party = call.party(jid);
            if (party != null && callIds.contains(call.callid)) {
                change.accept(party);
                call.updated = System.currentTimeMillis();
                changed++;
            }
        }
        return changed;
    }

    /** Whether the request is signed in as the account whose persona has this jid. */
    private boolean callerOwns(Call c, String jid) {
        AccountEndpoints accounts = server.module(AccountEndpoints.class);
        AccountEndpoints.Account account = accounts == null ? null : accounts.caller(c);
        return account != null && jid.equalsIgnoreCase(account.persona.jid);
    }

    /** The app sends times as yyyy-MM-dd'T'HH:mm:ss.S'Z' (UTC); absent means no bound. */
    private static long time(String value, long absent) throws ParseException {
        if (value == null || value.isEmpty() || value.equals("null")) {
            return absent;
        }
        if (value.matches("-?[0-9]+")) {
            return Long.parseLong(value);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value).getTime();
    }

    private static String conversationId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "," + b : b + "," + a;
    }

    /** One call as the backend serves it. */
    public static final class VoiceCall {
        public String id;
        public String callid;
        public long created;
        public long updated;
        public String conversationId;
        public long duration;
        public double cost;
        public boolean missedCall;
        public String mediaUrl;
        public String mediaAssetType;
        public String mediaMimeType;
        public String mediaKey;
        public Party[] voiceCallParties;

        Party party(String jid) {
            for (Party party : voiceCallParties) {
                if (party.jid.equalsIgnoreCase(jid)) {
                    return party;
                }
            }
            return null;
        }
    }

    /** One side of a call, with its own read and deleted marks. */
    public static final class Party {
        public String jid;
        public boolean caller;
        public boolean read;
        public boolean deleted;

        Party(String jid, boolean caller) {
            this.jid = jid;
            this.caller = caller;
        }
    }
}
