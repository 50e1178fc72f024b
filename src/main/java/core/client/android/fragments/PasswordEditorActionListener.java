package core.client.android.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gartabex.android.fragment.RegisterFragment;

/**
 * "Done" on the password keyboard checks the form, marking the fields in error, and a valid form
 * goes on as the register button does.
 */
public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    private final RegisterFragment fragment;

    public PasswordEditorActionListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        if (RegisterFragment.accessValidateFields(fragment, true, true, 7)) {
            RegisterFragment.accessVerifyRecaptcha(fragment, fragment.getActivity());
        }
        return true;
    }
}
