package core.client.android.fragments;

import android.widget.CompoundButton;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.RegisterFragment;

import app.session.SessionHolder;

import java.util.HashMap;

/**
 * The registration form's terms checkbox: agreeing to the terms is reported with the screen's
 * parameters.
 */
public final class TermsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final RegisterFragment fragment;
    private final HashMap<String, String> params;

    public TermsCheckedListener(RegisterFragment fragment, HashMap<String, String> params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ((NPAnalyticsWrapperImpl) ((SessionHolder) fragment.appComponent.getSessionHolder()).callback)
                    .trackEvent("termsOfUseAgreed", params);
        }
    }
}
