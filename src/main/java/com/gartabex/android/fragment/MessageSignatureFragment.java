package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.util.LogHelper;

import java.util.HashMap;

/**
 * This fragment shows the user signature related UI
 */
public class MessageSignatureFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {


	public static  String TAG = MessageSignatureFragment.class.getName();

	/**
	 * Extra key under which the edited signature text is returned to the calling activity.
	 */
	private static final String MESSAGE_SIGNATURE_TEXT_INTENT = "MESSAGE_SIGNATURE_TEXT";

	/**
	 * message signature elements
	 */
	private View viewRoot;
	private SwitchCompat displaySignatureSwitchCompat;
	private EditText messageSignatureEditText;
	private TextView signatureCharacterCountTextView;
	private LinearLayout displaySignatureLinearLayout;

	/**
	 * binding UI elements
	 */
	private void bindUIElements() {
		displaySignatureLinearLayout = viewRoot.findViewById(R.id.display_signature_linear_layout);
		displaySignatureSwitchCompat = viewRoot.findViewById(R.id.settings_message_signature_switch);
		signatureCharacterCountTextView = viewRoot.findViewById(R.id.message_signature_text_count_text_view);
		messageSignatureEditText = viewRoot.findViewById(R.id.message_signature_edit_text);
	}

	/**
	 * set listeners:
	 *
	 */
	private void setListeners(){
		displaySignatureLinearLayout.setOnClickListener(this);
		displaySignatureSwitchCompat.setOnCheckedChangeListener(this);

		//hookup a text watcher to update the signature character count
		messageSignatureEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current character count of the whole text, not the size of the change.
				signatureCharacterCountTextView.setText(String.valueOf(s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}





	/**
	 * update the UI to show and set data in the message signature edit text
	 */
	private void setDataInMessageSignatureEditText() {

		//get user signature in a local string
		String userSignature = gartaBexAPI.getSettingsStore().getMessageSignature();

		//now set this user signature to the messageSignatureEditText
		messageSignatureEditText.setText(userSignature);
		// Puts the cursor at the end of the loaded signature.
		messageSignatureEditText.setSelection(messageSignatureEditText.getText().length());

	}



	/**
	 * This method will identify if the user has opted to show the signature
	 * And based on that a particular message signature switch along with the edit text is set
	 */
	private void setSwitchState() {

		// The edit text is editable only while the signature is enabled.
		if (gartaBexAPI.getSettingsStore().isMessageSignatureEnabled()) {
			displaySignatureSwitchCompat.setChecked(true);
			messageSignatureEditText.setEnabled(true);
		}
		else {
			displaySignatureSwitchCompat.setChecked(false);
			messageSignatureEditText.setEnabled(false);
		}
	}

	/**
	 * This method will return the instance of 'MessageSignatureFragment' fragment.
	 *
	 * @return messageSignatureFragment
	 */
	public static MessageSignatureFragment newInstance() {
		return new MessageSignatureFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isUserMissing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_message_signature, container, false);

		// handle the logged out case
		if (isUserMissing()) {
			return viewRoot;
		}

		// Switch state and text are set before setListeners runs. Because of that, the initial
		// setChecked does not write the setting or send the toggle event, and the text watcher
		// does not fire for the loaded text. The count is set explicitly for that reason.
		bindUIElements();

		setActionBar();
		setSwitchState();

		setDataInMessageSignatureEditText();
		setSignatureCharacterCountTextView();
		setListeners();

		return viewRoot;
	}

	private void setSignatureCharacterCountTextView() {
		// Both branches show the length. An empty field shows "0".
		if (messageSignatureEditText.getText().length() > 0) {
			signatureCharacterCountTextView.setText(Integer.toString(messageSignatureEditText.getText().length()));
		} else {
			signatureCharacterCountTextView.setText(Integer.toString(0));
		}
	}

	/**
	 * Updates the ActionBar content and visual style.
	 */
	private void setActionBar() {
		setHasOptionsMenu(false);
		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		((BaseActivity) activity).setHomeButtonVisibility(true, true);

		ActionBar actionBar = activity.getSupportActionBar();
		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View customView = inflater.inflate(R.layout.actionbar_custom, null);

		TextView actionBarTitle = customView.findViewById(R.id.actionbar_title);

		String titleString = getResources().getString(R.string.message_signature_text);
		actionBarTitle.setText(titleString);
		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0);

		// The back control hands the current text back as the result and closes the activity.
		customView.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.logDebug();
				notifyMessageSignatureUpdate(messageSignatureEditText.getText().toString());
			}
		});
	}

	public void onActionBarBackPress() {
		notifyMessageSignatureUpdate(messageSignatureEditText.getText().toString());
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int viewId = buttonView.getId();

		if (viewId == R.id.settings_message_signature_switch) {
			LogHelper.logDebug();
			// The setting is stored through gartaBexAPI.getSettingsStore() and the edit text
			// follows the switch state.
			gartaBexAPI.getSettingsStore().setMessageSignatureEnabled(isChecked);
			messageSignatureEditText.setEnabled(isChecked);

			HashMap<String, String> dimensions = new HashMap<>();
			dimensions.put("settingname", "signature");
			dimensions.put("optin", String.valueOf(isChecked));

			((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("appSettingsToggle", dimensions);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.display_signature_linear_layout) {
			// The new value is stored first. The setChecked call below then fires
			// onCheckedChanged, which stores the same value again and sends the toggle event, so a
			// row tap is reported too.
			boolean isChecked = !displaySignatureSwitchCompat.isChecked();
			gartaBexAPI.getSettingsStore().setMessageSignatureEnabled(isChecked);

			displaySignatureSwitchCompat.setChecked(!displaySignatureSwitchCompat.isChecked());
			messageSignatureEditText.setEnabled(displaySignatureSwitchCompat.isChecked());
		}
	}

	/**
	 * Always returns true after closing the activity.
	 */
	public boolean onBackPress() {
		notifyMessageSignatureUpdate(messageSignatureEditText.getText().toString());
		return true;
	}

	/**
	 * The signature text is not written through gartaBexAPI here. It leaves only as the RESULT_OK
	 * extra, even when the signature is disabled.
	 */
	private void notifyMessageSignatureUpdate(String messageSignatureText) {
		Intent intent = new Intent();
		intent.putExtra(MESSAGE_SIGNATURE_TEXT_INTENT, messageSignatureText);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
