// Stand-in for IPQualityScore's mobile tracker service (the device fraud scores its SDK asks for),
// inside the loopback replacement server: the score it holds for a device, 0 (a clean device)
// for one it has no score for.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;

/** Scores are kept by the device's id (its Android id), as the service knows devices. */
public final class FraudEndpoints implements Endpoints {

    private final Map<String, Double> scores = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.route("GET", "ipqs/mobile/([^/]+)", this::check);
    }

    /** The score the service holds for the device, e.g. a device it saw misused. */
    public synchronized void score(String deviceId, double score) {
        scores.put(deviceId, score);
    }

    private synchronized Reply check(Call call) {
        String device = call.param("device_id");
        if (call.group(1).isEmpty() || device == null) {
            return Reply.ok(Map.of("success", false, "message", "missing key or device"));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("fraud_chance", scores.getOrDefault(device, 0.0));
        return Reply.ok(body);
    }
}
