package core.client.android.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

import com.gartabex.android.fragment.RegisterFragment;

/**
 * "Next" on the e-mail keyboard checks the form without marking errors; the keyboard then moves
 * on to the password.
 */
public final class EmailEditorActionListener implements TextView.OnEditorActionListener {

    private final RegisterFragment fragment;

    public EmailEditorActionListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        RegisterFragment.accessUpdateRegisterButtonState(fragment);
        return false;
    }
}
