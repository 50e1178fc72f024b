/*
 * Gson model of two device identifiers, filled after construction through its public fields and
 * written as android_id and app_set_id.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DeviceIds {

    @Expose
    @SerializedName("android_id")
    public String androidId;
    @Expose
    @SerializedName("app_set_id")
    public String appSetId;

    public DeviceIds() {
    }
}
