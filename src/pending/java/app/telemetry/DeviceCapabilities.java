package app.telemetry;

/**
 * Three capability flags held as boxed Booleans, so each can be null as well as true or false.
 */
public final class DeviceCapabilities {

    @a7.a_2
    @a7.c_2("is_sideload_enabled")
    private Boolean sideloadEnabled;
    @a7.a_2
    @a7.c_2("sd_card_available")
    private Boolean sdCardAvailable;
    @a7.a_2
    @a7.c_2("sound_enabled")
    private Boolean soundEnabled;

    public DeviceCapabilities(Boolean sideloadEnabled,
                              Boolean sdCardAvailable,
                              Boolean soundEnabled) {
        this.sideloadEnabled = sideloadEnabled;
        this.sdCardAvailable = sdCardAvailable;
        this.soundEnabled = soundEnabled;
    }
}
