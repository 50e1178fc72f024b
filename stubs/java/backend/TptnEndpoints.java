// Stand-in for the backend's own-number (TPTN) service inside the loopback replacement server: the
// states and area codes a number can be taken in, the allocation of a new number to a persona, and
// the reclaim of a persona's earlier number.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/**
 * Numbers live on the persona of {@link AccountEndpoints} (its tptns list, current number first), so
 * the user JSON shows them. Each allocation for a persona that already holds a number counts as a
 * number change and releases the earlier number; the count is what the app reads as the
 * NUM_NPTN_CHANGED balance. A RECLAIMED number (taken back by the service) is one the app asks back
 * through the reallocate route.
 */
public final class TptnEndpoints implements Endpoints {

    /** One area a number can be taken in. */
    public static final class Area {
        public final String localeId;
        public final String country;
        public final String divisionLabel;
        public final String subdivisionLabel;
        public final String areaCode;
        public boolean available = true;

        Area(String country, String divisionLabel, String areaCode, String city) {
            this.localeId = country + "-" + areaCode;
            this.country = country;
            this.divisionLabel = divisionLabel;
            this.subdivisionLabel = areaCode + " " + city;
            this.areaCode = areaCode;
        }
    }

    private final Map<String, Area> areas = new LinkedHashMap<>();
    private final Map<String, Integer> changes = new LinkedHashMap<>();
    private int nextLine = 1000;
    private BackendServer server;

    public TptnEndpoints() {
        add(new Area("US", "Texas", "512", "Austin"));
        add(new Area("US", "Texas", "214", "Dallas"));
        add(new Area("US", "California", "415", "San Francisco"));
        add(new Area("US", "California", "213", "Los Angeles"));
        add(new Area("US", "New York", "212", "Manhattan"));
        add(new Area("CA", "Ontario", "416", "Toronto"));
        add(new Area("CA", "Quebec", "514", "Montreal"));
    }

    private void add(Area area) {
        areas.put(area.localeId, area);
    }

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("GET", "tptnLocales", this::locales);
        server.route("POST", "tptn/allocate/([^/]+)", this::allocate);
        server.route("POST", "tptn/reallocate/([^/]+)/([^/]+)", this::reclaim);
    }

    /** The area of a locale id, e.g. to mark it unavailable in a test. */
    public synchronized Area area(String localeId) {
        return areas.get(localeId);
    }

    /** How many times the account changed its number. */
    public synchronized int changes(String accountId) {
        Integer n = changes.get(accountId);
        return n == null ? 0 : n;
    }

    /**
     * The account's number-change count as the user JSON lists it among the balances (the app
     * reads it as the NUM_NPTN_CHANGED balance for the number-change limit).
     */
    public synchronized Map<String, Object> changeBalance(String accountId) {
        Map<String, Object> balance = new LinkedHashMap<>();
        balance.put("balanceType", "NUM_NPTN_CHANGED");
        balance.put("currencyType", "COUNT");
        balance.put("value", (double) changes(accountId));
        balance.put("createdDate", 0L);
        balance.put("lastModifiedDate", 0L);
        return balance;
    }

    private AccountEndpoints accounts() {
        return server.module(AccountEndpoints.class);
    }

    private synchronized Reply locales(Call call) {
        if (accounts().caller(call) == null) {
            return Reply.status(401);
        }
        String country = call.param("country");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Area area : areas.values()) {
            if (country == null || country.isEmpty() || area.country.equalsIgnoreCase(country)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("localeId", area.localeId);
                m.put("country", area.country);
                m.put("divisionLabel", area.divisionLabel);
                m.put("subdivisionLabel", area.subdivisionLabel);
                m.put("available", area.available);
                list.add(m);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("responseCountry", country == null ? "" : country.toUpperCase());
        body.put("tptnLocales", list);
        return Reply.ok(body);
    }

    private Reply allocate(Call call) {
        AccountEndpoints.Account a = accounts().caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        if (a.banned || !a.persona.id.equals(call.group(1))) {
            return Reply.status(403);
        }
        JsonObject json = call.json();
        String localeId = json.has("localeId") && !json.get("localeId").isJsonNull() ? json.get("localeId").getAsString() : null;
        synchronized (this) {
            Area area = localeId == null ? null : areas.get(localeId);
            if (area == null) {
                return Reply.status(400);
            }
            if (!area.available) {
                return Reply.status(409);
            }
            boolean change = false;
            synchronized (accounts()) {
                for (Map<String, Object> tptn : a.persona.tptns) {
                    if ("ALLOCATED".equals(tptn.get("status"))) {
                        // given up by the change: not RECLAIMED, which the app asks back at each user load
                        tptn.put("status", "RELEASED");
                        tptn.put("lastModifiedDate", System.currentTimeMillis());
                        change = true;
                    }
                }
                String number = "+1" + area.areaCode + "555" + (nextLine++);
                Map<String, Object> tptn = new LinkedHashMap<>();
                long now = System.currentTimeMillis();
                tptn.put("id", "t" + a.id + "-" + a.persona.tptns.size());
                tptn.put("phoneNumber", number);
                tptn.put("country", area.country);
                tptn.put("carrier", "textplus");
                tptn.put("status", "ALLOCATED");
                tptn.put("lastUse", now);
                tptn.put("createdDate", now);
                tptn.put("lastModifiedDate", now);
                a.persona.tptns.add(0, tptn);
                if (change) {
                    changes.put(a.id, changes(a.id) + 1);
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("phoneNumber", number);
                return Reply.json(201, body);
            }
        }
    }

    private Reply reclaim(Call call) {
        AccountEndpoints.Account a = accounts().caller(call);
        if (a == null) {
            return Reply.status(401);
        }
        if (a.banned || !a.persona.id.equals(call.group(1))) {
            return Reply.status(403);
        }
        synchronized (accounts()) {
            Map<String, Object> wanted = null;
            for (Map<String, Object> tptn : a.persona.tptns) {
                if (call.group(2).equals(tptn.get("id"))) {
                    wanted = tptn;
                }
            }
            if (wanted == null) {
                return Reply.status(404);
            }
            for (Map<String, Object> tptn : a.persona.tptns) {
                if (tptn == wanted || "ALLOCATED".equals(tptn.get("status"))) {
                    tptn.put("status", tptn == wanted ? "ALLOCATED" : "RELEASED");
                }
            }
            a.persona.tptns.remove(wanted);
            a.persona.tptns.add(0, wanted);
            return Reply.ok(new LinkedHashMap<>());
        }
    }
}
