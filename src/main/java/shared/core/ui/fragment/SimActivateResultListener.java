package shared.core.ui.fragment;

import android.app.Activity;

import com.gartabex.android.fragment.GartabexGoSimActivateFragment;

import shared.core.ui.listener.SimActivationListener;

/**
 * Shows the activation screen's loading dialog while the code is sent, then either returns
 * RESULT_OK to the screen that started it or shows the dialog for the backend's answer.
 */
public class SimActivateResultListener implements SimActivationListener {

    private final GartabexGoSimActivateFragment fragment;

    public SimActivateResultListener(GartabexGoSimActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivationStarted() {
        fragment.showDialog(GartabexGoSimActivateFragment.LOADING_DIALOG_TAG);
    }

    @Override
    public void onActivationSucceeded() {
        fragment.dismissDialog(GartabexGoSimActivateFragment.LOADING_DIALOG_TAG);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onActivationFailed(int status) {
        fragment.dismissDialog(GartabexGoSimActivateFragment.LOADING_DIALOG_TAG);
        String tag;
        switch (status) {
            case 400:
                tag = GartabexGoSimActivateFragment.ERROR_400_DIALOG_TAG;
                break;
            case 404:
                tag = GartabexGoSimActivateFragment.NON_EXISTENT_CODE_DIALOG_TAG;
                break;
            case 409:
                tag = GartabexGoSimActivateFragment.ALREADY_ACTIVATED_DIALOG_TAG;
                break;
            case 410:
                tag = GartabexGoSimActivateFragment.EXPIRED_CODE_DIALOG_TAG;
                break;
            case 422:
                tag = GartabexGoSimActivateFragment.MISMATCH_DIALOG_TAG;
                break;
            case 429:
                tag = GartabexGoSimActivateFragment.TOO_MANY_ATTEMPTS_DIALOG_TAG;
                break;
            default:
                tag = status >= 500 ? GartabexGoSimActivateFragment.ERROR_500_DIALOG_TAG
                        : GartabexGoSimActivateFragment.GENERIC_ERROR_DIALOG_TAG;
                break;
        }
        fragment.showDialog(tag);
    }
}
