/*
 * Lets a user request a password reset by entering a username, which may be a phone number, and
 * reacts to the outcome. Input from the button or the keyboard Done action is normalised, phone
 * numbers are put into international form, and a ResetPasswordTask runs on the verification
 * manager's executor. The outcome returns through verificationResponseHandler, registered with the
 * verification manager in onCreate and removed in onDestroy. Errors pick a dialog tag for
 * showDialog, onCreateDialog builds the matching dialog, and the click callbacks open a support
 * mail chooser or a FAQ page. Each tap and each error is also sent as an analytics event.
 */
package com.gartabex.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.ResetPasswordTask;
import app.account.VerificationManager;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.gartabex.android.activity.WebActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.FontableButton;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.data.MigrationResetPassword;
import com.gartabex.user.VerificationService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import app.dispatch.VerificationHandler;

import java.util.HashMap;
import java.util.Locale;

public class RecoverPasswordFragment extends BaseFragment {

	private static final String SUPPORT_EMAIL = "support@company.example";

	public static final String TAG = "RecoverPasswordFragment";
	private static final int ID_DIALOG_ERROR_GENERAL = 1;
	private static final int ID_DIALOG_INVALID_CREDENTIAL = 2;
	private static final int ID_DIALOG_SERVER_ERROR = 3;
	private static final int ID_DIALOG_RATE_LIMIT = 4;
	private static final int ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD = 5;

	/**
	 * These tags are the keys showDialog passes to onCreateDialog, which maps each one to a dialog
	 * id above; the ids come back in the click callbacks.
	 */
	private static final String TAG_DIALOG_ERROR_GENERAL = EmailVerificationFragment.class.getName() + "TAG_DIALOG_ERROR_GENERAL";
	private static final String TAG_DIALOG_INVALID_CREDENTIAL = EmailVerificationFragment.class.getName() + "TAG_DIALOG_INVALID_CREDENTIAL";
	private static final String TAG_SERVER_ERROR = EmailVerificationFragment.class.getName() + "TAG_SERVER_ERROR";
	private static final String TAG_DIALOG_RATE_LIMIT = EmailVerificationFragment.class.getName() + "TAG_DIALOG_RATE_LIMIT";
	private static final String TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD = EmailVerificationFragment.class.getName() + "TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD";

	private FontableEditText recoverPasswordEditTextView;
	private FontableButton recoverPasswordButton;
	private View view;
	private ImageView viewProfileIcon;

	/**
	 * Counts errors reported to this fragment instance; it is only ever incremented, and it
	 * decides when to switch to the fourth-error dialog.
	 */
	private int recoverPasswordFailedCount = 0;

	/**
	 * Receives the results of reset requests; it is attached from onCreate until onDestroy.
	 */
	private final VerificationHandler verificationResponseHandler = new VerificationHandler() {
		@Override
		public void onVerificationError(VerificationService.VerificationErrorRequest errorRequest) {
			errorRequest.toString();
			LogHelper.logDebug();
			// Incrementing before the check means errors one to three get a specific dialog and
			// every error from the fourth on gets the fourth-error dialog, e.g. the count reaches
			// 4 on the fourth error and 4 is not below 4.
			recoverPasswordFailedCount++;
			if (recoverPasswordFailedCount < 4) {
				switch (errorRequest) {
					// Each listed error kind has its own dialog; kinds not listed get the general
					// error dialog.
					case CONFLICT:
						showDialog(TAG_DIALOG_RATE_LIMIT);
						break;
					case SERVER_ERROR:
						showDialog(TAG_SERVER_ERROR);
						break;
					case WRONG_CODE:
						showDialog(TAG_DIALOG_INVALID_CREDENTIAL);
						break;
					default:
						showDialog(TAG_DIALOG_ERROR_GENERAL);
						break;
				}
			} else {
				showDialog(TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD);
			}

			// The event carries the screen name, the error kind's name and the code string from
			// getReason.
			HashMap<String, String> evtMap = new HashMap<>(java.util.Collections.singletonMap("screenname", "PasswordRecovery"));
			evtMap.put("error", errorRequest.toString());
			evtMap.put("reason", getReason(errorRequest));
			((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
					.trackEvent("sendPasswordErr", evtMap);
		}


		@Override
		public void onMigrationResetPassword(MigrationResetPassword resetPassword) {
			// Skips the dialog when the fragment is detached or no reset data came back; pressing
			// OK finishes the host activity.
			if (getActivity() != null && resetPassword != null) {
				Resources resources = getResources();
				String message = resources.getString(R.string.successful_password_reset_message);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(resources.getString(R.string.successful_password_reset_title));
				builder.setMessage(message);
				builder.setPositiveButton(resources.getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().finish();
							}
						});

				builder.show();
			}
		}


		@Override
		public void onRequestStarted() {
			// A progress dialog covers the screen from the start to the end of each request.
			showProgressDialog("");
		}

		@Override
		public void onRequestFinished() {
			dismissProgressDialog();
		}
	};

	public static Fragment getInstance() {
		return new RecoverPasswordFragment();
	}

	/**
	 * The username is stored under the same key that onCreateView reads to prefill the field.
	 */
	public static Fragment getInstance(String username) {
		Fragment fragment = new RecoverPasswordFragment();
		Bundle arguments = new Bundle();
		arguments.putString("com.gartabex.gartabex.USERNAME", username);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Maps error kinds to code strings used only in analytics: CONFLICT gives "403", SERVER_ERROR
	 * "500", WRONG_CODE "404", anything else "-1".
	 */
	private String getReason(VerificationService.VerificationErrorRequest errorRequest) {
		switch (errorRequest) {
			case CONFLICT:
				return String.valueOf(403);
			case SERVER_ERROR:
				return String.valueOf(500);
			case WRONG_CODE:
				return String.valueOf(404);
			default:
				return String.valueOf(-1);
		}
	}

	private void bindUiElments(View view) {
		recoverPasswordEditTextView = (FontableEditText) view.findViewById(R.id.recover_password_editTextView);
		recoverPasswordButton = (FontableButton) view.findViewById(R.id.btn_recover_password);

		TextView recoverPassswordDescriptionTextView = (TextView) view.findViewById(R.id.recover_password_explaining_text);

		// The description text is replaced only when the view exists in the layout and the contact
		// service is present.
		if (recoverPassswordDescriptionTextView != null && gartaBexAPI.getContactService() != null) {
			recoverPassswordDescriptionTextView.setText(getString(R.string.header_password_recovery_no_social));
		}

		recoverPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String username = recoverPasswordEditTextView.getText().toString().trim().toLowerCase(Locale.ROOT);
				resetPassword(username);
			}
		});

		recoverPasswordEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits; other editor actions return false and are left to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String username = recoverPasswordEditTextView.getText().toString().trim().toLowerCase(Locale.ROOT);
					resetPassword(username);
					return true;
				}
				return false;
			}
		});

		viewProfileIcon = (ImageView) view.findViewById(R.id.profile_icon);

	}


	private void setUpListeners() {
		recoverPasswordEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled whenever the field holds any text, including spaces only,
				// since the check uses the untrimmed text.
				boolean isReadyToSubmit = !TextUtils.isEmpty(recoverPasswordEditTextView.getText().toString());
				recoverPasswordButton.setEnabled(isReadyToSubmit);

			}
		});

		recoverPasswordEditTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					viewProfileIcon.setImageResource(R.drawable.profile_icon_selected);
					// The focused icon is tinted with the theme's colorPrimary, falling back to
					// the next_plus_accent color when the theme lacks it; the TypedArray is
					// recycled right after reading.
					final int[] attrs = new int[]{com.zalnomex.gif.R.attr.colorPrimary};
					final TypedArray ta = getContext().obtainStyledAttributes(attrs);
					int color = ta.getColor(0, ContextCompat.getColor(getContext(), R.color.next_plus_accent));
					ta.recycle();
					viewProfileIcon.setColorFilter(color);
				} else {
					// Losing focus restores the default icon and removes the tint.
					viewProfileIcon.setImageResource(R.drawable.profile_icon_default);
					viewProfileIcon.clearColorFilter();
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration is paired with removeListener in onDestroy, so the handler is attached for
		// the fragment's whole life.
		super.onCreate(savedInstanceState);
		((VerificationManager) gartaBexAPI.getVerificationService()).addListener(verificationResponseHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((VerificationManager) gartaBexAPI.getVerificationService()).removeListener(verificationResponseHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recover_password_layout, container, false);
		bindUiElments(view);

		setUpListeners();

		// A username passed to getInstance prefills the field, and the cursor is placed after its
		// last character.
		if (getArguments() != null && getArguments().containsKey("com.gartabex.gartabex.USERNAME")) {
			recoverPasswordEditTextView.setText(getArguments().getString("com.gartabex.gartabex.USERNAME"));
			recoverPasswordEditTextView.setSelection(getArguments().getString("com.gartabex.gartabex.USERNAME").length());
		}


		return view;
	}


	private void resetPassword(String userNameInput) {
		// Input that does not parse as a phone number skips both branches and is sent as it came
		// from the caller, already trimmed and lowercased.
		Phonenumber.PhoneNumber userNumber = PhoneNumberHelper.parseNumberDefault(userNameInput);

		if (userNumber != null) {
			if (userNumber.hasCountryCode()) {
				//force E164
				userNameInput = PhoneNumberHelper.toE164(userNameInput);
			} else {
				// A number without a country code gets the code for
				// the stored country and is then formatted in international form.
				userNumber.setCountryCode(PhoneNumberHelper.getCountryCode(gartaBexAPI.getSettingsStore().getCountryCode(gartaBexAPI.getUserService()).getAlpha2()));
				userNameInput = PhoneNumberHelper.formatInternational(userNumber);
			}
		}

		VerificationManager verificationManager = (VerificationManager) gartaBexAPI.getVerificationService();
		// The task runs on the manager's executor, so this method returns at once; results arrive
		// through verificationResponseHandler.
		verificationManager.executor.execute(new ResetPasswordTask(verificationManager, userNameInput));

		// The tap is tracked whether or not the input was a phone number.
		HashMap<String, String> evtMap = new HashMap<>();
		evtMap.put("screenname", "PasswordRecovery");
		((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
				.trackEvent("sendPasswordTap", evtMap);
	}

	@Override
	public DialogFragment onCreateDialog(String tag) {
		// Tags not matched here are left to the base class.
		if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_GENERAL,
					getString(R.string.error_message_general), getString(R.string.error_title),
					getString(R.string.btn_ok));
		} else if (TAG_SERVER_ERROR.equals(tag)) {
			// The server-error dialog gets a second button labelled with the support text.
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_SERVER_ERROR,
					getString(R.string.error_message_password_server_error), getString(R.string.error_title),
					getString(R.string.btn_ok), getString(R.string.calling_error_support_button));
		} else if (TAG_DIALOG_INVALID_CREDENTIAL.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_INVALID_CREDENTIAL,
					getString(R.string.error_message_password_invalid_credentials), getString(R.string.error_title),
					getString(R.string.btn_ok));
		} else if (TAG_DIALOG_RATE_LIMIT.equals(tag)) {
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_RATE_LIMIT,
					getString(R.string.error_message_password_limit_reached), getString(R.string.error_title),
					getString(R.string.btn_ok));
		} else if (TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD.equals(tag)){
			// The fourth-error dialog offers a retry button and a FAQ button.
			return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD,
					getString(R.string.error_fourth_recover_password), getString(R.string.error_title),
					getString(R.string.more_try_again), getString(R.string.forgot_password_faq));
		}
		return super.onCreateDialog(tag);
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int dialogId) {
		dialog.dismiss();
		// Only the dialog id is checked, so any positive or neutral click on the server-error
		// dialog opens a mail chooser addressed to the support address, and on the fourth-error
		// dialog opens the remote-config FAQ URL in WebActivity.
		if (getActivity() != null && dialogId == ID_DIALOG_SERVER_ERROR) {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", SUPPORT_EMAIL, null));
			startActivity(Intent.createChooser(intent,
					getString(R.string.calling_error_support_button)));
		} else if (dialogId == ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD){
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_WEB_URL, gartaBexAPI.getRemoteConfigService().getForgotPasswordFaqUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id) {
		// Negative clicks on any dialog only dismiss it.
		dialog.dismiss();
	}
}
