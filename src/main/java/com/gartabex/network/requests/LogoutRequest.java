package com.gartabex.network.requests;

/**
 * Signs a device out: {"pushEnabled": false}.
 */
public class LogoutRequest extends GartabexRequest<LogoutRequest.DeviceLogout> {

    public LogoutRequest(String url, String method, DeviceLogout requestBody) {
        super(url, method, requestBody, true, null);
    }

    public static class DeviceLogout {
        private final boolean pushEnabled = false;
    }
}
