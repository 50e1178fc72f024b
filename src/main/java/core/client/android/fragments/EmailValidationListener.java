package core.client.android.fragments;

import android.text.Editable;

import com.gartabex.android.fragment.RegisterFragment;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.util.Validator;

/**
 * The e-mail field's own check, run when it loses focus: a valid (lower-cased) e-mail address.
 */
public final class EmailValidationListener implements FontableEditText.Validation {

    private final RegisterFragment fragment;

    public EmailValidationListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isValid(Editable s) {
        return Validator.isEmailValid(fragment.getLowerCaseEmail()) == 1;
    }
}
