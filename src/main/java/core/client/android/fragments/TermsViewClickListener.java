package core.client.android.fragments;

import android.view.View;
import android.widget.CheckBox;

import com.gartabex.android.fragment.RegisterFragment;

/**
 * The registration form's terms row: a tap anywhere on it flips the terms checkbox.
 */
public final class TermsViewClickListener implements View.OnClickListener {

    private final RegisterFragment fragment;

    public TermsViewClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CheckBox termsCheckBox = RegisterFragment.accessTermsCheckBox(fragment);
        termsCheckBox.setChecked(!termsCheckBox.isChecked());
    }
}
