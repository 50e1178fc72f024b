// Stand-in for the backend's MVNO (own mobile service) folder inside the loopback replacement
// server: the state of a SIM by its serial, the data balance of an active SIM and the activation of
// a SIM with its code, and a new code sent to the email a SIM was ordered with.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/** SIMs are known by serial; an unknown serial is UNKNOWN with no balance. */
public final class MvnoEndpoints implements Endpoints {

    /** One SIM of the service. */
    public static final class Sim {
        public String status = "INACTIVE";
        public long remainingBytes;
        public int statusReads;
        /** The code that activates this SIM; null for none. */
        public String activationCode;
        /** The email the SIM was ordered with; null for none. */
        public String email;
        public int codesSent;
    }

    private final Map<String, Sim> sims = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("GET", "sims/([^/]+)/status", this::status);
        server.route("GET", "sims/([^/]+)/balance", this::balance);
        server.route("POST", "sims/activate", this::activate);
        server.route("POST", "sims/code", this::sendCode);
    }

    /** Adds (or returns) the SIM with this serial, e.g. for a test. */
    public synchronized Sim sim(String serial) {
        return sims.computeIfAbsent(serial, s -> new Sim());
    }

    private synchronized Reply status(Call call) {
        if (server.module(AccountEndpoints.class).caller(call) == null) {
            return Reply.status(401);
        }
        Sim sim = sims.get(call.group(1));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", sim == null ? "UNKNOWN" : sim.status);
        if (sim != null) {
            sim.statusReads++;
        }
        return Reply.ok(body);
    }

    private synchronized Reply balance(Call call) {
        if (server.module(AccountEndpoints.class).caller(call) == null) {
            return Reply.status(401);
        }
        Sim sim = sims.get(call.group(1));
        if (sim == null || !"ACTIVE".equals(sim.status)) {
            return Reply.status(404);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("remainingBytes", sim.remainingBytes);
        return Reply.ok(body);
    }

    /**
     * Activates the SIM whose code is sent: 404 for an unknown code, 409 when already active, 422
     * when the sent last digits (simsn) don't end its serial; else
     * answers the SIM's new state.
     */
    private synchronized Reply activate(Call call) {
        if (server.module(AccountEndpoints.class).caller(call) == null) {
            return Reply.status(401);
        }
        String code = call.string("code");
        String last = call.string("simsn");
        for (Map.Entry<String, Sim> entry : sims.entrySet()) {
            Sim sim = entry.getValue();
            if (code == null || !code.equals(sim.activationCode)) {
                continue;
            }
            if ("ACTIVE".equals(sim.status)) {
                return Reply.status(409);
            }
            if (last != null && !last.isEmpty() && !entry.getKey().endsWith(last)) {
                return Reply.status(422);
            }
            sim.status = "ACTIVE";
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", sim.status);
            return Reply.ok(body);
        }
        return Reply.status(404);
    }

    /** Sends the code of the inactive SIM ordered with the email given: 404 when there is none. */
    private synchronized Reply sendCode(Call call) {
        if (server.module(AccountEndpoints.class).caller(call) == null) {
            return Reply.status(401);
        }
        String email = call.string("email");
        for (Sim sim : sims.values()) {
            if (email != null && email.equalsIgnoreCase(sim.email) && sim.activationCode != null && !"ACTIVE".equals(sim.status)) {
                sim.codesSent++;
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("status", sim.status);
                return Reply.ok(body);
            }
        }
        return Reply.status(404);
    }
}
