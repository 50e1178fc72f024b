package com.gartabex.network.requests;

/**
 * Request to fetch all the device registered under a user.
 */
public class DeviceListGartabexRequest extends GartabexRequest<Void> {

    /**
     * Create a new DeviceListGartabexRequest with the given parameters.
     *
     * @param url    the url for the request.
     * @param method the http method to use.
     */
    public DeviceListGartabexRequest(String url, String method) {
        // Two-argument form with no body, which matches the Void type argument.
        super(url, method);
    }
}
