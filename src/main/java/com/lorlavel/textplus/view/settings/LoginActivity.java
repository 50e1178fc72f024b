/*
 * Login screen. It reads a username and password, rejects blanks locally, and sends them to the
 * server with the views disabled until the reply. A successful login closes the screen, except
 * when a Tptn number is forced, none is set yet and the feature is enabled. In that case it
 * fetches numbers for a null area code, confirms the first one, and moves to the Tptn screen
 * instead of just closing. Subscriptions are checked after any successful login.
 */
package com.lorlavel.textplus.view.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.model.TextPlusAPI;

import java.util.List;

public class LoginActivity extends BaseTextPlusActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.settings_login);
	}
	
	/**
	 * Fields and listeners are set up on every resume; repeated calls replace the filters and
	 * listeners rather than adding more.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		final EditText usernameView = (EditText) findViewById(R.id.account_username);
		usernameView.getEditableText().setFilters(new InputFilter[]{
		    new InputFilter.LengthFilter(20)
		});
		final EditText passwordView = (EditText) findViewById(R.id.account_password);
		// The password is capped at 12 characters and the username at 20.
		passwordView.getEditableText().setFilters(new InputFilter[]{
		    new InputFilter.LengthFilter(12)
		});
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The done key only hides the keyboard and does not submit; other actions fall
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setSoftKeyboardVisible(passwordView, false);
					return true;
				}
				return false;
			}

		});
		
		TextView loginButton = (TextView) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login(usernameView.getText().toString(), passwordView.getText().toString());
			}
			
		});
		
		TextView forgotPasswordButton = (TextView) findViewById(R.id.account_forgot_password_button);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushActivity(ForgotPasswordActivity.class);
			}
			
		});
	}
	
	private void login(String username, String password) {
		// Surrounding whitespace is removed from both, so an entry of only spaces counts as blank.
		username = username.trim();
		password = password.trim();
		if(username.length() == 0) {
			showAlert(R.string.account_login_username_blank_title, R.string.account_login_username_blank);
		}
		else if(password.length() == 0) {
			showAlert(R.string.account_login_password_blank_title, R.string.account_login_password_blank);
		}
		else {
			setViewsEnabled(false);
	        setSoftKeyboardVisible(getCurrentFocus(), false);
	        
	        app.getTextPlusAPI().login(username, password, new TextPlusAPI.DataCallback<TextPlusAPI.LoginResult>() {

	        	@Override
	        	public void callback(final TextPlusAPI.LoginResult data) {
	        		// Views are re-enabled for every result before branching.
	        		setViewsEnabled(true);
	        		switch(data) {
	        		case SUCCESS:
	        			// All three must hold: a Tptn number is forced, none is set yet, and the
	        			// feature is enabled.
	        			if (app.getUserPrefs().getForceTptn() && app.getUserPrefs().getTptnPhoneNumber() == null &&
	        					app.isTptnEnabled()) {
	        				app.getTextPlusAPI().getTptnPhoneNumbersForAreacode(null, new TextPlusAPI.ListCallback<TextPlusAPI.TptnPhoneNumber>() {
	        					
	        					@Override
	        					public void callback(List<TextPlusAPI.TptnPhoneNumber> numbers) {
	        						// A null or empty list closes the screen as if no number were
	        						// needed.
	        						if (numbers == null || numbers.isEmpty()) {
	        							popActivity();
	        						}
	        						else {
	        							// Takes the first offered number without asking the user.
	        							TextPlusAPI.TptnPhoneNumber tptn = numbers.get(0);
	        							app.getTextPlusAPI().confirmTPTNPhoneNumber(tptn.value, new TextPlusAPI.SimpleCallback() {
											
											@Override
											public void callback(Boolean success) {
												// Confirmation leads to the Tptn screen; a failed
												// confirmation just closes this screen.
												if (success) {
													popToActivity(TptnFragment.getIntent(
														LoginActivity.this, false, false));
												}
												else {
													popActivity();
												}
											}
	        								
	        							});
	        						}
	        					}

	        				});
	        			}
	        			else {
	        				popActivity();
	        			}
						// Runs right after the Tptn path starts, without waiting for its
						// callbacks.
						app.checkSubscriptions();
	        			break;
	        		case LOGIN_INCORRECT:
	        			showAlert(R.string.account_login_failure_title,
	        				R.string.account_login_failure);
	        			break;
	        		// Any result besides the two handled above shows a network error.
	        		default:
	        			showNetworkErrorAlert();
	        			break;
	        		}
	        	}
	        	
	        });
		}
	}
	
}
