// Stand-in for the older app's communities service inside the loopback replacement server:
// communities with an owner, members (approved or pending), join and invite rules and
// notification choices, kept in memory.
package backend.communities;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.AccountEndpoints;
import backend.AccountEndpoints.Account;
import backend.BackendServer;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.Endpoints;

/**
 * A community is named once (names compare ignoring case) and holds at most 100 members. Join type
 * 0 takes anyone in at once, any other type leaves a request pending for the owner. Only the owner
 * changes or deletes a community. Every call names its account by its ticket.
 */
public final class CommunityEndpoints implements Endpoints {

    public static final int MAX_MEMBERS = 100;
    private static final int PAGE_SIZE = 25;

    public static final class Community {
        public String id;
        public String name;
        public String description;
        public int joinType;
        public int inviteType;
        public Account owner;
        /** Account id to "approved" or "pending", in joining order. */
        public final Map<String, String> members = new LinkedHashMap<>();
        public final Map<String, Account> accounts = new LinkedHashMap<>();
        public final Set<String> notified = new LinkedHashSet<>();

        int approved() {
            int n = 0;
            for (String status : members.values()) {
                if ("approved".equals(status)) {
                    n++;
                }
            }
            return n;
        }
    }

    private final Map<String, Community> communities = new LinkedHashMap<>();
    private int ids = 500;
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // The featured page: one category that lists every community, with links the app's
        // featured screen reads ("community:" and the name).
        server.route("GET", "featured-communities/?", c -> new Reply(200,
                "<featured><cdescription>Featured communities</cdescription><ul><li><a href=\"/all\">All communities</a></li></ul></featured>"));
        server.route("GET", "featured-communities/all", c -> {
            StringBuilder page = new StringBuilder("<html><body><ul>");
            synchronized (this) {
                for (Community g : communities.values()) {
                    page.append("<li><h4><a href=\"community:").append(g.name).append("\">").append(g.name).append("</a></h4></li>");
                }
            }
            return new Reply(200, page.append("</ul></body></html>").toString());
        });
        server.route("GET", "communities/search", c -> withCaller(c, a -> search(c)));
        server.route("POST", "communities", c -> withCaller(c, a -> create(c, a)));
        server.route("GET", "communities", c -> withCaller(c, a -> {
            List<Community> mine = new ArrayList<>();
            for (Community g : communities.values()) {
                if (g.members.containsKey(a.id)) {
                    mine.add(g);
                }
            }
            return Reply.ok(page(mine, 0, mine.size()));
        }));
        server.route("GET", "communities/([^/]+)", c -> withCommunity(c, (a, g) -> Reply.ok(details(g, a))));
        server.route("PATCH", "communities/([^/]+)", c -> withCommunity(c, (a, g) -> {
            if (g.owner != a) {
                return Reply.status(403);
            }
            JsonObject body = c.json();
            if (body.has("description") && !body.get("description").isJsonNull()) {
                g.description = body.get("description").getAsString();
            }
            if (body.has("joinType")) {
                g.joinType = body.get("joinType").getAsInt();
            }
            if (body.has("inviteType")) {
                g.inviteType = body.get("inviteType").getAsInt();
            }
            return Reply.ok(details(g, a));
        }));
        server.route("DELETE", "communities/([^/]+)", c -> withCommunity(c, (a, g) -> {
            if (g.owner != a) {
                return Reply.status(403);
            }
            communities.remove(g.id);
            return Reply.status(204);
        }));
        server.route("POST", "communities/([^/]+)/members", c -> withCommunity(c, (a, g) -> {
            if (!g.members.containsKey(a.id)) {
                if (g.approved() >= MAX_MEMBERS) {
                    return Reply.status(409);
                }
                g.members.put(a.id, g.joinType == 0 ? "approved" : "pending");
                g.accounts.put(a.id, a);
                g.notified.add(a.id);
            }
            return Reply.ok(details(g, a));
        }));
        server.route("DELETE", "communities/([^/]+)/members", c -> withCommunity(c, (a, g) -> {
            g.members.remove(a.id);
            g.notified.remove(a.id);
            return Reply.status(204);
        }));
        server.route("GET", "communities/([^/]+)/members", c -> withCommunity(c, (a, g) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> e : g.members.entrySet()) {
                Account member = g.accounts.get(e.getKey());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", member.id);
                m.put("username", member.username);
                m.put("nickname", member.persona.name());
                m.put("status", e.getValue());
                list.add(m);
            }
            return Reply.ok(list);
        }));
        server.route("PUT", "communities/([^/]+)/notifications", c -> withCommunity(c, (a, g) -> {
            if (!g.members.containsKey(a.id)) {
                return Reply.status(403);
            }
            JsonObject body = c.json();
            if (body.has("enabled") && body.get("enabled").getAsBoolean()) {
                g.notified.add(a.id);
            } else {
                g.notified.remove(a.id);
            }
            return Reply.status(204);
        }));
    }

    // ---- seeding and reading state (for tests) ----

    /** Creates a community owned by the account, as the create call does. */
    public synchronized Community addCommunity(Account owner, String name, String description, int joinType, int inviteType) {
        Community g = new Community();
        g.id = "g" + (++ids);
        g.name = name;
        g.description = description == null ? "" : description;
        g.joinType = joinType;
        g.inviteType = inviteType;
        g.owner = owner;
        g.members.put(owner.id, "approved");
        g.accounts.put(owner.id, owner);
        g.notified.add(owner.id);
        communities.put(g.id, g);
        return g;
    }

    public synchronized Community community(String idOrName) {
        Community g = communities.get(idOrName);
        if (g == null) {
            for (Community c : communities.values()) {
                if (c.name.equalsIgnoreCase(idOrName)) {
                    return c;
                }
            }
        }
        return g;
    }

    // ---- handlers ----

    private interface CallerHandler {
        Reply handle(Account caller) throws Exception;
    }

    private interface CommunityHandler {
        Reply handle(Account caller, Community community) throws Exception;
    }

    private Reply withCaller(Call call, CallerHandler handler) throws Exception {
        Account a = server.module(AccountEndpoints.class).caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        synchronized (this) {
            return handler.handle(a);
        }
    }

    private Reply withCommunity(Call call, CommunityHandler handler) throws Exception {
        return withCaller(call, a -> {
            Community g = community(java.net.URLDecoder.decode(call.group(1), "UTF-8"));
            return g == null ? Reply.status(404) : handler.handle(a, g);
        });
    }

    private Reply create(Call call, Account a) {
        String name = call.string("name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.status(400);
        }
        if (community(name) != null) {
            return Reply.status(409);
        }
        JsonObject body = call.json();
        Community g = addCommunity(a, name.trim(), call.string("description"),
                body.has("joinType") ? body.get("joinType").getAsInt() : 0,
                body.has("inviteType") ? body.get("inviteType").getAsInt() : 0);
        return Reply.json(201, details(g, a));
    }

    private Reply search(Call call) {
        String text = call.param("name") == null ? "" : call.param("name").toLowerCase();
        int offset = call.param("offset") == null ? 0 : Integer.parseInt(call.param("offset"));
        List<Community> found = new ArrayList<>();
        for (Community g : communities.values()) {
            if (g.name.toLowerCase().contains(text)) {
                found.add(g);
            }
        }
        return Reply.ok(page(found, offset, PAGE_SIZE));
    }

    private static Map<String, Object> page(List<Community> found, int offset, int size) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + size; i++) {
            Community g = found.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("owner", g.owner.username);
            m.put("ownerId", g.owner.id);
            m.put("numMembers", g.approved());
            m.put("pendingCount", g.members.size() - g.approved());
            m.put("postCount", 0);
            m.put("description", g.description);
            page.add(m);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("total", found.size());
        body.put("communities", page);
        return body;
    }

    private static Map<String, Object> details(Community g, Account caller) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("owner", g.owner.username);
        m.put("ownerRealName", g.owner.persona.name());
        m.put("numMembers", g.approved());
        String status = g.members.get(caller.id);
        m.put("isMember", status == null ? "none" : status);
        m.put("description", g.description);
        m.put("joinType", g.joinType);
        m.put("inviteType", g.inviteType);
        m.put("rcvNotify", Boolean.toString(g.notified.contains(caller.id)));
        return m;
    }
}
