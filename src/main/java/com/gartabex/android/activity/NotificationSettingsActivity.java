/*
 * Shows the notification settings screen: a set of switches, each backed by a flag in the settings
 * store, plus two rows that open tone pickers for message tones and call ringtones. onCreate loads
 * each switch from the store before attaching its listener, then fills the two tone labels and
 * builds the action bar. Switch flips go through onCheckedChanged, which writes the flag and logs
 * an analytics event. Row taps go through onClick, which flips the matching switch and so also
 * reaches onCheckedChanged. Picker results come back in onActivityResult, which saves the choice
 * and redraws the matching label.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NavUtils;

import app.calls.CallManager;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.RingTonePickerFragment;
import com.gartabex.android.fragment.TonePickerFragment;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import logging.LogConfig;
import app.settings.SettingsStore;
import app.session.SessionHolder;

public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Request code for the message-tone picker; onActivityResult matches it against the returned
     * requestCode.
     */
    public static int REQUEST_TONE_PICK = 1001;
    /**
     * Extra key under which the message-tone picker returns its choice. A String value means none
     * was chosen; otherwise the value is a TonePickerFragment.Ringtones.
     */
    public static String RESULT_TONE_URI = "SettingsFragment";
    /**
     * Extra key for the call-ringtone picker result. It is read the same way as RESULT_TONE_URI
     * but holds a RingTonePickerFragment.Ringtones value.
     */
    public static String RESULT_RING_TONE_URI = "SettingsFragment" + "RESULT_RING_TONE_URI";

    /**
     * Request code for the call-ringtone picker, started from the ringtone row in onClick.
     */
    private static final int REQUEST_CALLING_RINGTONE_PICKER = 1003;

    /**
     * Settings store taken once in onCreate and used there to read the initial switch states.
     */
    private SettingsStore storage;

    private SwitchCompat vibrate;

    private SwitchCompat vibrateRinging;

    private SwitchCompat wakeScreen;

    private SwitchCompat allowQuickReply;

    private SwitchCompat allowSystemNotification;

    private SwitchCompat headUpNotification;

    /**
     * Usable only while heads-up notifications are on. onCreate, onCheckedChanged and onClick all
     * disable it when heads-up is off.
     */
    private SwitchCompat bypassLockScreenSwitch;

    /**
     * Fills the message-tone label from the stored text tone. An empty value shows the system
     * default notification sound, and the none string shows none. A URI inside this app's package
     * shows the resource entry name, and any other URI shows the title RingtoneManager gives it.
     */
    private void refreshTextTone() {
        Uri ringToneUri;
        String ringToneStrUri = gartaBexAPI.getSettingsStore().getTextTone();
        if (!TextUtils.isEmpty(ringToneStrUri)) {
            // The none choice is stored as the localized none string itself and is compared
            // ignoring case.
            if (ringToneStrUri.equalsIgnoreCase(getResources().getString(R.string.ringtone_none))) {
                ((TextView) findViewById(R.id.settings_text_tone_value)).setText(getResources().getString(R.string.ringtone_none));
            }
            else {
                ringToneUri = Uri.parse(ringToneStrUri);

                Objects.toString(ringToneUri);
                LogHelper.logDebug();

                if (ringToneUri.toString().contains(getPackageName())) {

                    List<String> soundParams = ringToneUri.getPathSegments();
                    //last segment usually is the integer id of the resource
                    int soundId = Integer.parseInt(soundParams.get(soundParams.size() - 1));
                    // Stays empty if the id does not name a resource, so the label is blanked
                    // rather than left showing an older name.
                    String ringToneName = "";
                    try {
                        ringToneName = getResources().getResourceEntryName(soundId);
                        LogHelper.logDebug();
                    }
                    catch (Exception e) {
                        String tag = LogConfig.TAG;
                    }
                    ((TextView) findViewById(R.id.settings_text_tone_value)).setText(ringToneName);
                }
                else {
                    // getRingtone can return null for a URI it cannot resolve, and the label then
                    // ends up empty.
                    Ringtone ring = RingtoneManager.getRingtone(this, ringToneUri);
                    String ringtoneName = "";
                    if (ring != null) {
                        ringtoneName = ring.getTitle(this);
                    }
                    ((TextView) findViewById(R.id.settings_text_tone_value)).setText(ringtoneName);
                }
            }
        }
        else {

            // With nothing stored, the label falls back to the device's default notification
            // sound. That lookup runs inside a try, so a failure leads to showing none.
            Uri notificationtUrit = null;
            try {
                notificationtUrit = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            }
            catch (Exception ex) {
                LogHelper.logError();
            }

            if (notificationtUrit != null) {
                Ringtone ring = RingtoneManager.getRingtone(this, notificationtUrit);
                if (ring != null) {
                    String ringtoneName = ring.getTitle(this);
                    ((TextView) findViewById(R.id.settings_text_tone_value)).setText(ringtoneName);
                }
                else {
                    ((TextView) findViewById(R.id.settings_text_tone_value)).setText(getResources().getString(R.string.ringtone_none));
                }
            }
            else {
                ((TextView) findViewById(R.id.settings_text_tone_value)).setText(getResources().getString(R.string.ringtone_none));
            }
        }
    }

    /**
     * Sets the custom action bar title; a null view is ignored.
     */
    private void setActionBarTexts(View actionBar) {

        if (actionBar == null) {
            return;
        }

        // Set the title text
        TextView title = (TextView) actionBar.findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.notification_settings));
    }

    /**
     * Follows the same steps as refreshTextTone, but for the call ringtone and its own label. With
     * nothing stored it falls back to the device's default ringtone.
     */
    private void setSoundPicker() {

        Uri ringToneUri;
        String strRingtone = gartaBexAPI.getSettingsStore().getRingtone();
        if (!TextUtils.isEmpty(strRingtone)) {
            if (strRingtone.equalsIgnoreCase(getResources().getString(R.string.ringtone_none))) {
                ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(getResources().getString(R.string.ringtone_none));
            }
            else {
                ringToneUri = Uri.parse(strRingtone);

                Objects.toString(ringToneUri);
                LogHelper.logDebug();

                if (ringToneUri.toString().contains(getPackageName())) {

                    List<String> soundParams = ringToneUri.getPathSegments();
                    //last segment usually is the integer id of the resource
                    int soundId = Integer.parseInt(soundParams.get(soundParams.size() - 1));
                    String ringToneName = "";
                    try {
                        ringToneName = getResources().getResourceEntryName(soundId);
                    }
                    catch (Exception e) {
                        String tag = LogConfig.TAG;
                    }
                    ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(ringToneName);
                }
                else {
                    Ringtone ring = RingtoneManager.getRingtone(this, ringToneUri);
                    String ringtoneName = "";
                    if (ring != null) {
                        ringtoneName = ring.getTitle(this);
                    }
                    ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(ringtoneName);

                }
            }
        }
        else {
            // Shows none when the device has no default ringtone or it cannot be loaded as a
            // Ringtone.
            Uri notificationtUrit = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            if (notificationtUrit != null) {
                Ringtone ring = RingtoneManager.getRingtone(this, notificationtUrit);
                if (ring != null) {
                    String ringtoneName = ring.getTitle(this);
                    ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(ringtoneName);
                }
                else {
                    ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(getResources().getString(R.string.ringtone_none));
                }
            }
            else {
                ((TextView) findViewById(R.id.settings_tone_picker_subtitle)).setText(getResources().getString(R.string.ringtone_none));
            }
        }
    }

    /**
     * Replaces the standard action bar content with the inflated custom view, aligned right and
     * vertically centred, and wires up its back button.
     */
    private void setUpActionBar(final AppCompatActivity activity) {
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        View extendedBackView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);

        // Sets the names of the actionbar
        NotificationSettingsActivity.this.setActionBarTexts(extendedBackView);

        actionBar.setCustomView(extendedBackView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zero elevation removes the action bar's shadow.
        actionBar.setElevation(0f);

        // Set the listener for the back button in the view
        View backButton = extendedBackView.findViewById(R.id.action_bar_extended_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates up to the parent activity declared for this one and plays the closing
                // slide animation in place of the default transition.
                Intent upIntent = NavUtils.getParentActivityIntent(NotificationSettingsActivity.this);
                NavUtils.navigateUpTo(NotificationSettingsActivity.this, upIntent);
                overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TONE_PICK && resultCode == RESULT_OK) {
            if (data.getExtras().get(RESULT_TONE_URI) instanceof String) {
                // Saving the none string rather than an empty value makes refreshTextTone show
                // none instead of falling back to the system default.
                gartaBexAPI.getSettingsStore().setTextTone(getResources().getString(R.string.ringtone_none));
            }
            else {
                TonePickerFragment.Ringtones choosenTone = (TonePickerFragment.Ringtones) data.getSerializableExtra(RESULT_TONE_URI);
                if (choosenTone != null) {
                    if (gartaBexAPI.getSettingsStore() != null) {
                        // An empty uri is saved as an empty string, which refreshTextTone reads as
                        // "use the system default sound".
                        gartaBexAPI.getSettingsStore().setTextTone(TextUtils.isEmpty(choosenTone.uri) ? "" : choosenTone.uri);
                    }
                }
            }
            refreshTextTone();
        }
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CALLING_RINGTONE_PICKER) {
            // Call ringtone changes go to both the settings store and the calling service, so the
            // stored value and the service stay in step.
            if (data.getExtras().get(RESULT_RING_TONE_URI) instanceof String) {
                gartaBexAPI.getSettingsStore().setRingtone(getString(R.string.ringtone_none));
                ((CallManager) gartaBexAPI.getCallingService()).setRingtoneUri(null);
            }
            else {
                RingTonePickerFragment.Ringtones choosenRingTone = (RingTonePickerFragment.Ringtones) data.getSerializableExtra(RESULT_RING_TONE_URI);
                if (choosenRingTone != null) {
                    // Nothing is saved unless both the store and the calling service exist, so one
                    // is never updated without the other.
                    if (gartaBexAPI.getSettingsStore() != null && gartaBexAPI.getCallingService() != null) {
                        // Unlike the message tone, an empty ringtone uri is saved as the none
                        // string rather than as an empty string.
                        if (TextUtils.isEmpty(choosenRingTone.uri)) {
                            gartaBexAPI.getSettingsStore().setRingtone(getString(R.string.ringtone_none));
                            ((CallManager) gartaBexAPI.getCallingService()).setRingtoneUri(null);
                        }
                        else {
                            gartaBexAPI.getSettingsStore().setRingtone(choosenRingTone.uri);
                            ((CallManager) gartaBexAPI.getCallingService()).setRingtoneUri(choosenRingTone.uri);
                        }
                    }
                }
            }
            setSoundPicker();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        HashMap<String, String> params = new HashMap<String, String>();
        compoundButton.setChecked(b);
        switch (compoundButton.getId()) {

            case R.id.settings_wake_screen:
                params.clear();
                gartaBexAPI.getSettingsStore().setWakeScreen(b);
                params.put("settingname", "wkscreen");
                params.put("optin", Boolean.toString(b));
                break;
            case R.id.settings_bypass_lock_notification:
                params.clear();
                gartaBexAPI.getSettingsStore().setBypassLockScreen(b);
                params.put("settingname", "bylock");
                params.put("optin", Boolean.toString(b));
                break;
            case R.id.settings_allow_quick_reply_notification:
                params.clear();
                gartaBexAPI.getSettingsStore().setQuickReplyEnabled(b);
                params.put("settingname", "qrep");
                params.put("optin", Boolean.toString(b));
                break;
            case R.id.settings_allow_system_notification:
                params.clear();
                gartaBexAPI.getSettingsStore().setNotificationsEnabled(b);
                params.put("settingname", "sysnotif");
                params.put("optin", Boolean.toString(b));
                break;
            case R.id.settings_vibrate_message:
                params.clear();
                gartaBexAPI.getSettingsStore().setVibrateEnabled(b);
                params.put("settingname", "vibmess");
                params.put("optin", Boolean.toString(b));
                break;

            case R.id.settings_vibrate_ringing:
                params.clear();
                gartaBexAPI.getSettingsStore().setVibrateRinging(b);
                params.put("settingname", "vibring");
                params.put("optin", Boolean.toString(b));
                break;

            case R.id.settings_vibrate_ringing_linearLayout:
                gartaBexAPI.getSettingsStore().setVibrateRinging(!vibrateRinging.isChecked());
                vibrateRinging.setChecked(!vibrateRinging.isChecked());
                break;

            // Besides saving the flag, heads-up controls whether the bypass-lock-screen switch and
            // its row can be used. With heads-up off neither accepts input, but the stored bypass
            // value is left unchanged.
            case R.id.settings_allow_heads_up_notification:
                params.clear();
                gartaBexAPI.getSettingsStore().setHeadsUpEnabled(b);
                if (!b) {
                    bypassLockScreenSwitch.setEnabled(false);
                    findViewById(R.id.settings_allow_bypass_lock_linearLayout).setEnabled(false);
                }
                else {
                    bypassLockScreenSwitch.setEnabled(true);
                    findViewById(R.id.settings_allow_bypass_lock_linearLayout).setEnabled(true);
                }
                params.put("settingname", "hunotif");
                params.put("optin", Boolean.toString(b));
                break;
            // Ids not listed here leave params empty, yet the event below is still logged.
            default:
                break;
        }

        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("appSettingsToggle", params);
    }

    /**
     * Handles taps on the rows and the text-tone entry. The tone entries open their picker
     * activities for a result. The other rows flip their switch, and because the switch is
     * listening, that flip also lands in onCheckedChanged.
     */
    @Override
    public void onClick(View v) {
        // Context params sent with the text-tone tap event.
        HashMap params = new HashMap(java.util.Collections.singletonMap("screenname", "Settings"));
        switch (v.getId()) {
            case R.id.settings_text_tone:

                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("settingToneTap", params);
                startActivityForResult(new Intent(this, TonePickerActivity.class), NotificationSettingsActivity.REQUEST_TONE_PICK);

                break;
            case R.id.settings_tone_picker_linearLayout:

                Intent ringTonePickerIntent = new Intent(this, RingTonePickerActivity.class);
                startActivityForResult(ringTonePickerIntent, NotificationSettingsActivity.REQUEST_CALLING_RINGTONE_PICKER);

                break;
            // The store is written here and again by onCheckedChanged when setChecked fires the
            // listener. Both writes use the same value: a switch that was on is saved as false
            // twice. The toggle event is logged in onCheckedChanged.
            case R.id.settings_vibrate_message_linearLayout:
                gartaBexAPI.getSettingsStore().setVibrateEnabled(!vibrate.isChecked());
                vibrate.setChecked(!vibrate.isChecked());
                break;

            case R.id.settings_vibrate_ringing_linearLayout:
                gartaBexAPI.getSettingsStore().setVibrateRinging(!vibrateRinging.isChecked());
                vibrateRinging.setChecked(!vibrateRinging.isChecked());
                break;

            case R.id.settings_wake_screen_linearLayout:
                gartaBexAPI.getSettingsStore().setWakeScreen(!wakeScreen.isChecked());
                wakeScreen.setChecked(!wakeScreen.isChecked());
                break;
            case R.id.settings_allow_quick_reply_linearLayout:
                gartaBexAPI.getSettingsStore().setQuickReplyEnabled(!allowQuickReply.isChecked());
                allowQuickReply.setChecked(!allowQuickReply.isChecked());
                break;
            case R.id.settings_allow_system_notification_linearLayout:
                gartaBexAPI.getSettingsStore().setNotificationsEnabled(!allowSystemNotification.isChecked());
                allowSystemNotification.setChecked(!allowSystemNotification.isChecked());
                break;
            // Only the switch is flipped here; onCheckedChanged, fired by setChecked, saves the
            // flag and logs the event. The bypass switch and row are then enabled or disabled
            // again from the new switch state.
            case R.id.settings_allow_heads_up_notification_linearLayout:
                headUpNotification.setChecked(!headUpNotification.isChecked());
                if (!headUpNotification.isChecked()) {
                    bypassLockScreenSwitch.setEnabled(false);
                    findViewById(R.id.settings_allow_bypass_lock_linearLayout).setEnabled(false);
                }
                else {
                    bypassLockScreenSwitch.setEnabled(true);
                    findViewById(R.id.settings_allow_bypass_lock_linearLayout).setEnabled(true);
                }
                break;
            // The row is enabled only while heads-up is on.
            case R.id.settings_allow_bypass_lock_linearLayout:
                bypassLockScreenSwitch.setChecked(!bypassLockScreenSwitch.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_notifications_settings);

        storage = gartaBexAPI.getSettingsStore();

        User user = gartaBexAPI.getUserService().getCurrentUser();

        // Each switch is set from the store before its listener is attached, so loading the saved
        // state neither writes back to the store nor logs analytics.
        allowSystemNotification = (SwitchCompat) findViewById(R.id.settings_allow_system_notification);
        allowSystemNotification.setChecked(storage.isNotificationsEnabled());
        allowSystemNotification.setOnCheckedChangeListener(this);

        allowQuickReply = (SwitchCompat) findViewById(R.id.settings_allow_quick_reply_notification);
        allowQuickReply.setChecked(storage.isQuickReplyEnabled());
        allowQuickReply.setOnCheckedChangeListener(this);

        findViewById(R.id.settings_allow_system_notification_linearLayout).setOnClickListener(this);

        View quickReplyLayout = findViewById(R.id.settings_allow_quick_reply_linearLayout);
        if (quickReplyLayout != null) {
            // The quick-reply row appears only when there is a current user and h2_2.h returns
            // true for that user; otherwise it is removed from the layout. The null check covers
            // layouts without this row.
            if (user != null && h2_2.h(user)) {
                quickReplyLayout.setVisibility(View.VISIBLE);
                quickReplyLayout.setOnClickListener(this);
            }
            else {
                quickReplyLayout.setVisibility(View.GONE);
            }
        }

        headUpNotification = (SwitchCompat) findViewById(R.id.settings_allow_heads_up_notification);
        headUpNotification.setChecked(gartaBexAPI.getSettingsStore().isHeadsUpEnabled());
        headUpNotification.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_allow_heads_up_notification_linearLayout).setOnClickListener(this);

        bypassLockScreenSwitch = (SwitchCompat) findViewById(R.id.settings_bypass_lock_notification);
        // The bypass-lock-screen switch and row always listen; with heads-up off at creation both
        // start disabled, and the heads-up toggle enables them again.
        bypassLockScreenSwitch.setChecked(gartaBexAPI.getSettingsStore().isBypassLockScreen());
        bypassLockScreenSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_allow_bypass_lock_linearLayout).setOnClickListener(this);
        if (!gartaBexAPI.getSettingsStore().isHeadsUpEnabled()) {
            bypassLockScreenSwitch.setEnabled(false);
            findViewById(R.id.settings_allow_bypass_lock_linearLayout).setEnabled(false);
        }

        findViewById(R.id.settings_text_tone).setOnClickListener(this);
        vibrate = (SwitchCompat) findViewById(R.id.settings_vibrate_message);
        vibrate.setChecked(storage.isVibrateEnabled());
        vibrate.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_vibrate_message_linearLayout).setOnClickListener(this);

        vibrateRinging = (SwitchCompat) findViewById(R.id.settings_vibrate_ringing);
        vibrateRinging.setChecked(storage.isVibrateRingingEnabled());
        vibrateRinging.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_vibrate_ringing_linearLayout).setOnClickListener(this);

        Vibrator vibro = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        String tag = LogConfig.TAG;

        // Both vibrate rows are hidden on devices without a vibrator; their switches are still
        // loaded and listening.
        boolean shouldDisplayVibrate = vibro != null && vibro.hasVibrator();

        findViewById(R.id.settings_vibrate_message_linearLayout).setVisibility(shouldDisplayVibrate ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_vibrate_ringing_linearLayout).setVisibility(shouldDisplayVibrate ? View.VISIBLE : View.GONE);

        wakeScreen = (SwitchCompat) findViewById(R.id.settings_wake_screen);
        wakeScreen.setChecked(storage.isWakeScreen());
        wakeScreen.setOnCheckedChangeListener(this);
        findViewById(R.id.settings_wake_screen_linearLayout).setOnClickListener(this);

        findViewById(R.id.settings_tone_picker_linearLayout).setOnClickListener(this);

        // The tone labels are filled only after setContentView, because both methods look up their
        // text views.
        refreshTextTone();
        setSoundPicker();

        setUpActionBar(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
