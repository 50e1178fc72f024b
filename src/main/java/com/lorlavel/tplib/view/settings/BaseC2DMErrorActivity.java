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
 * Tells the user that push notifications could not be set up (the C2DM error id, or
 * API_SERVER_ERROR when the server refused the registration); OK closes it.
 */
public class BaseC2DMErrorActivity extends BaseActivity {

    public static final String INTENT_ERROR_ID = "errorId";

    public static Intent getIntent(Context context, String errorId) {
        return new Intent(context, BaseC2DMErrorActivity.class).putExtra(INTENT_ERROR_ID, errorId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.error_encountered);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(getString(R.string.error_message_general) + "\n" + getIntent().getStringExtra(INTENT_ERROR_ID));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(message);
        root.addView(done);
        setContentView(root);
    }
}
