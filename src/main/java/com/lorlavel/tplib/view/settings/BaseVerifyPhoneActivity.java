/*
 * Lets the user enter the verification code for a phone number passed in the launch intent, or ask
 * for a new code. onCreate parses the number; if that yields null, the screen closes at once and
 * no buttons are wired. verify submits the code and, on success, shows a dialog whose OK button
 * closes the screen with VERIFICATION_DONE. resend requests a new code, and when the server
 * answers PHONE_NUMBER_CHANGE, it asks the user and, if they confirm, calls itself again with
 * changePhoneNumber true.
 */
package com.lorlavel.tplib.view.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.view.BaseActivity;

public abstract class BaseVerifyPhoneActivity extends BaseActivity {
    /**
     * Result code returned after a successful verification.
     */
    public static final int VERIFICATION_DONE = 100;

    /**
     * Extra key shared by getIntent and onCreate.
     */
    private static final String INTENT_PHONE = "phone";

    private PhoneNumber phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_verify_phone);

        Bundle extras = getIntent().getExtras();
        // An empty bundle makes getString return null instead of failing on a missing bundle.
        if (extras == null) {
            extras = new Bundle();
        }

        phone = PhoneNumber.parse(extras.getString(INTENT_PHONE));
        if (phone == null) {
            // Closing here leaves the buttons without listeners.
            popActivity();
        }
        else {
            final TextView verifyCode = (TextView)findViewById(R.id.edit_text_view);

            final Button verifyButton = (Button)findViewById(R.id.verify_button);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    verify(verifyCode.getText());
                }
            });

            final Button resendButton = (Button)findViewById(R.id.verify_resend_button);
            resendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resend(false);
                }
            });
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActivityHelper().setupSubActivity();
    }
    
    /**
     * An empty or null code is ignored without a message. The verify button stays disabled until
     * the server answers.
     */
    private void verify(CharSequence code) {
        if (code != null && code.length() > 0) {
            findViewById(R.id.verify_button).setEnabled(false);
            app.getTextPlusAPI().verifyPhone(phone, code.toString(), new TextPlusAPI.SimpleCallback() {
                public void callback(Boolean success) {
                    findViewById(R.id.verify_button).setEnabled(true);
                    // A null result is treated as no answer, giving a network error; false means
                    // the code was rejected.
                    if (success == null) {
                        showNetworkErrorAlert();
                    }
                    else if (success) {
                        // The dialog is built only when isActive() holds.
                        if (isActive()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(BaseVerifyPhoneActivity.this);
                            // Not cancelable, so the only way out is OK, which returns
                            // VERIFICATION_DONE.
                            alert.setCancelable(false);
                            alert.setTitle(R.string.verify_success_title);
                            alert.setMessage(R.string.verify_success);
                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    popActivity(VERIFICATION_DONE);
                                }
                            });
                            alert.show();
                        }
                    }
                    else {
                        showAlert(R.string.verify_fail_title, R.string.verify_fail);
                    }
                }
            });
        }
    }

    /**
     * Disables the resend button for the duration of the request. changePhoneNumber is false from
     * the button and true only after the user confirms a number change.
     */
    private void resend(final boolean changePhoneNumber) {
        findViewById(R.id.verify_resend_button).setEnabled(false);
        app.getTextPlusAPI().sendVerificationCode(phone, changePhoneNumber, new TextPlusAPI.DataCallback<TextPlusAPI.SendVerificationCodeResult>() {
            public void callback(TextPlusAPI.SendVerificationCodeResult result) {
                findViewById(R.id.verify_resend_button).setEnabled(true);
                switch (result) {
                    case SUCCESS:
                        showAlert(R.string.verify_resent_title, R.string.verify_resent);
                        break;
                    case PHONE_INVALID:
                        showAlert(R.string.phone_invalid_title, R.string.phone_invalid);
                        break;

                    case PHONE_IN_USE:
                        showAlert(R.string.phone_in_use_title, R.string.phone_in_use);
                        break;

                    // OK repeats the request with changePhoneNumber true; Cancel does nothing.
                    case PHONE_NUMBER_CHANGE:
                        if (isActive()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(BaseVerifyPhoneActivity.this);
                            alert.setTitle(R.string.phone_number_change_title);
                            alert.setMessage(R.string.phone_number_change);
                            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resend(true);
                                }
                            });
                            alert.setNegativeButton(android.R.string.cancel, null);
                            alert.show();
                        }
                        break;

                    case PHONE_ALREAD_VERIFIED:
                        showAlert(R.string.phone_already_verified_title, R.string.phone_already_verified);
                        break;

                    // FAILURE is reported as a network error, and any other result shows the
                    // blank-phone alert.
                    case FAILURE:
                        showNetworkErrorAlert();
                        break;

                    default:
                        showAlert(R.string.phone_blank_title, R.string.phone_blank);
                        break;
                }
            }
        });
    }

    /**
     * Builds an intent for the activity class the application supplies, carrying the phone text
     * that onCreate parses.
     */
    public static final Intent getIntent(Context context, String phone) {
        Intent intent = new Intent(context, BaseApp.getBaseApplication().getVerifyPhoneActivityClass());
        intent.putExtra(INTENT_PHONE, phone);
        return intent;
    }
}
