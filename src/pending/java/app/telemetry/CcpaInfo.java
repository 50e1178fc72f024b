package app.telemetry;

import androidx.annotation.VisibleForTesting;

/**
 * Carries a single CCPA status string, stored as given without checks.
 */
public final class CcpaInfo {

    @a7.a_2
    @a7.c_2("status")
    @VisibleForTesting
    public String status;

    public CcpaInfo(String status) {
        this.status = status;
    }
}
