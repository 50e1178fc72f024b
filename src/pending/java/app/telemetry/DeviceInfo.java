package app.telemetry;

/**
 * Device state snapshot. Every field is a reference or boxed type, so any of them may be null.
 */
public final class DeviceInfo {

    @a7.a_2
    @a7.c_2("battery_saver_enabled")
    private Boolean batterySaverEnabled;
    @a7.a_2
    @a7.c_2("language")
    private String language;
    @a7.a_2
    @a7.c_2("time_zone")
    private String timeZone;
    @a7.a_2
    @a7.c_2("volume_level")
    private Double volumeLevel;
    @a7.a_2
    @a7.c_2("ifa")
    private String ifa;
    @a7.a_2
    @a7.c_2("amazon")
    private DeviceIds amazon;
    @a7.a_2
    @a7.c_2("android")
    private DeviceIds android;
    @a7.a_2
    @a7.c_2("extension")
    private DeviceCapabilities extension;

    /**
     * The last argument, named extensions, is stored in the extension field; amazon and android
     * are separate DeviceIds instances.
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
