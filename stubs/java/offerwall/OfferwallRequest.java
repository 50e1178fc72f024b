// Stand-in for the Fyber offer wall SDK: only the members the app calls.
package offerwall;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.ofw.OfferWallActivity;

import java.util.HashMap;

/**
 * An offer wall request: request() answers at once with the intent of the stand-in offer wall
 * screen (credits for completed offers come from the network's server, not from the app).
 */
public class OfferwallRequest {

    /** Request parameters, with the placement. */
    public static final class Parameters extends HashMap<String, Object> {
        public String placementId;
    }

    public final Parameters parameters = new Parameters();
    private final OfferwallCallback callback;

    public OfferwallRequest(OfferwallCallback callback) {
        this.callback = callback;
    }

    public void request(Context context) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra(OfferWallActivity.EXTRA_PLACEMENT_ID, parameters.placementId);
        callback.onOfferwallReady(intent);
    }
}
