package com.gartabex.network.requests;

/**
 * Request object to fetch the calllogs from the server.
 */
public class CallLogRequest extends Request {

    /**
     * Create a new CallLogRequest with the given parameters.
     * @param url url to fetch the call logs from.
     * @param method http method to use.
     */
    public CallLogRequest(String url, String method) {
        // Raw Request type with no body. Null goes in the body slot.
        super(url, method, null);
    }
}
