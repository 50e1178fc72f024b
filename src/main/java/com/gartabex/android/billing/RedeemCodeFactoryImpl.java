/*
 * Builds the network request used to redeem an activation code. Type 1 produces an
 * ActivateSimCardRequest carrying the code, the subscriber id and the cleaned SIM serial number
 * read from TelephonyManager. Any other type, or a missing TelephonyManager, returns null, so
 * callers must handle null.
 */
package com.gartabex.android.billing;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.util.TextUtil;
import com.gartabex.billing.RedeemCodeFactory;
import com.gartabex.network.requests.ActivateSimCardRequest;
import com.gartabex.network.requests.GartabexRequest;
import app.services.AppServices;
import com.gartabex.util.Logger;

public class RedeemCodeFactoryImpl implements RedeemCodeFactory {

    private Context context;
    private AppServices gartaBexAPI;

    /**
     * Instantiates a new instance of {@link RedeemCodeFactoryImpl}
     * @param context
     */
    public RedeemCodeFactoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public GartabexRequest getRequestFactory(int type, String activationCode) {
        GartabexRequest request = null;

        // The context must be the GartaBexApplication, or this cast throws.
        gartaBexAPI = ((GartaBexApplication)context).getGartaBexAPI();

        switch (type) {
            case 1:
                // getSystemService may return null, which is checked below and leaves the request
                // null.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager != null) {
                    String imsi = telephonyManager.getSubscriberId();
                    String simSerialNumber = telephonyManager.getSimSerialNumber();

                    // The serial number is normalized by TextUtil before it is logged or sent.
                    simSerialNumber = TextUtil.cleanSimSeriaNumber(simSerialNumber);

                    Logger.debug("RedeemCodeFactoryImpl", "IMSI = " + imsi);
                    Logger.debug("RedeemCodeFactoryImpl", "Sim Serial Number = " + simSerialNumber);

                    // The code and both SIM identifiers form the body of a POST request.
                    request = new ActivateSimCardRequest("", "POST", new ActivateSimCardRequest.ActivateSimCardBody(activationCode, imsi, simSerialNumber));
                }
                break;
            default:
                break;
        }

        // Null means no request could be built for this type or device.
        return request;
    }
}
