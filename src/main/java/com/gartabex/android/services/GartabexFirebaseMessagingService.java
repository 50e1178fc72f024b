/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications, incoming or
 * missed calls, and stored conversation messages. A push with a notification payload becomes a
 * plain notification that opens the splash screen. A data-only push goes to processMessage, which
 * reads the "pt" integer and dispatches by range: 200 for earnings, 300–399 for receive notices or
 * saved messages, 100–199 for call events, 0–99 for direct or group messages through
 * deliverMessage, 400–499 and 500–599 for further message kinds, and saveMessage for anything
 * else. A push whose sender cannot yet be matched to a contact or persona is parked in
 * pendingMessages and retried when contacts load, a contact updates or a login succeeds.
 * finishMessage removes a handled push and continues with the queue head, stopping the service
 * once the queue is empty.
 */
package com.gartabex.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.UserServiceImpl;
import app.auth.UserListener;
import app.calls.CallManager;
import app.ads4.AppInfo;
import app.ads4.ContactMethodUtil;
import app.contacts.ContactManager;
import app.contacts.api.ContactListener;
import app.contacts.api.ContactService;
import app.conversations.ConversationController;
import app.conversations.IncomingMessageTask;
import app.conversations.MessageFactory;
import app.core.ClientSessionManager;
import app.messaging2.ConversationEventHub;
import app.messaging2.MessagingListener;
import app.network.ConnectivityMonitor;
import app.notification.NotificationHelper;
import app.services.AppServices;
import app.session.SessionHolder;
import optional.Maybe;

import com.lorlavel.textplus.R;
import app.network.ServiceUrlBuilder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.SplashScreenActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.user.UserService;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.voice.CallingService;

import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class GartabexFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static handler on the main looper. The incoming-call CountDownTimer is created and started
     * through it, so the timer is built on a thread that has a looper rather than on the thread
     * that delivers pushes.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Id of the low-connection incoming-call notification, which dismissIncomingCall cancels. The
     * same value, written as a literal, is also the request code of that notification's
     * PendingIntent.
     */
    private static final int HEADS_UP_NOTIFICATION_ID = 1339;

    /**
     * Queue of pushes waiting to be handled, with the head at index 0. It is a copy-on-write list,
     * so the listener loops iterate over a snapshot while processMessage adds or removes entries
     * during the same loop. queueMessage skips an entry that contains() already reports, so a push
     * that is re-queued keeps its place.
     */
    public final CopyOnWriteArrayList<RemoteMessage> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * Assigned in onCreate from the application's components. Every processing path and onDestroy
     * dereference it, so it must be set before any push is handled.
     */
    public AppServices serviceLocator;
    /**
     * onDestroy removes loginListener from the user service only when this flag is true.
     */
    public boolean loginListenerRegistered = false;
    /**
     * The single pending incoming-call timeout, or null when none is armed. It is cleared by the
     * pickup receiver, by dismissIncomingCall and when it runs out. A new timer is armed only
     * while this is null.
     */
    public CountDownTimer callTimer = null;
    /**
     * Registered for the CALL_PICKED_UP local broadcast when an incoming call is started. When the
     * broadcast arrives, it cancels the 30-second timeout so that dismissIncomingCall does not end
     * an answered call. It then unregisters itself, so each registration handles one pickup.
     */
    public final BroadcastReceiver callPickedUpReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppInfo.describeIntent(intent);
            LogHelper.logDebug();
            // Cancel the pending call timer
            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }

            // Unregister this receiver
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
        }
    };

    /**
     * Empty event hub set as the conversation controller's eventHub in onCreate and cleared again
     * in onDestroy.
     */
    public final ConversationEventHub messageListener = new ConversationEventHub() {

    };

    /**
     * Retries queued pushes when contact data changes. A push parked because its sender had no
     * known contact or persona can then pass the match checks.
     */
    public final ContactListener contactListener = new ContactListener() {

        // Retries only the queue head: the loop breaks after the first element. Later entries are
        // reached through the finishMessage chain once the head completes. If the head still
        // cannot be matched, processMessage queues it again and the chain stops there.
        @Override
        public final void onContactsLoaded(List<Contact> contacts) {
            LogHelper.logDebug();
            for (RemoteMessage message : pendingMessages) {
                LogHelper.logDebug();
                processMessage(message, null);
                break;
            }
        }

        @Override
        public final void onContactsUpdated(List<Contact> contacts) {
        }

        // Finds the first queued push whose "fj" value equals the updated contact's JID address
        // and reprocesses it with that contact. A non-null updatedContact satisfies the
        // unmatched-sender checks further down, so the push is no longer parked.
        @Override
        public final void onContactUpdated(Contact contact) {
            for (RemoteMessage message : pendingMessages) {
                // The condition requires a non-empty "fj", a contact with a JID contact method,
                // and a non-empty address equal to "fj". The repeated "fj" emptiness test has no
                // further effect. Entries that do not match are left in the queue.
                if (!TextUtils.isEmpty(message.getData().get("fj")) && contact != null && contact.getJidContactMethod() != null && !TextUtils.isEmpty(contact.getJidContactMethod().getAddress()) && !TextUtils.isEmpty(message.getData().get("fj")) && contact.getJidContactMethod().getAddress().equals(message.getData().get("fj"))) {
                    LogHelper.logDebug();
                    processMessage(message, contact);
                    break;
                }
            }
        }

        @Override
        public final void onPersonasLoaded(List<Persona> personas) {
        }

        @Override
        public final void onFavoritesContactsLoaded(List<ContactMethod> contactMethods) {
        }

        @Override
        public final void onFavoritesUpdated() {
        }

        @Override
        public final void onFrequentPeopleLoaded(List<ContactMethod> list) {
        }

        @Override
        public final void onContactMethodUpdated(ContactMethod contactMethod) {
        }

        @Override
        public final void onSearchFinished(Persona persona, ContactMethod contactMethod) {
        }
    };

    /**
     * After a successful login, resumes the queue from its head. processMessage then continues
     * through finishMessage for any remaining entries.
     */
    public final UserListener loginListener = new UserListener() {
        @Override
        public final void onLoginSuccess(User user) {
            pendingMessages.size();
            LogHelper.logDebug();
            if (pendingMessages.size() > 0) {
                processMessage(pendingMessages.get(0), null);
            }
        }
    };

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for each incoming push. The data-payload check and the calls to getFrom and
        // toString only feed debug logging and do not change which branch is taken below.
        LogHelper.logDebug();
        remoteMessage.getFrom();
        LogHelper.logDebug();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Objects.toString(remoteMessage.getData());
            LogHelper.logDebug();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() == null) {
            // Data-only push: it is processed directly with no contact and is not added to
            // pendingMessages first. The finishMessage call at the end of its path therefore
            // removes nothing and simply advances the existing queue, or stops the service when
            // the queue is empty.
            LogHelper.logDebug();
            processMessage(remoteMessage, null);
        } else {
            LogHelper.logDebug();
            // Notification-payload push: the body is shown as sent. An empty or missing title
            // falls back to the default title resource.
            final String body = remoteMessage.getNotification().getBody();
            String tempTitle;
            if(!TextUtils.isEmpty(remoteMessage.getNotification().getTitle())){
                tempTitle = remoteMessage.getNotification().getTitle();
            }else{
                tempTitle = getResources().getString(R.string.default_firebase_title);
            }
            final String title = tempTitle;

            LogHelper.logDebug();
            LogHelper.logDebug();
            
            String urlPart = null;

            // An optional "link" data value is forwarded to the splash screen as an extra. It is
            // attached only when it is non-empty.
            if(remoteMessage.getData().containsKey("link")) {
                urlPart = remoteMessage.getData().get("link");
            }

            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(!TextUtils.isEmpty(urlPart)) intent.putExtra("link", urlPart);
            // All notification-payload pushes use request code 0 with FLAG_UPDATE_CURRENT, so they
            // share one PendingIntent whose extras, including "link", are replaced by the latest
            // push. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE sets the explicit
            // mutability that recent Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Uses the channel named in the payload. When the payload names none, it falls back to
            // "marketing_channel_id".
            String channelId = remoteMessage.getNotification().getChannelId();

            if(channelId == null) {
                channelId = "marketing_channel_id";
            }

            // Default notification sound, with the accent colour for both the lights (1500 ms on
            // and 1500 ms off) and the icon tint. Tapping opens the splash intent and dismisses
            // the notification.
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notification_n)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setLights(ContextCompat.getColor(getApplicationContext(), R.color.notification_accent_color), 1500, 1500)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_accent_color))
                            .setContentIntent(pendingIntent);

            // Fixed id 1117, so each new notification-payload push replaces the previous one
            // instead of stacking.
            manager.notify(1117, notificationBuilder.build());
        }
    }


    /**
     * Stores the token in the static BaseGartabexApplication.lastSessionToken.
     */
    @Override
    public final void onNewToken(String token) {
        // Keeps the refreshed registration token in the base application's static lastSessionToken
        // field, where other code can read it. The local copy and the debug log do not use it
        // further.
        BaseGartabexApplication.lastSessionToken = token;
        String lastSessionToken = BaseGartabexApplication.lastSessionToken;
        LogHelper.logDebug();
        // Throws ClassCastException when the application is not a GartaBexApplication.
        Objects.requireNonNull((GartaBexApplication) getApplication());
    }

    /**
     * Adds a push to the queue unless contains() already reports it. With processNow it is handled
     * at once with no contact. Every call in this class passes false, so parked pushes wait for a
     * listener callback or for the finishMessage chain.
     */
    public final void queueMessage(RemoteMessage message, boolean processNow) {
        if (!pendingMessages.contains(message)) {
            pendingMessages.add(message);
        }

        if (processNow) {
            processMessage(message, null);
        }
    }

    /**
     * Returns messageBody unchanged except in one case. The sender is a JID of type 1, and the
     * text after the first colon starts with the first element of JidUtil.splitJid(fromJid)
     * followed by "sent you a picture"; then it returns "". An empty fromJid, or one without "@",
     * returns the input unchanged.
     */
    public final String getMessageBody(String messageBody, String fromJid, ContactMethod contactMethod) {
        String strippedBody;
        // Drops everything up to and including the first colon and trims the rest. Example: "Bob:
        // hello" becomes "hello". A body with no colon, or an empty body, is used as it is.
        if (!TextUtils.isEmpty(messageBody) && messageBody.contains(":")) {
            strippedBody = messageBody.substring(messageBody.indexOf(':') + 1).trim();
        } else {
            strippedBody = messageBody;
        }
        if (fromJid.contains("@")) {
            if (JidUtil.getJidType(fromJid) == 1) {
                String[] jidComps = JidUtil.splitJid(fromJid);
                // Both tests together mean the stripped body starts with the first splitJid
                // element.
                if (strippedBody.contains(jidComps[0]) && strippedBody.indexOf(jidComps[0]) == 0) {
                    String[] messageComps = null;
                    try {
                        // split treats the first splitJid element as a regular expression, so a
                        // pattern error is caught and logged. Example: "alice sent you a picture"
                        // split on "alice" gives ["", " sent you a picture"], and index 1 trimmed
                        // matches the phrase, so "" is returned.
                        messageComps = strippedBody.split(jidComps[0]);
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                    if (messageComps != null && messageComps.length > 1) {

                        String targetString = messageComps[1].trim();

                        if (targetString.startsWith("sent you a picture")) {
                            return "";
                        }
                    }
                }
            } else if (JidUtil.getJidType(fromJid) == 0) {
                String name = "";
                if (contactMethod != null && contactMethod.getPersona() != null && !TextUtils.isEmpty(contactMethod.getPersona().getDisplayName())) {
                    name = contactMethod.getPersona().getDisplayName();
                } else if (contactMethod != null && contactMethod.getContact() != null && !TextUtils.isEmpty(contactMethod.getContact().getDisplayName())) {
                    name = contactMethod.getContact().getDisplayName();
                }
                if (!TextUtils.isEmpty(strippedBody) && strippedBody.contains(name) && strippedBody.indexOf(name) == 0) {
                    try {
                        strippedBody.split(name);
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                }
            }
        }
        // Every path other than the picture case returns the original messageBody, not
        // strippedBody.
        return messageBody;
    }

    /**
     * Ends a ringing incoming call. It switches the call manager to the given address, removes the
     * heads-up call notification, stops the timeout and unregisters the pickup receiver. It runs
     * when the 30-second timer expires and when a type 101 push arrives.
     */
    public final void dismissIncomingCall(String jid) {
        ((CallManager) serviceLocator.getCallingService()).switchCallByAddress(jid);

        // Cancel the incoming call notification
        ((NotificationHelper) serviceLocator.getNotificationService()).notificationManager.cancel(HEADS_UP_NOTIFICATION_ID);

        // Cancel the pending call timer
        if (callTimer != null) {
            // Clearing the field lets the next incoming call arm a fresh timer.
            callTimer.cancel();
            callTimer = null;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callPickedUpReceiver);

    }

    /**
     * Maps a push type to a multimedia asset type name. Negative values and 0, 1, 3 and 4 give
     * Message; 2 gives WalkieTalkie; 5 gives StickersLol; 7 gives Stickers. The value 6 and
     * anything above 7 return null. deliverMessage and saveMessage use a null result to choose the
     * plain conversation notification.
     */
    public final String getAssetTypeName(int pushType) {
        if (pushType < 0) {
            return ImageLoaderService.MultiMediaAssetType.Message.toString();
        }
        switch (pushType) {
            case 0:
            case 1:
            case 3:
            case 4:
                return ImageLoaderService.MultiMediaAssetType.Message.toString();
            case 2:
                return ImageLoaderService.MultiMediaAssetType.WalkieTalkie.toString();
            case 5:
                return ImageLoaderService.MultiMediaAssetType.StickersLol.toString();
            case 7:
                return ImageLoaderService.MultiMediaAssetType.Stickers.toString();
            default:
                return null;
        }
    }

    /**
     * Maps a push type to the MIME type stored on multimedia messages: 1 jpeg, 2 audio/mp4, 3
     * video wildcard, 4 gif, 5 and 7 png. Every other value gives "". An empty MIME type matches
     * none of the image, audio or video prefixes checked later, so such media goes to the
     * SMS-style notification.
     */
    public final String getMimeType2(int pushType) {
        switch (pushType) {
            case 1:
                return "image/jpeg";
            case 2:
                return "audio/mp4";
            case 3:
                return "video/*";
            case 4:
                return "image/gif";
            case 5:
            case 7:
                return "image/png";
            default:
                return "";
        }
    }


    /**
     * Dispatches one push by its "pt" range. updatedContact is non-null only when a contact
     * listener retries a parked push. Some branches end with finishMessage and some return without
     * it, for example type 200, a missing user, an unresolved contact method, or a push that is
     * parked again. On the branches that return early, the service is not stopped from here.
     */
    public final void processMessage(RemoteMessage remoteMessage, Contact updatedContact) {
        hasValidSender(remoteMessage);
        LogHelper.logDebug();

        // The push type steers every branch below, and the same parse is repeated in
        // deliverMessage and saveMessage.
        int pushMessageType = AppInfo.parseInt(remoteMessage.getData().get("pt"));

        // Each optional field defaults to "" when its key is absent. The later isEmpty checks
        // therefore treat a missing key and an empty value alike.
        String from = "";

        if (remoteMessage.getData().containsKey("fj")) {
            from = remoteMessage.getData().get("fj");
        }

        String mediaURL = "";

        if (remoteMessage.getData().containsKey("mc")) {
            mediaURL = remoteMessage.getData().get("mc");
        }

        String fullName = "";
        String mediaKey = "";
        String messageId = "";
        String toJID = "";
        String convId = "";
        String message = "";

        if (remoteMessage.getData().containsKey("fdn")) {
            fullName = remoteMessage.getData().get("fdn");
        }

        if (remoteMessage.getData().containsKey("mk")) {
            mediaKey = remoteMessage.getData().get("mk");
        }

        if (remoteMessage.getData().containsKey("mid")) {
            messageId = remoteMessage.getData().get("mid");
        }

        if (remoteMessage.getData().containsKey("tj")) {
            toJID = remoteMessage.getData().get("tj");
        }

        if (remoteMessage.getData().containsKey("cid")) {
            convId = remoteMessage.getData().get("cid");
        }

        if (remoteMessage.getData().containsKey("body")) {
            message = remoteMessage.getData().get("body");
        }

        // Earnings push: refreshes the user when logged in, then posts or updates the earnings
        // notification. This branch returns without calling finishMessage.
        if (pushMessageType == 200) {
            Objects.toString(remoteMessage.getData());
            LogHelper.logDebug();

            // Refresh the user only when the user service is present and logged in
            Maybe userServiceMaybe = Maybe.ofNullable(serviceLocator).map(AppServices::getUserService);
            Object mappedValue = userServiceMaybe.value;
            if (mappedValue != null && (UserService) mappedValue == null) {
                userServiceMaybe = Maybe.EMPTY;
            }
            Object loggedInValue = userServiceMaybe.value;
            Object userService = (loggedInValue != null && !((UserService) loggedInValue).isLoggedIn() ? Maybe.EMPTY : userServiceMaybe).value;
            if (userService != null) {
                ((UserService) userService).refreshUser();
            }

            // The currency symbol stays "" without a user or a currency type. In that case the
            // earnings notification below is skipped.
            String currencySymbol = "";
            if (serviceLocator.getUserService().getUser() != null && serviceLocator.getUserService().getUser().getCurrencyType() != null) {
                String currencyName = serviceLocator.getUserService().getUser().getCurrencyType();

                try {
                    // Currency.getInstance throws for a code that is not ISO 4217. The error is
                    // logged and the empty symbol then falls back to CurrencyUtil.
                    currencySymbol = Currency.getInstance(currencyName).getSymbol();
                } catch (Exception e) {
                    LogHelper.logError();
                }

                if (TextUtils.isEmpty(currencySymbol)) {
                    currencySymbol = CurrencyUtil.getCurrencySymbol(currencyName);
                }
            }

            if (remoteMessage.getData().containsKey("amt") && !currencySymbol.isEmpty()) {
                String amount = remoteMessage.getData().get("amt");
                // Double.valueOf throws NumberFormatException for a non-numeric "amt", and nothing
                // here catches it.
                double amountEarned = Double.valueOf(amount);
                LogHelper.logDebug();

                NotificationHelper helper = (NotificationHelper) serviceLocator.getNotificationService();
                Objects.requireNonNull(helper);
                LogHelper.logDebug();
                // The static running total accumulates across earnings pushes. Example: pushes of
                // 0.25 and then 0.50 leave a total of 0.75.
                NotificationHelper.callTimerTotal += amountEarned;

                NotificationCompat.Builder notification = new NotificationCompat.Builder(helper.context);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                notification.setStyle(style);
                notification.setAutoCancel(true);
                notification.setSmallIcon(R.drawable.notification_n);
                notification.setChannelId("earn_channel_id");
                notification.setContentTitle(helper.context.getString(R.string.congratulations_text) + "!");
                notification.setLights(ContextCompat.getColor(helper.context, R.color.notification_accent_color), 1500, 1500);
                String tag = AppInfo.TAG;
                // Total in whole cents, rounded. Example: 0.75 × 100 gives 75, and 0.005 × 100 =
                // 0.5 rounds to 1.
                int cents = (int) Math.round(NotificationHelper.callTimerTotal * 100.0);
                // Totals above 1.0 show the symbol with the total. At or below 1.0, any currency
                // whose symbol differs from the USD and CAD symbols still shows symbol and total.
                // Otherwise the cents form with the cent sign is used: a USD total of 0.75 shows
                // 75 cents, and exactly 1.0 shows 100 cents.
                if (NotificationHelper.callTimerTotal > 1.0) {
                    notification.setContentText(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal)));
                    style.bigText(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal)));
                    notification.setTicker(Html.fromHtml(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal))).toString());
                } else if (!currencySymbol.equalsIgnoreCase(CurrencyUtil.getCurrencySymbol("USD")) && !currencySymbol.equalsIgnoreCase(CurrencyUtil.getCurrencySymbol("CAD"))) {
                    notification.setContentText(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal)));
                    style.bigText(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal)));
                    notification.setTicker(Html.fromHtml(String.format(helper.context.getString(R.string.earnings_information_text), currencySymbol,
                            Double.valueOf(NotificationHelper.callTimerTotal))).toString());
                } else {
                    // Amounts below one dollar are shown in cents
                    notification.setContentText(String.format(helper.context.getString(R.string.earnings_information_text_less_than_one),
                            "\u00a2", Integer.valueOf(cents)));
                    style.bigText(String.format(helper.context.getString(R.string.earnings_information_text_less_than_one),
                            "\u00a2", Integer.valueOf(cents)));
                    notification.setTicker(Html.fromHtml(String.format(helper.context.getString(R.string.earnings_information_text_less_than_one),
                            "\u00a2", Integer.valueOf(cents))).toString());
                }
                // The static counter goes up by one per earnings push and becomes the
                // notification's number.
                notification.setNumber(++NotificationHelper.callTimerCount);

                Intent notifyIntent = new Intent(helper.context, HomeActivity.class);
                // Tapping the notification opens the home screen on the top-up tab.
                notifyIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_TOP_UP);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Earnings use the bundled raw sound rather than the default notification sound.
                Uri soundUri = Uri.parse("android.resource://" + helper.context.getPackageName() + "/" + R.raw.bicycle_bell);
                Ringtone ringtone = RingtoneManager.getRingtone(helper.context.getApplicationContext(), soundUri);
                Vibrator vibrator;
                // A vibrator is fetched only when the vibrate preference is on, so a null vibrator
                // means no vibration on any path below.
                if (helper.preferences.isVibrateEnabled()) {
                    vibrator = (Vibrator) helper.context.getSystemService(Context.VIBRATOR_SERVICE);
                } else {
                    vibrator = null;
                }
                // While a call notification builder exists and vibration is allowed, the device
                // only vibrates for 500 ms and the sound is skipped. Otherwise the ringer mode
                // decides.
                if (helper.activeCallBuilder != null && vibrator != null) {
                    vibrator.vibrate(500L);
                } else {
                    // Normal ringer mode plays the sound and also vibrates if allowed. Vibrate
                    // mode only vibrates if allowed. Silent mode does neither.
                    int ringerMode = ((AudioManager) helper.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                    if (ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                            if (ringtone != null) {
                                ringtone.play();
                            }
                            if (vibrator != null) {
                                vibrator.vibrate(500L);
                            }
                        }
                    } else if (vibrator != null) {
                        vibrator.vibrate(500L);
                    }
                }
                // A random request code gives each earnings tap intent its own PendingIntent, so
                // earlier ones are not overwritten.
                notification.setContentIntent(PendingIntent.getActivity(helper.context, helper.random.nextInt(), notifyIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                // The built notification is kept on the helper before it is posted below.
                helper.callStatusNotification = notification.build();
                LogHelper.logDebug();

                // Analytics is sent only for a logged-in user. It records the balance before and
                // after adding this push's amount; for example, a balance of 10.0 and an amount of
                // 0.5 give "10.0" and "10.5".
                ClientSessionManager components = ((GartaBexApplication) helper.context.getApplicationContext()).appComponents;
                User user = null;
                if (components != null && components.getUserService() != null && ((UserServiceImpl) components.getUserService()).isLoggedIn()) {
                    user = ((UserServiceImpl) components.getUserService()).getUser();
                }
                if (user != null) {
                    double balance = user.getBalance();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("balancebefore", Double.toString(balance));
                    map.put("balanceafter", Double.toString(balance + amountEarned));
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) components.getSessionHolder()).callback).trackEvent("earnCreditSuccess", map);
                }
                // Fixed id 8331, so each earnings push replaces the previous notification while
                // the total and count keep growing.
                helper.notificationManager.notify(8331, helper.callStatusNotification);
            }
        } else if (pushMessageType >= 300 && pushMessageType <= 399) {
            // Type 300 builds the inbox-style receive notice. Types 301–399 are stored through
            // saveMessage instead. Both paths then continue the queue through finishMessage.
            if (pushMessageType == 300) {
                final NotificationHelper helper = (NotificationHelper) serviceLocator.getNotificationService();

                // Each type 300 push appends one line to the helper's receiveLines, using the
                // default receive text when the body is empty. The inbox below is rebuilt from
                // this list.
                helper.receiveLines.add(helper.new ReceivedLine(TextUtils.isEmpty(message) ? helper.context.getResources().getString(R.string.receive_notification) : message));

                // Posted on the messages channel with the app name as title and the body, or the
                // default text, as content and ticker.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(helper.context, NotificationHelper.MESSAGES_CHANNEL_ID);
                notification.setAutoCancel(true);

                notification.setSmallIcon(R.drawable.notification_n);

                notification.setContentText(TextUtils.isEmpty(message) ? helper.context.getResources().getString(R.string.receive_notification)
                        : message);
                notification.setContentTitle(helper.context.getResources().getString(R.string.app_name));

                // Set the notification light
                notification.setLights(ContextCompat.getColor(helper.context, R.color.notification_accent_color), 1500, 1500);

                // The high priority, social category and public visibility are applied only when
                // the heads-up preference is on.
                if (helper.preferences.isHeadsUpEnabled()) {
                    notification.setPriority(NotificationCompat.PRIORITY_HIGH);
                    notification.setCategory(NotificationCompat.CATEGORY_SOCIAL);
                    notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                }

                notification.setTicker(TextUtils.isEmpty(message) ? helper.context.getResources().getString(R.string.receive_notification)
                        : message);

                // Wraps the builder, so the inbox style applies to the notification built below.
                final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(notification);

                style.setBigContentTitle(helper.context.getResources().getString(R.string.filter_gartabex));
                style.setSummaryText(helper.context.getResources().getString(R.string.receive_notifications));

                // Show at most four lines, followed by an ellipsis
                int count = 0;
                // Adds the first four stored lines. Reaching a fifth stops the loop with count 5,
                // so "..." is appended. Example: six stored lines show lines one to four and then
                // "...". Four lines show all four with no ellipsis.
                for (NotificationHelper.ReceivedLine line : helper.receiveLines) {
                    count++;
                    if (count == 5) {
                        break;
                    }
                    style.addLine(line.text);
                }

                if (count == 5) {
                    style.addLine("...");
                }

                notification.setStyle(style);

                // Task stack built so that tapping opens the home screen with a flag asking it to
                // refresh messages.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(helper.context);

                Intent notifyIntent = new Intent(helper.context, HomeActivity.class);

                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notifyIntent.putExtra("com.android.gartabex.INTENT_REFRESH_MESSAGES", true);
                stackBuilder.addNextIntent(notifyIntent);

                helper.playAlertSound();

                // The helper's receiveNotificationId becomes the receive-message id. The
                // mark-as-read extra, the dismiss intent and notify below all read it.
                helper.receiveNotificationId = NotificationHelper.PUSH_RECEIVE_MESSAGE;

                // A fixed request code with FLAG_UPDATE_CURRENT, so repeated notices share one
                // PendingIntent.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(NotificationHelper.PUSH_RECEIVE_MESSAGE, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.setContentIntent(pendingIntent);

                // Add the mark as read action
                if (count == 1 && convId != null && !TextUtils.isEmpty(convId)) {
                    // Mark as read is offered only when exactly one line is stored and the push
                    // carries a conversation id. The action goes to the background notification
                    // service with the notification and conversation ids, using a random request
                    // code.
                    Intent markAsReadIntent = new Intent(helper.context, BackgroundNotificationService.class);
                    markAsReadIntent.setAction(NotificationHelper.ACTION_MARK_AS_READ);
                    markAsReadIntent.putExtra("NOTIFICATION_ID", helper.receiveNotificationId);
                    markAsReadIntent.putExtra("CONVERSATION_ID", convId);
                    PendingIntent markAsReadPending = PendingIntent.getService(helper.context, helper.random.nextInt(), markAsReadIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification.addAction(R.drawable.ic_mark_read, helper.context.getString(R.string.mark_as_read_text), markAsReadPending);
                }

                // Handle dismiss intent
                PendingIntent dismissIntent = helper.getDismissIntent(helper.receiveNotificationId);
                // A delete intent is attached only when the helper returns one for this id. It is
                // requested a second time for the builder.
                if (dismissIntent != null) {
                    dismissIntent.toString();
                    LogHelper.logDebug();
                    notification.setDeleteIntent(helper.getDismissIntent(helper.receiveNotificationId));
                }
                Notification builtNotification = notification.build();

                helper.notificationManager.notify(helper.receiveNotificationId, builtNotification);
            } else {
                // Save the message
                saveMessage(remoteMessage, updatedContact);
            }
            // Runs after both the type 300 notice and the saved 301–399 message.
            finishMessage(remoteMessage);
        } else if (pushMessageType >= 100 && pushMessageType <= 199) {

            // Call events: the caller id comes from "fj", or from "fn" when "fj" is absent. A
            // value that is not a JID, with a non-empty "fn", gets "@" and the SMS domain
            // appended.
            String jid;
            if (remoteMessage.getData().containsKey("fj")) {
                jid = remoteMessage.getData().get("fj");
            } else {
                jid = remoteMessage.getData().get("fn");
            }
            if (!JidUtil.isJid(jid)) {
                if (remoteMessage.getData().containsKey("fn") && !TextUtils.isEmpty(remoteMessage.getData().get("fn"))) {
                    jid = jid.concat("@").concat(ServiceUrlBuilder.smsDomain);
                }
            }

            boolean restrictedNumber = false;

            // For a restricted caller the id is given a leading "+" and made into a JID if it is
            // not one already. Later checks that would park a push from an unknown sender are also
            // skipped.
            if (CallerNameUtil.isRestrictedNumber(JidUtil.splitJid(jid)[0])) {
                restrictedNumber = true;
                if (!jid.startsWith("+")) {
                    jid = "+".concat(jid);
                }

                if (!JidUtil.isJid(jid)) {
                    jid = jid.concat("@").concat(ServiceUrlBuilder.smsDomain);
                }
            }

            LogHelper.logDebug();

            // Passed to startCall when an incoming call is started below.
            String personaId = remoteMessage.getData().get("pid");
            String callChannel = remoteMessage.getData().get("ch");

            // Without a current user, call pushes are dropped without finishMessage.
            if (serviceLocator.getUserService().getUser() == null) {
                return;
            }
            // A full incoming-call push needs "fn", "body", "pid" and "ch" all non-empty. A type
            // 100 push without them falls through to the shared handling below.
            if (pushMessageType == 100) {
                String fromUser = remoteMessage.getData().get("body");
                String displayName = remoteMessage.getData().get("fn");
                String pid = remoteMessage.getData().get("pid");
                String channel = remoteMessage.getData().get("ch");

                boolean isHeadsUpData = !TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(fromUser) && !TextUtils.isEmpty(pid) && !TextUtils.isEmpty(channel);

                if(isHeadsUpData) {
                    final int service = serviceLocator.getSettingsStore().getIncomingCallsPermission();

                    // Unless incoming calls are allowed (2), the push is dropped without finishMessage.
                    if (service != 2) {
                        return;
                    }

                    // A body that is a phone number is replaced by the matching contact's display
                    // string. That text becomes the caller label and the name in the
                    // low-connection notice.
                    if(PhoneNumberHelper.isPhoneNumber(message)) {
                        ContactMethod contactMethod = ((ContactManager) serviceLocator.getContactService()).findContactMethod(message);

                        if(contactMethod != null){
                            message = contactMethod.getDisplayString();
                        }
                    }

                    // With a usable network, the call manager starts an incoming call stamped with
                    // the current time. A restricted caller is labelled with the restricted-caller
                    // string instead of the body.
                    if (((ConnectivityMonitor) serviceLocator.getNetworkMonitor()).isNetworkUsable()) {
                        CallingService callingService = serviceLocator.getCallingService();
                        ((CallManager) callingService).startCall(GartaBexCall.CallState.INCOMING, jid, restrictedNumber ? getResources().getString(R.string.restricted_caller) : message, System.currentTimeMillis(), personaId, callChannel);

                        // Only one timeout is armed at a time. The pickup receiver is registered
                        // on the same condition, so it is there to cancel this timer.
                        if (callTimer == null) {
                            // Unanswered after 30 s, the incoming call is dismissed.
                            final String callerJid = jid;
                            // The posted block checks callTimer again on the main thread, because
                            // another post may already have set it before this one runs.
                            mainHandler.post(() -> {
                                if (callTimer != null) {
                                    return;
                                }
                                // Thirty seconds with one-second ticks that do nothing. When it
                                // finishes unanswered, the captured caller id is passed to
                                // dismissIncomingCall.
                                callTimer = new CountDownTimer(30000L, 1000L) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        dismissIncomingCall(callerJid);
                                    }
                                };
                                callTimer.start();
                            });
                            // Listen for the call being picked up
                            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callPickedUpReceiver, new IntentFilter("com.gartabex.android.CALL_PICKED_UP"));
                        }
                    } else {
                        // Without a usable network, no call starts. A notice naming the caller is
                        // posted on the calling channel, and tapping it opens the home screen on
                        // the calls tab.
                        NotificationHelper helper = (NotificationHelper) serviceLocator.getNotificationService();
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(helper.context, NotificationHelper.CALLING_CHANNEL_ID);
                        notification.setAutoCancel(true);
                        String text = String.format(helper.context.getResources().getString(R.string.low_internet_connection_call),
                                message);
                        notification.setContentText(text);
                        notification.setContentTitle(helper.context.getResources().getString(R.string.app_name));
                        notification.setLights(ContextCompat.getColor(helper.context, R.color.notification_accent_color), 1500, 1500);
                        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        notification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        notification.setSmallIcon(R.drawable.notification_n);
                        notification.setTicker(text);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.setBigContentTitle(helper.context.getResources().getString(R.string.app_name));
                        style.bigText(text);
                        notification.setStyle(style);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(helper.context);
                        Intent notifyIntent = new Intent(helper.context, HomeActivity.class);
                        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notifyIntent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CALLS);
                        stackBuilder.addNextIntent(notifyIntent);
                        helper.playAlertSound();
                        // dismissIncomingCall cancels this id.
                        helper.receiveNotificationId = HEADS_UP_NOTIFICATION_ID;
                        // The request code equals HEADS_UP_NOTIFICATION_ID, and
                        // FLAG_UPDATE_CURRENT replaces an earlier intent with the same code.
                        notification.setContentIntent(stackBuilder.getPendingIntent(1339, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        Notification builtNotification = notification.build();
                        helper.notificationManager.notify(helper.receiveNotificationId, builtNotification);
                    }

                    // Returns so that a full type 100 push never reaches the shared call handling
                    // below.
                    finishMessage(remoteMessage);
                    return;
                }
            }

            // Type 103 is acknowledged with no other effect.
            if (pushMessageType == 103) {
                finishMessage(remoteMessage);

            } else {

                // A type 101 push first ends the ringing call with this id, then continues to the
                // missed-call path below.
                if (pushMessageType == 101) {
                    // Dismiss the incoming call
                    dismissIncomingCall(jid);
                }

                String fromUser = remoteMessage.getData().get("body");

                String fromUserName = "";

                if (remoteMessage.getData().containsKey("fj")) {
                    fromUserName = remoteMessage.getData().get("fj");
                } else {
                    fromUserName = remoteMessage.getData().get("fn");
                }

                // The shared path needs a non-empty body and a non-empty "fj" or "fn". Otherwise
                // only a receive notice for a non-empty message is posted.
                boolean isHeadsUpData = !TextUtils.isEmpty(fromUserName) && !TextUtils.isEmpty(fromUser);

                if (isHeadsUpData && (jid != null)) {

                    LogHelper.logDebug();
                    // The contact method comes from the retried contact when one is given.
                    // Otherwise it is looked up by address for a JID, or searched by the raw
                    // value.
                    ContactMethod contactMethod = updatedContact != null && updatedContact.getJidContactMethod() != null ? updatedContact.getJidContactMethod() :
                            jid.contains("@") ? ((ContactManager) serviceLocator.getContactService()).getContactMethod(jid) : ((ContactManager) serviceLocator.getContactService()).findContactMethod(jid);
                    if (contactMethod == null) {
                        LogHelper.logDebug();
                        // Create a placeholder contact method for an unknown caller
                        ContactService contactService = serviceLocator.getContactService();
                        // An unknown caller gets a new PSTN mobile contact method, so the
                        // notifications below always have a contact method to work with.
                        contactMethod = ((ContactManager) contactService).getOrCreateContactMethod(null, jid, ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
                        contactMethod.getDisplayString();
                        LogHelper.logDebug();
                    }

                    // The push is parked only when all of these hold: no retried contact, no
                    // contact id, no persona id, the caller is not restricted, and either the
                    // local part is not a phone number or contacts are syncing. An unknown
                    // phone-number caller therefore goes ahead when no sync is running.
                    if (updatedContact == null && (contactMethod.getContact() == null || TextUtils.isEmpty(contactMethod.getContact().getId()))
                            && (contactMethod.getPersona() == null || TextUtils.isEmpty(contactMethod.getPersona().getId()))
                            && (!PhoneNumberHelper.isPhoneNumber(JidUtil.getLocalPart(jid)) || ((ContactManager) serviceLocator.getContactService()).isSyncing())
                            && !restrictedNumber) {
                        queueMessage(remoteMessage, false);
                    } else {

                        Conversation updatedConv = null;

                        // A missed call is attached to a conversation only when messages with this
                        // contact method already exist. Otherwise the missed-call notification
                        // gets a null conversation.
                        if (pushMessageType == 101) {
                            String text = contactMethod.getAddress();
                            LogHelper.logDebug();
                            if (((ConversationController) serviceLocator.getConversationController()).hasMessagesWith(contactMethod)) {
                                updatedConv = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                            }

                            ((NotificationHelper) serviceLocator.getNotificationService()).postMissedCallNotification(contactMethod, updatedConv, jid);

                            finishMessage(remoteMessage);

                        } else if (pushMessageType == 102) {
                            // Voicemail: the notification carries the media URL, media key and
                            // conversation id from the push.
                            String text = contactMethod.getAddress();
                            LogHelper.logDebug();
                            ((NotificationHelper) serviceLocator.getNotificationService()).postVoicemailNotification(contactMethod, mediaURL, mediaKey, convId);

                            finishMessage(remoteMessage);

                            // After a voicemail push, call history is polled only while the app is in
                            // the foreground.
                            if (serviceLocator.isInForeground()) {
                                ((CallManager) serviceLocator.getCallingService()).refreshCallLogs();
                            }
                        }
                    }
                } else {
                    // No usable sender name or body. When the body is non-empty it is posted as a
                    // receive notice, and the queue moves on either way.
                    LogHelper.logDebug();

                    if(!TextUtils.isEmpty(message)){
                        ((NotificationHelper) serviceLocator.getNotificationService()).postReceiveNotification(message);
                    }

                    finishMessage(remoteMessage);
                }
            }
        } else if (hasValidSender(remoteMessage) && pushMessageType >= 0 && pushMessageType <= 99) {
            // Message types 0–99 need a valid sender (see hasValidSender) and a current user.
            // Without a user nothing happens, and finishMessage is not called.
            if (serviceLocator.getUserService().getUser() != null) {

                pendingMessages.size();
                LogHelper.logDebug();

                // "tj" names the target. A bracketed list is split on commas without trimming:
                // "[x@d]" gives one target, "[x@d,y@d]" gives two.
                if (!toJID.isEmpty()) {
                    String targets = remoteMessage.getData().get("tj");

                    LogHelper.logDebug();

                    if (toJID.startsWith("[") && toJID.endsWith("]")) {
                        // Edge cases: "[]" becomes "", and splitting that gives one empty target.
                        // "[,]" becomes ",", and splitting that gives no elements, so only a log
                        // line results.
                        String[] keys = toJID.replace("[", "").replace("]", "").split(",");
                        String str = Arrays.toString(keys);
                        int len = keys.length;
                        LogHelper.logDebug();
                        List<String> listKeys = Arrays.asList(keys);

                        if (listKeys != null && listKeys.size() > 0) {
                            if (listKeys.size() == 1) {
                                String targetValue = listKeys.get(0);
                                LogHelper.logDebug();
                                // A single target is handed to deliverMessage as the recipient.
                                deliverMessage(remoteMessage, updatedContact, listKeys.get(0));

                            } else {
                                // Several targets: this is a group message, look the conversation up by its id
                                String group_id = "";

                                // Several targets are treated as a group, keyed by "cid". When
                                // "cid" is empty nothing is done and the queue is not advanced.
                                if (remoteMessage.getData().containsKey("cid")) {
                                    group_id = remoteMessage.getData().get("cid");
                                }

                                if (!TextUtils.isEmpty(group_id)) {
                                    LogHelper.logDebug();
                                    // The push is queued before the task runs, so it stays in
                                    // pendingMessages while the conversation controller's network
                                    // executor handles it.
                                    queueMessage(remoteMessage, false);
                                    ConversationController controller = (ConversationController) serviceLocator.getConversationController();
                                    // The task is submitted only while that executor is not shut
                                    // down.
                                    if (!controller.networkExecutor.isShutdown()) {
                                        controller.networkExecutor.execute(new IncomingMessageTask(controller, group_id, remoteMessage));
                                    }
                                }
                            }
                        } else {
                            Objects.toString(listKeys);
                            LogHelper.logDebug();
                        }
                    } else {
                        // A "tj" without brackets is used directly as the target, and an empty
                        // "tj" gives target "".
                        LogHelper.logDebug();
                        deliverMessage(remoteMessage, updatedContact, toJID);
                    }
                } else {
                    deliverMessage(remoteMessage, updatedContact, toJID);
                }
            }
        } else if (hasValidSender(remoteMessage) && pushMessageType >= 400 && pushMessageType <= 499) {
            // Types 400–499: the "gid" and "sid" values decide below whether anything is stored.
            // Without a user the push is only finished.
            String groupId = remoteMessage.getData().get("gid");
            String senderId = remoteMessage.getData().get("sid");

            if (serviceLocator.getUserService().getUser() != null) {

                pendingMessages.size();
                LogHelper.logDebug();
                // The contact method comes from the retried contact or is looked up by the "fj"
                // value. When none is found, the method returns without finishing.
                ContactMethod contactMethod = updatedContact != null && updatedContact.getJidContactMethod() != null ? updatedContact.getJidContactMethod() : ((ContactManager) serviceLocator.getContactService()).getContactMethod(from);

                if (contactMethod == null) {
                    return;
                }

                // A bare contact method, with no persona, no contact and no conversation id, is
                // swapped for the recipient that ContactMethodUtil picks from its conversation for
                // the current persona.
                if (contactMethod.getPersona() == null && contactMethod.getContact() == null && TextUtils.isEmpty(convId)) {
                    Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                    contactMethod = ContactMethodUtil.getRecipient(conversation, serviceLocator.getUserService().getUser().getCurrentPersona());
                }

                // The push is parked when there is no retried contact, no contact id and no
                // persona id. The exception is a sender of JID type 1 while contacts are not
                // syncing, which goes ahead unmatched. The same rule appears in the 500–599 branch
                // and in deliverMessage.
                if (updatedContact == null && (contactMethod.getContact() == null || TextUtils.isEmpty(contactMethod.getContact().getId()))
                        && (contactMethod.getPersona() == null || TextUtils.isEmpty(contactMethod.getPersona().getId()))
                        && !(JidUtil.getJidType(from) == 1 && !((ContactManager) serviceLocator.getContactService()).isSyncing())) {
                    queueMessage(remoteMessage, false);
                } else {
                    Conversation c = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);

                    // The message is stored only when both "gid" and "sid" are non-empty and a
                    // conversation exists. Other pushes in this range are just finished.
                    if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(senderId) && c != null) {
                        // Save the message
                        saveMessage(remoteMessage, updatedContact);
                    }

                    finishMessage(remoteMessage);
                }

            } else {
                finishMessage(remoteMessage);
            }

        } else if (hasValidSender(remoteMessage) && pushMessageType >= 500 && pushMessageType <= 599) {
            // Types 500–599 go through the same user check, contact resolution and parking rule as
            // the 400 range.
            if (serviceLocator.getUserService().getUser() == null) {
                finishMessage(remoteMessage);
                return;
            }
            ContactMethod contactMethod = updatedContact != null && updatedContact.getJidContactMethod() != null ? updatedContact.getJidContactMethod() : ((ContactManager) serviceLocator.getContactService()).getContactMethod(from);

            if (contactMethod == null) {
                return;
            }

            if (contactMethod.getPersona() == null && contactMethod.getContact() == null && TextUtils.isEmpty(convId)) {
                Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                contactMethod = ContactMethodUtil.getRecipient(conversation, serviceLocator.getUserService().getUser().getCurrentPersona());
            }

            if (updatedContact == null && (contactMethod.getContact() == null || TextUtils.isEmpty(contactMethod.getContact().getId()))
                    && (contactMethod.getPersona() == null || TextUtils.isEmpty(contactMethod.getPersona().getId()))
                    && !(JidUtil.getJidType(from) == 1 && !((ContactManager) serviceLocator.getContactService()).isSyncing())) {
                queueMessage(remoteMessage, false);
            }else {
                long timestamp;
                // "ts" is parsed as a long, and a non-numeric value throws. Without it, the
                // current time is used.
                if(remoteMessage.getData().containsKey("ts")) {
                    timestamp = Long.parseLong(remoteMessage.getData().get("ts"));
                } else {
                    timestamp = System.currentTimeMillis();
                }

                LogHelper.logDebug();
                Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                serviceLocator.getUserService();
                // Only an NpConvoMessage result is handled. For a null or other result, only
                // finishMessage runs.
                Message internalMessage = MessageFactory.createNpConvoMessage(serviceLocator.getContactService(), message, messageId, from, conversation, timestamp);
                if (internalMessage != null && internalMessage instanceof NpConvoMessage) {
                    NpConvoMessage npMessage = (NpConvoMessage) internalMessage;

                    boolean shouldDisplayNotification = true;

                    // No notification when the active conversation has the same id, compared
                    // case-insensitively. The message is still passed to receiveConvoMessage.
                    Conversation activeConversation = ((ConversationController) serviceLocator.getConversationController()).activeConversation;
                    if (activeConversation != null && activeConversation.getId().equalsIgnoreCase(conversation.getId())) {
                        shouldDisplayNotification = false;
                    }

                    if (shouldDisplayNotification) {
                        ((NotificationHelper) serviceLocator.getNotificationService()).postImageMessageNotification(conversation, npMessage, fullName);
                    }

                    ((ConversationController) serviceLocator.getConversationController()).receiveConvoMessage(npMessage);
                }

                finishMessage(remoteMessage);
            }

        } else {
            // Any other type is stored through saveMessage and then finished. That includes 600
            // and above, negative values, and the 0–99, 400–499 and 500–599 ranges when the sender
            // is not valid.
            saveMessage(remoteMessage, updatedContact);

            finishMessage(remoteMessage);
        }
    }

    /**
     * Handles a direct message for one target. It resolves the sender, builds a message, and
     * notifies unless the conversation is active. Media with an asset type goes through
     * queueIncomingMessage; plain text with an id goes through receiveMessage.
     */
    public final void deliverMessage(final RemoteMessage remoteMessage, Contact updatedContact, String target) {
        int type = AppInfo.parseInt(remoteMessage.getData().get("pt"));

        String from = "";
        
        if (remoteMessage.getData().containsKey("fj")) {
            from = remoteMessage.getData().get("fj");
        }

        String mediaURL = "";
        
        if (remoteMessage.getData().containsKey("mc")) {
            mediaURL = remoteMessage.getData().get("mc");
        }

        String mediaKey = "";
        String messageId = "";
        String convId = "";
        String message = "";
        String extra = "";
        // Long.MIN_VALUE marks a missing "ts". Each call below replaces it with the current time.
        long timestamp = Long.MIN_VALUE;

        if (remoteMessage.getData().containsKey("mk")) {
            mediaKey = remoteMessage.getData().get("mk");
        }

        if (remoteMessage.getData().containsKey("mid")) {
            messageId = remoteMessage.getData().get("mid");
        }

        if (remoteMessage.getData().containsKey("cid")) {
            convId = remoteMessage.getData().get("cid");
        }

        if (remoteMessage.getData().containsKey("body")) {
            message = remoteMessage.getData().get("body");
        }

        if (remoteMessage.getData().containsKey("smsurl")) {
            extra = remoteMessage.getData().get("smsurl");
        }

        if (remoteMessage.getData().containsKey("ts")) {
            String timestampStr = remoteMessage.getData().get("ts");
            timestamp = Long.parseLong(timestampStr);
        }

        LogHelper.logDebug();

        // The sender's contact method comes from the retried contact or from the "fj" value. If
        // none is found, the method returns without finishing.
        ContactMethod contactMethod = updatedContact != null && updatedContact.getJidContactMethod() != null ? updatedContact.getJidContactMethod() : ((ContactManager) serviceLocator.getContactService()).getContactMethod(from);

        if (contactMethod == null) {
            return;
        }

        // A bare contact method without a conversation id is swapped for the conversation's
        // recipient for the current persona, as in processMessage.
        if (contactMethod.getPersona() == null && contactMethod.getContact() == null && TextUtils.isEmpty(convId)) {
            Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
            contactMethod = ContactMethodUtil.getRecipient(conversation, serviceLocator.getUserService().getUser().getCurrentPersona());
        }

        // An unmatched sender is parked on the main thread through a new handler, and
        // finishMessage is not called. The push then waits for a contact or login callback.
        if (updatedContact == null && (contactMethod.getContact() == null || TextUtils.isEmpty(contactMethod.getContact().getId()))
                && (contactMethod.getPersona() == null || TextUtils.isEmpty(contactMethod.getPersona().getId()))
                && !(JidUtil.getJidType(from) == 1 && !((ContactManager) serviceLocator.getContactService()).isSyncing())) {
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    queueMessage(remoteMessage, false);
                }
            });
        } else {
            // With media ("mc" non-empty), the message is a multimedia message whose MIME and
            // asset type come from "pt". Otherwise it is a text message, with an empty
            // conversation id when there is no conversation.
            Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);

            MessageImpl internalMessage = mediaURL != null && !TextUtils.isEmpty(mediaURL) ? new MultiMediaMessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId, conversation.getId(), contactMethod, message, true, mediaURL, extra, getMimeType2(type), getAssetTypeName(type), TextUtils.isEmpty(mediaKey) ? "" : mediaKey) : conversation != null ?
                    new MessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId, conversation.getId(), contactMethod, message, true) : new MessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId,"", contactMethod, message, true);

            Conversation activeConv = ((ConversationController) serviceLocator.getConversationController()).activeConversation;
            Objects.toString(activeConv);
            LogHelper.logDebug();
            // An empty id when there is no conversation, so it matches no active conversation.
            String convID = conversation != null ? conversation.getId() : "";

            if (activeConv != null && activeConv.getId().equals(convID)) {
                // The conversation is the active one: no notification, only update the stored message
                if (!((ConversationController) serviceLocator.getConversationController()).foreground) {
                    // For the current conversation nothing is updated while the app is in the
                    // foreground, where the chat connection delivers it.
                    if (internalMessage instanceof MultiMediaMessage && remoteMessage.getData().containsKey("tj")) {
                        // In the active conversation the message is stored only while the
                        // controller is not in the foreground. Media is stored only when it has an
                        // asset type and a "tj" key.
                        if (getAssetTypeName(type) != null) {
                            String mimeType = ((MultiMediaMessage) internalMessage).getMimeType();

                            // Only image, audio and video MIME types with a message id and a
                            // conversation are queued. Media whose MIME is "" is skipped.
                            if ((mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video")) && !TextUtils.isEmpty(messageId) && conversation != null) {
                                // The stored text is the cleaned body with everything up to the
                                // first colon removed and trimmed. Example: "Bob: look" is stored
                                // as "look". A picture notice reduced to "" by getMessageBody
                                // stays "".
                                String cleanMessage = getMessageBody(message, from, contactMethod);
                                MessagingListener conversationService = serviceLocator.getConversationController();
                                conversation.getId();
                                String text = !TextUtils.isEmpty(cleanMessage) && cleanMessage.contains(":") ? cleanMessage.substring(cleanMessage.indexOf(':') + 1).trim() : cleanMessage;
                                ((ConversationController) conversationService).queueIncomingMessage(messageId, from, target, text, mediaURL, extra, getMimeType2(type), getAssetTypeName(type), TextUtils.isEmpty(mediaKey) ? "" : mediaKey, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                            }
                        }
                    } else if (!TextUtils.isEmpty(messageId) && conversation != null) {
                        // Plain text with a message id is stored with the prefix before the first
                        // colon removed.
                        MessagingListener conversationService = serviceLocator.getConversationController();
                        ((ConversationController) conversationService).receiveMessage(messageId, conversation.getId(), !TextUtils.isEmpty(message) && message.contains(":") ? message.substring(message.indexOf(':') + 1).trim() : message, from, target, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                    }
                }
            } else {
                // The notification is chosen as follows. Media with an asset type: image goes to
                // the text notification, audio to the audio notification, video to
                // postAfterMediaLoad, and anything else to the SMS notification. Media without an
                // asset type gets the conversation notification. Text uses the SMS notification
                // when "pt" has an asset type, and the conversation notification otherwise.
                if (internalMessage instanceof MultiMediaMessage) {
                    String assetName = getAssetTypeName(type);
                    if (assetName != null) {
                        String mimeType = ((MultiMediaMessage) internalMessage).getMimeType();

                        if (mimeType.startsWith("image")) {
                            ((NotificationHelper) serviceLocator.getNotificationService()).postTextMessageNotification(conversation, internalMessage);
                        } else if (mimeType.startsWith("audio")) {
                            ((NotificationHelper) serviceLocator.getNotificationService()).postAudioNotification(conversation, internalMessage);
                        } else if (mimeType.startsWith("video")) {
                            ((NotificationHelper) serviceLocator.getNotificationService()).postAfterMediaLoad(conversation, internalMessage);
                        } else {
                            ((NotificationHelper) serviceLocator.getNotificationService()).postSmsMessageNotification(conversation, internalMessage);
                        }
                    } else {
                        getAssetTypeName(type);
                        LogHelper.logDebug();
                        ((NotificationHelper) serviceLocator.getNotificationService()).postConversationMessageNotification(conversation, internalMessage);
                    }
                } else {
                    String assetName = getAssetTypeName(type);
                    if (assetName != null) {
                        ((NotificationHelper) serviceLocator.getNotificationService()).postSmsMessageNotification(conversation, internalMessage);
                    } else {
                        getAssetTypeName(type);
                        LogHelper.logDebug();
                        ((NotificationHelper) serviceLocator.getNotificationService()).postConversationMessageNotification(conversation, internalMessage);
                    }
                }

                // After notifying, the message is stored as in the active-conversation case but
                // regardless of foreground state. Media needs a "tj" key and an asset type; text
                // needs a message id.
                if (internalMessage instanceof MultiMediaMessage && remoteMessage.getData().containsKey("tj")) {
                    String assetType = getAssetTypeName(type);
                    if (assetType != null) {
                        String mimeType = ((MultiMediaMessage) internalMessage).getMimeType();

                        // Update with conversation and media type
                        if ((mimeType.startsWith("image") || mimeType.startsWith("audio") || mimeType.startsWith("video")) && !TextUtils.isEmpty(messageId) && conversation != null) {
                            String cleanMessage = getMessageBody(message, from, contactMethod);
                            MessagingListener conversationService = serviceLocator.getConversationController();
                            conversation.getId();
                            String text = !TextUtils.isEmpty(cleanMessage) && cleanMessage.contains(":") ? cleanMessage.substring(cleanMessage.indexOf(':') + 1).trim() : cleanMessage;
                            ((ConversationController) conversationService).queueIncomingMessage(messageId, from, target, text, mediaURL, extra, getMimeType2(type), getAssetTypeName(type), TextUtils.isEmpty(mediaKey) ? "" : mediaKey, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(messageId) && conversation != null) {
                        // Update with conversation and message
                        MessagingListener conversationService = serviceLocator.getConversationController();
                        ((ConversationController) conversationService).receiveMessage(messageId, conversation.getId(), !TextUtils.isEmpty(message) && message.contains(":") ? message.substring(message.indexOf(':') + 1).trim() : message, from, target, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                    }
                }
            }
            // Reached only on the matched path, since the parked path above returns without
            // finishing.
            finishMessage(remoteMessage);
        }
    }


    /**
     * Removes the handled push, which does nothing if it was not queued, and starts the next queue
     * head. The service stops once the queue is empty. Each step recurses through processMessage,
     * so a long queue handled in one chain nests one call per entry.
     */
    public final void finishMessage(RemoteMessage remoteMessage) {
        pendingMessages.remove(remoteMessage);

        if (pendingMessages.size() > 0) {
            processMessage(pendingMessages.get(0), null);
        } else {
            LogHelper.logDebug();
            stopSelf();
        }
    }

    /**
     * Stores a push as a conversation message for a logged-in user. It posts the conversation
     * notification and stores the message only when the conversation is not the active one. It
     * never finishes or queues the push itself.
     */
    public final void saveMessage(RemoteMessage remoteMessage, Contact updatedContact) {
        int pushType = AppInfo.parseInt(remoteMessage.getData().get("pt"));

        String from = "";

        if (remoteMessage.getData().containsKey("fj")) {
            from = remoteMessage.getData().get("fj");
        }

        String mediaURL = "";

        if (remoteMessage.getData().containsKey("mc")) {
            mediaURL = remoteMessage.getData().get("mc");
        }

        String extra = "";

        if (remoteMessage.getData().containsKey("smsurl")) {
            extra = remoteMessage.getData().get("smsurl");
        }

        String mediaKey = "";
        String messageId = "";
        String toJID = "";
        String convId = "";
        String message = "";
        // As in deliverMessage, Long.MIN_VALUE marks a missing "ts".
        long timestamp = Long.MIN_VALUE;

        if (remoteMessage.getData().containsKey("mk")) {
            mediaKey = remoteMessage.getData().get("mk");
        }

        if (remoteMessage.getData().containsKey("mid")) {
            messageId = remoteMessage.getData().get("mid");
        }

        if (remoteMessage.getData().containsKey("tj")) {
            toJID = remoteMessage.getData().get("tj");
        }

        if (remoteMessage.getData().containsKey("cid")) {
            convId = remoteMessage.getData().get("cid");
        }

        if (remoteMessage.getData().containsKey("body")) {
            message = remoteMessage.getData().get("body");
        }

        if (remoteMessage.getData().containsKey("ts")) {
            String timestampStr = remoteMessage.getData().get("ts");
            timestamp = Long.parseLong(timestampStr);
        }

        if (serviceLocator.getUserService().getUser() != null) {
            ContactMethod contactMethod = updatedContact != null && updatedContact.getJidContactMethod() != null ? updatedContact.getJidContactMethod() : ((ContactManager) serviceLocator.getContactService()).getContactMethod(from);

            // Without a contact method, the push is dropped silently.
            if (contactMethod == null) {
                return;
            }

            if (contactMethod.getPersona() == null && contactMethod.getContact() == null && TextUtils.isEmpty(convId)) {
                Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                contactMethod = ContactMethodUtil.getRecipient(conversation, serviceLocator.getUserService().getUser().getCurrentPersona());
            }

            // This condition is the exact negation of the parking rule used elsewhere. When it is
            // false, saveMessage does nothing and does not queue the push.
            if (updatedContact != null || (contactMethod.getContact() != null && !TextUtils.isEmpty(contactMethod.getContact().getId()))
                    || (contactMethod.getPersona() != null && !TextUtils.isEmpty(contactMethod.getPersona().getId()))
                    || (JidUtil.getJidType(from) == 1 && !((ContactManager) serviceLocator.getContactService()).isSyncing())) {
                Conversation conversation = ((ConversationController) serviceLocator.getConversationController()).getOrCreateConversation(contactMethod);
                MessageImpl internalMessage = mediaURL != null && !TextUtils.isEmpty(mediaURL) ? new MultiMediaMessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId, conversation.getId(), contactMethod, message, true, mediaURL, extra, getMimeType2(pushType), getAssetTypeName(pushType), TextUtils.isEmpty(mediaKey) ? "" : mediaKey) : conversation != null ?
                        new MessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId, conversation.getId(), contactMethod, message, true) : new MessageImpl(TextUtils.isEmpty(messageId) ? "" : messageId,"", contactMethod, message, true);

                Conversation activeConv = ((ConversationController) serviceLocator.getConversationController()).activeConversation;
                Objects.toString(activeConv);
                LogHelper.logDebug();
                String convID = conversation != null ? conversation.getId() : "";

                // When the conversation is active, nothing is shown or stored here.
                if (activeConv == null || !activeConv.getId().equals(convID)) {
                    getAssetTypeName(pushType);
                    LogHelper.logDebug();
                    ((NotificationHelper) serviceLocator.getNotificationService()).postConversationMessageNotification(conversation, internalMessage);

                    if (internalMessage instanceof MultiMediaMessage){
                        MultiMediaMessage mmm = (MultiMediaMessage) internalMessage;

                        // Media is stored as its SMS asset text, or as the unsupported-media
                        // string when that is empty. This call does not check the message id.
                        String smsAsset = mmm.getSmsAsset() != null && mmm.getSmsAsset().length() > 0 ? mmm.getSmsAsset() : getString(R.string.unsupported_media_type_string);

                        getAssetTypeName(pushType);

                        LogHelper.logDebug();

                        MessagingListener conversationService = serviceLocator.getConversationController();
                        ((ConversationController) conversationService).receiveMessage(messageId, conversation.getId(), smsAsset, from, toJID, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                    } else {
                        // Text is stored only with a message id and a conversation, with the
                        // prefix before the first colon removed.
                        if (!TextUtils.isEmpty(messageId) && conversation!= null) {
                            getAssetTypeName(pushType);
                            LogHelper.logDebug();
                            // Update with conversation and message
                            MessagingListener conversationService = serviceLocator.getConversationController();
                            ((ConversationController) conversationService).receiveMessage(messageId, conversation.getId(), !TextUtils.isEmpty(message) && message.contains(":") ? message.substring(message.indexOf(':') + 1).trim() : message, from, toJID, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                        }
                    }
                }
            }
        }
    }

    /**
     * A sender is valid when "fj" is a non-empty JID and "body" is non-empty. It gates the 0–99,
     * 400–499 and 500–599 ranges.
     */
    public final boolean hasValidSender(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("body");
        String from = remoteMessage.getData().get("fj");

        return !TextUtils.isEmpty(from) && !TextUtils.isEmpty(message) && JidUtil.isJid(from);
    }

    /**
     * Wires the service to the application's components. When the application exists, the cast to
     * the application class fails if it is another type.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        LogHelper.logDebug();
        if (getApplication() != null) {
            // When the components are null, serviceLocator stays null and no listeners are
            // registered.
            ClientSessionManager components = ((GartaBexApplication) getApplication()).appComponents;
            serviceLocator = components;
            // The contact listener is what later retries parked pushes, and the empty event hub is
            // installed on the conversation controller.
            if (components != null) {
                ((ContactManager) components.getContactService()).addListener(contactListener);
                MessagingListener conversationService = serviceLocator.getConversationController();
                ((ConversationController) conversationService).eventHub = messageListener;
            }
        }
    }

    /**
     * Undoes the onCreate wiring by removing the contact listener and clearing the controller's
     * eventHub. It relies on serviceLocator having been set.
     */
    @Override
    public final void onDestroy() {
        LogHelper.logDebug();
        // The login listener is removed only when the flag says it was registered.
        if (loginListenerRegistered) {
            LogHelper.logDebug();
            serviceLocator.getUserService().removeListener(loginListener);
        }
        LogHelper.logDebug();
        ContactService contactService = serviceLocator.getContactService();
        ((ContactManager) contactService).removeListener(contactListener);
        ((ConversationController) serviceLocator.getConversationController()).eventHub = null;
        super.onDestroy();
    }
}
