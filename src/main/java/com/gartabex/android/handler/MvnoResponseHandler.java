package com.gartabex.android.handler;

import com.gartabex.data.SimStatus;

/**
 * Base response handler for the MVNO service
 */
public class MvnoResponseHandler extends BaseResponseImplHandler {
    /**
     * Handles the success message response and expands the result
     *
     * @param message message response
     */
    @Override
    protected void handleSuccessMessage(Object message) {
        // Only SimStatus payloads reach onSimStatusSuccess. Any other success message is ignored.
        if(message instanceof SimStatus) {
            SimStatus simStatus = (SimStatus) message;
            onSimStatusSuccess(simStatus);
        }
    }

    /**
     * on success call back response method
     *
     * @param simStatus
     */
    public void onSimStatusSuccess(SimStatus simStatus) {

    }
}
