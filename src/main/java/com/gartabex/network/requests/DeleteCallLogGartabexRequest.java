package com.gartabex.network.requests;

/**
 * Request object to delete a coll log on the server.
 */
public class DeleteCallLogGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new DeleteCallLogGartabexRequest.
     *
     * @param url the url for the request.
     * @param method the http method to use.
     * @param requestBody the body data describing the call log to delete.
     */
    public DeleteCallLogGartabexRequest(String url, String method, String requestBody) {
        // The call log description goes as a plain String body, unchanged.
        super(url, method, requestBody);
    }
}
