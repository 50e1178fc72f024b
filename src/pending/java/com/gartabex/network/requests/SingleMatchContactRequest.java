package com.gartabex.network.requests;

public class SingleMatchContactRequest extends Request<Void> {
    /**
     * No body and no extra headers. The response is not read as plain text.
     */
    public SingleMatchContactRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
