package app.telemetry;

/**
 * Groups the CCPA, GDPR and COPPA parts; the constructor stores null parts as they are.
 */
public final class PrivacyConsent {

    @a7.a_2
    @a7.c_2("ccpa")
    private CcpaInfo ccpa;
    @a7.a_2
    @a7.c_2("gdpr")
    private GdprInfo gdpr;
    @a7.a_2
    @a7.c_2("coppa")
    private CoppaInfo coppa;

    public PrivacyConsent(CcpaInfo ccpaInfo, GdprInfo gdprInfo, CoppaInfo coppaInfo) {
        this.ccpa = ccpaInfo;
        this.gdpr = gdprInfo;
        this.coppa = coppaInfo;

    }

}
