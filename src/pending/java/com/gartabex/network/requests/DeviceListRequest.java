package com.gartabex.network.requests;

/**
 * Request to fetch all the device registered under a user.
 */
public class DeviceListRequest extends Request<Void> {

    /**
     * Create a new DeviceListRequest with the given parameters.
     *
     * @param url    the url for the request.
     * @param method the http method to use.
     */
    public DeviceListRequest(String url, String method) {
        // Two-argument form with no body, which matches the Void type argument.
        super(url, method);
    }
}
