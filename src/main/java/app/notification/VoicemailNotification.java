/*
 * Receives the result of an audio download and builds a voicemail notification for one contact. On
 * success the builder gets three targets: a Play action that starts PushVoiceNotesService with the
 * downloaded file path and call id, a Call action that opens DialerActivity for the contact, and a
 * tap target that opens HomeActivity on its calls tab. On failure a plainer builder is made, with
 * no actions, no tap target and no priority settings. Both paths end by passing the builder to the
 * host's applyContactIcon with the same arguments.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.ads4.MessageDisplayUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.DialerActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.services.PushVoiceNotesService;
import com.gartabex.data.ContactMethod;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.LogHelper;

import callbacks.AudioDownloadCallback;

public final class VoicemailNotification implements AudioDownloadCallback {
    public final ContactMethod contact;
    /**
     * voicemailCallId goes into the Play intent. audioPath is only passed on to applyContactIcon,
     * while playback uses the absolutePath given to onDownloaded.
     */
    public final String voicemailCallId, audioPath;

    /**
     * The host supplies the context and preferences used by both callbacks. The constructor only
     * stores its arguments.
     */
    public VoicemailNotification(NotificationHelper host, ContactMethod contact, String voicemailCallId, String audioPath) {
        this.host = host;
        this.contact = contact;
        this.voicemailCallId = voicemailCallId;
        this.audioPath = audioPath;
    }

    public final NotificationHelper host;

    @Override
    public final void onDownloaded(String path, String absolutePath) {
        int unreadCount = NotificationHelper.unreadMessageCount;
        LogHelper.logDebug();

        // The same string serves as both the content text and the source of the ticker.
        String voicemailText = this.host.context.getResources().getString(R.string.notification_voicemail_received);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.host.context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_n);
        // On Android 8 and later, a notification shows only if this id names an existing channel.
        builder.setChannelId("calling_channel_id");

        String displayString = this.contact.getDisplayString();
        LogHelper.logDebug();
        // A restricted display string is replaced by the restricted_caller text in the title.
        // Otherwise the display string is shown as it is.
        builder.setContentTitle(!CallerNameUtil.isRestricted(displayString)? displayString: this.host.context.getResources().getString(R.string.restricted_caller));

        builder.setContentText(voicemailText);

        builder.setLights(ContextCompat.getColor(this.host.context, R.color.notification_accent_color), 1500, 1500);
        builder.setColor(ContextCompat.getColor(this.host.context, R.color.notification_accent_color));

        // These settings apply only when the high-priority preference is on. Public visibility
        // shows the full content on the lock screen.
        if(this.host.preferences.isHighPriorityNotificationsEnabled()) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        int requestCode = 0;
        LogHelper.logDebug();

        Intent voiceNotesIntent = new Intent(this.host.context, PushVoiceNotesService.class);
        voiceNotesIntent.putExtra("com.gartabex.android.BUNDLE_INTENT_PATH", absolutePath);
        voiceNotesIntent.putExtra("com.gartabex.android.VOICEMAIL_CALL_ID", this.voicemailCallId);
        // FLAG_UPDATE_CURRENT writes this voicemail's path and call id into any existing pending
        // intent that matches this one.
        PendingIntent playIntent = PendingIntent.getService(this.host.context, requestCode, voiceNotesIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Play button.
        builder.addAction(R.drawable.media_player_play, this.host.context.getResources().getString(R.string.play_voice_note), playIntent);

        // Call button.
        Intent dialerIntent = new Intent(this.host.context, DialerActivity.class);
        dialerIntent.putExtra("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL", this.contact.getAddress());
        dialerIntent.putExtra("com.gartabex.android.fragment.INTENT_DISPLAY_STRING", this.contact.getDisplayString());

        // FLAG_ONE_SHOT makes the Call action usable only once.
        PendingIntent dialerPendingIntent = PendingIntent.getActivity(this.host.context, 3000, dialerIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(R.drawable.call_user_pressed, this.host.context.getString(R.string.call_notification), dialerPendingIntent);

        // Action intent.
        Intent intent = new Intent(this.host.context, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity and removes the activities above it. NEW_TASK
        // is needed to start an activity from a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CALLS);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.host.context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // If the text has a colon, the part before the first colon is bolded and the colon is
        // dropped; for example, "Voicemail:received" becomes bold "Voicemail" followed by
        // "received". Otherwise the contact's name, or the unknown_contact text, is bolded and
        // followed by " : " and the text.
        if (voicemailText.contains(":")) {
            builder.setTicker(Html.fromHtml("<b>" + voicemailText.substring(0, voicemailText.indexOf(":")) + "</b>" + voicemailText.substring(voicemailText.indexOf(":") + 1)));
        } else {
            builder.setTicker(Html.fromHtml("<b>" + MessageDisplayUtils.getContactMethodDisplayName(this.contact, this.host.context.getString(R.string.unknown_contact)) + "</b> : " + voicemailText));
        }

        // The host completes the notification from here, using the contact, 1340 and audioPath.
        this.host.applyContactIcon(builder, this.contact, 1340, this.audioPath);
    }

    @Override
    public final void onFailure() {
        int count = NotificationHelper.unreadMessageCount;
        LogHelper.logDebug();

        String voicemail = this.host.context.getResources().getString(R.string.notification_voicemail_received);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.host.context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_n);
        builder.setChannelId("calling_channel_id");
        builder.setContentTitle(MessageDisplayUtils.getContactMethodDisplayName(this.contact, this.host.context.getString(R.string.unknown_contact)));
        builder.setContentText(voicemail);

        builder.setLights(ContextCompat.getColor(this.host.context, R.color.notification_accent_color), 1500, 1500);
        builder.setColor(ContextCompat.getColor(this.host.context, R.color.notification_accent_color));

        if (voicemail.contains(":")) {
            builder.setTicker(Html.fromHtml("<b>" + voicemail.substring(0, voicemail.indexOf(":")) + "</b>" + voicemail.substring(voicemail.indexOf(":") + 1)));
        } else {
            builder.setTicker(Html.fromHtml("<b>" + MessageDisplayUtils.getContactMethodDisplayName(this.contact, this.host.context.getString(R.string.unknown_contact)) + "</b> : " + voicemail));
        }

        // The same arguments are used as on success, so both outcomes reach the host the same way.
        this.host.applyContactIcon(builder, this.contact, 1340, this.audioPath);
    }
}
