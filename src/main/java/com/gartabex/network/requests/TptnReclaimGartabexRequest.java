package com.gartabex.network.requests;

public class TptnReclaimGartabexRequest extends GartabexRequest<String> {

    /**
     * String body with no extra headers. The response is not read as plain text.
     */
    public TptnReclaimGartabexRequest(String requestUrl, String requestMethod, String reqBody) {
        super(requestUrl, requestMethod, reqBody);
    }

}
