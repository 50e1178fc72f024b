package com.lorlavel.tplib.view.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.billing.GetMinutesActivity;
import com.lorlavel.tplib.view.BaseActivity;

/**
 * A voice notice from a push: the user needs minutes to call (kind 0) or has earned minutes
 * (kind 2). It shows the server's message (or the minutes left) and can open the minutes store.
 */
public class BaseVoiceErrorActivity extends BaseActivity {

    public static final int NEED_MINUTES = 0;
    public static final int EARNED_MINUTES = 2;

    public static final String INTENT_KIND = "kind";
    public static final String INTENT_MINUTES = "minutes";
    public static final String INTENT_MESSAGE = "message";

    public static void newError(Context context, int kind, int minutes, String message) {
        context.startActivity(new Intent(context, BaseVoiceErrorActivity.class)
                .putExtra(INTENT_KIND, kind)
                .putExtra(INTENT_MINUTES, minutes)
                .putExtra(INTENT_MESSAGE, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int kind = getIntent().getIntExtra(INTENT_KIND, NEED_MINUTES);
        setTitle(kind == EARNED_MINUTES ? R.string.earn_minutes : R.string.buy_minutes_dialog_title);
        String text = getIntent().getStringExtra(INTENT_MESSAGE);
        if (TextUtils.isEmpty(text)) {
            text = String.valueOf(getIntent().getIntExtra(INTENT_MINUTES, 0));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(text);
        root.addView(message);
        if (kind == NEED_MINUTES) {
            Button minutes = new Button(this);
            minutes.setText(R.string.buy_minutes_dialog);
            minutes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseVoiceErrorActivity.this, GetMinutesActivity.class));
                    finish();
                }
            });
            root.addView(minutes);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }
}
