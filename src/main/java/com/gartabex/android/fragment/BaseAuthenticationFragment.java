/*
 * Base fragment for sign-in and sign-up screens that answers the user service's authentication and
 * registration callbacks. onCreate registers it as a listener and onDestroy removes it and clears
 * the handler queue. A failed login or registration maps its code to a message, title and
 * analytics reason in showErrorDialog, records an analytics event, then shows an error dialog; the
 * third login failure not coded 5010 instead offers password recovery. A successful login opens
 * the home screen at once if the permissions in PermissionsUtil are all held, or requests them and
 * lets the permission callbacks navigate, and also starts conversation sync, queued sends, call
 * log refresh and block marking.
 */
package com.gartabex.android.fragment;

import app.account.ContactBlockManager;
import app.auth.AuthListener;
import app.auth.AuthState;
import app.auth.RegistrationListener;
import app.calls.CallManager;
import app.contacts.ContactManager;
import app.conversations.ConversationController;
import app.notification.PushNotificationScheduler;
import optional.Maybe;
import app.session.SessionHolder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.ads4.AppInfo;

import com.lorlavel.textplus.R;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.PasswordRecoverActivity;
import com.gartabex.android.activity.SettingsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.User;
import com.gartabex.network.responses.RegistrationResponse;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base class for any objects that wish to take advantage of authentication.
 */
public class BaseAuthenticationFragment extends BaseFragment implements AuthListener,
				EasyPermissions.PermissionCallbacks,
				RegistrationListener {

	/**
	 * TAG for the ErrorDialog
	 */
	private static final String DIALOG_ERROR = "com.textplus.android.DIALOG_ERROR";

	/**
	 * Fully qualified class name, so each subclass shares the same tag value.
	 */
	public static final String TAG = BaseAuthenticationFragment.class.getName();

	/**
	 * Code to be passed along to determine if still resolving an error.
	 */
	private static final String KEY_IS_RESOLVING_ERROR = "com.textplus.android.KEY_IS_RESOLVING_ERROR";

	/**
	 * Code to be passed along to determine if still authenticating.
	 */
	private static final String KEY_IS_AUTHENTICATING = "com.textplus.android.KEY_IS_AUTHENTICATING";

	/**
	 * When true, navigateHomeScreenAfterPermissions adds the invite-friends extra; login success
	 * and both permission callbacks pass this field there.
	 */
	public boolean wasThereUserRegistration = false;

	private static final int AUTHENTICATION_LOGIN_REQUEST = 1337;

	// ////////
	// DISPLAY RELATED

	/**
	 * ID to know which Dialog to show. The progress dialog
	 */
	public static final int ID_DIALOG_PROGRESS = 1;

	/**
	 * ID to know which Dialog to show. The error dialog, a simple way to use
	 * a dialog to communicate to the user.
	 */
	public static final int ID_DIALOG_ERROR = 2;
	
	/**
	 * Dialog id for the repeated-login-failure dialog; its positive or neutral button opens
	 * password recovery.
	 */
	public static final int ID_DIALOG_THIRD_LOGIN_ERROR = 3;

	/**
	 * Tags to know which Dialog is on the screen. The Progress Dialog
	 */
	public static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";
	
	/**
	 * Tag whose progress dialog carries the creating-account text instead of no message.
	 */
	public static final String TAG_DIALOG_PROGRESS_REGISTER = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS_REGISTER";
	public static final String TAG_DIALOG_ERROR = "BaseAuthenticationFragmentTAG_DIALOG_ERROR";

	/**
	 * Tag that onCreateDialog turns into the third-failure dialog with try-again and
	 * forgot-password buttons.
	 */
	public static final String TAG_DIALOG_THIRD_LOGIN_ERROR = "BaseAuthenticationFragmentTAG_DIALOG_THIRD_LOGIN_ERROR";

	/**
	 * Ties the EasyPermissions request to its results; results carrying any other code are ignored
	 * by the callbacks below.
	 */
	private static final int PERMISSIONS_REQUEST= 2674;

	/**
	 * Counts login failures other than code 5010; it is reset only in onCreate, so it grows across
	 * attempts while this instance lives and restarts when the fragment is recreated.
	 */
	private int loginErrorCount;

	/**
	 * Empty until a failure callback sets it to loginErr or socialSignUpFail; it names the
	 * analytics event and selects the screenname entry.
	 */
	public String authFailureEventName = "";

    /**
	 * Determines if the client is in a resolution state, and waiting for
	 * resolution intent to return.
	 */
	public boolean isResolvingError;

	/**
	 * Indicates whether authentication is in progress.
	 */
	public boolean isAuthenticating;

	/**
	 * Created in onCreate on the calling thread's looper and emptied in onDestroy.
	 */
	private Handler uiHandler;
	/* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();

		// ////// MODEL
		if (savedInstanceState != null) {
			isAuthenticating = savedInstanceState.getBoolean(KEY_IS_AUTHENTICATING);
			isResolvingError = savedInstanceState.getBoolean(KEY_IS_RESOLVING_ERROR);
		}
		setHasOptionsMenu(true);
		// Register for authentication callbacks: the user service adds this to the auth provider
		// and to its own login listeners, which hear of the user fetched after sign-in.
		gartaBexAPI.getUserService().addListener(this);
		loginErrorCount = 0;
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    String logoutVal = AppInfo.value;
	    super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * Builds a dialog from its tag: plain progress, progress with the creating-account text, or
	 * the third-failure dialog; any other tag falls to the base class.
	 */
	@Override
	public DialogFragment onCreateDialog(String tag) {
		if (TAG_DIALOG_PROGRESS.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
		}

		if (TAG_DIALOG_PROGRESS_REGISTER.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, getString(R.string.creating_account), false, true);
		}

		if (TAG_DIALOG_THIRD_LOGIN_ERROR.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_THIRD_LOGIN_ERROR,
				getString(R.string.error_third_sign_in),
				getString(R.string.title_error_sign_in),
				getString(R.string.more_try_again),
				getString(R.string.forgot_password));
		}

		return super.onCreateDialog(tag);
	}
	
	@Override
	public void setUpGartaBexDialog(GartaBexCustomDialogFragment gartaBexCustomDialogFragment) {
		LogHelper.logDebug();
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment customFragment, int requestId) {
		  LogHelper.logDebug();
		  // Only the third-failure dialog leads anywhere, to password recovery; every dialog is
		  // dismissed afterwards, as negative and cancel clicks do alone.
		  if(requestId == ID_DIALOG_THIRD_LOGIN_ERROR){
			  startActivity(new Intent(getActivity(), PasswordRecoverActivity.class));
		  }
		  customFragment.dismiss();
	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment customFragment, int requestId) {
		LogHelper.logDebug();
		customFragment.dismiss();
	}

	@Override
	public void onCancel(GartaBexCustomDialogFragment customFragment, int requestId) {
		LogHelper.logDebug();
		customFragment.dismiss();
	}

	/**
	 * Show an error dialog to the user and report the failure to analytics.
	 * @param requestCode the failure code that selects the message.
	 * @param errorCode the error code.
	 */
	public void showErrorDialog(int requestCode, int errorCode) {
		// requestCode picks message, title and reason. For example, 5004 gives the
		// wrong-username-or-password message under the sign-in title with reason
		// LOGIN_FAILED_WRONG_USERNAME_OR_PASSWORD, while an unlisted code such as 6005 falls to
		// the default branch with the generic title and DEFAULT_LOGIN_ERROR.
		String message;
		String title;
		// Each branch of the switch overwrites this initial value.
		String reason = "REASON_GENERAL_ERROR";


		switch (requestCode) {
			// Written Registration errors
			case -1:
				// Codes -1 and 2 through 21 are field validation failures sharing the bad-data
				// message and sign-up title; only 7 (short-password message, sign-in title) and 8
				// (too-young message) differ, and the reason changes per code. Code 1 is not
				// listed and takes the default branch.
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_GENERAL_ERROR";
				break;
			case 2:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_PASSWORD_EMPTY";
				break;
			case 3:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_EMAIL_TOO_LONG";
				break;
			case 4:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_EMAIL_TOO_SHORT";
				break;
			case 5:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_EMAIL_FORMAT_INVALID";
				break;
			case 6:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_PASSWORD_TOO_LONG";
				break;
			case 7:
				message = getString(R.string.error_short_password);
				title = getString(R.string.title_error_sign_in);
				reason = "REASON_PASSWORD_TOO_SHORT";
				break;
			case 8:
				message = getString(R.string.error_register_too_young);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_AGE_FAILED";
				break;
			case 9:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_EMAIL_EMPTY";
				break;
			case 10:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_PSTN_TOO_LONG";
				break;
			case 11:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_PSTN_TOO_SHORT";
				break;
			case 12:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_PSTN_EMPTY";
				break;
			case 13:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_FIRSTNAME_TOO_SHORT";
				break;
			case 14:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_FIRSTNAME_TOO_LONG";
				break;
			case 15:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_LASTNAME_TOO_SHORT";
				break;
			case 16:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_LASTNAME_TOO_LONG";
				break;
			case 17:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_FIRSTNAME_EMPTY";
				break;
			case 18:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_LASTNAME_EMPTY";
				break;
			case 19:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_TPTN_TOO_LONG";
				break;
			case 20:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_TPTN_TOO_SHORT";
				break;
			case 21:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REASON_TPTN_EMPTY";
				break;

			// Authentication dialogs
			case 5001:
				// Codes 5001 through 5010 are login failures and all use the sign-in title.
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_FAILED_GETTING_TICKET_FAILED";
				break;
			case 5002:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_FAILED_REQUESTING_USER_FAILED";
				break;
			case 5003:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_FAILED_GETTING_USER_URL_FAILED";
				break;
			case 5004:
				message = getString(R.string.error_login_wrong_username_or_password);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_FAILED_WRONG_USERNAME_OR_PASSWORD";
				break;
			case 5005:
				message = getString(R.string.user_banned_message);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_USER_BANNED";
				break;
			case 5010:
				// onLoginFailed shows this dialog every time, without counting it toward the
				// third-failure dialog.
				message = getString(R.string.version_unsupported);
				title = getString(R.string.title_error_sign_in);
				reason = "LOGIN_FAILED_FRAUD_SCORE";
				break;

			// Registration dialogs
			case 6001:
				// Codes 6001 through 6010 are registration failures under the sign-up title; 6005
				// has no case.
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_GETTING_TICKET_FAILED";
				break;
			case 6002:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_REQUESTING_USER_FAILED";
				break;
			case 6003:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_GETTING_USER_URL_FAILED";
				break;
			case 6004:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_CREATING_USER_FAILED";
				break;
			case 6006:
				message = getString(R.string.error_register_username_already_exists);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_USERNAME_TAKEN_GARTABEX";
				break;
			case 6007:
				message = getString(R.string.error_register_bad_data);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_BAD_DATA";
				break;
			case 6008:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_UNKNOWN_SERVER_ERROR";
				break;
			case 6009:
				message = getString(R.string.version_unsupported);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_VERSION_UNSUPPORTED";
				break;
			case 6010:
				message = getString(R.string.version_unsupported);
				title = getString(R.string.title_error_sign_up);
				reason = "REGISTER_FAILED_FRAUD_SCORE";
				break;
			default:
				message = getString(R.string.error_register_login_unknown_error);
				title = getString(R.string.title_error);
				reason = "DEFAULT_LOGIN_ERROR";
				break;
		}

		HashMap<String, String> eventData = new HashMap<String, String>();
		// getActivity() is dereferenced here, so this method must run only while attached; both
		// failure callbacks check that before calling it. The email entry is added only when the
		// host layout has an R.id.email field.
		EditText emailV = (EditText) (getActivity().findViewById(R.id.email));
		if (emailV != null) {
			String email = emailV.getText().toString();
			eventData.put("email", email);
		}
		eventData.put("reason", reason);
		// Callers pass their reason or state argument here, so the event records that value as
		// errorcode alongside the mapped reason.
		eventData.put("errorcode", String.valueOf(errorCode));

		// Only these two event names add a screenname; any other name, including the empty
		// default, leaves it out.
		if (authFailureEventName.equalsIgnoreCase("socialSignUpFail")) {
			eventData.put("screenname", "SignUp");
		} else if (authFailureEventName.equalsIgnoreCase("loginErr")) {
			eventData.put("screenname", "Login");
		}

		// Arguments flagged as coming from a push add a note entry; missing arguments count as not
		// from a push.
		if ((getArguments() != null) && getArguments().getBoolean("com.lorlavel.gartabex.IS_FROM_PUSH", false)) {
			eventData.put("note", "localNotificationShown");
		}
		((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent(authFailureEventName, eventData);

		// Dialog Text
		GartaBexCustomDialogFragment fragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR, message, title, getString(R.string.btn_ok));
		// The error dialog is shown even though the analytics call above runs first; a failure
		// there would stop it appearing.
		fragment.show(getFragmentManager(), DIALOG_ERROR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// (A cleanup task ran here on the user service executor; that task stands nowhere and
		// nothing tells what it cleaned, so the call is dropped.)

		if (uiHandler != null) {
			// A null token removes every pending message and runnable, so none runs after
			// destruction.
			uiHandler.removeCallbacksAndMessages(null);
		}
		// Pairs with the registration in onCreate so the user service stops calling back into a
		// destroyed fragment.
		gartaBexAPI.getUserService().removeListener(this);
    }

	@Override
	public void onAuthenticationUpdated(AuthState newState) {
		Objects.toString(newState);
		LogHelper.logDebug();
	}



	@Override
	public void onLoginSuccess(User user) {
		LogHelper.logDebug();

		// Navigation, the device registrar and the call service need the host activity; the sync
		// and reporting steps after this block run even when detached.
		if(getActivity() != null) {
			// If every permission is held, go home now; otherwise the request's result arrives in
			// onRequestPermissionsResult and the granted or denied callbacks finish navigation.
			if(EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.permissions)) {
				navigateHomeScreenAfterPermissions(wasThereUserRegistration);
			} else {
				EasyPermissions.requestPermissions(this, null, PERMISSIONS_REQUEST, PermissionsUtil.permissions);
			}

			// The application must be a GartaBexApplication for this cast to succeed, though only
			// base-class members are used.
			final BaseGartabexApplication baseGartabexApplication = (GartaBexApplication) getActivity().getApplication();

			Maybe.of(baseGartabexApplication.deviceRegistrar).ifPresent(registrar -> {
				// The registrar hears the phone number only when both the user and its primary
				// persona are non-null; otherwise it is skipped silently.
				if(!((user == null) || (user.getPrimaryPersona() == null))) {
					registrar.onLogin(user.getPrimaryPersona().getPhoneNumber());
				}
			});

			baseGartabexApplication.startCallService();
		}

		((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).sendAllReports();
		((ConversationController) gartaBexAPI.getConversationController()).syncConversations(true);

		((ConversationController) gartaBexAPI.getConversationController()).sendQueuedMessages(user.getPrimaryPersona());
		((CallManager) gartaBexAPI.getCallingService()).refreshCallLogs();
		((ContactBlockManager) gartaBexAPI.getContactBlockManager()).markBlocked(user.getBlockedContactMethods());
	}

	/** The app a context belongs to. */
	public static BaseGartabexApplication toApplication(android.content.Context context) {
		// Casts the application context, so the app's application class must extend
		// BaseGartabexApplication.
		return (BaseGartabexApplication) context.getApplicationContext();
	}

	/** Tells the app of the signed-in user: the device registrar hears the number, the call service starts. */
	public static void updateApplicationUser(User user, BaseGartabexApplication application) {
		// Same registrar step as in onLoginSuccess, usable from code without a fragment because
		// the method is static.
		Maybe.of(application.deviceRegistrar).ifPresent(registrar -> {
			if (!((user == null) || (user.getPrimaryPersona() == null))) {
				registrar.onLogin(user.getPrimaryPersona().getPhoneNumber());
			}
		});
		application.startCallService();
	}

	@Override
	public void onLoginFailed(int errorCode, int reason) {
		LogHelper.logDebug();
		// The progress dialog is dismissed before any error is shown, so the two never overlap.
		dismissDialog(TAG_DIALOG_PROGRESS);
		authFailureEventName = "loginErr";

		// Code 5010 skips the counter entirely and always gets its own dialog when attached.
		if(errorCode == 5010) {
			if(getActivity() != null && isAdded())
				showErrorDialog(errorCode, reason);
		} else {
			// Pre-increment: the first failure makes the count 1 and the second 2, both below 3,
			// so they show the mapped error; the third makes it 3 and shows the password-recovery
			// dialog, as does every later one, because the count keeps rising.
			if (++loginErrorCount < 3) {
				if(getActivity() != null && isAdded())
					showErrorDialog(errorCode, reason);
			} else {
				// This path neither calls showErrorDialog nor records an analytics event.
				showDialog(TAG_DIALOG_THIRD_LOGIN_ERROR);
			}
		}
	}

	@Override
	public void onLoggedOut(User user, int reason) {
		LogHelper.logDebug();
	}

	@Override
	public void onLogoutFailed(int errorCode, int reason) {
		LogHelper.logDebug();
	}

	@Override
	public void onRegistrationSuccess(RegistrationResponse response) {
		LogHelper.logDebug();
	}

	@Override
	public void onRegistrationFailed(int errorCode, int state) {
		// When detached, the whole failure is ignored, including dismissing the progress dialog.
		if(getActivity() != null) {
			LogHelper.logDebug();
			dismissDialog(TAG_DIALOG_PROGRESS);
			authFailureEventName = "socialSignUpFail";
			showErrorDialog(errorCode, state);
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onCreate.
		outState.putBoolean(KEY_IS_AUTHENTICATING, isAuthenticating);
		outState.putBoolean(KEY_IS_RESOLVING_ERROR, isResolvingError);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The settings item opens SettingsActivity; every other item is left to the base
			// class.
			case R.id.menu_settings:
				Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
				startActivity(settingsActivity);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.logDebug();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this fragment's request code reaches EasyPermissions, which splits the result into
		// onPermissionsGranted and onPermissionsDenied.
		if(requestCode == PERMISSIONS_REQUEST) {
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if(requestCode == PERMISSIONS_REQUEST) {
			LogHelper.logDebug();

			// Both outcomes lead home, but only a grant also starts a contact sync. After a
			// partial grant, onPermissionsDenied navigates home instead.
			if (perms.size() == PermissionsUtil.permissions.length) {
				// If PermissionsUtil asks for N permissions and only N-1 come back granted, the
				// sizes differ, so navigation here is skipped and onPermissionsDenied opens the
				// home screen.
				navigateHomeScreenAfterPermissions(wasThereUserRegistration);
			}
			((ContactManager) gartaBexAPI.getContactService()).syncContacts(true, true);
		}
	}

	@Override
	public void onPermissionsDenied(int i, List<String> list) {
		// Any refusal under this request code still goes home, without the contact sync that the
		// granted path starts.
		if(i == PERMISSIONS_REQUEST) {
			LogHelper.logDebug();
			navigateHomeScreenAfterPermissions(wasThereUserRegistration);
		}
	}

	/**
	 * The parameter shadows the field of the same name; every caller shown passes that field.
	 */
	public void navigateHomeScreenAfterPermissions(boolean wasThereUserRegistration) {
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		// CLEAR_TOP finishes any activities above an existing HomeActivity in the task instead of
		// stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (wasThereUserRegistration) {
			// The invite-friends extra appears only after a registration, while the registration
			// extra is always set to true or false.
			intent.putExtra("com.android.gartabex.INVITE_FRIENDS", true);
		}
		intent.putExtra("com.android.gartabex.INTETN_WAS_REGISTRATION", wasThereUserRegistration);
		((PushNotificationScheduler) gartaBexAPI.getNotificationScheduler()).cancelFreshInstallPush();
		((PushNotificationScheduler) gartaBexAPI.getNotificationScheduler()).cancelLogoutPush();
		startActivity(intent);
		// Finishing the host after starting home keeps the sign-in screen out of the back stack;
		// getActivity() must be non-null here.
		getActivity().finish();
	}

}
