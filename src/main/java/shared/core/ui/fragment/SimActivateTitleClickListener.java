package shared.core.ui.fragment;

import android.view.View;

import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.GartabexGoSimActivateFragment;

/**
 * A tap on the activation screen's title closes the keyboard of the code field.
 */
public class SimActivateTitleClickListener implements View.OnClickListener {

    private final GartabexGoSimActivateFragment fragment;

    public SimActivateTitleClickListener(GartabexGoSimActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null) {
            BaseFragment.hideKeyboard(fragment.getActivity(), GartabexGoSimActivateFragment.getActivationCodeEditText(fragment));
        }
    }
}
