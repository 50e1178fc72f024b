/*
 * Gson model of device state: battery saver, language, time zone, volume level and ifa. It also
 * nests two DeviceIds objects under the keys amazon and android, and a DeviceCapabilities object
 * under extension. All fields are private, set once by the constructor, and have no getters.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {

    @Expose
    @SerializedName("battery_saver_enabled")
    private Boolean batterySaverEnabled;
    @Expose
    @SerializedName("language")
    private String language;
    @Expose
    @SerializedName("time_zone")
    private String timeZone;
    @Expose
    @SerializedName("volume_level")
    private Double volumeLevel;
    @Expose
    @SerializedName("ifa")
    private String ifa;
    @Expose
    @SerializedName("amazon")
    private DeviceIds amazon;
    @Expose
    @SerializedName("android")
    private DeviceIds android;
    @Expose
    @SerializedName("extension")
    private DeviceCapabilities extension;

    /**
     * The extensions argument is stored in the field extension, which is serialized under the key
     * "extension".
     */
    public DeviceInfo(Boolean batterySaverEnabled, String language, String timeZone, Double volumeLevel, String ifa, DeviceIds amazon, DeviceIds android, DeviceCapabilities extensions) {
        this.batterySaverEnabled = batterySaverEnabled;
        this.language = language;
        this.timeZone = timeZone;
        this.volumeLevel = volumeLevel;
        this.ifa = ifa;
        this.amazon = amazon;
        this.android = android;
        this.extension = extensions;
    }
}
