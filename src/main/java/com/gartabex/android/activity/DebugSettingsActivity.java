package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlavel.textplus.R;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;

/**
 * Developer settings, opened from the settings list's debug row: the single-ticket check, a way to
 * spoil the stored service ticket so the next call must renew it, a remote-config refresh and the
 * current push token. The routers (CheckedChangeRouter, SettingsClickRouter, ViewClickRouter,
 * ConversationClickRouter) call the statics below.
 */
public class DebugSettingsActivity extends BaseActivity {

    public TextView pushTokenView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        SwitchCompat singleTicket = findViewById(R.id.debug_single_ticket_check);
        singleTicket.setChecked(gartaBexAPI.getSettingsStore().isSingleTicketCheckEnabled());
        singleTicket.setOnCheckedChangeListener(new CheckedChangeRouter(this, 0));
        findViewById(R.id.debug_invalidate_refresh_token).setOnClickListener(new SettingsClickRouter(this, 1));
        findViewById(R.id.debug_refresh_firebase_config).setOnClickListener(new ViewClickRouter(this, 2));
        findViewById(R.id.debug_request_fcm_token).setOnClickListener(new ConversationClickRouter(this, 1));
        pushTokenView = findViewById(R.id.debug_fcm_token);
    }

    public static void setSingleTicketEnabled(DebugSettingsActivity activity, CompoundButton button, boolean enabled) {
        activity.gartaBexAPI.getSettingsStore().setSingleTicketCheckEnabled(enabled);
    }

    public static void handleNoOpToggle(DebugSettingsActivity activity, CompoundButton button, boolean enabled) {
    }

    /**
     * Replaces the current persona's service ticket with one the backend does not know, so the
     * next request is refused and the ticket is renewed from the granting ticket.
     */
    public static void invalidateRefreshToken(DebugSettingsActivity activity, View view) {
        Persona persona = activity.gartaBexAPI.getUserService().getUser().getCurrentPersona();
        activity.gartaBexAPI.getSettingsStore().setTicketService(persona, "ST-invalid");
    }

    public static void refreshFirebaseConfig(DebugSettingsActivity activity, View view) {
        activity.gartaBexAPI.getRemoteConfigService().fetchFlags();
    }

    public static void requestFcmToken(DebugSettingsActivity activity, View view) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTaskComplete(activity, task));
    }

    public static void onTaskComplete(DebugSettingsActivity activity, Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            activity.pushTokenView.setText(String.valueOf(task.getResult()));
        } else {
            LogHelper.logError();
        }
    }

    /** Ad inspector close callback: only an error is logged. */
    public static void logAdInspectorError(Object error) {
        if (error != null) {
            LogHelper.logError();
        }
    }
}
