package com.gartabex.network.requests;

import com.gartabex.network.responses.DeviceListResponse;

/**
 * Creates an account from a social sign-in, with the device to register.
 */
public class SocialAuthRegistrationRequest extends GartabexRequest<SocialAuthRegistrationRequest.Registration> {

    public SocialAuthRegistrationRequest(String url, String method, String password, String languageCode, String countryCode,
                                         boolean optin, DeviceListResponse.Device device) {
        super(url, method, new Registration(password, languageCode, countryCode, optin, device));
    }

    public static class Registration {
        private final String password;
        private final String languageCode;
        private final String countryCode;
        private final boolean optin;
        private final DeviceListResponse.Device device;

        Registration(String password, String languageCode, String countryCode, boolean optin,
                     DeviceListResponse.Device device) {
            this.password = password;
            this.languageCode = languageCode;
            this.countryCode = countryCode;
            this.optin = optin;
            this.device = device;
        }
    }
}
