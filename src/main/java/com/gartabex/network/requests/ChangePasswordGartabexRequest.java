package com.gartabex.network.requests;

import com.gartabex.data.impl.ChangePassword;

/**
 * Request to change a user's password over the network.
 * This places little restriction on how or what type of request is sent.
 * Additional security or posted parameter can be added.
 *
 */
public class ChangePasswordGartabexRequest extends GartabexRequest<ChangePassword> {

    /**
     * Create a new ChangePasswordGartabexRequest with the given parameters.
     *
     * @param url            the url for the request.
     * @param method         the method to use for the new request
     * @param changePassword the password change data.
     */
    public ChangePasswordGartabexRequest(String url, String method, ChangePassword changePassword) {
        // The ChangePassword data object is sent as the body as is.
        super(url, method, changePassword);
    }
}
