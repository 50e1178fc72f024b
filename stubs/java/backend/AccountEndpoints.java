// Stand-in for the backend's account services (CAS ticket service, users, personas, registration,
// passwords, the older app's token login, verifications, matchables, devices, account deletion and data download) inside the
// loopback replacement server.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/**
 * Accounts live in memory. A username and password buy a ticket-granting ticket (TGT), a TGT buys
 * service tickets, and a service ticket ("Authorization: CASST ST-...") or a social token
 * ("Authorization: x-firebase-token ...", issued by the Firebase Auth stand-in) names the account
 * of a call. A banned account gets 403 everywhere.
 */
public final class AccountEndpoints implements Endpoints {

    public static final class Persona {
        public String id;
        public String jid;
        public String handle;
        public String firstName;
        public String lastName;
        public String displayName;
        public String sex;
        public String avatarUrl;
        public final List<Map<String, Object>> tptns = new ArrayList<>();

        /** The display name once one is set, else the first and last name, else the handle. */
        public String name() {
            String names = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
            return displayName != null ? displayName : names.isEmpty() ? handle : names;
        }
    }

    public static final class Verification {
        public String id;
        public String value;
        public String verificationType;
        public String code;
        public boolean verified;
    }

    public static final class Account {
        public String id;
        public String username;
        public String password;
        public String country = "US";
        public String locale = "en_US";
        public String network = "textplus";
        public String socialUid;
        public boolean banned;
        public boolean dataRequested;
        /** How many password resets were sent to the account's verified numbers and emails. */
        public int resetsSent;
        public final Persona persona = new Persona();
        public final List<Verification> verifications = new ArrayList<>();
        public final List<Map<String, Object>> devices = new ArrayList<>();
        public final long createdDate = System.currentTimeMillis();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> grantingTickets = new LinkedHashMap<>();
    private final Map<String, String> serviceTickets = new LinkedHashMap<>();
    private final Map<String, String> legacyTokens = new LinkedHashMap<>();
    private final java.util.Set<String> usedRecaptchas = new java.util.HashSet<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // CAS
        server.route("POST", "v2/ticket/ticketgranting/user", this::grantingTicket);
        server.route("POST", "v2/ticket/service", this::serviceTicket);
        server.route("POST", "v2/ticket/ticketgranting/legacy", this::legacyGrantingTicket);
        // users and personas
        server.route("GET", "me", c -> withAccount(readChanges(c), a -> Reply.ok(user(a))));
        server.route("GET", "users/([^/]+)", c -> withAccount(readChanges(c), a -> Reply.ok(user(a))));
        server.route("POST", "users", this::registerUser);
        server.route("GET", "users/search/existsByUsername", this::usernameCheck);
        server.route("PATCH", "personas/([^/]+)", this::patchPersona);
        // The persona of one JID, as {"persona": {...}} (GetPersonaByJidResponse).
        server.route("GET", "personas(?:/search/findOneByJid)?", c -> withAccount(c, a -> {
            Account owner = byJid(c.param("jid"));
            return owner == null ? Reply.status(404) : Reply.ok(Map.of("persona", persona(owner.persona)));
        }));
        // passwords
        server.route("POST", "users/([^/]+)/password", this::changePassword);
        server.route("POST", "verifiedInfo/passwordReset", this::passwordReset);
        server.route("POST", "resetPassword/([^/]+)", this::passwordReset);
        // verifications and matchables
        server.route("POST", "verifications", this::sendVerification);
        server.route("DELETE", "verifications/([^/]+)", this::deleteVerification);
        server.route("POST", "verifiedInfo/confirmEmail/([^/]+)", c -> confirm(c, "EMAIL", c.group(1), null));
        // The phone number and the code come in either order.
        server.route("POST", "verifiedInfo/confirmPhone/([^/]+)/([^/]+)", c -> c.group(1).matches("\\d{4}")
                ? confirm(c, "PHONE", c.group(1), c.group(2)) : confirm(c, "PHONE", c.group(2), c.group(1)));
        server.route("GET", "users/([^/]+)/matchables", c -> withAccount(c, a -> Reply.ok(matchables(a))));
        server.route("DELETE", "matchables/([^/]+)", this::deleteMatchable);
        // balances
        server.route("GET", "users/([^/]+)/balances", c -> withAccount(c, a -> Reply.ok(new ArrayList<>())));
        // devices
        server.route("POST", "v2/devices", this::registerDevice);
        server.route("GET", "users/([^/]+)/devices", c -> withAccount(c, a -> {
            JsonObject data = new JsonObject();
            data.add("devices", BackendServer.GSON.toJsonTree(a.devices));
            JsonObject body = new JsonObject();
            body.add("data", data);
            return Reply.ok(body);
        }));
        server.route("PATCH", "v2/devices/([^/]+)/([^/]+)/([^/]+)", this::updateDevice);
        server.route("PATCH", "v2/devices/([^/]+)/([^/]+)/([^/]+)/logout", this::logoutDevice);
        // social accounts
        server.route("POST", "registration/social", this::registerSocial);
        server.route("POST", "migration/social", this::migrateSocial);
        // the reCAPTCHA check of the registration form (a cloud function)
        server.route("POST", "(?:functions/)?checkRecaptcha", this::checkRecaptcha);
        // account removal and data download
        server.route("POST", "user/delete", c -> withAccount(c, a -> {
            removeAccount(a);
            return Reply.status(204);
        }));
        server.route("DELETE", "user/delete", c -> withAccount(c, a -> {
            removeAccount(a);
            return Reply.status(204);
        }));
        server.route("POST", "user/content", c -> withAccount(c, a -> {
            a.dataRequested = true;
            return Reply.status(202);
        }));
    }

    // ---- seeding and reading state (for tests and for other endpoint groups) ----

    /** Creates an account with a persona and a number, as registration does. */
    public synchronized Account addAccount(String username, String password) {
        Account a = new Account();
        a.id = String.valueOf(ids.incrementAndGet());
        a.username = username;
        a.password = password;
        a.persona.id = "p" + a.id;
        a.persona.handle = username;
        a.persona.jid = username + "@app.example";
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(String username) {
        for (Account a : accounts.values()) {
            if (username.equalsIgnoreCase(a.username)) {
                return a;
            }
        }
        return null;
    }

    /** Whether the account holds any ticket (a signed-in device). */
    public synchronized boolean hasSession(Account a) {
        return grantingTickets.containsValue(a.id) || serviceTickets.containsValue(a.id);
    }

    /** Adds a verified email or phone number ("EMAIL" or "PHONE") to the account. */
    public synchronized Verification addVerified(Account a, String value, String type) {
        Verification v = new Verification();
        v.id = "v" + ids.incrementAndGet();
        v.value = value;
        v.verificationType = type;
        v.verified = true;
        a.verifications.add(v);
        return v;
    }

    /** The account signed up with the social account uid, or null. */
    public synchronized Account socialAccount(String uid) {
        return bySocialUid(uid);
    }

    /** The account a call's Authorization header names, or null. */
    public synchronized Account caller(Call call) {
        String auth = call.header("Authorization");
        if (auth == null) {
            return null;
        }
        if (auth.startsWith("CASST ")) {
            String id = serviceTickets.get(auth.substring("CASST ".length()).trim());
            return id == null ? null : accounts.get(id);
        }
        if (auth.startsWith("x-firebase-token ")) {
            return bySocialUid(socialUid(auth.substring("x-firebase-token ".length()).trim()));
        }
        return null;
    }

    /** The last code sent to value (what the user would read in the email or SMS). */
    public synchronized String lastCode(String value) {
        String code = null;
        for (Account a : accounts.values()) {
            for (Verification v : a.verifications) {
                if (v.value.equals(value)) {
                    code = v.code;
                }
            }
        }
        return code;
    }

    // ---- handlers ----

    private interface AccountHandler {
        Reply handle(Account account) throws Exception;
    }

    private Reply withAccount(Call call, AccountHandler handler) throws Exception {
        Account a = caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        if (a.banned) {
            return Reply.status(403);
        }
        synchronized (this) {
            return handler.handle(a);
        }
    }

    private synchronized Reply grantingTicket(Call call) {
        Account a = account(String.valueOf(call.string("username")));
        if (a == null || !a.password.equals(call.string("password"))) {
            return Reply.status(401);
        }
        if (a.banned) {
            return Reply.status(403);
        }
        String tgt = "TGT-" + UUID.randomUUID();
        grantingTickets.put(tgt, a.id);
        return Reply.json(201, ticket(tgt));
    }

    /** An older-app user: its stored token names the username it had there. */
    public synchronized void addLegacyUser(String token, String username) {
        legacyTokens.put(token, username);
    }

    /**
     * The older app's token buys a TGT. Its user is migrated: to the account of the same username,
     * or to one created here (registered) with the country and locale sent.
     */
    private synchronized Reply legacyGrantingTicket(Call call) {
        String username = legacyTokens.get(String.valueOf(call.string("token")));
        if (username == null) {
            return Reply.status(401);
        }
        Account a = account(username);
        boolean registered = a == null;
        if (registered) {
            a = addAccount(username, UUID.randomUUID().toString());
            if (call.string("country") != null) {
                a.country = call.string("country");
            }
            if (call.string("locale") != null) {
                a.locale = call.string("locale");
            }
        }
        if (a.banned) {
            return Reply.status(403);
        }
        String tgt = "TGT-" + UUID.randomUUID();
        grantingTickets.put(tgt, a.id);
        Map<String, Object> body = ticket(tgt);
        body.put("registered", registered);
        body.put("migrated", true);
        return Reply.json(201, body);
    }

    private synchronized Reply serviceTicket(Call call) {
        String id = grantingTickets.get(String.valueOf(call.string("ticketGrantingTicket")));
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            return Reply.status(401);
        }
        if (a.banned) {
            return Reply.status(403);
        }
        String st = "ST-" + UUID.randomUUID();
        serviceTickets.put(st, a.id);
        return Reply.json(201, ticket(st));
    }

    private synchronized Reply registerUser(Call call) {
        String username = call.string("username");
        String password = call.string("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return Reply.status(400);
        }
        if (account(username) != null) {
            return Reply.status(409);
        }
        Account a = addAccount(username, password);
        fillPersona(a, call.json());
        return Reply.json(201, user(a)).header("Location", server.baseUrl() + "users/" + a.id);
    }

    private synchronized Reply usernameCheck(Call call) {
        String username = call.param("username");
        return Reply.ok(String.valueOf(username != null && account(username) != null));
    }

    private Reply patchPersona(Call call) throws Exception {
        return withAccount(call, a -> {
            if (!a.persona.id.equals(call.group(1))) {
                return Reply.status(403);
            }
            JsonObject json = call.json();
            fillPersona(a, json);
            if (json.has("avatarUrl") && !json.get("avatarUrl").isJsonNull()) {
                a.persona.avatarUrl = json.get("avatarUrl").getAsString();
            }
            return Reply.ok(persona(a.persona));
        });
    }

    private Reply changePassword(Call call) throws Exception {
        return withAccount(call, a -> {
            String oldPassword = call.string("oldPassword");
            String newPassword = call.string("newPassword");
            String confirm = call.string("confirmPassword");
            // Refusals carry no body: the app reads this reply as a plain string.
            if (!a.password.equals(oldPassword)) {
                return Reply.status(400);
            }
            if (newPassword == null || newPassword.isEmpty() || (confirm != null && !confirm.equals(newPassword))) {
                return Reply.status(400);
            }
            a.password = newPassword;
            return Reply.status(204);
        });
    }

    /** Lists, masked, where the account of a username (or email) can receive its reset. */
    private synchronized Reply passwordReset(Call call) {
        String value = call.groups.length > 0 ? call.group(1) : call.string("value");
        Account a = value == null ? null : account(value);
        if (a == null) {
            for (Account each : accounts.values()) {
                for (Verification v : each.verifications) {
                    if (v.verified && v.value.equalsIgnoreCase(String.valueOf(value))) {
                        a = each;
                    }
                }
            }
        }
        if (a == null) {
            return Reply.status(404);
        }
        List<String> phones = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        for (Verification v : a.verifications) {
            if (v.verified) {
                (v.verificationType.equals("PHONE") ? phones : emails).add(v.value);
            }
        }
        a.resetsSent++;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("phoneNumberLists", phones);
        body.put("emailLists", emails);
        return Reply.ok(body);
    }

    private Reply sendVerification(Call call) throws Exception {
        return withAccount(call, a -> {
            JsonObject json = call.json();
            String value = json.has("value") ? json.get("value").getAsString() : null;
            String type = json.has("verificationType") ? json.get("verificationType").getAsString()
                    : (value != null && value.contains("@") ? "EMAIL" : "PHONE");
            // An email confirmed by code (EMAIL_CODE) is an email verification.
            type = type.startsWith("EMAIL") ? "EMAIL" : "PHONE";
            if (value == null || value.isEmpty()) {
                return Reply.status(400);
            }
            Verification v = null;
            for (Verification each : a.verifications) {
                if (each.value.equals(value)) {
                    v = each;
                }
            }
            if (v == null) {
                v = new Verification();
                v.id = "v" + ids.incrementAndGet();
                v.value = value;
                v.verificationType = type;
                a.verifications.add(v);
            }
            // A resend issues a new code; the app's code screens take four digits.
            String previous = v.code;
            do {
                v.code = String.format("%04d", new java.util.Random().nextInt(10000));
            } while (v.code.equals(previous));
            v.verified = false;
            return Reply.json(201, verification(v));
        });
    }

    private Reply deleteVerification(Call call) throws Exception {
        return withAccount(call, a -> {
            boolean removed = a.verifications.removeIf(v -> v.id.equals(call.group(1)));
            return Reply.status(removed ? 204 : 404);
        });
    }

    /** Confirms the pending verification of type with this code (and, for a phone, this number). */
    private Reply confirm(Call call, String type, String code, String number) throws Exception {
        return withAccount(call, a -> {
            for (Verification v : a.verifications) {
                if (v.verificationType.equals(type) && code.equals(v.code) && !v.verified
                        && (number == null || v.value.replaceAll("[^0-9]", "").endsWith(number.replaceAll("[^0-9]", "")))) {
                    v.verified = true;
                    return Reply.ok(verification(v));
                }
            }
            return Reply.json(400, error("INVALID_CODE"));
        });
    }

    private Reply deleteMatchable(Call call) throws Exception {
        return withAccount(call, a -> {
            boolean removed = a.verifications.removeIf(v -> v.verified && v.id.equals(call.group(1)));
            return Reply.status(removed ? 204 : 404);
        });
    }

    private Reply registerDevice(Call call) throws Exception {
        return withAccount(call, a -> {
            Map<String, Object> device = BackendServer.GSON.fromJson(call.body.isEmpty() ? "{}" : call.body, Map.class);
            device.put("createdDate", String.valueOf(System.currentTimeMillis()));
            a.devices.removeIf(d -> String.valueOf(d.get("deviceUDID")).equals(String.valueOf(device.get("deviceUDID"))));
            a.devices.add(device);
            return Reply.json(201, device);
        });
    }

    private Reply updateDevice(Call call) throws Exception {
        return withAccount(call, a -> {
            Map<String, Object> device = find(a, call.group(3));
            if (device == null) {
                return Reply.status(404);
            }
            device.putAll(BackendServer.GSON.fromJson(call.body.isEmpty() ? "{}" : call.body, Map.class));
            return Reply.ok(device);
        });
    }

    private Reply logoutDevice(Call call) throws Exception {
        Account a = caller(call);
        Reply reply = withAccount(call, account -> {
            // The app puts the device id second or third in the path, depending on the caller.
            Map<String, Object> device = find(account, call.group(3));
            if (device == null) {
                device = find(account, call.group(2));
            }
            if (device != null) {
                device.put("pushEnabled", false);
            }
            return Reply.status(204);
        });
        if (a != null && reply.status == 204) {
            synchronized (this) {
                serviceTickets.values().removeIf(a.id::equals);
                grantingTickets.values().removeIf(a.id::equals);
            }
        }
        return reply;
    }

    /** New account for a social sign-in: the x-reg-token header carries the social token. */
    private synchronized Reply registerSocial(Call call) {
        String uid = socialUid(regToken(call));
        if (uid == null) {
            return Reply.json(400, error("INVALID_SOCIAL_TOKEN"));
        }
        Account a = bySocialUid(uid);
        if (a == null) {
            a = addAccount("social" + ids.incrementAndGet(), UUID.randomUUID().toString());
            a.socialUid = uid;
            fillPersona(a, call.json());
            return Reply.json(201, user(a));
        }
        return a.banned ? Reply.status(403) : Reply.ok(user(a));
    }

    /** Links the calling (password) account to the social account of x-reg-token. */
    private Reply migrateSocial(Call call) throws Exception {
        return withAccount(call, a -> {
            String uid = socialUid(regToken(call));
            if (uid == null) {
                return Reply.json(400, error("INVALID_SOCIAL_TOKEN"));
            }
            Account other = bySocialUid(uid);
            if (other != null && other != a) {
                return Reply.json(409, error("SOCIAL_ACCOUNT_IN_USE"));
            }
            a.socialUid = uid;
            return Reply.ok(user(a));
        });
    }

    /**
     * Accepts the tokens of the SafetyNet stand-in ("recaptcha:<site key>:<n>", non-empty site
     * key), each once.
     */
    private synchronized Reply checkRecaptcha(Call call) {
        String token = null;
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("recaptcha_response=")) {
                token = java.net.URLDecoder.decode(pair.substring("recaptcha_response=".length()), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        String[] parts = token == null ? new String[0] : token.split(":");
        boolean success = parts.length == 3 && parts[0].equals("recaptcha") && !parts[1].isEmpty() && usedRecaptchas.add(token);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", success);
        return Reply.ok(body);
    }

    // ---- helpers ----

    private void removeAccount(Account a) {
        accounts.remove(a.id);
        serviceTickets.values().removeIf(a.id::equals);
        grantingTickets.values().removeIf(a.id::equals);
    }

    private static Map<String, Object> find(Account a, String udid) {
        for (Map<String, Object> d : a.devices) {
            if (udid.equals(String.valueOf(d.get("deviceUDID")))) {
                return d;
            }
        }
        return null;
    }

    private static String regToken(Call call) {
        String token = call.header("x-reg-token");
        if (token == null) {
            return null;
        }
        // The app sends "x-firebase-token <token>".
        return token.startsWith("x-firebase-token ") ? token.substring("x-firebase-token ".length()).trim() : token.trim();
    }

    /**
     * The Firebase Auth stand-in issues tokens of the form "firebase:<uid>:<n>"; any other form is
     * not a valid social token.
     */
    static String socialUid(String token) {
        if (token == null || !token.startsWith("firebase:")) {
            return null;
        }
        String[] parts = token.split(":");
        return parts.length >= 2 && !parts[1].isEmpty() ? parts[1] : null;
    }

    private Account bySocialUid(String uid) {
        if (uid == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (uid.equals(a.socialUid)) {
                return a;
            }
        }
        return null;
    }

    private Account byJid(String jid) {
        for (Account a : accounts.values()) {
            if (a.persona.jid.equalsIgnoreCase(String.valueOf(jid))) {
                return a;
            }
        }
        return null;
    }

    private static void fillPersona(Account a, JsonObject json) {
        if (json.has("firstName") && !json.get("firstName").isJsonNull()) {
            a.persona.firstName = json.get("firstName").getAsString();
        }
        if (json.has("lastName") && !json.get("lastName").isJsonNull()) {
            a.persona.lastName = json.get("lastName").getAsString();
        }
        if (json.has("displayName") && !json.get("displayName").isJsonNull()) {
            a.persona.displayName = json.get("displayName").getAsString();
        }
        if (json.has("country") && !json.get("country").isJsonNull()) {
            a.country = json.get("country").getAsString();
        }
    }

    private static Map<String, Object> ticket(String ticket) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ticket", ticket);
        return body;
    }

    private static Map<String, Object> error(String error) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        return body;
    }

    private static Map<String, Object> persona(Persona p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("handle", p.handle);
        m.put("jid", p.jid);
        m.put("firstName", p.firstName);
        m.put("lastName", p.lastName);
        m.put("displayName", p.displayName);
        m.put("sex", p.sex);
        m.put("avatarUrl", p.avatarUrl);
        m.put("tptns", p.tptns);
        return m;
    }

    private static Map<String, Object> verification(Verification v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("value", v.value);
        m.put("verificationType", v.verificationType);
        m.put("verified", v.verified);
        return m;
    }

    /** The user JSON of GET me?projection=downsized1 (UserWithPersonasResponse.User). */
    public Map<String, Object> user(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("locale", a.locale);
        m.put("country", a.country);
        m.put("currency", "USD");
        m.put("network", a.network);
        m.put("status", a.banned ? "BANNED" : "ACTIVE");
        m.put("createdDate", a.createdDate);
        Map<String, Object> credential = new LinkedHashMap<>();
        credential.put("username", a.username);
        m.put("credential", credential);
        m.put("primaryPersona", persona(a.persona));
        m.put("personas", List.of(persona(a.persona)));
        List<Map<String, Object>> matchables = new ArrayList<>();
        List<Map<String, Object>> verifications = new ArrayList<>();
        for (Verification v : a.verifications) {
            verifications.add(verification(v));
            if (v.verified) {
                Map<String, Object> mm = new LinkedHashMap<>();
                mm.put("status", "VERIFIED");
                mm.put("type", v.verificationType.equals("PHONE") ? "PHONE" : "EMAIL");
                mm.put("value", v.value);
                matchables.add(mm);
            }
        }
        m.put("matchables", matchables);
        m.put("verifications", verifications);
        m.put("entitlements", entitlements(a));
        m.put("balances", balances(a));
        m.put("subscriptions", new ArrayList<>());
        // the block list the contact endpoints keep for the persona, as the app reads it at sign-in
        Map<String, Object> blocks = new LinkedHashMap<>();
        blocks.put("personaJid", a.persona.jid);
        blocks.put("blockList", server.module(backend.contacts.ContactEndpoints.class).blockedBy(a.persona.jid));
        m.put("blockedJids", List.of(blocks));
        m.put("devices", a.devices);
        return m;
    }

    /** A store entitlement runs a month from when the account first held it. */
    public static final long ENTITLEMENT_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final Map<String, Long> entitlementStarts = new LinkedHashMap<>();

    /** The store ledger's entitlements of the account, each with its expiry. */
    private synchronized List<Map<String, Object>> entitlements(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String code : backend.store.StoreLedger.entitlements(a.id)) {
            long start = entitlementStarts.computeIfAbsent(a.id + "/" + code, k -> System.currentTimeMillis());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", code);
            m.put("skuId", code);
            m.put("skuName", code);
            m.put("createdDate", start);
            m.put("lastModifiedDate", start);
            m.put("expirationDate", start + ENTITLEMENT_MILLIS);
            list.add(m);
        }
        return list;
    }

    /** Makes a held entitlement start at the given time (a test ages it past its expiry). */
    public synchronized void setEntitlementStart(Account a, String code, long start) {
        entitlementStarts.put(a.id + "/" + code, start);
    }

    /** The store ledger's credit balance and the number-change count of the number module. */
    private List<Map<String, Object>> balances(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("balanceType", "CREDIT");
        credit.put("creditType", "CREDIT");
        credit.put("currencyType", "USD");
        credit.put("value", backend.store.StoreLedger.balance(a.id));
        credit.put("createdDate", a.createdDate);
        credit.put("lastModifiedDate", a.createdDate);
        list.add(credit);
        Map<String, Object> changes = changeBalances.get(a.id);
        if (changes == null) {
            changes = new LinkedHashMap<>();
            changes.put("balanceType", "NUM_NPTN_CHANGED");
            changes.put("currencyType", "COUNT");
            changes.put("value", 0.0);
            changes.put("createdDate", 0L);
            changes.put("lastModifiedDate", 0L);
        }
        list.add(changes);
        return list;
    }

    /** The number module's change balance per account id, as last read by readChanges. */
    private final Map<String, Map<String, Object>> changeBalances = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Reads the caller's number-change balance from the number module before this group's lock
     * is taken (that module takes its lock and then this group's, so the order stays one way).
     */
    private Call readChanges(Call call) {
        Account a = caller(call);
        if (a != null) {
            changeBalances.put(a.id, server.module(TptnEndpoints.class).changeBalance(a.id));
        }
        return call;
    }

    /** Matchables in the REST-collection form, each with its self link (a URI template). */
    private Map<String, Object> matchables(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Verification v : a.verifications) {
            if (!v.verified) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("value", v.value);
            m.put("type", v.verificationType);
            m.put("status", "VERIFIED");
            Map<String, Object> self = new LinkedHashMap<>();
            self.put("href", server.baseUrl() + "matchables/" + v.id + "{?projection}");
            self.put("templated", true);
            m.put("_links", Map.of("self", self));
            list.add(m);
        }
        return Map.of("_embedded", Map.of("matchables", list));
    }
}
