package shared.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.fragment.BaseAuthenticationFragment;
import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

import app.services.AppServices;
import support.dialog.base.BaseDialog;

/**
 * Base of the screens that build their dialogs by tag (createDialog) and hear their buttons by
 * dialog id: the authentication fragment with the app's services as appComponent.
 */
public class BaseLoginFragment extends BaseAuthenticationFragment {

    public AppServices appComponent;

    /** A Google token got at sign-in, and whether it is to be dropped once the login is done. */
    public String googleToken;
    public boolean invalidateGoogleToken;

    /** The login's find-friends and first-login flags, kept while the permissions are asked. */
    public boolean pendingFindFriends;
    public boolean pendingSyncContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appComponent = gartaBexAPI;
    }

    /** Finishes a login: home, with the invitation to find friends after a first login. */
    public void continueAfterLogin(boolean askedFindFriends, boolean initialLogin) {
        navigateHomeScreenAfterPermissions(initialLogin);
    }

    /** Social sign-in (Facebook, Google) runs on the landing screen's sign-in. */
    public void loginWithFacebook() {
        startActivity(new Intent(getActivity(), LandingPageActivity.class));
    }

    public void loginWithGoogle() {
        startActivity(new Intent(getActivity(), LandingPageActivity.class));
    }

    /** True when connected over Wi-Fi or mobile data. */
    public boolean isNetworkConnected() {
        return getNetworkState();
    }

    /** True when the connection in use is mobile data. */
    public boolean isOnCellularNetwork() {
        return isMobileNetwork();
    }

    /** The dialog for a tag of this screen; null for a tag the base classes build. */
    public BaseDialog createDialog(String dialogTag) {
        return null;
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        BaseDialog dialog = createDialog(tag);
        return dialog != null ? dialog : super.onCreateDialog(tag);
    }

    /** The right (or only) button of a DialogConfig. */
    public void onDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        dismissDialog(dialogConfig.getTag());
    }

    /** The left button of a two-button DialogConfig. */
    public void onErrorDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        dismissDialog(dialogConfig.getTag());
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment customFragment, int requestId) {
        if (customFragment instanceof DialogConfig) {
            onDialogButtonClicked((DialogConfig) customFragment, requestId);
        } else {
            super.onPositiveOrNeutralClicked(customFragment, requestId);
        }
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment customFragment, int requestId) {
        if (customFragment instanceof DialogConfig) {
            onErrorDialogButtonClicked((DialogConfig) customFragment, requestId);
        } else {
            super.onNegativeClicked(customFragment, requestId);
        }
    }
}
