/*
 * Gson model of three device capability flags, serialized as is_sideload_enabled,
 * sd_card_available and sound_enabled. The fields are boxed Booleans, so each may be null, and
 * Gson omits null fields unless null serialization is enabled.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeviceCapabilities {

    @Expose
    @SerializedName("is_sideload_enabled")
    private Boolean sideloadEnabled;
    @Expose
    @SerializedName("sd_card_available")
    private Boolean sdCardAvailable;
    @Expose
    @SerializedName("sound_enabled")
    private Boolean soundEnabled;

    public DeviceCapabilities(Boolean sideloadEnabled,
                              Boolean sdCardAvailable,
                              Boolean soundEnabled) {
        this.sideloadEnabled = sideloadEnabled;
        this.sdCardAvailable = sdCardAvailable;
        this.soundEnabled = soundEnabled;
    }
}
