/*
 * Screen for changing the user's real name as a first and a last part. It pre-fills two
 * length-limited fields from the saved nickname, validates them when done is pressed, and sends
 * the trimmed parts to the server. The views stay disabled while the request runs. Success shows a
 * toast and closes the screen; failure shows a network error and re-enables the views.
 */
package com.lorlavel.textplus.view.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.data.Validator;
import com.lorlavel.tplib.model.TextPlusAPI;

public class ChangeNicknameActivity extends BaseTextPlusActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.settings_change_nickname);
		
		final EditText firstNameView = (EditText) findViewById(R.id.nickname_first);
		// Each part is capped at 20 characters as it is typed.
		firstNameView.getEditableText().setFilters(new InputFilter[]{
		    new InputFilter.LengthFilter(20)
		});
		final EditText lastNameView = (EditText) findViewById(R.id.nickname_last);
		lastNameView.getEditableText().setFilters(new InputFilter[]{
		    new InputFilter.LengthFilter(20)
		});
		
		String nick = app.getUserPrefs().getNickname();
		if (nick != null) {
			nick = nick.trim();
			// Splits on the first and last space: "Ann Marie Lee" gives first "Ann" and last
			// "Lee", and middle words are dropped; a name with no space leaves both fields as the
			// layout set them.
			int firstIndex = nick.indexOf(' ');
			int lastIndex = nick.lastIndexOf(' ');
			if (firstIndex != -1 && lastIndex != -1) {
				firstNameView.getText().clear();
				lastNameView.getText().clear();
				firstNameView.getText().append(nick.substring(0, firstIndex));
				lastNameView.getText().append(nick.substring(lastIndex + 1));
			}
		}
		
		final Button doneButton = (Button) findViewById(R.id.edit_text_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				textEntered(firstNameView.getText(), lastNameView.getText());
			}

		});
	}
	
	private void textEntered(CharSequence firstNameSequence, CharSequence lastNameSequence){
		String firstName = firstNameSequence.toString().trim();
		String lastName = lastNameSequence.toString().trim();
		final View doneButton = findViewById(R.id.edit_text_done);
		final View editTextView = findViewById(R.id.nickname_last);
		
		// Presses are ignored while the done button is disabled.
		if(doneButton.isEnabled()){
			// The combined name passed to the validator uses the untrimmed field text, while
			// updateNickname receives the trimmed parts.
			String nickname = firstNameSequence + " " + lastNameSequence;
			
			// Checks run in order (first name empty, last name empty, then the validator), and
			// only the first failure shows its alert.
			if(firstName.length() == 0){
				showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_firstname_missing);
			}else if(lastName.length() == 0){
				showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_lastname_missing);
			}else if(!(Validator.validNickname(nickname))){
				showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_nick);
			}else{
				setViewsEnabled(false);
				setSoftKeyboardVisible(editTextView, false);
				app.getTextPlusAPI().updateNickname(firstName, lastName, new TextPlusAPI.SimpleCallback(){

					@Override
					public void callback(Boolean success) {
						// A null result counts as failure.
						if(success != null && success){
							app.analyticsEvent("Settings", "Changed real name");
							Toast.makeText(ChangeNicknameActivity.this, 
									R.string.settings_nick_updated, 
									Toast.LENGTH_LONG).show();
							popActivity();
						}else{
							ChangeNicknameActivity.this.showNetworkErrorAlert();
							setViewsEnabled(true);
						}
					}
					
				});
			}
		}
	}
}
