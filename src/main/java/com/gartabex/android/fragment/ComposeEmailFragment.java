/*
 * Collects a sender email and a message body and submits them as feedback through Appboy, with a
 * bug-report flag taken from a switch. The sender field is prefilled from the attribute sender's
 * verified email. On send, the boolean result of the submission and a local email check pick one
 * outcome, shown as a centered toast; on success the host activity is finished. The switch
 * listener writes isBugReport and onClick reads it on the next send. The fragment also installs a
 * custom action bar title that navigates up, and builds two dialogs by tag whose button callbacks
 * are matched by dialog id.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.app.NavUtils;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.WebActivity;
import com.gartabex.util.Util;
import com.gartabex.util.Validator;

public class ComposeEmailFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Tags and argument keys are prefixed with the package's string form so they stay distinct
	 * from keys used by other classes.
	 */
	private static final String PACKAGE = ComposeEmailFragment.class.getPackage().toString();

	private static final String ARG_TITLE = PACKAGE + ".ARG_TITLE";

	private static final String ARG_TO_EMAIL = PACKAGE + ".ARG_TO_EMAIL";
	
	private static final String DIALOG_TAG_ERROR = PACKAGE + ".DIALOG_TAG_ERROR";

	private static final String DIALOG_TAG_INFORMATION = PACKAGE + ".DIALOG_TAG_INFORMATION";

	private static final int DIALOG_ID_ERROR = 1000;

	private static final int DIALOG_ID_INFORMATION = 1001;

	private static final int REQUEST_CODE_SEND_EMAIL = 100;

	private static final String URL_FAQ = "help.example";

	private EditText emailFrom, body;

	SwitchCompat chkIsBug;

	boolean isBugReport, isSent;

	/**
	 * Factory that stores the title resource id and destination address in the arguments bundle,
	 * so they survive fragment recreation.
	 */
	public static ComposeEmailFragment newInstance(int titleId, String toEmail) {
		final ComposeEmailFragment fragment = new ComposeEmailFragment();

		final Bundle args = new Bundle();
		args.putInt(ARG_TITLE, titleId);
		args.putString(ARG_TO_EMAIL, toEmail);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_compose_email, null);
		emailFrom = (EditText) v.findViewById(R.id.edittext_email_from);
		body = (EditText) v.findViewById(R.id.edittext_body);
		gartaBexAPI.getAppBoyAttributeSender().setPhoneOrEmailAppboyAttribute();
		// The sender field is filled from getmEmailVerified, read after the attribute call on the
		// previous line.
		emailFrom.setText(gartaBexAPI.getAppBoyAttributeSender().getmEmailVerified());
		// Focus goes to the body because the sender address is normally already filled in.
		body.requestFocus();

		TextView supportInformationLink = (TextView) v.findViewById(R.id.textview_review_link);
		// The string resource holds HTML markup, so it is parsed before display.
		supportInformationLink.setText(Html.fromHtml(getString(R.string.text_support_review)));
		supportInformationLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog leads to onCreateDialog with this tag, which builds the support
				// information dialog.
				showDialog(DIALOG_TAG_INFORMATION);
			}
		});

		Button btn_send_email = (Button) v.findViewById(R.id.button_send_email);
		btn_send_email.setOnClickListener(this);

		chkIsBug = (SwitchCompat) v.findViewById(R.id.send_bug_report);
		// The switch state is mirrored into isBugReport by onCheckedChanged, and onClick reads it
		// when sending.
		chkIsBug.setOnCheckedChangeListener(this);

		// setActionBar casts the host to AppCompatActivity and BaseActivity, so the host must be
		// both or a ClassCastException is thrown.
		setActionBar();
		return v;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_send_email) {

			hideKeyboard(getActivity(), v);

			// The sender is trimmed but the body is not; either becomes null when its field or
			// text is missing.
			String strEmailFrom = emailFrom != null && emailFrom.getText() != null ? emailFrom.getText().toString().trim() : null;
			int iEmailFromValidation = Validator.isEmailValid(strEmailFrom);
			String strEmailBody = body != null && body.getText() != null ? body.getText().toString() : null;

			// Submission runs before any outcome is chosen, so the validation code below only
			// selects which error to show when submitFeedback returns false.
			isSent = Appboy.getInstance(getActivity()).submitFeedback(strEmailFrom, strEmailBody, isBugReport);

			// 9: email missing, 5: email malformed
			Result result = isSent ? Result.SUCCESS : iEmailFromValidation == 9 ? Result.MISSING_EMAIL : iEmailFromValidation == 5 ? Result.INVALID_EMAIL : Util.isEmpty(strEmailBody) ? Result.MISSING_BODY : Result.UNKNOWN;
					
			// The chained condition is checked in order: a successful send wins, then validator
			// code 9, then code 5, then an empty body, else UNKNOWN. For example, a failed send
			// with a valid address and an empty body gives MISSING_BODY.
			switch (result) {
			case SUCCESS:
				Toast toastSuccess = Toast.makeText(getActivity(), R.string.feedback_sent, Toast.LENGTH_LONG);
				toastSuccess.setGravity(Gravity.CENTER, 0, 0);
				toastSuccess.show();
				// Input is reset before the host activity is finished, so nothing reaches finish()
				// with the old body still filled in.
				body.setText("");
				chkIsBug.setSelected(false);
				getActivity().finish();
				break;
				
			case MISSING_EMAIL:
				Toast toastMissingEmail = Toast.makeText(getActivity(), R.string.feedback_error_missing_email, Toast.LENGTH_LONG);
				toastMissingEmail.setGravity(Gravity.CENTER, 0, 0);
				toastMissingEmail.show();
				break;
				
			case INVALID_EMAIL:
				Toast toastInvalidEmail = Toast.makeText(getActivity(), R.string.feedback_error_invalid_email, Toast.LENGTH_LONG);
				toastInvalidEmail.setGravity(Gravity.CENTER, 0, 0);
				toastInvalidEmail.show();
				break;
				
			case MISSING_BODY:
				Toast toastMissingBody = Toast.makeText(getActivity(), R.string.feedback_error_missing_body, Toast.LENGTH_LONG);
				toastMissingBody.setGravity(Gravity.CENTER, 0, 0);
				toastMissingBody.show();
				break;
				
			case UNKNOWN:
				Toast toastUnkown = Toast.makeText(getActivity(), R.string.feedback_error, Toast.LENGTH_LONG);
				toastUnkown.setGravity(Gravity.CENTER, 0, 0);
				toastUnkown.show();
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		buttonView.setChecked(isChecked);

		switch (buttonView.getId()) {
		// isBugReport follows the switch and is sent with the next submission.
		case R.id.send_bug_report:
			if (isChecked) {
				isBugReport = true;
			} else {
				isBugReport = false;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for the send-email request closes the host activity; the null check covers a
		// fragment that is no longer attached. Other request codes go to the superclass.
		if (requestCode == REQUEST_CODE_SEND_EMAIL) {
			if (getActivity() != null) {
				getActivity().finish();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setActionBar() {
		setHasOptionsMenu(false);

		AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
		((BaseActivity) actionBarActivity).setHomeButtonVisibility(true, true);

		ActionBar actionBar = actionBarActivity.getSupportActionBar();

		LayoutInflater inflater = LayoutInflater.from(actionBarActivity);

		// A single-line custom view replaces the default title, placed left and vertically
		// centered.
		final View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT);
		actionBar.setCustomView(customView, lp);

		TextView textView = (TextView) customView.findViewById(R.id.actionbar_title);
		textView.setText(R.string.app_name);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setElevation(0);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// NavUtils resolves the parent activity declared for the host and navigates up to
				// it, then the back transition is played.
				Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
				NavUtils.navigateUpTo(getActivity(), upIntent);
				doBackTransition(getActivity());
			}
		});
	}

	@Override
	public DialogFragment onCreateDialog(String tag) {

		GartaBexCustomDialogFragment gartaBexCustomDialogFragment = null;
		// Tags are compared ignoring case; any other tag is handled by the superclass. The error
		// dialog has OK and FAQ buttons, while the information dialog takes its text from remote
		// config and has one close button.
		if (DIALOG_TAG_ERROR.equalsIgnoreCase(tag)) {
			gartaBexCustomDialogFragment = GartaBexCustomDialogFragment.newInstance(DIALOG_ID_ERROR, getString(R.string.error_email_unavailable), getString(R.string.error_title), getString(R.string.btn_ok), getString(R.string.button_faq));
		} else if (DIALOG_TAG_INFORMATION.equalsIgnoreCase(tag)) {
			gartaBexCustomDialogFragment = GartaBexCustomDialogFragment.newInstance(DIALOG_ID_INFORMATION, gartaBexAPI.getRemoteConfigService().getSupportInformation(), getString(R.string.title_support_information), getString(R.string.button_close));
		} else {
			return super.onCreateDialog(tag);
		}
		return gartaBexCustomDialogFragment;
	}

	@Override
	public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
		// The error dialog's positive or neutral button opens URL_FAQ in WebActivity; on the
		// information dialog it simply dismisses it.
		if (DIALOG_ID_ERROR == dialogId) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_WEB_URL, URL_FAQ);
			startActivity(intent);

		} else if (DIALOG_ID_INFORMATION == dialogId) {
			dismissDialog(DIALOG_TAG_INFORMATION);
		} else {
			super.onPositiveOrNeutralClicked(gartaBexCustomDialogFragment, dialogId);
		}
	}

	@Override
	public void onNegativeClicked(GartaBexCustomDialogFragment gartaBexCustomDialogFragment, int dialogId) {
		// Only the error dialog's negative button is handled here; other dialog ids go to the
		// superclass.
		if (DIALOG_ID_ERROR == dialogId) {
			dismissDialog(DIALOG_TAG_ERROR);
		} else {
			super.onNegativeClicked(gartaBexCustomDialogFragment, dialogId);
		}
	}

	/**
	 * Possible outcomes of one send attempt, chosen in onClick.
	 */
	enum Result {
		SUCCESS,
		MISSING_EMAIL,
		INVALID_EMAIL,
		MISSING_BODY,
		UNKNOWN
	}
}
