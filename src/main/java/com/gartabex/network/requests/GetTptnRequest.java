package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;
import com.gartabex.network.UrlHelper;

/**
 * Request to provision a device and user on the GartaBex service, returning a tptn
 * (token, password, tn).
 *
 */
public class GetTptnRequest extends GartabexRequest<GetTptnRequest.GetTptnBody> {

    /**
     * Create a new GetTptnRequest.
     */
    public GetTptnRequest(UrlHelper urlHelper, String personaId, String deviceCountry, String deviceUdid, String recaptchaCode, String pushToken, String platform) {
        // The url comes from urlHelper.getGetTptnUrl(personaId) and the method is fixed to POST. A
        // null urlHelper throws NullPointerException before super completes.
        super(urlHelper.getGetTptnUrl(personaId), "POST", new GetTptnBody(deviceCountry, deviceUdid, recaptchaCode, pushToken, platform));
    }

    /**
     * Protected static, so it is built only through GetTptnRequest or subclasses.
     */
    protected static class GetTptnBody {


        /**
         * Country code to send to the GartaBex service.
         */
        @SerializedName("country")
        private String countryCode;

        /**
         * Device UDID.
         */
        @SerializedName("deviceUdid")
        private String deviceUdid;

        /**
         * The key matches the field name and stays fixed if the field is renamed.
         */
        @SerializedName("recaptchaCode")
        private String recaptchaCode;

        /**
         * The push token may be null. It is stored unchanged.
         */
        @SerializedName("pushToken")
        private String pushToken;

        /**
         * Pins the key "platform" against field renames.
         */
        @SerializedName("platform")
        private String platform;

        /**
         * @hide
         * Create a new GetTptnBody.
         * @param countryCode country code to send to the GartaBex service.
         * @param deviceUdid unique device identifier.
         */
        private GetTptnBody(String countryCode, String deviceUdid, String recaptchaCode, String pushToken, String platform) {
            // Five Strings in a row, so argument order must match the constructor call above
            // exactly.
            this.countryCode = countryCode;
            this.deviceUdid = deviceUdid;
            this.recaptchaCode = recaptchaCode;
            this.pushToken = pushToken;
            this.platform = platform;
        }

        /**
         * Returns the country code.
         *
         * @return country code
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Returns the unique device identifier.
         *
         * @return unique device identifier
         */
        public String getDeviceUdid() {
            return deviceUdid;
        }

        /**
         * Plain accessor with no defaulting. Returns null if no code was given.
         */
        public String getRecaptchaCode() {
            return recaptchaCode;
        }

        public String getPushToken() {
            return pushToken;
        }

        public String getPlatform() {
            return platform;
        }
    }
}
