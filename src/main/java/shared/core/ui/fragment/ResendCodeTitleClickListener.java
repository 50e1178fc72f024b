package shared.core.ui.fragment;

import android.view.View;

import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.GartabexGoResendCodeFragment;

/**
 * A tap on the resend-code screen's title closes the keyboard of the email field.
 */
public class ResendCodeTitleClickListener implements View.OnClickListener {

    private final GartabexGoResendCodeFragment fragment;

    public ResendCodeTitleClickListener(GartabexGoResendCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null) {
            BaseFragment.hideKeyboard(fragment.getActivity(), fragment.emailEditText);
        }
    }
}
