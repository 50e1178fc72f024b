/*
 * Shows one address passed in as an argument and lets the user either start verification of an
 * email or phone number, or remove the address. Removal is a chain of steps. The delete button
 * shows a confirmation dialog, whose positive button shows a progress dialog and calls
 * deleteMatchable. UserDeleteAddressListener then finishes the activity or shows an error dialog.
 * A VerificationHandler also dismisses the progress dialog when a request finishes, shows the
 * error dialog on failure and finishes the activity on a verification request. Both listeners are
 * added in onCreate and removed in onDestroy.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.auth.AccountListener;
import app.account.VerificationManager;
import app.dispatch.VerificationHandler;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.VerificationsActivity;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.user.VerificationService;
import com.gartabex.util.AddressTypeUtil;

import java.util.List;

public class FriendMatchingInfoFragment extends BaseFragment {

	/**
	 * Argument key for the address; newInstance sets it and setAddress reads it.
	 */
	private static final String FRIEND_MATCHING_BUNDLE_VALUE = "com.gartabex.android.ADDRESS_VALUE";
	/**
	 * Dialog IDs are passed to GartaBexCustomDialogFragment and come back as dialogID in
	 * onPositiveOrNeutralClicked; the tags below name the same dialogs for showDialog and
	 * dismissDialog.
	 */
	public static final int ID_DIALOG_PROGRESS = 1;
	private static final int ID_DIALOG_CONFIRM_DELETE = 2;
	private static final int ID_DIALOG_ERROR = 3;

	public static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";
	public static final String TAG = FriendMatchingInfoFragment.class.getSimpleName();
	private static final String TAG_DIALOG_CONFIRM_DELETE = EmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_CONFIRM_DELETE";
	private static final String TAG_ERROR_DIALOG = EmailVerificationFragment.class.getSimpleName() + ".TAG_ERROR_DIALOG";

	private TextView addressValue;
	private Button addEmail;
	private Button addPhoneNumber;
	private Button deleteAddress;

	/**
	 * Filled by setAddress when the view is created; both the confirmation text and
	 * deleteMatchable read it.
	 */
	private String addressValueString;

	private UserDeleteAddressListener userDeleteAddressListener;

	/**
	 * Registered with the verification service for the fragment's lifetime; onRequestStarted does
	 * nothing, so showing the progress dialog is left to the delete flow.
	 */
	private final VerificationHandler baseResponseHandler = new VerificationHandler() {


		@Override
		public void onVerificationError(VerificationService.VerificationErrorRequest request) {
			dismissDialog(TAG_DIALOG_PROGRESS);
			showDialog(TAG_ERROR_DIALOG);
		}

		@Override
		public void onVerificationRequest(VerificationService.VerificationRequest request) {
			// A verification request closes the host activity.
			getActivity().finish();
		}

		@Override
		public void onRequestStarted() {

		}

		@Override
		public void onRequestFinished() {
			dismissDialog(TAG_DIALOG_PROGRESS);
		}
	};

	/**
	 * The value becomes both the displayed address and the target of any deletion.
	 */
	public static Fragment newInstance(String value) {
		Bundle b = new Bundle();
		b.putString(FRIEND_MATCHING_BUNDLE_VALUE, value);
		FriendMatchingInfoFragment emailFragment = new FriendMatchingInfoFragment();
		emailFragment.setArguments(b);
		return emailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_friend_matching_info, container, false);
		setActionBar();
		bindUiElement(v);
		// setAddress writes into addressValue, so it must run after bindUiElement.
		setAddress();
		setUpListeners();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getString(FRIEND_MATCHING_BUNDLE_VALUE);
		// The new listener is kept in a field so that onDestroy removes the same instance.
		userDeleteAddressListener = new UserDeleteAddressListener();
		gartaBexAPI.getUserService().addUserListener(userDeleteAddressListener);
		((VerificationManager) gartaBexAPI.getVerificationService()).addListener(baseResponseHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((VerificationManager) gartaBexAPI.getVerificationService()).removeListener(baseResponseHandler);
		gartaBexAPI.getUserService().removeUserListener(userDeleteAddressListener);
	}

	private void bindUiElement(View v) {
		addressValue = (TextView) v.findViewById(R.id.address_textView);
		addPhoneNumber = (Button) v.findViewById(R.id.add_phone_number_button);
		addEmail = (Button) v.findViewById(R.id.add_email_button);
		deleteAddress = (Button) v.findViewById(R.id.delete_address_button);
	}

	private void setActionBar() {
		setHasOptionsMenu(false);
		AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
		((BaseActivity) compatActivity).setHomeButtonVisibility(true, true);
		ActionBar actionBar = compatActivity.getSupportActionBar();

		LayoutInflater inflater = LayoutInflater.from(compatActivity);
		final View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		actionBar.setCustomView(customView, lp);

		TextView actionbar_text_tv = (TextView) customView.findViewById(R.id.actionbar_title);
		actionbar_text_tv.setText(R.string.title_remove_verified_pstn);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionbar_text_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
				NavUtils.navigateUpTo(getActivity(), upIntent);
				// Tapping the title navigates Up to the declared parent activity and plays the
				// back transition.
				doBackTransition(getActivity());
			}
		});
	}

	private void setAddress() {
		addressValueString = getArguments().getString(FRIEND_MATCHING_BUNDLE_VALUE);
		addressValue.setText(addressValueString);
	}

	private void setUpListeners() {
		addEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), VerificationsActivity.class);
				// The two add buttons differ only in the VERIFICATION_TYPE value, 0 for the email
				// button and 1 for the phone button; each closes this screen after starting
				// verification.
				intent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 0);
				startActivity(intent);
				getActivity().finish();
			}
		});
		addPhoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), VerificationsActivity.class);
				intent.putExtra("com.gartabex.android.VERIFICATION_TYPE", 1);
				startActivity(intent);
				getActivity().finish();
			}
		});

		deleteAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is deleted here; deletion waits for the positive button of the
				// confirmation dialog.
				showDialog(TAG_DIALOG_CONFIRM_DELETE);
			}
		});
	}

	@Override
	public DialogFragment onCreateDialog(String tag) {
		// The confirmation body names the kind of address: a type of 1 from AddressTypeUtil picks
		// the email wording, any other value the phone-number wording. Tags not handled here fall
		// through to the base class.
		if (TAG_DIALOG_CONFIRM_DELETE.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_CONFIRM_DELETE,
					String.format(getString(R.string.removing_address_body),
							getString(
									AddressTypeUtil.getAddressType(addressValueString) == 1 ?
									R.string.email_address : R.string.phone_number)),
					getString(R.string.are_you_sure),
					getString(R.string.more_cancel),
					getString(R.string.remove));
		} else if (TAG_DIALOG_PROGRESS.equalsIgnoreCase(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
		} else if (TAG_ERROR_DIALOG.equalsIgnoreCase(tag)) {
			return GartaBexCustomDialogFragment.newInstance(
					ID_DIALOG_ERROR,
					getString(R.string.error_message_delete_verified_information),
					getString(R.string.error_title),
					getString(R.string.btn_ok));
		}
		return super.onCreateDialog(tag);
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int dialogID) {
		// Only the confirmation and error dialogs react; any other ID, including the progress
		// dialog's, is ignored.
		switch (dialogID) {
			case ID_DIALOG_CONFIRM_DELETE:
				// The confirmation closes and the progress dialog opens before the request, so the
				// progress dialog is already up when either listener callback dismisses it.
				dismissDialog(TAG_DIALOG_CONFIRM_DELETE);
				showDialog(TAG_DIALOG_PROGRESS);
				gartaBexAPI.getUserService().deleteMatchable(addressValueString);
				break;
			case ID_DIALOG_ERROR:
				dismissDialog(TAG_ERROR_DIALOG);
				break;
		}
	}

	/**
	 * Of these account callbacks, only the two about deleting a matchable do anything: success
	 * closes the screen, and failure replaces the progress dialog with the error dialog.
	 */
	public final class UserDeleteAddressListener implements AccountListener {
		@Override
		public void onMatchableDeleted() {
			dismissDialog(TAG_DIALOG_PROGRESS);
			getActivity().finish();
		}

		@Override
		public void onErrorDeletingMatchable() {
			dismissDialog(TAG_DIALOG_PROGRESS);
			showDialog(TAG_ERROR_DIALOG);
		}

		@Override
		public void onFetchUserCompleted(String tag) {

		}

		@Override
		public void onUserDeviceUpdateComplete() {

		}

		@Override
		public void onUserDeviceUpdateFailed(int errorCode) {

		}

		@Override
		public void onUserBalanceUpdated() {

		}

		@Override
		public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedger) {

		}

		@Override
		public void onAvatarUploadFailed(int errorCode, Object tag) {

		}

		@Override
		public void onAvatarUploadSuccess(Object tag) {

		}

		@Override
		public void onFetchUserFailed(String tag) {

		}

		@Override
		public void onDeviceDeregistered() {

		}
	}
}
