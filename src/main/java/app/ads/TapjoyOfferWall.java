/*
 * Requests and shows a Tapjoy offer wall placement and maps the placement's events to an
 * EarningServiceListener. requestOfferWall builds a currency-prefixed placement name and requests
 * content with the shared placementListener. onRequestSuccess reports NO_OFFER_WALL when nothing
 * is available, onContentReady shows content or reports a failure, and onContentDismiss reports
 * the dismissal. destroy clears the Tapjoy user id and resets the initialized flag.
 */
package app.ads;

import android.text.TextUtils;

import app.ads3.AdContext;
import app.ads3.RewardedAds;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningServiceListener.EarningErrorCode;
import com.gartabex.util.LogHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TapjoyOfferWall implements RewardedAds {
    public static final int TAG = 0;
    public EarningServiceListener listener;
    public String currency;
    /**
     * compareAndSet in destroy flips it only from true to false, so repeated destroy calls leave
     * it false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A single listener instance serves every placement this object requests, so events from all
     * of them reach the same listener field.
     */
    public final TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public final void onClick(TJPlacement tjplacement)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            LogHelper.logDebug();
        }

        @Override
        public final void onContentDismiss(TJPlacement tjplacement)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            LogHelper.logDebug();
            // Every listener call in these callbacks is skipped while listener is null.
            if (listener != null) {
                listener.onOfferWallDismissed();
            }
        }

        @Override
        public final void onContentReady(TJPlacement tjplacement)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            tjplacement.getName();
            tjplacement.isContentReady();
            LogHelper.logDebug();
            // Content is shown only when ready, and onOfferWallShown fires right after showContent
            // without waiting for onContentShow.
            if (tjplacement.isContentReady()) {
                tjplacement.showContent();
                if (listener != null) {
                    listener.onOfferWallShown();
                }
            } else if (listener != null) {
                listener.onOfferWallFailed(EarningErrorCode.OFFER_WALL_FAILED);
            }
        }

        // Only logs; the shown event has already been reported from onContentReady.
        @Override
        public final void onContentShow(TJPlacement tjplacement)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            tjplacement.getName();
            tjplacement.isContentReady();
            LogHelper.logDebug();
        }

        @Override
        public final void onPurchaseRequest(TJPlacement tjplacement, TJActionRequest tjactionrequest, String s)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            LogHelper.logDebug();
        }

        // Any request error is reported as OFFER_WALL_FAILED.
        @Override
        public final void onRequestFailure(TJPlacement tjplacement, TJError tjerror)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            LogHelper.logDebug();
            if (listener != null) {
                listener.onOfferWallFailed(EarningErrorCode.OFFER_WALL_FAILED);
            }
        }

        @Override
        public final void onRequestSuccess(TJPlacement tjplacement)
        {
            int i = TAG;
            Objects.toString(tjplacement);
            tjplacement.getName();
            tjplacement.isContentReady();
            LogHelper.logDebug();
            // When content is available this returns silently and onContentReady takes over; only
            // an empty result reports NO_OFFER_WALL.
            if (tjplacement.isContentAvailable()) {
                return;
            }
            if (listener != null) {
                listener.onOfferWallFailed(EarningErrorCode.NO_OFFER_WALL);
            }
        }

        // Reward and purchase requests are only logged; nothing is credited or forwarded here.
        @Override
        public final void onRewardRequest(TJPlacement tjplacement, TJActionRequest tjactionrequest, String s, int i)
        {
            int j = TAG;
            Objects.toString(tjplacement);
            LogHelper.logDebug();
        }
    };

    public TapjoyOfferWall()
    {
        // Default prefix used for placement names until another currency is assigned.
        currency = "usd";
    }

    // Placement name is "<currency>_<name>", falling back to the "usd_" prefix
    public final void requestOfferWall(AdContext adcontext, String s)
    {
        // The AdContext must be an EarningCallbackListener, or the cast throws ClassCastException.
        EarningCallbackListener adActivityContext = (EarningCallbackListener)adcontext;
        // Without a listener the request is skipped entirely and only logged, since no result
        // could be reported.
        if (listener != null) {
            // Example: currency "CAD" and name "wall" give "cad_wall"; a null or empty currency
            // gives "usd_wall". When Tapjoy is not connected, FAILED is reported and no request is
            // made.
            if (Tapjoy.isConnected()) {
                String placementName = "usd_" + s;
                if (currency != null && !TextUtils.isEmpty(currency)) {
                    placementName = (new StringBuilder()).append(currency.toLowerCase()).append("_").append(s).toString();
                }

                Tapjoy.isConnected();
                LogHelper.logDebug();
                (new TJPlacement(adActivityContext.context, placementName, placementListener)).requestContent();
            } else {
                listener.onOfferWallFailed(EarningErrorCode.FAILED);
            }
        } else {
            LogHelper.logDebug();
        }
    }

    @Override
    public final void destroy()
    {
        LogHelper.logDebug();
        // Clears the Tapjoy user id on teardown.
        Tapjoy.setUserID(null);
        initialized.compareAndSet(true, false);
    }
}
