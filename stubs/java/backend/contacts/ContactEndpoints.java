// Stand-in for the app's REST backend: the contact endpoints of the loopback replacement server
// (matching addresses and JIDs to app users, invites, the block list). Registered in
// BackendServer.MODULES.
package backend.contacts;

import backend.AccountEndpoints;
import backend.AccountEndpoints.Account;
import backend.AccountEndpoints.Verification;
import backend.BackendServer;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.Endpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each user's block list (blocked addresses by the blocking persona's JID) and the invites
 * sent, and answers matches from the accounts of {@link AccountEndpoints}: a value matches a
 * verified e-mail or phone, a number of the persona, or the username.
 */
public final class ContactEndpoints implements Endpoints {

    /** Blocked addresses by the JID of the persona that blocked them. */
    public final Map<String, Set<String>> blocked = new LinkedHashMap<>();
    /** The bodies of the invites sent, by user id. */
    public final Map<String, List<JsonObject>> invites = new LinkedHashMap<>();

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("GET", "matchables/search/findByValueIn", this::matchValues);
        server.route("GET", "personas/search/findByJidIn", this::matchJids);
        server.route("POST", "blocklist", c -> changeBlockList(c, true));
        server.route("DELETE", "blocklist", c -> changeBlockList(c, false));
        server.route("GET", "blocklist", this::blockList);
        server.route("POST", "users/([^/]+)/invites", this::invite);
        server.route("POST", "rewards/custom_invites/([^/]+)", this::invite);
    }

    private AccountEndpoints accounts() {
        return server.module(AccountEndpoints.class);
    }

    /** A snapshot of every account the account endpoints hold. */
    @SuppressWarnings("unchecked")
    private List<Account> allAccounts() {
        AccountEndpoints endpoints = accounts();
        try {
            Field field = AccountEndpoints.class.getDeclaredField("accounts");
            field.setAccessible(true);
            synchronized (endpoints) {
                return new ArrayList<>(((Map<String, Account>) field.get(endpoints)).values());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The blocked addresses of one persona, as the user JSON lists them at login. */
    public synchronized List<String> blockedBy(String jid) {
        Set<String> set = blocked.get(jid);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    // ---- handlers ----

    private Reply matchValues(Call call) {
        if (accounts().caller(call) == null) {
            return Reply.status(401);
        }
        List<Map<String, Object>> matches = new ArrayList<>();
        for (String value : call.params("value")) {
            for (Account a : allAccounts()) {
                String type = matchType(a, value);
                if (type != null && !a.banned) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("type", type);
                    m.put("value", value);
                    m.put("persona", persona(a));
                    matches.add(m);
                }
            }
        }
        return Reply.ok(matches);
    }

    private Reply matchJids(Call call) {
        if (accounts().caller(call) == null) {
            return Reply.status(401);
        }
        List<Map<String, Object>> personas = new ArrayList<>();
        for (String jid : call.params("jid")) {
            for (Account a : allAccounts()) {
                if (a.persona.jid.equalsIgnoreCase(jid) && !a.banned) {
                    personas.add(persona(a));
                }
            }
        }
        return Reply.ok(Map.of("_embedded", Map.of("personas", personas)));
    }

    /**
     * The body is a list of entries, each with the blocking persona's JID and the contact methods
     * (addresses or objects with an address) it blocks or unblocks.
     */
    private synchronized Reply changeBlockList(Call call, boolean block) {
        Account caller = accounts().caller(call);
        if (caller == null) {
            return Reply.status(401);
        }
        JsonElement body = call.body == null || call.body.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(call.body);
        JsonArray entries = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (body.isJsonObject()) {
            entries.add(body);
        }
        for (JsonElement entry : entries) {
            if (!entry.isJsonObject()) {
                continue;
            }
            JsonObject object = entry.getAsJsonObject();
            String owner = caller.persona.jid;
            List<String> addresses = new ArrayList<>();
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                if (member.getValue().isJsonArray()) {
                    for (JsonElement method : member.getValue().getAsJsonArray()) {
                        String address = address(method);
                        if (address != null) {
                            addresses.add(address);
                        }
                    }
                } else if (member.getValue().isJsonPrimitive() && member.getKey().toLowerCase().contains("jid")) {
                    owner = member.getValue().getAsString();
                }
            }
            Set<String> set = blocked.computeIfAbsent(owner, k -> new LinkedHashSet<>());
            if (block) {
                set.addAll(addresses);
            } else {
                set.removeAll(addresses);
            }
        }
        return Reply.ok(Map.of("blockedContactMethods", blockedBy(caller.persona.jid)));
    }

    private synchronized Reply blockList(Call call) {
        Account caller = accounts().caller(call);
        return caller == null ? Reply.status(401) : Reply.ok(Map.of("blockedContactMethods", blockedBy(caller.persona.jid)));
    }

    private synchronized Reply invite(Call call) {
        Account caller = accounts().caller(call);
        if (caller == null) {
            return Reply.status(401);
        }
        JsonObject body = call.json();
        invites.computeIfAbsent(call.group(1), k -> new ArrayList<>()).add(body);
        int count = body.has("invites") && body.get("invites").isJsonArray() ? body.getAsJsonArray("invites").size() : 0;
        return Reply.ok(Map.of("invitesSent", count));
    }

    // ---- helpers ----

    /** email or phone for a verified matchable, tptn for a number of the persona, username for the handle. */
    private static String matchType(Account a, String value) {
        for (Verification v : a.verifications) {
            if (v.verified && v.value.equalsIgnoreCase(value)) {
                return v.verificationType.toLowerCase();
            }
        }
        for (Map<String, Object> tptn : a.persona.tptns) {
            if (tptn.containsValue(value)) {
                return "tptn";
            }
        }
        return value.equalsIgnoreCase(a.persona.handle) || value.equalsIgnoreCase(a.username) ? "username" : null;
    }

    private static Map<String, Object> persona(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.persona.id);
        m.put("handle", a.persona.handle);
        m.put("jid", a.persona.jid);
        m.put("firstName", a.persona.firstName);
        m.put("lastName", a.persona.lastName);
        m.put("displayName", a.persona.displayName);
        m.put("sex", a.persona.sex);
        m.put("avatarUrl", a.persona.avatarUrl);
        m.put("lastSeen", null);
        return m;
    }

    /** A contact method as the app serialises it: its address, or the address member of an object. */
    private static String address(JsonElement method) {
        if (method.isJsonPrimitive()) {
            return method.getAsString();
        }
        if (method.isJsonObject()) {
            JsonObject o = method.getAsJsonObject();
            for (String key : new String[]{"address", "jid", "value"}) {
                if (o.has(key) && o.get(key).isJsonPrimitive()) {
                    return o.get(key).getAsString();
                }
            }
        }
        return null;
    }
}
