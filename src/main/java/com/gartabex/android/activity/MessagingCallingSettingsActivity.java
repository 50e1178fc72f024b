/*
 * Settings screen for calling, invite prompts, emoji replacement, smart replies and the message
 * signature. onCreate loads each switch from the settings store and registers this activity as
 * both the row click listener and the switch change listener. It also hides the smart-reply row
 * when remote config does not support it. Row clicks flip a switch, which fires onCheckedChanged
 * to store the value and send an analytics toggle event. The signature row opens
 * MessageSignatureActivity, and onActivityResult saves the text it returns. onDestroy compares the
 * calling permission with the value read at start and, if it changed, sends a device update.
 */
package com.gartabex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.push.PushHelper;
import com.gartabex.util.LogHelper;

import java.util.HashMap;

import app.session.SessionHolder;
import app.settings.SettingsStore;
import startup.check.ServiceStartupHelper;
import app.ads4.AppInfo;

public class MessagingCallingSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String MESSAGE_SIGNATURE_TEXT_INTENT = "MESSAGE_SIGNATURE_TEXT";
    /**
     * Request code that links the signature editor's result back to onActivityResult.
     */
    private static final int REQUEST_MESSAGE_SIGNATURE_PICK = 1004;
    private static final String TAG = "MessagingCallingSettingsActivity";

    private SwitchCompat allowCalling;
    private SwitchCompat invitePrompt;
    private SwitchCompat replaceEmoji;
    private SwitchCompat smartReply;

    /**
     * Calling permission captured in onCreate; onDestroy compares the stored value against it to
     * detect a change.
     */
    private int shouldReceiveCalls;

    private TextView messageSignatureTextView;

    /**
     * Fills in the custom bar's title and returns early on a null view.
     */
    private void setActionBarTexts(final View actionBarView) {
        if (actionBarView == null) {
            return;
        }
        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.message_amp_calling_settings));
    }

    private void setUpActionBar(final AppCompatActivity activity) {
        BaseActivity baseActivity = (BaseActivity) activity;

        baseActivity.setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();
        // The custom view is sized to its content and placed at the right, vertically centered.
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        setActionBarTexts(actionBarView);

        actionBar.setCustomView(actionBarView, p);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        // The custom back button navigates to the parent activity declared for this screen and
        // plays the closing animation.
        actionBarView.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(MessagingCallingSettingsActivity.this);
                NavUtils.navigateUpTo(MessagingCallingSettingsActivity.this, upIntent);
                MessagingCallingSettingsActivity.this.overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, including a cancelled signature edit, go to the base class.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_MESSAGE_SIGNATURE_PICK)) {
            data.getStringExtra(MESSAGE_SIGNATURE_TEXT_INTENT);
            LogHelper.logDebug();
            String messageSignatureText = data.getStringExtra(MESSAGE_SIGNATURE_TEXT_INTENT);
            messageSignatureTextView.setText(messageSignatureText);
            // The toast appears only when the text differs from the stored signature, ignoring
            // case. The value is saved either way, so a change of case alone is stored without a
            // toast.
            if (!messageSignatureText.equalsIgnoreCase(gartaBexAPI.getSettingsStore().getMessageSignature())) {
                Toast.makeText(getApplicationContext(), getString(R.string.message_signature_update_text),
                        Toast.LENGTH_SHORT).show();
            }

            gartaBexAPI.getSettingsStore().setMessageSignature(messageSignatureText);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final HashMap<String, String> eventData = new HashMap<>();
        // CompoundButton.setChecked with the current state fires no listener, so this call does
        // not recurse.
        buttonView.setChecked(isChecked);
        switch (buttonView.getId()) {
            case R.id.settings_allow_calling: {
                eventData.clear();
                // Permission codes: 2 when calling is allowed and 1 when it is not. onCreate
                // checks the switch only for 2.
                gartaBexAPI.getSettingsStore().setIncomingCallsPermission(
                        allowCalling.isChecked() ? 2 : 1);
                eventData.put("settingname", "incall");
                eventData.put("optin", Boolean.toString(allowCalling.isChecked()));
                break;
            }
            // This case adds no event fields, so the toggle event below is sent with an empty map.
            case R.id.settings_allow_emoji_replacement: {
                gartaBexAPI.getSettingsStore().setEmojiReplacementEnabled(isChecked);
                break;
            }
            case R.id.settings_invite_prompt: {
                eventData.clear();
                gartaBexAPI.getSettingsStore().setInvitePrompt(isChecked);
                eventData.put("settingname", "invprompt");
                eventData.put("optin", Boolean.toString(isChecked));
                break;
            }
            case R.id.settings_wake_screen: {
                eventData.clear();
                gartaBexAPI.getSettingsStore().setWakeScreen(isChecked);
                eventData.put("settingname", "wkscreen");
                eventData.put("optin", Boolean.toString(isChecked));
                break;
            }
            case R.id.settings_smart_reply: {
                eventData.put("settingname", "smartreply");
                eventData.put("optin", Boolean.toString(isChecked));
                gartaBexAPI.getSettingsStore().setSmartReplyEnabled(isChecked);
                break;
            }
            default: {
                break;
            }

        }
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("appSettingsToggle", eventData);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.settings_allow_calling_linearLayout: {
                // Stores the code for the state before the flip. setChecked then fires
                // onCheckedChanged, which stores the code for the new state. Example: switch on, 2
                // is written, the switch turns off and 1 is written, so the store matches the
                // switch.
                gartaBexAPI.getSettingsStore().setIncomingCallsPermission(
                        allowCalling.isChecked() ? 2 : 1);
                allowCalling.setChecked(!allowCalling.isChecked());
                break;
            }
            case R.id.settings_invite_prompt_linearLayout: {
                // Writes the new value. The flip then triggers onCheckedChanged, which writes the
                // same value again.
                gartaBexAPI.getSettingsStore().setInvitePrompt(!invitePrompt.isChecked());
                invitePrompt.setChecked(!invitePrompt.isChecked());
                break;
            }
            case R.id.settings_allow_emoji_replacement_linearLayout: {
                // Only flips the switch; storing and tracking happen in onCheckedChanged.
                replaceEmoji.setChecked(!replaceEmoji.isChecked());
                break;
            }
            case R.id.message_signature_linear_layout: {
                startActivityForResult(new Intent(this, MessageSignatureActivity.class), REQUEST_MESSAGE_SIGNATURE_PICK);
                break;
            }
            case R.id.settings_smart_reply_linearLayout: {
                smartReply.setChecked(!smartReply.isChecked());
                break;
            }
            default: {

            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messaging_calling_settings);

        final SettingsStore settingsStore = gartaBexAPI.getSettingsStore();

        // Read before any switch is wired, so onDestroy compares against the value in the store
        // when the screen opened.
        shouldReceiveCalls = gartaBexAPI.getSettingsStore().getIncomingCallsPermission();

        allowCalling = (SwitchCompat) findViewById(R.id.settings_allow_calling);
        // Listeners are attached after setChecked, so the initial values fire neither store writes
        // nor analytics events.
        allowCalling.setChecked(settingsStore.getIncomingCallsPermission() == 2);
        allowCalling.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_allow_calling_linearLayout).setOnClickListener(this);


        invitePrompt = ((SwitchCompat) findViewById(R.id.settings_invite_prompt));
        invitePrompt.setChecked(settingsStore.isInvitePromptEnabled());
        invitePrompt.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_invite_prompt_linearLayout).setOnClickListener(this);


        replaceEmoji = (SwitchCompat) findViewById(R.id.settings_allow_emoji_replacement);
        replaceEmoji.setChecked(settingsStore.isEmojiReplacementEnabled());
        replaceEmoji.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_allow_emoji_replacement_linearLayout).setOnClickListener(this);

        smartReply = (SwitchCompat) findViewById(R.id.settings_smart_reply);
        smartReply.setChecked(settingsStore.isSmartReplyEnabled());
        smartReply.setOnCheckedChangeListener(this);
        View smartReplyView = findViewById(R.id.settings_smart_reply_linearLayout);
        smartReplyView.setOnClickListener(this);
        // Only the row is hidden; the switch still shows the stored state.
        smartReplyView.setVisibility(gartaBexAPI.getRemoteConfigService().isSmartReplySupported() ? View.VISIBLE : View.GONE);

        findViewById(R.id.message_signature_linear_layout).setOnClickListener(this);
        messageSignatureTextView = (TextView) findViewById(R.id.message_signature_value);
        messageSignatureTextView.setText(gartaBexAPI.getSettingsStore().getMessageSignature());

        // The signature row is shown only when a user object exists.
        if (gartaBexAPI.getUserService().getUser() != null) {
            findViewById(R.id.message_signature_linear_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.message_signature_linear_layout).setVisibility(View.GONE);
        }

        setUpActionBar(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the changed calling preference to the server together with the current push registration.
        if ((shouldReceiveCalls != gartaBexAPI.getSettingsStore().getIncomingCallsPermission()) && gartaBexAPI.getUserService().isLoggedIn()) {
            String pushToken = gartaBexAPI.getSettingsStore().getFcmToken();
            // Without a push token the device update is skipped and
            // ServiceStartupHelper.checkPlayServices is called instead.
            if (!TextUtils.isEmpty(pushToken)) {

                // The token is read again from the store for this call.
                gartaBexAPI.getUserService().updateDevice(gartaBexAPI.getUserService().getUser(),
                        AppInfo.getVersionName(getApplicationContext()),
                        AppInfo.getVersionCode(getApplicationContext()),
                        AppInfo.getDeviceName(getApplicationContext()),
                        gartaBexAPI.getSettingsStore().getFcmToken(), PushHelper.getPushType(), PushHelper.getPushProvider());

            } else {
                ServiceStartupHelper.checkPlayServices(getApplicationContext());
            }

        }
    }
}
