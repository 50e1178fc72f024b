/*
 * Screen for entering a phone number to verify, or for clearing the one on file. A number must
 * pass local checks (not blank, parsable, not already the user's) and a warning dialog before a
 * verification code is requested. On success the verification screen is pushed, and when it hands
 * back VERIFICATION_DONE this screen closes too. If the server answers PHONE_NUMBER_CHANGE, the
 * user is asked to confirm and the request is sent again with changePhoneNumber true. Clearing is
 * offered only when a number is stored, and FULL members are refused locally.
 */
package com.lorlavel.textplus.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Objects;

public class EnterPhoneActivity extends BaseTextPlusActivity {
	/**
	 * Result code that closes this screen when onActivityResult receives it.
	 */
	public static final int VERIFICATION_DONE = 100;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.settings_enter_phone);
		
		final PhoneNumber phone = getApp().getUserPrefs().getPhone();
		final TextView phoneInput = (TextView) findViewById(R.id.edit_text_view);
		if (phone != null) {
			// Pre-fills the field with the stored number in its display form.
			phoneInput.setText(phone.getFriendlyFormattedNumber());
		}
		
		Button verify = (Button) findViewById(R.id.edit_text_done);
		verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmVerifyPhone(phoneInput.getText());
			}

		});
		
		Button clearButton = (Button) findViewById(R.id.clear);
		// With no stored number there is nothing to clear, so the clear button is hidden.
		if (phone != null) {
			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clearPhoneNumber();
				}
				
			});
		}
		else {
			clearButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only the result code decides.
		if (resultCode == VERIFICATION_DONE) {
			popActivity();
		}
	}
	
	private void confirmVerifyPhone(CharSequence phoneNumberInput) {
		// Checks run cheapest first: blank, then parse failure, then whether the number is already
		// the user's own.
		if (Objects.isNullOrEmpty(phoneNumberInput)) {
			showAlert(R.string.phone_blank_title, R.string.phone_blank);
		}
		else {
			final PhoneNumber phoneNumber = PhoneNumber.parse(phoneNumberInput.toString());
			if (phoneNumber == null) {
				showAlert(R.string.phone_invalid_title, R.string.phone_invalid);
			}
			else {
				if (app.getUserPrefs().isMyPhoneNumber(phoneNumber)) {
					showAlert(R.string.phone_already_verified_title, R.string.phone_already_verified);
				}
				else {
					final android.app.AlertDialog.Builder alert =
						new android.app.AlertDialog.Builder(this);
					alert.setTitle(R.string.verify_warning_title);
					alert.setMessage(R.string.verify_warning);
					alert.setPositiveButton(R.string.alert_o_k, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request is sent with changePhoneNumber set to false.
							verifyPhone(phoneNumber, false);
						}

					});
					alert.setNegativeButton(R.string.alert_cancel, null);
					alert.show();
				}
			}
		}
	}
	
	private void verifyPhone(final PhoneNumber phoneNumber, boolean changePhoneNumber) {
		// Views stay disabled until the callback, which re-enables them before handling the
		// result.
		setViewsEnabled(false);
		app.getTextPlusAPI().sendVerificationCode(phoneNumber, changePhoneNumber,
			new TextPlusAPI.DataCallback<TextPlusAPI.SendVerificationCodeResult>() {
			
			@Override
			public void callback(final TextPlusAPI.SendVerificationCodeResult result) {
				setViewsEnabled(true);
				switch (result) {
				case SUCCESS:
					app.analyticsEvent("Settings", "Enter a phone for verification");
					// Verification continues on the next screen, which receives the number as a
					// string.
					pushActivity(VerifyPhoneActivity.getIntent(EnterPhoneActivity.this,
						Objects.toString(phoneNumber)));
					break;
				case PHONE_INVALID:
					showAlert(R.string.phone_invalid_title, R.string.phone_invalid);
					break;
				case PHONE_IN_USE:
					showAlert(R.string.phone_in_use_title, R.string.phone_in_use);
					break;
				case PHONE_NUMBER_CHANGE:
					// isActive stops a dialog from being shown if the screen went away while the
					// request ran.
					if (isActive()) {
						android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(EnterPhoneActivity.this);
						alert.setTitle(R.string.phone_number_change_title);
						alert.setMessage(R.string.phone_number_change);
						alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends the same number again, this time confirming the change.
								verifyPhone(phoneNumber, true);
							}

						});
						alert.setNegativeButton(android.R.string.cancel, null);
						alert.show();
					}
					break;
				case PHONE_BLANK:
					showAlert(R.string.phone_blank_title, R.string.phone_blank);
					break;
				case PHONE_ALREAD_VERIFIED:
					showAlert(R.string.phone_already_verified_title, R.string.phone_already_verified);
					break;
				// Any result not listed above is shown as a network error.
				default:
					showNetworkErrorAlert();
					break;
				}
			}
			
		});
	}
	
	private void clearPhoneNumber() {
		String memberType = app.getUserPrefs().getMemberType();
		// FULL members cannot clear their number; this is checked before any request is sent.
		if ("FULL".equals(memberType)) {
			showAlert(R.string.member_type_prevents_clear_number_title, R.string.member_type_prevents_clear_number);
		}
		else {
			setViewsEnabled(false);
			app.getTextPlusAPI().clearPhone(new TextPlusAPI.DataCallback<String>() {
				
				@Override
				public void callback(String resultMessage) {
					// A non-null message means the server handled the clear; views stay disabled
					// because either dialog closes the screen.
					if (resultMessage != null) {
						// A message containing "support" selects the dialog with the extra
						// warning; the match is case-sensitive.
						if (resultMessage.contains("support")) {
							confirmClearWithLorlavelDotComWarning();
						}
						else {
							confirmClear();
						}
					}
					else {
						// A null message is treated as offline, and the views are re-enabled so
						// the user can retry.
						setViewsEnabled(true);
						showAlert(R.string.network_error_title, R.string.offline_clear_phone);
					}
				}

			});
		}
	}

	private void confirmClear() {
		if (isActive()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Not cancelable, so OK is the only way out, and it closes the screen.
			alert.setCancelable(false);
			alert.setTitle(R.string.phone_manage_clear_verify_title);
			alert.setMessage(R.string.phone_manage_clear_verify_text);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					popActivity();
				}

			});
			alert.show();
		}
	}
	
	/**
	 * Same flow as confirmClear, with a different title and message.
	 */
	private void confirmClearWithLorlavelDotComWarning() {
		if (isActive()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle(R.string.lorlavel_dot_com_member_clear_number_title);
			alert.setMessage(R.string.lorlavel_dot_com_member_clear_number);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					popActivity();
				}

			});
			alert.show();
		}
	}

}
