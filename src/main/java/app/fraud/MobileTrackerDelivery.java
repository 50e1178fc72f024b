/*
 * Packages a mobile tracker result with its listener as a Runnable, so delivery can be handed to
 * any executor or handler and the listener is called on whatever thread runs it.
 */
package app.fraud;

import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult;
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult;

public final class MobileTrackerDelivery implements Runnable {

    public final OnMobileTrackerResult listener;
    public final MobileTrackerResult result;

    public MobileTrackerDelivery(final OnMobileTrackerResult listener, final MobileTrackerResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // Each run calls the listener again with the same result; nothing prevents repeated
        // delivery.
        listener.onResult(result);
    }
}
