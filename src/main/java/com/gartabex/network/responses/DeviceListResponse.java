package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The devices registered for a user: {"data": {"devices": [...]}}.
 */
public class DeviceListResponse extends Response<DeviceListResponse.ListDevicesData> {

    public DeviceListResponse() {
        super(ListDevicesData.class);
    }

    public static class ListDevicesData {
        private DevicesData data;

        public DevicesData getData() {
            return data;
        }
    }

    public static class DevicesData {
        private Device[] devices;

        public Device[] getDevices() {
            return devices;
        }
    }

    /**
     * One device of the user, under the keys the device calls send.
     */
    public static class Device {
        private String appName;
        private String appVersion;
        private String deviceIdentifier;
        @SerializedName("pushEnabled")
        private boolean pushEnabled;
        private String pushToken;
        @SerializedName("deviceUDID")
        private String deviceID;
        @SerializedName("user")
        private String userUri;
        private String platform;
        private String model;
        private int appVersionCode;
        @SerializedName("platformOSVersion")
        private String androidOSVersion;

        public Device(String appName, String appVersion, String deviceIdentifier, boolean pushEnabled, String pushToken,
                      String deviceID, String userUri, String platform, String model, int appVersionCode,
                      String androidOSVersion) {
            this.appName = appName;
            this.appVersion = appVersion;
            this.deviceIdentifier = deviceIdentifier;
            this.pushEnabled = pushEnabled;
            this.pushToken = pushToken;
            this.deviceID = deviceID;
            this.userUri = userUri;
            this.platform = platform;
            this.model = model;
            this.appVersionCode = appVersionCode;
            this.androidOSVersion = androidOSVersion;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getDeviceIdentifier() {
            return deviceIdentifier;
        }

        public boolean isPushEnabled() {
            return pushEnabled;
        }

        public String getPushToken() {
            return pushToken;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getUserUri() {
            return userUri;
        }

        public String getPlatform() {
            return platform;
        }

        public String getModel() {
            return model;
        }

        public int getAppVersionCode() {
            return appVersionCode;
        }

        public String getAndroidOSVersion() {
            return androidOSVersion;
        }
    }
}
