/*
 * Gson model holding one CCPA consent status, written under the JSON key "status".
 */
package app.telemetry;

import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CcpaInfo {

    @Expose
    @SerializedName("status")
    @VisibleForTesting
    public String status;

    public CcpaInfo(String status) {
        this.status = status;
    }
}
