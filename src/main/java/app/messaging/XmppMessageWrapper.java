/*
 * Keeps one XMPP client connection for the app and translates between app conversations and XMPP
 * stanzas in both directions. The constructor and reconnect() each build a client, register its
 * message, carbons, presence, roster, chat-state, delivery-receipt and game modules, and attach
 * the inner handler classes, which turn incoming events into calls on every SendListener in
 * listeners. Outgoing chat messages are recorded in pendingMessages under pendingLock until the
 * stream-management layer reports them, while reconnect scheduling state is guarded by timerLock.
 * logoutRequested, set by disconnect(), decides whether a logged-out event leads to a backoff
 * reconnect or only to a rebuilt, idle client. Several paths dereference services, so it has to be
 * assigned before login or any server event.
 */
package app.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.impl.ConversationImpl;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.network.UrlHelper;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.Pair;
import com.gartabex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.AnalyticsTracker;
import app.contacts.ContactManager;
import app.ads4.AppInfo;
import app.network.ConnectivityMonitor;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.settings.SettingsStore;
import app.main.MainThreadExecutor;
import app.session.SessionHolder;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.Connector;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.JaxmppCore;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.UIDGenerator;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.PingModule;
import telnolor.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import telnolor.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageCarbonsModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatState;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatStateExtension;
import telnolor.jaxmpp.core.client.xmpp.modules.game.GameModule;
import telnolor.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import telnolor.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.DefaultRosterStore;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import telnolor.jaxmpp.core.client.xmpp.modules.streammng.StreamManagementModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.GameMessage;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import telnolor.jaxmpp.core.xmpp.modules.deliveryreceipt.MessageDeliveryReceiptsExtension;
import telnolor.jaxmpp.j2se.ConnectionConfiguration;
import telnolor.jaxmpp.j2se.J2SEPresenceStore;
import telnolor.jaxmpp.j2se.Jaxmpp;

public final class XmppMessageWrapper implements MessageWrapper, ConnectivityListener {
   public static final int LOG_TAG;

   static {
      LOG_TAG = 0;
   }

   /**
    * Monitor for pendingMessages; disconnect() also waits on it, and UnacknowledgedListener calls
    * notifyAll once the map becomes empty.
    */
   public final Object pendingLock = new Object();
   public final AnalyticsTracker analytics;
   public final SettingsStore settings;
   public final MainThreadExecutor backgroundTasks;
   public XmppClient client;
   public AppServices services;
   /**
    * Set by login and both auth listeners and cleared by destroy(); scheduleReconnect treats null
    * as "no user", sendMessage leaves this JID out of group addresses, and incoming one-to-one
    * messages from it are dropped.
    */
   public String userBareJid = null;
   /**
    * Set by disconnect() and read by LoggedOutListener to choose between a backoff reconnect and a
    * plain client rebuild; cancelReconnect() sets it back to false.
    */
   public boolean logoutRequested = false;
   /**
    * Kept after login so that later reconnect paths (send failures, typing failures, unexpected
    * logouts) can hand the same credentials to ResetTask.
    */
   public String password = "";
   /**
    * LoggedOutListener calls notifyAll on this lock as its last step, so a thread waiting on it
    * resumes only after logout handling has finished.
    */
   public final Object loggedOutLock = new Object();
   public final UrlHelper urlHelper;
   public final String androidId;
   /**
    * Guards against overlapping logins: login() proceeds only if it can switch this from false to
    * true, and the failure, auth-failure, logged-in and logged-out paths clear it.
    */
   public final AtomicBoolean loginInProgress;
   /**
    * When false, reconnect() leaves the client untouched and scheduleReconnect() returns without
    * scheduling anything.
    */
   public final AtomicBoolean autoReconnect;
   /**
    * When true, disconnect() first asks the carbons module to disable and hands the outcome to
    * ResetCallback instead of calling disconnectClient() itself.
    */
   public final AtomicBoolean carbonsEnabled;
   /**
    * Raw list of MessageWrapper.SendListener objects; every connection, message, receipt,
    * chat-state and game event is delivered by iterating it in insertion order.
    */
   public final ArrayList listeners;
   /**
    * Message id to (app message, conversation). An entry is added just before each send, removed
    * on send failure or when reported unacknowledged, and every entry is dropped on logout.
    */
   public final HashMap<String, Pair<Message, Conversation>> pendingMessages;
   /**
    * Incremented by nextReconnectDelay() on every scheduled attempt and reset to 0 by
    * LoggedInListener.
    */
   public int reconnectAttempts = 0;
   /**
    * Non-null means an attempt is already queued, which makes scheduleReconnect() a no-op; it is
    * read and written under timerLock.
    */
   public TimerTask reconnectTask;
   public Timer reconnectTimer;
   public final Object timerLock = new Object();
   /**
    * Backoff delay in milliseconds; starts at 3000, grows in nextReconnectDelay() and goes back to
    * 3000 after a successful login.
    */
   public long reconnectDelayMs;
   /**
    * -1 means no login is being timed; login() stores the start and LoggedInListener turns it into
    * the "viewtime" figure before resetting it.
    */
   public long loginStartTime = -1L;
   /**
    * A single worker thread, so chat-state sends and the final disconnect queued by destroy() run
    * one at a time in submission order, off the caller's thread.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * Main-looper handler used for the debounced roster task and for the delayed connected
    * notifier.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   public ConnectTimingListener connectTimingListener = null;
   /**
    * Mirrors whether the server acknowledges stanzas. When true, disconnect() waits for
    * outstanding acks and LoggedOutListener reports every still-pending message as failed.
    */
   public boolean streamManagementEnabled = false;
   /**
    * Only consulted for logging: a false value does not stop scheduleReconnect() or
    * LoggedOutListener from reconnecting.
    */
   public final AtomicBoolean networkAvailable = new AtomicBoolean(true);
   /**
    * Cleared after each login; the roster listeners schedule a one-second repopulate only while it
    * is false.
    */
   public boolean syncScheduled = false;
   /**
    * A single shared instance, so removeCallbacks in scheduleRosterPopulate can cancel the
    * previous posting and a burst of roster changes collapses into one run.
    */
   public final RosterPopulateTask delayedTask = new RosterPopulateTask(this);
   /**
    * ConnectedNotifier posted after login when stream management is available;
    * StreamManagementFailedListener also posts it at once.
    */
   public Runnable pendingCallback = null;
   /**
    * Makes scheduleReconnect() rebuild the client through reconnect() even while the current one
    * reports connected.
    */
   public boolean forceReconnect = false;
   /**
    * Must be a ConnectivityMonitor.NetworkTimestamp, because the pong handler casts it to that
    * type before storing the round-trip time.
    */
   public MessageWrapper.LatencyTracker latencyTracker;
   public final AtomicBoolean inForeground = new AtomicBoolean(true);
   /**
    * Created once per login session with its timer, and cancelled and nulled on logout so that the
    * next login starts a fresh pair.
    */
   public PingTask keepAliveTask;
   public Timer keepAliveTimer;
   /**
    * Pong results are pushed into the network monitor; ping errors and timeouts are only logged
    * and never trigger a reconnect.
    */
   public final PingModule.PingAsyncCallback pingCallback = new PingModule.PingAsyncCallback() {
      @Override
      public final void onPong(long time) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         ConnectivityMonitor.NetworkTimestamp listener = (ConnectivityMonitor.NetworkTimestamp) XmppMessageWrapper.this.latencyTracker;
         // The timestamp is stored before updateNetworkState runs, so the monitor's refresh
         // already sees the new value.
         listener.timestamp = time;
         ConnectivityMonitor.updateNetworkState((ConnectivityMonitor) XmppMessageWrapper.this.services.getNetworkMonitor());
      }

      @Override
      public final void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
         int tag = LOG_TAG;
         stanza.getAsString();
         errorCondition.toString();
         LogHelper.logDebug();
      }

      @Override
      public final void onTimeout() throws JaxmppException {
         int tag = LOG_TAG;
         LogHelper.logDebug();
      }
   };

   public XmppMessageWrapper(Context context, SettingsStore settingsStore, AnalyticsTracker analyticsTracker, UrlHelper urlHelper, MainThreadExecutor backgroundTasks) {
      this.client = new XmppClient();
      this.client.getConnectionConfiguration().setServer(urlHelper.getServer());
      this.client.getConnectionConfiguration().setPort(urlHelper.getPort());
      urlHelper.getServer();
      LogHelper.logDebug();
      if (urlHelper.getServer().startsWith("ws")) {
         this.client.getConnectionConfiguration().setBoshService(urlHelper.getServer() + ":" + urlHelper.getPort());
         this.client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.websocket);
      } else {
         this.client.getConnectionConfiguration().setServer(urlHelper.getServer());
         this.client.getConnectionConfiguration().setPort(urlHelper.getPort());
         this.client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
      }

      // Set on the session before any connection, so the see-other-host setting already applies to
      // the first connect.
      this.client.getSessionObject().setProperty("BOSH#SEE_OTHER_HOST_KEY", false);
      this.listeners = new ArrayList();
      this.pendingMessages = new HashMap<>();
      this.reconnectTimer = new Timer();
      this.urlHelper = urlHelper;
      this.analytics = analyticsTracker;
      this.settings = settingsStore;
      this.backgroundTasks = backgroundTasks;
      // Used at login as the XMPP resource, which gives each device a resource that stays the same
      // across sessions; when it is null, no resource property is set.
      this.androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
      this.reconnectDelayMs = 3000L;
      this.loginInProgress = new AtomicBoolean(false);
      this.autoReconnect = new AtomicBoolean(true);
      this.carbonsEnabled = new AtomicBoolean(false);
      // Keep-alive delay for the session, in milliseconds (45 s).
      this.client.getContext().getSessionObject().setProperty("KEEP_ALIVE_DELAY_KEY", 45000);
      Objects.toString(this.client.getContext());
      LogHelper.logDebug();
      MessageModule messageModule = new MessageModule();
      this.client.getModulesManager().register(messageModule);

      // Carbons are optional: a registration failure is logged and the client carries on without
      // them, which LoggedInListener later detects by looking the module up.
      try {
         MessageCarbonsModule messageCarbonsModule = new MessageCarbonsModule();
         this.client.getModulesManager().register(messageCarbonsModule);
      } catch (JaxmppException exception) {
         LogHelper.logError();
      }

      // The presence store is put on the session before PresenceModule is registered; the roster
      // store is likewise set before its module is registered.
      PresenceModule.setPresenceStore(this.client.getSessionObject(), new J2SEPresenceStore());
      PresenceModule presenceModule = new PresenceModule();
      this.client.getModulesManager().register(presenceModule);
      RosterModule rosterModule = new RosterModule();
      RosterModule.setRosterStore(this.client.getSessionObject(), new DefaultRosterStore());
      this.client.getModulesManager().register(rosterModule);
      // The chat-state extension is bound to this module's chat manager and explicitly enabled.
      // The receipts extension is what raises ReceiptReceivedEvent for ReceiptReceivedListener.
      ChatStateExtension chatStateExtension = new ChatStateExtension(messageModule.getChatManager());
      messageModule.addExtension(chatStateExtension);
      chatStateExtension.setDisabled(false);
      messageModule.addExtension(new MessageDeliveryReceiptsExtension(this.client.getContext()));
      GameModule gameModule = new GameModule();
      this.client.getModulesManager().register(gameModule);
      // Handlers go onto this client's event bus; a client built later by reconnect() needs its
      // own registration.
      this.registerEventHandlers(this.client);
   }

   // Restarts the delayed roster task so it runs once after the given number of seconds.
   public static void scheduleRosterPopulate(XmppMessageWrapper wrapper, float delaySeconds) {
      wrapper.mainHandler.removeCallbacks(wrapper.delayedTask);
      // The delay is converted to whole milliseconds by truncation: 5.0F gives 5000 ms and 1.0F
      // gives 1000 ms.
      wrapper.mainHandler.postDelayed(wrapper.delayedTask, (long) (delaySeconds * 1000.0F));
   }

   /**
    * Reports an "xmppErrorStanza" analytics event. The map holds the condition name and its
    * numeric code only when the stanza carries an error condition; otherwise, or if reading it
    * throws, the event is still sent with whatever the map holds at that point.
    */
   public static void trackErrorStanza(XmppMessageWrapper wrapper, telnolor.jaxmpp.core.client.xmpp.stanzas.Message message) {
      HashMap<String, String> errorMap = new HashMap<>();

      try {
         if (message.getErrorCondition() != null) {
            errorMap.put("errormsg", message.getErrorCondition().toString());
            errorMap.put("errorcode", String.valueOf(message.getErrorCondition().getErrorCode()));
         }
      } catch (Exception exception) {
         exception.toString();
         LogHelper.logInfo();
      }

      ((NPAnalyticsWrapperImpl) wrapper.analytics).trackEvent("xmppErrorStanza", errorMap);
   }

   // Sends a delivery receipt carrying an active chat state for the given message.
   public static void createReceipt(XmppMessageWrapper wrapper, telnolor.jaxmpp.core.client.xmpp.stanzas.Message message) {
      try {
         String id = message.getId();
         // The receipt gets its own fresh id and goes back to the sender's full JID, so it reaches
         // the resource that sent the message.
         telnolor.jaxmpp.core.client.xmpp.stanzas.Message receipt = telnolor.jaxmpp.core.client.xmpp.stanzas.Message.create();
         receipt.setId(UIDGenerator.next());
         receipt.setTo(message.getFrom());
         Element received = ElementFactory.create("received", null, "urn:xmpp:receipts");
         // The original id is echoed only when the incoming message had one; otherwise the
         // received element carries no id.
         if (id != null) {
            received.setAttribute("id", id);
         }

         Element active = ElementFactory.create("active", null, ChatState.XMLNS);
         // received is added before active, which keeps it the first child;
         // ReceiptReceivedListener reads the receipt id from the first child.
         receipt.addChild(received);
         receipt.addChild(active);
         wrapper.client.send(receipt);
      } catch (XMLException exception) {
         LogHelper.logError();
      } catch (JaxmppException exception) {
         LogHelper.logError();
      }
   }

   /**
    * Only the bare JID is passed on, so presence from "a@host/phone" updates last-seen for
    * "a@host".
    */
   public static void refreshContact(XmppMessageWrapper wrapper, JID jid) {
      List list = Collections.singletonList(jid.getBareJid().toString());
      ((ContactManager) wrapper.services.getContactService()).updateLastSeen(list);
   }

   /**
    * Drops any queued attempt under timerLock, then cancels, purges and discards the timer; a
    * cancelled java.util.Timer cannot schedule again, so scheduleReconnect() creates a new one
    * each time. It also resets logoutRequested.
    */
   public final synchronized void cancelReconnect() {
      this.logoutRequested = false;
      synchronized (this.timerLock) {
         if (this.reconnectTask != null) {
            this.reconnectTask.cancel();
            this.reconnectTask = null;
         }
      }

      if (this.reconnectTimer != null) {
         this.reconnectTimer.cancel();
      }

      if (this.reconnectTimer != null) {
         this.reconnectTimer.purge();
      }

      this.reconnectTimer = null;
   }

   public final void disconnect() {
      LogHelper.logDebug();

      try {
         // Set first, so that the logout this call leads to is handled by LoggedOutListener as
         // requested rather than as a lost connection.
         this.logoutRequested = true;
         JaxmppCore currentClient = this.client;
         if (currentClient == null || currentClient.getSessionObject() == null) {
            return;
         }

         // The connector stage lives in the session properties; null means the client has never
         // connected, and both null and disconnected end the call early.
         Connector.State state = (Connector.State) this.client.getSessionObject().getProperty("CONNECTOR#STAGE_KEY");
         if (state == null || state == Connector.State.disconnected) {
            LogHelper.logDebug();
            return;
         }

         // A failure to send the unavailable presence is logged and the rest of the shutdown still
         // runs.
         try {
            Presence presence = Presence.create();
            presence.setType(StanzaType.unavailable);
            this.client.send(presence);
         } catch (Exception exception) {
            LogHelper.logError();
         }

         ArrayList<String> onlineContacts = new ArrayList<>();
         RosterStore rosterStore = null;
         PresenceStore presenceStore = null;
         currentClient = this.client;
         if (currentClient != null && currentClient.getSessionObject() != null) {
            presenceStore = PresenceModule.getPresenceStore(this.client.getSessionObject());

            try {
               rosterStore = RosterModule.getRosterStore(this.client.getSessionObject());
            } catch (Exception exception) {
               LogHelper.logError();
            }
         }

         // A contact counts as online when its best presence exists and is not of type
         // unavailable; those JIDs get a last-seen update before the presence store is cleared.
         if (rosterStore != null && presenceStore != null) {
            for (RosterItem item : rosterStore.getAll()) {
               try {
                  Presence bestPresence = presenceStore.getBestPresence(item.getJid());
                  if (bestPresence != null && bestPresence.getType() != StanzaType.unavailable) {
                     onlineContacts.add(item.getJid().toString());
                  }
               } catch (XMLException exception) {
                  // An XMLException skips only that roster item; the remaining contacts are still
                  // checked.
                  String tag = AppInfo.TAG;
               }
            }

            // Cleared so that presence from this session is gone before any later session starts.
            presenceStore.clear();
         }

         if (onlineContacts.size() > 0) {
            ((ContactManager) this.services.getContactService()).updateLastSeen(onlineContacts);
         }

         // With acks enabled and messages still pending, this waits once, for at most 5 s, on
         // pendingLock; UnacknowledgedListener's notifyAll when the map empties ends the wait
         // early, and when the map is already empty there is no wait.
         if (this.streamManagementEnabled) {
            synchronized (this.pendingLock) {
               if (this.pendingMessages.size() > 0) {
                  LogHelper.logDebug();

                  try {
                     this.pendingLock.wait(5000L);
                  } catch (InterruptedException exception) {
                     LogHelper.logError();
                  }
               }
            }
         }

         // The carbons path returns here without calling disconnectClient(); ResetCallback
         // receives the result of the disable request.
         if (this.client != null && this.carbonsEnabled.get()) {
            this.client.getModule(MessageCarbonsModule.class).disable(new ResetCallback(this));
            return;
         }

         this.disconnectClient();
      } catch (JaxmppException exception) {
         exception.printStackTrace();
      }
   }

   public final boolean isConnected() {
      // Reports false while no client exists.
      return this.client != null ? this.client.isConnected() : false;
   }

   /**
    * Synchronized on this, like reconnect() and getOrCreateChat(), so the client field cannot be
    * replaced by those methods during the disconnect call; any exception is logged and swallowed.
    */
   public final synchronized void disconnectClient() {
      try {
         Jaxmpp currentClient = this.client;
         if (currentClient != null) {
            currentClient.disconnect(true, true);
         }
      } catch (Exception exception) {
         LogHelper.logError();
      }
   }

   /**
    * Returns the open chat whose bare JID matches, compared case-insensitively, or creates one
    * with the given thread id; an existing chat keeps its own thread id. Returns null if there is
    * no client or no MessageModule. Unlike getOrCreateChat, it does not lock this.
    */
   public final Chat findOrCreateChat(String bareJid, String threadId) throws JaxmppException {
      if (this.client != null) {
         Objects.toString(this.client.getContext().getModuleProvider().getModule(MessageModule.class));
         LogHelper.logDebug();
         MessageModule messageModule = this.client.getModulesManager().getModule(MessageModule.class);
         if (messageModule != null) {
            for (Chat chat : messageModule.getChats()) {
               // For example, "Bob@Host" matches an open chat with "bob@host/tablet", because only
               // the bare part is compared and case is ignored.
               if (chat != null && chat.getJid().getBareJid().toString().equalsIgnoreCase(bareJid)) {
                  return chat;
               }
            }

            Chat newChat = messageModule.createChat(JID.jidInstance(bareJid));
            newChat.setThreadId(threadId);
            return newChat;
         }
      }

      return null;
   }

   /**
    * Same lookup as findOrCreateChat, done while holding the lock on this so that a concurrent
    * reconnect() cannot swap the client mid-search.
    */
   public final Chat getOrCreateChat(String bareJid, String threadId) throws JaxmppException {
      Chat chat;
      synchronized (this) {
         if (this.client == null) {
            return null;
         }

         Objects.toString(this.client.getContext().getModuleProvider().getModule(MessageModule.class));
         LogHelper.logDebug();
         MessageModule givenModule = this.client.getModulesManager().getModule(MessageModule.class);
         Iterator<Chat> iterator = givenModule.getChats().iterator();

         // The loop leaves in one of two ways: the iterator runs out, and a new chat is created
         // and returned; or the while test sees a chat whose bare JID matches, and that chat is
         // returned after the lock is released.
         do {
            if (!iterator.hasNext()) {
               Chat newChat = givenModule.createChat(JID.jidInstance(bareJid));
               newChat.setThreadId(threadId);
               return newChat;
            }

            chat = iterator.next();
         } while (!chat.getJid().getBareJid().toString().equalsIgnoreCase(bareJid));
      }

      return chat;
   }

   /**
    * Only makes sure a chat exists for the contact; the returned chat is discarded.
    */
   public final void openChat(String bareJid, String threadId) throws JaxmppException {
      this.getOrCreateChat(bareJid, threadId);
   }

   /**
    * A room JID goes through the same path as a contact JID, so this likewise only makes sure a
    * chat object exists.
    */
   public final void openGroupChat(String roomJid, String threadId) throws JaxmppException {
      this.getOrCreateChat(roomJid, threadId);
   }

   // Sends a message of the conversation: a chat message to the peer, or for a group one message
   // whose XEP-0033 addresses name every member but this user. The thread is the conversation id.
   // The send is kept in pendingMessages so an error stanza for it finds its conversation.
   public final void sendMessage(Conversation conversation, Message message, HashMap<String, String> mediaProperties) {
      try {
         telnolor.jaxmpp.core.client.xmpp.stanzas.Message stanza = telnolor.jaxmpp.core.client.xmpp.stanzas.Message.create();
         // The stanza reuses the app message id, which is also the pendingMessages key, so
         // acknowledgements and errors can be matched back to the message.
         stanza.setId(message.getId());
         stanza.setType(StanzaType.chat);
         stanza.setThread(conversation.getId());
         // A body is set only for non-empty text, so a media-only message goes out with just the
         // media child.
         if (message.getContent() != null && !TextUtils.isEmpty(message.getContent().getText())) {
            stanza.setBody(message.getContent().getText());
         }
         // Media messages carry a "media" child whose attributes hold the asset URL, SMS asset,
         // MIME type, asset type and key; MessageReceivedListener reads back the same attribute
         // names.
         if (message instanceof MultiMediaMessageImpl) {
            MultiMediaMessageImpl media = (MultiMediaMessageImpl) message;
            Element mediaElement = ElementFactory.create("media");
            mediaElement.setAttribute("href", media.getMediaUrl());
            mediaElement.setAttribute("smsAsset", media.getSmsAsset());
            mediaElement.setAttribute("mime-type", media.getMimeType());
            mediaElement.setAttribute("mediaAssetType", media.getAssetType());
            mediaElement.setAttribute("mediaKey", media.getKey());
            stanza.addChild(mediaElement);
         }
         // Conversation type 2 is handled as a group: the stanza goes to the group JID built from
         // the conversation id, and each member is listed in an addresses element.
         if (conversation.getType() == 2) {
            stanza.setTo(JID.jidInstance(JidUtil.toGroupJid(conversation.getId())));
            Element addresses = ElementFactory.create("addresses", null, telnolor.jaxmpp.core.client.xmpp.stanzas.Message.ADDRESSES_XMLNS);
            for (ContactMethod method : conversation.getContactMethods()) {
               String jid = JidUtil.toJid(method);
               // Members whose JID is empty, or equals this user's JID ignoring case, are left out
               // of the address list.
               if (!TextUtils.isEmpty(jid) && !jid.equalsIgnoreCase(this.userBareJid)) {
                  Element address = ElementFactory.create("address");
                  address.setAttribute("type", "to");
                  address.setAttribute("jid", jid);
                  addresses.addChild(address);
               }
            }
            stanza.addChild(addresses);
         } else {
            // Any other type goes to the single contact method of the conversation.
            stanza.setTo(JID.jidInstance(JidUtil.toJid(((ConversationImpl) conversation).getToContactMethod())));
         }
         // Recorded before the send, so an ack or failure report that arrives at once still finds
         // the entry.
         synchronized (this.pendingLock) {
            this.pendingMessages.put(message.getId(), new Pair<>(message, conversation));
         }
         this.client.send(stanza);
         // Listeners hear of the send only after client.send returned without throwing;
         // mediaProperties is passed to them unchanged.
         for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) this.listeners) {
            listener.onMessageSent(message, conversation, mediaProperties);
         }
      } catch (Exception exception) {
         LogHelper.logError();
         synchronized (this.pendingLock) {
            this.pendingMessages.remove(message.getId());
         }
         for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) this.listeners) {
            listener.onSendMessageFailed(conversation, message, 1008);
         }
         this.scheduleReconnect(this.password);
      }
   }

   // Doubles the delay on every third attempt, capped by the configured maximum.
   public final long nextReconnectDelay() {
      try {
         // Worked example: attempts 1 and 2 return 3000 ms, attempt 3 doubles it to 6000, attempts
         // 4 and 5 stay at 6000, and attempt 6 gives 12000, each value capped at maxDelaySeconds ×
         // 1000.
         int attempts = this.reconnectAttempts + 1;
         this.reconnectAttempts = attempts;
         String tag = AppInfo.TAG;
         if (attempts > 1 && attempts % 3 == 0) {
            // The compound assignment doubles the field before the cap is read, and the field then
            // takes the smaller of the doubled value and the cap.
            this.reconnectDelayMs = Math.min(this.reconnectDelayMs *= 2L, this.services.getRemoteConfigService().getMaxDelaySeconds() * 1000);
         }

         return this.reconnectDelayMs;
      } catch (Exception exception) {
         LogHelper.logError();
         return 3000L;
      }
   }

   /**
    * Replaces the client with a newly configured one, chosen the same way as in the constructor
    * (websocket for "ws" servers, socket otherwise), with its own modules and handlers. It does
    * not connect; that happens through a later login. Nothing happens while autoReconnect is
    * false.
    */
   public final void reconnect() {
      synchronized (this) {
         boolean autoReconnectEnabled = this.autoReconnect.get();
         if (autoReconnectEnabled) {
            this.client = null;
            System.gc();
            this.client = new XmppClient();
            this.client.getConnectionConfiguration().setServer(this.urlHelper.getServer());
            this.client.getConnectionConfiguration().setPort(this.urlHelper.getPort());
            this.urlHelper.getServer();
            LogHelper.logDebug();
            if (this.urlHelper.getServer().startsWith("ws")) {
               this.client.getConnectionConfiguration().setBoshService(this.urlHelper.getServer() + ":" + this.urlHelper.getPort());
               this.client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.websocket);
            } else {
               this.client.getConnectionConfiguration().setServer(this.urlHelper.getServer());
               this.client.getConnectionConfiguration().setPort(this.urlHelper.getPort());
               this.client.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
            }

            this.client.getSessionObject().setProperty("BOSH#SEE_OTHER_HOST_KEY", false);
            Objects.toString(this.client.getContext());
            LogHelper.logDebug();
            MessageModule messageModule = new MessageModule();
            this.client.getModulesManager().register(messageModule);

            try {
               MessageCarbonsModule messageCarbonsModule = new MessageCarbonsModule();
               this.client.getModulesManager().register(messageCarbonsModule);
            } catch (JaxmppException exception) {
               LogHelper.logError();
            }

            GameModule givenGameModule = new GameModule();
            this.client.getModulesManager().register(givenGameModule);
            PresenceModule.setPresenceStore(this.client.getSessionObject(), new J2SEPresenceStore());
            PresenceModule givenPresenceModule = new PresenceModule();
            this.client.getModulesManager().register(givenPresenceModule);
            RosterModule givenRosterModule = new RosterModule();
            RosterModule.setRosterStore(this.client.getSessionObject(), new DefaultRosterStore());
            this.client.getModulesManager().register(givenRosterModule);
            // The new roster store is emptied right after registration, so the next login starts
            // from an empty roster.
            givenRosterModule.getRosterStore().clear();
            ChatStateExtension chatStateExtension = new ChatStateExtension(messageModule.getChatManager());
            messageModule.addExtension(chatStateExtension);
            chatStateExtension.setDisabled(false);
            messageModule.addExtension(new MessageDeliveryReceiptsExtension(this.client.getContext()));
            this.registerEventHandlers(this.client);
         }
      }
   }

   /**
    * Under timerLock: does nothing if an attempt is already queued or autoReconnect is off;
    * returns if the client is connected and no rebuild is forced; rebuilds the client when forced;
    * with no user, tells listeners it is disconnected; after a requested logout, cancels instead.
    * Otherwise it queues ResetTask with the next backoff delay.
    */
   public final void scheduleReconnect(String password) {
      synchronized (this.timerLock) {
         LogHelper.logDebug();
         if (this.reconnectTask == null) {
            if (!this.autoReconnect.get()) {
               return;
            }

            if (!this.networkAvailable.get()) {
               LogHelper.logDebug();
            }

            JaxmppCore currentClient = this.client;
            if (currentClient != null && currentClient.isConnected() && !this.forceReconnect) {
               LogHelper.logDebug();
               return;
            }

            if (this.forceReconnect) {
               // reconnect() takes the lock on this while timerLock is still held.
               this.reconnect();
            }

            if (this.userBareJid == null) {
               LogHelper.logDebug();
               Iterator iterator = this.listeners.iterator();

               while (iterator.hasNext()) {
                  ((MessageWrapper.SendListener) iterator.next()).onDisconnected();
               }

               return;
            }

            if (this.logoutRequested) {
               LogHelper.logDebug();
               this.cancelReconnect();
               return;
            }

            this.reconnectTask = new ResetTask(this, password);
            // A fresh timer every time, since cancelReconnect() may already have cancelled the old
            // one; the old reference is simply overwritten.
            Timer timer = this.reconnectTimer = new Timer();

            try {
               timer.schedule(this.reconnectTask, this.nextReconnectDelay());
            } catch (IllegalStateException exception) {
               // the task or timer can no longer be scheduled
            }
         }
      }
   }

   // Sends a move of the photo game to the other party of the conversation: a chat message whose
   // game child carries the action, the game and session ids and the picture's URL and key; an
   // accept also carries the answering picture as the receiver URL and key.
   public final void sendGameMessage(Conversation conversation, com.gartabex.data.GameMessage message) {
      try {
         GameMessage stanza = GameMessage.create();
         stanza.setId(message.getId());
         stanza.setType(StanzaType.chat);
         stanza.setThread(conversation.getId());
         // Game messages always go one-to-one, to the conversation's contact method.
         stanza.setTo(JID.jidInstance(JidUtil.toJid(((ConversationImpl) conversation).getToContactMethod())));
         // The app action becomes a protocol action through its string name, so the names of the
         // two enums have to match.
         GameMessage.Action action = GameMessage.Action.fromString(message.getAction().toString());
         if (action == GameMessage.Action.ACCEPT) {
            stanza.setGameData(action, message.getGameId(), message.getSessionId(), message.getImageUrl(),
                    message.getMediaKey(), message.getReceiverUrl(), message.getReceiverKey());
         } else {
            stanza.setGameData(action, message.getGameId(), message.getSessionId(), message.getImageUrl(),
                    message.getMediaKey());
         }
         // Sent through GameModule rather than client.send, and the stanza is not recorded in
         // pendingMessages.
         this.client.getModule(GameModule.class).sendGameMessage(stanza);
      } catch (JaxmppException exception) {
         int tag = LOG_TAG;
         LogHelper.logError();
      }
   }

   /**
    * Only one-to-one conversations with a non-empty contact JID get chat states, and JIDs for
    * which getSmsDomainFlag returns 1 get none. Active maps to active and Gone maps to gone; every
    * other state maps to nothing, yet the chat is still found or created. The actual send runs
    * later on the single-thread executor.
    */
   public final void sendChatState(Conversation conversation, MessageWrapper.State state) {
      if (conversation != null) {
         String toJid = JidUtil.toJid(((ConversationImpl) conversation).getToContactMethod());
         if (conversation.getType() == 2) {
            return;
         }

         if (!TextUtils.isEmpty(toJid) && JidUtil.getSmsDomainFlag(toJid) != 1) {
            ChatState chatState;
            switch (state) {
               case Active:
                  chatState = ChatState.active;
                  break;
               case Gone:
                  chatState = ChatState.gone;
                  break;
               default:
                  chatState = null;
                  break;
            }

            Chat chat;
            try {
               // A lookup failure leaves chat null, so no chat-state task is queued.
               chat = this.findOrCreateChat(toJid, conversation.getId());
            } catch (JaxmppException exception) {
               exception.printStackTrace();
               chat = null;
            }

            if (chatState != null && chat != null) {
               this.executor.execute(new ChatStateTask(this, chat, chatState, toJid, conversation));
            } else {
               conversation.getId();
            }
         }
      }
   }

   @Override
   public final void destroy() {
      this.executor.execute(new DisconnectTask(this));
      this.userBareJid = null;
   }

   /**
    * Every listener gets onConnected or onDisconnected, and the network monitor's reachable flag
    * is then set to match before its state is refreshed.
    */
   public final synchronized void notifyConnectionState(boolean connected) {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
         if (connected) {
            listener.onConnected();
         } else {
            listener.onDisconnected();
         }
      }

      if (connected) {
         ConnectivityMonitor monitorListener = (ConnectivityMonitor) this.services.getNetworkMonitor();
         monitorListener.reachable.set(true);
         ConnectivityMonitor.updateNetworkState(monitorListener);
      } else {
         ConnectivityMonitor monitorListener = (ConnectivityMonitor) this.services.getNetworkMonitor();
         monitorListener.reachable.set(false);
         ConnectivityMonitor.updateNetworkState(monitorListener);
      }
   }

   /**
    * Sends composing when isActive is true and paused otherwise, through the ChatStateExtension of
    * the current client, to the conversation's contact. A missing extension is only logged; any
    * exception queues a reconnect.
    */
   public final void sendTypingState(Conversation conversation, boolean isActive) {
      Objects.toString(conversation);
      LogHelper.logDebug();

      if (conversation == null) {
         return;
      }

      String contactAddress = JidUtil.toJid(((ConversationImpl) conversation).getToContactMethod());

      if (TextUtils.isEmpty(contactAddress)) {
         return;
      }

      try {
         Chat chat = this.findOrCreateChat(contactAddress, conversation.getId());

         if (chat != null) {
            JaxmppCore currentClient = this.client;
            if (currentClient != null) {
               ChatStateExtension extension = currentClient
                       .getModule(MessageModule.class)
                       .getExtensionChain()
                       .getExtension(ChatStateExtension.class);

               if (extension != null) {
                  extension.setOwnChatState(
                          chat,
                          isActive ? ChatState.composing : ChatState.paused
                  );
               } else {
                  LogHelper.logInfo();
               }
            }
         }

      } catch (Exception e) {
         LogHelper.logError();
         scheduleReconnect(password);
      }
   }

   /**
    * Stores the credentials first, then rejects an empty JID with code 1002. It sets the JID,
    * resource and password as user properties, reports connected if the client already is, and
    * lets only one attempt through loginInProgress. On success it records the session start once;
    * on failure it disconnects quietly, reports 1000 and queues a reconnect.
    */
   public final synchronized void login(String bareJid, String password) {
      try {
         LogHelper.logDebug();
         this.password = password;
         this.userBareJid = bareJid;

         if (TextUtils.isEmpty(bareJid)) {
            for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) listeners) {
               listener.onConnectionError(1002);
            }
            return;
         }

         LogHelper.logDebug();
         client.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance(bareJid));
         if (androidId != null) {
            client.getProperties().setUserProperty("resource", androidId);
         }
         client.getProperties().setUserProperty("password", password);

         if (isConnected()) {
            LogHelper.logDebug();
            notifyConnectionState(true);
            return;
         }

         if (!loginInProgress.compareAndSet(false, true)) {
            LogHelper.logDebug();
            return;
         }

         // Both clocks start here: LoggedInListener's "viewtime" measures from this moment, and
         // ConnectTimingListener measures up to the transport connect.
         long startTime = loginStartTime = System.currentTimeMillis();
         connectTimingListener.connectStartTime = startTime;

         // The network monitor is refreshed before the blocking login call.
         if (services != null) {
            LogHelper.logDebug();
            ConnectivityMonitor.updateNetworkState((ConnectivityMonitor) services.getNetworkMonitor());
         }

         boolean loginSuccess;
         try {
            // Any JaxmppException from the login call counts as failure; loginInProgress stays set
            // after a success until a logged-in, logged-out or auth-failed event clears it.
            client.login(true);
            loginSuccess = true;
         } catch (JaxmppException e) {
            String tag = AppInfo.TAG;
            loginSuccess = false;
         }

         if (loginSuccess) {
            // Written only once, as whole seconds: a clock of 12,345,678 ms is stored as "12345".
            if (StringUtils.isEmpty(settings.getString("sessionTime"))) {
               settings.putString("sessionTime", Long.toString(System.currentTimeMillis() / 1000L));
            }

            new HashMap<>();

            // The fresh-start flag defaults to true and is turned off after the first successful
            // login.
            if (settings.getBoolean("isFreshStart", true)) {
               settings.putBoolean("isFreshStart", false);
            }

            LogHelper.logDebug();
         } else {
            LogHelper.logDebug();

            try {
               // A failing quiet disconnect, including a NullPointerException, is only logged, so
               // the listeners are still notified and the reconnect is still queued.
               client.disconnect(false, false);
            } catch (JaxmppException e) {
               e.toString();
               LogHelper.logDebug();
            } catch (NullPointerException e) {
               e.toString();
               LogHelper.logDebug();
            }

            loginInProgress.set(false);
            for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) listeners) {
               listener.onConnectionError(1000);
            }

            scheduleReconnect(password);
         }
      } catch (Exception exception) {
         // Any other exception clears the guard and reports "xmppConnectFailure" with the
         // exception message through the session holder's analytics callback; no reconnect is
         // queued on this path.
         loginInProgress.set(false);
         LogHelper.logError();
         HashMap<String, String> exceptionHashMap = new HashMap<>();
         exceptionHashMap.put("error", exception.getMessage());
         ((NPAnalyticsWrapperImpl) ((SessionHolder) services.getSessionHolder()).callback).trackEvent("xmppConnectFailure", exceptionHashMap);
      }
   }

   /**
    * Attaches a new set of handler objects to the given client's event bus. connectTimingListener
    * is created only once and then shared by every client, so login() can set its start time no
    * matter which client is current. ErrorStanzaHandler gets every received stanza.
    */
   public final void registerEventHandlers(Jaxmpp client) {
      LoggedInListener loggedInListener = new LoggedInListener();
      LoggedOutListener loggedOutListener = new LoggedOutListener();
      DisconnectedListener disconnectedListener = new DisconnectedListener();
      if (this.connectTimingListener == null) {
         this.connectTimingListener = new ConnectTimingListener();
      }

      client.getEventBus().addHandler(JaxmppCore.LoggedInHandler.LoggedInEvent.class, loggedInListener);
      client.getEventBus().addHandler(JaxmppCore.LoggedOutHandler.LoggedOutEvent.class, loggedOutListener);
      client.getEventBus().addHandler(Connector.ConnectedHandler.ConnectedEvent.class, this.connectTimingListener);
      client.getEventBus().addHandler(Connector.DisconnectedHandler.DisconnectedEvent.class, disconnectedListener);
      AuthStartListener authStartListener = new AuthStartListener();
      AuthSuccessListener authSuccessListener = new AuthSuccessListener();
      AuthFailedListener authFailedListener = new AuthFailedListener();
      client.getEventBus().addHandler(AuthModule.AuthStartHandler.AuthStartEvent.class, authStartListener);
      client.getEventBus().addHandler(AuthModule.AuthSuccessHandler.AuthSuccessEvent.class, authSuccessListener);
      client.getEventBus().addHandler(AuthModule.AuthFailedHandler.AuthFailedEvent.class, authFailedListener);
      ChatUpdatedListener chatUpdatedListener = new ChatUpdatedListener();
      client.getEventBus().addHandler(MessageModule.ChatUpdatedHandler.ChatUpdatedEvent.class, chatUpdatedListener);
      MessageReceivedListener messageReceivedListener = new MessageReceivedListener();
      CarbonReceivedListener carbonReceivedListener = new CarbonReceivedListener();
      ChatStateChangedListener chatStateChangedListener = new ChatStateChangedListener();
      ReceiptReceivedListener receiptReceivedListener = new ReceiptReceivedListener();
      client.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, messageReceivedListener);
      client.getEventBus().addHandler(MessageCarbonsModule.CarbonReceivedHandler.CarbonReceivedEvent.class, carbonReceivedListener);
      client.getEventBus().addHandler(ChatStateExtension.ChatStateChangedHandler.ChatStateChangedEvent.class, chatStateChangedListener);
      client.getEventBus().addHandler(MessageDeliveryReceiptsExtension.ReceiptReceivedHandler.ReceiptReceivedEvent.class, receiptReceivedListener);
      RosterItemAddedListener rosterItemAddedListener = new RosterItemAddedListener();
      client.getEventBus().addHandler(RosterModule.ItemAddedHandler.ItemAddedEvent.class, rosterItemAddedListener);
      RosterItemRemovedListener rosterItemRemovedListener = new RosterItemRemovedListener();
      client.getEventBus().addHandler(RosterModule.ItemRemovedHandler.ItemRemovedEvent.class, rosterItemRemovedListener);
      ContactAvailableListener contactAvailableListener = new ContactAvailableListener();
      ContactUnavailableListener contactUnavailableListener = new ContactUnavailableListener();
      SubscribeRequestListener subscribeRequestListener = new SubscribeRequestListener();
      client.getEventBus().addHandler(PresenceModule.ContactAvailableHandler.ContactAvailableEvent.class, contactAvailableListener);
      client.getEventBus().addHandler(PresenceModule.ContactUnavailableHandler.ContactUnavailableEvent.class, contactUnavailableListener);
      client.getEventBus().addHandler(PresenceModule.SubscribeRequestHandler.SubscribeRequestEvent.class, subscribeRequestListener);
      GameMessageListener gameMessageListener = new GameMessageListener();
      client.getEventBus().addHandler(GameModule.GameMessageReceivedHandler.GameMessageReceivedEvent.class, gameMessageListener);
      UnacknowledgedListener unacknowledgedListener = new UnacknowledgedListener();
      StreamManagementEnabledListener streamManagementEnabledListener = new StreamManagementEnabledListener();
      StreamManagementFailedListener streamManagementFailedListener = new StreamManagementFailedListener();
      client.getEventBus().addHandler(StreamManagementModule.UnacknowledgedHandler.UnacknowledgedEvent.class, unacknowledgedListener);
      client.getEventBus().addHandler(StreamManagementModule.StreamManagementEnabledHandler.StreamManagementEnabledEvent.class, streamManagementEnabledListener);
      client.getEventBus().addHandler(StreamManagementModule.StreamManagementFailedHandler.StreamManagementFailedEvent.class, streamManagementFailedListener);
      client.getEventBus().addHandler(Connector.StanzaReceivedHandler.StanzaReceivedEvent.class, new ErrorStanzaHandler(this));
   }

   /**
    * Base for runnables that keep one incoming stanza for later processing.
    */
   public abstract class MessageTask implements Runnable {
      public telnolor.jaxmpp.core.client.xmpp.stanzas.Message message;

      public MessageTask(telnolor.jaxmpp.core.client.xmpp.stanzas.Message message) {
         this.message = message;
      }
   }

   /**
    * Reports an "xmppErrorAuthorization" event with an empty map, clears the login guard, keeps
    * the session's JID as userBareJid and sends code 1001 to every listener; no reconnect is
    * queued here.
    */
   public final class AuthFailedListener implements AuthModule.AuthFailedHandler {
      @Override
      public final void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         HashMap<String, String> errorMap = new HashMap<>();
         ((NPAnalyticsWrapperImpl) XmppMessageWrapper.this.analytics).trackEvent("xmppErrorAuthorization", errorMap);
         XmppMessageWrapper.this.loginInProgress.set(false);
         XmppMessageWrapper.this.userBareJid = sessionObject.getUserBareJid().toString();
         Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

         while (iterator.hasNext()) {
            MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
            sessionObject.getUserBareJid().toString();
            listener.onConnectionError(1001);
         }
      }
   }

   public final class AuthStartListener implements AuthModule.AuthStartHandler {
      @Override
      public final void onAuthStart(SessionObject sessionObject) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
      }
   }

   /**
    * Stores the authenticated bare JID and calls onConnectionStarted on every listener; the
    * connected notification comes later, through LoggedInListener.
    */
   public final class AuthSuccessListener implements AuthModule.AuthSuccessHandler {
      @Override
      public final void onAuthSuccess(SessionObject sessionObject) throws JaxmppException {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         XmppMessageWrapper.this.userBareJid = sessionObject.getUserBareJid().toString();
         Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

         while (iterator.hasNext()) {
            MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
            String bareJid = XmppMessageWrapper.this.userBareJid;
            listener.onConnectionStarted();
         }
      }
   }

   /**
    * Handles carbon copies of chat-type messages that have a thread and no game child. A message
    * with non-empty media goes to SmsDeliveryTask, one with a body goes to DeliveryTask, and
    * anything else is only logged; both tasks run on backgroundTasks.
    */
   public final class CarbonReceivedListener implements MessageCarbonsModule.CarbonReceivedHandler {
      public final XmppMessageWrapper outer = XmppMessageWrapper.this;

      @Override
      public final void onCarbonReceived(SessionObject sessionObject, MessageCarbonsModule.CarbonEventType eventType, telnolor.jaxmpp.core.client.xmpp.stanzas.Message message, Chat chat) {
         try {
            int tag = LOG_TAG;
            Objects.toString(eventType);
            LogHelper.logDebug();
            message.getAsString();
            LogHelper.logDebug();
            Objects.toString(chat);
            LogHelper.logDebug();
            // Messages that carry a "game" child in the game namespace are skipped here.
            if (message.getType() == StanzaType.chat && !TextUtils.isEmpty(message.getThread()) && message.getChildrenNS("game", "textplus:game") == null) {
               Objects.toString(message.getMedia());
               Objects.toString(message.getAddresses());
               message.getAddresses().size();
               LogHelper.logDebug();
               if (message.getMedia() != null && !TextUtils.isEmpty(message.getMedia().getAsString())) {
                  Objects.toString(message.getMedia());
                  LogHelper.logDebug();
                  XmppMessageWrapper.this.backgroundTasks.post(new SmsDeliveryTask(this, message, message));
               } else if (!TextUtils.isEmpty(message.getBody())) {
                  XmppMessageWrapper.this.backgroundTasks.post(new DeliveryTask(this, message, message));
               } else {
                  message.getAsString();
                  LogHelper.logDebug();
               }
            }
         } catch (JaxmppException exception) {
            int tag = LOG_TAG;
            LogHelper.logError();
         }
      }
   }

   /**
    * Composing and paused become onTypingChanged, with true only for composing. Active, inactive
    * and gone become onChatState; any other or null state produces no callback. Each callback
    * receives the contact's bare JID and then this user's bare JID.
    */
   public final class ChatStateChangedListener implements ChatStateExtension.ChatStateChangedHandler {
      @Override
      public final void onChatStateChanged(SessionObject sessionObject, Chat chat, ChatState chatState) {
         int tag = LOG_TAG;
         Objects.toString(chat.getJid());
         LogHelper.logDebug();
         chat.getThreadId();
         LogHelper.logDebug();
         if (!ChatState.composing.equals(chatState) && !ChatState.paused.equals(chatState)) {
            Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

            while (iterator.hasNext()) {
               MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
               MessageWrapper.State state = null;
               if (chatState != null) {
                  switch (chatState) {
                     case active:
                        state = MessageWrapper.State.Active;
                        break;
                     case inactive:
                        state = MessageWrapper.State.Inactive;
                        break;
                     case gone:
                        state = MessageWrapper.State.Gone;
                        break;
                     default:
                        break;
                  }
               }

               if (state != null) {
                  listener.onChatState(state, chat.getJid().getBareJid().toString(), sessionObject.getUserBareJid().toString());
               }
            }
         } else {
            Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

            while (iterator.hasNext()) {
               ((MessageWrapper.SendListener) iterator.next()).onTypingChanged(ChatState.composing.equals(chatState), chat.getJid().getBareJid().toString(), sessionObject.getUserBareJid().toString());
            }
         }
      }
   }

   /**
    * Each listener receives the thread id of the chat that changed.
    */
   public final class ChatUpdatedListener implements MessageModule.ChatUpdatedHandler {
      @Override
      public final void onChatUpdated(SessionObject sessionObject, Chat chat) {
         Iterator it = XmppMessageWrapper.this.listeners.iterator();
         while (it.hasNext()) {
            ((MessageWrapper.SendListener) it.next()).onConversationChanged(chat.getThreadId());
         }
      }
   }

   /**
    * Measures the time from login() to the transport connect: a start of 10,000 and a connect at
    * 10,750 give 750 ms. The start is then reset to 0, and LoggedInListener reads the duration and
    * clears it.
    */
   public final class ConnectTimingListener implements Connector.ConnectedHandler {
      public long connectStartTime = 0L;
      public long connectDuration = 0L;

      @Override
      public final void onConnected(SessionObject sessionObject) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         this.connectDuration = System.currentTimeMillis() - this.connectStartTime;
         this.connectStartTime = 0L;
      }
   }

   /**
    * Presence arriving and leaving (below) both refresh the contact's last-seen value through
    * refreshContact.
    */
   public final class ContactAvailableListener implements PresenceModule.ContactAvailableHandler {
      @Override
      public final void onContactAvailable(SessionObject sessionObject, Presence presence, JID jid, Presence.Show show, String status, Integer priority) throws JaxmppException {
         int tag = LOG_TAG;
         Objects.toString(jid);
         LogHelper.logDebug();
         XmppMessageWrapper.refreshContact(XmppMessageWrapper.this, jid);
      }
   }

   public final class ContactUnavailableListener implements PresenceModule.ContactUnavailableHandler {
      @Override
      public final void onContactUnavailable(SessionObject sessionObject, Presence presence, JID jid, String status) {
         int tag = LOG_TAG;
         Objects.toString(jid);
         LogHelper.logDebug();
         XmppMessageWrapper.refreshContact(XmppMessageWrapper.this, jid);
      }
   }

   /**
    * Every subscription request is approved by sending subscribed to the requester's full JID.
    */
   public final class SubscribeRequestListener implements PresenceModule.SubscribeRequestHandler {
      @Override
      public final void onSubscribeRequest(SessionObject sessionObject, Presence presence, BareJID jid) {
         int tag = LOG_TAG;
         Objects.toString(jid);
         LogHelper.logDebug();

         try {
            XmppMessageWrapper.this.client.getModulesManager().getModule(PresenceModule.class).subscribed(presence.getFrom());
         } catch (JaxmppException exception) {
            exception.printStackTrace();
         }
      }
   }

   public final class DisconnectedListener implements Connector.DisconnectedHandler {
      @Override
      public final void onDisconnected(SessionObject sessionObject) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
      }
   }

   /**
    * Sends game events to every listener according to action. INVITE and NUDGE pass the picture
    * fields. ACCEPT and COMPLETED both go to onGameAcceptReceived with the sender's picture fields
    * too, and other actions are only logged. An XMLException stops delivery to the remaining
    * listeners for that message.
    */
   public final class GameMessageListener implements GameModule.GameMessageReceivedHandler {
      @Override
      public final void onGameMessageReceived(SessionObject sessionObject, GameMessage.Action action, GameMessage message) {
         try {
            int tag = LOG_TAG;
            message.getAsString();
            LogHelper.logDebug();
         } catch (XMLException exception) {
            exception.printStackTrace();
         }

         switch (action) {
            case INVITE:
               try {
                  for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) XmppMessageWrapper.this.listeners) {
                     String id = message.getAttribute("id");
                     message.getThread();
                     listener.onGameInviteReceived(id, message.getFrom().getBareJid().toString(), XmppMessageWrapper.this.userBareJid, action.toString(),
                             message.getId(), message.getSessionId(), message.getImageUrl(),
                             message.getEncryptionKey(), message.getAssetType(), message.getMimeType());
                  }
               } catch (XMLException exception) {
                  int tag = LOG_TAG;
                  LogHelper.logError();
               }
               break;
            case NUDGE:
               try {
                  for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) XmppMessageWrapper.this.listeners) {
                     String id = message.getAttribute("id");
                     message.getThread();
                     listener.onGameNudgeReceived(id, message.getFrom().getBareJid().toString(), XmppMessageWrapper.this.userBareJid, action.toString(),
                             message.getId(), message.getSessionId(), message.getImageUrl(),
                             message.getEncryptionKey(), message.getAssetType(), message.getMimeType());
                  }
               } catch (XMLException exception) {
                  int tag = LOG_TAG;
                  LogHelper.logError();
               }
               break;
            case ACCEPT:
               try {
                  int tag = LOG_TAG;
                  message.getAsString();
                  LogHelper.logDebug();
                  for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) XmppMessageWrapper.this.listeners) {
                     String id = message.getAttribute("id");
                     message.getThread();
                     listener.onGameAcceptReceived(id, message.getFrom().getBareJid().toString(), XmppMessageWrapper.this.userBareJid, action.toString(),
                             message.getId(), message.getSessionId(), message.getImageUrl(),
                             message.getEncryptionKey(), message.getAssetType(), message.getMimeType(),
                             message.getSenderUrl(), message.getSenderKey(), message.getSenderAssetType(),
                             message.getSenderMimeType());
                  }
               } catch (XMLException exception) {
                  int tag = LOG_TAG;
                  LogHelper.logError();
               }
               break;
            case COMPLETED:
               try {
                  for (MessageWrapper.SendListener listener : (ArrayList<MessageWrapper.SendListener>) XmppMessageWrapper.this.listeners) {
                     String id = message.getAttribute("id");
                     message.getThread();
                     // COMPLETED uses the accept callback as well; listeners can tell the two
                     // apart by the action string passed to them.
                     listener.onGameAcceptReceived(id, message.getFrom().getBareJid().toString(), XmppMessageWrapper.this.userBareJid, action.toString(),
                             message.getId(), message.getSessionId(), message.getImageUrl(),
                             message.getEncryptionKey(), message.getAssetType(), message.getMimeType(),
                             message.getSenderUrl(), message.getSenderKey(), message.getSenderAssetType(),
                             message.getSenderMimeType());
                  }
               } catch (XMLException exception) {
                  int tag = LOG_TAG;
                  LogHelper.logError();
               }
               break;
            default: {
               int tag = LOG_TAG;
               LogHelper.logDebug();
               break;
            }
         }
      }
   }

   /**
    * Sends "viewtime" (time since login() began) and "trueviewtime" (time to connect) to analytics
    * and resets the backoff. It starts the keep-alive pings once, re-enables chat states and asks
    * for carbons. Listeners hear of the connection at once, or after 5 s when stream management is
    * available. Last, it schedules a roster repopulate for 5 s later.
    */
   public final class LoggedInListener implements JaxmppCore.LoggedInHandler {
      public final XmppMessageWrapper outer = XmppMessageWrapper.this;

      @Override
      public final void onLoggedIn(SessionObject sessionObject) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         HashMap<String, String> timing = new HashMap<>();
         timing.put("viewtime", String.valueOf(System.currentTimeMillis() - XmppMessageWrapper.this.loginStartTime));
         XmppMessageWrapper.ConnectTimingListener timingListener = XmppMessageWrapper.this.connectTimingListener;
         long connectDuration = timingListener.connectDuration;
         timingListener.connectDuration = 0L;
         timing.put("trueviewtime", String.valueOf(connectDuration));
         XmppMessageWrapper.this.loginStartTime = -1L;
         timing.toString();
         LogHelper.logDebug();
         ((NPAnalyticsWrapperImpl) XmppMessageWrapper.this.analytics).trackEvent("xmppConnectionTime", timing);
         // This also clears logoutRequested, so a later unexpected logout leads to a reconnect
         // again.
         XmppMessageWrapper.this.cancelReconnect();
         XmppMessageWrapper.this.reconnectAttempts = 0;
         XmppMessageWrapper.this.reconnectDelayMs = 3000L;
         XmppMessageWrapper.this.loginInProgress.set(false);
         if (XmppMessageWrapper.this.keepAliveTimer == null) {
            LogHelper.logDebug();
            XmppMessageWrapper.this.keepAliveTimer = new Timer();
            XmppMessageWrapper.this.keepAliveTask = new PingTask(XmppMessageWrapper.this);
            // PingTask first runs 15 s after login and then every 60 s, at a fixed rate.
            XmppMessageWrapper.this.keepAliveTimer.scheduleAtFixedRate(XmppMessageWrapper.this.keepAliveTask, 15000L, 60000L);
         }

         XmppMessageWrapper.this.client.getModule(MessageModule.class).getExtensionChain().getExtension(ChatStateExtension.class).setDisabled(false);

         try {
            Objects.toString(XmppMessageWrapper.this.client.getConnector().getState());
            LogHelper.logDebug();
            XmppMessageWrapper.this.client.getModule(MessageCarbonsModule.class);
            LogHelper.logDebug();
            JaxmppCore currentClient = XmppMessageWrapper.this.client;
            if (currentClient != null && currentClient.getModule(MessageCarbonsModule.class) != null) {
               XmppMessageWrapper.this.client.getModule(MessageCarbonsModule.class).enable(new StatusCallback(this));
            } else {
               XmppMessageWrapper.this.carbonsEnabled.set(false);
            }

            // With stream management available, the network monitor is marked reachable now, while
            // listeners are told of the connection only by ConnectedNotifier, 5 s later or earlier
            // if stream management fails.
            if (StreamManagementModule.isStreamManagementAvailable(XmppMessageWrapper.this.client.getContext().getSessionObject())) {
               ConnectivityMonitor listener = (ConnectivityMonitor) XmppMessageWrapper.this.services.getNetworkMonitor();
               if (listener != null) {
                  ConnectivityMonitor monitorListener = listener;
                  monitorListener.reachable.set(true);
                  ConnectivityMonitor.updateNetworkState(monitorListener);
               }

               XmppMessageWrapper.this.pendingCallback = new ConnectedNotifier(this);
               XmppMessageWrapper.this.mainHandler.postDelayed(XmppMessageWrapper.this.pendingCallback, 5000L);
            } else {
               XmppMessageWrapper.this.notifyConnectionState(true);
            }
         } catch (JaxmppException exception) {
            int errorTag = LOG_TAG;
            LogHelper.logError();
         }

         // Cleared before scheduling, so roster events that arrive soon after login can each push
         // the repopulate out to one second.
         XmppMessageWrapper.this.syncScheduled = false;
         XmppMessageWrapper.scheduleRosterPopulate(XmppMessageWrapper.this, 5.0F);
      }
   }

   /**
    * Stops the keep-alive, clears the login guard and tells listeners the connection is gone. In
    * ack mode, each pending message is reported as failed with 6002, and the pending map is then
    * emptied. An unrequested logout tracks "xmppErrorConnection" and, if auto-reconnect is on,
    * rebuilds the client and queues a reconnect. A requested logout only rebuilds the client.
    */
   public final class LoggedOutListener implements JaxmppCore.LoggedOutHandler {
      @Override
      public final void onLoggedOut(SessionObject sessionObject) {
         int tag = LOG_TAG;
         LogHelper.logDebug();
         if (XmppMessageWrapper.this.keepAliveTask != null) {
            XmppMessageWrapper.this.keepAliveTask.cancel();
            XmppMessageWrapper.this.keepAliveTask = null;
         }

         if (XmppMessageWrapper.this.keepAliveTimer != null) {
            XmppMessageWrapper.this.keepAliveTimer.cancel();
            XmppMessageWrapper.this.keepAliveTimer = null;
         }

         XmppMessageWrapper.this.loginInProgress.set(false);
         XmppMessageWrapper.this.notifyConnectionState(false);
         XmppMessageWrapper.this.client.getModule(MessageModule.class).getExtensionChain().getExtension(ChatStateExtension.class).setDisabled(false);
         if (XmppMessageWrapper.this.streamManagementEnabled) {
            for (Pair<Message, Conversation> pair : XmppMessageWrapper.this.pendingMessages.values()) {
               Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

               while (iterator.hasNext()) {
                  MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
                  listener.onSendMessageFailed(pair.second, pair.first, 6002);
               }
            }

            XmppMessageWrapper.this.streamManagementEnabled = false;
         }

         synchronized (XmppMessageWrapper.this.pendingLock) {
            XmppMessageWrapper.this.pendingMessages.clear();
         }
         if (!XmppMessageWrapper.this.logoutRequested) {
            HashMap<String, String> errorMap = new HashMap<>();
            ((NPAnalyticsWrapperImpl) XmppMessageWrapper.this.analytics).trackEvent("xmppErrorConnection", errorMap);
            if (XmppMessageWrapper.this.autoReconnect.get()) {
               String savedPassword = XmppMessageWrapper.this.password;
               LogHelper.logDebug();
               if (!XmppMessageWrapper.this.networkAvailable.get()) {
                  LogHelper.logDebug();
               }

               // If the client already reports connected, listeners are simply told so again and
               // no reconnect is queued.
               if (!XmppMessageWrapper.this.isConnected()) {
                  LogHelper.logDebug();
                  XmppMessageWrapper.this.reconnect();
                  // The cancel comes between the rebuild and the scheduling so that
                  // scheduleReconnect() sees no queued task and is not blocked by one.
                  XmppMessageWrapper.this.cancelReconnect();
                  XmppMessageWrapper.this.scheduleReconnect(savedPassword);
               } else {
                  LogHelper.logDebug();
                  XmppMessageWrapper.this.notifyConnectionState(true);
               }
            }
         } else {
            // After a requested logout, a fresh idle client is left ready for the next login();
            // cancelReconnect() drops any queued attempt and resets logoutRequested.
            XmppMessageWrapper.this.reconnect();
            XmppMessageWrapper.this.cancelReconnect();
            int reconnectTag = LOG_TAG;
            LogHelper.logDebug();
         }

         int doneTag = LOG_TAG;
         LogHelper.logDebug();
         // This comes last, so anyone waiting on loggedOutLock sees the fully updated state.
         synchronized (XmppMessageWrapper.this.loggedOutLock) {
            XmppMessageWrapper.this.loggedOutLock.notifyAll();
         }
      }
   }

   /**
    * Receipts of type error are ignored. For each listener, the sender and recipient bare JIDs are
    * read, the id comes from the first child element, and the active flag is true only when the
    * first chat-state child is active. The callback gets (to, from, id, active), and any failure
    * stops delivery to the remaining listeners.
    */
   public final class ReceiptReceivedListener implements MessageDeliveryReceiptsExtension.ReceiptReceivedHandler {
      @Override
      public final void onReceiptReceived(SessionObject sessionObject, Chat chat, telnolor.jaxmpp.core.client.xmpp.stanzas.Message message, String receiptId) {
         try {
            if (message.getType() == StanzaType.error) {
               return;
            }
         } catch (XMLException exception) {
            int tag = LOG_TAG;
            LogHelper.logError();
            return;
         }

         try {
            int tag = LOG_TAG;
            LogHelper.logDebug();
            message.getAsString();
            LogHelper.logDebug();
            Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

            while (iterator.hasNext()) {
               MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
               String from = message.getFrom().getBareJid().toString();
               String to = message.getTo().getBareJid().toString();
               String id = message.getFirstChild().getAttribute("id");
               boolean empty = message.getChildrenNS(ChatState.XMLNS).isEmpty();
               boolean active = false;
               if (!empty && ChatState.fromElement(message.getChildrenNS(ChatState.XMLNS).get(0)).equals(ChatState.active)) {
                  active = true;
               }
               listener.onMessageReceipt(to, from, id, active);
            }
         } catch (Exception exception) {
            int tag = LOG_TAG;
            LogHelper.logError();
         }
      }
   }

   public final class RosterItemAddedListener implements RosterModule.ItemAddedHandler {
      @Override
      public final void onItemAdded(SessionObject sessionObject, RosterItem item, Set<String> groups) {
         int tag = LOG_TAG;
         Objects.toString(item.getJid());
         item.getSubscription().isFrom();
         item.getSubscription().isTo();
         item.isAsk();
         LogHelper.logDebug();
         // Only JIDs with both a local part and a domain are answered; bare domains and malformed
         // items get no subscription changes.
         JID jid = JID.jidInstance(item.getJid());
         if (jid != null && !StringUtils.isEmpty(jid.getLocalpart()) && !StringUtils.isEmpty(jid.getDomain())) {
            // Approves their subscription when they cannot yet see this user, and requests one
            // when this user cannot yet see them, which leaves the subscription mutual in both
            // directions.
            if (!item.getSubscription().isFrom()) {
               try {
                  XmppMessageWrapper.this.client.getModule(PresenceModule.class).subscribed(jid);
               } catch (JaxmppException exception) {
                  exception.printStackTrace();
               }
            }

            if (!item.getSubscription().isTo()) {
               try {
                  XmppMessageWrapper.this.client.getModule(PresenceModule.class).subscribe(jid);
               } catch (JaxmppException exception) {
                  exception.printStackTrace();
               }
            }
         }

         // Each roster change pushes the debounced repopulate one second out, unless syncScheduled
         // is set.
         if (!XmppMessageWrapper.this.syncScheduled) {
            XmppMessageWrapper.scheduleRosterPopulate(XmppMessageWrapper.this, 1.0F);
         }
      }
   }

   public final class RosterItemRemovedListener implements RosterModule.ItemRemovedHandler {
      @Override
      public final void onItemRemoved(SessionObject sessionObject, RosterItem item, Set<String> groups) {
         int tag = LOG_TAG;
         Objects.toString(item.getJid());
         LogHelper.logDebug();
         // Removals reschedule the debounced repopulate the same way.
         if (!XmppMessageWrapper.this.syncScheduled) {
            XmppMessageWrapper.scheduleRosterPopulate(XmppMessageWrapper.this, 1.0F);
         }
      }
   }

   public final class StreamManagementEnabledListener implements StreamManagementModule.StreamManagementEnabledHandler {
      @Override
      public final void onStreamManagementEnabled(SessionObject sessionObject, Boolean resume, String resumeId) {
         // The flag is read back from the session rather than taken from the event, so it reflects
         // whether acks are actually active.
         XmppMessageWrapper.this.streamManagementEnabled = StreamManagementModule.isAckEnabled(XmppMessageWrapper.this.client.getSessionObject());
         int tag = LOG_TAG;
         boolean enabled = XmppMessageWrapper.this.streamManagementEnabled;
         LogHelper.logDebug();
      }
   }

   public final class StreamManagementFailedListener implements StreamManagementModule.StreamManagementFailedHandler {
      @Override
      public final void onStreamManagementFailed(SessionObject sessionObject, XMPPException.ErrorCondition errorCondition) {
         // Besides recomputing the flag, this runs any pending ConnectedNotifier at once instead
         // of leaving it to the 5 s delay.
         XmppMessageWrapper.this.streamManagementEnabled = StreamManagementModule.isAckEnabled(XmppMessageWrapper.this.client.getSessionObject());
         int tag = LOG_TAG;
         boolean enabled = XmppMessageWrapper.this.streamManagementEnabled;
         LogHelper.logDebug();
         Runnable callback = XmppMessageWrapper.this.pendingCallback;
         if (callback != null) {
            XmppMessageWrapper.this.mainHandler.post(callback);
         }
      }
   }

   public final class UnacknowledgedListener implements StreamManagementModule.UnacknowledgedHandler {
      @Override
      public final void onUnacknowledged(SessionObject sessionObject, List<Element> elements) throws JaxmppException {
         // Only message stanzas are matched; any other unacknowledged element is skipped. Each
         // match is removed from pendingMessages by id.
         for (Element element : elements) {
            if (element instanceof telnolor.jaxmpp.core.client.xmpp.stanzas.Message) {
               String id = ((telnolor.jaxmpp.core.client.xmpp.stanzas.Message) element).getId();
               Pair<Message, Conversation> pair;
               synchronized (XmppMessageWrapper.this.pendingLock) {
                  pair = XmppMessageWrapper.this.pendingMessages.remove(id);
                  // notifyAll when the map becomes empty is what ends disconnect()'s wait before
                  // its 5 s timeout.
                  if (XmppMessageWrapper.this.pendingMessages.size() == 0) {
                     XmppMessageWrapper.this.pendingLock.notifyAll();
                  }
               }

               // Listeners are told only when the id was still pending and ack mode is on, with a
               // null list as the third argument.
               if (pair != null && XmppMessageWrapper.this.streamManagementEnabled) {
                  int tag = LOG_TAG;
                  pair.first.getId();
                  LogHelper.logDebug();
                  Iterator iterator = XmppMessageWrapper.this.listeners.iterator();

                  while (iterator.hasNext()) {
                     MessageWrapper.SendListener listener = (MessageWrapper.SendListener) iterator.next();
                     listener.onMessageUnacknowledged(pair.first, pair.second, (ArrayList) null);
                  }
               }
            }
         }
      }
   }

   public final class MessageReceivedListener implements MessageModule.MessageReceivedHandler {
      public final XmppMessageWrapper outer = XmppMessageWrapper.this;
      public final XmppMessageWrapper owner = XmppMessageWrapper.this;

      @Override
      public final void onMessageReceived(SessionObject sessionObject, Chat chat, telnolor.jaxmpp.core.client.xmpp.stanzas.Message message) {
         try {
            int tag = LOG_TAG;
            message.getAsString();
            LogHelper.logDebug();
            // Any child in the receipts namespace is enough; a receipt goes back only when a chat
            // with the sender is open and the message is not an error.
            if (!message.getChildrenNS("urn:xmpp:receipts").isEmpty()) {
               boolean chatOpen = XmppMessageWrapper.this.client.getModule(MessageModule.class).getChatManager()
                       .isChatOpenFor(message.getFrom().getBareJid());
               LogHelper.logDebug();
               if (chatOpen && message.getType() != StanzaType.error) {
                  XmppMessageWrapper.createReceipt(XmppMessageWrapper.this, message);
               }
            }

            Element media = message.getMedia();
            Objects.toString(message.getMedia());
            Objects.toString(message.getAddresses());
            message.getAddresses().size();
            LogHelper.logDebug();
            if (media != null) {
               message.getAsString();
               LogHelper.logDebug();
               String href = media.getAttribute("href");
               String smsAsset = media.getAttribute("smsAsset");
               String mimeType = media.getAttribute("mime-type");
               String mediaAssetType = media.getAttribute("mediaAssetType");
               String mediaKey = media.getAttribute("mediaKey");
               // Media messages with an addresses list go to GroupDeliveryTask, including messages
               // from this user; without addresses, media from this user's own JID is dropped and
               // the rest goes to ChatDeliveryTask with the chat.
               if (message.getAddresses() != null && message.getAddresses().size() != 0) {
                  XmppMessageWrapper.this.backgroundTasks.post(new GroupDeliveryTask(this, message, message, href, smsAsset, mimeType, mediaAssetType, mediaKey));
               } else {
                  if (message.getFrom().getBareJid().toString().equals(XmppMessageWrapper.this.userBareJid)) {
                     LogHelper.logDebug();
                     return;
                  }

                  if (message.getFrom().getBareJid().toString().equals(XmppMessageWrapper.this.userBareJid)) {
                     return;
                  }

                  XmppMessageWrapper.this.backgroundTasks.post(new ChatDeliveryTask(this, message, chat, href, smsAsset, mimeType, mediaAssetType, mediaKey));
               }
            } else {
               message.getAsString();
               LogHelper.logDebug();
               // Text follows the same split: messages with addresses go to MessageNotifyTask;
               // one-to-one messages are dropped when they come from this user or have an empty
               // body, and the rest go to ChatThreadNotifier.
               if (message.getAddresses() != null && message.getAddresses().size() != 0) {
                  XmppMessageWrapper.this.backgroundTasks.post(new MessageNotifyTask(this, message, chat, message));
               } else {
                  if (message.getFrom().getBareJid().toString().equals(XmppMessageWrapper.this.userBareJid)) {
                     LogHelper.logDebug();
                     return;
                  }

                  if (TextUtils.isEmpty(message.getBody())) {
                     LogHelper.logDebug();
                     return;
                  }

                  XmppMessageWrapper.this.backgroundTasks.post(new ChatThreadNotifier(this, message, chat));
               }
            }
         } catch (JaxmppException exception) {
            int tag = LOG_TAG;
            LogHelper.logError();
         } catch (Exception exception) {
            int tag = LOG_TAG;
            LogHelper.logError();
         }
      }
   }
}
