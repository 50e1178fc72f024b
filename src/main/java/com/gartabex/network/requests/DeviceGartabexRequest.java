package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;
import com.gartabex.network.responses.DeviceListResponse;

/**
 * Request method to create and update changes on the device information in the server.
 */
public class DeviceGartabexRequest extends GartabexRequest<DeviceGartabexRequest.DevicePostOrPatch> {

    /**
     * Create a new DeviceGartabexRequest.
     *
     * @param url         the url for the request.
     * @param method      the http method to use.
     * @param requestBody the request body the the updated information.
     */
    public DeviceGartabexRequest(String url, String method, DevicePostOrPatch requestBody) {
        // Every DeviceGartabexRequest sets the plain-text flag to true and sends no custom headers,
        // whatever the method.
        super(url, method, requestBody, true, null);
    }

    /**
     * Body entity of the devices.
     */
    public static class DevicePostOrPatch {
        /**
         * The name of the app.
         */
        private String appName;

        /**
         * The version of the app running on the device.
         */
        private String appVersion;

        /**
         * The device model.
         */
        private String model;

        /**
         * True if the device is accepting pushes, false if not.
         */
        @SerializedName("pushEnabled")
        private boolean pushEnabled;

        /**
         * The id of the push for the device.
         */
        private String pushToken;

        /**
         * The device id.
         */
        @SerializedName("deviceUDID")
        private String deviceID;

        /**
         * The user of the device.
         */
        @SerializedName("user")
        private String userUri;

        /**
         * The push token type.
         */
        private String pushTokenType;

        /**
         * The identifier this install keeps for the device.
         */
        private String deviceIdentifier;

        /**
         * The app version code the device last registered with.
         */
        private int appVersionCode;

        /**
         * The platform of the device.
         */
        private String platform;

        /**
         * The push type.
         */
        private int pushType;

        /**
         * The version of the android OS of the device.
         */
        @SerializedName("platformOSVersion")
        private String androidOSVersion;

        /**
         * A no-arg constructor that Gson can use. The object fields start null, pushEnabled false
         * and pushType 0.
         */
        private DevicePostOrPatch() {
        }

        /**
         * Create a new DevicePostOrPatch with the given parameters.
         *
         * @param device the device to construct the data from.
         */
        public DevicePostOrPatch(DeviceListResponse.Device device) {
            // Copies from a fetched Device, which must not be null or this throws
            // NullPointerException. The deviceID, userUri and androidOSVersion values go out as
            // "deviceUDID", "user" and "platformOSVersion".
            this.appName = device.getAppName();
            this.appVersion = device.getAppVersion();
            this.model = device.getModel();
            // Always true here, whatever push state the source device reports.
            this.pushEnabled = true;
            this.pushToken = device.getPushToken();
            this.deviceID = device.getDeviceID();
            this.userUri = device.getUserUri();
            this.deviceIdentifier = device.getDeviceIdentifier();
            this.platform = device.getPlatform();
            this.appVersionCode = device.getAppVersionCode();
            this.androidOSVersion = device.getAndroidOSVersion();
        }

        /**
         * Create a new DevicePostOrPatch with the given parameters.
         *
         * @param pushToken     the pushToken.
         * @param pushEnabled   if the push is enabled or not.
         * @param appVersion    the app version.
         * @param pushTokenType the push token type.
         * @param pushType      the push type.
         */
        public DevicePostOrPatch(String pushToken, boolean pushEnabled, String appVersion, String pushTokenType, int pushType) {
            // Only push-related fields are set. The app name, model, device id, user, platform and
            // OS version stay null.
            this.pushToken = pushToken;
            this.pushEnabled = pushEnabled;
            this.appVersion = appVersion;
            this.pushTokenType = pushTokenType;
            this.pushType = pushType;
        }

        /**
         * Creae a new DevicePostOrPatch with the given parameter.
         *
         * @param pushEnabled if push is enabled or not.
         */
        public DevicePostOrPatch(boolean pushEnabled) {
            // Only pushEnabled is set. pushType keeps 0, and a field-based serializer still writes
            // it because a primitive is never null.
            this.pushEnabled = pushEnabled;
        }
    }
}
