// Stand-in for the backend calls of the older app (com.lorlavel) that the current services have no
// route for, inside the loopback replacement server: the profile (birth date, sex), the account's
// preferences, voice enrolment, number-upgrade records, and numbers offered to take.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/**
 * Works on the persona and numbers of {@link AccountEndpoints} and the areas of
 * {@link TptnEndpoints}; what those models do not hold (birth date, preferences, voice enrolment,
 * upgrade records, offers) is kept here per account id.
 */
public final class OlderAppEndpoints implements Endpoints {

    private final Map<String, String> birthDates = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> preferences = new LinkedHashMap<>();
    private final List<String> voiceEnrolled = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> mtus = new LinkedHashMap<>();
    /** Numbers offered and not yet taken: number to the account id it was offered to. */
    private final Map<String, String> offers = new LinkedHashMap<>();
    private int nextLine = 1000;
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("PATCH", "personas/([^/]+)/profile", c -> own(c, a -> {
            synchronized (accounts()) {
                a.persona.sex = c.string("sex");
            }
            birthDates.put(a.id, c.string("birthDate"));
            return Reply.ok(Map.of("birthDate", String.valueOf(birthDates.get(a.id))));
        }));
        server.route("PATCH", "users/([^/]+)/preferences", c -> own(c, a -> {
            Map<String, Object> kept = preferences.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                kept.put(e.getKey(), e.getValue().getAsBoolean());
            }
            return Reply.ok(kept);
        }));
        server.route("POST", "users/([^/]+)/voice", c -> own(c, a -> {
            if (!voiceEnrolled.contains(a.id)) {
                voiceEnrolled.add(a.id);
            }
            return Reply.ok(Map.of("enrolled", true));
        }));
        // An upgrade is recorded against the number the account holds; without one there is none.
        server.route("POST", "users/([^/]+)/mtus", c -> own(c, a -> {
            String number = allocated(a);
            if (number == null) {
                return Reply.status(409);
            }
            Map<String, Object> mtu = new LinkedHashMap<>(BackendServer.GSON.fromJson(c.json(), Map.class));
            mtu.put("phoneNumber", number);
            mtus.computeIfAbsent(a.id, k -> new ArrayList<>()).add(mtu);
            return Reply.json(201, mtu);
        }));
        server.route("GET", "tptn/numbers", this::offer);
        server.route("POST", "tptn/confirm/([^/]+)", this::confirm);
    }

    private AccountEndpoints accounts() {
        return server.module(AccountEndpoints.class);
    }

    private interface Handler {
        Reply handle(AccountEndpoints.Account account);
    }

    /** Runs the handler for the caller when the path's id is the caller's user or persona id. */
    private synchronized Reply own(Call call, Handler handler) {
        AccountEndpoints.Account a = accounts().caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        if (a.banned || !(a.id.equals(call.group(1)) || a.persona.id.equals(call.group(1)))) {
            return Reply.status(403);
        }
        return handler.handle(a);
    }

    private String allocated(AccountEndpoints.Account a) {
        synchronized (accounts()) {
            for (Map<String, Object> tptn : a.persona.tptns) {
                if ("ALLOCATED".equals(tptn.get("status"))) {
                    return String.valueOf(tptn.get("phoneNumber"));
                }
            }
        }
        return null;
    }

    /** A free number in the area of the locale id, offered to the caller. */
    private synchronized Reply offer(Call call) {
        AccountEndpoints.Account a = accounts().caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        TptnEndpoints.Area area = call.param("localeId") == null ? null : server.module(TptnEndpoints.class).area(call.param("localeId"));
        List<String> numbers = new ArrayList<>();
        if (area != null && area.available) {
            // another exchange than the allocation by area, so the two never give the same number
            String number = "+1" + area.areaCode + "556" + (nextLine++);
            offers.put(number, a.id);
            numbers.add(number);
        }
        return Reply.ok(Map.of("phoneNumbers", numbers));
    }

    /** The caller takes a number offered to it; the number it held before is released. */
    private Reply confirm(Call call) {
        return own(call, a -> {
            String number = call.string("phoneNumber");
            if (number == null || !a.id.equals(offers.get(number))) {
                return Reply.status(409);
            }
            offers.remove(number);
            synchronized (accounts()) {
                for (Map<String, Object> tptn : a.persona.tptns) {
                    if ("ALLOCATED".equals(tptn.get("status"))) {
                        tptn.put("status", "RELEASED");
                    }
                }
                Map<String, Object> tptn = new LinkedHashMap<>();
                long now = System.currentTimeMillis();
                tptn.put("id", "t" + a.id + "-" + a.persona.tptns.size());
                tptn.put("phoneNumber", number);
                tptn.put("country", a.country);
                tptn.put("carrier", "textplus");
                tptn.put("status", "ALLOCATED");
                tptn.put("createdDate", now);
                tptn.put("lastModifiedDate", now);
                a.persona.tptns.add(0, tptn);
            }
            return Reply.json(201, Map.of("phoneNumber", number));
        });
    }

    // ---- reading state (for tests) ----

    public synchronized String birthDate(AccountEndpoints.Account a) {
        return birthDates.get(a.id);
    }

    public synchronized Map<String, Object> preferences(AccountEndpoints.Account a) {
        Map<String, Object> kept = preferences.get(a.id);
        return kept == null ? new LinkedHashMap<>() : new LinkedHashMap<>(kept);
    }

    public synchronized boolean voiceEnrolled(AccountEndpoints.Account a) {
        return voiceEnrolled.contains(a.id);
    }
}
