package app.telemetry;

/**
 * Holds an Android ID and an app set ID; DeviceInfo keeps one instance each for amazon and
 * android.
 */
public final class DeviceIds {

    @a7.a_2
    @a7.c_2("android_id")
    public String androidId;
    @a7.a_2
    @a7.c_2("app_set_id")
    public String appSetId;

    public DeviceIds() {
    }
}
