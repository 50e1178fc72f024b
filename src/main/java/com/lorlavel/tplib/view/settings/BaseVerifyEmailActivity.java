package com.lorlavel.tplib.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.view.BaseActivity;

/**
 * Tells the user that a verification e-mail went to the address; Done closes it and the e-mail
 * screen with {@link BaseEnterEmailActivity#VERIFICATION_DONE}.
 */
public class BaseVerifyEmailActivity extends BaseActivity {

    private static final String INTENT_EMAIL = "email";

    public static Intent getIntent(Context context, String email) {
        return new Intent(context, BaseVerifyEmailActivity.class).putExtra(INTENT_EMAIL, email);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.email_verification_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(getString(R.string.profile_email_verification_sent) + "\n" + getIntent().getStringExtra(INTENT_EMAIL));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popActivity(BaseEnterEmailActivity.VERIFICATION_DONE);
            }
        });
        root.addView(message);
        root.addView(done);
        setContentView(root);
    }
}
