/*
 * Passes Tapjoy's connect result to an EarningServiceListener: a failed connect becomes
 * onOfferWallFailed with FAILED, and a success becomes onOfferWallConnected.
 */
package app.ads;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;
import com.tapjoy.TJConnectListener;

public final class TapjoyConnectListener implements TJConnectListener {
    public final EarningServiceListener listener;

    public TapjoyConnectListener(EarningServiceListener earningservicelistener)
    {
        listener = earningservicelistener;
    }

    @Override
    public final void onConnectFailure()
    {
        listener.onOfferWallFailed(EarningErrorCode.FAILED);
    }

    @Override
    public final void onConnectSuccess()
    {
        listener.onOfferWallConnected();
    }
}
