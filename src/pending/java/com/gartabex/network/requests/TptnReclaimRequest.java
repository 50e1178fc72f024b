package com.gartabex.network.requests;

public class TptnReclaimRequest extends Request<String> {

    /**
     * String body with no extra headers. The response is not read as plain text.
     */
    public TptnReclaimRequest(String requestUrl, String requestMethod, String reqBody) {
        super(requestUrl, requestMethod, reqBody);
    }

}
