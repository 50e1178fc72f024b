/*
 * Keeps the current persona's conversations in memory, in step with the local message store, the
 * chat connection and the server's history API, and reports every change to UI listeners. Chat
 * callbacks queue their work on messageExecutor, networkExecutor or conversationExecutor, turn
 * events into messages, file them under a conversation found or created from the participants'
 * jids, save them and post one notifier per listener through uiDispatcher. Outgoing text, media
 * and game moves pass through sendMessageToConversation or sendGameMove onto messageExecutor,
 * which starts paused and is resumed by onConnected. History syncs run as HistorySyncTask on a
 * single-thread executor and feed each server page to processConversationsResponse, which merges
 * it with the stored conversations. The conversation list is guarded by conversationsLock, the
 * listener lists by their own monitors, the sending flag by stateLock, and store reloads by the
 * controller's monitor.
 */
package app.conversations;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.services.BackgroundMessagingService;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Message;
import com.gartabex.data.NpConvoMessage;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.impl.ContactImpl;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.GameMessageImpl;
import com.gartabex.data.impl.MessageContentImpl;
import com.gartabex.data.impl.MessageImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.data.impl.PendingMultiMediaMessage;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.data.impl.PersonaImpl;
import com.gartabex.data.impl.UserImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.messaging.GameService;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.NetworkMonitor;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.ConversationsResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.SerialExecutor;
import com.gartabex.util.ServerClock;
import com.gartabex.util.StringUtils;

import app.account.ContactBlockManager;
import app.audio.AudioFocusManager;
import app.lifecycle.CallStateListener;
import app.analytics.AnalyticsProvider;
import app.session.SessionHolder;
import app.api.ApiProvider;
import app.auth.BlockContext;
import helpers.ContactMethodHelper;
import app.contacts.ContactManager;
import app.contacts.api.ContactListener;
import app.contacts.api.ContactService;
import app.database.MessageStore;
import app.ads4.AppInfo;
import app.messaging.XmppMessageWrapper;
import app.messaging2.ConversationEventHub;
import app.messaging2.ConversationListener;
import app.messaging2.MessagingListener;
import app.network.ConnectivityMonitor;
import app.gartabex.GartabexApiClient;
import app.notification.NotificationHelper;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;
import app.settings.SettingsStore;
import app.contactmethods.ContactMethodsSource;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public final class ConversationController implements MessagingListener, MessageWrapper.SendListener,
        ConversationImpl.UpdateListener, ContactListener, AppServices.LifecycleListener,
        AppServices.NetworkListener, ConnectivityListener {
    public static final int DEBUG_TRACE;
    /**
     * processConversationsResponse looks up unknown participant jids in batches once at least this
     * many have been collected; with fewer, one matchJidContacts call covers them all. For
     * example, 10 unknown jids go in a single call, while 11 go in two batches of 10 and 1.
     */
    private static final int BULK_RECIPIENT_THRESHOLD = 11;
    /**
     * Slice length for that batched lookup. For 25 jids the loop takes subList(0,10),
     * subList(10,20) and subList(20,25), clamping the last end index to the list size, and stops
     * once the end index reaches the size.
     */
    private static final int BULK_BATCH_SIZE = 10;
    /**
     * destroy resets this to -1 together with lastSyncTimestamp.
     */
    public long lastResponseTimestamp;
    /**
     * destroy cancels refreshTask and then this timer, setting both fields to null.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * The conversation the user has open. setActiveConversation only sets it while it is null, and
     * clearActiveConversation, closeConversation and destroy clear it; incoming messages from
     * others for this conversation are counted in unreadCounts rather than in the stored unread
     * count.
     */
    public Conversation activeConversation;
    // true while the app is in the foreground
    public boolean foreground;
    /**
     * Cleared and dropped together with promoNotes when the active conversation is cleared.
     */
    public ArrayList<Message> promoMessages;
    public ConversationEventHub eventHub;
    /**
     * Loaded lazily from settings by the first send that uses emoji replacement, then kept. Each
     * key is an emoji code that sendTextMessage checks against its own fixed list; each value
     * holds the words that stand for that code.
     */
    public HashMap<String, ArrayList<String>> emojiAliases;
    /**
     * The current persona's jid contact method. sendQueuedMessages sets it, and
     * getOrCreateConversation and createConversation fill it lazily; its address is compared
     * case-insensitively with from addresses to tell this user's own messages from those of
     * others.
     */
    public ContactMethod selfContactMethod;
    /**
     * Monitor for sendInProgress, taken in setSending and in the check inside sendQueuedMessages.
     */
    public final Object stateLock;
    /**
     * True from the moment sendQueuedMessages queues a login until that login task ends, so a
     * second call in the meantime doesn't queue another one; setSending(false) in the error,
     * disconnect and background paths lets the next call try again.
     */
    public boolean sendInProgress;
    /**
     * Matches a run of trailing periods, commas, exclamation or question marks. sendTextMessage
     * strips it before comparing a word with the aliases and appends it again after the word or
     * emoji, so "lol!!" is compared as "lol" and keeps its "!!".
     */
    public Pattern trailingPunctuationPattern;
    /**
     * onBackground and onConnected queue this on messageExecutor while the app is in the
     * background, so it takes its turn after the tasks already queued there.
     */
    public final Runnable periodicFlushTask;
    /**
     * True while a history sync is queued or running. onCreateComplete and networkConnected use
     * compareAndSet(false, true), so a second trigger doesn't queue another sync while one is
     * pending; processConversationsResponse, onDisconnected and destroy set it back to false.
     */
    public AtomicBoolean syncRunning;
    /**
     * Set true by loadConversations once the stored conversations are in memory. receiveMessage
     * calls getAndSet(true) so only the first message after a reset triggers a load;
     * syncConversations and destroy replace the flag object with a new false one.
     */
    public AtomicBoolean historyLoaded;
    /**
     * Response timestamp of the last server history page processed, also saved per persona through
     * settings. It is -1 until a page arrives and again after destroy; sendQueuedMessages restores
     * it from settings before logging in.
     */
    public long lastSyncTimestamp;
    /**
     * Monitor for the conversations list and for the local-copy search in
     * processConversationsResponse.
     */
    public final Object conversationsLock;
    /**
     * Serves as the monitor for pendingConversationIds in setActiveConversation and destroy, and
     * destroy clears it as well.
     */
    public final ArrayList pendingLock;
    /**
     * Conversation ids for which the first open with messages posts a one-time notifier;
     * setActiveConversation removes the id, so the notifier fires once per id.
     */
    public final HashSet pendingConversationIds;
    /**
     * Messages gathered for the failed-delivery notification: markPendingMessagesFailed adds
     * stored ones and onSendMessageFailed adds failures that happen in the background. The list is
     * emptied after each summary and when the app comes to the foreground.
     */
    public final List<Message> failedMessages;
    /**
     * Keyed by Conversation with Integer values. Counts messages from others that arrived while
     * that conversation was the active one, kept apart from the stored nr_of_unread_messages
     * column that incrementUnreadCount raises for other conversations.
     */
    public final ConcurrentHashMap unreadCounts;
    public String placeholder;
    /**
     * Notes reported as analytics events when the active conversation is cleared, one event per
     * note, after which the stack is emptied and set to null.
     */
    public Stack<String> promoNotes;
    public SettingsStore settings;
    /**
     * Cast to ConversationDatabase wherever it is used; incrementUnreadCount, timestampUpdated and
     * updateTopic also lock on it around their own SQLite work.
     */
    public final MessageStore database;
    public ApiProvider apiClient;
    public UserService userService;
    public ContactService contactRepository;
    public MessageWrapper messageWrapper;
    /**
     * Runs network calls, store writes and incoming-message tasks; both SerialExecutors wrap it.
     * destroy sets it to null.
     */
    public ExecutorService networkExecutor;
    /**
     * Listener callbacks go through here: each notify method posts one notifier runnable per
     * listener rather than calling the listener on the worker thread.
     */
    public TaskExecutor uiDispatcher;
    /**
     * UI listeners, guarded by the list's own monitor while notifiers are posted and while
     * listeners are added or removed.
     */
    public final List<ConversationListener> listeners;
    /**
     * notifyIncomingMessage calls these synchronously on the thread that handled the message; in
     * this class it does so only after incrementUnreadCount returns true.
     */
    public final List<CallStateListener> secondaryListeners;
    /**
     * In-memory conversations, re-sorted by addOrUpdateConversation and by timestampUpdated, the
     * latter newest activity first. syncConversations(true) swaps in a new synchronized list, so
     * code must read the field again rather than keep an old reference.
     */
    public List<Conversation> conversations;
    /**
     * A single thread, so history syncs run one after another; destroy stops it with shutdownNow.
     */
    public ExecutorService historyExecutor;
    public ImageLoaderService imageLoader;
    /**
     * Declared as AudioFocusManager but cast to NotificationHelper by destroy and by the
     * failed-delivery notification in markPendingMessagesFailed.
     */
    public final AudioFocusManager notifier;
    public final AnalyticsProvider analytics;
    /**
     * Wraps networkExecutor; conversation opening, closing, reloading and send preparation are
     * queued here.
     */
    public final SerialExecutor conversationExecutor;
    /**
     * Also wraps networkExecutor but starts paused: incoming message handling, game moves and
     * MessageSendTask wait here until onConnected resumes it, and onDisconnected,
     * onConnectionError and periodicFlushTask pause it again.
     */
    public final SerialExecutor messageExecutor;
    public final UrlHelper urlHelper;
    /**
     * Conversations whose other party last reported the Active chat state; any other state removes
     * the conversation, and onDisconnected resets the list.
     */
    public ArrayList activeConversations;
    // ids of conversations whose whole history has already been fetched
    public final ArrayList syncedConversationIds;
    /**
     * Set when a history sync gets no usable response; the next networkConnected then queues a
     * forced full sync instead of an incremental one.
     */
    public AtomicBoolean fullSyncNeeded;
    public NetworkMonitor networkMonitor;
    public AtomicBoolean refreshing;
    /** Set by the compose screens when they hand a new conversation to its screen. */
    public final AtomicBoolean openingConversation = new AtomicBoolean(false);
    /**
     * Cast to ContactBlockManager in sendMessageToConversation to split recipients into blocked
     * and allowed.
     */
    public final BlockContext blockContext;
    /**
     * Cast to ContactMethodHelper to build conversation topics from several members.
     */
    public ContactMethodsSource topicProvider;

    static {
        DEBUG_TRACE = 0;
    }

    /**
     * Stores the collaborators, registers as send listener with the chat wrapper and as contact
     * listener, sets up the executors, marks sends left over in the store as failed and, when a
     * user is logged in, loads the stored conversations at once.
     */
    public ConversationController(SettingsStore settingsStore, MessageStore messageStore, ApiProvider apiProvider,
            UserService userService1, ContactService contactService, MessageWrapper wrapper,
            ExecutorService executorService, TaskExecutor taskExecutor, ImageLoaderService imageLoaderService,
            UrlHelper helper, AudioFocusManager audioFocusManager, NetworkMonitor monitor,
            AnalyticsProvider analyticsProvider, ContactMethodsSource contactMethodsSource, BlockContext context) {
        new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        stateLock = new Object();
        sendInProgress = false;
        trailingPunctuationPattern = Pattern.compile("[.,!?]+$");
        // disconnects once the app is in the background
        periodicFlushTask = new Runnable() {
            @Override
            public final void run() {
                ConversationController controller = ConversationController.this;
                // Checked again when the task runs: if the app came back to the foreground or the
                // connection dropped while the task waited in the queue, nothing is done.
                if (!controller.foreground && controller.isConnected()) {
                    ConversationController controller1 = ConversationController.this;
                    if (controller1.messageWrapper != null) {
                        // The sending flag is cleared before disconnecting, so the next
                        // sendQueuedMessages call can start a fresh login.
                        controller1.setSending(false);
                        ((XmppMessageWrapper) ConversationController.this.messageWrapper).disconnect();
                        LogHelper.logDebug();
                        // Pausing after the disconnect keeps later sends queued until onConnected
                        // resumes the executor.
                        ConversationController.this.messageExecutor.pause();
                    }
                }
            }
        };
        syncRunning = new AtomicBoolean(false);
        historyLoaded = new AtomicBoolean(false);
        lastSyncTimestamp = -1L;
        conversationsLock = new Object();
        pendingLock = new ArrayList<>();
        pendingConversationIds = new HashSet<>();
        failedMessages = new ArrayList<>();
        unreadCounts = new ConcurrentHashMap<>();
        placeholder = "null";
        promoNotes = null;
        settings = settingsStore;
        database = messageStore;
        apiClient = apiProvider;
        userService = userService1;
        contactRepository = contactService;
        messageWrapper = wrapper;
        networkExecutor = executorService;
        uiDispatcher = taskExecutor;
        listeners = new ArrayList<>();
        secondaryListeners = new ArrayList<>();
        conversations = new ArrayList<>();
        // The chat wrapper keeps a plain listener list; the contains check keeps this controller
        // from being registered twice, which would deliver every send callback twice.
        XmppMessageWrapper xmppWrapper = (XmppMessageWrapper) messageWrapper;
        if (!xmppWrapper.listeners.contains(this)) {
            xmppWrapper.listeners.add(this);
        }
        ((ContactManager) contactRepository).addListener(this);
        historyExecutor = Executors.newSingleThreadExecutor();
        imageLoader = imageLoaderService;
        notifier = audioFocusManager;
        analytics = analyticsProvider;
        // Both serial executors share the injected executor service; messageExecutor is paused
        // straight away so nothing is sent before onConnected.
        conversationExecutor = new SerialExecutor(executorService);
        messageExecutor = new SerialExecutor(executorService);
        messageExecutor.pause();
        urlHelper = helper;
        activeConversations = new ArrayList<>();
        syncedConversationIds = new ArrayList<>();
        fullSyncNeeded = new AtomicBoolean(false);
        networkMonitor = monitor;
        refreshing = new AtomicBoolean(false);
        blockContext = context;
        // Runs with notify false, before any conversation is loaded: stored messages in status 2,
        // the status sendMessageToConversation gives a send made while connected, are counted and
        // set to status 3 on the loaded copies, with no notifiers and no notification.
        markPendingMessagesFailed(false);
        // Loads stored conversations right away for a logged-in user, so the list is populated
        // before any sync or incoming message.
        if (userService1.isLoggedIn()) {
            loadConversations(userService1.getUser().getCurrentPersona());
        }
        // Set after the initial load; loadConversations builds no topics, so it doesn't need the
        // topic provider.
        topicProvider = contactMethodsSource;
    }

    /**
     * Returns the text of a primitive member; missing keys, JSON null, objects and arrays give
     * null. A number or boolean comes back as its text, so {"gameID": 7} yields "7".
     */
    public static String getStringOrNull(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element != null && !(element instanceof JsonNull) && element instanceof JsonPrimitive) {
            return element.getAsString();
        }
        return null;
    }

    /**
     * Resolves the author jid to a contact method and builds a media message with status 4, the
     * value computeMessageStatus gives a message from another party that this user hasn't read.
     */
    public static Message createIncomingMultiMediaMessage(ConversationController controller, String messageId,
            String conversationId, String authorJid, String text, String mediaUrl, String mediaSmsUrl,
            String mimeType, String assetType, String mediaKey) {
        ContactMethod method = ((ContactManager) controller.contactRepository).getContactMethod(authorJid);
        MessageImpl impl = new MultiMediaMessageImpl(messageId, conversationId, method, text, true, mediaUrl,
                mediaSmsUrl, mimeType, assetType, mediaKey);
        impl.setMessageStatus(4);
        return impl;
    }

    /**
     * Same as the media version for plain text: the author is resolved from the jid and the status
     * is 4.
     */
    public static Message createIncomingMessage(ConversationController controller, String messageId,
            String conversationId, String authorJid, String text) {
        ContactMethod method = ((ContactManager) controller.contactRepository).getContactMethod(authorJid);
        MessageImpl impl = new MessageImpl(messageId, conversationId, method, text, true);
        impl.setMessageStatus(4);
        return impl;
    }

    /**
     * Posts MessageAddedNotifier to each listener; sendMessageToConversation uses it for copies
     * rejected because a recipient is blocked, which are announced but not saved.
     */
    public static void notifyMessageAdded(ConversationController controller, Conversation conversation,
            Message message) {
        synchronized (controller.listeners) {
            for (ConversationListener listener : controller.listeners) {
                controller.uiDispatcher.post(new MessageAddedNotifier(listener, conversation, message));
            }
            return;
        }
    }

    /**
     * Replaces the conversation's messages with the store's list while holding the controller's
     * monitor, the same one loadConversations and processConversationsResponse take, so a reload
     * can't interleave with a load or merge. The store is read only when a user service exists,
     * and a null list leaves the current messages in place.
     */
    public static void reloadMessages(ConversationController controller, Conversation conversation,
            boolean reload) {
        synchronized (controller) {
            System.currentTimeMillis();
            if (conversation != null) {
                ArrayList<Message> list = null;
                MessageStore store = controller.database;
                if (store != null && controller.userService != null) {
                    String id = conversation.getId();
                    User user = controller.userService.getUser();
                    list = ((ConversationDatabase) store).loadMessages(id, user, controller.contactRepository, reload);
                }
                if (list != null) {
                    ((ConversationImpl) conversation).setMessages(list);
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                }
                // Only conversations that end up with messages are added to or updated in the
                // list.
                if (!conversation.getMessages().isEmpty()) {
                    controller.addOrUpdateConversation(conversation);
                }
                System.currentTimeMillis();
                LogHelper.logDebug();
            }
        }
    }

    /**
     * Wraps a single conversation in a list for refreshConversations, which queues a
     * MarkConversationsReadTask; a null conversation or a logged-out user does nothing.
     */
    public static void refreshConversation(ConversationController controller, Conversation conversation) {
        synchronized (controller) {
            UserService service = controller.userService;
            if (service != null && service.isLoggedIn()) {
                ArrayList<Conversation> list = new ArrayList<>();
                if (conversation != null) {
                    list.add(conversation);
                }
                if (list.size() > 0) {
                    controller.refreshConversations(list, controller.userService.getUser().getCurrentPersona(), true);
                }
            }
        }
    }

    /**
     * Merges one page of server history into the stored conversations and returns the messages
     * that were new to this device. It records the page timestamp, reloads the stored
     * conversations with their messages, on a full sync resolves participant jids to contacts,
     * then for each server message finds or creates its conversation, either updates the matching
     * local copy or builds a new message, and finally saves every touched message and conversation
     * in one store call before telling listeners.
     */
    public static List processConversationsResponse(ConversationController controller,
            ConversationsResponse response, boolean fullSync) {
        Objects.requireNonNull(controller);
        // The page timestamp is taken before the body is checked, so even an empty page moves the
        // sync point forward.
        controller.lastSyncTimestamp = response.getResponseTimestamp();
        UserService service = controller.userService;
        User user;
        if (service != null && service.isLoggedIn()) {
            user = controller.userService.getUser();
        } else {
            user = null;
        }
        if (user != null) {
            // Saved per persona so sendQueuedMessages can restore lastSyncTimestamp later.
            controller.settings.setLastHistoryQueryTimestamp(user.getCurrentPersona(), controller.lastSyncTimestamp);
        }
        List localConversations;
        // The merge works on a fresh load from the store, not on the in-memory list; the load
        // happens under the controller's monitor, so reloadMessages and loadConversations wait for
        // it.
        if (user != null && user.getCurrentPersona() != null) {
            Persona currentPersona = user.getCurrentPersona();
            synchronized (controller) {
                System.currentTimeMillis();
                MessageStore store = controller.database;
                if (store != null) {
                    localConversations = ((ConversationDatabase) store).loadConversations(currentPersona, controller.contactRepository);
                } else {
                    localConversations = null;
                }
                if (localConversations != null) {
                    for (Conversation conversation : (List<Conversation>) localConversations) {
                        // Group conversations (type 2) get their stored avatar URL attached before
                        // messages are added.
                        if (controller.database != null && conversation != null && conversation.getType() == 2) {
                            ((ConversationImpl) conversation)
                                    .setGroupConversationAvatarUrl(((ConversationDatabase) controller.database)
                                    .getGroupAvatarUrl(conversation));
                        }
                        List storedMessages = null;
                        if (controller.database != null && conversation != null) {
                            UserService service1 = controller.userService;
                            if (service1 != null && service1.isLoggedIn()) {
                                String id;
                                // An id that throws while being read is logged and treated as
                                // empty, so that conversation's messages are not loaded.
                                try {
                                    id = conversation.getId();
                                } catch (RuntimeException e) {
                                    LogHelper.logError();
                                    id = null;
                                }
                                if (!StringUtils.isEmpty(id)) {
                                    UserService service2 = controller.userService;
                                    if (service2 != null) {
                                        User user1 = service2.getUser();
                                        ContactService contacts = controller.contactRepository;
                                        // Each stored conversation is filled with its stored
                                        // messages, so the matching pass below can find local
                                        // copies by id.
                                        storedMessages = ((ConversationDatabase) controller.database).loadMessages(id, user1,
                                                contacts, false);
                                    }
                                }
                            }
                        }
                        if (storedMessages != null) {
                            for (Message message : (List<Message>) storedMessages) {
                                ((ConversationImpl) conversation).addMessage(message);
                            }
                        }
                    }
                    System.currentTimeMillis();
                    LogHelper.logDebug();
                }
                // An empty list instead of null lets the lookups below simply find nothing.
                if (localConversations == null) {
                    localConversations = new ArrayList<>();
                }
            }
        } else {
            localConversations = null;
        }
        ArrayList newMessages = new ArrayList<>();
        if (response.getResponseBody() != null) {
            ConversationsResponse.ConversationHistory responseBody = response.getResponseBody();
            if (responseBody.getData() != null && responseBody.getData().getMessages() != null) {
                ConversationsResponse.Message[] messages = responseBody.getData().getMessages();
                ArrayList messagesToSave = new ArrayList<>();
                ArrayList<Conversation> conversationsToSave = new ArrayList<>();
                ArrayList jids = new ArrayList<>();
                // Counts the messages not deleted for this user; a page of three in which this
                // user deleted one gives 2.
                int visibleCount = 0;
                for (int index = 0; index < messages.length; index++) {
                    if (!controller.isDeletedForSelf(messages[index].getMessageParties())) {
                        visibleCount++;
                    }
                }
                SettingsStore settingsStore = controller.settings;
                // Only a full sync sees the whole history, so only then is the persona's
                // has-messages flag set: true when at least one visible message came back, false
                // when, say, every message in the page was deleted for this user.
                if (settingsStore != null && user != null && fullSync) {
                    settingsStore.setHasMessages(user.getCurrentPersona(), visibleCount > 0);
                }
                // On a full sync the distinct jids of all visible messages are gathered first, so
                // contacts can be matched before messages are built from them.
                if (fullSync) {
                    for (int index = 0; index < messages.length; index++) {
                        ConversationsResponse.MessageParty[] messageParties = messages[index].getMessageParties();
                        if (!controller.isDeletedForSelf(messageParties) && messageParties != null) {
                            for (int partyIndex = 0; partyIndex < messageParties.length; partyIndex++) {
                                String jid = messageParties[partyIndex].getJid();
                                if (!jids.contains(jid)) {
                                    jids.add(jid);
                                }
                            }
                        }
                    }
                    ContactService contacts = controller.contactRepository;
                    if (contacts != null) {
                        ContactManager contactManager = (ContactManager) contacts;
                        int size = jids.size();
                        ArrayList<String> unknownJids = new ArrayList<>(size);
                        jids.toString();
                        LogHelper.logDebug();
                        for (String jid : (ArrayList<String>) jids) {
                            int jidType;
                            try {
                                jidType = JidUtil.getJidType(jid);
                            } catch (Exception e) {
                                LogHelper.logDebug();
                                jidType = -1;
                            }
                            // Only jids of type 0 are looked up; a jid whose type can't be read is
                            // logged and treated as -1, so it is skipped. Jids with a lookup
                            // already pending in the contact manager are skipped too.
                            if (jidType == 0) {
                                boolean containsKey;
                                synchronized (contactManager.pendingLookups) {
                                    containsKey = contactManager.pendingLookups.containsKey(jid);
                                }
                                if (!containsKey) {
                                    unknownJids.add(jid);
                                }
                            }
                        }
                        // The lookup needs the user's network; without a user nothing is matched.
                        User user1 = contactManager.userService.getUser();
                        if (user1 == null) {
                            LogHelper.logDebug();
                        } else {
                            unknownJids.size();
                            LogHelper.logDebug();
                            unknownJids.toString();
                            LogHelper.logDebug();
                            String network = ((UserImpl) user1).getNetwork();
                            if (unknownJids.size() >= BULK_RECIPIENT_THRESHOLD) {
                                // look the jids up in batches
                                int batch = 0;
                                while (true) {
                                    int nextBatch = batch + 1;
                                    int end = nextBatch * BULK_BATCH_SIZE;
                                    List<String> batchJids = unknownJids.subList(batch * BULK_BATCH_SIZE,
                                            end < unknownJids.size() ? end : unknownJids.size());
                                    batchJids.size();
                                    contactManager.matchJidContacts(batchJids, network);
                                    if (end >= unknownJids.size()) {
                                        unknownJids.size();
                                        LogHelper.logDebug();
                                        LogHelper.logDebug();
                                        break;
                                    }
                                    batch = nextBatch;
                                }
                            } else {
                                contactManager.matchJidContacts(unknownJids, network);
                            }
                        }
                    }
                }
                // This pass handles every message in the page, including on incremental syncs,
                // where no jid matching was done beforehand.
                for (int index = 0; index < messages.length; index++) {
                    ConversationsResponse.Message message = messages[index];
                    message.getMessageType();
                    message.getConversationId();
                    LogHelper.logDebug();
                    ArrayList<ContactMethod> otherParticipants = new ArrayList<>();
                    ConversationsResponse.MessageParty[] messageParties = message.getMessageParties();
                    // Messages deleted for this user, or with fewer than two parties, can't form a
                    // conversation and are skipped.
                    if (controller.isDeletedForSelf(messageParties) || messageParties == null
                            || messageParties.length < 2) {
                        continue;
                    }
                    ArrayList<ContactMethod> participants = new ArrayList<>();
                    ContactMethod otherParticipant = null;
                    boolean skipMessage = false;
                    // Builds the participant list from the parties' jids. A jid that can't be
                    // resolved, or that resolves to a participant already in the list, drops the
                    // whole message. Parties other than this user go to otherParticipants for a
                    // group MMS or otherwise overwrite otherParticipant, which later names the
                    // conversation.
                    for (int partyIndex = 0; partyIndex < messageParties.length; partyIndex++) {
                        String jid = messageParties[partyIndex].getJid();
                        ContactMethod participant;
                        ContactService contacts;
                        if (jid != null && (contacts = controller.contactRepository) != null) {
                            participant = ((ContactManager) contacts).getContactMethod(jid);
                            ContactMethod self = controller.selfContactMethod;
                            // This user is recognized by comparing the jid with
                            // selfContactMethod's address case-insensitively; while
                            // selfContactMethod is null no party counts as the other one, so a new
                            // conversation gets no topic.
                            if (self != null && !jid.equalsIgnoreCase(self.getAddress())) {
                                if (message.isGroupMMSMessage()) {
                                    otherParticipants.add(participant);
                                } else {
                                    otherParticipant = participant;
                                }
                            }
                        } else {
                            participant = null;
                        }
                        if (participant == null || participants.contains(participant)) {
                            skipMessage = true;
                            break;
                        }
                        participants.add(participant);
                    }
                    if (skipMessage) {
                        continue;
                    }
                    // A message whose sender jid doesn't resolve to a contact method is skipped.
                    ContactService contacts = controller.contactRepository;
                    ContactMethod author;
                    if (contacts != null) {
                        String fromJid = message.getFromJid();
                        author = ((ContactManager) contacts).getContactMethod(fromJid);
                    } else {
                        author = null;
                    }
                    if (author == null) {
                        continue;
                    }
                    Conversation conversation = null;
                    try {
                        // The conversation id is derived from the participant list and compared
                        // with the ids of the stored conversations; if deriving it fails, the
                        // error is logged and the message is treated as belonging to a new
                        // conversation.
                        String conversationId = ConversationImpl.sortAndGenerateConversationId(participants);
                        for (Object candidate : localConversations) {
                            if (((Conversation) candidate).getId().equals(conversationId)) {
                                conversation = (Conversation) candidate;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                    ConversationImpl impl = (ConversationImpl) conversation;
                    Objects.toString(impl);
                    LogHelper.logDebug();
                    UserService service1;
                    // No stored conversation matched: a new one is built with the server's
                    // conversation id as remote id, all participants, type 2 for a group MMS or 1
                    // otherwise, and status 0, then added to memory, saved and announced. A
                    // logged-out user leaves impl null.
                    if (impl == null && (service1 = controller.userService) != null && service1.isLoggedIn()) {
                        impl = new ConversationImpl();
                        impl.setRemoteId(message.getConversationId());
                        impl.setCurrentlyLoggedInPersona(controller.userService.getUser().getCurrentPersona());
                        for (ContactMethod participant : participants) {
                            impl.addContactMethodToConversation(participant);
                        }
                        int type = message.isGroupMMSMessage() ? 2 : 1;
                        LogHelper.logDebug();
                        impl.setType(type);
                        impl.setStatus(0);
                        if (controller.database != null && message.isGroupMMSMessage()) {
                            impl.setGroupConversationAvatarUrl(((ConversationDatabase) controller.database)
                                    .getGroupAvatarUrl(impl));
                        }
                        // Group topics come from the other members through topicProvider; a
                        // one-to-one conversation takes the other party's display string when it
                        // is non-empty.
                        if (message.isGroupMMSMessage()) {
                            if (otherParticipants.size() > 0) {
                                String topic = ((ContactMethodHelper) controller.topicProvider)
                                        .buildGroupTopic(otherParticipants);
                                LogHelper.logDebug();
                                impl.setTopic(topic);
                            }
                        } else if (otherParticipant != null && otherParticipant.getDisplayString() != null
                                && otherParticipant.getDisplayString().length() > 0) {
                            impl.setTopic(otherParticipant.getDisplayString());
                        }
                        controller.addOrUpdateConversation(impl);
                        MessageStore store = controller.database;
                        if (store != null) {
                            Persona currentPersona = controller.userService.getUser().getCurrentPersona();
                            ((ConversationDatabase) store).saveConversation(impl, currentPersona);
                        } else {
                            LogHelper.logDebug();
                        }
                        controller.notifyConversationCreated(impl);
                    } else if (StringUtils.isEmpty(impl.getRemoteId())) {
                        // An existing conversation without a remote id adopts the server's
                        // conversation id.
                        impl.setRemoteId(message.getConversationId());
                    }
                    // The local id can differ from the server's conversation id. On a full sync
                    // such a message is skipped; on an incremental page or an older-history fetch
                    // it is still merged into the local conversation.
                    if (!impl.getId().equalsIgnoreCase(message.getConversationId())) {
                        impl.getId();
                        message.getConversationId();
                        message.getBody();
                        LogHelper.logDebug();
                        LogHelper.logDebug();
                        if (fullSync) {
                            continue;
                        }
                    }
                    boolean updated = false;
                    boolean found = false;
                    // The search for a local copy holds conversationsLock, the same lock
                    // addOrUpdateConversation takes.
                    synchronized (controller.conversationsLock) {
                        boolean contains;
                        try {
                            contains = localConversations.contains(impl);
                        } catch (RuntimeException e) {
                            LogHelper.logError();
                            contains = false;
                        }
                        // The matching conversation is looked up by equality in the freshly loaded
                        // list, and its messages are scanned for one with the server's message id.
                        if (localConversations != null && contains) {
                            int indexOf = localConversations.indexOf(impl);
                            if (indexOf >= 0 && indexOf < localConversations.size()) {
                                try {
                                    Conversation existing = (Conversation) localConversations.get(indexOf);
                                    existing.getId();
                                    existing.getType();
                                    existing.getMessages().size();
                                    LogHelper.logDebug();
                                    Iterator<Message> iterator = existing.getMessages().iterator();
                                    while (iterator.hasNext()) {
                                        Message localMessage = iterator.next();
                                        // Local copies in status 3 or 10 are never updated from
                                        // the server: one with the same id just marks the message
                                        // as found, and other such copies are passed over.
                                        if (localMessage.getMessageStatus() == 3
                                                || localMessage.getMessageStatus() == 10) {
                                            // a failed local copy blocks creating the message again
                                            if (localMessage.getId().equals(message.getMsgId())) {
                                                found = true;
                                                break;
                                            }
                                            continue;
                                        }
                                        if (!localMessage.getId().equals(message.getMsgId())) {
                                            continue;
                                        }
                                        // A local copy in status 4 whose server status is now
                                        // something else is taken off the unread count, never
                                        // below zero: 2 becomes 1, and 0 stays 0.
                                        if (localMessage.getMessageStatus() == 4
                                                && controller.computeMessageStatus(message) != 4) {
                                            impl.getId();
                                            LogHelper.logDebug();
                                            impl.setNrOfUnreadMessages(impl.getNrOfUnreadConversationMessages() > 0
                                                    ? impl.getNrOfUnreadConversationMessages() - 1 : 0);
                                        }
                                        ((MessageImpl) localMessage).markAsLocal(false);
                                        ((MessageImpl) localMessage).setMessageId(message.getMsgId());
                                        ((MessageImpl) localMessage).setConversationId(impl.getId());
                                        ((MessageImpl) localMessage).setAuthor(author);
                                        ((MessageImpl) localMessage).setTimestamp(message.getCreated());
                                        // The server body replaces the local text only when
                                        // MessageFactory reports it non-empty, so an empty server
                                        // body keeps the local text.
                                        if (!MessageFactory.isBodyEmpty(message)) {
                                            ((MessageImpl) localMessage)
                                                    .setContent(new MessageContentImpl(message.getBody(), null));
                                        }
                                        // The status only moves to a lower number: a local 8 with
                                        // a server status of 1 becomes 1, while a local 1 with a
                                        // server status of 8 stays 1.
                                        int status = controller.computeMessageStatus(message);
                                        if (status < localMessage.getMessageStatus()) {
                                            ((MessageImpl) localMessage).setMessageStatus(status);
                                        }
                                        // A server message with a media URL that isn't a game is
                                        // rebuilt as a multimedia message from the local id, text
                                        // and author plus the server's media fields, and takes the
                                        // server status directly rather than the lower of the two.
                                        if (message.getMediaURL() != null && message.getMediaURL().length() > 0
                                                && !message.isGameMessage()) {
                                            String id = localMessage.getId();
                                            String localConversationId = localMessage.getConversationId();
                                            ContactMethod localAuthor = localMessage.getAuthor();
                                            String text = localMessage.getContent().getText();
                                            String mediaURL = message.getMediaURL();
                                            String mediaSmsURL = message.getMediaSmsURL();
                                            String mediaMimeType = message.getMediaMimeType();
                                            String mediaAssetType = message.getMediaAssetType();
                                            String mediaKey = message.getMediaKey();
                                            MultiMediaMessageImpl multiMediaMessage = new MultiMediaMessageImpl(id,
                                                    localConversationId, localAuthor, text, false, mediaURL,
                                                    mediaSmsURL, mediaMimeType, mediaAssetType, mediaKey);
                                            multiMediaMessage.markAsLocal(false);
                                            multiMediaMessage.setMessageId(message.getMsgId());
                                            multiMediaMessage.setConversationId(impl.getId());
                                            multiMediaMessage.setAuthor(author);
                                            multiMediaMessage.setTimestamp(message.getCreated());
                                            multiMediaMessage.setMessageStatus(controller.computeMessageStatus(message));
                                            localMessage = multiMediaMessage;
                                        } else if (message.isGameMessage()
                                                && controller.isGameMessage(message.getBody())) {
                                            // A game message whose body has every game key is
                                            // rebuilt through createGameMessage, keeping the local
                                            // status and timestamp; when no game message comes
                                            // back, the plain local message is kept.
                                            GameMessage gameMessage = controller.createGameMessage(localMessage,
                                                    message.getBody(), impl);
                                            if (gameMessage != null) {
                                                gameMessage.setMessageStatus(localMessage.getMessageStatus());
                                                ((MessageImpl) gameMessage).setTimestamp(localMessage.getTimestamp());
                                                localMessage = gameMessage;
                                            }
                                        }
                                        // A match ends the scan; the updated copy, possibly
                                        // rebuilt, goes into the batch to save.
                                        found = true;
                                        updated = true;
                                        messagesToSave.add(localMessage);
                                        break;
                                    }
                                } catch (Exception e) {
                                    // Any exception while updating is logged, leaving found and
                                    // updated as they were at that point.
                                    LogHelper.logError();
                                }
                            }
                        }
                    }
                    // A server message with no local copy is built by MessageFactory and counted
                    // as new; the list of these is what the method returns.
                    if (!found && !updated) {
                        MessageImpl created = MessageFactory.createMessage(controller.userService,
                                controller.contactRepository, message, impl);
                        if (created != null) {
                            newMessages.add(created);
                            messagesToSave.add(created);
                        }
                        // A new message in status 4 whose author is not this persona's jid contact
                        // method, compared by reference, raises the conversation's unread count by
                        // one.
                        if (created != null && created.getMessageStatus() == 4 && created.getAuthor()
                                != controller.userService.getUser().getCurrentPersona().getJidContactMethod()) {
                            impl.setNrOfUnreadMessages(impl.getNrOfUnreadConversationMessages() + 1);
                            impl.getId();
                            LogHelper.logDebug();
                        }
                    }
                    // Each touched conversation is saved once, however many of the page's messages
                    // belong to it.
                    if (!conversationsToSave.contains(impl)) {
                        conversationsToSave.add(impl);
                    }
                }
                // Messages and conversations go to the store in one call; the follow-up
                // updateConversations runs separately and its errors are only logged.
                MessageStore store = controller.database;
                if (store != null) {
                    ((ConversationDatabase) store).saveMessagesAndConversations(messagesToSave, conversationsToSave,
                            user);
                    try {
                        ((ConversationDatabase) controller.database).updateConversations(conversationsToSave);
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                }
                // Listeners hear once per page, not once per message.
                controller.notifyConversationsChanged();
            }
            // The sync flag is cleared here, and only when the response had a body.
            controller.syncRunning.set(false);
        }
        // HistorySyncTask uses the size of this list to decide whether to page again;
        // fetchOlderMessages passes it on to listeners.
        return newMessages;
    }

    /**
     * Posts MessagesFetchedNotifier with the new messages and the page length; fetchOlderMessages
     * calls it with an empty list and 0 when nothing was fetched.
     */
    public static void notifyHistoryFetched(ConversationController controller, Conversation conversation,
            List list, int count) {
        synchronized (controller.listeners) {
            for (ConversationListener listener : controller.listeners) {
                controller.uiDispatcher.post(new MessagesFetchedNotifier(listener, conversation, list, count));
            }
            return;
        }
    }

    /**
     * Acts only when the given conversation is the active one, matching ids case-insensitively. It
     * clears activeConversation at once, then on conversationExecutor marks the conversation read
     * through refreshConversation and sends the Gone chat state, and reports any promo notes to
     * analytics before dropping them.
     */
    public final void clearActiveConversation(Conversation conversation) {
        conversation.getId();
        LogHelper.logDebug();
        Conversation active = activeConversation;
        if (active != null && active.getId().equalsIgnoreCase(conversation.getId())) {
            activeConversation = null;
            // ConversationTask carries the conversation into the task; the runnable reads it from
            // this.conversation.
            conversationExecutor.execute(new ConversationTask(conversation) {
                @Override
                public final void run() {
                    ConversationController.refreshConversation(ConversationController.this, this.conversation);
                    Conversation current = this.conversation;
                    if (current != null) {
                        MessageWrapper wrapper = ConversationController.this.messageWrapper;
                        if (wrapper != null) {
                            MessageWrapper.State state = MessageWrapper.State.Gone;
                            ((XmppMessageWrapper) wrapper).sendChatState(current, state);
                        }
                    }
                }
            });
            // One map is reused for every note: it is cleared and refilled before each trackEvent
            // call.
            HashMap<String, String> map = new HashMap<>();
            AbstractCollection notes = promoNotes;
            if (notes != null) {
                for (String note : (AbstractCollection<String>) notes) {
                    map.clear();
                    map.put("note", note);
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) analytics).callback)
                            .trackEvent("promoMessageViewed", map);
                }
                promoNotes.clear();
                ArrayList<Message> list = promoMessages;
                if (list != null) {
                    list.clear();
                }
                promoNotes = null;
                promoMessages = null;
            }
        }
    }

    /**
     * Starts a chat login when there is no connection and none is already being started. It needs
     * the persona's jid contact method and throws without one. In the background it logs in only
     * when messageExecutor has a running or queued task, so a hidden app doesn't reconnect with
     * nothing to send. The login runs on networkExecutor with the stored access token and clears
     * the sending flag when it returns.
     */
    public final void sendQueuedMessages(Persona persona) {
        if (!isConnected()) {
            boolean sending;
            synchronized (stateLock) {
                sending = sendInProgress;
            }
            if (!sending) {
                // selfContactMethod is refreshed from the persona on every login attempt.
                if ((selfContactMethod = persona.getJidContactMethod()) == null) {
                    throw new RuntimeException("Connected user is missing a Contact method of JID type, not able to send messages(persona.getJidContactMethod() returned null)");
                }
                if (!foreground) {
                    SerialExecutor executor = messageExecutor;
                    boolean hasPending;
                    synchronized (executor) {
                        // Read under the executor's monitor: work is pending when a task is
                        // running or the queue is non-empty.
                        hasPending = !(executor.active == null && executor.tasks.isEmpty());
                    }
                    if (!hasPending) {
                        return;
                    }
                }
                // The flag is set before the task is queued, so a call arriving before the task
                // runs returns at the sending check above.
                setSending(true);
                // lastSyncTimestamp is restored from settings for the current persona before the
                // login.
                lastSyncTimestamp = settings.getHistoryQueryTimestamp(userService.getUser().getCurrentPersona());
                networkExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        LogHelper.logDebug();
                        ConversationController controller = ConversationController.this;
                        MessageWrapper wrapper = controller.messageWrapper;
                        if (wrapper != null) {
                            // The access token comes from the API client's token store; the jid is
                            // built from the persona's jid contact method.
                            String token = ((GartabexApiClient) controller.apiClient).getSessionManager()
                                    .getTokenStore().getAccessToken();
                            ((XmppMessageWrapper) wrapper).login(JidUtil.toJid(persona.getJidContactMethod()), token);
                        }
                        ConversationController.this.setSending(false);
                    }
                });
                return;
            }
        }
    }

    /**
     * Builds an incoming accept as a game message wrapping the inviter's picture: the inner
     * GameMessageImpl holds the first image and key, and the outer one adds the receiver's image
     * and key. Both images must be non-null; the result has status 4.
     */
    public final GameMessage buildGameAcceptMessage(String messageId, String conversationId, String authorJid,
            String action, String gameId, String sessionId, PendingMultiMediaMessage image, String encryptionKey,
            PendingMultiMediaMessage receiverImage, String receiverEncryptionKey) {
        ContactMethod method = ((ContactManager) contactRepository).getContactMethod(authorJid);
        GameMessageImpl impl = new GameMessageImpl(GameMessage.Action.fromString(action), messageId, conversationId,
                method, "", true, gameId, sessionId, image.getUrl(), encryptionKey, image.getAssetType().toString(),
                image.getMimeType());
        GameMessage message = new GameMessageImpl(GameMessage.Action.fromString(action), messageId, conversationId,
                method, "", true, impl, receiverImage.getUrl(), receiverEncryptionKey,
                receiverImage.getAssetType().toString(), receiverImage.getMimeType());
        message.setMessageStatus(4);
        return message;
    }

    /**
     * Builds an incoming game message with one picture, resolving the author jid to a contact
     * method; status 4 as for other incoming messages.
     */
    public final GameMessage buildGameMessage(String messageId, String conversationId, String authorJid,
            String text, String action, String gameId, String sessionId, PendingMultiMediaMessage image,
            String encryptionKey) {
        ContactMethod method = ((ContactManager) contactRepository).getContactMethod(authorJid);
        GameMessage message = new GameMessageImpl(GameMessage.Action.fromString(action), messageId, conversationId,
                method, text, true, gameId, sessionId, image.getUrl(), encryptionKey, image.getAssetType().toString(),
                image.getMimeType());
        message.setMessageStatus(4);
        return message;
    }

    /**
     * Starts a photo game in the conversation: the picture is uploaded, and an invite under a new
     * session id carries its URL to the other party.
     */
    public final void sendGameInvite(Conversation conversation, PendingMultiMediaMessage image) {
        // The session id is a random UUID with its dashes removed, 32 hexadecimal characters; with
        // no earlier game message to copy a picture from, image must be non-null.
        sendGameMove(conversation, GameMessage.Action.INVITE, GameService.Game.RISKYPIC.name(),
                UUID.randomUUID().toString().replace("-", ""), image, null);
    }

    /**
     * Answers an invite with this user's picture: the accept carries the inviter's picture and,
     * as the receiver picture, this user's.
     */
    public final void sendGameAcceptance(Conversation conversation, GameMessage invite,
            PendingMultiMediaMessage image) {
        // The accept reuses the invite's game and session ids and passes the invite as previous,
        // which the accept message wraps.
        sendGameMove(conversation, GameMessage.Action.ACCEPT, invite.getGameId(), invite.getSessionId(), image,
                invite);
    }

    /**
     * Tells the other party that this user has seen both pictures of the game.
     */
    public final void sendGameComplete(Conversation conversation, GameMessage gameMessage) {
        // No image: the move copies its picture fields from gameMessage, and sendGameMove doesn't
        // keep a COMPLETED move in the conversation.
        sendGameMove(conversation, GameMessage.Action.COMPLETED, gameMessage.getGameId(),
                gameMessage.getSessionId(), null, gameMessage);
    }

    /**
     * Reminds the other party of an open game: the move carries the game's session and picture.
     */
    public final void sendGameNudge(Conversation conversation, GameMessage gameMessage) {
        // Also imageless, so gameMessage supplies the picture fields; unlike COMPLETED, the nudge
        // is added to the conversation and saved.
        sendGameMove(conversation, GameMessage.Action.NUDGE, gameMessage.getGameId(), gameMessage.getSessionId(),
                null, gameMessage);
    }

    // Runs on messageExecutor: uploads the picture, sends the move and keeps the invite or accept in
    // the conversation. A failed upload sends nothing.
    private void sendGameMove(final Conversation conversation, final GameMessage.Action action, final String gameId,
            final String sessionId, final PendingMultiMediaMessage image, final GameMessage previous) {
        // Returns before queuing when there is no conversation or user, so no task is created.
        if (conversation == null || userService == null || userService.getUser() == null) {
            LogHelper.logDebug();
            return;
        }
        messageExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // Each move gets its own message id, separate from the session id that ties the
                // moves of one game together.
                String messageId = UUID.randomUUID().toString().replace("-", "");
                GameMessage message;
                // Without a new picture, previous must be non-null: its URL, key, asset type and
                // MIME type are copied.
                if (image == null) {
                    message = new GameMessageImpl(action, messageId, conversation.getId(), selfContactMethod, "",
                            true, gameId, sessionId, previous.getImageUrl(), previous.getMediaKey(),
                            previous.getAssetType(), previous.getMimeType());
                } else {
                    // The upload runs inside this task and blocks it; it is addressed to the
                    // conversation's to-contact method and sent from selfContactMethod.
                    ImageUpload upload = imageLoader.uploadImage(image.getUrl(), image.getAssetType(),
                            image.getMimeType(), "", conversation.getId(),
                            JidUtil.toJid(((ConversationImpl) conversation).getToContactMethod()),
                            JidUtil.toJid(selfContactMethod), null);
                    // A failed upload ends the task here, so the move is neither sent nor stored.
                    if (upload == null || upload.getMediaUrl() == null) {
                        LogHelper.logError();
                        return;
                    }
                    // The accept wraps previous and carries the uploaded picture as the receiver
                    // image, with an empty key.
                    if (action == GameMessage.Action.ACCEPT) {
                        message = new GameMessageImpl(action, messageId, conversation.getId(), selfContactMethod,
                                "", true, previous, upload.getMediaUrl(), "", image.getAssetType().toString(),
                                image.getMimeType());
                    } else {
                        message = new GameMessageImpl(action, messageId, conversation.getId(), selfContactMethod,
                                "", true, gameId, sessionId, upload.getMediaUrl(), "",
                                image.getAssetType().toString(), image.getMimeType());
                    }
                }
                ((XmppMessageWrapper) messageWrapper).sendGameMessage(conversation, message);
                // A COMPLETED move is only sent; other moves are saved and announced when
                // addMessage accepts them.
                if (action != GameMessage.Action.COMPLETED && ((ConversationImpl) conversation).addMessage(message)) {
                    ((ConversationDatabase) database).saveMessage(message, conversation, userService.getUser());
                    notifyConversationUpdated(conversation);
                }
            }
        });
    }

    /**
     * Only messages with status 3 or 10 can be deleted. The store row is removed even when the
     * message wasn't in memory. A conversation left empty is deleted on the server and locally,
     * with its group members for type 2. An authorization error logs the user out.
     */
    public final void deleteFailedMessage(Conversation conversation, Message message) {
        if (message.getMessageStatus() == 3 || message.getMessageStatus() == 10) {
            // The message is removed from memory only when it is present; its store row is then
            // deleted and listeners told.
            int indexOf = conversation.getMessages().indexOf(message);
            LogHelper.logDebug();
            if (indexOf >= 0 && indexOf < conversation.getMessages().size()
                    && conversation.removeMessage(message)) {
                String id = message.getId();
                ((ConversationDatabase) database).deleteMessage(id);
                notifyConversationUpdated(conversation);
            }
            // The row is deleted again outside that check, so a message known only to the store is
            // still removed.
            String id = message.getId();
            ((ConversationDatabase) database).deleteMessage(id);
            // Once the conversation has no messages it is deleted on the server from the calling
            // thread; the store rows and the in-memory entry are removed after that call.
            if (conversation.getMessages().isEmpty()) {
                ArrayList list = new ArrayList<>();
                list.add(conversation);
                User user = userService.getUser();
                if (user == null) {
                    LogHelper.logDebug();
                } else {
                    ArrayList deletedIds = new ArrayList<>();
                    try {
                        ((GartabexApiClient) apiClient).deleteConversations(list, user);
                        for (Conversation deleted : (ArrayList<Conversation>) list) {
                            MessageStore store1 = database;
                            if (store1 != null) {
                                ((ConversationDatabase) store1).deleteConversation(deleted);
                                if (deleted.getType() == 2) {
                                    ((ConversationDatabase) database).deleteGroupMembers(deleted);
                                }
                            }
                            deletedIds.add(deleted.getId());
                            removeConversationListener(deleted);
                        }
                        // With no conversations left, the persona's has-messages flag is turned
                        // off.
                        synchronized (conversationsLock) {
                            if (conversations.isEmpty()) {
                                settings.setHasMessages(user.getCurrentPersona(), false);
                            }
                        }
                        notifyConversationsChanged();
                    } catch (GartabexAuthorizationException e) {
                        e.printStackTrace();
                        userService.logout();
                    }
                }
            }
            // Listeners hear about the conversation at the end whether or not it was deleted.
            notifyConversationUpdated(conversation);
        }
    }

    /**
     * Incoming invites are handed to SendMessageTask on messageExecutor, so they wait while it is
     * paused and run in turn with other message work.
     */
    @Override
    public final void onGameInviteReceived(String messageId, String from, String to, String text, String gameId,
            String sessionId, String imageUrl, String encryptionKey, String assetType, String mimeType) {
        SerialExecutor executor = messageExecutor;
        if (executor != null) {
            executor.execute(new SendMessageTask(this, from, to, imageUrl, assetType, mimeType, messageId,
                    text, gameId, sessionId, encryptionKey));
        }
    }

    /**
     * Clears the sending flag and disconnects the chat wrapper on networkExecutor; a failing
     * disconnect is only logged. networkDisconnected and onBackground call it.
     */
    public final void resendPendingMessages() {
        LogHelper.logDebug();
        setSending(false);
        Executor executor = networkExecutor;
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    MessageWrapper wrapper = ConversationController.this.messageWrapper;
                    if (wrapper != null) {
                        try {
                            ((XmppMessageWrapper) wrapper).disconnect();
                        } catch (Exception e) {
                            LogHelper.logError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the app as backgrounded, resets the wrapper's reconnect state to 0 attempts and a 3000
     * ms delay, closes the open conversation, then either schedules the disconnect or, when
     * offline, fails what was pending.
     */
    @Override
    public final void onBackground() {
        boolean scheduled = false;
        foreground = false;
        LogHelper.logDebug();
        MessageWrapper wrapper = messageWrapper;
        if (wrapper != null) {
            XmppMessageWrapper xmppWrapper = (XmppMessageWrapper) wrapper;
            xmppWrapper.inForeground.set(false);
            xmppWrapper.reconnectAttempts = 0;
            xmppWrapper.reconnectDelayMs = 3000L;
        }
        // Clearing and closing the open conversation means messages arriving while the app is
        // hidden raise its stored unread count like any other.
        if (activeConversation != null) {
            LogHelper.logDebug();
            clearActiveConversation(activeConversation);
            closeConversation(activeConversation);
        }
        if (isConnected()) {
            SerialExecutor executor = messageExecutor;
            Runnable task = periodicFlushTask;
            // The paused check and the queueing happen under the executor's monitor; when it is
            // paused the task wouldn't run, so the disconnect is done directly through
            // resendPendingMessages instead.
            synchronized (executor) {
                if (!executor.paused) {
                    executor.execute(task);
                    scheduled = true;
                }
            }
            if (!scheduled) {
                resendPendingMessages();
            }
        } else {
            // Offline: queued message tasks are dropped, and pending sends are marked failed with
            // notifiers and the failed-delivery notification.
            messageExecutor.clearTasks();
            if (markPendingMessagesFailed(true) > 0) {
                LogHelper.logDebug();
            }
        }
    }

    /**
     * True when a one-to-one conversation (type 1) that has messages includes the given contact
     * method.
     */
    public final boolean hasMessagesWith(ContactMethod method) {
        synchronized (conversationsLock) {
            for (Conversation conversation : conversations) {
                if (conversation.getContactMethods().contains(method) && !conversation.getMessages().isEmpty()
                        && conversation.getType() == 1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Debug events are queued on messageExecutor through DebugLogTask, behind any message work.
     */
    @Override
    public final void onDebugLog(String sessionId, String userName, String eventId, ArrayList<String> eventParams) {
        SerialExecutor executor = messageExecutor;
        if (executor != null) {
            executor.execute(new DebugLogTask(userName, eventParams, sessionId, eventId));
        }
    }

    /**
     * Matches ids exactly, case-sensitively, under conversationsLock; null when none matches.
     */
    public final Conversation findConversationById(String conversationId) {
        synchronized (conversationsLock) {
            for (Conversation conversation : conversations) {
                if (conversation.getId().equals(conversationId)) {
                    return conversation;
                }
            }
            return null;
        }
    }

    /**
     * Builds the id from the jids with the same generator the message handlers use and matches it
     * exactly; null when no conversation has that id.
     */
    public final Conversation findConversationByJids(List<String> jids) {
        String conversationId = ConversationImpl.sortAndGenerateConversationIdFromJids(jids);
        synchronized (conversationsLock) {
            for (Conversation conversation : conversations) {
                if (conversation.getId().equals(conversationId)) {
                    return conversation;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first message whose non-null id equals messageId; messages without an id are
     * skipped, and null means no match.
     */
    public final Message findMessageById(String messageId, Conversation conversation) {
        Iterator<Message> iterator = conversation.getMessages().iterator();
        Message message;
        while (iterator.hasNext()) {
            message = iterator.next();
            if (message.getId() != null && message.getId().equals(messageId)) {
                return message;
            }
        }
        message = null;
        return message;
    }

    /**
     * Same lookup as findMessageById over any list, used on a conversation's messages by the
     * receipt and failure handlers.
     */
    public final Message findMessageInList(String messageId, List<Message> list) {
        for (Message message : list) {
            if (message.getId() != null && message.getId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Derives a local status from a server message's parties. Without a sender jid, parties or a
     * logged-in user, or when no party is flagged as sender, it returns 9. Only the first party
     * flagged as sender decides; the branches below depend on whether that sender is this user.
     */
    public final int computeMessageStatus(ConversationsResponse.Message message) {
        String fromJid = message.getFromJid();
        if (fromJid != null && message.getMessageParties() != null && message.getMessageParties().length >= 1) {
            UserService service = userService;
            if (service != null && service.isLoggedIn()) {
                Persona currentPersona = userService.getUser().getCurrentPersona();
                ConversationsResponse.MessageParty[] messageParties = message.getMessageParties();
                String selfJid = JidUtil.toJid(currentPersona.getJidContactMethod());
                ConversationsResponse.MessageParty selfParty = null;
                for (int index = 0; index < messageParties.length; index++) {
                    // selfParty is the first party whose jid matches this persona's jid
                    // case-insensitively; its read flag decides between 4 and 5 for messages from
                    // others.
                    if (selfJid != null && selfJid.equalsIgnoreCase(messageParties[index].getJid())) {
                        selfParty = messageParties[index];
                        break;
                    }
                }
                for (int index = 0; index < message.getMessageParties().length; index++) {
                    ConversationsResponse.MessageParty sender = message.getMessageParties()[index];
                    if (sender.isSender()) {
                        String ownJid = JidUtil.toJid(userService.getUser().getCurrentPersona().getJidContactMethod());
                        if (ownJid != null && ownJid.equalsIgnoreCase(fromJid)) {
                            // Two parties: the recipient is whichever entry isn't the sender. A
                            // read recipient gives 8, a delivered sender gives 1, a type 1
                            // recipient jid gives 10, and anything else 3. For example, a
                            // delivered sender at index 0 with parties[1] unread gives 1.
                            if (message.getMessageParties().length == 2) {
                                ConversationsResponse.MessageParty[] parties = message.getMessageParties();
                                ConversationsResponse.MessageParty recipient;
                                if (index == 0) {
                                    recipient = parties[1];
                                } else {
                                    recipient = parties[0];
                                }
                                recipient.getJid();
                                recipient.isRead();
                                recipient.isDelivered();
                                LogHelper.logDebug();
                                if (recipient.isRead()) {
                                    return 8;
                                }
                                if (sender.isDelivered() && recipient.isDelivered()) {
                                    return 1;
                                }
                                if (sender.isDelivered()) {
                                    return 1;
                                }
                                if (JidUtil.getJidType(recipient.getJid()) == 1) {
                                    return 10;
                                }
                                return 3;
                            }
                            // Three or more parties: a delivered sender gives 1, otherwise 9.
                            if (sender.isDelivered()) {
                                ConversationsResponse.MessageParty[] parties = message.getMessageParties();
                                boolean allDelivered = false;
                                if (parties != null && parties.length > 0) {
                                    String ownJid1 = JidUtil.toJid(userService.getUser().getCurrentPersona()
                                            .getJidContactMethod());
                                    allDelivered = true;
                                    for (ConversationsResponse.MessageParty party : parties) {
                                        if (!party.getJid().equalsIgnoreCase(ownJid1) && !party.isDelivered()) {
                                            allDelivered = false;
                                            break;
                                        }
                                    }
                                }
                                if (allDelivered) {
                                    return 1;
                                }
                            }
                            if (sender.isDelivered()) {
                                return 1;
                            }
                            return 9;
                        }
                        // Sent by someone else: 5 when this user's party is marked read, otherwise
                        // 4.
                        if (selfParty != null && selfParty.isRead()) {
                            return 5;
                        }
                        return 4;
                    }
                }
                return 9;
            }
        }
        return 9;
    }

    /**
     * Returns the first non-null member whose address differs case-insensitively from the given
     * one; in a group that is just the first other member, and null when every member has that
     * address.
     */
    public final ContactMethod findOtherContactMethod(Conversation conversation, String address) {
        Iterator<ContactMethod> iterator = conversation.getContactMethods().iterator();
        ContactMethod method;
        while (iterator.hasNext()) {
            method = iterator.next();
            if (method != null && !method.getAddress().equalsIgnoreCase(address)) {
                return method;
            }
        }
        method = null;
        return method;
    }

    /**
     * Log events go through LogTask on messageExecutor.
     */
    @Override
    public final void onLogEvent(String sessionId, String userName, String eventId, ArrayList eventParams,
            String compId, String envId, String bundleId, String roomUUID) {
        SerialExecutor executor = messageExecutor;
        if (executor != null) {
            executor.execute(new LogTask(userName, eventParams, sessionId, eventId, compId, envId, bundleId,
                    roomUUID));
        }
    }

    /**
     * Builds a two-member list of method and this user, then lets createConversation reuse or
     * create the one-to-one conversation.
     */
    public final Conversation getOrCreateConversation(ContactMethod method) {
        ArrayList<ContactMethod> list = new ArrayList<>();
        list.add(method);
        if (selfContactMethod == null) {
            LogHelper.logDebug();
            if ((selfContactMethod = userService.getUser().getCurrentPersona().getJidContactMethod()) == null) {
                LogHelper.logDebug();
            }
        }
        list.add(selfContactMethod);
        return createConversation(list);
    }

    /**
     * Returns the conversation for the given members, creating, saving and opening it when none
     * exists. This user is appended to the list when missing, which changes the caller's list. The
     * id is derived from the members, and a conversation already holding that id is returned as
     * is.
     */
    public final Conversation createConversation(List<ContactMethod> list) {
        if (selfContactMethod == null) {
            LogHelper.logDebug();
            if ((selfContactMethod = userService.getUser().getCurrentPersona().getJidContactMethod()) == null) {
                LogHelper.logDebug();
            }
        }
        if (!list.contains(selfContactMethod)) {
            Objects.toString(selfContactMethod);
            LogHelper.logDebug();
            list.add(selfContactMethod);
        }
        ArrayList<ContactMethod> participants = new ArrayList<>();
        // Without this user's contact method the id can't be built, so creation stops with an
        // exception.
        if (selfContactMethod == null) {
            LogHelper.logDebug();
            throw new RuntimeException("User contact method not initialized");
        }
        participants.addAll(list);
        Conversation conversation;
        try {
            // A failure while deriving the id is treated as no existing conversation.
            conversation = findConversationById(ConversationImpl.sortAndGenerateConversationId(participants));
        } catch (RuntimeException e) {
            LogHelper.logDebug();
            conversation = null;
        }
        if (conversation != null) {
            return conversation;
        }
        HashSet set = new HashSet<>();
        for (ContactMethod method : list) {
            set.add(method);
        }
        // A list whose members are all the same, such as this user alone, can't form a
        // conversation, and null is returned.
        if (set.size() == 1) {
            return null;
        }
        // Type and topic follow the raw list size, duplicates included: two entries make a
        // one-to-one conversation (type 1) named after the other member, while more make a group
        // (type 2) with a topic built from all members.
        ConversationImpl impl = new ConversationImpl(null, list.size() > 2 ? 2 : 1,
                userService.getUser().getCurrentPersona());
        impl.setContactMethods(list);
        if (list.size() == 2) {
            ContactMethod method = findOtherContactMethod(impl, selfContactMethod.getAddress());
            if (method != null && method.getDisplayString() != null) {
                impl.setTopic(method.getDisplayString());
            }
        } else if (list.size() > 2) {
            ContactMethodsSource source = topicProvider;
            UserService service = userService;
            List<ContactMethod> contactMethods = impl.getContactMethods();
            String topic = ((ContactMethodHelper) source).buildTopic(service, contactMethods);
            LogHelper.logDebug();
            impl.setTopic(topic);
        }
        // The conversation is in memory and saved before the chat is opened, so status callbacks
        // from the wrapper find it.
        addOrUpdateConversation(impl);
        Persona currentPersona = userService.getUser().getCurrentPersona();
        ((ConversationDatabase) database).saveConversation(impl, currentPersona);
        if (list.size() == 2) {
            // One-to-one: the chat is opened with the other member's jid. Failures go to the
            // wrapper's send listeners, this controller among them, as status 3 for an empty jid
            // or status 1 after a JaxmppException, which also schedules a reconnect with the
            // stored password.
            XmppMessageWrapper wrapper = (XmppMessageWrapper) messageWrapper;
            Objects.requireNonNull(wrapper);
            try {
                String jid = JidUtil.toJid(impl.getToContactMethod());
                if (!TextUtils.isEmpty(jid)) {
                    wrapper.openChat(jid, impl.getId());
                } else {
                    LogHelper.logWarning();
                    for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) wrapper.listeners) {
                        listener.onConversationStatusChanged(impl, 3);
                    }
                }
            } catch (JaxmppException e) {
                LogHelper.logError();
                for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) wrapper.listeners) {
                    listener.onConversationStatusChanged(impl, 1);
                }
                wrapper.scheduleReconnect(wrapper.password);
            }
        } else if (list.size() > 2) {
            // Group: the room jid comes from the conversation id, and the room is opened only when
            // that jid is non-empty and there are at least three members; otherwise, or on a
            // JaxmppException, listeners get status 1, and the exception also schedules a
            // reconnect.
            ContactMethod self = selfContactMethod;
            XmppMessageWrapper wrapper = (XmppMessageWrapper) messageWrapper;
            Objects.requireNonNull(wrapper);
            try {
                String roomJid = JidUtil.toGroupJid(impl.getId());
                if (TextUtils.isEmpty(roomJid)) {
                    for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) wrapper.listeners) {
                        listener.onConversationStatusChanged(impl, 1);
                    }
                } else if (impl.getContactMethods() != null && impl.getContactMethods().size() >= 3) {
                    ArrayList memberJids = new ArrayList<>();
                    for (ContactMethod method : impl.getContactMethods()) {
                        if (!method.getAddress().equalsIgnoreCase(self.getAddress())) {
                            memberJids.add(JidUtil.toJid(method));
                        }
                    }
                    memberJids.toString();
                    memberJids.size();
                    LogHelper.logDebug();
                    wrapper.openGroupChat(roomJid, impl.getId());
                } else {
                    for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) wrapper.listeners) {
                        listener.onConversationStatusChanged(impl, 1);
                    }
                }
            } catch (JaxmppException e) {
                e.toString();
                LogHelper.logWarning();
                for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) wrapper.listeners) {
                    listener.onConversationStatusChanged(impl, 1);
                }
                wrapper.scheduleReconnect(wrapper.password);
            }
        }
        // Listeners hear about the new conversation after the open attempt, whatever its outcome.
        notifyConversationCreated(impl);
        return impl;
    }

    /**
     * Each call queues a RefreshPersonaTask and returns a copy taken under conversationsLock, so
     * callers can iterate it without the lock.
     */
    public final List getConversations() {
        networkExecutor.execute(new RefreshPersonaTask(this));
        synchronized (conversationsLock) {
            return new ArrayList<>(conversations);
        }
    }

    /**
     * Finds the conversation from the two jids and the message by id, then sets status 1. For a
     * read receipt, status 8 follows 300 ms later on the UI dispatcher, with listeners called
     * directly. The store is written at once, with the status as it is at that moment.
     */
    @Override
    public final void onMessageReceipt(String to, String from, String messageId, boolean read) {
        LogHelper.logDebug();
        ArrayList<String> list = new ArrayList<>();
        list.add(from);
        list.add(to);
        Conversation conversation = findConversationByJids(list);
        if (conversation == null) {
            LogHelper.logDebug();
            return;
        }
        Message message = findMessageInList(messageId, conversation.getMessages());
        if (message != null) {
            LogHelper.logDebug();
            if (read) {
                ((MessageImpl) message).setMessageStatus(1);
                uiDispatcher.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ((MessageImpl) message).setMessageStatus(8);
                        for (ConversationListener listener : ConversationController.this.listeners) {
                            listener.onMessageUpdated(conversation, message);
                        }
                    }
                }, 300L);
            } else {
                ((MessageImpl) message).setMessageStatus(1);
            }
            User user = userService.getUser();
            ((ConversationDatabase) database).saveMessage(message, conversation, user);
            synchronized (listeners) {
                for (ConversationListener listener : listeners) {
                    uiDispatcher.post(new MessageUpdatedNotifier(listener, conversation, message));
                }
            }
        }
    }

    /**
     * Typing sets last seen to the current time, in milliseconds as a string, on the sender's
     * persona and, for a GartaBex contact, on the contact. Trailing sent messages in the
     * conversation are also marked read.
     */
    @Override
    public final void onTypingChanged(boolean typing, String from, String to) {
        LogHelper.logDebug();
        ArrayList<String> list = new ArrayList<>();
        list.add(from);
        list.add(to);
        ContactMethod method = ((ContactManager) contactRepository).getContactMethod(from);
        Conversation conversation = findConversationByJids(list);
        String lastSeen = String.valueOf(System.currentTimeMillis());
        // method is used without a null check, so the from jid must resolve to a contact method.
        Persona persona = method.getPersona();
        boolean contactChanged = true;
        boolean personaChanged;
        if (persona != null) {
            ((PersonaImpl) method.getPersona()).setLastSeen(lastSeen);
            personaChanged = true;
        } else {
            personaChanged = false;
        }
        if (method.getContact() != null && method.getContact().isGartaBexContact()) {
            ((ContactImpl) method.getContact()).setLastSeen(lastSeen);
            ((ContactManager) contactRepository).notifyContactUpdated(method.getContact());
        } else {
            // Without such a contact, contactChanged takes the persona result, so the contact
            // method is re-announced only when something changed.
            contactChanged = personaChanged;
        }
        if (contactChanged) {
            ((ContactManager) contactRepository).notifyContactMethodUpdated(method);
        }
        // Typing listeners get the conversation found from the jids, which may be null.
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new TypingChangedNotifier(listener, conversation, method, typing));
            }
        }
        if (conversation != null && !conversation.getMessages().isEmpty()) {
            markSentMessagesRead(conversation);
            notifyConversationUpdated(conversation);
        }
    }

    /**
     * Fetches the page before the oldest loaded message on the network executor. Listeners always
     * hear back, with an empty list and 0 when the conversation is fully synced or nothing was
     * fetched. The exception is an authorization error, which logs the user out instead.
     */
    public final void fetchOlderMessages(Conversation conversation) {
        conversation.getId();
        syncedConversationIds.contains(conversation.getId());
        LogHelper.logDebug();
        conversation.getId();
        syncedConversationIds.contains(conversation.getId());
        LogHelper.logDebug();
        // Nothing is queued when the network executor is gone or shut down, and then listeners
        // hear nothing.
        ExecutorService executor = networkExecutor;
        if (executor != null && !executor.isShutdown()) {
            networkExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    conversation.getId();
                    ConversationController.this.syncedConversationIds.contains(conversation.getId());
                    LogHelper.logDebug();
                    // The synced check is repeated on the worker thread, since an earlier fetch or
                    // onConversationSplit may have added the id after this task was queued.
                    if (!ConversationController.this.syncedConversationIds.contains(conversation.getId())) {
                        conversation.getMessages().size();
                        LogHelper.logDebug();
                        int size = conversation.getMessages().size();
                        ConversationsResponse response = null;
                        Message oldest;
                        if (size > 0) {
                            // The first message in the list is taken as the oldest, and its
                            // timestamp is the cursor for the request.
                            oldest = conversation.getMessages().get(0);
                        } else {
                            oldest = null;
                        }
                        ConversationController controller = ConversationController.this;
                        // Without the API client, this user's contact method or any loaded
                        // message, no request is made and listeners get an empty result.
                        if (controller.apiClient != null && controller.selfContactMethod != null && oldest != null) {
                            oldest.getTimestamp();
                            LogHelper.logDebug();
                            try {
                                ConversationController controller1 = ConversationController.this;
                                ApiProvider api = controller1.apiClient;
                                String address = controller1.selfContactMethod.getAddress();
                                String conversationId = conversation.getId();
                                long timestamp = oldest.getTimestamp();
                                response = ((GartabexApiClient) api).fetchConversationsByJid(address, conversationId,
                                        timestamp);
                            } catch (GartabexAuthorizationException e) {
                                e.printStackTrace();
                                UserService service = ConversationController.this.userService;
                                if (service != null) {
                                    service.logout();
                                }
                                return;
                            }
                        }
                        // A page counts only when it has a body and the URL helper accepts it.
                        if (response != null && response.getResponseBody() != null
                                && ConversationController.this.urlHelper.isValidResponse(response)) {
                            int length;
                            if (response.getResponseBody().getData() != null
                                    && response.getResponseBody().getData().getMessages() != null) {
                                // length counts the page's messages; a page of 20 leaves the
                                // conversation open for further fetches, while a page of 7 marks
                                // it fully synced.
                                length = response.getResponseBody().getData().getMessages().length;
                            } else {
                                length = 0;
                            }
                            // a short page means the whole history has been fetched
                            if (length < 20) {
                                LogHelper.logDebug();
                                ConversationController.this.syncedConversationIds.add(conversation.getId());
                            }
                            // The page is merged without fullSync, so messages under a differing
                            // conversation id are kept, then the conversation is reloaded from the
                            // store so its list includes them before listeners hear back.
                            List list = ConversationController.processConversationsResponse(
                                    ConversationController.this, response, false);
                            ConversationController.reloadMessages(ConversationController.this, conversation, false);
                            ConversationController.notifyHistoryFetched(ConversationController.this, conversation,
                                    list, length);
                        } else {
                            ConversationController.notifyHistoryFetched(ConversationController.this, conversation,
                                    new ArrayList<>(), 0);
                        }
                    } else {
                        ConversationController.notifyHistoryFetched(ConversationController.this, conversation,
                                new ArrayList<>(), 0);
                    }
                }
            });
        }
    }

    /**
     * Handles a chat connection error by code. 1001 retries a login only when the app is in the
     * foreground, logged in and holding a refresh token; 1002 refreshes the user and retries; any
     * other code only pauses messageExecutor. The sending flag is cleared first so the retry can
     * start.
     */
    @Override
    public final void onConnectionError(int errorCode) {
        setSending(false);
        if (errorCode == 1001) {
            if (apiClient != null && messageWrapper != null && foreground && userService.getUser() != null
                    && ((GartabexApiClient) apiClient).getSessionManager().getTokenStore().getRefreshToken() != null) {
                LogHelper.logDebug();
                LogHelper.logDebug();
                // The pause keeps sends queued through the retry; fetchTicket runs, then this
                // thread sleeps 5000 ms before sendQueuedMessages tries the login.
                messageExecutor.pause();
                ((GartabexApiClient) apiClient).getSessionManager().fetchTicket();
                ((GartabexApiClient) apiClient).getSessionManager().getTokenStore().getRefreshToken();
                LogHelper.logDebug();
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendQueuedMessages(userService.getUser().getCurrentPersona());
            } else {
                LogHelper.logDebug();
            }
        } else if (errorCode == 1002) {
            LogHelper.logDebug();
            LogHelper.logDebug();
            messageExecutor.pause();
            // The user is fetched again before the login is retried, and messageExecutor stays
            // paused until onConnected.
            userService.fetchUserNow(null);
            sendQueuedMessages(userService.getUser().getCurrentPersona());
        } else {
            LogHelper.logDebug();
            LogHelper.logDebug();
            messageExecutor.pause();
        }
    }

    /**
     * Finds the message in the given conversation or, when none is given, in the conversation its
     * stored copy names. Status 1 is set only when the given conversation has members; the
     * recipients are stored in settings under the conversation id, and listeners, the store and
     * the conversation are updated.
     */
    @Override
    public final void onSendGroupPolicyViolation(Conversation conversation, String messageId, List recipients,
            String reason) {
        Message stored = loadMessage(messageId);
        Conversation target;
        if (conversation == null) {
            target = findConversationById(stored.getConversationId());
        } else {
            target = conversation;
        }
        if (target != null) {
            Message message = findMessageById(messageId, target);
            if (message != null) {
                message.toString();
                LogHelper.logDebug();
                if (conversation != null && conversation.getContactMethods() != null
                        && conversation.getContactMethods().size() > 0) {
                    ((MessageImpl) message).setMessageStatus(1);
                }
                settings.setGroupUnsupportedPstn(target.getId(), recipients);
                synchronized (listeners) {
                    for (ConversationListener listener : listeners) {
                        uiDispatcher.post(new SendGroupPolicyViolationNotifier(listener, target, message, recipients,
                                reason));
                    }
                }
                User user = userService.getUser();
                ((ConversationDatabase) database).saveMessage(message, target, user);
                notifyConversationUpdated(target);
            }
        }
    }

    /**
     * Raises a conversation's stored unread count by one and mirrors it on the object. It returns
     * false, changing nothing, for the active conversation, which callers count in unreadCounts,
     * or without a store; true tells callers to notify secondary listeners.
     */
    public final boolean incrementUnreadCount(Conversation conversation) {
        Conversation active = activeConversation;
        int count = 0;
        if (active != null && active.getId().equals(conversation.getId())) {
            LogHelper.logDebug();
            return false;
        }
        MessageStore store = database;
        if (store != null) {
            ConversationDatabase conversationDatabase = (ConversationDatabase) store;
            // The read and the update are done under the store's monitor so they aren't
            // interleaved with other direct writes on it. A stored 2 becomes 3, and a missing row
            // gives 1.
            synchronized (conversationDatabase) {
                SQLiteDatabase sqLiteDatabase = conversationDatabase.helper.openDatabase();
                if (sqLiteDatabase == null) {
                    conversationDatabase.helper.closeDatabase();
                    LogHelper.logWarning();
                    // When the database can't be opened, the in-memory count is kept without
                    // adding one.
                    count = conversation.getNrOfUnreadConversationMessages();
                } else {
                    Cursor cursor = null;
                    try {
                        LogHelper.logDebug();
                        cursor = sqLiteDatabase.rawQuery(
                                "SELECT nr_of_unread_messages FROM Conversation WHERE conversation_id = ?",
                                new String[]{String.valueOf(conversation.getId())});
                        count = (cursor != null && cursor.moveToFirst()
                                ? cursor.getInt(cursor.getColumnIndex("nr_of_unread_messages")) : 0) + 1;
                        LogHelper.logDebug();
                        ContentValues values = new ContentValues();
                        values.put("nr_of_unread_messages", Integer.valueOf(count));
                        sqLiteDatabase.update("Conversation", values, "conversation_id = ?",
                                new String[]{String.valueOf(conversation.getId())});
                    } catch (Exception e) {
                        LogHelper.logError();
                    } finally {
                        AppInfo.closeQuietly(cursor);
                        conversationDatabase.helper.closeDatabase();
                    }
                }
            }
            ((ConversationImpl) conversation).setNrOfUnreadMessages(count);
            return true;
        }
        LogHelper.logDebug();
        return false;
    }

    public final boolean isConnected() {
        MessageWrapper wrapper = messageWrapper;
        if (wrapper != null) {
            return ((XmppMessageWrapper) wrapper).isConnected();
        }
        return false;
    }

    /**
     * Finds the first party whose jid matches this user's address case-insensitively and returns
     * its deleted flag; with no parties, no own contact method or no matching party, the message
     * counts as not deleted.
     */
    public final boolean isDeletedForSelf(ConversationsResponse.MessageParty[] parties) {
        if (parties != null) {
            ContactMethod self = selfContactMethod;
            if (self != null && self.getAddress() != null) {
                for (ConversationsResponse.MessageParty party : parties) {
                    if (party != null && party.getJid() != null
                            && party.getJid().equalsIgnoreCase(selfContactMethod.getAddress())) {
                        return party.isDeleted();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks back from the end of the list while messages are in status 1 or 6, setting each to 8
     * and saving it, and stops at the first other status. Statuses 4, 1, 6, 1 end as 4, 8, 8, 8;
     * statuses 1, 4, 1 end as 1, 4, 8.
     */
    public final void markSentMessagesRead(Conversation conversation) {
        for (int index = conversation.getMessages().size() - 1; index >= 0; index--) {
            Message message = conversation.getMessages().get(index);
            if (message.getMessageStatus() != 1 && message.getMessageStatus() != 6) {
                break;
            }
            ((MessageImpl) message).setMessageStatus(8);
            User user = userService.getUser();
            ((ConversationDatabase) database).saveMessage(message, conversation, user);
        }
    }

    /**
     * Opens a conversation only when none is active; a second call is ignored until the current
     * one is cleared. The opened notifier, the Active chat state and the mark-read refresh run on
     * conversationExecutor.
     */
    public final void setActiveConversation(Conversation conversation) {
        if (activeConversation == null) {
            if (conversation != null) {
                conversation.getId();
                LogHelper.logDebug();
            }
            activeConversation = conversation;
            conversationExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    ConversationController controller = ConversationController.this;
                    Conversation opened = conversation;
                    synchronized (controller.listeners) {
                        for (ConversationListener listener : controller.listeners) {
                            controller.uiDispatcher.postDelayed(new ConversationOpenedNotifier(listener, opened), 0L);
                        }
                    }
                    MessageWrapper wrapper = ConversationController.this.messageWrapper;
                    if (wrapper != null) {
                        Conversation opened1 = conversation;
                        MessageWrapper.State state = MessageWrapper.State.Active;
                        ((XmppMessageWrapper) wrapper).sendChatState(opened1, state);
                    }
                    ConversationController.refreshConversation(ConversationController.this, conversation);
                }
            });
            // A pending id is consumed the first time its conversation is opened with messages.
            // Which notifier fires depends on whether findTptnMethod finds a method for the
            // persona.
            if (conversation != null && !conversation.getMessages().isEmpty() && !pendingConversationIds.isEmpty()) {
                boolean removed;
                synchronized (pendingLock) {
                    removed = pendingConversationIds.remove(conversation.getId());
                }
                if (removed) {
                    ContactService contacts = contactRepository;
                    Persona currentPersona = userService.getUser().getCurrentPersona();
                    if (((ContactManager) contacts).findTptnMethod(currentPersona) != null) {
                        synchronized (listeners) {
                            for (ConversationListener listener : listeners) {
                                uiDispatcher.postDelayed(new PendingConversationNotifier(listener), 0L);
                            }
                        }
                    } else {
                        synchronized (listeners) {
                            for (ConversationListener listener : listeners) {
                                uiDispatcher.postDelayed(new PendingConversationNoContactNotifier(listener), 0L);
                            }
                        }
                    }
                }
            }
        } else {
            LogHelper.logDebug();
            LogHelper.logDebug();
        }
    }

    /**
     * Builds a game message from the JSON body of an existing message, choosing by action. INVITE
     * returns a GameMessageImpl with the message's own conversation id and author, NUDGE and
     * ACCEPT go through the builders with the given conversation's id, and any other action gives
     * null, which callers treat as not a game message. The body must be a JSON object.
     */
    public final GameMessage createGameMessage(Message message, String body, Conversation conversation) {
        JsonObject json = (JsonObject) JsonParser.parseString(body);
        String gameId = getStringOrNull(json, "gameID");
        String sessionId = getStringOrNull(json, "sessionID");
        String actionName = getStringOrNull(json, "action");
        String imageUrl = getStringOrNull(json, "imageURL");
        String encryptionKey = getStringOrNull(json, "encryptionKey");
        GameMessage.Action action = GameMessage.Action.fromString(actionName);
        LogHelper.logDebug();
        GameMessage gameMessage;
        switch (action) {
            case INVITE:
                {
                    ImageLoaderService.MultiMediaAssetType type = ImageLoaderService.MultiMediaAssetType.Game;
                    String assetType = type.toString();
                    PendingMultiMediaMessage image = new PendingMultiMediaMessage(imageUrl, type, "image/jpeg");
                    buildGameMessage(message.getId(), conversation.getId(), message.getAuthor().getAddress(), "",
                            actionName, gameId, sessionId, image, encryptionKey);
                    gameMessage = new GameMessageImpl(action, message.getId(), message.getConversationId(),
                            message.getAuthor(), "", false, gameId, sessionId, imageUrl, encryptionKey, assetType,
                            "image/jpg");
                    break;
                }
            case NUDGE:
                {
                    PendingMultiMediaMessage image = new PendingMultiMediaMessage(imageUrl,
                            ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg");
                    gameMessage = buildGameMessage(message.getId(), conversation.getId(),
                            message.getAuthor().getAddress(), "", actionName, gameId, sessionId, image,
                            encryptionKey);
                    break;
                }
            case ACCEPT:
                {
                    // Only an accept carries the receiver's picture URL and key.
                    String receiverImageUrl = getStringOrNull(json, "receiverImageURL");
                    String receiverEncryptionKey = getStringOrNull(json, "receiverEncryptionKey");
                    ImageLoaderService.MultiMediaAssetType type;
                    PendingMultiMediaMessage image = new PendingMultiMediaMessage(imageUrl,
                            type = ImageLoaderService.MultiMediaAssetType.Game, "image/jpeg");
                    PendingMultiMediaMessage receiverImage = new PendingMultiMediaMessage(receiverImageUrl, type,
                            "image/jpeg");
                    gameMessage = buildGameAcceptMessage(message.getId(), conversation.getId(),
                            message.getAuthor().getAddress(), actionName, gameId, sessionId, image, encryptionKey,
                            receiverImage, receiverEncryptionKey);
                    break;
                }
            default:
                gameMessage = null;
                break;
        }
        return gameMessage;
    }

    /**
     * Loads the persona's stored conversations and adds them to the list, each with its stored
     * messages and group avatar URL. Per-conversation errors are logged and skipped; once all are
     * done, historyLoaded is set and listeners are notified. A null result from the store changes
     * nothing, historyLoaded included.
     */
    public final synchronized void loadConversations(Persona persona) {
        System.currentTimeMillis();
        MessageStore store = database;
        ArrayList<Conversation> list = ((ConversationDatabase) store).loadConversations(persona, contactRepository);
        if (list != null) {
            for (Conversation conversation : list) {
                String avatarUrl = null;
                ArrayList<Message> messages = null;
                if (database != null && conversation != null && userService != null) {
                    String activeId = "";
                    String conversationId = null;
                    try {
                        conversationId = conversation.getId();
                        Conversation active = activeConversation;
                        if (active != null) {
                            activeId = active.getId();
                        }
                    } catch (Exception e) {
                        LogHelper.logError();
                    }
                    // Messages and the avatar URL are loaded only for conversations other than the
                    // active one, matched by id case-insensitively, so what is on screen keeps its
                    // in-memory messages.
                    if (activeConversation == null || !activeId.equalsIgnoreCase(conversationId)) {
                        try {
                            String id = conversation.getId();
                            User user = userService.getUser();
                            messages = ((ConversationDatabase) database).loadMessages(id, user, contactRepository, true);
                            avatarUrl = ((ConversationDatabase) database).getGroupAvatarUrl(conversation);
                        } catch (Exception e) {
                            LogHelper.logWarning();
                        }
                    } else {
                        avatarUrl = null;
                    }
                } else {
                    avatarUrl = null;
                }
                if (messages != null) {
                    for (Message message : messages) {
                        ((ConversationImpl) conversation).addMessage(message);
                    }
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                }
                if (avatarUrl != null) {
                    ((ConversationImpl) conversation).setGroupConversationAvatarUrl(avatarUrl);
                    LogHelper.logDebug();
                }
                // Compared by reference: only the very object held as activeConversation is left
                // out.
                if (conversation != activeConversation) {
                    try {
                        addOrUpdateConversation(conversation);
                    } catch (RuntimeException e) {
                        LogHelper.logError();
                    }
                }
            }
            System.currentTimeMillis();
            LogHelper.logDebug();
            historyLoaded.set(true);
            notifyConversationsChanged();
        }
    }

    /**
     * Foreground start: marks the app and the wrapper as in the foreground, drops the background
     * failure list, logs in if needed and queues an incremental sync unless one is already
     * pending.
     */
    @Override
    public final void onCreateComplete() {
        LogHelper.logDebug();
        foreground = true;
        MessageWrapper wrapper = messageWrapper;
        if (wrapper != null) {
            ((XmppMessageWrapper) wrapper).inForeground.set(true);
        }
        failedMessages.clear();
        UserService service = userService;
        if (service != null && service.getUser() != null && userService.getUser().getCurrentPersona() != null) {
            sendQueuedMessages(userService.getUser().getCurrentPersona());
            if (syncRunning.compareAndSet(false, true)) {
                LogHelper.logDebug();
                historyExecutor.execute(new HistorySyncTask(userService.getUser().getCurrentPersona(), false));
            }
        }
    }

    /**
     * Queues a history sync for the current persona. With forceRefresh, synced ids are forgotten
     * and the list is replaced by an empty synchronized one until the sync reloads it. syncRunning
     * is set without compareAndSet, so this queues a sync even when one is pending; the single
     * history thread runs them one after the other.
     */
    public final void syncConversations(boolean forceRefresh) {
        UserService service = userService;
        if (service != null && service.isLoggedIn() && userService.getUser() != null) {
            if (forceRefresh) {
                syncedConversationIds.clear();
                conversations = Collections.synchronizedList(new ArrayList<>());
            }
            syncRunning.set(true);
            // historyLoaded starts again at false, so the next receiveMessage loads from the store
            // before filing its message.
            historyLoaded = new AtomicBoolean(false);
            notifyConversationsChanged();
            LogHelper.logDebug();
            historyExecutor.execute(new HistorySyncTask(userService.getUser().getCurrentPersona(), forceRefresh));
        }
    }

    /**
     * Detaches this controller as the conversation's update listener and removes the conversation
     * from the list under conversationsLock.
     */
    public final void removeConversationListener(Conversation conversation) {
        synchronized (conversationsLock) {
            ((ConversationImpl) conversation).removeUpdateListener(this);
            conversations.remove(conversation);
            return;
        }
    }

    /**
     * Tears the controller down: destroys the notification helper, drops the services, clears
     * listeners and conversations, stops the history thread and both queues, cancels the timers
     * and resets the sync and pending state.
     */
    @Override
    public final void destroy() {
        ((NotificationHelper) notifier).destroy();
        settings = null;
        apiClient = null;
        userService = null;
        contactRepository = null;
        messageWrapper = null;
        networkExecutor = null;
        synchronized (listeners) {
            listeners.clear();
        }
        synchronized (secondaryListeners) {
            secondaryListeners.clear();
        }
        synchronized (conversationsLock) {
            conversations.clear();
        }
        setSending(false);
        historyExecutor.shutdownNow();
        conversationExecutor.clearTasks();
        messageExecutor.clearTasks();
        syncRunning.set(false);
        historyLoaded = new AtomicBoolean(false);
        lastSyncTimestamp = -1L;
        lastResponseTimestamp = -1L;
        TimerTask task = refreshTask;
        if (task != null) {
            task.cancel();
            refreshTask = null;
        }
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
        synchronized (pendingLock) {
            pendingLock.clear();
            pendingConversationIds.clear();
        }
        unreadCounts.clear();
        activeConversation = null;
        foreground = false;
    }

    /**
     * Finds the first conversation with exactly this id under conversationsLock and notifies
     * listeners; an unknown id is only logged.
     */
    @Override
    public final void onConversationChanged(String conversationId) {
        Conversation conversation;
        synchronized (conversationsLock) {
            Iterator<Conversation> iterator = conversations.iterator();
            do {
                if (!iterator.hasNext()) {
                    conversation = null;
                    break;
                }
                conversation = iterator.next();
            } while (!conversation.getId().equals(conversationId));
        }
        if (conversation == null) {
            LogHelper.logDebug();
            return;
        }
        notifyConversationUpdated(conversation);
    }

    public final void removeListener(ConversationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            return;
        }
    }

    /**
     * Posts ConversationAddedNotifier to every listener through uiDispatcher.
     */
    public final void notifyConversationCreated(Conversation conversation) {
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new ConversationAddedNotifier(listener, conversation));
            }
            return;
        }
    }

    /**
     * Posts ConversationUpdatedNotifier to every listener, the usual signal after a message or
     * status change.
     */
    public final void notifyConversationUpdated(Conversation conversation) {
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new ConversationUpdatedNotifier(listener, conversation));
            }
            return;
        }
    }

    /**
     * Posts a list-level notifier to every listener, for changes to the list as a whole such as
     * loads, deletions and syncs.
     */
    public final void notifyConversationsChanged() {
        LogHelper.logDebug();
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new ConversationsListUpdatedNotifier(listener));
            }
            return;
        }
    }

    /**
     * Splits a failed group send: the message moves to a new conversation of the remaining
     * members. The old conversation is marked as fully synced, deleted from the store and memory,
     * and its unsupported-PSTN settings are removed; with more than one member left, the new
     * conversation is saved, added and announced. Listeners get both conversations with the failed
     * recipients and the reason.
     */
    @Override
    public final void onConversationSplit(Conversation conversation, String messageId, String reason,
            List failedRecipients, String subject) {
        conversation.getId();
        conversation.getContactMethods().size();
        LogHelper.logDebug();
        failedRecipients.toString();
        LogHelper.logDebug();
        syncedConversationIds.contains(conversation.getId());
        conversation.getId();
        LogHelper.logDebug();
        // Marking the old id synced keeps fetchOlderMessages from requesting its history.
        if (!syncedConversationIds.contains(conversation.getId())) {
            syncedConversationIds.add(conversation.getId());
        }
        syncedConversationIds.contains(conversation.getId());
        conversation.getId();
        LogHelper.logDebug();
        ConversationImpl impl = new ConversationImpl();
        ArrayList failedList = (ArrayList) failedRecipients;
        // The copy starts empty and is filled with the old members only when there are failed
        // recipients; with none it stays empty, so the message is deleted below. Members this
        // user, a and b with b failed leave this user and a.
        if (failedList.size() > 0) {
            if (impl.getContactMethods().size() == 0) {
                impl.getContactMethods().addAll(conversation.getContactMethods());
            }
            for (String jid : (ArrayList<String>) failedList) {
                ContactMethod method = ((ContactManager) contactRepository).getContactMethod(jid);
                if (impl.getContactMethods().contains(method)) {
                    impl.getContactMethods().remove(method);
                }
            }
        }
        impl.setCurrentlyLoggedInPersona(userService.getUser().getCurrentPersona());
        impl.setStatus(0);
        // The remote id is generated from the remaining members; two members make type 1, more
        // make type 2 with an avatar URL from the store.
        if (impl.getContactMethods().size() > 1) {
            impl.setRemoteId(ConversationImpl.sortAndGenerateConversationId(impl.getContactMethods()));
        }
        if (impl.getContactMethods() != null && impl.getContactMethods().size() > 1) {
            if (impl.getContactMethods().size() == 2) {
                impl.setType(1);
            } else {
                impl.setType(2);
                MessageStore store = database;
                if (store != null) {
                    impl.setGroupConversationAvatarUrl(((ConversationDatabase) store).getGroupAvatarUrl(impl));
                }
            }
        }
        if (impl.getContactMethods() != null && impl.getContactMethods().size() > 1) {
            if (impl.getContactMethods().size() == 2) {
                // One-to-one: the topic is the display string of the last member whose address
                // differs from this user's, or empty when there is none.
                ContactMethod self = selfContactMethod;
                String displayString;
                if (self != null && self.getAddress().length() > 0) {
                    ContactMethod other = null;
                    for (ContactMethod method : impl.getContactMethods()) {
                        if (!selfContactMethod.getAddress().equalsIgnoreCase(method.getAddress())) {
                            other = method;
                        }
                    }
                    if (other != null && other.getDisplayString() != null && other.getDisplayString().length() > 0) {
                        displayString = other.getDisplayString();
                    } else {
                        displayString = "";
                    }
                } else {
                    displayString = "";
                }
                impl.setTopic(displayString);
            } else {
                ContactMethodsSource source = topicProvider;
                UserService service = userService;
                List<ContactMethod> contactMethods = impl.getContactMethods();
                impl.setTopic(((ContactMethodHelper) source).buildTopic(service, contactMethods));
            }
        }
        // The message is reloaded from the store; it is moved and saved under the new
        // conversation, or deleted when no conversation is left.
        Message message = loadMessage(messageId);
        if (impl.getContactMethods().size() > 1) {
            ((MessageImpl) message).setConversationId(impl.getId());
        }
        if (database != null) {
            if (impl.getContactMethods().size() > 1) {
                User user = userService.getUser();
                ((ConversationDatabase) database).saveMessage(message, impl, user);
            } else {
                ((ConversationDatabase) database).deleteMessage(messageId);
            }
            ((ConversationDatabase) database).deleteConversation(conversation);
            if (impl.getContactMethods().size() > 1) {
                Persona currentPersona = userService.getUser().getCurrentPersona();
                ((ConversationDatabase) database).saveConversation(impl, currentPersona);
            }
        }
        SettingsStore settingsStore = settings;
        if (settingsStore != null) {
            settingsStore.removeUnsupportedPstnBanner(conversation.getId());
            settings.removeGroupUnsupportedPstn(conversation.getId());
        }
        // The old conversation leaves memory before the new one is added, and listeners get the
        // list change in between.
        removeConversationListener(conversation);
        notifyConversationsChanged();
        if (impl.getContactMethods().size() > 1) {
            addOrUpdateConversation(impl);
            notifyConversationCreated(impl);
        }
        impl.getId();
        impl.getContactMethods().size();
        LogHelper.logDebug();
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new SendGroupNptnViolationNotifier(listener, conversation, subject, impl, messageId,
                        failedRecipients, reason));
            }
            return;
        }
    }

    /**
     * Handles a nudge on the calling thread: builds the message under the id derived from both
     * jids, files it under the conversation with the other party and counts it as unread when it
     * comes from someone else.
     */
    @Override
    public final void onGameNudgeReceived(String messageId, String from, String to, String text, String gameId,
            String sessionId, String imageUrl, String encryptionKey, String assetType, String mimeType) {
        ArrayList<String> list = new ArrayList<>();
        list.add(from);
        list.add(to);
        String conversationId = ConversationImpl.sortAndGenerateConversationIdFromJids(list);
        PendingMultiMediaMessage image = new PendingMultiMediaMessage(imageUrl,
                ImageLoaderService.MultiMediaAssetType.fromString(assetType), mimeType);
        Message message = buildGameMessage(messageId, conversationId, from, text,
                GameMessage.Action.NUDGE.toString(), gameId, sessionId, image, encryptionKey);
        Conversation conversation;
        // selfContactMethod must be set: its address tells a nudge this user sent elsewhere, filed
        // under the to jid's conversation, from one sent by the other party.
        if (from.equalsIgnoreCase(selfContactMethod.getAddress())) {
            ContactMethod method = ((ContactManager) contactRepository).getContactMethod(to);
            if (method != null) {
                conversation = getOrCreateConversation(method);
            } else {
                conversation = null;
            }
        } else {
            conversation = getOrCreateConversation(message.getAuthor());
        }
        if (conversation != null && ((ConversationImpl) conversation).addMessage(message)) {
            User user = userService.getUser();
            ((ConversationDatabase) database).saveMessage(message, conversation, user);
            notifyMessageReceived(conversation, message);
        }
        // Messages from others raise unreadCounts for the open conversation and the stored count
        // for any other.
        if (!from.equalsIgnoreCase(selfContactMethod.getAddress())) {
            Conversation active = activeConversation;
            if (active != null && conversation != null && active.getId().equalsIgnoreCase(conversation.getId())) {
                if (!unreadCounts.containsKey(conversation)) {
                    unreadCounts.put(conversation, 0);
                }
                ConcurrentHashMap map = unreadCounts;
                map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
            } else {
                incrementUnreadCount(conversation);
            }
        }
        notifyConversationUpdated(conversation);
    }

    /** A message come in for a conversation that isn't open goes to the secondary listeners (the notifications). */
    public final void notifyIncomingMessage(Conversation conversation, Message message) {
        synchronized (secondaryListeners) {
            for (CallStateListener listener : secondaryListeners) {
                // Called synchronously under the secondaryListeners monitor, not posted through
                // uiDispatcher.
                listener.onMessageReceived(conversation, message);
            }
        }
    }

    public final void notifyMessageReceived(Conversation conversation, Message message) {
        synchronized (listeners) {
            for (ConversationListener listener : listeners) {
                uiDispatcher.post(new MessageReceivedNotifier(listener, conversation, message));
            }
            return;
        }
    }

    /**
     * Like onSendGroupPolicyViolation but sets status 10 unconditionally, passes the removed
     * recipient and the reason to listeners, and stores nothing in settings.
     */
    @Override
    public final void onSendPolicyViolation(Conversation conversation, String messageId, String removed,
            String reason) {
        Message stored = loadMessage(messageId);
        Conversation target;
        if (conversation == null) {
            target = findConversationById(stored.getConversationId());
        } else {
            target = conversation;
        }
        if (target != null) {
            Message message = findMessageById(messageId, target);
            if (message != null) {
                message.toString();
                LogHelper.logDebug();
                ((MessageImpl) message).setMessageStatus(10);
                synchronized (listeners) {
                    for (ConversationListener listener : listeners) {
                        uiDispatcher.post(new SendPolicyViolationNotifier(listener, target, message, removed, reason));
                    }
                }
                User user = userService.getUser();
                ((ConversationDatabase) database).saveMessage(message, target, user);
                notifyConversationUpdated(target);
            }
        }
    }

    /**
     * Only messages in status 3 or 10 are resent; resend is true so the message is not added to
     * the conversation a second time.
     */
    public final void resendMessage(Conversation conversation, Message message) {
        if (message.getMessageStatus() == 3 || message.getMessageStatus() == 10) {
            sendMessageToConversation(conversation, message, true, null);
        }
    }

    /**
     * Inserts a Draft row on the calling thread; each call adds a row rather than replacing one. A
     * null conversation or an unopenable database only logs a warning.
     */
    public final void saveDraft(Conversation conversation, String text) {
        MessageStore store = database;
        if (store != null) {
            ConversationDatabase conversationDatabase = (ConversationDatabase) store;
            SQLiteDatabase sqLiteDatabase = conversationDatabase.helper.openDatabase();
            if (sqLiteDatabase == null) {
                conversationDatabase.helper.closeDatabase();
                LogHelper.logWarning();
            } else if (conversation != null) {
                String id = conversation.getId();
                ContentValues values = new ContentValues();
                values.put("draft_conversation_id", id);
                values.put("draft_message_content", text);
                sqLiteDatabase.insert("Draft", null, values);
                conversationDatabase.helper.closeDatabase();
            } else {
                conversationDatabase.helper.closeDatabase();
                LogHelper.logWarning();
            }
        }
    }

    /**
     * Hands the raw fields to IncomingMessageTask on networkExecutor unless it has been shut down.
     */
    public final void queueIncomingMessage(String messageId, String from, String to, String body, String mediaUrl,
            String mediaSmsUrl, String mimeType, String assetType, String mediaKey, long timestamp) {
        if (!networkExecutor.isShutdown()) {
            networkExecutor.execute(new IncomingMessageTask(this, from, to, body, messageId, mediaUrl, mediaSmsUrl,
                    mimeType, assetType, mediaKey, timestamp));
        }
    }

    /**
     * On networkExecutor: files a message from someone else under the author's one-to-one
     * conversation, saves it with saveConvoMessage when addMessage accepts it and counts it as
     * unread. Listeners are told whenever a conversation was found, accepted or not.
     */
    public final void receiveConvoMessage(NpConvoMessage message) {
        if (!networkExecutor.isShutdown()) {
            networkExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    String address = message.getAuthor().getAddress();
                    Conversation conversation;
                    if (address.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        // A message from self goes to the conversation it was built for.
                        conversation = ConversationController.this.findConversationById(message.getConversationId());
                    } else {
                        conversation = ConversationController.this.getOrCreateConversation(message.getAuthor());
                    }
                    if (conversation != null && ((ConversationImpl) conversation).addMessage(message)) {
                        ConversationController controller = ConversationController.this;
                        User user = controller.userService.getUser();
                        ((ConversationDatabase) controller.database).saveConvoMessage(message, conversation, user);
                    }
                    if (!address.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        Conversation active = ConversationController.this.activeConversation;
                        if (active != null && conversation != null
                                && active.getId().equalsIgnoreCase(conversation.getId())) {
                            if (!ConversationController.this.unreadCounts.containsKey(conversation)) {
                                ConversationController.this.unreadCounts.put(conversation, 0);
                            }
                            ConcurrentHashMap map = ConversationController.this.unreadCounts;
                            map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
                        } else {
                            ConversationController.this.incrementUnreadCount(conversation);
                        }
                    }
                    if (conversation != null) {
                        ConversationController.this.notifyMessageReceived(conversation, message);
                        ConversationController.this.notifyConversationUpdated(conversation);
                    }
                }
            });
        }
    }

    /**
     * On networkExecutor: makes sure the stored conversations are loaded, files the message under
     * the conversation of its two jids, saves it on a further networkExecutor task and counts it
     * as unread when it comes from someone else.
     */
    public final void receiveMessage(String messageId, String conversationId, String body, String from, String to,
            long timestamp) {
        if (!networkExecutor.isShutdown()) {
            networkExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    LogHelper.logDebug();
                    List<Conversation> loaded = ConversationController.this.conversations;
                    // The load runs when the list is missing or empty, or on the first call after
                    // historyLoaded was reset; getAndSet makes later calls skip it.
                    if (loaded == null || loaded.isEmpty() || !ConversationController.this.historyLoaded.getAndSet(true)) {
                        UserService service = ConversationController.this.userService;
                        if (service != null && service.getUser() != null
                                && ConversationController.this.userService.getUser().getCurrentPersona() != null) {
                            ConversationController controller = ConversationController.this;
                            controller.loadConversations(controller.userService.getUser().getCurrentPersona());
                        }
                    }
                    LogHelper.logDebug();
                    LogHelper.logDebug();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(from);
                    // With no to jid, this user's jid stands in as the second party unless the
                    // sender is this user; the conversation id is generated from that list.
                    String recipient = to;
                    if (recipient != null) {
                        list.add(recipient);
                    } else if (!from.equalsIgnoreCase(JidUtil.toJid(ConversationController.this.selfContactMethod))) {
                        list.add(JidUtil.toJid(ConversationController.this.selfContactMethod));
                    }
                    String generatedId = ConversationImpl.sortAndGenerateConversationIdFromJids(list);
                    Message message = ConversationController.createIncomingMessage(ConversationController.this,
                            messageId, generatedId, from, body);
                    ((MessageImpl) message).setTimestamp(timestamp);
                    Conversation conversation = null;
                    if (from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        ContactMethod method = ((ContactManager) ConversationController.this.contactRepository).getContactMethod(to);
                        if (method != null) {
                            conversation = ConversationController.this.getOrCreateConversation(method);
                        }
                    } else {
                        conversation = ConversationController.this.getOrCreateConversation(message.getAuthor());
                    }
                    // The message is saved and announced whenever a conversation is found,
                    // whatever addMessage returns, and only when a store is set.
                    if (conversation != null) {
                        ((ConversationImpl) conversation).addMessage(message);
                    }
                    if (conversation != null) {
                        ConversationController controller = ConversationController.this;
                        if (controller.database != null) {
                            Conversation conversationForSave = conversation;
                            controller.networkExecutor.execute(new Runnable() {
                                @Override
                                public final void run() {
                                    ConversationController controller1 = ConversationController.this;
                                    Message messageToSave = message;
                                    Conversation target = conversationForSave;
                                    User user = controller1.userService.getUser();
                                    ((ConversationDatabase) controller1.database).saveConvoMessage(messageToSave, target, user);
                                }
                            });
                            ConversationController.this.notifyMessageReceived(conversation, message);
                        }
                    }
                    if (!from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        Conversation active = ConversationController.this.activeConversation;
                        if (active != null && conversation != null
                                && active.getId().equalsIgnoreCase(conversation.getId())) {
                            if (!ConversationController.this.unreadCounts.containsKey(conversation)) {
                                ConversationController.this.unreadCounts.put(conversation, 0);
                            }
                            ConcurrentHashMap map = ConversationController.this.unreadCounts;
                            map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
                        } else {
                            ConversationController.this.incrementUnreadCount(conversation);
                        }
                    }
                    ConversationController.this.notifyConversationUpdated(conversation);
                }
            });
        }
    }

    /**
     * On network return: flags the network as available to the wrapper, logs in if needed and,
     * unless a sync is pending, queues a forced sync when the last one failed, an incremental one
     * in the foreground, or none in the background, in which case the flag taken by compareAndSet
     * is released.
     */
    @Override
    public final void networkConnected() {
        LogHelper.logDebug();
        UserService service = userService;
        Persona currentPersona;
        if (service != null && service.getUser() != null) {
            currentPersona = userService.getUser().getCurrentPersona();
        } else {
            currentPersona = null;
        }
        if (currentPersona == null) {
            LogHelper.logDebug();
            return;
        }
        ((XmppMessageWrapper) messageWrapper).networkAvailable.set(true);
        sendQueuedMessages(currentPersona);
        if (syncRunning.compareAndSet(false, true)) {
            if (fullSyncNeeded.get()) {
                LogHelper.logDebug();
                historyExecutor.execute(new HistorySyncTask(currentPersona, true));
            } else if (foreground) {
                historyExecutor.execute(new HistorySyncTask(currentPersona, false));
            } else {
                syncRunning.set(false);
            }
        }
    }

    /**
     * Flags the network as gone to the wrapper, then clears the sending flag and disconnects
     * through resendPendingMessages.
     */
    @Override
    public final void networkDisconnected() {
        LogHelper.logDebug();
        ((XmppMessageWrapper) messageWrapper).networkAvailable.set(false);
        resendPendingMessages();
    }

    /**
     * A send succeeded: the store's copy of the message is loaded by id and gets the conversation
     * id, status 1 and the conversation's last-activity check, then listeners are told and it is
     * saved. A message missing from the store is ignored.
     */
    @Override
    public final void onMessageSent(Message message, Conversation conversation, HashMap<String, String> map) {
        String id = message.getId();
        MessageImpl impl = (MessageImpl) ((ConversationDatabase) database).loadMessage(id, contactRepository);
        message.getId();
        LogHelper.logDebug();
        LogHelper.logDebug();
        if (impl != null) {
            impl.setConversationId(conversation.getId());
            impl.setMessageStatus(1);
            ((ConversationImpl) conversation).updateLastActivityTimestampIfNeeded(impl);
            synchronized (listeners) {
                for (ConversationListener listener : listeners) {
                    uiDispatcher.post(new MessageSendSuccessNotifier(listener, conversation, impl, map));
                }
            }
            User user = userService.getUser();
            ((ConversationDatabase) database).saveMessage(impl, conversation, user);
            notifyConversationUpdated(conversation);
        }
    }

    /**
     * Called by the chat wrapper, including from createConversation's open attempt, to set the
     * conversation status and tell listeners.
     */
    @Override
    public final void onConversationStatusChanged(Conversation conversation, int status) {
        ((ConversationImpl) conversation).setStatus(status);
        notifyConversationUpdated(conversation);
    }

    /**
     * Tracks the other party's chat state per conversation: Active adds it to activeConversations
     * and marks trailing sent messages read; any other state removes it.
     */
    @Override
    public final void onChatState(MessageWrapper.State state, String from, String to) {
        ArrayList<String> list = new ArrayList<>();
        list.add(from);
        list.add(to);
        Conversation conversation = findConversationByJids(list);
        if (state.equals(MessageWrapper.State.Active)) {
            if (conversation != null) {
                if (!activeConversations.contains(conversation)) {
                    activeConversations.add(conversation);
                }
                if (!conversation.getMessages().isEmpty()) {
                    markSentMessagesRead(conversation);
                    notifyConversationUpdated(conversation);
                }
            }
        } else if (conversation != null && activeConversations.contains(conversation)) {
            activeConversations.remove(conversation);
        }
    }

    /**
     * Prepares an outgoing message on conversationExecutor and hands it to MessageSendTask on
     * messageExecutor. Only a MessageImpl in a ConversationImpl with a logged-in persona is
     * handled; anything else is only logged.
     */
    public final void sendMessageToConversation(Conversation conversation, Message message, boolean resend,
            HashMap<String, String> mediaProperties) {
        if (message instanceof MessageImpl && conversation instanceof ConversationImpl) {
            UserService service = userService;
            Persona persona = service != null && service.isLoggedIn() ? userService.getUser().getCurrentPersona()
                    : null;
            if (persona == null) {
                LogHelper.logDebug();
                return;
            }
            conversationExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    ConversationController controller = ConversationController.this;
                    Conversation target = conversation;
                    String address = controller.selfContactMethod.getAddress();
                    // Recipients are the members whose address differs from this user's; blocked
                    // ones are set apart before anything is saved.
                    ArrayList recipients;
                    if (target != null && target.getContactMethods() != null) {
                        List<ContactMethod> contactMethods = target.getContactMethods();
                        recipients = new ArrayList<>();
                        for (ContactMethod method : contactMethods) {
                            if (!method.getAddress().equalsIgnoreCase(address)) {
                                recipients.add(method);
                            }
                        }
                    } else {
                        recipients = new ArrayList<>();
                    }
                    ArrayList blocked = new ArrayList<>();
                    ArrayList allowed = new ArrayList<>();
                    for (ContactMethod method : (ArrayList<ContactMethod>) recipients) {
                        if (((ContactBlockManager) ConversationController.this.blockContext).isBlocked(method)) {
                            blocked.add(method);
                            continue;
                        }
                        allowed.add(method);
                    }
                    boolean isGroup = conversation.getType() == 2;
                    // a non-group conversation with several recipients is sent as one message per recipient
                    boolean splitPerRecipient = recipients.size() > 1 && !isGroup;
                    boolean hasContactMethods = !StringUtils.isEmptyList(conversation.getContactMethods());
                    ArrayList targetConversations = new ArrayList<>();
                    ArrayList targetMessages = new ArrayList<>();
                    // Split: each allowed recipient gets its own one-to-one conversation and a
                    // copy with a fresh id, while a blocked recipient's copy is set to status 3
                    // and only announced, never saved or queued. In a non-group conversation with
                    // a and b where b is blocked, a gets a copy and b's copy fails.
                    if (splitPerRecipient) {
                        for (ContactMethod method : (ArrayList<ContactMethod>) allowed) {
                            ConversationImpl impl = (ConversationImpl) ConversationController.this
                                    .getOrCreateConversation(method);
                            MessageImpl copy = ((MessageImpl) message).copy();
                            copy.setMessageId(UUID.randomUUID().toString().replace("-", ""));
                            targetConversations.add(impl);
                            targetMessages.add(copy);
                        }
                        for (ContactMethod method : (ArrayList<ContactMethod>) blocked) {
                            ConversationImpl impl = (ConversationImpl) ConversationController.this
                                    .getOrCreateConversation(method);
                            MessageImpl copy = ((MessageImpl) message).copy();
                            LogHelper.logDebug();
                            copy.setMessageStatus(3);
                            ConversationController.notifyMessageAdded(ConversationController.this, impl, copy);
                        }
                    } else {
                        // Not split: a single blocked recipient fails the whole message with
                        // status 3; it is announced but neither saved nor queued.
                        if (!blocked.isEmpty()) {
                            LogHelper.logDebug();
                            ((MessageImpl) message).setMessageStatus(3);
                            ConversationController.notifyMessageAdded(ConversationController.this, conversation,
                                    message);
                            return;
                        }
                        targetConversations.add(conversation);
                        targetMessages.add(message);
                    }
                    // The status follows the network monitor's connected flag, not the chat
                    // connection: 2 when connected, 3 otherwise.
                    boolean connected = ((ConnectivityMonitor) ConversationController.this.networkMonitor).connected
                            .get();
                    for (int index = 0; index < targetConversations.size(); index++) {
                        ConversationImpl impl = (ConversationImpl) targetConversations.get(index);
                        MessageImpl outgoing = (MessageImpl) targetMessages.get(index);
                        outgoing.setMessageStatus(connected ? 2 : 3);
                        outgoing.setConversationId(impl.getId());
                        // A resend keeps the message where it is and doesn't add it again.
                        if (!resend) {
                            impl.addMessage(outgoing);
                        }
                        // The store write is given the original conversation, for the split copies
                        // as well.
                        ConversationController controller1 = ConversationController.this;
                        Conversation original = conversation;
                        User user = controller1.userService.getUser();
                        ((ConversationDatabase) controller1.database).saveMessage(outgoing, original, user);
                        ConversationController controller2 = ConversationController.this;
                        synchronized (controller2.listeners) {
                            for (ConversationListener listener : controller2.listeners) {
                                controller2.uiDispatcher.post(new MessageSendingNotifier(listener, impl, outgoing));
                            }
                        }
                        // When the persona lacks hasTptn and the conversation has members,
                        // listeners are told and nothing is queued.
                        if (!persona.hasTptn() && hasContactMethods) {
                            ConversationController controller3 = ConversationController.this;
                            synchronized (controller3.listeners) {
                                for (ConversationListener listener : controller3.listeners) {
                                    controller3.uiDispatcher.post(new NeedsTptnNotifier(listener));
                                }
                            }
                        } else {
                            ConversationController controller3 = ConversationController.this;
                            controller3.messageExecutor.execute(new MessageSendTask(controller3, impl, outgoing, mediaProperties));
                            // In the background, a paused executor with no connection gets a login
                            // so the queued send can run.
                            if (!controller3.foreground) {
                                SerialExecutor executor = controller3.messageExecutor;
                                boolean paused;
                                synchronized (executor) {
                                    paused = executor.paused;
                                }
                                if (paused && !controller3.isConnected()) {
                                    User user1 = controller3.userService.getUser();
                                    Persona currentPersona;
                                    if (user1 == null) {
                                        currentPersona = null;
                                    } else {
                                        currentPersona = user1.getCurrentPersona();
                                    }
                                    if (currentPersona != null) {
                                        controller3.sendQueuedMessages(currentPersona);
                                    }
                                }
                            }
                        }
                    }
                    // After a split, the original conversation is removed from memory and the
                    // store, and listeners see the list change.
                    if (splitPerRecipient) {
                        ConversationController.this.removeConversationListener(conversation);
                        ((ConversationDatabase) ConversationController.this.database).deleteConversation(conversation);
                        ConversationController.this.notifyConversationsChanged();
                    }
                }
            });
            return;
        }
        LogHelper.logDebug();
    }

    /**
     * Resumes messageExecutor under its monitor and starts the next queued task; in the background
     * it then queues periodicFlushTask, so the connection closes after the queued work.
     */
    @Override
    public final void onConnected() {
        LogHelper.logDebug();
        LogHelper.logDebug();
        SerialExecutor executor = messageExecutor;
        synchronized (executor) {
            if (executor.paused) {
                executor.paused = false;
                executor.scheduleNext();
            }
        }
        if (!foreground) {
            messageExecutor.execute(periodicFlushTask);
        }
    }

    /**
     * Clears the sending and sync flags, forgets remote chat states and pauses messageExecutor so
     * later sends wait for the next connection.
     */
    @Override
    public final void onDisconnected() {
        LogHelper.logDebug();
        setSending(false);
        syncRunning.set(false);
        LogHelper.logDebug();
        activeConversations = new ArrayList<>();
        messageExecutor.pause();
    }

    /**
     * Sets the local copy to status 3 and saves it; failures while in the background also go into
     * failedMessages for the summary notification. A message not in the conversation is ignored.
     */
    @Override
    public final void onSendMessageFailed(Conversation conversation, Message message, int errorCode) {
        message.getId();
        LogHelper.logDebug();
        Message local = findMessageInList(message.getId(), conversation.getMessages());
        if (local != null) {
            MessageImpl impl = (MessageImpl) local;
            impl.setConversationId(conversation.getId());
            LogHelper.logDebug();
            impl.setMessageStatus(3);
            if (!foreground) {
                failedMessages.add(local);
            }
            synchronized (listeners) {
                for (ConversationListener listener : listeners) {
                    uiDispatcher.post(new SendFailedWithCodeNotifier(listener, conversation, message, errorCode));
                }
            }
            MessageStore store = database;
            if (store != null) {
                User user = userService.getUser();
                ((ConversationDatabase) store).saveMessage(local, conversation, user);
                notifyConversationUpdated(conversation);
            } else {
                LogHelper.logDebug();
            }
        }
    }

    /**
     * Sends text as a new MessageImpl with a random id from this user. When emoji replacement is
     * on, the text is rewritten on networkExecutor first; the signature, when enabled, goes after
     * a newline in either case. A null conversation sends nothing.
     */
    public final void sendTextMessage(Conversation conversation, String text) {
        if (conversation != null) {
            if (settings.isEmojiReplacementEnabled()) {
                if (!networkExecutor.isShutdown()) {
                    String original = text;
                    networkExecutor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            String body = original;
                            ConversationController controller = ConversationController.this;
                            // The alias map is loaded once and kept on the controller.
                            if (controller.emojiAliases == null) {
                                controller.emojiAliases = controller.settings.loadEmojiReplacements();
                                Objects.toString(controller.emojiAliases);
                                LogHelper.logDebug();
                            }
                            HashMap<String, ArrayList<String>> aliases = controller.emojiAliases;
                            int keyIndex = 0;
                            if (aliases != null && !aliases.isEmpty()) {
                                // replaces words that match an emoji alias with the emoji
                                StringBuilder builder = new StringBuilder();
                                // Splits on single spaces and drops them, so runs of spaces
                                // collapse to one in the rebuilt text.
                                StringTokenizer tokenizer = new StringTokenizer(body, " ", false);
                                ArrayList codes = new ArrayList<>(controller.emojiAliases.keySet());
                                ArrayList aliasLists = new ArrayList<>(controller.emojiAliases.values());
                                boolean firstWord = true;
                                while (tokenizer.hasMoreTokens()) {
                                    String word = tokenizer.nextToken();
                                    String punctuation = null;
                                    boolean replaced = false;
                                    // Each code's aliases are tried in map order until one matches
                                    // a code with a known emoji; an alias of a code missing from
                                    // the list below doesn't end the search.
                                    for (; keyIndex < codes.size(); keyIndex++) {
                                        String code = (String) codes.get(keyIndex);
                                        for (String alias : (ArrayList<String>) aliasLists.get(keyIndex)) {
                                            // Trailing punctuation is stripped once and kept for
                                            // the word, whether or not the word is replaced.
                                            Matcher matcher = controller.trailingPunctuationPattern.matcher(word);
                                            if (matcher != null && matcher.find()) {
                                                punctuation = matcher.group();
                                                word = matcher.replaceAll("");
                                            }
                                            if (word.equalsIgnoreCase(alias)) {
                                                String emoji;
                                                if (code.equalsIgnoreCase("1F642")) {
                                                    emoji = "\ud83d\ude03";
                                                } else if (code.equalsIgnoreCase("1F600")) {
                                                    emoji = "\ud83d\ude00";
                                                } else if (code.equalsIgnoreCase("1F602")) {
                                                    emoji = "\ud83d\ude02";
                                                } else if (code.equalsIgnoreCase("1f605")) {
                                                    emoji = "\ud83d\ude05";
                                                } else if (code.equalsIgnoreCase("1f606")) {
                                                    emoji = "\ud83d\ude06";
                                                } else if (code.equalsIgnoreCase("1f609")) {
                                                    emoji = "\ud83d\ude09";
                                                } else if (code.equalsIgnoreCase("1f613")) {
                                                    emoji = "\ud83d\ude13";
                                                } else if (code.equalsIgnoreCase("1f622")) {
                                                    emoji = "\ud83d\ude22";
                                                } else if (code.equalsIgnoreCase("1f618")) {
                                                    emoji = "\ud83d\ude18";
                                                } else if (code.equalsIgnoreCase("1f61c")) {
                                                    emoji = "\ud83d\ude1c";
                                                } else if (code.equalsIgnoreCase("1f641")) {
                                                    emoji = "\ud83d\ude1e";
                                                } else if (code.equalsIgnoreCase("1f620")) {
                                                    emoji = "\ud83d\ude20";
                                                } else if (code.equalsIgnoreCase("1f635")) {
                                                    emoji = "\ud83d\ude35";
                                                } else if (code.equalsIgnoreCase("1f607")) {
                                                    emoji = "\ud83d\ude07";
                                                } else if (code.equalsIgnoreCase("1f611")) {
                                                    emoji = "\ud83d\ude11";
                                                } else if (code.equalsIgnoreCase("1f636")) {
                                                    emoji = "\ud83d\ude36";
                                                } else if (code.equalsIgnoreCase("1f621")) {
                                                    emoji = "\ud83d\ude21";
                                                } else if (code.equalsIgnoreCase("1F61B")) {
                                                    emoji = new String(Character.toChars(128539));
                                                } else if (code.equalsIgnoreCase("1F632")) {
                                                    emoji = new String(Character.toChars(128562));
                                                } else if (code.equalsIgnoreCase("1F494")) {
                                                    emoji = new String(Character.toChars(128148));
                                                } else if (code.equalsIgnoreCase("2764")) {
                                                    emoji = new String(Character.toChars(10084));
                                                } else if (code.equalsIgnoreCase("1F47F")) {
                                                    emoji = "\ud83d\udc7f";
                                                } else if (code.equalsIgnoreCase("1F60F")) {
                                                    emoji = "\ud83d\ude0f";
                                                } else if (code.equalsIgnoreCase("1F633")) {
                                                    emoji = "\ud83d\ude33";
                                                } else if (code.equalsIgnoreCase("1F44B")) {
                                                    emoji = "\ud83d\udc4b";
                                                } else {
                                                    emoji = null;
                                                }
                                                // A replaced word is followed by its punctuation and
                                                // a space and gets no leading space; "lol! hi" with
                                                // "lol" as a known alias becomes the emoji, then "!
                                                // ", then "hi".
                                                if (emoji != null) {
                                                    builder.append(emoji);
                                                    if (punctuation != null && punctuation.length() > 0) {
                                                        builder.append(punctuation);
                                                    }
                                                    builder.append(" ");
                                                    replaced = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Unreplaced words are joined with single spaces and keep
                                    // their punctuation.
                                    if (!replaced) {
                                        if (!firstWord) {
                                            builder.append(" ");
                                        }
                                        builder.append(word);
                                        if (punctuation != null && punctuation.length() > 0) {
                                            builder.append(punctuation);
                                        }
                                        firstWord = false;
                                    }
                                    keyIndex = 0;
                                }
                                builder.toString().trim();
                                LogHelper.logDebug();
                                // The rebuilt text replaces the body as it is, trailing space
                                // included.
                                body = builder.toString();
                            }
                            // A signature is appended after a newline, so "hi" with signature
                            // "Sent" becomes "hi\nSent".
                            String finalText = ConversationController.this.settings.isMessageSignatureEnabled()
                                    ? body.concat(new StringBuilder("\n")
                                    .append(ConversationController.this.settings.getMessageSignature()).toString()) : body;
                            MessageImpl impl = new MessageImpl(UUID.randomUUID().toString().replace("-", ""),
                                    conversation.getId(), ConversationController.this.selfContactMethod, finalText,
                                    true);
                            ConversationController.this.sendMessageToConversation(conversation, impl, false, null);
                        }
                    });
                }
            } else {
                String finalText = settings.isMessageSignatureEnabled()
                        ? text.concat(new StringBuilder("\n").append(settings.getMessageSignature())
                        .toString()) : text;
                sendMessageToConversation(conversation, new MessageImpl(UUID.randomUUID().toString().replace("-", ""),
                        conversation.getId(), selfContactMethod, finalText, true), false, null);
            }
        }
    }

    /**
     * Sends each pending item as its own multimedia message; the text rides as a caption on the
     * first item only when that item may carry one. When no caption went out, non-empty text
     * follows as a separate text message. An empty or null list sends the text alone.
     */
    public final void sendMultiMediaMessages(Conversation conversation, List<PendingMultiMediaMessage> list,
            String text, HashMap<String, String> mediaProperties) {
        String plainText = text;
        if (conversation == null) {
            LogHelper.logDebug();
        } else if (list != null && !list.isEmpty()) {
            // The caption already includes the signature; the separate text path adds it in
            // sendTextMessage instead.
            String captionText = settings.isMessageSignatureEnabled()
                    ? new StringBuilder(text).append("\n").append(settings.getMessageSignature()).toString()
                    : plainText;
            boolean captionSent = false;
            for (int index = 0; index < list.size(); index++) {
                PendingMultiMediaMessage pending = list.get(index);
                // Stickers and GIFs carry no caption. With a GIF followed by a photo and the text
                // "hi", the GIF can't take it and the photo isn't first, so "hi" is sent after
                // them as text.
                boolean canHaveCaption = pending.getAssetType() != ImageLoaderService.MultiMediaAssetType.Stickers
                        && pending.getAssetType() != ImageLoaderService.MultiMediaAssetType.StickersLol
                        && !pending.getMimeType().contains("image/gif");
                String caption;
                if (index == 0 && canHaveCaption) {
                    caption = captionText;
                } else {
                    caption = "";
                }
                if (!caption.isEmpty()) {
                    captionSent = true;
                }
                String messageId = UUID.randomUUID().toString().replace("-", "");
                // The same URL serves as the media URL and the SMS URL, with no media key yet:
                // MessageSendTask uploads the media and sets both URLs and the key.
                sendMessageToConversation(conversation,
                        new MultiMediaMessageImpl(messageId, conversation.getId(), selfContactMethod, caption, true,
                        pending.getUrl(), pending.getUrl(), pending.getMimeType(), pending.getAssetType().toString(),
                        null), false, mediaProperties);
            }
            if (!captionSent && !text.isEmpty()) {
                sendTextMessage(conversation, text);
            }
        } else {
            sendTextMessage(conversation, text);
        }
    }

    /**
     * Sets sendInProgress under stateLock.
     */
    public final void setSending(boolean sending) {
        synchronized (stateLock) {
            sendInProgress = sending;
            return;
        }
    }

    /**
     * Turns sends stuck in status 2 into failures and returns how many there were. With notify,
     * only in-memory copies are updated, saved and reported to listeners; without it, the loaded
     * copies are set to 3 and saved when their conversation is in memory. Stored status 3 and 10
     * messages join the list; with notify the failed-delivery notification summarizes them, and
     * the list is emptied either way.
     */
    public final int markPendingMessagesFailed(boolean notify) {
        UserService service = userService;
        int count = 0;
        if (service != null && database != null && contactRepository != null) {
            User user = service.getUser();
            if (user != null) {
                ArrayList<Message> sending = ((ConversationDatabase) database).loadMessagesWithStatus(user, contactRepository, 2);
                if (sending != null && !sending.isEmpty()) {
                    HashSet changed = new HashSet<>();
                    for (Message message : sending) {
                        message.getId();
                        LogHelper.logDebug();
                        if (notify) {
                            Conversation conversation = findConversationById(message.getConversationId());
                            if (conversation != null) {
                                Message local = findMessageInList(message.getId(), conversation.getMessages());
                                if (local != null) {
                                    ((MessageImpl) local).setMessageStatus(3);
                                    User user1 = userService.getUser();
                                    ((ConversationDatabase) database).saveMessage(local, conversation, user1);
                                    changed.add(conversation);
                                    synchronized (listeners) {
                                        for (ConversationListener listener : listeners) {
                                            uiDispatcher.post(new SendFailedNotifier(listener, conversation, local));
                                        }
                                    }
                                }
                            }
                            continue;
                        }
                        ((MessageImpl) message).setMessageStatus(3);
                        Conversation conversation = findConversationById(message.getConversationId());
                        if (conversation != null) {
                            User user1 = userService.getUser();
                            ((ConversationDatabase) database).saveMessage(message, conversation, user1);
                        }
                    }
                    for (Conversation conversation : (HashSet<Conversation>) changed) {
                        notifyConversationUpdated(conversation);
                    }
                    count = sending.size();
                    // Added under failedMessages' monitor, which also guards the de-duplicating
                    // adds below.
                    synchronized (failedMessages) {
                        failedMessages.addAll(sending);
                    }
                } else {
                    count = 0;
                }
                ArrayList<Message> failed = ((ConversationDatabase) database).loadMessagesWithStatus(user, contactRepository, 3);
                if (failed != null && !failed.isEmpty()) {
                    for (Message message : failed) {
                        synchronized (failedMessages) {
                            if (!failedMessages.contains(message)) {
                                failedMessages.add(message);
                            }
                        }
                    }
                }
                ArrayList<Message> rejected = ((ConversationDatabase) database).loadMessagesWithStatus(user, contactRepository,
                        10);
                if (rejected != null && !rejected.isEmpty()) {
                    for (Message message : rejected) {
                        synchronized (failedMessages) {
                            if (!failedMessages.contains(message)) {
                                failedMessages.add(message);
                            }
                        }
                    }
                }
                if (notify) {
                    List<Message> messages = failedMessages;
                    NotificationHelper helper = (NotificationHelper) notifier;
                    // The summary needs notifications enabled and the helper unmuted; messages
                    // without a conversation id are left out of every count.
                    if (helper.preferences.isNotificationsEnabled() && !helper.muted && messages != null) {
                        HashSet conversationIds = new HashSet<>();
                        ArrayList messageIds = new ArrayList<>();
                        int failedCount = 0;
                        String firstText = null;
                        for (Message message : messages) {
                            if (!StringUtils.isEmpty(message.getConversationId())) {
                                conversationIds.add(message.getConversationId());
                                messageIds.add(message.getId());
                                failedCount++;
                                if (StringUtils.isEmpty(firstText) && message.getContent() != null
                                        && !StringUtils.isEmpty(message.getContent().getText())) {
                                    firstText = message.getContent().getText();
                                }
                            }
                        }
                        if (failedCount > 0 && conversationIds.size() > 0) {
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context);
                            builder.setAutoCancel(true);
                            builder.setSmallIcon(com.lorlavel.textplus.R.drawable.notification_n);
                            builder.setChannelId("messages_channel_id");
                            builder.setLights(ContextCompat.getColor(helper.context,
                                    com.lorlavel.textplus.R.color.notification_accent_color), 1500, 1500);
                            builder.setColor(ContextCompat.getColor(helper.context,
                                    com.lorlavel.textplus.R.color.notification_accent_color));
                            if (helper.preferences.isHeadsUpEnabled()) {
                                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                                builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                            }
                            // Delete and resend both go to BackgroundMessagingService with all
                            // collected ids; they share request code 0 but differ in action, so
                            // the platform keeps them as two separate PendingIntents.
                            Intent deleteIntent = new Intent(helper.context, BackgroundMessagingService.class);
                            deleteIntent.setAction("com.android.gartabex.DELETE");
                            deleteIntent.putExtra("com.android.gartabex.EXTRA_LIST_MESSAGE_ID", messageIds);
                            PendingIntent deletePendingIntent = PendingIntent.getService(helper.context, 0, deleteIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Intent resendIntent = new Intent(helper.context, BackgroundMessagingService.class);
                            resendIntent.setAction("com.android.gartabex.RESEND");
                            resendIntent.putExtra("com.android.gartabex.EXTRA_LIST_MESSAGE_ID", messageIds);
                            PendingIntent resendPendingIntent = PendingIntent.getService(helper.context, 0, resendIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            builder.addAction(com.lorlavel.textplus.R.drawable.notification_reply,
                                    helper.context.getString(com.lorlavel.textplus.R.string.btn_resend),
                                    resendPendingIntent);
                            builder.addAction(com.lorlavel.textplus.R.drawable.ic_delete_white,
                                    helper.context.getString(com.lorlavel.textplus.R.string.btn_delete),
                                    deletePendingIntent);
                            String targetConversationId;
                            // One message: its text and its conversation. Several in one
                            // conversation: the count. Several conversations: both counts and no
                            // target. Three failures in two conversations give the
                            // multiple-conversations text with 3 and 2.
                            if (failedCount == 1) {
                                builder.setContentTitle(helper.context
                                        .getString(com.lorlavel.textplus.R.string.delivery_failed_one_message));
                                if (!StringUtils.isEmpty(firstText)) {
                                    builder.setContentText(firstText);
                                }
                                targetConversationId = (String) conversationIds.iterator().next();
                            } else if (conversationIds.size() == 1) {
                                builder.setContentTitle(helper.context
                                        .getString(com.lorlavel.textplus.R.string.delivery_failed_one_conversation));
                                builder.setContentText(helper.context.getString(
                                        com.lorlavel.textplus.R.string.delivery_failed_one_conversation_text,
                                        Integer.valueOf(failedCount)));
                                targetConversationId = (String) conversationIds.iterator().next();
                            } else {
                                builder.setContentTitle(helper.context
                                        .getString(com.lorlavel.textplus.R.string.delivery_failed_multiple_conversations));
                                builder.setContentText(helper.context.getString(
                                        com.lorlavel.textplus.R.string.delivery_failed_multiple_conversations_text,
                                        Integer.valueOf(failedCount), Integer.valueOf(conversationIds.size())));
                                targetConversationId = null;
                            }
                            // With a target, a tap opens ConversationActivity above HomeActivity's
                            // parent stack; without one, it opens HomeActivity.
                            if (!StringUtils.isEmpty(targetConversationId)) {
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(helper.context);
                                stackBuilder.addParentStack(HomeActivity.class);
                                Intent conversationIntent = new Intent(helper.context, ConversationActivity.class);
                                conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                conversationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                conversationIntent.putExtra("com.gartabex.android.activity.BUNDLE_CONVERSATION_ID",
                                        targetConversationId);
                                stackBuilder.addNextIntent(conversationIntent);
                                builder.setContentIntent(stackBuilder.getPendingIntent(9001,
                                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            } else {
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(helper.context);
                                Intent homeIntent = new Intent(helper.context, HomeActivity.class);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                stackBuilder.addNextIntent(homeIntent);
                                builder.setContentIntent(stackBuilder.getPendingIntent(9001,
                                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            }
                            // The id is always the same, so a later summary replaces the one
                            // already shown.
                            helper.notificationManager.notify(BackgroundMessagingService.FAILED_DELIVERY_NOTIFICATION_ID, builder.build());
                        }
                    }
                }
                // The list is emptied after the summary, so the next one starts fresh.
                synchronized (failedMessages) {
                    failedMessages.clear();
                }
            }
            return count;
        }
        // Without the services the list is emptied and 0 returned.
        failedMessages.clear();
        return 0;
    }

    /**
     * Only a conversation whose topic differs is changed; a conversation without a topic gets the
     * one given. The store write holds the database monitor.
     */
    public final void updateTopic(Conversation conversation, String topic) {
        ExecutorService executor = networkExecutor;
        if (executor != null && !executor.isShutdown()) {
            networkExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (conversation != null && !Objects.equals(conversation.getTopic(), topic)) {
                        ((ConversationImpl) conversation).setTopic(topic);
                        // The same store monitor that incrementUnreadCount and timestampUpdated
                        // take around their direct SQLite work.
                        synchronized (ConversationController.this.database) {
                            MessageStore store = ConversationController.this.database;
                            if (store != null) {
                                ((ConversationDatabase) store).updateConversationTopic(conversation);
                            }
                        }
                        ConversationController.this.notifyConversationsChanged();
                    }
                }
            });
        }
    }

    /**
     * Called when a conversation's last activity changes: writes last_activity_timestamp on
     * networkExecutor and re-sorts the in-memory list.
     */
    @Override
    public final void timestampUpdated(ConversationImpl conversationImpl) {
        Executor executor = networkExecutor;
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    MessageStore store = ConversationController.this.database;
                    if (store != null) {
                        Conversation conversation = conversationImpl;
                        ConversationDatabase conversationDatabase = (ConversationDatabase) store;
                        synchronized (conversationDatabase) {
                            SQLiteDatabase sqLiteDatabase = conversationDatabase.helper.openDatabase();
                            if (sqLiteDatabase == null) {
                                conversationDatabase.helper.closeDatabase();
                                LogHelper.logWarning();
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("last_activity_timestamp",
                                        Long.valueOf(conversation.getLastActivityTimestamp()));
                                try {
                                    sqLiteDatabase.update("Conversation", values, "conversation_id = ?",
                                            new String[]{String.valueOf(conversation.getId())});
                                } catch (Exception e) {
                                    LogHelper.logError();
                                } finally {
                                    conversationDatabase.helper.closeDatabase();
                                }
                            }
                        }
                    }
                    synchronized (ConversationController.this.conversationsLock) {
                        // Sorted newest first with nulls last: timestamps 200 and 100 compare as
                        // -1, so 200 comes first.
                        Collections.sort(ConversationController.this.conversations, new Comparator<Conversation>() {
                            @Override
                            public final int compare(Conversation first, Conversation second) {
                                if (first == null) {
                                    if (second == null) {
                                        return 0;
                                    }
                                    return 1;
                                }
                                if (second == null) {
                                    return -1;
                                }
                                long difference = first.getLastActivityTimestamp()
                                        - second.getLastActivityTimestamp();
                                if (difference >= 0L) {
                                    if (difference > 0L) {
                                        return -1;
                                    }
                                    return 0;
                                }
                                return 1;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * On messageExecutor: files a text under the conversation with the other party, saves and
     * announces it when addMessage accepts it, and counts it as unread when it comes from someone
     * else; only a raised stored count notifies secondary listeners.
     */
    @Override
    public final void onTextMessageReceived(String messageId, String conversationId, String body, String from,
            String to) {
        SerialExecutor executor = messageExecutor;
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    LogHelper.logDebug();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(from);
                    list.add(to);
                    String generatedId = ConversationImpl.sortAndGenerateConversationIdFromJids(list);
                    Message message = ConversationController.createIncomingMessage(ConversationController.this,
                            messageId, generatedId, from, body);
                    Conversation conversation;
                    if (from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        ContactMethod method = ((ContactManager) ConversationController.this.contactRepository).getContactMethod(to);
                        if (method != null) {
                            conversation = ConversationController.this.getOrCreateConversation(method);
                        } else {
                            conversation = null;
                        }
                    } else {
                        conversation = ConversationController.this.getOrCreateConversation(message.getAuthor());
                    }
                    if (conversation != null && ((ConversationImpl) conversation).addMessage(message)) {
                        ConversationController controller = ConversationController.this;
                        User user = controller.userService.getUser();
                        ((ConversationDatabase) controller.database).saveMessage(message, conversation, user);
                        ConversationController.this.notifyMessageReceived(conversation, message);
                    }
                    // Receiving a message stamps its author as just seen: the persona and, when
                    // there is a contact repository, the contact get the current time in
                    // milliseconds, and the contact method is re-announced if either changed.
                    Persona persona = message.getAuthor().getPersona();
                    Contact contact = message.getAuthor().getContact();
                    String lastSeen = String.valueOf(System.currentTimeMillis());
                    boolean changed;
                    if (persona != null) {
                        ((PersonaImpl) persona).setLastSeen(lastSeen);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (ConversationController.this.contactRepository != null && contact != null) {
                        ((ContactImpl) contact).setLastSeen(lastSeen);
                        ((ContactManager) ConversationController.this.contactRepository).notifyContactUpdated(contact);
                        changed = true;
                    }
                    ContactService contacts = ConversationController.this.contactRepository;
                    if (contacts != null && changed) {
                        ((ContactManager) contacts).notifyContactMethodUpdated(message.getAuthor());
                    }
                    if (!from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        Conversation active = ConversationController.this.activeConversation;
                        if (active != null && conversation != null
                                && active.getId().equalsIgnoreCase(conversation.getId())) {
                            if (!ConversationController.this.unreadCounts.containsKey(conversation)) {
                                ConversationController.this.unreadCounts.put(conversation, 0);
                            }
                            ConcurrentHashMap map = ConversationController.this.unreadCounts;
                            map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
                        } else {
                            if (ConversationController.this.incrementUnreadCount(conversation)) {
                                ConversationController.this.notifyIncomingMessage(conversation, message);
                            }
                        }
                    }
                    ConversationController.this.notifyConversationUpdated(conversation);
                }
            });
        }
    }

    /**
     * A group text message from another member. Its addresses name the sender first (XEP-0033
     * ofrom), then the other members.
     */
    @Override
    public final void onMessageSent(String messageId, String conversationId, String body, List<String> addresses) {
        receiveGroupMessage(messageId, conversationId, body, addresses, null, null, null, null);
    }

    /**
     * A copy of a group text message that this user sent from another device.
     */
    @Override
    public final void onGroupMessage(String messageId, String conversationId, String body, List<String> addresses) {
        receiveGroupMessage(messageId, conversationId, body, addresses, null, null, null, null);
    }

    @Override
    public final void onGroupMediaMessage(String messageId, String conversationId, String body, List<String> addresses,
            String mediaUrl, String mimeType, String assetType, String mediaKey) {
        receiveGroupMessage(messageId, conversationId, body, addresses, mediaUrl, mimeType, assetType, mediaKey);
    }

    /**
     * Files a group message under the conversation with its id, made from the members when this
     * user has none yet (the id is generated from the same members, so both sides agree). Like a
     * one-to-one message it is saved and announced only when addMessage accepts it, and raises the
     * unread count when it comes from another member.
     */
    public final void receiveGroupMessage(String messageId, String conversationId, String body, List<String> addresses,
            String mediaUrl, String mimeType, String assetType, String mediaKey) {
        SerialExecutor executor = messageExecutor;
        // Nothing is queued without addresses, since the first one names the sender.
        if (executor == null || addresses == null || addresses.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                ConversationController controller = ConversationController.this;
                // The given conversation id is tried first; only when it is unknown are the
                // addresses resolved, unknown jids and duplicates dropped, and a conversation
                // created.
                Conversation conversation = controller.findConversationById(conversationId);
                if (conversation == null) {
                    ArrayList<ContactMethod> members = new ArrayList<>();
                    for (String jid : addresses) {
                        ContactMethod method = ((ContactManager) controller.contactRepository).getContactMethod(jid);
                        if (method != null && !members.contains(method)) {
                            members.add(method);
                        }
                    }
                    conversation = controller.createConversation(members);
                }
                // createConversation gives null when every resolved member is this user.
                if (conversation == null) {
                    return;
                }
                String from = addresses.get(0);
                // Media messages use mediaUrl as both URLs.
                Message message = mediaUrl == null
                        ? ConversationController.createIncomingMessage(controller, messageId, conversation.getId(), from, body)
                        : ConversationController.createIncomingMultiMediaMessage(controller, messageId,
                        conversation.getId(), from, body, mediaUrl, mediaUrl, mimeType, assetType, mediaKey);
                if (((ConversationImpl) conversation).addMessage(message)) {
                    User user = controller.userService.getUser();
                    ((ConversationDatabase) controller.database).saveMessage(message, conversation, user);
                    controller.notifyMessageReceived(conversation, message);
                    // No active-conversation check here: incrementUnreadCount itself returns false
                    // for the open conversation, which then gets no unreadCounts entry either.
                    if (!from.equalsIgnoreCase(controller.selfContactMethod.getAddress())) {
                        if (controller.incrementUnreadCount(conversation)) {
                            controller.notifyIncomingMessage(conversation, message);
                        }
                    }
                }
                controller.notifyConversationUpdated(conversation);
            }
        });
    }

    /**
     * A message the server did not acknowledge before the stream ended is failed, so it can be
     * resent.
     */
    @Override
    public final void onMessageUnacknowledged(Message message, Conversation conversation, ArrayList<String> recipients) {
        // 6002 reaches listeners as the error code of the failure.
        onSendMessageFailed(conversation, message, 6002);
    }

    /**
     * Queues a HistoryFetchTask for one-to-one conversations; groups are never fetched, nor is a
     * conversation whose other party has a type 1 jid.
     */
    public final void scheduleHistoryFetch(Conversation conversation, boolean olderMessages) {
        if (conversation.getType() == 2) {
            LogHelper.logDebug();
            return;
        }
        if (conversation.getType() == 1) {
            String jid = JidUtil.toJid(findOtherContactMethod(conversation, selfContactMethod.getAddress()));
            if (jid != null && JidUtil.getJidType(jid) == 1) {
                LogHelper.logDebug();
                return;
            }
        }
        Executor executor = networkExecutor;
        if (executor != null) {
            executor.execute(new HistoryFetchTask(this, olderMessages, conversation));
        }
    }

    /**
     * Same flow as onTextMessageReceived for media; the contact's last seen is set whenever it has
     * a contact, and the contact method is not re-announced.
     */
    @Override
    public final void onMultiMediaMessageReceived(String messageId, String conversationId, String body, String from,
            String to, String mediaUrl, String mediaSmsUrl, String mimeType, String assetType, String mediaKey) {
        SerialExecutor executor = messageExecutor;
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    LogHelper.logDebug();
                    LogHelper.logDebug();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(from);
                    list.add(to);
                    String generatedId = ConversationImpl.sortAndGenerateConversationIdFromJids(list);
                    Message message = ConversationController.createIncomingMultiMediaMessage(
                            ConversationController.this, messageId, generatedId, from, body, mediaUrl, mediaSmsUrl,
                            mimeType, assetType, mediaKey);
                    Conversation conversation;
                    if (from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        ContactMethod method = ((ContactManager) ConversationController.this.contactRepository).getContactMethod(to);
                        if (method != null) {
                            conversation = ConversationController.this.getOrCreateConversation(method);
                        } else {
                            conversation = null;
                        }
                    } else {
                        conversation = ConversationController.this.getOrCreateConversation(message.getAuthor());
                    }
                    if (conversation != null && ((ConversationImpl) conversation).addMessage(message)) {
                        ConversationController controller = ConversationController.this;
                        User user = controller.userService.getUser();
                        ((ConversationDatabase) controller.database).saveMessage(message, conversation, user);
                        ConversationController.this.notifyMessageReceived(conversation, message);
                    }
                    Persona persona = message.getAuthor().getPersona();
                    Contact contact = message.getAuthor().getContact();
                    String lastSeen = String.valueOf(System.currentTimeMillis());
                    if (persona != null) {
                        ((PersonaImpl) persona).setLastSeen(lastSeen);
                    }
                    if (contact != null) {
                        ((ContactImpl) contact).setLastSeen(lastSeen);
                        ((ContactManager) ConversationController.this.contactRepository).notifyContactUpdated(contact);
                    }
                    // Same unread rule as for text: only messages from others count.
                    Conversation active = ConversationController.this.activeConversation;
                    if (from.equalsIgnoreCase(ConversationController.this.selfContactMethod.getAddress())) {
                        LogHelper.logDebug();
                    } else if (active != null && conversation != null
                            && active.getId().equalsIgnoreCase(conversation.getId())) {
                        if (!ConversationController.this.unreadCounts.containsKey(conversation)) {
                            ConversationController.this.unreadCounts.put(conversation, 0);
                        }
                        ConcurrentHashMap map = ConversationController.this.unreadCounts;
                        map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
                    } else {
                        if (ConversationController.this.incrementUnreadCount(conversation)) {
                            ConversationController.this.notifyIncomingMessage(conversation, message);
                        }
                    }
                    ConversationController.this.notifyConversationUpdated(conversation);
                }
            });
        }
    }

    /**
     * Clears activeConversation at once; on conversationExecutor the conversation is reloaded from
     * the store, with the reload flag set, when it is still in the list and has messages.
     */
    public final void closeConversation(Conversation conversation) {
        activeConversation = null;
        conversationExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                Conversation closed = conversation;
                if (closed != null && ConversationController.this.conversations.contains(closed)
                        && !conversation.getMessages().isEmpty()) {
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                    ConversationController.reloadMessages(ConversationController.this, conversation, true);
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                    ConversationController.this.notifyConversationUpdated(conversation);
                }
            }
        });
    }

    /**
     * Handled on the calling thread like a nudge, with the accept built from both pictures.
     */
    @Override
    public final void onGameAcceptReceived(String messageId, String from, String to, String action, String gameId,
            String sessionId, String imageUrl, String encryptionKey, String assetType, String mimeType,
            String receiverImageUrl, String receiverEncryptionKey, String receiverAssetType,
            String receiverMimeType) {
        LogHelper.logDebug();
        ArrayList<String> list = new ArrayList<>();
        list.add(from);
        list.add(to);
        Message message = buildGameAcceptMessage(messageId, ConversationImpl.sortAndGenerateConversationIdFromJids(list),
                from, action, gameId, sessionId,
                new PendingMultiMediaMessage(imageUrl, ImageLoaderService.MultiMediaAssetType.fromString(assetType),
                mimeType), encryptionKey,
                new PendingMultiMediaMessage(receiverImageUrl,
                ImageLoaderService.MultiMediaAssetType.fromString(receiverAssetType), receiverMimeType),
                receiverEncryptionKey);
        Conversation conversation;
        if (from.equalsIgnoreCase(selfContactMethod.getAddress())) {
            ContactMethod method = ((ContactManager) contactRepository).getContactMethod(to);
            if (method != null) {
                conversation = getOrCreateConversation(method);
            } else {
                conversation = null;
            }
        } else {
            conversation = getOrCreateConversation(message.getAuthor());
        }
        if (conversation != null && ((ConversationImpl) conversation).addMessage(message)) {
            User user = userService.getUser();
            ((ConversationDatabase) database).saveMessage(message, conversation, user);
            notifyMessageReceived(conversation, message);
        }
        if (!from.equalsIgnoreCase(selfContactMethod.getAddress())) {
            Conversation active = activeConversation;
            if (active != null && conversation != null && active.getId().equalsIgnoreCase(conversation.getId())) {
                if (!unreadCounts.containsKey(conversation)) {
                    unreadCounts.put(conversation, 0);
                }
                ConcurrentHashMap map = unreadCounts;
                map.put(conversation, ((Integer) map.get(conversation)).intValue() + 1);
            } else {
                incrementUnreadCount(conversation);
            }
        }
        notifyConversationUpdated(conversation);
    }

    /**
     * Adds a conversation or refreshes its entry under conversationsLock, then re-sorts with
     * ConversationActivityComparator. An exception from the equality check is logged and the call
     * does nothing.
     */
    public final void addOrUpdateConversation(Conversation conversation) {
        synchronized (conversationsLock) {
            boolean contains;
            try {
                contains = conversations.contains(conversation);
            } catch (RuntimeException e) {
                LogHelper.logError();
                return;
            }
            if (!contains) {
                conversations.add(conversation);
                ((ConversationImpl) conversation).addUpdateListener(this);
            } else if (!conversation.getMessages().isEmpty()) {
                // An entry is replaced only when the message counts differ: 5 against 6 swaps in
                // the new object, while 5 against 5 keeps the old one.
                int position = conversations.indexOf(conversation);
                if (position != -1) {
                    if (conversations.get(position).getMessages().size() != conversation.getMessages().size()) {
                        conversations.set(position, conversation);
                    }
                } else {
                    conversations.add(conversation);
                }
                ((ConversationImpl) conversation).addUpdateListener(this);
            }
            // Groups are also replaced when the avatar URLs differ, compared case-insensitively.
            if (conversation.getType() == 2) {
                int position = conversations.indexOf(conversation);
                if (position != -1) {
                    // A group without an avatar yet (a new one) compares as "null".
                    if (!String.valueOf(conversations.get(position).getGroupConversationAvatarUrl())
                            .equalsIgnoreCase(String.valueOf(conversation.getGroupConversationAvatarUrl()))) {
                        conversations.set(position, conversation);
                    }
                } else {
                    conversations.add(conversation);
                }
                ((ConversationImpl) conversation).addUpdateListener(this);
            }
            Collections.sort(conversations, new ConversationActivityComparator());
        }
    }

    /**
     * True only when all five game keys are present. A body that isn't a JSON object throws
     * instead of returning false.
     */
    public final boolean isGameMessage(String body) {
        LogHelper.logDebug();
        JsonObject json = (JsonObject) JsonParser.parseString(body);
        json.has("gameID");
        LogHelper.logDebug();
        json.has("sessionID");
        LogHelper.logDebug();
        json.has("action");
        LogHelper.logDebug();
        json.has("imageURL");
        LogHelper.logDebug();
        json.has("encryptionKey");
        LogHelper.logDebug();
        return json.has("gameID") && json.has("sessionID") && json.has("action") && json.has("imageURL")
                && json.has("encryptionKey");
    }

    private boolean avoidMarkingSendingMessage;

    public final void setAvoidMarkingSendingMessage(boolean avoidMarkingSendingMessage) {
        this.avoidMarkingSendingMessage = avoidMarkingSendingMessage;
    }

    /**
     * Adds a listener once; a duplicate is ignored.
     */
    public final void addListener(ConversationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            return;
        }
    }

    public final void addSecondaryListener(CallStateListener listener) {
        synchronized (secondaryListeners) {
            if (!secondaryListeners.contains(listener)) {
                secondaryListeners.add(listener);
            }
            return;
        }
    }

    @Override
    public final void onConnectionStarted() {
        LogHelper.logDebug();
    }

    /**
     * Loads a message by id straight from the store.
     */
    public final Message loadMessage(String messageId) {
        return ((ConversationDatabase) database).loadMessage(messageId, contactRepository);
    }

    /**
     * Like closeConversation but without clearing activeConversation or requiring messages, and it
     * reloads with the flag false.
     */
    public final void reloadConversation(Conversation conversation) {
        conversationExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                Conversation target = conversation;
                if (target != null && ConversationController.this.conversations.contains(target)) {
                    conversation.getId();
                    LogHelper.logDebug();
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                    ConversationController.reloadMessages(ConversationController.this, conversation, false);
                    conversation.getMessages().size();
                    LogHelper.logDebug();
                    ConversationController.this.notifyConversationUpdated(conversation);
                }
            }
        });
    }

    /**
     * Queues MarkConversationsReadTask with the list and persona on networkExecutor.
     */
    public final void refreshConversations(List<Conversation> list, Persona persona, boolean notify) {
        networkExecutor.execute(new MarkConversationsReadTask(this, list, persona));
    }

    @Override
    public final void onCreate() {}

    @Override
    public final void onPause() {
        LogHelper.logDebug();
    }

    /**
     * Contact callbacks the controller receives but takes no action on.
     */
    @Override
    public final void onContactMethodUpdated(ContactMethod method) {}

    @Override
    public final void onContactUpdated(Contact contact) {}

    @Override
    public final void onContactsLoaded(List<Contact> list) {}

    @Override
    public final void onContactsUpdated(List<Contact> list) {}

    @Override
    public final void onFavoritesContactsLoaded(List<ContactMethod> list) {}

    @Override
    public final void onFavoritesUpdated() {}

    @Override
    public final void onFrequentPeopleLoaded(List<ContactMethod> list) {}

    @Override
    public final void onPersonasLoaded(List<Persona> list) {}

    @Override
    public final void onSearchFinished(Persona persona, ContactMethod method) {}

    /**
     * latest false asks HistoryFetchTask for older messages.
     */
    public final void fetchConversationHistory(Conversation conversation, boolean latest) {
        scheduleHistoryFetch(conversation, !latest);
    }

    /**
     * Base for tasks that carry a conversation; clearActiveConversation uses it.
     */
    public abstract class ConversationTask implements Runnable {
        public Conversation conversation;

        public ConversationTask(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    /**
     * Syncs the persona's history on historyExecutor. With forceRefresh or no stored sync time it
     * fetches the newest page once; otherwise it pages forward from the last sync time. Either way
     * the stored conversations are reloaded and listeners told; an authorization error logs the
     * user out.
     */
    public final class HistorySyncTask implements Runnable {
        public Persona persona;
        public final boolean forceRefresh;

        public HistorySyncTask(Persona persona, boolean forceRefresh) {
            this.persona = persona;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public final void run() {
            String jid = JidUtil.toJid(persona.getJidContactMethod());
            if (jid == null) {
                LogHelper.logDebug();
                return;
            }
            // The starting point comes from the store; 0 or less means no sync yet, which forces
            // the full path.
            long since = ((ConversationDatabase) ConversationController.this.database).getLastSyncTime();
            ConversationsResponse response = null;
            if (forceRefresh || since <= 0L) {
                LogHelper.logDebug();
                try {
                    long now = ServerClock.getCurrentTimeMillis();
                    // a date far in the future fetches the newest conversations
                    Date date = new Date(now);
                    date.setYear(date.getYear() + 100);
                    ApiProvider api = ConversationController.this.apiClient;
                    if (api != null) {
                        long time = date.getTime();
                        response = ((GartabexApiClient) api).fetchConversations(jid, time);
                    }
                    UserService service = ConversationController.this.userService;
                    if (service != null && service.getUser() != null
                            && ConversationController.this.userService.getUser().getCurrentPersona() != null) {
                        ConversationController controller = ConversationController.this;
                        // The persona is marked as having queried its history once the request
                        // returns, whatever the result.
                        controller.settings.setQueriedHistory(controller.userService.getUser().getCurrentPersona());
                    }
                    UserService service1;
                    // A missing or invalid response, or a user no longer logged in, sets
                    // fullSyncNeeded so the next networkConnected forces a full sync, and shows
                    // what the store holds.
                    if (response == null || !ConversationController.this.urlHelper.isValidResponse(response)
                            || (service1 = ConversationController.this.userService) == null
                            || !service1.isLoggedIn()
                            || ConversationController.this.userService.getUser().getCurrentPersona() == null) {
                        ConversationController.this.fullSyncNeeded.set(true);
                        UserService service2 = ConversationController.this.userService;
                        if (service2 != null && service2.isLoggedIn()) {
                            ConversationController controller = ConversationController.this;
                            controller.loadConversations(controller.userService.getUser().getCurrentPersona());
                        }
                        ConversationController.this.notifyConversationsChanged();
                        return;
                    }
                    ConversationController.this.fullSyncNeeded.set(false);
                    ConversationController.processConversationsResponse(ConversationController.this, response,
                            forceRefresh);
                } catch (GartabexAuthorizationException e) {
                    LogHelper.logError();
                    UserService service = ConversationController.this.userService;
                    if (service != null) {
                        service.logout();
                    }
                    return;
                }
            } else {
                LogHelper.logDebug();
                try {
                    while (true) {
                        LogHelper.logDebug();
                        ApiProvider api = ConversationController.this.apiClient;
                        if (api != null) {
                            response = ((GartabexApiClient) api).fetchConversationsSince(jid, since);
                        }
                        if (response != null && ConversationController.this.urlHelper.isValidResponse(response)) {
                            UserService service = ConversationController.this.userService;
                            if (service != null && service.isLoggedIn()
                                    && ConversationController.this.userService.getUser().getCurrentPersona() != null) {
                                ConversationController.this.fullSyncNeeded.set(false);
                                // Each valid page is merged and since moves to the store's new
                                // sync time; a page adding 12 messages triggers another request,
                                // while a page adding none ends the loop.
                                int size = ((ArrayList) ConversationController.processConversationsResponse(
                                        ConversationController.this, response, forceRefresh)).size();
                                LogHelper.logDebug();
                                MessageStore store = ConversationController.this.database;
                                if (store != null) {
                                    since = ((ConversationDatabase) store).getLastSyncTime();
                                }
                                // keep paging while the server returns new messages
                                if (response.getResponseBody() != null && response.getResponseBody().getData() != null
                                        && size != 0) {
                                    continue;
                                }
                                break;
                            }
                        }
                        // Reached when a page is invalid or the user is logged out: fullSyncNeeded
                        // is set and the stored conversations are shown.
                        ConversationController.this.fullSyncNeeded.set(true);
                        UserService service = ConversationController.this.userService;
                        if (service != null && service.isLoggedIn()) {
                            ConversationController controller = ConversationController.this;
                            controller.loadConversations(controller.userService.getUser().getCurrentPersona());
                        }
                        ConversationController.this.notifyConversationsChanged();
                        return;
                    }
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    UserService service = ConversationController.this.userService;
                    if (service != null) {
                        service.logout();
                    }
                    return;
                }
            }
            // After a successful sync the list is rebuilt from the store, so it reflects
            // everything merged.
            UserService service = ConversationController.this.userService;
            if (service != null && service.isLoggedIn()) {
                ConversationController controller = ConversationController.this;
                controller.loadConversations(controller.userService.getUser().getCurrentPersona());
            }
            ConversationController.this.notifyConversationsChanged();
        }
    }
}
