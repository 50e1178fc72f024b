/*
 * Gson model holding one COPPA flag, written as the boolean JSON field is_coppa.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CoppaInfo {

    @Expose
    @SerializedName("is_coppa")
    private boolean isCoppa;

    public CoppaInfo(boolean isCoppa) {
        this.isCoppa = isCoppa;
    }
}
