/*
 * Builds, posts and clears the app's Android notifications for incoming messages, voice notes,
 * voicemail, missed calls, earnings and calls. Message posts share one path: a post method starts
 * from createBaseBuilder, applyMessageContent raises the shared unread count, the style is chosen
 * from conversationTickers and messageLines, and applyConversationIcon (or applyContactIcon for
 * missed calls) draws a letter avatar. That step either posts at once or starts an avatar load
 * whose result reaches imageLoaderListener, which then calls the matching post method. Counts,
 * ticker tables and the line list are static or shared fields that the clear and cancel methods
 * reset. Call notifications run through showActiveCallNotification and
 * showFullScreenCallNotification, with CallTimer refreshing the elapsed time until
 * cancelActiveCallNotification.
 */
package app.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.ComposeActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.DialerActivity;
import com.gartabex.android.activity.GroupConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.android.activity.InCallActivity;
import com.gartabex.android.services.BackgroundCallingService;
import com.gartabex.android.services.BackgroundNotificationService;
import com.gartabex.android.services.BackgroundQuickReplyService;
import com.gartabex.android.services.PushVoiceNotesService;
import com.gartabex.android.services.WearableService;
import com.gartabex.android.view.CharacterDrawable;
import com.gartabex.data.CallLog;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.data.impl.VoiceMailCallLogImpl;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.ads4.AppInfo;
import app.ads4.KeyboardUtils;
import app.ads4.MessageDisplayUtils;
import app.calllog.AppPreferences;
import app.calls.CallManager;
import app.core.ClientSessionManager;
import callbacks.AudioDownloadCallback;
import callbacks.MediaDownloadCallback;
import app.elretec.ImageLoaderWrapperImpl;
import app.audio.AudioFocusManager;
import app.lifecycle.CallStateListener;
import com.gartabex.multimedia.ImageLoaderListener;
import app.media.AvatarImageLoader;
import app.media.BitmapRetryListener;
import app.services.AppServices;
import app.settings.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * Of the overridden callbacks, onResume and onPause track whether the app is in the foreground,
 * onMessageReceived routes an incoming message to a post method, and destroy cancels everything
 * this helper posted; the session callbacks do nothing.
 */
public final class NotificationHelper implements AudioFocusManager, CallStateListener {
    /**
     * Maps keys to notification ids, loaded from the stored notifications queue in the
     * constructor; cancelAll cancels each id value in it and then stores an empty map back, so ids
     * are cancelled once.
     */
    public HashMap<String, Integer> notificationIds;
    /**
     * Lines shown in the receive notification, oldest first; postReceiveNotification appends one
     * per call and cancelAll replaces the list with an empty one, and only when a receive
     * notification was posted.
     */
    public ArrayList<ReceivedLine> receiveLines;
    /**
     * Holds -1 until postReceiveNotification posts at PUSH_RECEIVE_MESSAGE; cancelAll treats -1 as
     * nothing to cancel and sets it back to -1 after cancelling.
     */
    public int receiveNotificationId = -1;

    /**
     * Each extra key is the class name with a suffix and no separator, so EXTRA_PERSONA is
     * "app.notification.NotificationHelperpersona"; postPersonaNotification puts the persona,
     * conversation title, message text and timestamp on the quick-reply intent under these keys.
     */
    public static String EXTRA_PERSONA = NotificationHelper.class.getName() + "persona";
    public static String EXTRA_CONVERSATION_TITLE = NotificationHelper.class.getName() + "conversation_title";
    public static String EXTRA_MESSAGE_ID = NotificationHelper.class.getName() + "message_id";
    public static String EXTRA_MESSAGE_TEXT = NotificationHelper.class.getName() + "message_text";
    public static String EXTRA_MESSAGE_TIMESTAMP = NotificationHelper.class.getName() + "message_timestamp";


    // Action String that will be used in the pending intent so the BackgroundNotificationService knows which action to take
    public static String ACTION_NOTIFICATION_CANCELLED = "notification_cancelled";
    /**
     * Set on the mark-as-read intents built by postConversationNotification and
     * postPersonaNotification, which also carry the notification id and conversation id extras.
     */
    public static String ACTION_MARK_AS_READ = "mark_as_read";

    /**
     * Serves twice: as the result key of voiceReplyInput and of the inline reply input, and as an
     * extra whose value is its own name on each WearableService intent; the two uses must keep the
     * same string.
     */
    public static final String INTENT_EXTRA_VOICE_REPLY = "extra_voice_reply";


    /**
     * Last call notification posted at PUSH_INCOMING_CALL. While it is non-null CallTimer may
     * refresh the call notification and playAlertSound only vibrates; cancelActiveCallNotification
     * sets it back to null.
     */
    public Notification fullScreenCallNotification;
    /**
     * Earnings notification posted at PUSH_CALL; cancelCallStatusNotification cancels it and
     * resets the earnings totals only while this field is non-null.
     */
    public Notification callStatusNotification;
    /**
     * Rebuilt by each message, missed-call and image post; its built conversation is set on
     * carExtender before the builder is extended.
     */
    public NotificationCompat.CarExtender.UnreadConversation.Builder unreadConversationBuilder;
    /**
     * Created and started by showFullScreenCallNotification for a connected call only while null,
     * so one call runs one timer; cancelActiveCallNotification cancels it and sets it back to
     * null.
     */
    public CallTimer callTimer;
    /**
     * One wearable and one car extender are shared by all posts, so a background, large icon or
     * wear action set for one notification stays on the extender until a later post changes it;
     * the post methods clear the wear actions before adding their reply action.
     */
    public final NotificationCompat.WearableExtender wearableExtender;
    public final NotificationCompat.CarExtender carExtender;
    /**
     * Single remote input reused by the car reply action and the wear voice-reply actions, keyed
     * by INTENT_EXTRA_VOICE_REPLY and labelled with the reply string.
     */
    public final RemoteInput voiceReplyInput;

    public static NotificationHelper instance;
    /** While set, the failed-delivery notification is not posted. */
    public boolean muted;
    public int pendingMessageId = -1;
    public int pendingCallId = -1;
    /**
     * Static unread total: applyMessageContent adds one per message, the styles, badges and
     * lock-screen texts read it, and the clear and cancel methods set it to zero. Values from 1 to
     * 5 list lines in the expanded view; 0 or 6 and above switch to a count text.
     */
    public static int unreadMessageCount;
    /**
     * Static missed-call total, raised once per postMissedCallNotification before it becomes the
     * badge number; clearMissedCalls, clearMessageNotifications and cancelAll reset it to zero.
     */
    public static int missedCallCount;
    /**
     * Running earnings total added to by showEarningNotification and reset to zero by
     * cancelCallStatusNotification; the notification shows this sum, not the single amount just
     * earned.
     */
    public static double callTimerTotal;
    /**
     * Badge number of the earnings notification, pre-incremented per earning so the first shows 1;
     * reset together with the total.
     */
    public static int callTimerCount;
    /**
     * Conversation that last received a mark-as-read action in postPersonaNotification; the empty
     * string means none, and clearConversationNotifications empties it again so the button can
     * return.
     */
    public String lastNotifiedConversationId = "";

    /**
     * Latest display line per conversation id across the pending messages. Its size decides
     * between one conversation (big text, tap opens that conversation) and several (inbox list,
     * tap opens the conversations tab); two messages from A and one from B leave two entries.
     */
    public Hashtable<String, String> conversationTickers  = new Hashtable<>();

    /**
     * Latest missed-call text per conversation id, so repeated calls from one caller give one
     * inbox line while missedCallCount still counts each call.
     */
    public final Hashtable<String, String> missedCallTexts = new Hashtable<>();

    // Receives the loaded avatars and posts the pending notifications
    public final ImageLoaderListener imageLoaderListener;

    /**
     * Notification ids: message notifications post at PUSH_MESSAGE and replace one another,
     * PUSH_MISSED_CALL carries missed calls, PUSH_CALL the earnings notification and
     * PUSH_INCOMING_CALL the call notification.
     */
    public static final int PUSH_MESSAGE = 9331;
    public static final int PUSH_CALL = 8331;
    public static final int PUSH_RECEIVE_MESSAGE = 1337;
    public static final int PUSH_MISSED_CALL = 1338;
    public static final int PUSH_EARN = 1340;
    public static final int PUSH_INCOMING_CALL = 7331;

    /**
     * Channel ids created in the constructor on Android O and later; the builders refer to
     * channels by these ids, so a changed id makes a new channel instead of changing the old one.
     */
    public static final String CALLING_CHANNEL_ID = "calling_channel_id";
    public static final String MESSAGES_CHANNEL_ID = "messages_channel_id";
    public static final String ACTIVE_CALL_CHANNEL_ID = "active_call_channel_id";

    private final static String EARNING_CHANNEL_ID = "earn_channel_id";
    public final static String MARKETING_CHANNEL_ID = "marketing_channel_id";

    /**
     * Package context to help fetch resources and navigation
     */
    public final Context context;
    /**
     * Also supplies the notifications-enabled, heads-up, wake-screen, quick-reply,
     * bypass-lock-screen, vibrate and text-tone settings, and stores the notifications queue that
     * cancelAll empties.
     */
    public final SettingsStore preferences; // for the sound and vibrate.
    public final NotificationManager notificationManager;
    /**
     * Stays null until assigned from outside; each avatar, media, audio and voicemail path casts
     * it to ImageLoaderWrapperImpl and calls it, so it must be set before any of those run.
     */
    public ImageLoaderService imageLoader;
    /**
     * Source of request codes for pending intents that must not replace one another, such as
     * dismiss, mark-as-read, decline and accept intents.
     */
    public final Random random;

    /**
     * Set by onResume and cleared by onPause; with notifications disabled it decides whether the
     * alert still plays, and with heads-up on it lets an incoming call open InCallActivity instead
     * of a notification.
     */
    public boolean inForeground = false;

    /**
     * Wires the avatar listener, loads the saved notification id queue, builds the shared
     * extenders and reply input, and on Android O and later creates five channels and deletes the
     * external default one; imageLoader is left null here.
     */
    public NotificationHelper(Context context, SettingsStore preferences) {
        // Receives the results of loadAvatarBitmap, and the type of the request holder decides where
        // the notification goes. AvatarRequestHolder goes to the conversation or calls-tab post by
        // target, CallRequestHolder to the full-screen call post, and ConversationRequestHolder to
        // postPersonaNotification.
        this.imageLoaderListener = new ImageLoaderListener() {
            // A failed avatar load still posts, using whatever large icon the builder already
            // carries, which the icon methods draw before they start the load.
            @Override
            public void onGetAvatarBitmapFailed(int errorCode, Object requestHolder) {
                LogHelper.logDebug();
                // the avatar could not be loaded, post the notification with the placeholder icon
                if (requestHolder instanceof AvatarRequestHolder) {
                    AvatarRequestHolder avatarRequestHolder = (AvatarRequestHolder) requestHolder;
                    avatarRequestHolder.toString();
                    LogHelper.logDebug();
                    // AvatarRequestHolder's constructor sets target to 1, so holders built in this
                    // class end in postCallsTabNotification; target 0 would route to
                    // postConversationNotification.
                    if (avatarRequestHolder.target == 0) {
                        postConversationNotification(avatarRequestHolder.builder, avatarRequestHolder.notificationId, avatarRequestHolder.conversationId);
                    } else if (avatarRequestHolder.target == 1) {
                        postCallsTabNotification(avatarRequestHolder.builder, avatarRequestHolder.notificationId, avatarRequestHolder.conversationId);
                    }
                } else if (requestHolder instanceof CallRequestHolder) {
                    CallRequestHolder callRequestHolder = (CallRequestHolder) requestHolder;
                    callRequestHolder.toString();
                    LogHelper.logDebug();
                    // The call builder is posted unchanged, keeping the letter icon drawn before
                    // the load began.
                    showFullScreenCallNotification(callRequestHolder.builder, callRequestHolder.call);
                } else if (requestHolder instanceof ConversationRequestHolder) {
                    ConversationRequestHolder conversationRequestHolder = (ConversationRequestHolder) requestHolder;
                    conversationRequestHolder.toString();
                    LogHelper.logDebug();
                    // ConversationRequestHolder's constructor sets target to 0, so its requests
                    // reach postPersonaNotification with the stored persona, conversation and
                    // message.
                    if (conversationRequestHolder.target == 0) {
                        postPersonaNotification(conversationRequestHolder.persona, conversationRequestHolder.builder,
                                conversationRequestHolder.notificationId, conversationRequestHolder.conversationId,
                                conversationRequestHolder.conversation, conversationRequestHolder.message);
                    }
                }
            }

            @Override
            public void onGetAvatarBitmapSuccess(Object result, Object requestHolder) {
                LogHelper.logDebug();
                // For an AvatarRequestHolder the result must be a non-null Bitmap; when it is null
                // or another type no later branch matches either, and nothing is posted for that
                // request.
                if (result != null && result instanceof Bitmap && requestHolder instanceof AvatarRequestHolder) {
                    AvatarRequestHolder avatarRequestHolder = (AvatarRequestHolder) requestHolder;
                    // Only bitmaps up to MAX_BITMAP_IMAGE_SIZE bytes replace the icon; a larger
                    // one is dropped and the post goes ahead with the letter avatar. The shared
                    // wear and car extenders receive the same bitmap.
                    if (isBitmapSmallEnough(NotificationHelper.this, result)) {
                        Bitmap bitmap = (Bitmap) result;
                        avatarRequestHolder.builder.setLargeIcon(bitmap);
                        NotificationHelper.this.wearableExtender.setBackground(bitmap);
                        NotificationHelper.this.carExtender.setLargeIcon(bitmap);
                    }
                    avatarRequestHolder.toString();
                    LogHelper.logDebug();
                    if (avatarRequestHolder.target == 0) {
                        postConversationNotification(avatarRequestHolder.builder, avatarRequestHolder.notificationId, avatarRequestHolder.conversationId);
                    } else if (avatarRequestHolder.target == 1) {
                        postCallsTabNotification(avatarRequestHolder.builder, avatarRequestHolder.notificationId, avatarRequestHolder.conversationId);
                    }
                } else if (requestHolder instanceof CallRequestHolder) {
                    CallRequestHolder callRequestHolder = (CallRequestHolder) requestHolder;
                    // A null builder ends the request without posting; a null result posts with
                    // the icon already on the builder.
                    if (callRequestHolder.builder != null) {
                        if (result != null && isBitmapSmallEnough(NotificationHelper.this, result)) {
                            callRequestHolder.builder.setLargeIcon((Bitmap) result);
                        }
                        LogHelper.logDebug();
                        showFullScreenCallNotification(callRequestHolder.builder, callRequestHolder.call);
                    }
                } else if (requestHolder instanceof ConversationRequestHolder) {
                    ConversationRequestHolder conversationRequestHolder = (ConversationRequestHolder) requestHolder;
                    // Same size limit as for avatar requests; the accepted bitmap also goes to the
                    // shared extenders before postPersonaNotification builds the notification from
                    // this builder.
                    if (result != null && isBitmapSmallEnough(NotificationHelper.this, result)) {
                        Bitmap bitmap = (Bitmap) result;
                        conversationRequestHolder.builder.setLargeIcon(bitmap);
                        NotificationHelper.this.wearableExtender.setBackground(bitmap);
                        NotificationHelper.this.carExtender.setLargeIcon(bitmap);
                    }
                    conversationRequestHolder.toString();
                    LogHelper.logDebug();
                    if (conversationRequestHolder.target == 0) {
                        postPersonaNotification(conversationRequestHolder.persona, conversationRequestHolder.builder,
                                conversationRequestHolder.notificationId, conversationRequestHolder.conversationId,
                                conversationRequestHolder.conversation, conversationRequestHolder.message);
                    }
                }
            }

            // The plain avatar, image and upload callbacks carry no notification work here and
            // stay empty.
            @Override
            public void onGetAvatarFailed(int errorCode, Object requestHolder) {
            }

            @Override
            public void onGetAvatarSuccess(Object result) {
            }

            @Override
            public void onGetImageFailed(int errorCode, Object requestHolder) {
            }

            @Override
            public void onGetImageSuccess(Object result) {
            }

            @Override
            public void onUploadImageFailed(int errorCode, Object requestHolder) {
            }

            @Override
            public void onUploadImageSuccess(ImageUpload upload, Object requestHolder) {
            }
        };

        this.preferences = preferences;

        // The cast ties the settings store to AppPreferences; the loaded map is what cancelAll
        // later cancels and replaces.
        this.notificationIds = ((AppPreferences) preferences).getNotificationsQueue();

        this.context = context;
        this.imageLoader = null;

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.receiveLines = new ArrayList<>();
        this.wearableExtender = new NotificationCompat.WearableExtender();
        this.carExtender = new NotificationCompat.CarExtender();

        // Built once and shared by the car and wear reply actions; the inline quick reply in
        // postPersonaNotification builds its own input with the same key.
        this.voiceReplyInput = new RemoteInput.Builder(INTENT_EXTRA_VOICE_REPLY).
                setLabel(context.getString(R.string.notification_reply)).build();

        this.random = new Random();

        // Channels exist only from Android O; below it the channel ids given to the builders are
        // ignored and the builders' own priority, vibration and lights apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String messagingChannelName = context.getResources().getString(R.string.messaging_notification_channel);
            // Messages and calling use high importance so they can appear as heads-up; the
            // active-call channel is low so the ongoing call notification stays quiet; earnings
            // and marketing use default importance. Creating a channel that already exists keeps
            // the importance the user has set.
            NotificationChannel messagesChannel = new NotificationChannel(MESSAGES_CHANNEL_ID,
                    messagingChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            messagesChannel.enableLights(true);
            messagesChannel.setLightColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            notificationManager.createNotificationChannel(messagesChannel);

            String callingChannelName = context.getResources().getString(R.string.calling_notification_channel);
            NotificationChannel callingChannel = new NotificationChannel(CALLING_CHANNEL_ID,
                    callingChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            callingChannel.enableLights(true);
            callingChannel.setLightColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            notificationManager.createNotificationChannel(callingChannel);


            String activeCallingChannelName = context.getResources().getString(R.string.active_call_notification_channel);
            NotificationChannel activeCallChannel = new NotificationChannel(ACTIVE_CALL_CHANNEL_ID,
                    activeCallingChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            activeCallChannel.enableLights(true);
            activeCallChannel.setLightColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            notificationManager.createNotificationChannel(activeCallChannel);

            String earningChannelName = context.getResources().getString(R.string.earning_notification_channel);
            NotificationChannel earningChannel = new NotificationChannel(EARNING_CHANNEL_ID,
                    earningChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            earningChannel.enableLights(true);
            earningChannel.setLightColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            notificationManager.createNotificationChannel(earningChannel);

            String marketingChannelName = context.getResources().getString(R.string.marketing_notification_channel);
            NotificationChannel marketingChannel = new NotificationChannel(MARKETING_CHANNEL_ID,
                    marketingChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            marketingChannel.enableLights(true);
            marketingChannel.setLightColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            notificationManager.createNotificationChannel(marketingChannel);

            // For external notifications come from firebase with the defaultChannel so we delete it here.
            // so all notifications comes from a defined channel.
            final String externalSourceDefaultChannel = context.getString(R.string.default_firebase_notification_channel_id);
            // Deleting a channel id that does not exist has no effect, so this can run on each
            // construction.
            notificationManager.deleteNotificationChannel(externalSourceDefaultChannel);
        }
    }

    /**
     * Builds the grouped message notification; postAfterMediaLoad uses it. It calls
     * applyMessageContent, which raises unreadMessageCount before the count decides the number
     * and style. Posting is left to applyConversationIcon at the end.
     */
    public void postMessageNotification(final Conversation conversation, Message myMessage, boolean shouldClearExisting) {
        // With notifications off nothing is built and the unread count is not raised; only the
        // foreground alert below can play.
        if (preferences.isNotificationsEnabled()) {
            myMessage.getAuthor().getContact();
            myMessage.getAuthor().getPersona();

            String fromWhom = "";
            // A null conversation skips the ticker table, inbox lines and titles, and
            // applyConversationIcon later returns without posting.
            final String conversationId = conversation != null ? conversation.getId() : null;

            final ContactMethod fromContact = myMessage.getAuthor();
            if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
                fromWhom = fromContact.getDisplayString();
            }

            LogHelper.logDebug();

            final NotificationCompat.Builder baseBuilder = createBaseBuilder();
            // Must run before the public builder, because it raises unreadMessageCount that the
            // public badge and the lock-screen text read.
            applyMessageContent(baseBuilder, conversation, myMessage);

            // postAfterMediaLoad passes true after a successful media download; the notification
            // is then forced to high priority, message category and public visibility even when
            // heads-up is off.
            if(shouldClearExisting) {
                baseBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                baseBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                baseBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            }

            // Public version shown on a secure lock screen: it carries the conversation title and
            // a count text, never the message itself.
            final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context);
            publicNotificationBuilder.setSmallIcon(R.drawable.notification_n);
            publicNotificationBuilder.setNumber(unreadMessageCount);
            if(conversation != null) {
                String conversationTitle;
                // Type 1 conversations show their own title, any other type the generic group
                // string.
                if(conversation.getType() == 1) {
                    String unknownContact = context.getString(R.string.unknown_contact);
                    conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, unknownContact);
                } else {
                    conversationTitle = context.getString(R.string.group_message);
                }
                publicNotificationBuilder.setContentTitle(conversationTitle);
            }

            // Exactly one unread message picks the singular lock-screen text; zero or more than
            // one pick the plural text.
            if (unreadMessageCount == 1) {
                publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_single_text));
            } else {
                publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_text));
            }

            final String messageText = myMessage.getContent().getText();
            String contentTitle = "";

            // Text with a colon splits at the first colon: for "Ann: hi" a type 1 title lookup
            // gets "Ann:" and the rest " hi" follows the bold title; a type 2 uses the author's
            // display name. Without a colon the whole text follows the title and " : ".
            if (myMessage.getContent().getText().contains(":")) {
                String title = "";
                if(conversation != null) {
                    if(conversation.getType() == 1) {
                        title = MessageDisplayUtils.getConversationTitle(conversation, messageText.substring(0, messageText.indexOf(":") + 1));
                    } else if(conversation.getType() == 2) {
                        title = fromWhom;
                    }
                }
                // fromHtml(...).toString() keeps only the text, so the strong markup never reaches
                // the ticker or the inbox line.
                contentTitle = Html.fromHtml("<strong>" + title + ": </strong>" + messageText.substring(messageText.indexOf(":") + 1)).toString();
            } else {
                if(conversation != null) {
                    if(conversation.getType() == 1) {
                        String unknownContact = context.getString(R.string.unknown_contact);
                        String conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, unknownContact);
                        contentTitle = Html.fromHtml("<strong>" + conversationTitle + "</strong> : " + messageText).toString();
                    } else if(conversation.getType() == 2) {
                        contentTitle = Html.fromHtml("<strong>" + fromWhom + "</strong> : " + messageText).toString();
                    }
                }
            }
            baseBuilder.setTicker(contentTitle);

            //add spread notification
            if (conversationTickers != null && conversationId != null) {
                // Replacing the entry keeps one line per conversation, while messageLines below
                // keeps each line.
                conversationTickers.remove(conversationId);
                conversationTickers.put(conversationId, contentTitle);

                // messageLines is static and grows until a clear or cancel method empties it;
                // every line in it is replayed into the car conversation further down.
                messageLines.add(contentTitle);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                // Synchronizing on the entry set for thread safety
                Set set = Collections.synchronizedSet(conversationTickers.entrySet());
                synchronized (set) {
                    final Iterator i = set.iterator();
                    // Only counts from 1 to 5 fill inbox lines, one per pending conversation in
                    // table order; outside that range the big-text style carries the count, e.g. 6
                    // formatted into info_new_messages.
                    if (unreadMessageCount < 6 && unreadMessageCount > 0) {
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry) i.next();

                            if (me.getKey() != null) {
                                inboxStyle.addLine((CharSequence) me.getValue());
                            }
                        }
                    } else {
                        bigTextStyle.bigText(String.format(context.getResources().getString(R.string.info_new_messages), unreadMessageCount));
                        baseBuilder.setStyle(bigTextStyle);
                    }
                }

                // One unread message titles the expanded inbox with new_message; more replace the
                // collapsed title, the public title and the expanded title with
                // multiple_new_messages formatted with the count, e.g. 3, and add the app name as
                // summary.
                if (unreadMessageCount == 1) {
                    inboxStyle.setBigContentTitle(context.getResources().getString(R.string.new_message));
                } else {
                    // multiple messages notification
                    baseBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                    publicNotificationBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                    inboxStyle.setBigContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                    inboxStyle.setSummaryText(context.getResources().getString(R.string.app_name));
                }

                // The final style depends on how many conversations are pending, not on the count:
                // one conversation gets big text with the text after the first colon, several get
                // the inbox list.
                if (conversationTickers.size() == 1) {
                    // single user notification
                    String contentText;
                    if (myMessage.getContent().getText().contains(":")) {
                        contentText = messageText.substring(messageText.indexOf(":") + 1);
                    } else {
                        contentText = messageText;
                    }

                    if(conversation != null) {
                        if(conversation.getType() == 1) {
                            // The part up to and including the first colon is the title argument;
                            // with no colon indexOf returns -1 and the argument is the empty
                            // string.
                            String conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, messageText.substring(0, messageText.indexOf(":") + 1));
                            bigTextStyle.setBigContentTitle(conversationTitle);
                        } else if(conversation.getType() == 2) {
                            bigTextStyle.setBigContentTitle(fromWhom);
                        }
                    }
                    bigTextStyle.bigText(contentText);
                    bigTextStyle.setSummaryText(context.getResources().getString(R.string.app_name));
                    baseBuilder.setStyle(bigTextStyle);

                } else {
                    // multiple users notification
                    baseBuilder.setStyle(inboxStyle);

                }
            }

            // Reply intent for the car unread conversation; the conversation id extra is added
            // only when the conversation is known.
            Intent wearReplyIntent = new Intent(context, WearableService.class);
            if (conversationId != null) {
                wearReplyIntent.putExtra("extra_conversation_id", conversationId);
            }
            wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);

            String conversationTitle="";
            if(conversation != null) {
                if(conversation.getType() == 1) {
                    // Cut from contentTitle, the stripped display line, at its first colon: "Ann:
                    // hi" gives "Ann:", and an empty contentTitle gives the empty string.
                    conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, contentTitle.substring(0, contentTitle.indexOf(":") + 1));
                } else if(conversation.getType() == 2) {
                    conversationTitle = fromWhom;
                }
            }
            // Car extender setup for replies
            PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // getServicePendingIntent uses request code 0, so WearableService intents differing
            // only in extras resolve to one PendingIntent, whose extras become those of the latest
            // post; it serves as both the reply and the read intent.
            unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
            unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                    .setReadPendingIntent(conversationPendingWearReplyIntent)
                    .setLatestTimestamp(System.currentTimeMillis());

            // Locks messageLines while replaying it; each line loses everything up to its first
            // colon, so "Ann: hi" adds " hi", and a line without a colon is added whole because
            // indexOf returns -1.
            synchronized (messageLines) {
                final ListIterator messageIterator = messageLines.listIterator(0);

                // adding unreadMessages
                while (messageIterator.hasNext()) {
                    String messageText2 = messageIterator.next().toString();
                    messageText2 = messageText2.substring(messageText2.indexOf(":") + 1);
                    unreadConversationBuilder.addMessage(messageText2);
                }
            }
            carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

            baseBuilder.setAutoCancel(true);
            // Swiping the notification away sends ACTION_NOTIFICATION_CANCELLED with id
            // PUSH_MESSAGE to BackgroundNotificationService.
            baseBuilder.setDeleteIntent(getDismissIntent(PUSH_MESSAGE));

            baseBuilder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));
            // The public version is built here, so the badge it shows is the count after
            // applyMessageContent.
            baseBuilder.setPublicVersion(publicNotificationBuilder.build());
            // Posting is left to applyConversationIcon, which posts now or after the avatar load,
            // and does not post when the conversation is null.
            applyConversationIcon(baseBuilder, conversation, myMessage);
        } else {
            // With notifications disabled the alert still plays, but only while the app is in the
            // foreground.
            if (inForeground) {
                playAlertSound();
            }
        }

    }

    /**
     * Builds the notification for a message that may carry media: it picks a display text, sets a
     * count-based style, then downloads the message media and lets the download callback choose
     * the final style and call applyConversationIcon, which posts.
     */
    public void postTextMessageNotification(final Conversation conversation, final Message myMessage) {
        LogHelper.logDebug();

        if (preferences.isNotificationsEnabled()) {
            String contentTitle = "";
            String fromWhom = "";
            final ContactMethod fromContact = myMessage.getAuthor();
            if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
                fromWhom = fromContact.getDisplayString();
            }

            String senderName = null;
            boolean isContent = true;
            // A colon followed by text starting with "sent" or "null" marks a media message: for
            // "Ann: sent a photo" senderName becomes "Ann" and the body is replaced by a
            // placeholder below.
            if (!TextUtils.isEmpty(myMessage.getContent().getText()) && myMessage.getContent().getText().contains(":")) {
                String includeUrl = myMessage.getContent().getText().substring(myMessage.getContent().getText().indexOf(":") + 1).trim();
                LogHelper.logDebug();
                if (includeUrl.startsWith("sent") || includeUrl.startsWith("null")) {
                    LogHelper.logDebug();
                    senderName = myMessage.getContent().getText().substring(0, myMessage.getContent().getText().indexOf(":")).trim();
                    isContent = false;
                } else {
                    LogHelper.logDebug();
                }
            }
            final String messageText;
            // Empty text uses the media placeholder; a media marker gives the sender, a space and
            // the placeholder; other text is kept as is. getMediaPlaceholderText casts to
            // MultiMediaMessage, so the first two cases need one.
            if (TextUtils.isEmpty(myMessage.getContent().getText())) {
                messageText = getMediaPlaceholderText(myMessage);
            } else {
                if (isContent) {
                    messageText = myMessage.getContent().getText();
                } else if (!TextUtils.isEmpty(senderName)) {
                    messageText = senderName.concat(" ").concat(getMediaPlaceholderText(myMessage));
                } else {
                    messageText = myMessage.getContent().getText();
                }
            }
            LogHelper.logDebug();
            // The display text goes into the static messageLines before any title is built.
            messageLines.add(messageText);

            final NotificationCompat.Builder baseBuilder = createBaseBuilder();

            // Raises unreadMessageCount; the content text it sets is replaced by the chosen
            // display text on the next line.
            applyMessageContent(baseBuilder, conversation, myMessage);
            baseBuilder.setContentText(messageText);
            final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context);
            publicNotificationBuilder.setSmallIcon(R.drawable.notification_n);
            publicNotificationBuilder.setNumber(unreadMessageCount);
            publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_text));

            // With a colon the text splits into title and body with no space added, so "Ann: x"
            // gives bold "Ann" then " x"; a type 2 conversation shows the author's display name
            // instead of the text's prefix.
            if (messageText.contains(":")) {
                LogHelper.logDebug();
                final String title = messageText.substring(0, messageText.indexOf(":"));
                final String message = messageText.substring(messageText.indexOf(":") + 1);
                if(conversation != null) {
                    if(conversation.getType() == 1) {
                        contentTitle = Html.fromHtml("<b>" + title + "</b>" + message).toString();
                    } else if(conversation.getType() == 2) {
                        contentTitle = Html.fromHtml("<b>" + fromWhom + "</b>" + message).toString();
                    }
                }
            } else {
                LogHelper.logDebug();
                if(conversation != null) {
                    if (conversation.getType() == 1) {
                        final String unknownContact = context.getString(R.string.unknown_contact);
                        contentTitle = Html.fromHtml("<b>" + MessageDisplayUtils.getConversationTitle(conversation, unknownContact) + "</b> : " + messageText).toString();
                    } else if (conversation.getType() == 2) {
                        contentTitle = Html.fromHtml("<b>" + fromWhom + "</b> : " + messageText).toString();
                    }
                }

            }

            baseBuilder.setTicker(contentTitle);
            // For Wear Start
            Intent wearReplyIntent = new Intent(context, WearableService.class);
            // The wear intent gets the conversation id only for a non-null conversation.
            if(conversation != null) {
                wearReplyIntent.putExtra("extra_conversation_id", conversation.getId());
            }
            wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);

            String conversationTitle = "";
            if(conversation != null) {
                if(conversation.getType() == 1) {
                    conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, contentTitle.substring(0, contentTitle.indexOf(":") + 1));
                } else if(conversation.getType() == 2) {
                    conversationTitle = fromWhom;
                }
            }
            // Car extender setup for replies
            PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
            unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                    .setReadPendingIntent(conversationPendingWearReplyIntent)
                    .setLatestTimestamp(System.currentTimeMillis());

            synchronized (messageLines) {
                final ListIterator messageIterator = messageLines.listIterator(0);

                // adding unreadMessages
                while (messageIterator.hasNext()) {
                    String messageText2 = messageIterator.next().toString();
                    messageText2 = messageText2.substring(messageText2.indexOf(":") + 1);
                    LogHelper.logDebug();
                    unreadConversationBuilder.addMessage(messageText2);
                }
            }

            carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

            baseBuilder.setAutoCancel(true);
            baseBuilder.setDeleteIntent(getDismissIntent(PUSH_MESSAGE));
            baseBuilder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));
            //add spread notification
            if (conversationTickers != null) {
                // The conversation is dereferenced here to key the ticker table, so this path
                // needs a non-null conversation.
                conversationTickers.remove(conversation.getId());
                conversationTickers.put(conversation.getId(), contentTitle);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

                // Synchronizing on the entry set for thread safety

                Set set = Collections.synchronizedSet(conversationTickers.entrySet());
                synchronized (set) {
                    final Iterator i = set.iterator();

                    // Inside 1 to 5 the inbox is set on the builder for each non-null key;
                    // otherwise the big-text count is set.
                    if (unreadMessageCount > 0 && unreadMessageCount < 6) {
                        while (i.hasNext()) {
                            Map.Entry me = (Map.Entry) i.next();
                            if (me.getKey() != null) {
                                inboxStyle.addLine((CharSequence) me.getValue());
                                baseBuilder.setStyle(inboxStyle);
                            }
                        }
                    } else {
                        bigTextStyle.bigText(String.format(context.getResources().getString(R.string.info_new_messages), unreadMessageCount));
                        baseBuilder.setStyle(bigTextStyle);
                    }
                }

                // The count picks the callback: one unread message switches to big picture style
                // when a bitmap arrives, more only retitle the inbox. Success and failure both end
                // in applyConversationIcon, which posts.
                if (unreadMessageCount == 1) {
                    // single message notification
                    BitmapCallback callback = new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            LogHelper.logDebug();
                            if(conversation.getType() == 1) {
                                final String unknownContact = context.getString(R.string.unknown_contact);
                                bigPictureStyle.setBigContentTitle(MessageDisplayUtils.getConversationTitle(conversation, unknownContact));
                            } else if(conversation.getType() == 2) {
                                bigPictureStyle.setBigContentTitle(context.getString(R.string.group_message));
                            }

                            bigPictureStyle.setSummaryText(messageText);
                            // A null bitmap leaves the earlier style on the builder.
                            if (bitmap != null) {
                                bigPictureStyle.bigPicture(bitmap);
                                baseBuilder.setStyle(bigPictureStyle);
                            }
                            applyConversationIcon(baseBuilder, conversation, myMessage);
                        }

                        @Override
                        public void onFailure() {
                            LogHelper.logDebug();
                            applyConversationIcon(baseBuilder, conversation,  myMessage);
                        }
                    };
                    ((ImageLoaderWrapperImpl) imageLoader).downloadMessageMedia(myMessage, callback);
                } else {
                    // multiple messages notification
                    BitmapCallback callback = new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            LogHelper.logDebug();
                            // fetch the image and load it and repost the notification
                            inboxStyle.setBigContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                             // The inbox is set again only when a bitmap arrived; a null bitmap
                             // keeps the style chosen before.
                             if (bitmap != null) {
                                 baseBuilder.setStyle(inboxStyle);
                             }
                            applyConversationIcon(baseBuilder, conversation, myMessage);
                        }

                        @Override
                        public void onFailure() {
                            LogHelper.logDebug();
                            applyConversationIcon(baseBuilder, conversation,  myMessage);
                        }
                    };
                    ((ImageLoaderWrapperImpl) imageLoader).downloadMessageMedia(myMessage, callback);
                }
                inboxStyle.setSummaryText(context.getResources().getString(R.string.app_name));
            }
            baseBuilder.setPublicVersion(publicNotificationBuilder.build());
        } else {
            if (inForeground) {
                playAlertSound();
            }
        }
    }

    /**
     * Waits for the voice note file, then builds and posts a notification from the callback; only
     * a successful load adds a play action pointing at the downloaded path.
     */
    public void postAudioNotification(final Conversation conversation, final Message myMessage) {
        LogHelper.logDebug();

        if (preferences.isNotificationsEnabled()) {
            myMessage.getAuthor().getContact();
            myMessage.getAuthor().getPersona();

            AudioDownloadCallback callback = new AudioDownloadCallback() {

                @Override
                public void onDownloaded(String url, String path) {
                    String fromWhom = "";
                    final ContactMethod fromContact = myMessage.getAuthor();


                    if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
                        fromWhom = fromContact.getDisplayString();
                    }
                    // single message notification
                    final String notificationTitleText = context.getResources().getString(R.string.notification_audio_received);

                    final NotificationCompat.Builder baseBuilder = createBaseBuilder();
                    // The unread count is raised inside the callback, so it changes only once the
                    // loader calls back.
                    applyMessageContent(baseBuilder, conversation, myMessage);

                    // Auto-cancel is off, so the notification stays after a tap and the play
                    // action remains available.
                    baseBuilder.setAutoCancel(false);

                    // Type 1 shows the audio-received text; type 2 puts the author's display name
                    // and a colon in front of it.
                    if (conversation.getType() == 1) {
                        baseBuilder.setContentText(notificationTitleText);
                    } else if (conversation.getType() == 2) {
                        baseBuilder.setContentText(fromWhom + ":" + notificationTitleText);
                    }

                    // Heads-up raises visibility to public, replacing the private visibility
                    // createBaseBuilder set.
                    if (preferences.isHeadsUpEnabled()) {
                        baseBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    }

                    LogHelper.logDebug();
                    // play audio action
                    Intent playVoiceNote = new Intent(context, PushVoiceNotesService.class);
                    playVoiceNote.putExtra("com.gartabex.android.BUNDLE_INTENT_PATH", path);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes each play action share one
                    // PendingIntent whose path extra is the most recent one; FLAG_IMMUTABLE keeps
                    // the extras from being changed by the receiver of the intent.
                    PendingIntent playAudioPendingIntent = PendingIntent.getService(context, 0, playVoiceNote, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    baseBuilder.addAction(R.drawable.media_player_play, context.getResources().getString(R.string.play_voice_note), playAudioPendingIntent);

                    if (conversation.getType() == 1) {
                        // Whether the ticker splits depends on a colon inside the
                        // notification_audio_received resource text, not inside the message.
                        if (notificationTitleText.contains(":")) {
                            baseBuilder.setTicker(Html.fromHtml("<b>" + notificationTitleText.substring(0, notificationTitleText.indexOf(":")) + "</b>" + notificationTitleText.substring(notificationTitleText.indexOf(":") + 1)));
                        } else {
                            final String unknownContact = context.getString(R.string.unknown_contact);
                            baseBuilder.setTicker(Html.fromHtml("<b>" + MessageDisplayUtils.getConversationTitle(conversation, unknownContact) + "</b> : " + notificationTitleText));
                        }
                    } else if (conversation.getType() == 2) {
                        baseBuilder.setTicker(fromWhom + ":" + notificationTitleText);
                    }
                    applyConversationIcon(baseBuilder, conversation, myMessage);

                }

                // Same notification without the play action and without the heads-up visibility
                // change, so a failed download still notifies.
                @Override
                public void onFailure() {
                    String fromWhom = "";
                    final ContactMethod fromContact = myMessage.getAuthor();

                    if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
                        fromWhom = fromContact.getDisplayString();
                    }
                    // single message notification
                    final String notificationTitleText = context.getResources().getString(R.string.notification_audio_received);

                    final NotificationCompat.Builder baseBuilder = createBaseBuilder();
                    applyMessageContent(baseBuilder, conversation, myMessage);

                    baseBuilder.setAutoCancel(false);

                    if (conversation.getType() == 1) {
                        baseBuilder.setContentText(notificationTitleText);
                    } else if (conversation.getType() == 2) {
                        baseBuilder.setContentText(fromWhom + ":" + notificationTitleText);
                    }

                        if (conversation.getType() == 1) {
                            if (notificationTitleText.contains(":")) {
                                baseBuilder.setTicker(Html.fromHtml("<b>" + notificationTitleText.substring(0, notificationTitleText.indexOf(":")) + "</b>" + notificationTitleText.substring(notificationTitleText.indexOf(":") + 1)));
                            } else {
                                final String unknownContact = context.getString(R.string.unknown_contact);
                                baseBuilder.setTicker(Html.fromHtml("<b>" + MessageDisplayUtils.getConversationTitle(conversation, unknownContact) + "</b> : " + notificationTitleText));
                            }
                        } else if (conversation.getType() == 2) {
                            baseBuilder.setTicker(fromWhom + ":" + notificationTitleText);
                        }
                    applyConversationIcon(baseBuilder, conversation, myMessage);
                }

            };
            // The cast requires a MultiMediaMessage; any other Message fails with
            // ClassCastException before the load starts.
            MultiMediaMessage multiMediaMessage = ((MultiMediaMessage) myMessage);
            ((ImageLoaderWrapperImpl) imageLoader).loadMediaFile(multiMediaMessage, callback);

        } else {
            if (inForeground) {
                playAlertSound();
            }
        }
    }

    /**
     * Posts a notification reserved for conversations specifically. We want specific behavior with these notifications so this is what should  be used
     * when we want a conversation notification.
     *
     * @param conversation
     * @param myMessage
     */
    public void postConversationMessageNotification(final Conversation conversation, final Message myMessage) {
        String fromWhom = "";
        final ContactMethod fromContact = myMessage.getAuthor();
        final String conversationId = conversation != null ? conversation.getId() : null;

        if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
            fromWhom = fromContact.getDisplayString();
        }

        LogHelper.logDebug();

        // Disabled notifications return before the count is raised; a foreground alert still
        // plays.
        if (!preferences.isNotificationsEnabled()) {
            if (inForeground) {
                playAlertSound();
            }
            return;
        }

        final NotificationCompat.Builder baseBuilder = createBaseBuilder();

        // Raises the count before the public badge, the lock-screen text and the styles read it.
        applyMessageContent(baseBuilder, conversation, myMessage);

        final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context);
        publicNotificationBuilder.setSmallIcon(R.drawable.notification_n);
        publicNotificationBuilder.setNumber(unreadMessageCount);
        // One unread message uses the singular lock-screen text, any other count the plural.
        if (unreadMessageCount == 1) {
            publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_single_text));
        } else {
            publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_text));
        }

        final String messageText = myMessage.getContent().getText();

        String contentTitle = "";

        // Same first-colon split as postMessageNotification: "Ann: hi" gives a title lookup with
        // "Ann:" for type 1 or the author's name for type 2, followed by " hi".
        if (myMessage.getContent().getText().contains(":")) {
            String title = "";

            if(conversation != null) {
                if(conversation.getType() == 1) {
                    title = MessageDisplayUtils.getConversationTitle(conversation, messageText.substring(0, messageText.indexOf(":") + 1));
                } else if(conversation.getType() == 2) {
                    title = fromWhom;
                }
            }

            contentTitle = Html.fromHtml("<strong>" + title + ": </strong>" + messageText.substring(messageText.indexOf(":") + 1)).toString();
        } else {
            if(conversation != null) {
                if(conversation.getType() == 1) {
                    final String unknownContact = context.getString(R.string.unknown_contact);
                    contentTitle = Html.fromHtml("<strong>" + MessageDisplayUtils.getConversationTitle(conversation, unknownContact) + "</strong> : " + messageText).toString();
                } else if(conversation.getType() == 2) {
                    contentTitle = Html.fromHtml("<strong>" + fromWhom + "</strong> : " + messageText).toString();
                }
            }

        }
        baseBuilder.setTicker(contentTitle);

        //add spread notification
        if (conversationTickers != null && conversationId != null) {
            // One ticker line per conversation, while the full line also goes into the static
            // messageLines for the car replay.
            conversationTickers.remove(conversationId);
            conversationTickers.put(conversationId, contentTitle);

            messageLines.add(contentTitle);

            final Set set = Collections.synchronizedSet(conversationTickers.entrySet());

            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // Synchronizing on the entry set for thread safety
            synchronized (set) {
                final Iterator i = set.iterator();

                // Counts 1 to 5 give one inbox line per pending conversation; 0 or 6 and above use
                // the info_new_messages count text.
                if (unreadMessageCount < 6 && unreadMessageCount > 0) {
                    while (i.hasNext()) {
                        final Map.Entry me = (Map.Entry) i.next();

                        if (me.getKey() != null) {
                            inboxStyle.addLine((CharSequence) me.getValue());
                        }
                    }
                } else {
                    bigTextStyle.bigText(String.format(context.getResources().getString(R.string.info_new_messages), unreadMessageCount));
                    baseBuilder.setStyle(bigTextStyle);
                }
            }

            // One message uses the new_message title; more use multiple_new_messages with the
            // count on the collapsed, public and expanded titles.
            if (unreadMessageCount == 1) {
                inboxStyle.setBigContentTitle(context.getResources().getString(R.string.new_message));
            } else {
                // multiple messages notification
                baseBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                publicNotificationBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                inboxStyle.setBigContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                inboxStyle.setSummaryText(context.getResources().getString(R.string.app_name));
            }


            // One pending conversation ends with big text showing the part after the first colon;
            // several end with the inbox list.
            if (conversationTickers.size() == 1) {
                // single user notification
                String contentText;

                if (myMessage.getContent().getText().contains(":")) {
                    contentText = messageText.substring(messageText.indexOf(":") + 1);
                } else {
                    contentText = messageText;
                }

                if(conversation != null) {
                    if(conversation.getType() == 1) {
                        bigTextStyle.setBigContentTitle(MessageDisplayUtils.getConversationTitle(conversation, messageText.substring(0, messageText.indexOf(":") + 1)));
                    } else if(conversation.getType() == 2) {
                        bigTextStyle.setBigContentTitle(fromWhom);
                    }
                }
                bigTextStyle.bigText(contentText);
                bigTextStyle.setSummaryText(context.getResources().getString(R.string.app_name));
                baseBuilder.setStyle(bigTextStyle);

            } else {
                // multiple users notification

                baseBuilder.setStyle(inboxStyle);

            }
        }

        final Intent wearReplyIntent = new Intent(context, WearableService.class);
        if(conversationId != null) {
            wearReplyIntent.putExtra("extra_conversation_id", conversationId);
        }
        wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);

        String conversationTitle = "";
        if(conversation != null) {
            if(conversation.getType() == 1) {
                // The car title comes from contentTitle cut at its first colon, or the author's
                // name in a type 2 conversation.
                conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, contentTitle.substring(0, contentTitle.indexOf(":") + 1));
            } else if(conversation.getType() == 2) {
                conversationTitle = fromWhom;
            }
        }
        // Car extender setup for replies
        PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
        unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                .setReadPendingIntent(conversationPendingWearReplyIntent)
                .setLatestTimestamp(System.currentTimeMillis());

        // Replays every stored line into the car conversation, each without the part up to its
        // first colon.
        synchronized (messageLines) {
            final ListIterator messageIterator = messageLines.listIterator(0);

            // adding unreadMessages
            while (messageIterator.hasNext()) {
                String messageText2 = messageIterator.next().toString();
                messageText2 = messageText2.substring(messageText2.indexOf(":") + 1);
                unreadConversationBuilder.addMessage(messageText2);
            }
        }
        carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

        baseBuilder.setAutoCancel(true);
        baseBuilder.setDeleteIntent(getDismissIntent(PUSH_MESSAGE));
        baseBuilder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));
        baseBuilder.setPublicVersion(publicNotificationBuilder.build());
        // applyConversationIcon finishes the icon and posts through postPersonaNotification, at
        // once or after the avatar load.
        applyConversationIcon(baseBuilder, conversation, myMessage);
    }

    /**
     * Posts a message notification; for multimedia messages the SMS asset text (or a placeholder) is shown.
     *
     * @param conversation
     * @param myMessage
     */
    public void postSmsMessageNotification(final Conversation conversation, final Message myMessage) {
        // The author may be null on this path; each read of it is guarded.
        final ContactMethod fromContact = myMessage.getAuthor();
        if (fromContact != null) {
            fromContact.getContact();
        }
        if (fromContact != null) {
            fromContact.getPersona();
        }
        final String conversationId = conversation != null ? conversation.getId() : null;

        String contentTitle = "";
        String fromWhom = "";
        if (fromContact != null && !TextUtils.isEmpty(fromContact.getDisplayString())) {
            fromWhom = fromContact.getDisplayString();
        }

        LogHelper.logDebug();

        // Disabled notifications return before the count is raised; a foreground alert still
        // plays.
        if (!preferences.isNotificationsEnabled()) {
            if (inForeground) {
                playAlertSound();
            }
            return;
        }

        final NotificationCompat.Builder baseBuilder = createBaseBuilder();

        applyMessageContent(baseBuilder, conversation, myMessage);

        // A multimedia message shows its SMS asset text, or the unsupported-attachment string when
        // the asset is null or empty; its text content is not shown.
        if (myMessage instanceof MultiMediaMessage) {
            final MultiMediaMessage multiMediaMessage = (MultiMediaMessage) myMessage;
            String smsAsset;
            if (multiMediaMessage.getSmsAsset() != null && multiMediaMessage.getSmsAsset().length() > 0) {
                smsAsset = multiMediaMessage.getSmsAsset();
            } else {
                smsAsset = context.getString(R.string.unsupported_attachment_string);
            }
            if (conversation != null) {
                if (conversation.getType() == 1) {
                    final String unknownContact = context.getString(R.string.unknown_contact);
                    contentTitle = Html.fromHtml("<strong>" + MessageDisplayUtils.getConversationTitle(conversation, unknownContact) + ": </strong>" + smsAsset).toString();
                } else if (conversation.getType() == 2) {
                    contentTitle = Html.fromHtml("<strong>" + fromWhom + ": </strong>" + smsAsset).toString();
                }
            }
            baseBuilder.setContentText(smsAsset);
        } else {
            // A non-media message with null content gets a null content text, and contentTitle
            // stays empty.
            baseBuilder.setContentText(myMessage.getContent() != null ? myMessage.getContent().getText() : null);
            if (myMessage.getContent() != null && !TextUtils.isEmpty(myMessage.getContent().getText())) {
                final String messageText = myMessage.getContent().getText();
                String messageBody;
                // The body is the part after the first colon when there is one: "Ann: hi" gives "
                // hi" after a bold title, which is the conversation title for type 1 or the
                // author's name for type 2.
                if (messageText.contains(":")) {
                    messageBody = messageText.substring(messageText.indexOf(":") + 1);
                } else {
                    messageBody = messageText;
                }
                if (conversation != null) {
                    if (conversation.getType() == 1) {
                        contentTitle = Html.fromHtml("<strong>" + MessageDisplayUtils.getConversationTitle(conversation, messageText.substring(0, messageText.indexOf(":") + 1)) + ": </strong>" + messageBody).toString();
                    } else if (conversation.getType() == 2) {
                        contentTitle = Html.fromHtml("<strong>" + fromWhom + ": </strong>" + messageBody).toString();
                    }
                }
            }
        }

        final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context);
        publicNotificationBuilder.setSmallIcon(R.drawable.notification_n);
        publicNotificationBuilder.setNumber(unreadMessageCount);
        // Public title: type 1 uses the conversation title, any other type the group string.
        if (conversation != null) {
            if (conversation.getType() == 1) {
                final String unknownContact = context.getString(R.string.unknown_contact);
                publicNotificationBuilder.setContentTitle(MessageDisplayUtils.getConversationTitle(conversation, unknownContact));
            } else {
                publicNotificationBuilder.setContentTitle(context.getString(R.string.group_message));
            }
        }
        if (unreadMessageCount == 1) {
            publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_single_text));
        } else {
            publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_text));
        }

        if (myMessage.getContent() != null) {
            myMessage.getContent().getText();
        }
        baseBuilder.setTicker(contentTitle);

        //add spread notification
        if (conversationTickers != null && conversationId != null) {
            // Keeps one ticker line per conversation and adds the line to messageLines for the car
            // replay.
            conversationTickers.remove(conversationId);
            conversationTickers.put(conversationId, contentTitle);

            messageLines.add(contentTitle);

            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // Synchronizing on the entry set for thread safety
            final Set set = Collections.synchronizedSet(conversationTickers.entrySet());
            synchronized (set) {
                final Iterator i = set.iterator();

                // Counts from 1 to 5 fill inbox lines from the table; 0 or 6 and above set the
                // big-text count on the builder.
                if (unreadMessageCount < 6 && unreadMessageCount > 0) {
                    while (i.hasNext()) {
                        final Map.Entry me = (Map.Entry) i.next();

                        if (me.getKey() != null) {
                            inboxStyle.addLine((CharSequence) me.getValue());
                        }
                    }
                } else {
                    bigTextStyle.bigText(String.format(context.getResources().getString(R.string.info_new_messages), unreadMessageCount));
                    baseBuilder.setStyle(bigTextStyle);
                }
            }

            // One message titles the inbox with new_message; more put multiple_new_messages with
            // the count on the collapsed, public and expanded titles.
            if (unreadMessageCount == 1) {
                inboxStyle.setBigContentTitle(context.getResources().getString(R.string.new_message));
            } else {
                // multiple messages notification
                baseBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                publicNotificationBuilder.setContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                inboxStyle.setBigContentTitle(String.format(context.getResources().getString(R.string.multiple_new_messages), unreadMessageCount));
                inboxStyle.setSummaryText(context.getResources().getString(R.string.app_name));
            }
        }

        final Intent wearReplyIntent = new Intent(context, WearableService.class);
        if (conversationId != null) {
            wearReplyIntent.putExtra("extra_conversation_id", conversationId);
        }
        wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);

        // Built from contentTitle cut at its first colon; an empty contentTitle gives the empty
        // string as the argument.
        final String conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, contentTitle.substring(0, contentTitle.indexOf(":") + 1));
        // Car extender setup for replies
        PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
        unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                .setReadPendingIntent(conversationPendingWearReplyIntent)
                .setLatestTimestamp(System.currentTimeMillis());

        // Each stored line is replayed without its part up to the first colon.
        synchronized (messageLines) {
            final ListIterator messageIterator = messageLines.listIterator(0);

            // adding unreadMessages
            while (messageIterator.hasNext()) {
                String messageText2 = messageIterator.next().toString();
                messageText2 = messageText2.substring(messageText2.indexOf(":") + 1);
                unreadConversationBuilder.addMessage(messageText2);
            }
        }
        carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

        baseBuilder.setAutoCancel(true);
        baseBuilder.setDeleteIntent(getDismissIntent(PUSH_MESSAGE));
        baseBuilder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));
        baseBuilder.setPublicVersion(publicNotificationBuilder.build());
        // applyConversationIcon posts, or returns without posting when the conversation is null.
        applyConversationIcon(baseBuilder, conversation, myMessage);
    }

    /**
     * Turns a voicemail into a load request: it derives a conversation id for the caller,
     * describes the voicemail in a VoiceMailCallLogImpl and hands both to loadVoicemail with a
     * VoicemailNotification as the listener, which takes over posting.
     */
    public void postVoicemailNotification(ContactMethod contactMethod, final String callDuration, final String root, final String voiceMailUrl) {
        LogHelper.logDebug();

        // Disabled notifications skip the load; a foreground alert still plays.
        if (!preferences.isNotificationsEnabled()) {
            if (inForeground) {
                playAlertSound();
            }
            return;
        }

        // The id comes from the single contact method through sortAndGenerateConversationId, the
        // same derivation postMissedCallNotification uses when no conversation is given.
        final ArrayList<ContactMethod> contactMethods = new ArrayList<ContactMethod>();
        contactMethods.add(contactMethod);
        final String voiceMailConversationId = ConversationImpl.sortAndGenerateConversationId(contactMethods);
        contactMethod.getContact();
        contactMethod.getPersona();
        // Describes the voicemail for the loader: VOICEMAIL type, 0L, the VoiceMail asset type,
        // MIME type audio/mp4, and the duration and root passed in.
        final VoiceMailCallLogImpl voiceMailCallLog = new VoiceMailCallLogImpl(voiceMailConversationId,
                CallLog.CallType.VOICEMAIL,
                0L,
                ImageLoaderService.MultiMediaAssetType.VoiceMail.toString(),
                "audio/mp4",
                callDuration,
                root);

        // VoicemailNotification receives this helper, the caller, the URL and the conversation id,
        // and is the listener that loadVoicemail reports to.
        VoicemailNotification voicemailNotification = new VoicemailNotification(NotificationHelper.this,
                contactMethod,
                voiceMailUrl,
                voiceMailConversationId);
        ((ImageLoaderWrapperImpl) imageLoader).loadVoicemail(voiceMailCallLog, voicemailNotification);
    }


    /**
     * Posts the earnings notification of an earning push: the amount is added to the running
     * total, shown in the currency symbol (cents below one dollar), and opens the top-up tab.
     */
    public void showEarningNotification(String currencySymbol, double amount) {
        // The amount is added to the static total first, so the text shows the sum since
        // cancelCallStatusNotification last reset it.
        callTimerTotal += amount;
        // Cents only when the total is at most 1.0 and the symbol is the USD or CAD one: a 0.35
        // total gives 35 with the cent sign, exactly 1.0 gives 100 cents, 1.5 gives the amount
        // text with the symbol. Any other symbol uses the amount text.
        String text = callTimerTotal > 1.0 || (!currencySymbol.equalsIgnoreCase(CurrencyUtil.getCurrencySymbol("USD")) && !currencySymbol.equalsIgnoreCase(CurrencyUtil.getCurrencySymbol("CAD")))
                ? String.format(context.getString(R.string.earnings_information_text), currencySymbol, Double.valueOf(callTimerTotal))
                : String.format(context.getString(R.string.earnings_information_text_less_than_one), "\u00a2", Integer.valueOf((int) Math.round(callTimerTotal * 100.0)));
        Intent notifyIntent = new Intent(context, HomeActivity.class);
        notifyIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The channel is named by literal string, the same value as EARNING_CHANNEL_ID; the random
        // request code keeps each earning's PendingIntent apart.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "earn_channel_id")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_n)
                .setContentTitle(context.getString(R.string.congratulations_text) + "!")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(Html.fromHtml(text).toString())
                .setNumber(++callTimerCount)
                .setContentIntent(PendingIntent.getActivity(context, random.nextInt(), notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        // The alert plays before the post, subject to playAlertSound's own checks.
        playAlertSound();
        // Stored so cancelCallStatusNotification knows it is showing; reusing PUSH_CALL makes each
        // earning replace the previous notification.
        callStatusNotification = builder.build();
        notificationManager.notify(PUSH_CALL, callStatusNotification);
    }

    /**
     * Posts a notification listing the received texts.
     *
     * @param text
     */
    public void postReceiveNotification(String text) {
        // An empty or null text is replaced by the receive_notification string, here and for the
        // content text and ticker.
        receiveLines.add(new ReceivedLine(TextUtils.isEmpty(text) ? context.getResources().getString(R.string.receive_notification) : text));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MESSAGES_CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_n);
        builder.setContentText(TextUtils.isEmpty(text) ? context.getResources().getString(R.string.receive_notification) : text);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        // Lights blink 1500 ms on and 1500 ms off in the accent colour; on Android O and later the
        // channel's light settings apply instead.
        builder.setLights(ContextCompat.getColor(context, R.color.notification_accent_color), 1500, 1500);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_accent_color));

        // Heads-up adds high priority, the message category and public visibility.
        if (preferences.isHeadsUpEnabled()) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        builder.setTicker(TextUtils.isEmpty(text) ? context.getResources().getString(R.string.receive_notification) : text);

        // The style is bound to the builder through its constructor; setStyle below binds it
        // again.
        final NotificationCompat.InboxStyle inboxStyle  = new NotificationCompat.InboxStyle(builder);

        inboxStyle.setBigContentTitle(context.getResources().getString(R.string.filter_gartabex));
        inboxStyle.setSummaryText(context.getResources().getString(R.string.receive_notifications));

        int count = 0;
        for(ReceivedLine line: receiveLines){
            if(++count == 5) {
                break;
            }

            inboxStyle.addLine(line.text);
        }
        // count reaches 5 only when five or more lines are stored, so "..." marks that lines were
        // left out.
        if(count == 5) {
            inboxStyle.addLine("...");
        }

        builder.setStyle(inboxStyle);

        // The tap opens HomeActivity in a new task with the refresh-messages flag set.
        final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        final Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.android.gartabex.INTENT_REFRESH_MESSAGES", true);

        taskStackBuilder.addNextIntent(intent);

        playAlertSound();

        // Recording the id lets cancelAll cancel this notification and clear its lines.
        receiveNotificationId = PUSH_RECEIVE_MESSAGE;

        // Request code PUSH_RECEIVE_MESSAGE with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // across posts; FLAG_ONE_SHOT lets it fire once.
        final PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(PUSH_RECEIVE_MESSAGE,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);

        PendingIntent dismissIntent = getDismissIntent(receiveNotificationId);
        if(dismissIntent != null) {
            LogHelper.logDebug();
            builder.setDeleteIntent(getDismissIntent(receiveNotificationId));
        }

        final Notification notification = builder.build();

        // Posting at the same id replaces the earlier receive notification with one listing the
        // accumulated lines.
        notificationManager.notify(receiveNotificationId, notification);

    }

    /**
     * Builds a missed-call notification that counts each call and lists one line per caller, adds
     * call-back and message actions when a single caller is pending, then passes it to
     * applyContactIcon, which posts at PUSH_MISSED_CALL with a tap into the calls tab.
     */
    public void postMissedCallNotification(ContactMethod contactMethod, final Conversation conversation, String conversationId) {
        String missedCallConversationId = "";
        LogHelper.logDebug();

        if (!preferences.isNotificationsEnabled()) {
            if (inForeground) {
                playAlertSound();
            }
            return;
        }

        final String missedCallTitle = context.getResources().getString(R.string.notification_missed_call);
        // Restricted numbers show the restricted_caller string instead of the raw display string,
        // in the body and in a type 1 car title.
        final String missedCallEntityText = CallerNameUtil.isRestricted(contactMethod.getDisplayString())
                ? context.getResources().getString(R.string.restricted_caller)
                : contactMethod.getDisplayString();
        final String missedCallText = context.getResources().getString(R.string.notification_missed_call_body,
                missedCallEntityText);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CALLING_CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_n);
        contactMethod.getDisplayString();
        LogHelper.logDebug();
        builder.setContentTitle(missedCallTitle);
        builder.setContentText(missedCallText);
        builder.setLights(ContextCompat.getColor(context, R.color.notification_accent_color), 1500, 1500);
        builder.setColor(ContextCompat.getColor(context, R.color.notification_accent_color));

        // Pre-increment: the first missed call shows badge 1, the second 2.
        builder.setNumber(++missedCallCount);
        if (preferences.isHeadsUpEnabled()) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        builder.setTicker(missedCallText);
        // The missed-call text also joins the static messageLines, which later message posts
        // replay into their car conversation.
        messageLines.add(missedCallText);

        // This car reply intent carries no conversation id extra.
        final Intent wearReplyIntent = new Intent(context, WearableService.class);

        String conversationTitle = "";
        if(conversation != null) {
            if(conversation.getType() == 1) {
                final String displayString = CallerNameUtil.isRestricted(contactMethod.getDisplayString())
                        ? context.getResources().getString(R.string.restricted_caller)
                        : contactMethod.getDisplayString();
                conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, displayString);
            } else if(conversation.getType() == 2) {
                conversationTitle = contactMethod.getDisplayString();
            }
        }
        // Car extender setup for replies
        PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
        unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                .setReadPendingIntent(conversationPendingWearReplyIntent)
                .setLatestTimestamp(System.currentTimeMillis());
        unreadConversationBuilder.addMessage(missedCallText);

        carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

        builder.setAutoCancel(true);

        builder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));

        //add spread notification
        if (missedCallTexts != null) {
            // Without a conversation the key is derived from the caller alone, so repeated calls
            // from one number collapse into one line.
            if(conversation == null) {
                final ArrayList<ContactMethod> contactMethods = new ArrayList<ContactMethod>();
                contactMethods.add(contactMethod);
                missedCallConversationId = ConversationImpl.sortAndGenerateConversationId(contactMethods);
            } else {
                missedCallConversationId = conversation.getId();
            }

            missedCallTexts.remove(missedCallConversationId);
            missedCallTexts.put(missedCallConversationId, missedCallText);

            final Iterator<Map.Entry<String, String>> i = missedCallTexts.entrySet().iterator();

            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            // One missed call titles the inbox missed_call_text; more use multiple_missed_calls
            // with the count, e.g. 2, and add the app name as summary.
            if (missedCallCount == 1) {
                inboxStyle.setBigContentTitle(context.getResources().getString(R.string.missed_call_text));
            } else {
                inboxStyle.setBigContentTitle(String.format(context.getResources().getString(R.string.multiple_missed_calls), missedCallCount));
                inboxStyle.setSummaryText(context.getResources().getString(R.string.app_name));
            }


            // From 1 to 5 calls each pending caller gets an inbox line; from 6 on, e.g. 6, big
            // text states the count through info_missed_calls.
            if (missedCallCount < 6 && missedCallCount > 0) {

                // Synchronizing on the table for thread safety
                synchronized (missedCallTexts) {
                    // Iterates under the table's lock; missedCallCount counts calls while the
                    // lines count distinct callers, so 3 calls from one number show badge 3 and
                    // one line.
                    while (i.hasNext()) {
                        Map.Entry<String, String> me = i.next();

                        if (me.getKey() != null) {
                            inboxStyle.addLine(me.getValue());
                            builder.setStyle(inboxStyle);
                        }
                    }
                }

            } else {
                bigTextStyle.bigText(String.format(context.getResources().getString(R.string.info_missed_calls), missedCallCount));
                builder.setStyle(bigTextStyle);
            }
        }

        // With more than one pending caller no actions are added; the tap target still comes from
        // postCallsTabNotification.
        if (missedCallTexts.size() > 1) {
            final Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CALLS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        } else {
            // A single caller gets a call-back action into DialerActivity, with conversationId as
            // the address and the caller's display string.
            final Intent intent = new Intent(context, DialerActivity.class);
            intent.putExtra("com.gartabex.android.fragment.INTENT_ADDRESS_TO_CALL", conversationId);
            intent.putExtra("com.gartabex.android.fragment.INTENT_DISPLAY_STRING", contactMethod.getDisplayString());

            // Fixed request code 3000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the
            // newest missed call's extras replace earlier ones.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(
                    context,
                    3000,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(R.drawable.call_user_pressed, context.getString(R.string.call_notification), contentPendingIntent);

            final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(HomeActivity.class);

            final Intent contentIntent;
            // The message action opens the existing conversation when there is one, otherwise
            // ComposeActivity with the contact method as an extra; HomeActivity sits beneath it on
            // the back stack.
            if (conversation != null) {
                contentIntent = new Intent(context, ConversationActivity.class);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", conversation.getId());
                conversation.getId();
                LogHelper.logDebug();
            } else {
                contentIntent = new Intent(context, ComposeActivity.class);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.putExtra("com.android.gartabex.REAL_CONTACT_METHOD", contactMethod);
            }

            taskStackBuilder.addNextIntent(contentIntent);

            // A random request code keeps this PendingIntent apart from earlier message actions.
            final PendingIntent contentPendingIntent2 = taskStackBuilder.getPendingIntent(
                    random.nextInt(),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(R.drawable.notification_reply, context.getString(R.string.notification_message), contentPendingIntent2);
        }

        // applyContactIcon sets the icon and reaches postCallsTabNotification now or after the
        // avatar loads.
        applyContactIcon(builder, contactMethod,  PUSH_MISSED_CALL, missedCallConversationId);
    }

    /**
     * Returns a service PendingIntent with request code 0 for each caller, so intents to one
     * service that differ only in extras resolve to the same PendingIntent and FLAG_UPDATE_CURRENT
     * swaps in the newest extras. From Android 12 a PendingIntent must declare its mutability,
     * which is why the mutable flag is added only there.
     */
    public PendingIntent getServicePendingIntent(Intent intent, int flags) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // remote input replies need a mutable pending intent
            int fullFlag = flags | PendingIntent.FLAG_MUTABLE;
            return PendingIntent.getService(context, 0, intent, fullFlag);
        }
        return PendingIntent.getService(context, 0, intent, flags);
    }

    /**
     * Posts a notification after the passed image/video is loaded.
     *
     * @param conversation Message conversation
     * @param myMessage    Message
     */
    public void postAfterMediaLoad(Conversation conversation, Message myMessage) {
        LogHelper.logDebug();

        // The cast requires a MultiMediaMessage; postAfterMediaLoad is reached from
        // onMessageReceived only for those.
        MultiMediaMessage multiMediaMessage = ((MultiMediaMessage) myMessage);

        // Download success passes true, which forces high priority and public visibility; failure
        // still posts, with false.
        MediaDownloadCallback callback = new MediaDownloadCallback() {
            @Override
            public void onDownloaded(File thumbnailFile, File originalFile) {
                postMessageNotification(conversation, myMessage, true);
            }

            @Override
            public void onFailure() {
                postMessageNotification(conversation, myMessage, false);
            }
        };

        ((ImageLoaderWrapperImpl) imageLoader).loadVideo(multiMediaMessage, callback);
    }

    /**
     * Gets the default placeholder text for multimedia messages.
     *
     * @return
     */
    public String getMediaPlaceholderText(Message message) {
        // The cast requires a MultiMediaMessage; the checks run in order: GIF MIME type first,
        // then the StickersLol and Stickers asset types compared ignoring case, else the image
        // text. A null MIME or asset type throws.
        MultiMediaMessage multiMediaMessage = ((MultiMediaMessage) message);
        String messageText = "";
        if (multiMediaMessage.getMimeType().equals("image/gif")) {
            messageText = context.getResources().getString(R.string.notification_gif_received);
        } else if (multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.StickersLol.toString())) {
            messageText = context.getString(R.string.notification_sticker_received);
        } else if (multiMediaMessage.getAssetType().equalsIgnoreCase(ImageLoaderService.MultiMediaAssetType.Stickers.toString())) {
            messageText = context.getString(R.string.notification_cutout_received);
        } else {
            messageText = context.getResources().getString(R.string.notification_image_received);
        }
        return messageText;
    }


    /**
     * Sets the default content text and title and raises the static unread count by one; each
     * message post calls it once before reading the count. With a null conversation no title is
     * set.
     */
    public void applyMessageContent(NotificationCompat.Builder baseBuilder, Conversation conversation, Message myMessage) {
        baseBuilder.setContentText(myMessage.getContent() == null ? null: myMessage.getContent().getText());
        if(conversation != null) {
            if(conversation.getType() == 1) {
                final String unknownContact = context.getString(R.string.unknown_contact);
                baseBuilder.setContentTitle(MessageDisplayUtils.getConversationTitle(conversation, unknownContact));
            } else if(conversation.getType() == 2) {
                baseBuilder.setContentTitle(context.getString(R.string.group_message));
            }
        }


        // With two unread messages this call makes the count 3 and the badge shows 3.
        unreadMessageCount++;
        baseBuilder.setNumber(unreadMessageCount);
    }

    /**
     * Draws a letter avatar for the caller's contact or, failing that, persona, sets it as large
     * icon, and either starts an avatar load whose AvatarRequestHolder ends in
     * postCallsTabNotification or posts at once. With neither, applyDefaultIcon draws from the
     * display string.
     */
    public void applyContactIcon(final NotificationCompat.Builder builder, final ContactMethod contactMethod,  int pushId, String convoId) {
        final Contact contact = contactMethod.getContact();
        final Persona persona = contactMethod.getPersona();
        if (contact != null) {
            LogHelper.logDebug();
            Contact iconContact = contact;

            iconContact.toString();
            LogHelper.logDebug();
            // update the icon
            CharacterDrawable characterDrawable = KeyboardUtils.createAvatarDrawable(iconContact, context,  false);

            // build bitmaps
            Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
            // The drawable is rendered into a square ARGB bitmap of the avatar size, which the
            // builder then uses as its large icon.
            Canvas canvas = new Canvas(bitmap);
            characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            characterDrawable.draw(canvas);

            builder.setLargeIcon(bitmap);

            final ArrayList<String> localPhoneNumbers = (ArrayList<String>) KeyboardUtils.getLocalPhoneNumbers(contact);

            // The load starts only when the contact has a non-empty first local phone number and
            // resolveAvatarUrl finds a URL; otherwise the letter icon is posted at once.
            if (localPhoneNumbers.size() > 0 && !TextUtils.isEmpty(localPhoneNumbers.get(0)) && !TextUtils.isEmpty(resolveAvatarUrl(contact ))) {
                final AvatarRequestHolder mAvatarRequestHolder = new AvatarRequestHolder(builder, pushId, convoId);
                ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(contact), mAvatarRequestHolder);
            } else {
                LogHelper.logDebug();
                postCallsTabNotification(builder, pushId, convoId);
            }

        } else if(persona != null) {
            // sometimes we have a persona, but no contact in the contact book
            LogHelper.logDebug();
            Persona iconPersona = persona;

            iconPersona.toString();
            LogHelper.logDebug();
            // update the icon
            CharacterDrawable characterDrawable = KeyboardUtils.createAvatarDrawable(iconPersona, context, false);

            // build bitmaps
            Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            characterDrawable.draw(canvas);
            builder.setLargeIcon(bitmap);
            // A persona needs both its own avatar URL and a resolved one before a load starts;
            // otherwise the letter icon is posted at once.
            if (StringUtils.isEmpty(persona.getAvatarUrl()) || TextUtils.isEmpty(resolveAvatarUrl(iconPersona))) {
                LogHelper.logDebug();
                postCallsTabNotification(builder, pushId, convoId);
            }  else {
                final AvatarRequestHolder mAvatarRequestHolder = new AvatarRequestHolder(builder, pushId, convoId);
                    ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(iconPersona), mAvatarRequestHolder);
            }
        } else {
            LogHelper.logDebug();
            // Use the number to find the character
            applyDefaultIcon(contactMethod, builder);
            postCallsTabNotification(builder, pushId, convoId);
        }
    }

    /**
     * Draws the group's letter icon onto the builder and both shared extenders, then either loads
     * the group avatar through a ConversationRequestHolder or posts straight to
     * postPersonaNotification at PUSH_MESSAGE; both paths pass iconPersona on.
     */
    public void applyGroupIcon(Persona iconPersona, NotificationCompat.Builder builder, String conversationId, Conversation conversation, Message myMessage) {
        LogHelper.logDebug();
        LogHelper.logDebug();

        // update the icon
        CharacterDrawable characterDrawable;

        if(conversation != null) {
            // The icon text is the member count when the conversation has contact methods, e.g. 3
            // members give "3"; otherwise the first character of the topic, or "?" for no topic.
            // The colour comes from the conversation id, so one group keeps one colour.
            if (conversation.getContactMethods() != null && conversation.getContactMethods().size() > 0) {
                characterDrawable = new CharacterDrawable(context, String.valueOf(conversation.getContactMethods().size()), KeyboardUtils.getColorForId(context, conversationId), true);
            } else {
                final String messageText = conversation == null || TextUtils.isEmpty(conversation.getTopic()) ? "?" : conversation.getTopic();

                final Character character = messageText.charAt(0);

                characterDrawable = new CharacterDrawable(context, String.valueOf(character), KeyboardUtils.getColorForId(context, conversationId), true);
            }
        } else {
            characterDrawable = new CharacterDrawable(context, String.valueOf('?'), KeyboardUtils.getColorForId(context, conversationId), true);

        }
        // build bitmaps
        Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        characterDrawable.draw(canvas);

        builder.setLargeIcon(bitmap);
        wearableExtender.setBackground(bitmap);
        carExtender.setLargeIcon(bitmap);

        // Only a non-empty group avatar URL starts a load; the request holder carries PUSH_MESSAGE
        // and target 0.
        if (conversation != null && !TextUtils.isEmpty(conversation .getGroupConversationAvatarUrl())) {
            conversation.getGroupConversationAvatarUrl();
            LogHelper.logDebug();
            final ConversationRequestHolder mConversationRequestHolder = new ConversationRequestHolder(builder, conversationId, iconPersona, conversation, myMessage);
            ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(conversation.getGroupConversationAvatarUrl(), mConversationRequestHolder);
        } else {
            LogHelper.logDebug();
            postPersonaNotification( iconPersona,builder, PUSH_MESSAGE, conversationId, conversation, myMessage);
        }
    }

    /**
     * Draws a letter avatar from the display string, or from the restricted_caller text for
     * restricted numbers, and sets it on the builder and on both shared extenders; it does not
     * post.
     */
    public void applyDefaultIcon(ContactMethod contactMethod, NotificationCompat.Builder builder) {
        contactMethod.getDisplayString();
        LogHelper.logDebug();
        // update the icon
        String address = contactMethod.getDisplayString();

        CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(CallerNameUtil.isRestricted(address) ? context.getString(R.string.restricted_caller) : address, context, false);

        // build bitmaps
        Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        characterDrawable.draw(canvas);

        builder.setLargeIcon(bitmap);
        wearableExtender.setBackground(bitmap);
        carExtender.setLargeIcon(bitmap);
        LogHelper.logDebug();
    }

    /**
     * Final step of each message post: picks the avatar by conversation type and by whether the
     * author has a contact, a persona or neither, and posts through postPersonaNotification at
     * once or after an avatar load. Nothing is posted when the conversation, message or builder is
     * null, when the author is null, or when the type is neither 1 nor 2.
     */
    public void applyConversationIcon(final NotificationCompat.Builder builder, final Conversation conversation, Message message) {

        if(conversation == null || message == null) {
            LogHelper.logInfo();
            return;
        }

        if(builder == null) {
            LogHelper.logInfo();
            return;
        }

        final ContactMethod fromContact = message.getAuthor();

        Contact contact = null;
        if(fromContact != null) {
            contact = fromContact.getContact();
        }

        Persona persona = null;
        if(fromContact != null) {
            persona = fromContact.getPersona();
        }

        final String conversationId  = conversation.getId();

        // Type 1 keeps applyContactIcon's order of contact, then persona, then plain address, but
        // routes loads through ConversationRequestHolder, so success and failure both end in
        // postPersonaNotification at PUSH_MESSAGE.
        if (conversation.getType() == 1) {

        if (contact != null) {
            LogHelper.logDebug();
            Contact iconContact = contact;

            iconContact.toString();
            LogHelper.logDebug();
            // update the icon
            CharacterDrawable characterDrawable = KeyboardUtils.createAvatarDrawable(iconContact, context,  false);

            // build bitmaps
            Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            characterDrawable.draw(canvas);

            builder.setLargeIcon(bitmap);
            wearableExtender.setBackground(bitmap);
            carExtender.setLargeIcon(bitmap);

            final ArrayList<String> localPhoneNumbers = (ArrayList<String>) KeyboardUtils.getLocalPhoneNumbers(contact);

            if (localPhoneNumbers.size() > 0 && !TextUtils.isEmpty(localPhoneNumbers.get(0)) && !TextUtils.isEmpty(resolveAvatarUrl(iconContact ))) {
                final ConversationRequestHolder mConversationRequestHolder = new ConversationRequestHolder(builder, conversationId, iconContact, conversation, message);
                ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(iconContact), mConversationRequestHolder);
            } else {
                LogHelper.logDebug();
                postPersonaNotification( iconContact,builder, PUSH_MESSAGE, conversationId, conversation, message);
            }

        } else if(persona != null) {
            // sometimes we have a persona, but no contact in the contact book
            LogHelper.logDebug();
            Persona iconPersona = persona;

            iconPersona.toString();
            LogHelper.logDebug();
            // update the conversation icon
            CharacterDrawable characterDrawable = KeyboardUtils.createAvatarDrawable(iconPersona, context, false);

            // build bitmaps
            Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            characterDrawable.draw(canvas);
            builder.setLargeIcon(bitmap);
            wearableExtender.setBackground(bitmap);
            carExtender.setLargeIcon(bitmap);
            if (StringUtils.isEmpty(persona.getAvatarUrl()) || TextUtils.isEmpty(resolveAvatarUrl(iconPersona))) {
                LogHelper.logDebug();
                postPersonaNotification(iconPersona, builder, PUSH_MESSAGE, conversationId, conversation, message);
            } else {
                final ConversationRequestHolder mConversationRequestHolder = new ConversationRequestHolder(builder, conversationId, iconPersona, conversation, message);
                ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(iconPersona), mConversationRequestHolder);
            }
        } else if(fromContact != null) {
            LogHelper.logDebug();
            final ContactMethod contactMethod = message.getAuthor();
            // Use the number to find the character
            applyDefaultIcon(contactMethod, builder);
            // Contact and persona are read again here: a persona alone or a contact alone is
            // passed on, and any other case posts with a null persona.
            if(contactMethod.getContact() == null && contactMethod.getPersona() != null) {
                postPersonaNotification(contactMethod.getPersona(), builder, PUSH_MESSAGE, conversationId, conversation, message);
            } else if(contactMethod.getPersona() == null && contactMethod.getContact() != null) {
                postPersonaNotification(contactMethod.getContact(), builder, PUSH_MESSAGE, conversationId, conversation, message);
            } else {
                postPersonaNotification(null, builder, PUSH_MESSAGE, conversationId, conversation, message);
            }
        } else {
            LogHelper.logDebug();
        }
        } else if (conversation.getType() == 2) {
            // Type 2 hands the author's contact or persona to applyGroupIcon, which needs a
            // non-null conversation id; with neither, it posts with a null persona.
            if (contact != null && conversationId != null) {
                LogHelper.logDebug();
                applyGroupIcon(contact, builder, conversationId, conversation, message);
            } else if(persona != null && conversationId != null) {
                LogHelper.logDebug();
                applyGroupIcon(persona, builder, conversationId, conversation, message);
            } else if(fromContact != null && conversationId != null) {
                LogHelper.logDebug();
                final ContactMethod contactMethod = message.getAuthor();
                LogHelper.logDebug();
                if(contactMethod.getContact() == null && contactMethod.getPersona() != null) {
                    applyGroupIcon( contactMethod.getPersona(), builder, conversationId, conversation,  message);
                } else if(contactMethod.getPersona() == null && contactMethod.getContact() != null) {
                    applyGroupIcon( contactMethod.getContact(), builder, conversationId, conversation, message);
                } else {
                    postPersonaNotification(null, builder, PUSH_MESSAGE, conversationId, conversation, message);
                }
            } else {
                LogHelper.logDebug();
            }

        }

    }

    /**
     * Finishes and posts a builder: with several pending conversations the tap opens the
     * conversations tab; with one it opens that conversation and adds wear voice reply, reply and,
     * for exactly one unread message, mark-as-read. After posting it plays the alert and may wake
     * the screen.
     */
    public void postConversationNotification(final NotificationCompat.Builder builder, final int pushId, final String convoId) {
        LogHelper.logDebug();

        final PendingIntent contentPendingIntent;
        if (conversationTickers.size() > 1) {
            // several conversations are pending, open the conversations tab
            final Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Fixed request code 2000 reuses one PendingIntent for the conversations tab across
            // posts.
            contentPendingIntent = PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Clearing first keeps the shared wear extender from collecting reply actions from
            // earlier posts.
            wearableExtender.clearActions();
            final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(HomeActivity.class);

            final Intent conversationIntent = new Intent(context, ConversationActivity.class);
            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            conversationIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", convoId);
            LogHelper.logDebug();
            taskStackBuilder.addNextIntent(conversationIntent);
            // The request code is the notification id, so posts at the same id share and update
            // this PendingIntent.
            contentPendingIntent = taskStackBuilder.getPendingIntent(pushId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final Intent wearReplyIntent = new Intent(context, WearableService.class);
            wearReplyIntent.putExtra("extra_conversation_id", convoId);
            wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);
            PendingIntent wearReplyPendingIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Action wearReplyAction = new NotificationCompat.Action.Builder(R.drawable.ic_dialog_mic_wear, context.getString(R.string.wear_voice_reply), wearReplyPendingIntent)
                    .addRemoteInput(voiceReplyInput)
                    .build();
            builder.extend(wearableExtender.addAction(wearReplyAction));

            // Vibration through the builder defaults is set only when enabled; on Android O and
            // later the channel decides instead.
            if (preferences.isVibrateEnabled()) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            builder.addAction(R.drawable.notification_reply, context.getString(R.string.notification_reply), contentPendingIntent);

            // Exactly one unread message gets mark-as-read, carrying the notification id and
            // conversation id; the random request code keeps it apart from other service intents.
            if (unreadMessageCount == 1) {
                LogHelper.logDebug();
                Intent markAsReadIntent = new Intent(context, BackgroundNotificationService.class);
                markAsReadIntent.setAction(ACTION_MARK_AS_READ);
                // The NOTIFICATION_ID is needed to dismiss the notification
                markAsReadIntent.putExtra("NOTIFICATION_ID", pushId);
                markAsReadIntent.putExtra("CONVERSATION_ID", convoId);
                PendingIntent markAsReadPendingIntent = PendingIntent.getService(context, random.nextInt(), markAsReadIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.addAction(R.drawable.ic_mark_read, context.getString(R.string.mark_as_read_text), markAsReadPendingIntent);
            }
            builder.setAutoCancel(true);
        }
        builder.setContentIntent(contentPendingIntent);

        PendingIntent dismissIntent = getDismissIntent(pushId);
        if(dismissIntent != null) {
            LogHelper.logDebug();
            builder.setDeleteIntent(getDismissIntent(pushId));
        }
        final Notification notification = builder.build();
        LogHelper.logDebug();
        // The alert and the wake lock follow only a successful notify; an exception is logged and
        // both are skipped.
        try {
            notificationManager.notify(pushId, notification);
            playAlertSound();

            if (preferences.isWakeScreen()) {
                LogHelper.logDebug();
                // turn on screen
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 5000 ms timeout releases
                    // the lock by itself after five seconds.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "t9.b");
                    wl.acquire(5000L);
                }
            }
        } catch (RuntimeException e) {
            LogHelper.logError();
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /**
     * Finishes and posts a message builder at pushId: the single-conversation path adds wear
     * reply, a reply or quick-reply action and possibly mark-as-read, while several pending
     * conversations only get a tap into the conversations tab. Unlike postConversationNotification
     * it plays no alert and wakes the screen even after a failed notify.
     */
    public void postPersonaNotification(final Persona iconPersona, final NotificationCompat.Builder builder, final int pushId, final String convoId, Conversation conversation, Message message) {
        LogHelper.logDebug();

        // Zero or one pending conversation takes the detailed path.
        if (!(conversationTickers.size() > 1)) {
            final NotificationCompat.Action wearReplyAction;

            wearableExtender.clearActions();
            final Intent wearReplyIntent = new Intent(context, WearableService.class);
            wearReplyIntent.putExtra("extra_conversation_id", convoId);
            wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);
            PendingIntent wearReplyPendingIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            wearReplyAction = new NotificationCompat.Action.Builder(R.drawable.ic_dialog_mic_wear, context.getString(R.string.wear_voice_reply), wearReplyPendingIntent)
                    .addRemoteInput(voiceReplyInput)
                    .build();
            builder.extend(wearableExtender.addAction(wearReplyAction));

            if (preferences.isVibrateEnabled()) {
                builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            String conversationTitle = "";
            if(conversation != null) {
                if(conversation.getType() == 1) {
                    final String unknownContact = context.getString(R.string.unknown_contact);
                    conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, unknownContact);
                } else if(conversation.getType() == 2) {
                    conversationTitle = conversation.getTopic();
                }
            }
            final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

            Intent conversationIntent;

            taskStackBuilder.addParentStack(HomeActivity.class);

            // Starts as ConversationActivity without an id; type 1 adds the conversation id, and
            // type 2 switches to GroupConversationActivity with the id.
            conversationIntent = new Intent(context, ConversationActivity.class);
            if(conversation != null) {
                if(conversation.getType() == 1) {
                    conversationIntent = new Intent(context, ConversationActivity.class);
                    conversationIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", convoId);
                } else if(conversation.getType() == 2) {
                    conversationIntent = new Intent(context, GroupConversationActivity.class);
                    conversationIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID", convoId);
                }
            }

            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            conversationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            LogHelper.logDebug();
            taskStackBuilder.addNextIntent(conversationIntent);

            // The request code is the notification id, so the tap and the plain reply action share
            // this PendingIntent.
            final PendingIntent contentPendingIntent2 = taskStackBuilder.getPendingIntent(pushId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentPendingIntent2);

            final ClientSessionManager appComponent = ((GartaBexApplication) context.getApplicationContext()).appComponents;
            // Quick reply needs the h2_2.h check on the current user, null when nobody is logged
            // in or the session components are missing, to pass and the quick-reply setting to be
            // on; otherwise the reply action just opens the conversation.
            if (h2_2.h(appComponent != null && appComponent.userService.isLoggedIn() ? appComponent.userService.currentUser : null)
                    && preferences.isQuickReplyEnabled()) {
                final Intent backgroundReplyService = new Intent(context, BackgroundQuickReplyService.class);
                backgroundReplyService.putExtra("CONVERSATION_ID", convoId);
                backgroundReplyService.putExtra(EXTRA_PERSONA, iconPersona);
                backgroundReplyService.putExtra(EXTRA_CONVERSATION_TITLE, conversationTitle);
                backgroundReplyService.putExtra(EXTRA_MESSAGE_TEXT, message.getContent().getText());
                backgroundReplyService.putExtra(EXTRA_MESSAGE_TIMESTAMP, message.getTimestamp());

                // (int) System.currentTimeMillis() keeps only the low 32 bits, giving a different
                // request code in each millisecond.
                final PendingIntent notificationPendingQuickReplyIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), backgroundReplyService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Below Android N the action starts BackgroundQuickReplyService with the persona,
                // title, text and timestamp; from N the reply is typed inside the notification
                // through a RemoteInput and sent to WearableService.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    builder.addAction(R.drawable.notification_reply, context.getString(R.string.notification_quick_reply), notificationPendingQuickReplyIntent);
                } else {

                        // On N and later message notifications drop to default priority here,
                        // replacing the high priority that heads-up set in createBaseBuilder.
                        if (pushId == PUSH_MESSAGE) {
                            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        }
                        // use the reply service (WearableService) to directly post messages
                        Intent directReplyService = new Intent(context, WearableService.class);
                        directReplyService.putExtra("extra_conversation_id", convoId);
                        directReplyService.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);
                        PendingIntent directReplyPendingIntent = getServicePendingIntent(directReplyService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                        // The RemoteInput result key and the INTENT_EXTRA_VOICE_REPLY extra on the
                        // intent are the same string; if one changes, change the other with it.
                        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notification_reply, context.getString(R.string.notification_quick_reply), directReplyPendingIntent)
                                    .addRemoteInput(new RemoteInput.Builder(INTENT_EXTRA_VOICE_REPLY).setLabel(context.getString(R.string.notification_quick_reply)).build())
                                    .build());

                }

            } else {
                builder.addAction(R.drawable.notification_reply, context.getString(R.string.notification_reply), contentPendingIntent2);
            }

            // Set the action of the pending intent so we know which intent has been clicked on the notification
            if (!TextUtils.isEmpty(lastNotifiedConversationId) && !conversation.getId().equals(lastNotifiedConversationId)) {

                // If user has a notification active in a different conversation, hide the mark as read button
            } else {
                // Only the first conversation to notify, or the same one again, gets mark-as-read:
                // with "A" recorded, a message from "B" gets no button until
                // clearConversationNotifications empties the field. This path reads the
                // conversation's id, so it needs a non-null conversation.
                lastNotifiedConversationId = conversation.getId();
                LogHelper.logDebug();
                Intent dismissIntent = new Intent(context, BackgroundNotificationService.class);
                dismissIntent.setAction(ACTION_MARK_AS_READ);
                // The NOTIFICATION_ID is needed to dismiss the notification
                dismissIntent.putExtra("NOTIFICATION_ID", pushId);
                dismissIntent.putExtra("CONVERSATION_ID", convoId);
                PendingIntent dismissPendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), dismissIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.addAction(R.drawable.ic_mark_read, context.getString( R.string.mark_as_read_text), dismissPendingIntent);
            }
            builder.setAutoCancel(true);
        } else {
            // several conversations are pending, open the conversations tab
            final Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 2000 and the same tab intent as postConversationNotification, so both
            // share one PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        PendingIntent dismissIntent = getDismissIntent(pushId);
        if(dismissIntent != null) {
            LogHelper.logDebug();
            builder.setDeleteIntent(getDismissIntent(pushId));
        }
        final Notification notification = builder.build();
        LogHelper.logDebug();
        try {
            notificationManager.notify(pushId, notification);
        } catch (Exception e) {
            LogHelper.logError();
        }

        // Runs whether or not notify succeeded; FULL_WAKE_LOCK keeps the screen and keyboard
        // bright, and the lock releases after 5000 ms.
        if (preferences.isWakeScreen()) {
            LogHelper.logDebug();
            // turn on screen
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "t9.b");
                wl.acquire(5000L);
            }
        }
    }

    /**
     * Resets message and missed-call counts, both ticker tables and the static line list, and
     * cancels PUSH_MESSAGE, so the next message starts again at a count of 1.
     */
    public void clearMessageNotifications(String conversationId) {
        LogHelper.logDebug();
        notificationManager.cancel(PUSH_MESSAGE);
        unreadMessageCount = 0;
        missedCallCount = 0;
        conversationTickers.clear();
        missedCallTexts.clear();

        messageLines.clear();
    }

    /**
     * Clears message state like clearMessageNotifications but leaves missed calls alone and
     * empties lastNotifiedConversationId, so the next conversation gets mark-as-read again.
     */
    public void clearConversationNotifications() {
        unreadMessageCount = 0;
        lastNotifiedConversationId = "";
        conversationTickers.clear();
        notificationManager.cancel(PUSH_MESSAGE);
        messageLines.clear();
    }

    /**
     * Cancels the missed-call notification and resets its count and per-caller texts, so the next
     * missed call shows badge 1.
     */
    public void clearMissedCalls() {
        notificationManager.cancel(PUSH_MISSED_CALL);
        missedCallCount = 0;
        missedCallTexts.clear();
    }

    /**
     * Builds the delete intent that tells BackgroundNotificationService a notification with this
     * id was swiped away; the random request code gives each one its own PendingIntent. Returns
     * null only without a context.
     */
    public PendingIntent getDismissIntent(int pushId) {
        PendingIntent pendingIntent = null;
        if (context != null) {
            final Intent dismissIntent = new Intent(context, BackgroundNotificationService.class);
            dismissIntent.setAction(ACTION_NOTIFICATION_CANCELLED);
            // The NOTIFICATION_ID is needed to dismiss the notification
            dismissIntent.putExtra("NOTIFICATION_ID", pushId);
            pendingIntent = PendingIntent.getService(context, random.nextInt(), dismissIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }


        return pendingIntent;
    }

    /**
     * Finds an avatar URL: a non-Contact persona returns its own URL; a Contact first tries the
     * persona behind its JID contact method, then its local avatar URIs; null when nothing gives a
     * non-empty URL.
     */
    public static String resolveAvatarUrl(Persona persona) {
        if (persona == null) return null;
        if (!(persona instanceof Contact)) return persona.getAvatarUrl();
        Contact c = (Contact) persona;

        ContactMethod jidCM = c.getJidContactMethod();
        Persona jidP = (jidCM != null) ? jidCM.getPersona() : null;
        if (jidP != null && !TextUtils.isEmpty(jidP.getAvatarUrl()))
            return jidP.getAvatarUrl();

        if (c.getLocalAvatars() != null) {
            for (int i = c.getLocalAvatars().length; --i >= 0; ) {
                Uri u = Uri.parse(c.getLocalAvatars()[i]);
                String url = null;
                try {
                    url = Uri.withAppendedPath(u, "photo").toString();
                } catch (NullPointerException e) {
                    persona.getId();
                    LogHelper.logDebug();
                }
                if (TextUtils.isEmpty(url))
                    try {
                        url = Uri.withAppendedPath(u, "display_photo").toString();
                    } catch (NullPointerException e) {
                        persona.getId();
                        LogHelper.logDebug();
                    }
                if (!TextUtils.isEmpty(url))
                    return url;
            }
        }
        return null;
    }

    /**
     * Cancels the tracked notifications, missed calls, the receive notification, the earnings id
     * and the call notifications, then resets counts, tables and lines; destroy calls it.
     */
    public void cancelAll() {
        Iterator entries = notificationIds.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) entries.next();
            // Values are read through String.valueOf and parseInt, so each stored value must print
            // as a plain integer.
            notificationManager.cancel(Integer.parseInt(String.valueOf(thisEntry.getValue())));
        }

        // clean up the notification queue
        notificationIds = new HashMap<>();
        // The empty map is stored back, so the ids cancelled here are not cancelled again on the
        // next call.
        preferences.setNotificationsQueue(notificationIds);
        // Misscall Notification Cancel
        clearMissedCalls();

        // -1 means no receive notification was posted, so its lines are kept.
        if (receiveNotificationId != -1) {
            notificationManager.cancel(receiveNotificationId);
            receiveNotificationId = -1;
            receiveLines = new ArrayList<>();
        }
        notificationManager.cancel(PUSH_EARN);

        cancelFullScreenCallNotification();
        cancelCallStatusNotification();

        // Unread Message Thing cancel
        unreadMessageCount = 0;
        missedCallCount = 0;

        conversationTickers.clear();
        missedCallTexts.clear();

        messageLines.clear();
    }

    /**
     * Compares the bitmap's allocated bytes with MAX_BITMAP_IMAGE_SIZE: a 512 by 512 ARGB_8888
     * bitmap takes 512 x 512 x 4 = 1,048,576 bytes and just passes, while 513 by 512 fails. The
     * object must be a Bitmap or the cast throws.
     */
    public static boolean isBitmapSmallEnough(NotificationHelper notificationHelper, Object loadedImage) {
        return ((Bitmap) loadedImage).getAllocationByteCount() <= MAX_BITMAP_IMAGE_SIZE;
    }

    /**
     * Builds a notification for an image message: the text is the sender, " : " and then a
     * placeholder, the push message or the text, and a big picture is added once the image is
     * found in cache or downloaded. Posting goes through applyConversationIcon in both callback
     * outcomes and when there is no image URL.
     */
    public void postImageMessageNotification(final Conversation conversation, final NpConvoMessage messageToDisplay, final String senderName) {
        messageToDisplay.getAuthor().getContact();
        messageToDisplay.getAuthor().getPersona();
        messageToDisplay.getAuthor();

        final String notificationPrefix = senderName.concat(" : ");
        final String notificationText;
        // Empty text comes first, then a non-empty push message wins over the text: sender "Ann",
        // text "hi" and no push message give "Ann : hi".
        if(TextUtils.isEmpty(messageToDisplay.getContent().getText())) {
            notificationText = notificationPrefix.concat(context.getResources().getString(R.string.notification_image_received));
        } else if(TextUtils.isEmpty(messageToDisplay.getPushMessage())) {
            notificationText = notificationPrefix.concat(messageToDisplay.getContent().getText());
        } else {
            notificationText = notificationPrefix.concat(messageToDisplay.getPushMessage());
        }

        final NotificationCompat.Builder baseBuilder = createBaseBuilder();
        applyMessageContent(baseBuilder, conversation, messageToDisplay);

        // Replaces applyMessageContent's title for each type with the conversation title lookup.
        baseBuilder.setContentTitle(MessageDisplayUtils.getConversationTitle(conversation, context.getString(R.string.unknown_contact)));
        baseBuilder.setContentText(notificationText);

        final NotificationCompat.Builder publicNotificationBuilder = new NotificationCompat.Builder(context);
        publicNotificationBuilder.setSmallIcon(R.drawable.notification_n);
        publicNotificationBuilder.setNumber(unreadMessageCount);
        publicNotificationBuilder.setContentTitle(MessageDisplayUtils.getConversationTitle(conversation, context.getString(R.string.unknown_contact)));
        publicNotificationBuilder.setContentText(context.getString(R.string.lock_screen_notification_content_text));
        publicNotificationBuilder.setTicker(notificationText);
        baseBuilder.setPublicVersion(publicNotificationBuilder.build());

        // For Wear Start
        Intent wearReplyIntent = new Intent(context, WearableService.class);
        if(conversation != null) {
            wearReplyIntent.putExtra("extra_conversation_id", conversation.getId());
        }
        wearReplyIntent.putExtra(INTENT_EXTRA_VOICE_REPLY, INTENT_EXTRA_VOICE_REPLY);

        // The car title lookup gets the full notification text as its second argument.
        String conversationTitle = MessageDisplayUtils.getConversationTitle(conversation, notificationText);
        // Car extender setup for replies
        PendingIntent conversationPendingWearReplyIntent = getServicePendingIntent(wearReplyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        unreadConversationBuilder = new NotificationCompat.CarExtender.UnreadConversation.Builder(conversationTitle);
        unreadConversationBuilder.setReplyAction(conversationPendingWearReplyIntent, voiceReplyInput)
                .setReadPendingIntent(conversationPendingWearReplyIntent)
                .setLatestTimestamp(System.currentTimeMillis());

        carExtender.setColor(context.getResources().getColor(R.color.next_plus_color));

        baseBuilder.setAutoCancel(true);
        baseBuilder.setDeleteIntent(getDismissIntent(PUSH_MESSAGE));
        baseBuilder.extend(carExtender.setUnreadConversation(unreadConversationBuilder.build()));

        // The conversation's id keys the ticker table here, so a null conversation cannot take
        // this path; image messages add no messageLines entry.
        if (conversationTickers != null) {

            conversationTickers.remove(conversation.getId());
            conversationTickers.put(conversation.getId(), notificationText);

            final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            // Without an image URL the notification posts at once without a picture.
            if (!TextUtils.isEmpty(messageToDisplay.getImageUrl())) {
                final String imageUrl = messageToDisplay.getImageUrl();
                final BitmapCallback callback = new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        LogHelper.logDebug();
                        bigPictureStyle.setBigContentTitle(MessageDisplayUtils.getConversationTitle(conversation, context.getString(R.string.unknown_contact)));
                        bigPictureStyle.setSummaryText(notificationText);
                        if (bitmap != null) {
                            bigPictureStyle.bigPicture(bitmap);
                            baseBuilder.setStyle(bigPictureStyle);
                        }
                        applyConversationIcon(baseBuilder, conversation, messageToDisplay);

                    }

                    @Override
                    public void onFailure() {
                        LogHelper.logDebug();
                        applyConversationIcon(baseBuilder, conversation, messageToDisplay);
                    }
                };
                final ImageLoaderDelegate mediaDownloader = ((ImageLoaderWrapperImpl) imageLoader).delegate;
                // A null delegate starts no load, so the callback never runs and nothing is posted
                // for this message.
                if (mediaDownloader != null) {
                    // use the cached bitmap or file when present, otherwise download the image
                    final AvatarImageLoader downloader = (AvatarImageLoader) mediaDownloader;
                    // Lookup order: a cached bitmap calls back at once on this thread; a cached
                    // file path loads through the data source with BitmapRetryListener; otherwise
                    // the image is downloaded.
                    final Bitmap cachedBitmap = downloader.dataSource.getCachedBitmap(imageUrl);
                    if (cachedBitmap != null) {
                        callback.onBitmapLoaded(cachedBitmap);
                    } else {
                        final String cachedPath = downloader.dataSource.resolvePath(imageUrl);
                        if (!TextUtils.isEmpty(cachedPath)) {
                            downloader.dataSource.loadImage(imageUrl, cachedPath, null, null, new BitmapRetryListener(downloader, callback, imageUrl));
                        } else {
                            downloader.loadImage(imageUrl, "", callback);
                        }
                    }
                }
            } else {
                applyConversationIcon(baseBuilder, conversation, messageToDisplay);
            }

        }
    }


    /**
     * Result of a media or image load; each implementation here ends in applyConversationIcon on
     * success and on failure, and a success may still carry a null bitmap.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onFailure();
    }

    /**
     * One immutable text line of the receive notification's inbox.
     */
    public final class ReceivedLine {
        public final String text;

        public ReceivedLine(String text) {
            this.text = text;
        }
    }

    /**
     * Context for an avatar load that ends in postPersonaNotification: the builder to finish,
     * PUSH_MESSAGE as id, target 0, and the persona, conversation and message that method needs.
     */
    public final class ConversationRequestHolder {
        public int notificationId;
        public NotificationCompat.Builder builder;
        public String conversationId;
        public int target;
        public Conversation conversation;
        public Message message;
        public Persona persona;


        public ConversationRequestHolder(NotificationCompat.Builder builder, final String conversationId, final Persona persona, final Conversation conversation, final Message message) {
            this.builder = builder;
            this.notificationId = PUSH_MESSAGE;
            this.conversationId = conversationId;
            this.target = 0;
            this.conversation = conversation;
            this.message = message;
            this.persona = persona;
        }

        @Override
        public String toString() {
            return "NotificationTextContentHolder notificationId: " +
                    notificationId + " | " +
                    "conversationId: " + conversationId + " | " +
                    "Persona: " + persona + " | " +
                    "Conversation: " + conversation + " | " +
                    "Message: " + message;
        }
    }

    /**
     * Context for an avatar load that ends in postCallsTabNotification; target is set to 1 and the
     * id is the one the caller passed, PUSH_MISSED_CALL from postMissedCallNotification.
     */
    public final class AvatarRequestHolder {
        public NotificationCompat.Builder builder;
        public int notificationId;
        public String conversationId;
        public int target;

        public AvatarRequestHolder(NotificationCompat.Builder builder, int notificationId, String conversationId) {
            this.builder = builder;
            this.notificationId = notificationId;
            this.conversationId = conversationId;
            this.target = 1;
        }

        @Override
        public String toString() {
            return "notificationId: " + notificationId + " | " +
                    "conversationId: " + conversationId;
        }
    }

    /**
     * Builder and call for an avatar load that ends in showFullScreenCallNotification.
     */
    public final class CallRequestHolder {
        public NotificationCompat.Builder builder;
        public GartaBexCall call;

        public CallRequestHolder(NotificationCompat.Builder builder, GartaBexCall call) {
            this.builder = builder;
            this.call = call;
        }
    }

    /**
     * Posts the call builder at PUSH_INCOMING_CALL with a full-screen intent into InCallActivity
     * and starts CallTimer once the call is connected; a null builder posts nothing.
     */
    public void showFullScreenCallNotification(NotificationCompat.Builder builder, GartaBexCall call) {
        Objects.toString(call.getCallState());
        LogHelper.logDebug();
        final String otherPartyAddress = call.getOtherPartyAddress();

        // Create incoming call pending intent
        final Intent intentCallActivity = new Intent(context, InCallActivity.class);
        intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, otherPartyAddress);
        // The kind extra is "INCOMING_CALL" or "OUTGOING_CALL" from the call's direction.
        intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_KIND, call.isIncomingCall() ? "INCOMING_CALL" : "OUTGOING_CALL");

        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random request code with FLAG_UPDATE_CURRENT keeps this PendingIntent apart from an
        // earlier call's.
        PendingIntent pendingActivityCallIntent = PendingIntent.getActivity(context, random.nextInt() , intentCallActivity,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (builder != null) {
            // The second argument asks for high priority; the system decides whether to launch the
            // full-screen activity or show the notification as heads-up.
            builder.setFullScreenIntent(pendingActivityCallIntent, true);
            // Stored so CallTimer and playAlertSound see that a call notification is showing.
            fullScreenCallNotification = builder.build();
            LogHelper.logDebug();
            notificationManager.notify(PUSH_INCOMING_CALL, fullScreenCallNotification);

            // Only a connected call starts the timer, and only when none is running.
            if(call.getCallState() == GartaBexCall.CallState.CONNECTED){
                if (callTimer == null) {
                    callTimer = new CallTimer(((GartaBexApplication) context.getApplicationContext()).appComponents, call.getOtherPartyAddress(), call.getDisplayString(), call.getStartTime());
                    callTimer.start();
                }
            }

            if (preferences.isWakeScreen()) {
                LogHelper.logDebug();
                // turn on screen
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "t9.b");
                    wl.acquire(5000L);
                }
            }
        } else {
            LogHelper.logDebug();
        }
    }

    @Override
    public void onResume() {
        inForeground = true;
    }

    @Override
    public void onPause() {
        inForeground = false;
    }

    @Override
    public void onSessionStart() {

    }

    @Override
    public void onSessionEnd() {

    }

    /**
     * Multimedia messages wait for their media through postAfterMediaLoad; other messages go
     * straight to postConversationMessageNotification.
     */
    @Override
    public void onMessageReceived(Conversation conversation, Message message) {
        if (message instanceof MultiMediaMessage) {
            postAfterMediaLoad(conversation, message);
        } else {
            postConversationMessageNotification(conversation, message);
        }
    }

    /**
     * Posts a builder at pushId with a tap that opens the calls tab; only PUSH_MISSED_CALL gets a
     * dismiss intent. Waking the screen follows a successful notify, and failures are logged.
     */
    public void postCallsTabNotification(NotificationCompat.Builder builder, final int pushId, final String convoId) {
        LogHelper.logDebug();

        Intent intentCallActivity = new Intent(context, HomeActivity.class);
        intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentCallActivity.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CALLS);

        // Request code pushId with FLAG_UPDATE_CURRENT gives one calls-tab PendingIntent per
        // notification id.
        final PendingIntent pendingActivityCallIntent = PendingIntent.getActivity(context, pushId, intentCallActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(pushId == PUSH_MISSED_CALL) {
            PendingIntent dismissIntent = getDismissIntent(pushId);
            if(dismissIntent != null) {
                LogHelper.logDebug();
                builder.setDeleteIntent(getDismissIntent(pushId));
            }

        }
        builder.setContentIntent(pendingActivityCallIntent);

        final Notification notification = builder.build();
        LogHelper.logDebug();
        try {
            notificationManager.notify(pushId, notification);

            if (preferences.isWakeScreen()) {
                LogHelper.logDebug();
                // turn on screen
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "t9.b");
                    wl.acquire(5000L);
                }
            }
        } catch (SecurityException e) {
            LogHelper.logError();
        } catch (Exception e) {
            LogHelper.logError();
        }

    }

    /**
     * Starting builder for the message posts: messages channel, auto-cancel, app icon, accent
     * colour and lights; heads-up adds high priority, the message category and private visibility.
     */
    public NotificationCompat.Builder createBaseBuilder() {
        int priority = NotificationCompat.PRIORITY_HIGH;
        final NotificationCompat.Builder baseBuilder = new NotificationCompat.Builder(context, MESSAGES_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_n)
                .setLights(ContextCompat.getColor(context, R.color.notification_accent_color), 1500, 1500)
                .setColor(ContextCompat.getColor(context, R.color.notification_accent_color));
        if (preferences.isHeadsUpEnabled()) {
            baseBuilder.setPriority(priority);
            baseBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            baseBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android O an empty vibration pattern is set; vibration then comes from
            // setDefaults in the post methods or from playAlertSound.
            baseBuilder.setVibrate(new long[0]);
        }
        return baseBuilder;
    }

    /**
     * Countdown used as a repeating ticker for the connected-call notification: 12 hours are
     * 43,200,000 ms, and at 900 ms per tick that is about 48,000 refreshes, each recomputing the
     * elapsed time from startTime.
     */
    public final class CallTimer extends CountDownTimer {

        public final AppServices callingServiceProvider;
        public final String otherPartyAddress;
        public final String displayName;
        public final long startTime;

        public CallTimer( AppServices callingServiceProviderParam, final String otherPartyAddressParam, String displayNameParam, final long startTime) {
            super(12 * 60 * 60 * 1000, 900);//12 hours timer with tick every .9 seconds
            callingServiceProvider = callingServiceProviderParam;
            otherPartyAddress = otherPartyAddressParam;
            displayName = displayNameParam;
            this.startTime = startTime;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                LogHelper.logDebug();
                // A tick does nothing once cancelActiveCallNotification has set activeCallBuilder
                // to null.
                if (activeCallBuilder != null) {
                    // The call is looked up by address on each tick; when it is gone the call
                    // notification and this timer are cancelled.
                    if(((CallManager) callingServiceProvider.getCallingService()).getCall(otherPartyAddress) != null) {
                        final long currentTime = System.currentTimeMillis();
                        // Elapsed whole seconds from the start time in milliseconds: 75,000 ms
                        // gives 75, which formatElapsedTime shows as "01:15"; 3,725 s shows as
                        // "1:02:05".
                        long delta = (currentTime - startTime) / 1000L;
                        String time = DateUtils.formatElapsedTime(delta);
                        if (time != null && fullScreenCallNotification != null) {
                            activeCallBuilder.setContentText(time);
                            activeCallBuilder.setContentTitle(displayName);
                            // Rebuilding at PUSH_INCOMING_CALL replaces the shown notification in
                            // place.
                            fullScreenCallNotification = activeCallBuilder.build();
                            notificationManager.notify(PUSH_INCOMING_CALL, fullScreenCallNotification);
                        }
                    } else {
                        cancelActiveCallNotification();
                    }
                }
            } catch (Exception e) {
                // Any failure in a tick is logged, and the timer keeps ticking.
                LogHelper.logError();
            }
        }

        @Override
        public void onFinish() {
            LogHelper.logDebug();
        }
    }

    /**
     * Builder of the current call notification: set by showActiveCallNotification, updated by
     * CallTimer and set to null by cancelActiveCallNotification.
     */
    public NotificationCompat.Builder activeCallBuilder;

    /**
     * Shows a call: an incoming call in the foreground with heads-up on opens InCallActivity
     * directly, as does a locked device below Android O with lock-screen bypass on; otherwise it
     * builds the ongoing call notification for the call state, sets an icon and posts through
     * showFullScreenCallNotification.
     */
    public void showActiveCallNotification(ContactMethod contactMethod, GartaBexCall call) {
        LogHelper.logDebug();

        // An incoming call while in the foreground opens the call activity instead of a notification.
        if (inForeground && call.getCallState() == GartaBexCall.CallState.INCOMING && preferences.isHeadsUpEnabled()) {
            LogHelper.logDebug();
            final Intent intentCallActivity = new Intent(context, InCallActivity.class);
            intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, call.getOtherPartyAddress());
            intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_KIND, "INCOMING_CALL");
            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intentCallActivity);
        } else {

             KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            // All five must hold: below O, incoming, heads-up on, bypass enabled and keyguard
            // locked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && call.getCallState() == GartaBexCall.CallState.INCOMING && preferences.isHeadsUpEnabled() && preferences.isBypassLockScreen() && kgMgr.isKeyguardLocked() ) {
            LogHelper.logDebug();
            final Intent intentCallActivity = new Intent(context, InCallActivity.class);
            intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_ADDRESS, call.getOtherPartyAddress());
            intentCallActivity.putExtra(InCallActivity.EXTRA_CALL_KIND, "INCOMING_CALL");
            intentCallActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intentCallActivity);
        } else {
        final String messageText = context.getResources().getString(R.string.notification_active_call);
        final String contentText = messageText;

        // A fresh builder per call; setOngoing keeps it from being swiped away.
        activeCallBuilder = new NotificationCompat.Builder(context);
        activeCallBuilder.setAutoCancel(false);

        activeCallBuilder.setSmallIcon(R.drawable.notification_n);
        final String callDisplayName = CallerNameUtil.isRestricted(call.getDisplayString())
                ? context.getResources().getString(R.string.restricted_caller)
                : call.getDisplayString();
        activeCallBuilder.setContentTitle(callDisplayName);
        activeCallBuilder.setOngoing( true );

        // Heads-up sets default priority, public visibility and the status category; an incoming
        // call raises the priority again below.
        if (preferences.isHeadsUpEnabled()) {

            activeCallBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            activeCallBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            activeCallBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        }

        call.toString();
        LogHelper.logDebug();
        // Setup states show dialing on the quiet active-call channel; an incoming call uses the
        // calling channel and, with heads-up, gets decline and accept actions; connected starts at
        // "0:00"; terminated cancels and returns before posting.
        if (call.getCallState() == GartaBexCall.CallState.INITIATED || call.getCallState() == GartaBexCall.CallState.INITIATING || call.getCallState() == GartaBexCall.CallState.CONNECTING) {
            activeCallBuilder.setContentText(context.getString(R.string.notification_dialing));
            activeCallBuilder.setChannelId(ACTIVE_CALL_CHANNEL_ID);
        } else if(call.getCallState() == GartaBexCall.CallState.INCOMING){
            activeCallBuilder.setChannelId(CALLING_CHANNEL_ID);
            activeCallBuilder.setContentText(context.getString(R.string.notification_ringing));
            // Silent means this notification itself makes no sound or vibration.
            activeCallBuilder.setNotificationSilent(); //silent

                if (preferences.isHeadsUpEnabled()) {
                    activeCallBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    activeCallBuilder.setVibrate(new long[0]);
                    activeCallBuilder.setCategory(Notification.CATEGORY_CALL);
                    call.toString();
                    LogHelper.logDebug();
                    // Decline and accept both go to BackgroundCallingService with the action
                    // string resource and the other party's address; random request codes keep the
                    // two PendingIntents apart, since the intents differ only in extras.
                    final Intent serviceDeclineIntent = new Intent(context, BackgroundCallingService.class);
                    serviceDeclineIntent.putExtra("BackgroundCallingServiceCALL_ACTION_KEY", context.getString(R.string.incoming_call_reject_string));
                    serviceDeclineIntent.putExtra("BackgroundCallingServiceGARTABEX_CALL_KEY", call.getOtherPartyAddress());
                    final PendingIntent servicePendingDeclineIntent = PendingIntent.getService(
                            context,
                            random.nextInt(),
                            serviceDeclineIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    activeCallBuilder.addAction(R.drawable.ic_decline_call, context.getString(R.string.incoming_call_reject_string), servicePendingDeclineIntent);

                    final Intent serviceAcceptIntent = new Intent(context, BackgroundCallingService.class);
                    serviceAcceptIntent.putExtra("BackgroundCallingServiceCALL_ACTION_KEY", context.getString(R.string.incoming_call_accept_string));
                    serviceAcceptIntent.putExtra("BackgroundCallingServiceGARTABEX_CALL_KEY", call.getOtherPartyAddress());
                    final PendingIntent servicePendingAcceptIntent = PendingIntent.getService(
                            context,
                            random.nextInt(),
                            serviceAcceptIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    activeCallBuilder.addAction(R.drawable.ic_answer_call, context.getString(R.string.incoming_call_accept_string), servicePendingAcceptIntent);
            }

        } else if(call.getCallState() == GartaBexCall.CallState.CONNECTED && activeCallBuilder != null) {
            activeCallBuilder.setChannelId(ACTIVE_CALL_CHANNEL_ID);
            activeCallBuilder.setContentText("0:00");

        } else if(call.getCallState() == GartaBexCall.CallState.TERMINATED){
            activeCallBuilder.setChannelId(ACTIVE_CALL_CHANNEL_ID);
            cancelActiveCallNotification();
            return;
        }
        activeCallBuilder.setLights(ContextCompat.getColor(context, R.color.notification_accent_color), 1500, 1500);

        LogHelper.logDebug();

        // The ticker depends on a colon inside the notification_active_call text; without one it
        // reads the bold display string, " : " and the text.
        if (contentText.contains(":")) {
            final String title = contentText.substring(0, contentText.indexOf(":"));
            final String message = contentText.substring(contentText.indexOf(":") + 1);
            activeCallBuilder.setTicker(Html.fromHtml("<b>" + title + "</b>" + message));
        } else {
            activeCallBuilder.setTicker(Html.fromHtml("<b>" + call.getDisplayString() + "</b> : "  + contentText));
        }

            // Icon choice: a contact or persona gets a letter drawn from the call's display string
            // and may load an avatar through CallRequestHolder; a bare contact method gets
            // applyDefaultIcon; no contact method draws from the display string and also sets the
            // shared extenders. Each branch reaches showFullScreenCallNotification now or after
            // the load.
            if (contactMethod != null && contactMethod.getContact() != null) {
                LogHelper.logDebug();
                final Contact contact = contactMethod.getContact();
                final NotificationCompat.Builder callBuilder = activeCallBuilder;
                Objects.toString(contact);
                LogHelper.logDebug();
                LogHelper.logDebug();
                if (callBuilder != null) {
                    // update the icon
                    CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(call.getDisplayString(), context, false);

                    // build bitmaps
                    Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    characterDrawable.draw(canvas);

                    callBuilder.setLargeIcon(bitmap);

                    final ArrayList<String> localPhoneNumbers = (ArrayList<String>) KeyboardUtils.getLocalPhoneNumbers(contact);

                    if (localPhoneNumbers.size() > 0 && !TextUtils.isEmpty(localPhoneNumbers.get(0)) && !TextUtils.isEmpty(resolveAvatarUrl(contact))) {
                        final CallRequestHolder mAvatarRequestHolder = new CallRequestHolder( callBuilder, call);
                        ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(contact), mAvatarRequestHolder);
                    } else {
                        LogHelper.logDebug();
                        showFullScreenCallNotification( callBuilder, call);
                    }
                }
            } else if (contactMethod != null && contactMethod.getPersona() != null) {
                LogHelper.logDebug();
                Persona iconPersona = contactMethod.getPersona();
                final NotificationCompat.Builder callBuilder = activeCallBuilder;
                Objects.toString(iconPersona);
                LogHelper.logDebug();

                // update the icon
                CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(call.getDisplayString(), context, false);
                // build bitmaps
                Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                characterDrawable.draw(canvas);

                if (callBuilder != null) {
                    callBuilder.setLargeIcon(bitmap);
                }
                if (StringUtils.isEmpty(iconPersona.getAvatarUrl()) || TextUtils.isEmpty(resolveAvatarUrl(iconPersona))) {
                    LogHelper.logDebug();
                    showFullScreenCallNotification( callBuilder, call);
                }  else {
                    final CallRequestHolder mAvatarRequestHolder = new CallRequestHolder( callBuilder, call);
                    ((ImageLoaderWrapperImpl) imageLoader).loadAvatarBitmap(resolveAvatarUrl(iconPersona), mAvatarRequestHolder);
                }

            } else if(contactMethod != null) {
                LogHelper.logDebug();
                if(activeCallBuilder != null) {
                    applyDefaultIcon(contactMethod, activeCallBuilder);
                    showFullScreenCallNotification(activeCallBuilder, call);
                }
            }  else {
                LogHelper.logDebug();
                // User default contact method icons
                final CharacterDrawable characterDrawable = KeyboardUtils.createCharacterDrawable(call.getDisplayString(), context, false);
                final Bitmap bitmap = Bitmap.createBitmap(KeyboardUtils.getAvatarSize(context), KeyboardUtils.getAvatarSize(context), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                characterDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                characterDrawable.draw(canvas);

                activeCallBuilder.setLargeIcon(bitmap);
                wearableExtender.setBackground(bitmap);
                carExtender.setLargeIcon(bitmap);
                showFullScreenCallNotification(activeCallBuilder, call);
            }

        }
        }
    }

    /**
     * Stops the timer and cancels PUSH_INCOMING_CALL; when a call notification was recorded it
     * also clears it and activeCallBuilder, so playAlertSound and CallTimer no longer see a call.
     */
    public void cancelActiveCallNotification() {
        LogHelper.logDebug();
        if (fullScreenCallNotification != null) {
            LogHelper.logDebug();
            if(callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }
            notificationManager.cancel(PUSH_INCOMING_CALL);
            fullScreenCallNotification = null;
            activeCallBuilder = null;
        } else {
            notificationManager.cancel(PUSH_INCOMING_CALL);
        }
    }

    /**
     * Only removes the notification; the timer, activeCallBuilder and fullScreenCallNotification
     * stay as they are.
     */
    public void cancelFullScreenCallNotification() {
        notificationManager.cancel(PUSH_INCOMING_CALL);
    }

    /**
     * Only while an earnings notification is recorded: cancels it and resets the total and badge,
     * so the next earning starts from zero.
     */
    public void cancelCallStatusNotification() {
        LogHelper.logDebug();
        if (callStatusNotification != null) {
            notificationManager.cancel(PUSH_CALL);
            callTimerCount = 0;
            callTimerTotal = 0;
            callStatusNotification = null;
        }
    }

    /**
     * Plays the alert sound and vibrates according to the ringer mode and the user preferences.
     */
    public void playAlertSound() {
        // When AppInfo.shouldSilenceAlerts returns true for this manager, the method returns with
        // neither sound nor vibration.
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // alerts are suppressed by the notification manager state
        if(AppInfo.shouldSilenceAlerts(manager)) {
            return;
        }
        Ringtone mRingtone = null;
        String tone = preferences.getTextTone();

        // Tone choice: an empty setting uses the system default notification tone, falling back to
        // the bundled raw tone if that lookup throws; the ringtone_none string, compared ignoring
        // case, means no tone; anything else is parsed as a tone URI.
        if (TextUtils.isEmpty(tone)) {
            try {
                final Uri notificationDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), notificationDefaultUri);
            } catch (Exception e) {
                LogHelper.logError();
                // fall back to the bundled tone
                final Uri temporaryUri =  Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.gartabex);
                mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), temporaryUri);
            }
        } else if (tone.equalsIgnoreCase(context.getResources().getString(R.string.ringtone_none))) {
            mRingtone = null;
        } else {
            final Uri temporaryUri =  Uri.parse(tone);
            mRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), temporaryUri);

        }

        Vibrator vibrator = null;
        // The vibrator is fetched only when vibration is enabled; a null vibrator skips each
        // vibrate below.
        if (preferences.isVibrateEnabled()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // Do not play ringtones for full-screen call activities
        if (fullScreenCallNotification != null && vibrator != null) {
            // This early return needs vibration on; with vibration off, a showing call
            // notification still goes through the ringer-mode checks below.
            vibrator.vibrate(500);
            return;
        }

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int ringerMode = audioManager.getRingerMode();
        // Ringer mode decides: vibrate mode vibrates 500 ms, normal plays the tone and vibrates
        // 500 ms, silent does nothing. A tone that fails to play is logged and vibration still
        // follows.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (mRingtone != null) {
                    try {
                        mRingtone.play();
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                }
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Equals 1024 x 1024 bytes; isBitmapSmallEnough compares the bitmap's allocation against it.
     */
    private static final int MAX_BITMAP_IMAGE_SIZE = 1048576; // 1MB

    /**
     * Static list of display lines posted since the last clear, shared by all instances; the
     * message posts replay it into the car conversation, and clearMessageNotifications,
     * clearConversationNotifications and cancelAll empty it.
     */
    public static final List<String> messageLines = new ArrayList<>();

    /**
     * Tearing down cancels what this helper posted and resets its shared counts and tables through
     * cancelAll.
     */
    @Override
    public void destroy() {
        cancelAll();
    }

}
