package app.fraud;

import com.ipqualityscore.FraudEngine.Interfaces.iOnMobileTrackerResult;
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult;

public final class MobileTrackerDelivery implements Runnable {

    public final iOnMobileTrackerResult listener;
    public final MobileTrackerResult result;

    public MobileTrackerDelivery(final iOnMobileTrackerResult listener, final MobileTrackerResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        listener.onResult(result);
    }
}
