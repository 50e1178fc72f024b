/*
 * Handles the outcome of a password-change request on the dispatcher's looper thread.
 * MainThreadDispatcher routes results to onResult and errors to onErrorMessage or onError, and the
 * error methods forward to two overridable hooks. onResult drives the change-password screen
 * directly. It therefore works only when this object is a
 * ChangePasswordFragment.ChangePasswordCallback.
 */
package app.dispatch;

import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ChangePasswordFragment;
import com.gartabex.network.responses.ChangePasswordResponse;

public class ChangePasswordHandler extends MainThreadDispatcher {

    public void onPasswordChangeFailed() {
    }

    /**
     * Receives the non-string error object unchanged.
     */
    public void onPasswordChangeRejected(Object answer) {
    }

    @Override
    public void onErrorMessage() {
        onPasswordChangeFailed();
    }

    @Override
    public void onError(Object message) {
        onPasswordChangeRejected(message);
    }

    @Override
    public final void onResult(Object message) {
        if (message instanceof ChangePasswordResponse.ChangePassword) {
                    // Precondition: the runtime class must be ChangePasswordCallback, or this cast
                    // throws ClassCastException.
                    ChangePasswordFragment.ChangePasswordCallback owner = (ChangePasswordFragment.ChangePasswordCallback) this;
                    switch ((ChangePasswordResponse.ChangePassword) message) {
                        case SUCCESSFUL:
                            // On success the progress dialog closes first. The toast and finishing
                            // the activity happen only while the fragment is attached; if it is
                            // detached, handling stops after the dismissal.
                            owner.fragment.dismissDialog(ChangePasswordFragment.TAG_DIALOG_PROGRESS);
                            if (owner.fragment.getActivity() != null) {
                                Toast.makeText(owner.fragment.getActivity(), owner.fragment.getResources().getString(R.string.successfully_change_password), Toast.LENGTH_SHORT).show();
                                owner.fragment.getActivity().finish();
                                return;
                            }
                            return;
                        case INVALID_PASSWORD:
                            owner.fragment.showDialog(ChangePasswordFragment.TAG_DIALOG_INCORRECT_PASSWORD);

                            break;
                        case PASSWORD_DID_NOT_MATCH:
                            owner.fragment.showDialog(ChangePasswordFragment.TAG_DIALOG_ERROR_MATCHING);
                            return;
                        // Any other outcome shows nothing.
                        default:
                            return;
                    }
        }
    }
}
