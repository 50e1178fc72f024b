package core.client.android.fragments;

import android.text.Editable;

import com.gartabex.android.fragment.RegisterFragment;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.util.Validator;

/**
 * The password field's own check, run when it loses focus: 6 to 50 characters.
 */
public final class PasswordValidationListener implements FontableEditText.Validation {

    private final RegisterFragment fragment;

    public PasswordValidationListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(Editable s) {
        return Validator.validatePassword(fragment.readPassword()) == 1;
    }
}
