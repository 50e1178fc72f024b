/*
 * Lets a signed-in user enter a new email address and start its verification. The field is
 * prefilled with the stored address. Tapping done runs local checks in verifyEmail, then the
 * server update, and on success opens the verify-email screen. When that screen returns
 * VERIFICATION_DONE, onActivityResult closes this screen too.
 */
package com.lorlavel.tplib.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.view.BaseActivity;

public abstract class BaseEnterEmailActivity extends BaseActivity {
    /**
     * Result code that, when a child screen returns it, closes this activity.
     */
    public static final int VERIFICATION_DONE = 100;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_enter_email);
        
        // No stored address leaves the field empty.
        EmailAddress email = getApp().getUserPrefs().getEmailAddress();
        final TextView emailInput = (TextView)findViewById(R.id.edit_text_view);
        if (email != null) {
            emailInput.setText(email.toString());
        }

        final Button verify = (Button)findViewById(R.id.edit_text_done);
        verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyEmail(emailInput.getText(), false);
            }
        });
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActivityHelper().setupSubActivity();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == VERIFICATION_DONE) {
            popActivity();
        }
    }

    /**
     * Rejects an unparseable address, and rejects an address equal to the stored one without
     * contacting the server. Otherwise it disables the views and sends the update with true as the
     * second argument.
     */
    private void verifyEmail(CharSequence text, final boolean changePhoneNumber) {
        final EmailAddress email = EmailAddress.parse(text.toString());
        if (email == null) {
            showAlert(R.string.account_email_invalid_title, R.string.account_email_invalid);
        }
        else if (email.equals(app.getUserPrefs().getEmailAddress())) {
            showAlert(R.string.account_email_already_verified_title, R.string.account_email_already_verified);
        }
        else {
            setViewsEnabled(false);
            app.getTextPlusAPI().updateEmail(email, true, new TextPlusAPI.DataCallback<TextPlusAPI.UpdateEmailResult>() {
                @Override
                public void callback(TextPlusAPI.UpdateEmailResult data) {
                    // Views are re-enabled before the switch, so every outcome leaves the form
                    // usable again.
                    setViewsEnabled(true);
                    switch (data) {
                        case SUCCESS:
                            // The parsed address, rather than the raw text, is handed to the
                            // verify screen.
                            pushActivity(BaseVerifyEmailActivity.getIntent(BaseEnterEmailActivity.this, Objects.toString(email)));
                            break;
        
                        case EMAIL_INVALID:
                            showAlert(R.string.account_email_invalid_title, R.string.account_email_invalid);
                            break;
        
                        case EMAIL_IN_USE:
                            showAlert(R.string.account_email_in_use_title, R.string.account_email_in_use);
                            break;
                            
                        case EMAIL_ALREADY_VERIFIED:
                            showAlert(R.string.account_email_already_verified_title, R.string.account_email_already_verified);
                            break;
        
                        // Any other result is reported as a network error.
                        default:
                            showNetworkErrorAlert();
                    }
                }
            });
        }
    }
}
