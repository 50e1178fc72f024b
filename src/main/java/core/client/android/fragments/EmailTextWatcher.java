package core.client.android.fragments;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.RegisterFragment;
import com.gartabex.android.view.FontableEditText;

/**
 * Typing in the e-mail field drops its earlier error and re-checks whether the form can be sent.
 */
public final class EmailTextWatcher implements FontableEditText.TextChangedListener {

    private final RegisterFragment fragment;

    public EmailTextWatcher(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged() {
        RegisterFragment.accessFieldsWithErrors(fragment).remove(Integer.valueOf(R.id.email));
        RegisterFragment.accessUpdateRegisterButtonState(fragment);
    }
}
