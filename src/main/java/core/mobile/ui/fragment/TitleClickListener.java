package core.mobile.ui.fragment;

import android.view.View;

import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.fragment.GartabexGoMainMenuFragment;

/**
 * A tap on the Go menu's title closes the keyboard, as on the other Go screens.
 */
public class TitleClickListener implements View.OnClickListener {

    private final GartabexGoMainMenuFragment fragment;

    public TitleClickListener(GartabexGoMainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null && fragment.rootView != null) {
            BaseFragment.hideKeyboard(fragment.getActivity(), fragment.rootView);
        }
    }
}
