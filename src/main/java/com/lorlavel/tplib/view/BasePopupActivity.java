package com.lorlavel.tplib.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavel.textplus.view.startup.InitActivity;

/**
 * The pop-up a push shows while the app is in the background: who wrote (and in which
 * community), the message, and buttons to open the conversation or close the pop-up.
 */
public class BasePopupActivity extends BaseActivity {

    public static final String INTENT_CID = "cid";
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_GROUP_NAME = "groupName";
    public static final String INTENT_SENDER_ID = "senderId";
    public static final String INTENT_HANDLE = "handle";
    public static final String INTENT_NICKNAME = "nickname";
    public static final String INTENT_MESSAGE = "message";
    public static final String INTENT_AVATAR = "avatar";

    public static void newPopup(Context context, String cid, String type, String groupName, String senderId,
            String handle, String nickname, String message, String avatar) {
        context.startActivity(getPopupIntent(context, BasePopupActivity.class, cid, type, groupName, senderId, handle,
                nickname, message, avatar));
    }

    protected static Intent getPopupIntent(Context context, Class<?> screen, String cid, String type, String groupName,
            String senderId, String handle, String nickname, String message, String avatar) {
        return new Intent(context, screen)
                .putExtra(INTENT_CID, cid)
                .putExtra(INTENT_TYPE, type)
                .putExtra(INTENT_GROUP_NAME, groupName)
                .putExtra(INTENT_SENDER_ID, senderId)
                .putExtra(INTENT_HANDLE, handle)
                .putExtra(INTENT_NICKNAME, nickname)
                .putExtra(INTENT_MESSAGE, message)
                .putExtra(INTENT_AVATAR, avatar)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String from = TextUtils.isEmpty(intent.getStringExtra(INTENT_NICKNAME)) ? intent.getStringExtra(INTENT_HANDLE)
                : intent.getStringExtra(INTENT_NICKNAME);
        String group = intent.getStringExtra(INTENT_GROUP_NAME);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(group) ? from : from + " @ " + group);
        TextView message = new TextView(this);
        message.setText(intent.getStringExtra(INTENT_MESSAGE));
        Button view = new Button(this);
        view.setText(android.R.string.ok);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = intent.getStringExtra(INTENT_TYPE);
                String cid = intent.getStringExtra(INTENT_CID);
                startActivity("w".equals(type) || "p".equals(type)
                        ? InitActivity.getCommunityIntent(BasePopupActivity.this, cid, type, intent.getStringExtra(INTENT_HANDLE), true, false)
                        : InitActivity.getConvoIntent(BasePopupActivity.this, cid, type, true, false));
                finish();
            }
        });
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(title);
        root.addView(message);
        root.addView(view);
        root.addView(close);
        setContentView(root);
    }
}
