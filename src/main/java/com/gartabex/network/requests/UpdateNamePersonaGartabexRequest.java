package com.gartabex.network.requests;

import com.gartabex.data.impl.UpdateNamePersonaImpl;

/**
 * @hide
 * This request is used to update a user's persona name information.
 */
public class UpdateNamePersonaGartabexRequest extends GartabexRequest<UpdateNamePersonaImpl> {

    /**
     * Create a new UpdateNamePersonaGartabexRequest with the given parameters.
     */
    public UpdateNamePersonaGartabexRequest(String url, String method, UpdateNamePersonaImpl requestBody, boolean responsePlainText, Header[] customHeaders) {
        // Protected, so only classes in com.gartabex.network.impl or subclasses can build this
        // request.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
