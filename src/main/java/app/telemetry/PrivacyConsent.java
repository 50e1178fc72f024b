/*
 * Gson model grouping CCPA, GDPR and COPPA consent records into one object, serialized under the
 * keys ccpa, gdpr and coppa.
 */
package app.telemetry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PrivacyConsent {

    @Expose
    @SerializedName("ccpa")
    private CcpaInfo ccpa;
    @Expose
    @SerializedName("gdpr")
    private GdprInfo gdpr;
    @Expose
    @SerializedName("coppa")
    private CoppaInfo coppa;

    public PrivacyConsent(CcpaInfo ccpaInfo, GdprInfo gdprInfo, CoppaInfo coppaInfo) {
        this.ccpa = ccpaInfo;
        this.gdpr = gdprInfo;
        this.coppa = coppaInfo;

    }

}
