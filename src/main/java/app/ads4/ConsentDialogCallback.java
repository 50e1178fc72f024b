/*
 * Passes the result of the consent dialog back to a ConsentFlow. Both onComplete and onError call
 * host.complete with the stored activity and true, so a failed dialog continues the flow exactly
 * as an answered one does.
 */
package app.ads4;

import android.app.Activity;

import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;

public final class ConsentDialogCallback implements OguryConsentListener {
    public final ConsentFlow host;
    public final Activity activity;

    public ConsentDialogCallback(ConsentFlow host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onComplete(OguryChoiceManager.Answer answer) {
        this.host.complete(this.activity, true);
    }

    @Override
    public final void onError(OguryError oguryError) {
        this.host.complete(this.activity, true);
    }
}
