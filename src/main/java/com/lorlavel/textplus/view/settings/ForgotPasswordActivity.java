package com.lorlavel.textplus.view.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.model.TextPlusAPI;

/**
 * Asks for a username, verified e-mail or phone and has the backend send a password reset to the
 * account's verified addresses.
 */
public class ForgotPasswordActivity extends BaseTextPlusActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setId(R.id.account_username);
        account.setHint(R.string.account_username_or_email);
        Button send = new Button(this);
        send.setId(R.id.login_button);
        send.setText(R.string.forgot_password);
        root.addView(account);
        root.addView(send);
        setContentView(root);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = account.getText().toString().trim();
                if (value.length() == 0) {
                    showAlert(R.string.account_login_username_blank_title, R.string.account_login_username_blank);
                    return;
                }
                setViewsEnabled(false);
                app.getTextPlusAPI().resetPassword(value, new TextPlusAPI.SimpleCallback() {
                    @Override
                    public void callback(Boolean success) {
                        setViewsEnabled(true);
                        if (success) {
                            popActivity();
                        } else {
                            showAlert(R.string.account_login_failure_title, R.string.account_login_failure);
                        }
                    }
                });
            }
        });
    }
}
