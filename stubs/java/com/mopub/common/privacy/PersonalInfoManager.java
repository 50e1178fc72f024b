// Stand-in for the MoPub SDK's consent manager: GDPR does not apply and no consent dialog is
// needed; a dialog asked for anyway fails to load.
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public class PersonalInfoManager {

    public Boolean gdprApplies() {
        return Boolean.FALSE;
    }

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        if (listener != null) {
            listener.onConsentDialogLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    public boolean showConsentDialog() {
        return false;
    }
}
