package com.gartabex.network.impl;

import com.gartabex.data.impl.UpdateNamePersonaImpl;
import com.gartabex.network.requests.Request;

/**
 * @hide
 * This request is used to update a user's persona name information.
 */
public class UpdateNamePersonaRequest extends Request<UpdateNamePersonaImpl> {

    /**
     * Create a new UpdateNamePersonaRequest with the given parameters.
     */
    protected UpdateNamePersonaRequest(String url, String method, UpdateNamePersonaImpl requestBody, boolean responsePlainText, Header[] customHeaders) {
        // Protected, so only classes in com.gartabex.network.impl or subclasses can build this
        // request.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
