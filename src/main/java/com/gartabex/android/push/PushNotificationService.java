/*
 * Handles push payloads delivered to a started Android service and turns each one into a call, a
 * notification or a stored chat message for the logged-in user. onStartCommand drops pushes
 * addressed to someone else and reacts to the pt type. validateContent dispatches by pt range to
 * the call logic, storeMessage, handleSingleRecipient or handleToJidList. A push whose author
 * cannot be resolved yet is parked in pendingMessages. markHandledAndContinue finishes a bundle,
 * runs the next one from the head of that queue, and stops the service once the queue is empty.
 * The api component set in onCreate supplies the user, contact, messaging, calling and
 * notification services, and the static methods read, set or delegate to the same members by
 * taking the service as an argument.
 */
package com.gartabex.android.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.GartaBexCall;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.user.UserService;

import app.core.ClientSessionManager;
import app.network.ConnectivityMonitor;
import app.notification.NotificationHelper;
import shared.core.app.push.CallTimer;
import shared.core.app.push.ConnectionListenerImpl;
import shared.core.app.push.ContactsListenerImpl;
import shared.core.app.push.LoginListenerImpl;
import shared.core.app.push.PickupReceiver;
import shared.core.app.push.PushRunnable;
import com.gartabex.util.CallerNameUtil;
import com.gartabex.util.CurrencyUtil;
import com.gartabex.util.JidUtil;
import com.gartabex.util.PhoneNumberHelper;
import app.ads4.AppInfo;
import app.ads4.ContactMethodUtil;
import helpers.ContactMethodHelper;
import com.gartabex.util.Logger;
import app.contacts.ContactManager;
import app.contacts.api.ContactListener;
import app.contacts.api.ContactService;
import app.connection.ConnectionListener;
import app.messaging2.MessagingListener;
import app.conversations.ConversationController;
import app.conversations.IncomingMessageTask;
import app.conversations.MessageFactory;
import app.auth.AuthListener;
import app.account.UserServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushNotificationService extends Service {

    /**
     * Log tag for most Logger calls here; it is the class's fully qualified name.
     */
    public static final String TAG = "com.gartabex.android.push.PushNotificationService";
    /**
     * Static handler on the main looper, created once when the class loads and shared by all
     * instances.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Application component set in onCreate; it supplies the user, contact, messaging, calling and
     * notification services. Most methods below dereference it without a null check, so they
     * depend on onCreate having found it.
     */
    public ClientSessionManager api;
    /**
     * Registered with LocalBroadcastManager for the call-picked-up action when validateContent
     * starts a call timer for an incoming call.
     */
    public BroadcastReceiver broadcastReceiver = new PickupReceiver(this);
    /**
     * Added to the contact manager in onCreate and removed in onDestroy; both steps happen only
     * when api is non-null.
     */
    public ContactListener contactsListener = new ContactsListenerImpl(this);
    /**
     * onDestroy removes this from the user service, but only while authenticated is true.
     */
    public AuthListener authListener = new LoginListenerImpl(this);
    // States
    public final List<Bundle> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * Read by onDestroy to decide whether authListener must be removed; this class itself changes
     * it only through setAuthenticated.
     */
    public boolean authenticated = false;

    /**
     * Ringing timeout for an incoming call, non-null while a timer is running. validateContent
     * starts one only when this is null, and dismiss cancels and clears it, so at most one timer
     * runs per service instance.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Installed as the network monitor's single listener in onCreate and replaced with null in
     * onDestroy.
     */
    public ConnectionListener connectionListener = new ConnectionListenerImpl(this);

    /**
     * These static accessors take the service as an explicit argument and read or write the same
     * fields the instance code uses; they add no checks of their own.
     */
    public static CountDownTimer getCountDownTimer(PushNotificationService service) {
        return service.countDownTimer;
    }

    /**
     * Returns the live queue, not a copy, so changes made through it affect the processing order
     * in markHandledAndContinue.
     */
    public static List getPendingMessages(PushNotificationService service) {
        return service.pendingMessages;
    }

    /**
     * Returns the component, which is null until onCreate sets it.
     */
    public static ClientSessionManager getApi(PushNotificationService service) {
        return service.api;
    }

    public static boolean isAuthenticated(PushNotificationService service) {
        return service.authenticated;
    }

    /**
     * Assigns the timer and returns the value passed in, the way an assignment expression would.
     * Passing null clears the slot, so the next incoming call can start a new timer.
     */
    public static CountDownTimer setCountDownTimer(PushNotificationService service, CountDownTimer countDownTimer) {
        service.countDownTimer = countDownTimer;
        return countDownTimer;
    }

    /**
     * Delegates with a null contact, so the author is looked up from the push's fj value.
     */
    public static void validateContent(PushNotificationService service, Bundle bundle) {
        service.validateContent(bundle, null);
    }

    /**
     * Delegates to dismiss, which hands the number to the calling service and cancels the ringing
     * notification and timer.
     */
    public static void dismiss(PushNotificationService service, String number) {
        service.dismiss(number);
    }

    /**
     * Delegates to markHandledAndContinue, which removes the bundle and then processes the next
     * queued one or stops the service.
     */
    public static void markHandledAndContinue(PushNotificationService service, Bundle bundle) {
        service.markHandledAndContinue(bundle);
    }

    /**
     * Replaces the component the whole service works against; the listeners onCreate installed
     * stay registered on the component that was current at that time.
     */
    public static ClientSessionManager setApi(PushNotificationService service, ClientSessionManager api) {
        service.api = api;
        return api;
    }

    /**
     * Delegates to handleMultiRecipient, which notifies for, or refreshes, a known multi-party
     * conversation.
     */
    public static void handleMultiRecipient(PushNotificationService service, String conversationId, Conversation conversation, Bundle bundle) {
        service.handleMultiRecipient(conversationId, conversation, bundle);
    }

    /**
     * Delegates with a known contact. A non-null contact with a jid contact method bypasses the fj
     * lookup, and a non-null contact also bypasses the queue-while-unresolved checks.
     */
    public static void validateContent(PushNotificationService service, Bundle bundle, Contact contact) {
        service.validateContent(bundle, contact);
    }

    /**
     * Sets the flag that onDestroy checks before removing authListener, and returns the value
     * passed in.
     */
    public static boolean setAuthenticated(PushNotificationService service, boolean authenticated) {
        service.authenticated = authenticated;
        return authenticated;
    }

    /**
     * Delegates to queueMessage; with processImmediately false, the bundle only waits in
     * pendingMessages.
     */
    public static void queueMessage(PushNotificationService service, Bundle bundle, boolean processImmediately) {
        service.queueMessage(bundle, processImmediately);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "NotificationService -> onBind");
        // Binding is not supported: this unconditionally throws, so the service is used only
        // through start intents handled by onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Entry point for each push intent. It drops pushes that are not for the current user, then
     * acts on the pt type. Type 300 refreshes the user and passes the extras to validateContent.
     * Type 200 refreshes the balance and shows an earnings notification. Any other value hands the
     * intent to a PushRunnable on the main thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without extras, skips all handling, including the wakeful
        // completion below.
        if(intent != null && intent.getExtras() != null) {
            Logger.debug(TAG, "onStartCommand");
            Bundle bundle = intent.getExtras();
            if(bundle != null && !bundle.isEmpty()) {
                // Bundles carrying an _ab key are skipped, but they still reach
                // completeWakefulIntent below.
                if(bundle.get("_ab") == null) {
                    Logger.debug(TAG, "NotificationService -> onHandleIntent() Received: " + bundle.toString());

                    // Returns false whenever api is null or nobody is logged in, so without a
                    // session every push stops here.
                    boolean isCorrectRecipient = checkCorrectRecipient(bundle);

                    if(!isCorrectRecipient) {
                        Logger.debug(TAG, "Received a push notification that are not for the current logged user.");
                        return super.onStartCommand(intent, flags, startId);
                    }

                    // Without a pt key nothing is shown; the branch below only logs.
                    if (bundle.containsKey("pt")) {
                        // pt arrives as a string, and 0 is passed as the fallback. A missing or
                        // non-numeric value therefore matches neither 300 nor 200 and takes the
                        // PushRunnable branch.
                        int pushType = AppInfo.parseIntOrDefault(bundle.getString("pt"), 0);
                        // A 300 push is acted on only with a logged-in user and a current user.
                        // Otherwise it drops to the final else and goes to PushRunnable like any
                        // other type.
                        if(pushType == 300 && api.userService.isLoggedIn()
                                && api.userService.currentUser != null) {
                            ContactService contactsApi = api.contactManager;
                            Persona persona = api.userService.currentUser.getCurrentPersona();
                            // The user is refreshed before the push content is handled.
                            // validateContent then posts the body as a plain notification and
                            // finishes the bundle.
                            api.userService.refreshUser();
                            validateContent(intent.getExtras(), null);
                        } else if (pushType == 200) {
                            // Earnings push: refresh the balance, work out the currency symbol for
                            // the user's currency type, then notify with the pushed amount.
                            Logger.debug(TAG, "Earning push type detected, message content: " + bundle);

                            // The balance is refreshed only when a user is logged in, and the
                            // currency lookup below also requires a session.
                            if (api != null && api.userService != null
                                    && api.userService.isLoggedIn()) {
                                api.userService.refreshUserBalance(0L);
                            }

                            // Stays empty when there is no current user or no currency type, and
                            // an empty symbol suppresses the notification below.
                            String currencySymbol = "";

                            UserService userService = api.userService;
                            // The cast requires the user service to be a UserServiceImpl; any
                            // other implementation throws ClassCastException here.
                            if(((UserServiceImpl) userService).currentUser != null && ((UserServiceImpl) userService).currentUser.getCurrencyType() != null) {
                                String currencyType = api.userService.currentUser.getCurrencyType();
                                try {
                                    // Currency.getInstance takes an ISO 4217 code. An unknown code
                                    // throws IllegalArgumentException, which is logged and leaves
                                    // the symbol empty. For a known code, getSymbol uses the
                                    // default locale: "USD" gives "$" in a US English locale, and
                                    // the code itself can come back when the locale has no symbol.
                                    currencySymbol = Currency.getInstance(currencyType).getSymbol();
                                } catch (Exception e) {
                                    Logger.error(TAG, e);
                                }
                                // Falls back to CurrencyUtil when the JDK gives no symbol.
                                if (TextUtils.isEmpty(currencySymbol)) {
                                    currencySymbol = CurrencyUtil.getCurrencySymbol(currencyType);
                                }
                            }

                            // The notification needs both an amt value and a symbol; a missing amt
                            // skips it. amt is parsed as a double, so "2.50" becomes 2.5, and a
                            // non-numeric amt throws NumberFormatException.
                            if (bundle.containsKey("amt") && !currencySymbol.isEmpty()) {
                                double earnedAmount = Double.valueOf(bundle.getString("amt"));
                                Logger.debug(TAG, "Earning Push now lets Create a notification, currencySymbol: " + currencySymbol + ", earnedAmount: " + earnedAmount);
                                ((NotificationHelper) api.getNotificationService()).showEarningNotification(currencySymbol, earnedAmount);
                            }
                        } else {
                            // Any other type is wrapped in a PushRunnable and posted to the main
                            // looper. Because onStartCommand itself runs on that thread, the
                            // runnable runs only after this method returns.
                            new Handler(getMainLooper()).post(new PushRunnable(this, intent));
                            WakefulBroadcastReceiver.completeWakefulIntent(intent);
                        }
                    } else {
                        // Only logs. The log call reads the messaging service's connection state,
                        // so it also needs api to be set.
                        Logger.debug("NotificationService -> onHandleIntent()", "aborting displaying notification since the xmpp is connected " + api.messagingService.isConnected());
                    }
                }
            }

            // Releases the wake lock that WakefulBroadcastReceiver.startWakefulService attached to
            // this intent; for an intent not started that way, it does nothing and returns false.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        // Both exits return the superclass's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Checks whether the push notification is addressed to the logged in user.
     * @param bundle message content
     * @return true if this is the correct recipient, otherwise false
     */
    private boolean checkCorrectRecipient(Bundle bundle) {
        // Rejects by default, and only a logged-in session can accept. Without a tj key, the push
        // is accepted. With tj, a single recipient must equal the current persona's jid address,
        // ignoring case, while two or more recipients are accepted without comparing any of them.
        boolean isCorrectRecipient = false;

        if(api != null && api.userService.isLoggedIn()) {
            isCorrectRecipient = true;
            if(bundle.containsKey("tj")) {
                // tj may be a String or an ArrayList; any other value type is rejected below.
                if( bundle.get("tj") instanceof String ) {
                    Logger.debug(TAG, "checkCorrectRecipient extras.get(PUSH_MESSAGE_KEY_TO_JID) instanceof String");
                    String toJidRawString = bundle.getString("tj");
                    if(!TextUtils.isEmpty(toJidRawString)) {
                        // The recipients may come as a "[a,b,...]" string
                        if(toJidRawString.startsWith("[") && toJidRawString.endsWith("]")) {
                            // Brackets are stripped everywhere in the string, which is then split
                            // on commas without trimming. "[a@x,b@x]" gives two entries and is
                            // accepted. "[]" gives one empty entry, which the emptiness test
                            // rejects. "[ a@x]" keeps the leading space and fails the comparison.
                            String toJidRawStringCorrected = toJidRawString.replace("[", "").replace("]", "");
                            String[] toJidArray = toJidRawStringCorrected.split(",");
                            Logger.debug(TAG, "checkCorrectRecipient toJidArray: " + Arrays.toString(toJidArray) + ", toJidArray.length: " + toJidArray.length);
                            if(toJidArray.length > 0) {
                                // Only a single-entry list is compared with the user's address.
                                if(toJidArray.length == 1) {
                                    String toJid = toJidArray[0];
                                    // The comparison ignores case. It relies on currentUser and
                                    // the current persona being non-null once isLoggedIn() is true.
                                    if (TextUtils.isEmpty(toJid) || !toJid.equalsIgnoreCase(api.userService.currentUser.getCurrentPersona().getJidContactMethod().getAddress())) {
                                        isCorrectRecipient = false;
                                    }
                                }
                            } else {
                                isCorrectRecipient = false;
                            }
                        } else {
                            Logger.debug(TAG, "checkCorrectRecipient is not an array, toJidRawString: " + toJidRawString);
                            // A plain string is compared whole with the user's address;
                            // "Alice@Host" matches "alice@host".
                            if (TextUtils.isEmpty(toJidRawString) || !toJidRawString.equalsIgnoreCase(api.userService.currentUser.getCurrentPersona().getJidContactMethod().getAddress())) {
                                isCorrectRecipient = false;
                            }
                        }
                    } else {
                        // An empty tj string rejects the push.
                        isCorrectRecipient = false;
                    }

                } else if ( bundle.get("tj") instanceof ArrayList ) {

                    // The same one-versus-many rule applies to a real string list, and an empty
                    // list rejects.
                    ArrayList<String> toList = bundle.getStringArrayList("tj");

                    Logger.debug(TAG, "checkCorrectRecipient toList: " + toList + ", toList.size(): " + toList.size());
                    if(toList.size() > 0) {
                        if(toList.size() == 1) {
                            String toJid = toList.get(0);
                            if (TextUtils.isEmpty(toJid) || !toJid.equalsIgnoreCase(api.userService.currentUser.getCurrentPersona().getJidContactMethod().getAddress())) {
                                isCorrectRecipient = false;
                            }
                        }
                    } else {
                        isCorrectRecipient = false;
                    }
                } else {
                    isCorrectRecipient = false;
                }
            }
            Logger.debug(TAG, "checkCorrectRecipient isCorrectRecipient: " + isCorrectRecipient);
        }

        return isCorrectRecipient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "NotificationService -> onCreate()");
        // load API
        if (getApplication() != null) {
            // The cast requires the application object to be this app's application class;
            // otherwise it throws ClassCastException. A null appComponents leaves api null, and
            // checkCorrectRecipient then rejects every push.
            api = ((GartaBexApplication) getApplication()).appComponents;
            // setup listeners
            if (api != null) {
                // Registered here and removed in onDestroy under the same api null check.
                api.contactManager.addListener(contactsListener);
                // The connectivity monitor holds a single listener field, so this replaces any
                // previous listener. onDestroy sets it back to null.
                MessagingListener messagingApi = api.messagingService;
                ((ConnectivityMonitor) api.getNetworkMonitor()).listener = connectionListener;
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "NotificationService -> onDestroy()");

        // authListener is removed only when the authenticated flag is set.
        if(authenticated) {
            Logger.debug(TAG, "onDestroy() -> unRegisterAuthenticationListener");
            api.userService.removeListener(authListener);
        }

        // onCreate registered these listeners only when api was set.
        if (api != null) {
            Logger.debug(TAG, "onDestroy() -> unregisterContactsListener");
            api.contactManager.removeListener(contactsListener);
            ((ConnectivityMonitor) api.getNetworkMonitor()).listener = null;
        }

        super.onDestroy();
    }

    /**
     * Parks a bundle in pendingMessages unless that same instance is already present, then
     * optionally runs it through validateContent right away. A bundle queued with
     * processImmediately false waits until markHandledAndContinue reaches it at the head of the
     * queue, or until something queues it again with true.
     */
    public final void queueMessage(Bundle bundle, boolean processImmediately) {
        // This check keeps a bundle from being listed twice when validateContent parks it again on
        // a later attempt.
        if(!pendingMessages.contains(bundle)) {
            pendingMessages.add(bundle);
        }

        // Processing happens even when the bundle was already queued.
        if (processImmediately) {
            processBundle(bundle);
        }
    }

    /**
     * Runs a queued bundle with no known contact, so the author is looked up again from fj.
     */
    public final void processBundle(Bundle bundle) {
        validateContent(bundle, null);
    }

    /**
     * Removes the finished bundle, then starts the next one from the head of the queue; when the
     * queue is empty, the service stops itself. Draining is recursive: a queued bundle that
     * finishes synchronously calls back here, so a long run of handled bundles builds a deep call
     * chain.
     */
    public final void markHandledAndContinue(Bundle bundle) {
        // A bundle that was never queued is simply not found, and the service can still stop if
        // the queue is empty.
        pendingMessages.remove(bundle);
        // If the head bundle is still unresolved, validateContent parks it again without finishing
        // it. The chain ends there, and the service keeps running with the queue intact.
        if(pendingMessages.size() > 0) {
            processBundle(pendingMessages.get(0));
        } else {
            Logger.debug(TAG, "markMessageHandledAndContinue() -> stopSelf()");
            stopSelf();
        }
    }

    /**
     * Builds a message from the push and stores it through the conversation controller, showing the
     * unknown-media notification unless its conversation is open. It does not finish the push;
     * callers do.
     */
    public void storeMessage(Bundle messageContent, Contact contact) {
        // Each string field falls back to an empty string when its key is absent; the type falls
        // back to 0.
        int pushMessageType = AppInfo.parseIntOrDefault(messageContent.getString("pt"), 0);
        String fromJid = messageContent.containsKey("fj") ? messageContent.getString("fj") : "";
        String mimeType = messageContent.containsKey("mc") ? messageContent.getString("mc") : "";
        String mediaThumbnailUrl = messageContent.containsKey("smsurl") ? messageContent.getString("smsurl") : "";
        String messageKey = messageContent.containsKey("mk") ? messageContent.getString("mk") : "";
        String messageId = messageContent.containsKey("mid") ? messageContent.getString("mid") : "";
        // Bundle.getString returns null when tj holds a list rather than a string, so these two
        // become null in that case. Both hold the same value; toJidRawString only decides whether
        // the author is re-resolved below.
        String toJid = messageContent.containsKey("tj") ? messageContent.getString("tj") : "";
        String toJidRawString = messageContent.containsKey("tj") ? messageContent.getString("tj") : "";
        String smsText = messageContent.containsKey("body") ? messageContent.getString("body") : "";
        // Long.MIN_VALUE marks a missing ts and is swapped for the current time when the message
        // is saved. A ts that is not a number throws NumberFormatException.
        long timeStamp = Long.parseLong(messageContent.getString("ts", String.valueOf(Long.MIN_VALUE)));

        // Without a current user, nothing is stored.
        if(api.userService.currentUser != null) {

            ContactMethod originatorContactMethod = null;

            // A supplied contact's jid contact method takes precedence over looking up fj.
            if(contact != null && contact.getJidContactMethod() != null)
                originatorContactMethod = contact.getJidContactMethod();
            else
                originatorContactMethod = api.contactManager.getContactMethod(fromJid);

            // An unknown author ends processing here; each caller in this class still finishes the
            // bundle afterwards.
            if(originatorContactMethod == null)
                return;

            // Unknown author without recipients: resolve the author through the conversation
            if(originatorContactMethod.getPersona() == null
                    && originatorContactMethod.getContact() == null
                    && TextUtils.isEmpty(toJidRawString)) {
                Conversation conversation = api.messagingService.getOrCreateConversation(originatorContactMethod);
                Persona currentPersona = api.userService.currentUser.getCurrentPersona();
                originatorContactMethod = ContactMethodUtil.getRecipient(conversation, currentPersona);
            }

            // The message is stored only when the author is resolvable. That means a supplied
            // contact, a contact or persona with an id, or an fj of JidUtil type 1 while contacts
            // are not syncing. Otherwise the method returns having done nothing.
            if (contact != null || (originatorContactMethod.getContact() != null && !TextUtils.isEmpty(originatorContactMethod.getContact().getId())) ||
                    (originatorContactMethod.getPersona() != null && !TextUtils.isEmpty(originatorContactMethod.getPersona().getId())) ||
                    (JidUtil.getJidType(fromJid) == 1 && !api.contactManager.isSyncing())) {
                Conversation conversation = api.messagingService.getOrCreateConversation(originatorContactMethod);
                MessageImpl message;
                // A non-empty mc value makes a multimedia message carrying the thumbnail URL, the
                // mapped mime type and asset type, and the media key; otherwise a plain text
                // message is built.
                if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                    message = new MultiMediaMessageImpl(
                            TextUtils.isEmpty(messageId) ? "" : messageId,
                            conversation.getId(),
                            originatorContactMethod,
                            smsText,
                            true,
                            mimeType,
                            mediaThumbnailUrl,
                            getMimeType2(pushMessageType),
                            getMessageType2(pushMessageType),
                            TextUtils.isEmpty(messageKey) ? "" : messageKey
                    );
                } else {

                    if (conversation != null) {
                        message = new MessageImpl(
                                TextUtils.isEmpty(messageId) ? "" : messageId,
                                conversation.getId(),
                                originatorContactMethod,
                                smsText,
                                true);
                    } else {
                        // Without a conversation the conversation id is left blank
                        message = new MessageImpl(
                                TextUtils.isEmpty(messageId) ? "" : messageId,
                                "",
                                originatorContactMethod,
                                smsText,
                                true);
                    }
                }

                // For the conversation that is currently open, nothing is notified or saved here.
                Conversation mOpenConvo = api.messagingService.activeConversation;
                Logger.debug(TAG, "appAPI.getMessageService().getOpenConversation() " + mOpenConvo);

                String conversationId = "";

                if (conversation != null)
                    conversationId = conversation.getId();

                // Only notify for a conversation that is not currently open
                if (mOpenConvo == null || !mOpenConvo.getId().equals(conversationId)) {

                    Logger.debug(TAG, "appAPI.getNotificationHandler().createUnknownMediaMessageNotification, getMessageType(pushMessageType): " + getMessageType2(pushMessageType));
                    ((NotificationHelper) api.getNotificationService()).postConversationMessageNotification(conversation, message);

                    // For multimedia, the saved text is the SMS asset when present; otherwise it
                    // is the localized unsupported-media string.
                    if (message instanceof MultiMediaMessage) {
                        MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
                        String messageToSave;
                        if (multiMediaMessage.getSmsAsset() != null && multiMediaMessage.getSmsAsset().length() > 0)
                            messageToSave = multiMediaMessage.getSmsAsset();
                        else
                            messageToSave = getString(R.string.unsupported_media_type_string);

                        Logger.debug(TAG, "appAPI.getMessageService().saveTextMessageFromPush, getMessageType(pushMessageType): " + getMessageType2(pushMessageType) + ", messageToSave: " + messageToSave);
                        // The pushed timestamp is used, or the current time when ts was missing.
                        api.messagingService.receiveMessage(messageId, conversation.getId(), messageToSave, fromJid, toJid, timeStamp == Long.MIN_VALUE ? System.currentTimeMillis() : timeStamp);

                    } else if (!TextUtils.isEmpty(messageId) && conversation != null) {

                        Logger.debug(TAG, "appAPI.getMessageService().saveTextMessageFromPush, getMessageType(pushMessageType): " + getMessageType2(pushMessageType) + ", !TextUtils.isEmpty(messageId) && conversation != null");

                        // Keeps the text after the first colon, trimmed, so "Alice: hi there"
                        // becomes "hi there". Text without a colon is saved as an empty string,
                        // whereas handleSingleRecipient keeps such text whole.
                        String messageText = (!TextUtils.isEmpty(smsText) && smsText.contains(":")) ? smsText.substring(smsText.indexOf(":")+1).trim() : "";
                        api.messagingService.receiveMessage(messageId, conversation.getId(), messageText, fromJid, toJid, timeStamp == Long.MIN_VALUE ? System.currentTimeMillis() : timeStamp);
                    }
                }
            }
        }
    }

    public final String getMimeType2(int pushMessageType) {
        if (pushMessageType > 0) {
            switch (pushMessageType) {
                case 1: //photo
                    return "image/jpeg";
                case 5: //stickers lol
                case 7: //stickers
                    return "image/png";
                case 2: //audio
                    return "audio/mp4";
                case 3: //video
                    return "video/*";
                case 4: //gif
                    return "image/gif";
            }
            return "";
        }
        return "";
    }

    /**
     * Maps the push type to an asset-type name. Negative types and 0, 1, 3 and 4 give Message; 5
     * gives StickersLol, 7 gives Stickers, and 2 gives WalkieTalkie. Any other non-negative value
     * returns null, including 6 and the 3xx and 4xx types that reach storeMessage.
     * handleSingleRecipient and handleMultiRecipient treat null as unknown media and post the
     * generic conversation notification.
     */
    public final String getMessageType2(int pushMessageType) {
        if (pushMessageType >= 0) {
            switch (pushMessageType) {
                case 0: //text message
                    return ImageLoaderService.MultiMediaAssetType.Message.toString();
                case 1: //photo
                    return ImageLoaderService.MultiMediaAssetType.Message.toString();
                case 5: //stickers lol
                    return ImageLoaderService.MultiMediaAssetType.StickersLol.toString();
                case 7: //stickers
                    return ImageLoaderService.MultiMediaAssetType.Stickers.toString();
                case 2: //audio
                    return ImageLoaderService.MultiMediaAssetType.WalkieTalkie.toString();
                case 3: //video
                case 4: //gif
                    return ImageLoaderService.MultiMediaAssetType.Message.toString();
            }
            return null;
        }
        return ImageLoaderService.MultiMediaAssetType.Message.toString();
    }

    /**
     * Dispatches one push bundle by its pt range. For 300-399, 300 posts the body while other
     * types are stored. 100-199 carry caller fields. 0-99 are chat messages routed by recipient,
     * and 400-499 and 500-599 are further message kinds. Anything else, including a 0-99, 4xx or
     * 5xx push that fails hasValidContent, falls through to storeMessage. Paths end by finishing
     * the bundle through markHandledAndContinue, parking it with queueMessage while the author is
     * unknown, or returning early without touching the queue.
     */
    public final void validateContent(final Bundle messageContent, Contact contact) {
        Logger.debug(TAG, "validateMessageNotificationContent(messageContent) -> " + hasValidContent(messageContent));

        int pushMessageType = AppInfo.parseIntOrDefault(messageContent.getString("pt"), 0);
        String badgeValue = messageContent.containsKey("badge") ? messageContent.getString("badge") : "";
        String soundValue = messageContent.containsKey("sound") ? messageContent.getString("sound") : "";
        String fromJid = messageContent.containsKey("fj") ? messageContent.getString("fj") : "";
        String mimeType = messageContent.containsKey("mc") ? messageContent.getString("mc") : "";
        String fromDisplayName = messageContent.containsKey("fdn") ? messageContent.getString("fdn"):"";
        String threadID = messageContent.containsKey("th") ? messageContent.getString("th") : "";
        String messageKey = messageContent.containsKey("mk") ? messageContent.getString("mk") : "";
        String messageId = messageContent.containsKey("mid") ? messageContent.getString("mid") : "";
        String toJid = messageContent.containsKey("tj") ? messageContent.getString("tj") : "";
        String toJidRawString = messageContent.containsKey("tj") ? messageContent.getString("tj") : "";
        String smsText = messageContent.containsKey("body") ? messageContent.getString("body") : "";

        // Type 300 posts the body as a plain notification, and any other 3xx type is stored
        // through storeMessage; both finish the bundle.
        if (pushMessageType >= 300 && pushMessageType <= 399) {
            String message = messageContent.containsKey("body") ? messageContent.getString("body") : "";
            String conversationId = messageContent.containsKey("cid") ? messageContent.getString("cid") : "";

            if(pushMessageType == 300) {
                ((NotificationHelper) api.getNotificationService()).postReceiveNotification(message);
            } else {
                storeMessage(messageContent, contact);
            }

            markHandledAndContinue(messageContent);
        } else if (pushMessageType >= 100 && pushMessageType <= 199) {
            // For calls the caller comes either as a jid (fj) or as a number (fn)
            String callerDisplayName = messageContent.getString("body");
            // If fj is absent, the number comes from fn; with neither key, the caller number is
            // null.
            String callerNumber = messageContent.containsKey("fj") ? messageContent.getString("fj") : messageContent.getString("fn");

            // A bare number gets "@" and a fixed domain appended to form a jid. The test looks
            // only at whether fn is non-empty, so a non-jid fj value is suffixed too when fn is
            // also present.
            if(!JidUtil.isJid(callerNumber) && messageContent.containsKey("fn") && !TextUtils.isEmpty(messageContent.getString("fn"))) {
                callerNumber = callerNumber.concat("@").concat("relay.example");
            }

            // Element 0 of the split is the local number used for the restricted-number test.
            String[] numberAndExt = JidUtil.splitJid(callerNumber);

            boolean isRestricted;
            // Restricted callers are normalized to a "+"-prefixed jid and later shown with the
            // restricted_caller string instead of the pushed name. They also skip the
            // queue-while-unresolved check below.
            if(CallerNameUtil.isRestrictedNumber(numberAndExt[0])) {
                if(!callerNumber.startsWith("+"))
                    callerNumber = "+".concat(callerNumber);

                if(!JidUtil.isJid(callerNumber))
                    callerNumber = callerNumber.concat("@").concat("relay.example");

                isRestricted = true;
            } else {
                isRestricted = false;
            }
            Logger.debug(TAG, "calling from number: " + callerNumber);

            messageContent.getString("cr");
            messageContent.getString("fdn");
            String pid = messageContent.getString("pid");
            String channel = messageContent.getString("ch");

            // Without a current user, the push returns without being finished, so a bundle that is
            // queued stays queued.
            if (api.userService.currentUser == null)
                return;

            // An incoming call (type 100) needs a non-empty fn, body, pid and ch. A 100 push
            // missing any of them falls through to the shared path below, where only types 101 and
            // 102 have a branch that finishes the bundle.
            if (pushMessageType == 100) {
                String callerNameKey = messageContent.getString("body");
                String callerNumberKey = messageContent.getString("fn");
                String payloadIdKey = messageContent.getString("pid");
                String channelKey = messageContent.getString("ch");

                if (!TextUtils.isEmpty(callerNumberKey) &&
                        !TextUtils.isEmpty(callerNameKey) &&
                        !TextUtils.isEmpty(payloadIdKey) &&
                        !TextUtils.isEmpty(channelKey)) {

                    // Unless incoming calls are allowed (2), it returns here without marking the push handled.
                    if(api.storage.getIncomingCallsPermission() != 2)
                        return;

                    // Show the contact's name instead of a plain number
                    if (PhoneNumberHelper.isPhoneNumber(callerDisplayName)) {
                        // A display name that is itself a phone number is replaced with the
                        // matching contact's display string when one is found.
                        ContactMethod callerContactMethod = api.contactManager.findContactMethod(callerDisplayName);

                        if (callerContactMethod != null)
                            callerDisplayName = callerContactMethod.getDisplayString();
                    }

                    // Without a usable network, only a caller notification is shown and no timer is
                    // started.
                    if (((ConnectivityMonitor) api.getNetworkMonitor()).isNetworkUsable()) {
                        // The call starts in the INCOMING state, with the current time as its
                        // start time and the pushed pid and ch values.
                        api.callingService.startCall(
                                GartaBexCall.CallState.INCOMING,
                                callerNumber,
                                isRestricted ? getResources().getString(R.string.restricted_caller) : callerDisplayName,
                                System.currentTimeMillis(),
                                pid,
                                channel);

                        // A timer already running for an earlier call is left alone, so a second
                        // incoming call neither restarts it nor registers the pick-up receiver
                        // again.
                        if (countDownTimer == null) {
                            // CallTimer is built with the service, the values 40000 and 10000, and
                            // the caller number; dismiss cancels it.
                            countDownTimer = new CallTimer(this, 40000L, 10000L, callerNumber);
                            countDownTimer.start();
                            // The pick-up receiver is registered only alongside a new timer.
                            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.gartabex.android.CALL_PICKED_UP"));
                        }
                    } else {
                        ((NotificationHelper) api.getNotificationService()).postReceiveNotification(callerDisplayName);
                    }
                    // Both the network and no-network outcomes finish the bundle here.
                    markHandledAndContinue(messageContent);
                    return;
                }
            }

            // Type 103 is finished with no other action.
            if (pushMessageType == 103) {
                markHandledAndContinue(messageContent);
            } else {
                // Type 101 first hands the number to dismiss, which cancels the ringing
                // notification and the timer.
                if (pushMessageType == 101)
                    dismiss(callerNumber);

                String messageBody = messageContent.getString("body");
                // Makes the same fj-then-fn choice as above, but reads it raw, so it holds the
                // value before any suffix was added.
                String fromDisplay = messageContent.getString(messageContent.containsKey("fj") ? "fj" : "fn");
                messageContent.getString("pid");
                messageContent.getString("ch");

                // Requires a caller value and a body; otherwise the failure branch at the end
                // posts the body as a notification.
                if (!TextUtils.isEmpty(fromDisplay) && !TextUtils.isEmpty(messageBody) && callerNumber != null) {
                    Logger.debug(TAG, "validateCallingNotificationContent true");

                    ContactMethod contactMethod;
                    if (contact != null && contact.getJidContactMethod() != null) {
                        contactMethod = contact.getJidContactMethod();
                    } else {
                        ContactManager contactsService = api.contactManager;
                        // An address containing "@" is looked up exactly; a bare number is
                        // searched for.
                        contactMethod = callerNumber.contains("@") ? contactsService.getContactMethod(callerNumber) : contactsService.findContactMethod(callerNumber);

                        if(contactMethod == null) {
                            Logger.debug(TAG, "isRestricted " + isRestricted);
                            // An unknown caller is created as a PSTN mobile contact method, so the
                            // checks below have an object to read.
                            contactMethod = contactsService.getOrCreateContactMethod(null, callerNumber, ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
                            Logger.debug(TAG, "CONTACT METHOD " + contactMethod.getDisplayString());
                        }
                    }

                    // Queue the push while the caller cannot be resolved
                    if (contact == null
                            && (contactMethod.getContact() == null || TextUtils.isEmpty(contactMethod.getContact().getId()))
                            && (contactMethod.getPersona() == null || TextUtils.isEmpty(contactMethod.getPersona().getId()))
                            && (!PhoneNumberHelper.isPhoneNumber(JidUtil.getLocalPart(callerNumber)) || api.contactManager.isSyncing())
                            && !isRestricted) {
                        // Parks the push when no contact, contact id or persona id is known, and
                        // the caller's local part is not a phone number or contacts are syncing.
                        // Restricted callers are not parked. For example, an unsaved plain phone
                        // number while contacts are idle is not parked and goes on to the
                        // missed-call or voicemail branch.
                        queueMessage(messageContent, false);
                    } else if (pushMessageType == 101) {
                        Logger.debug(TAG, "onIncomingMissedCall " + (contactMethod == null) + " " + contactMethod.getAddress());
                        ConversationController messageService = api.messagingService;
                        // A conversation is attached to the missed-call notification only when
                        // message history exists with the caller, so none is created otherwise.
                        Conversation convo = messageService.hasMessagesWith(contactMethod) ? messageService.getOrCreateConversation(contactMethod) : null;
                        ((NotificationHelper) api.getNotificationService()).postMissedCallNotification(contactMethod, convo, callerNumber);
                        markHandledAndContinue(messageContent);
                    } else if (pushMessageType == 102) {
                        if(!isRestricted) {
                            Logger.debug(TAG, "onIncomingVoiceMail " + (contactMethod == null) + " " + contactMethod.getAddress());

                            // mc is passed as the voicemail mime type, mk as its URL, and cid as
                            // the call id, which is empty when missing.
                            String voiceMailMimeType = messageContent.getString("mc");
                            String voiceMailUrl = messageContent.getString("mk");

                            String callId = messageContent.containsKey("cid") ? messageContent.getString("cid") : "";
                            ((NotificationHelper) api.getNotificationService()).postVoicemailNotification(contactMethod, voiceMailMimeType, voiceMailUrl, callId);
                        } else {
                            Logger.debug(TAG, "onIncomingVoiceMail " + (contactMethod == null) + " " + contactMethod.getAddress());

                            String voiceMailMimeType = messageContent.getString("mc");
                            String voiceMailUrl = messageContent.getString("mk");

                            String callId = messageContent.containsKey("cid") ? messageContent.getString("cid") : "";
                            ((NotificationHelper) api.getNotificationService()).postVoicemailNotification(contactMethod, voiceMailMimeType, voiceMailUrl, callId);
                        }
                        markHandledAndContinue(messageContent);

                        // The call logs are refreshed only while the app is in the foreground, and
                        // only after the push is finished.
                        if (api.isInForeground())
                            api.callingService.refreshCallLogs();
                    }
                } else {
                    // Failure path: the body, if any, is posted as a plain notification before the
                    // bundle is finished.
                    Logger.debug(TAG, "validateCallingNotificationContent() -> failed");

                    if (!TextUtils.isEmpty(callerDisplayName))
                        ((NotificationHelper) api.getNotificationService()).postReceiveNotification(callerDisplayName);

                    markHandledAndContinue(messageContent);
                }
            }
        } else if (hasValidContent(messageContent) && pushMessageType >= 0 && pushMessageType <= 99) {

            // Chat messages: the tj value decides between one recipient and a list.
            String message = messageContent.getString("body");

            // Without a current user, the bundle is neither handled nor finished.
            if (api.userService.currentUser != null) {
                Logger.debug(TAG, "handleIncomingMessage() -> " + message + " | queue size: " + pendingMessages.size());

                // A tj holding something other than a String or an ArrayList matches neither
                // branch below, and the bundle is left unfinished.
                if(messageContent.containsKey("tj")) {
                    if (messageContent.get("tj") instanceof String) {
                        Logger.debug(TAG, "pushMessageType: " + pushMessageType + " , messageContent.getString(PUSH_MESSAGE_KEY_TO_JID): " + messageContent.getString("tj"));

                        // An empty tj is still handled as a single recipient, with an empty
                        // recipient string.
                        if(TextUtils.isEmpty(messageContent.getString("tj"))) {
                            Logger.debug(TAG, "handleMessageWithSingleRecipient messageContent.getString(PUSH_MESSAGE_KEY_TO_JID) - 1: " + messageContent.getString("tj"));
                            handleSingleRecipient(messageContent, contact, messageContent.getString("tj"));
                        } else {
                            // The recipients may come as a "[a,b,...]" string
                            String toJidValue = messageContent.getString("tj");
                            // A bracketed string is split the same way as in
                            // checkCorrectRecipient: "[a@x,b@x]" becomes a two-entry list and goes
                            // to handleToJidList.
                            if(toJidValue.startsWith("[") && toJidValue.endsWith("]")) {
                                String toJidRawStringCorrected = toJidValue.replace("[", "").replace("]", "");
                                String[] toJidArray = toJidRawStringCorrected.split(",");
                                Logger.debug(TAG, "toJidArray: " + Arrays.toString(toJidArray) + ", toJidArray.length: " + toJidArray.length);
                                handleToJidList(messageContent, contact, Arrays.asList(toJidArray));
                            } else {
                                Logger.debug(TAG, "handleMessageWithSingleRecipient toJidRawString: " + toJidValue);
                                handleSingleRecipient(messageContent, contact, toJidValue);
                            }
                        }

                    } else if (messageContent.get("tj") instanceof ArrayList) {
                        // A real string list from the bundle goes straight to handleToJidList.
                        Logger.debug(TAG, "pushMessageType: " + pushMessageType + " , messageContent.getStringArrayList(PUSH_MESSAGE_KEY_TO_JID): " + messageContent.getStringArrayList("tj").size());
                        handleToJidList(messageContent, contact, messageContent.getStringArrayList("tj"));
                    }
                } else {
                    // With no tj key, getString returns null, so the single-recipient path
                    // receives null as the recipient.
                    handleSingleRecipient(messageContent, contact, messageContent.getString("tj"));
                }
            }
        } else if (hasValidContent(messageContent) && pushMessageType >= 400 && pushMessageType <= 499) {
            // For type 4xx, the group and sender ids must both be present for the message to be
            // stored.
            String groupId = messageContent.getString("gid");
            String senderId = messageContent.getString("sid");

            // Without a current user, the bundle is finished without storing anything.
            if (api.userService.currentUser != null) {
                Logger.debug(TAG, "handleIncomingMessage() -> " + smsText + " | queue size: " + pendingMessages.size());

                ContactMethod authorContactMethod = null;

                if(contact != null && contact.getJidContactMethod() != null)
                    authorContactMethod = contact.getJidContactMethod();
                else
                    authorContactMethod = api.contactManager.getContactMethod(fromJid);

                // An unknown author returns without finishing the bundle.
                if(authorContactMethod == null)
                    return;

                // Unknown author without recipients: resolve the author through the conversation
                if(authorContactMethod.getPersona() == null
                        && authorContactMethod.getContact() == null
                        && TextUtils.isEmpty(toJidRawString)) {
                    Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);
                    Persona currentPersona = api.userService.currentUser.getCurrentPersona();
                    authorContactMethod = ContactMethodUtil.getRecipient(conversation, currentPersona);
                }

                // Queue the push while the author cannot be resolved
                if (contact == null
                        && (authorContactMethod.getContact() == null || TextUtils.isEmpty(authorContactMethod.getContact().getId()))
                        && (authorContactMethod.getPersona() == null || TextUtils.isEmpty(authorContactMethod.getPersona().getId()))
                        && (JidUtil.getJidType(fromJid) != 1 || api.contactManager.isSyncing())) {
                    // Uses the same parking rule as handleSingleRecipient: no contact, no contact
                    // or persona id, and an fj that is not of JidUtil type 1 or contacts that are
                    // syncing.
                    queueMessage(messageContent, false);
                } else {

                    Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);

                    // Storage requires gid, sid and a conversation, and the bundle is finished
                    // either way. storeMessage resolves the author again itself.
                    if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(senderId) && conversation != null) {
                        storeMessage(messageContent, contact);
                    }

                    markHandledAndContinue(messageContent);
                }
            } else {
                markHandledAndContinue(messageContent);
            }
        }
        else if (hasValidContent(messageContent) && pushMessageType >= 500 && pushMessageType <= 599) {
            // For type 5xx, the author is resolved and the push is parked if still unknown.
            // Otherwise a conversation message is built through MessageFactory, a notification is
            // posted unless its conversation is open, and the message is handed to the messaging
            // service.
            ContactMethod authorContactMethod = null;

            if(contact != null && contact.getJidContactMethod() != null)
                authorContactMethod = contact.getJidContactMethod();
            else
                authorContactMethod = api.contactManager.getContactMethod(fromJid);

            // An unknown author returns without finishing the bundle.
            if(authorContactMethod == null)
                return;

            // Unknown author without recipients: resolve the author through the conversation
            if(authorContactMethod.getPersona() == null
                    && authorContactMethod.getContact() == null
                    && TextUtils.isEmpty(toJidRawString)) {
                Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);
                Persona currentPersona = api.userService.currentUser.getCurrentPersona();
                authorContactMethod = ContactMethodUtil.getRecipient(conversation, currentPersona);
            }

            // Queue the push while the author cannot be resolved
            if (contact == null
                    && (authorContactMethod.getContact() == null || TextUtils.isEmpty(authorContactMethod.getContact().getId()))
                    && (authorContactMethod.getPersona() == null || TextUtils.isEmpty(authorContactMethod.getPersona().getId()))
                    && (JidUtil.getJidType(fromJid) != 1 || api.contactManager.isSyncing())) {
                queueMessage(messageContent, false);
            } else {

                // Defaults to the current time. A ts value replaces it and must be numeric, or
                // parsing throws NumberFormatException.
                long timestamp = System.currentTimeMillis();
                if (messageContent.containsKey("ts")) {
                    timestamp = Long.parseLong(messageContent.getString("ts"));
                }

                Logger.debug(TAG, "timestamp " + timestamp);

                Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);

                // The factory result may be null or another Message type. Only an NpConvoMessage
                // is notified and received, but the bundle is finished in every case.
                Message convoMessage = MessageFactory.createNpConvoMessage(api.contactManager, smsText, messageId, fromJid, conversation, timestamp);

                if(convoMessage != null && convoMessage instanceof NpConvoMessage) {
                    // Notify only when the conversation is not open
                    NpConvoMessage npConvoMessage = (NpConvoMessage) convoMessage;
                    Conversation mOpenConvo = api.messagingService.activeConversation;

                    // Conversation ids are compared ignoring case here, while the other
                    // open-conversation checks use equals.
                    if (mOpenConvo == null || !mOpenConvo.getId().equalsIgnoreCase(conversation.getId())) {
                        ((NotificationHelper) api.getNotificationService()).postImageMessageNotification(conversation, npConvoMessage, fromDisplayName);
                    }

                    ConversationController messageService = api.messagingService;
                    // Receiving is skipped once the network executor is shut down; by then the
                    // notification above has already been posted.
                    if (!messageService.networkExecutor.isShutdown()) {
                        messageService.receiveConvoMessage(npConvoMessage);
                    }
                }

                markHandledAndContinue(messageContent);
            }
        } else {
            // This catch-all covers types outside the ranges above, such as 200 or 600, and
            // in-range 0-99, 4xx or 5xx pushes that fail hasValidContent. For example, a type 50
            // push with an empty body lands here, goes through storeMessage and is finished.
            storeMessage(messageContent, contact);
            markHandledAndContinue(messageContent);
        }
    }

    /**
     * Handle content whose recipients come as a list
     * @param messageContent
     * @param contact
     * @param toJidList
     */
    public final void handleToJidList(Bundle messageContent, Contact contact, List<String> toJidList) {
        // A null or empty list is only logged, and the bundle is not finished.
        if(toJidList != null && toJidList.size() > 0) {
            if(toJidList.size() == 1) {
                Logger.debug(TAG, "handleToJidArrayList messageContent.getStringArrayList(PUSH_MESSAGE_KEY_TO_JID).get(0): " + toJidList.get(0));
                // One entry is treated exactly like a plain tj string.
                handleSingleRecipient(messageContent, contact, toJidList.get(0));
            } else {
                // Group message: queue it and refresh the conversation in the background
                String conversationID = messageContent.containsKey("cid") ? messageContent.getString("cid") : "";

                // Without a cid, a multi-recipient push is neither queued nor finished.
                if(!TextUtils.isEmpty(conversationID)) {
                    Logger.debug(TAG, "handleToJidArrayList This is a group message, Let's refresh the conversation from MHS or check memory. messageContent: " + messageContent + ", conversationID: " + conversationID);

                    // The bundle is parked first, and IncomingMessageTask receives the same Bundle
                    // instance. Since removal matches by identity, only that instance can finish
                    // the parked push.
                    queueMessage(messageContent, false);

                    ConversationController messageService = api.messagingService;
                    if (!messageService.networkExecutor.isShutdown()) {
                        // The task runs on the messaging service's network executor; if that
                        // executor is shut down, the bundle stays parked.
                        messageService.networkExecutor.execute(new IncomingMessageTask(messageService, conversationID, messageContent));
                    }
                }
            }
        } else {
            Logger.debug(TAG, "handleToJidArrayList toJidList is null or size 0: " + toJidList);
        }
    }

    /**
     * Handles a chat push with one recipient. It resolves the author and parks the bundle if the
     * author is unknown. Otherwise it builds a message object, posts the matching notification
     * unless the conversation is open, saves the message, and finishes the bundle. Unlike
     * storeMessage, the fields here have no empty-string defaults, so a missing key yields null.
     */
    public final void handleSingleRecipient(Bundle messageContent, Contact contact, String toJidRawString) {
        int pushMessageType = AppInfo.parseIntOrDefault(messageContent.getString("pt"), 0);

        String message = messageContent.getString("body");
        String pushConversationId = messageContent.getString("cid");
        String fromJid = messageContent.getString("fj");
        String mimeType = messageContent.getString("mc");
        String smsUrl = messageContent.containsKey("smsurl") ? messageContent.getString("smsurl") : "";
        String messageMediaKey = messageContent.getString("mk");
        String messageId = messageContent.getString("mid");
        // As in storeMessage, a missing ts becomes Long.MIN_VALUE and is replaced by the current
        // time on save.
        long timestamp = Long.parseLong(messageContent.getString("ts", String.valueOf(Long.MIN_VALUE)));

        Logger.debug(TAG, "handleMessageWithSingleRecipient toJid: " + toJidRawString);

        ContactMethod authorContactMethod = contact != null && contact.getJidContactMethod() != null ? contact.getJidContactMethod() : api.contactManager.getContactMethod(fromJid);

        // An unknown fj author returns without finishing the bundle.
        if(authorContactMethod == null)
            return;

        // Unknown author without a conversation id: resolve the author through the conversation
        if(authorContactMethod.getPersona() == null
                && authorContactMethod.getContact() == null
                && TextUtils.isEmpty(pushConversationId)) {
            // Here the trigger is an empty cid rather than an empty tj, and the author is replaced
            // by the conversation's recipient for the current persona.
            Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);
            Persona currentPersona = api.userService.currentUser.getCurrentPersona();
            authorContactMethod = ContactMethodUtil.getRecipient(conversation, currentPersona);
        }

        // Queue the push while the author cannot be resolved
        if (contact == null
                && (authorContactMethod.getContact() == null || TextUtils.isEmpty(authorContactMethod.getContact().getId()))
                && (authorContactMethod.getPersona() == null || TextUtils.isEmpty(authorContactMethod.getPersona().getId()))
                && (JidUtil.getJidType(fromJid) != 1 || api.contactManager.isSyncing())) {
            // A parked bundle stays in pendingMessages until it is processed again.
            queueMessage(messageContent, false);
        } else {
            Conversation conversation = api.messagingService.getOrCreateConversation(authorContactMethod);
            MessageImpl receivedMessage;

            if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                receivedMessage = new MultiMediaMessageImpl(
                        TextUtils.isEmpty(messageId) ? "" : messageId,
                        conversation.getId(),
                        authorContactMethod,
                        message,
                        true,
                        mimeType,
                        smsUrl,
                        getMimeType2(pushMessageType),
                        getMessageType2(pushMessageType),
                        TextUtils.isEmpty(messageMediaKey) ? "" : messageMediaKey
                );
            } else {

                if (conversation != null) {
                    receivedMessage = new MessageImpl(
                            TextUtils.isEmpty(messageId) ? "" : messageId,
                            conversation.getId(),
                            authorContactMethod,
                            message,
                            true);
                } else {
                    // Without a conversation the conversation id is left blank
                    receivedMessage = new MessageImpl(
                            TextUtils.isEmpty(messageId) ? "" : messageId,
                            "",
                            authorContactMethod,
                            message,
                            true);
                }
            }

            Conversation openConversation = api.messagingService.activeConversation;
            Logger.debug(TAG, "handleMessageWithSingleRecipient appAPI.getMessageService().getOpenConversation() " + openConversation);

            String conversationId = "";

            if (conversation != null)
                conversationId = conversation.getId();

            // For the open conversation, no notification is posted, and the message is saved only
            // while the messaging service reports no connection.
            if (openConversation != null && openConversation.getId().equals(conversationId)) {
                // Conversation is open: only store the message while disconnected
                if (!api.messagingService.isConnected()) {
                    // Saving multimedia requires a tj key, a known asset type, and an image, audio
                    // or video mime type; other multimedia is not saved.
                    if(receivedMessage instanceof MultiMediaMessage && messageContent.containsKey("tj")) {
                        if (getMessageType2(pushMessageType) != null) {

                            String messageMimeType = ((MultiMediaMessage) receivedMessage).getMimeType();

                            if (messageMimeType.startsWith("image") ||
                                    messageMimeType.startsWith("audio") ||
                                    messageMimeType.startsWith("video")) {
                                if(!TextUtils.isEmpty(messageId) && conversation!= null) {
                                    // resolveText returns "" for a number's "sent you a picture"
                                    // notice and the full text otherwise; that text is then cut
                                    // after its first colon.
                                    String messageToSave = resolveText(message, fromJid, authorContactMethod);
                                    String messageText = (!TextUtils.isEmpty(messageToSave) && messageToSave.contains(":")) ? messageToSave.substring(messageToSave.indexOf(":")+1).trim() : messageToSave;
                                    // Media goes through queueIncomingMessage with the mapped mime
                                    // and asset types and the media key, while plain text uses
                                    // receiveMessage.
                                    api.messagingService.queueIncomingMessage(messageId, fromJid, toJidRawString, messageText, mimeType, smsUrl, getMimeType2(pushMessageType), getMessageType2(pushMessageType), !TextUtils.isEmpty(messageMediaKey) ? messageMediaKey : "", timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                                }
                            }
                        }
                    } else if(!TextUtils.isEmpty(messageId) && conversation!= null) {
                        // Plain text keeps everything after the first colon, trimmed. "Bob: see
                        // you" saves "see you", and text without a colon is saved whole.
                        String messageText = (!TextUtils.isEmpty(message) && message.contains(":")) ? message.substring(message.indexOf(":")+1).trim() : message;
                        api.messagingService.receiveMessage(messageId, conversation.getId(), messageText, fromJid, toJidRawString, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                    }
                }
            } else {

                // The notification is chosen by mime prefix: image uses the text-message
                // notification, audio the audio one, video the one posted after media load, and
                // anything else the SMS one. A null asset type falls back to the generic
                // conversation notification.
                if(receivedMessage instanceof MultiMediaMessage) {
                    if (getMessageType2(pushMessageType) != null) {

                        String messageMimeType = ((MultiMediaMessage) receivedMessage).getMimeType();

                        if (messageMimeType.startsWith("image")) {
                            ((NotificationHelper) api.getNotificationService()).postTextMessageNotification(conversation, receivedMessage);
                        } else if (messageMimeType.startsWith("audio")) {
                            ((NotificationHelper) api.getNotificationService()).postAudioNotification(conversation, receivedMessage);
                        } else if (messageMimeType.startsWith("video")) {
                            ((NotificationHelper) api.getNotificationService()).postAfterMediaLoad(conversation, receivedMessage);
                        } else {
                            ((NotificationHelper) api.getNotificationService()).postSmsMessageNotification(conversation, receivedMessage);
                        }
                    } else {
                        Logger.debug(TAG, "appAPI.getNotificationHandler().createUnknownMediaMessageNotification, getMessageType(pushMessageType): " + getMessageType2(pushMessageType));
                        ((NotificationHelper) api.getNotificationService()).postConversationMessageNotification(conversation, receivedMessage);
                    }
                } else {
                    // Plain text with a known asset type gets the SMS notification.
                    if(getMessageType2(pushMessageType) != null) {
                        ((NotificationHelper) api.getNotificationService()).postSmsMessageNotification(conversation, receivedMessage);
                    } else {
                        Logger.debug(TAG, "appAPI.getNotificationHandler().createUnknownMediaMessageNotification, getMessageType(pushMessageType): " + getMessageType2(pushMessageType));
                        ((NotificationHelper) api.getNotificationService()).postConversationMessageNotification(conversation, receivedMessage);
                    }
                }

                // Store the message locally
                if(receivedMessage instanceof MultiMediaMessage && messageContent.containsKey("tj")) {
                    // The saving rules match the open-conversation case above.
                    if (getMessageType2(pushMessageType) != null) {

                        String messageMimeType = ((MultiMediaMessage) receivedMessage).getMimeType();

                        if (messageMimeType.startsWith("image") ||
                                messageMimeType.startsWith("audio") ||
                                messageMimeType.startsWith("video")) {
                            if(!TextUtils.isEmpty(messageId) && conversation!= null) {
                                String messageToSave = resolveText(message, fromJid, authorContactMethod);
                                String messageText = (!TextUtils.isEmpty(messageToSave) && messageToSave.contains(":")) ? messageToSave.substring(messageToSave.indexOf(":")+1).trim() : messageToSave;
                                api.messagingService.queueIncomingMessage(messageId, fromJid, toJidRawString, messageText, mimeType, smsUrl, getMimeType2(pushMessageType), getMessageType2(pushMessageType), !TextUtils.isEmpty(messageMediaKey) ? messageMediaKey : "", timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                            }
                        }
                    }
                } else if(!TextUtils.isEmpty(messageId) && conversation!= null) {
                    String messageText = (!TextUtils.isEmpty(message) && message.contains(":")) ? message.substring(message.indexOf(":")+1).trim() : message;
                    api.messagingService.receiveMessage(messageId, conversation.getId(), messageText, fromJid, toJidRawString, timestamp == Long.MIN_VALUE ? System.currentTimeMillis() : timestamp);
                }
            }
            // The bundle is finished whether or not anything was saved.
            markHandledAndContinue(messageContent);
        }
    }

    /**
     * Returns the text unchanged, or an empty string when a number's message is only a
     * "sent you a picture" notice.
     */
    public final String resolveText(String textMessage, String fromJid, ContactMethod contactMethod) {
        // text drops everything up to the first colon. The picture-notice test looks at text,
        // while the returned value is the untouched textMessage.
        String text = (!TextUtils.isEmpty(textMessage) && textMessage.contains(":")) ? textMessage.substring(textMessage.indexOf(":")+1).trim() : textMessage;

        // Only jid-shaped senders are inspected; an fj without "@" returns the input unchanged.
        if(fromJid.contains("@")) {
            int addressType = JidUtil.getJidType(fromJid);
            // Senders of JidUtil type 1 are checked by number: the text must start with the number
            // part of the jid.
            if (addressType == 1) {
                String[] numberAndExt = JidUtil.splitJid(fromJid);
                String startAddress = numberAndExt[0];

                if (text.contains(startAddress) && (text.indexOf(startAddress) == 0)) {
                    String[] subsString = null;

                    try {
                        // String.split treats the number as a regular expression. A leading "+" is
                        // a dangling quantifier and throws PatternSyntaxException, which is caught
                        // and logged, leaving subsString null.
                        subsString = text.split(startAddress);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    // For example, the number 15551234567 and the text "15551234567 sent you a
                    // picture" split into "" and " sent you a picture", so an empty string is
                    // returned.
                    if (subsString != null && subsString.length > 1 && subsString[1].trim().startsWith("sent you a picture")) {
                        return "";
                    }
                }
            } else if (JidUtil.getJidType(fromJid) == 0) {
                // Display name of the author
                String startAddress = "";

                // The persona's display name is preferred over the contact's; with neither, the
                // name stays empty.
                if (contactMethod != null && contactMethod.getPersona() != null && !TextUtils.isEmpty(contactMethod.getPersona().getDisplayName()))
                    startAddress = contactMethod.getPersona().getDisplayName();
                else if (contactMethod != null && contactMethod.getContact() != null && !TextUtils.isEmpty(contactMethod.getContact().getDisplayName()))
                    startAddress = contactMethod.getContact().getDisplayName();

                if (!TextUtils.isEmpty(text) && text.contains(startAddress) && (text.indexOf(startAddress) == 0)) {
                    String[] subsString = null;

                    try {
                        subsString = text.split(startAddress);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }
        }

        return textMessage;
    }

    /**
     * Notifies for a message in an already known multi-party conversation, or refreshes that
     * conversation when it is open. It neither saves the message nor touches pendingMessages.
     */
    public final void handleMultiRecipient(String conversationId, Conversation conversation, Bundle messageContent) {
        int pushMessageType = AppInfo.parseIntOrDefault(messageContent.getString("pt"), 0);

        String message = messageContent.getString("body");
        messageContent.getString("cid");
        String fromJid = messageContent.getString("fj");
        String mimeType = messageContent.getString("mc");
        String smsUrl = messageContent.containsKey("smsurl") ? messageContent.getString("smsurl") : "";
        String messageMediaKey = messageContent.getString("mk");
        String messageId = messageContent.getString("mid");

        Logger.debug(TAG, "handleMessageWithMultiRecipient conversation: " + conversation);

        // A null conversation ends the method with nothing done.
        if(conversation != null) {

            Logger.debug(TAG, "handleMessageWithMultiRecipient conversation: " + conversation + ", conversation ID: " + conversationId + ", messageContent: " + messageContent);

            // The author is looked up from fj only, and must be one of the conversation's contact
            // methods to go further.
            ContactMethod authorContactMethod = api.contactManager.getContactMethod(fromJid);

            // Only handle messages whose author is a participant of the conversation
            if (authorContactMethod != null && ContactMethodHelper.containsContactMethod(conversation.getContactMethods(), authorContactMethod)) {

                Logger.debug(TAG, "handleMessageWithMultiRecipient pushFromJid: " + fromJid + ", authorContactMethod: " + authorContactMethod);

                MessageImpl receivedMessage;

                // The message object is built only for the notification, using the same
                // multimedia-or-text rule as the other handlers.
                if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                    receivedMessage = new MultiMediaMessageImpl(
                            TextUtils.isEmpty(messageId) ? "" : messageId,
                            conversation.getId(),
                            authorContactMethod,
                            message,
                            true,
                            mimeType,
                            smsUrl,
                            getMimeType2(pushMessageType),
                            getMessageType2(pushMessageType),
                            TextUtils.isEmpty(messageMediaKey) ? "" : messageMediaKey
                    );
                } else {
                    receivedMessage = new MessageImpl(
                            TextUtils.isEmpty(messageId) ? "" : messageId,
                            conversation.getId(),
                            authorContactMethod,
                            message,
                            true);
                }

                Conversation openConversation = api.messagingService.activeConversation;
                Logger.debug(TAG, "handleMessageWithMultiRecipient appAPI.getMessageService().getOpenConversation() " + openConversation);

                // An open conversation is refreshed instead of notified
                if (openConversation != null && openConversation.getId().equals(conversationId)) {

                    if (conversationId.equalsIgnoreCase(openConversation.getId())) {
                        Logger.debug(TAG, "appAPI.getMessageService().refreshConversation, conversationid: " + conversationId);
                        // refreshConversation is a static call on the controller class, given the
                        // messaging service and the conversation.
                        ConversationController.refreshConversation(api.messagingService, conversation);
                    }
                } else {
                    // The notification is chosen by the same mime-prefix rules as in
                    // handleSingleRecipient.
                    if (receivedMessage instanceof MultiMediaMessage) {
                        if (getMessageType2(pushMessageType) != null) {
                            String messageMimeType = ((MultiMediaMessage) receivedMessage).getMimeType();

                            if (messageMimeType.startsWith("image")) {
                                ((NotificationHelper) api.getNotificationService()).postTextMessageNotification(conversation, receivedMessage);
                            } else if (messageMimeType.startsWith("audio")) {
                                ((NotificationHelper) api.getNotificationService()).postAudioNotification(conversation, receivedMessage);
                            } else if (messageMimeType.startsWith("video")) {
                                ((NotificationHelper) api.getNotificationService()).postAfterMediaLoad(conversation, receivedMessage);
                            } else {
                                ((NotificationHelper) api.getNotificationService()).postSmsMessageNotification(conversation, receivedMessage);
                            }
                        } else {
                            Logger.debug(TAG, "appAPI.getNotificationHandler().createUnknownMediaMessageNotification, getMessageType(pushMessageType): " + getMessageType2(pushMessageType));
                            ((NotificationHelper) api.getNotificationService()).postConversationMessageNotification(conversation, receivedMessage);
                        }
                    } else {
                        if(getMessageType2(pushMessageType) != null) {
                            ((NotificationHelper) api.getNotificationService()).postSmsMessageNotification(conversation, receivedMessage);
                        } else {
                            Logger.debug(TAG, "appAPI.getNotificationHandler().createUnknownMediaMessageNotification, getMessageType(pushMessageType): " + getMessageType2(pushMessageType));
                            ((NotificationHelper) api.getNotificationService()).postConversationMessageNotification(conversation, receivedMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when body and fj are non-empty and fj passes JidUtil.isJid. The 0-99, 4xx and
     * 5xx paths require it.
     */
    public final boolean hasValidContent(Bundle message) {
        String pushMessage = message.getString("body");
        String pushFromJid = message.getString("fj");
        // For example, a body of "hi" with an empty fj fails, and so does a non-empty fj that
        // JidUtil does not accept as a jid.
        return !TextUtils.isEmpty(pushFromJid) && !TextUtils.isEmpty(pushMessage) && JidUtil.isJid(pushFromJid);
    }

    /**
     * Cancels the call notifications and the call timer.
     */
    public final void dismiss(String number) {
        // Passes the number to the calling service's switchCallByAddress, then cancels the
        // notification with id 1339 and the call timer.
        api.callingService.switchCallByAddress(number);
        ((NotificationHelper) api.getNotificationService()).notificationManager.cancel(1339);
        // Clearing the field lets the next incoming call start a fresh timer and register the
        // pick-up receiver again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
