/*
 * Builds the app's client-side services from injected collaborators, links them, and hands them to
 * callers through the AppServices getters. The constructor creates one API client and a fixed
 * four-thread pool that many services receive. Where two services need each other, it links them
 * once both exist. It also registers lifecycle and network listeners, queues components for
 * teardown, and restores a cached signed-in user. initialize sends onCreate to the listeners;
 * pause sends onPause and, if nothing cancels it within five seconds, posts onBackground through
 * mainThread; destroy tears the queued components down and swaps in a new pool. Analytics state is
 * static and comes from the first instance built.
 */
package app.core;

import com.gartabex.analytics.AppboyAttributeSenderWrapper;
import com.gartabex.analytics.NPAnalyticsManager;
import com.gartabex.mvno.MvnoService;
import com.gartabex.android.Appboy.AppboyAttributeSender;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseWrapperImpl;
import com.gartabex.multimedia.ImojiService;
import com.gartabex.multimedia.impl.ImojiServiceImpl;
import com.gartabex.npi.UIHandler;
import app.account.ContactBlockManager;
import app.account.UserServiceImpl;
import app.account.VerificationManager;
import app.accounts.Account;
import app.accounts.api.AccountProvider;
import app.accounts.api.AccountSource;
import app.ads.api.AdEvents;
import app.database.MessageStore;
import app.ads3.AdComponent;
import app.ads3.InterstitialAds;
import app.ads3.RewardedAds;
import app.analytics.AnalyticsProvider;
import app.analytics.AnalyticsTracker;
import app.api.ApiConnection;
import app.api.ApiProvider;
import app.audio.AudioFocusManager;
import app.audio.NotificationScheduler;
import app.auth.AuthListenerRegistry;
import app.auth.BaseAuthProvider;
import app.auth.BlockContext;
import app.billing.StickerStoreManager;
import app.calllog.AppPreferences;
import app.calls.CallManager;
import app.contactmethods.ContactMethodsSource;
import app.contacts.ContactManager;
import app.contacts.InviteManagerImpl;
import app.contacts.api.ContactService;
import app.contacts.api.ContactView;
import app.contacts.api.InviteService;
import app.conversations.ConversationController;
import app.elretec.ElretecFetcher;
import app.elretec.ImageLoaderWrapperImpl;
import app.elretec.api.ElretecSource;
import app.elretec.api.ImageLoadListener;
import app.locale.LocaleManager;
import app.messaging2.MessagingListener;
import app.network.MediaApiClient;
import app.network.NetworkTypeProbe;
import app.gartabex.GartabexApiClient;
import app.notification.NotificationHelper;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;
import app.session.SessionHolder;
import app.settings.SettingsStore;
import app.sync.SyncMonitor;

import ads.core.AdsConfig;

import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.billing.StoreService;
import com.gartabex.billing.BillingService;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.DataSerializationFactory;
import com.gartabex.data.User;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.NetworkMonitor;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.UserWithPersonasResponse;
import com.gartabex.user.UserService;
import com.gartabex.user.VerificationService;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallingService;

import rewards.earning.EarningServiceImpl;

import sync.UserSyncController;

import tptn.TptnManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ClientSessionManager implements AppServices {

    // --- instance state ---
    public final ArrayList listeners = new ArrayList();
    /**
     * Each use locks on the list itself, and addNetworkListener ignores duplicates; the
     * constructor registers the messaging controller, the engine and the call manager, and destroy
     * removes those three.
     */
    public List<AppServices.NetworkListener> networkListeners = new ArrayList<>();
    /**
     * Runs the delayed background task on its own thread; that task only posts to mainThread, so
     * listeners are never called from the timer thread.
     */
    public final Timer timer = new Timer();
    /**
     * Set true by initialize and false only by the delayed background task, so it stays true
     * through a pause followed by initialize within five seconds.
     */
    public boolean inForeground = false;
    /**
     * The delayed background task still waiting, or null; the task's runnable compares this field
     * with itself by identity to learn whether initialize or destroy has taken it away.
     */
    public volatile TimerTask backgroundTask;
    /**
     * Components that destroy tears down in insertion order; the list is cleared afterwards, so a
     * second destroy finds nothing to tear down.
     */
    public final ArrayList pendingServices = new ArrayList();

    /**
     * One per instance; services receive it at construction, and the auth provider also uses it as
     * token storage.
     */
    public GartabexApiClient engine;
    public UrlHelper urlHelper;
    public NetworkMonitor networkMonitor;
    /**
     * Fixed pool of four threads given to many services at construction; destroy replaces it, but
     * only execute and lazy getters run later see the new pool.
     */
    public ExecutorService executor;
    public ImageLoaderWrapperImpl imageLoader;
    public Account account;
    public AudioFocusManager notificationService;
    public ContactBlockManager contactBlockManager;
    public UserSyncController userSyncController;
    public ContactManager contactManager;
    public TptnManager tptnManager;
    public CallManager callingService;
    public ConversationController messagingService;
    public InviteManagerImpl inviteManager;
    public VerificationManager verificationService;
    public EarningServiceImpl earningService;
    public ImageLoadListener imageCache;
    public RemoteConfigService remoteConfig;
    public UserServiceImpl userService;
    public BillingProductManager subscriptionService;
    public ContactMethodsSource contactMethodHelper;
    /**
     * Also cast to AppPreferences by the constructor to register the image loader delegate, so
     * other SettingsStore types throw there.
     */
    public SettingsStore storage;
    /**
     * Holds the MessageStore passed to the constructor; getDatabase casts it back, and the lazy
     * getters cast it to ConversationDatabase.
     */
    public AdEvents database;
    public NotificationScheduler notificationScheduler;
    /**
     * The background runnable is posted here, and the lazy getters cast it to UIHandler.
     */
    public TaskExecutor mainThread;
    public ElretecFetcher emojitonesService;
    /**
     * Served as the sticker store bus, while subscriptionService is what getBillingService
     * returns.
     */
    public EntitlementFilter billingService;
    /**
     * This field and the next three are created on first use by synchronized getters and then kept
     * for this instance.
     */
    private ImojiService imojiService;
    private com.gartabex.multimedia.GiphyService giphyService;
    private com.gartabex.messaging.impl.GameServiceImpl gameService;
    private AppboyAttributeSenderWrapper appboyAttributeSender;
    /** Set by the application, which holds the context it reads the SIM through. */
    public MvnoService mvnoService;
    public shared.core.sim.activation.SimActivationService simActivationService;
    public com.gartabex.location.LocationService locationService;
    public com.gartabex.storage.LegacyClientStorageWrapper legacyStorage;
    /**
     * These public fields are assigned outside the constructor; the gif and game getters pass
     * whatever they hold at their first call.
     */
    public com.gartabex.storage.StorageWrapper storageWrapper;
    public com.gartabex.network.NetworkService networkService;
    /** Set by the application: the older screens' ads service over the MoPub ads wrapper. */
    public com.gartabex.ads.AdsService adsService;

    // --- static state initialized once per JVM ---
    public static boolean initialized;
    public static AnalyticsTracker sharedAnalyticsTracker;
    /**
     * Every instance passes this to its engine and messaging controller and returns it as both
     * analytics manager and session holder.
     */
    public static SessionHolder sharedState;

    /**
     * Order matters here: engine and executor must exist before setAuthListenerRegistry reads
     * them, userService before the services that take it, and contactManager before it becomes the
     * persona factory. audioFocusManager and authListenerRegistry are cast to concrete types, so
     * other implementations throw ClassCastException.
     */
    public ClientSessionManager(ApiConnection apiConnection, TaskExecutor taskExecutor, SettingsStore storage, ContactView contactView, MessageWrapper messageWrapper, MessageStore database, ImageLoaderDelegate imageLoaderDelegate, AudioFocusManager audioFocusManager, StoreService userProvider, NetworkTypeProbe probe, InterstitialAds interstitialAds, AccountSource accountSource, AdsConfig adsConfig, AnalyticsTracker analyticsTracker, ImageLoadListener imageLoadListener, NetworkMonitor networkMonitor, UrlHelper urlHelper, SyncMonitor syncMonitor, ContactMethodsSource contactMethodHelper, RemoteConfigService remoteConfig, NotificationScheduler notificationScheduler, AuthListenerRegistry authListenerRegistry) {
        // Runs for the first instance only, so later instances share sharedAnalyticsTracker and
        // sharedState built from the first tracker and urlHelper.
        if (!initialized) {
            sharedAnalyticsTracker = analyticsTracker;
            sharedState = new SessionHolder(analyticsTracker, urlHelper);
            initialized = true;
        }

        // Takes the static sharedState, so a later instance's engine still uses analytics state
        // built from the first instance's tracker and URL helper.
        GartabexApiClient engine = new GartabexApiClient(apiConnection, storage, urlHelper, sharedState);
        this.engine = engine;
        this.storage = storage;
        this.urlHelper = urlHelper;
        this.networkMonitor = networkMonitor;
        this.contactMethodHelper = contactMethodHelper;
        this.database = database;
        this.notificationScheduler = notificationScheduler;
        // The image loader follows the stored ticket service (it reloads avatars when it changes).
        ((AppPreferences) storage).addListener((SettingsStore.PreferenceChangeListener) imageLoaderDelegate);
        // Every service below that is given this.executor shares these four threads.
        this.executor = Executors.newFixedThreadPool(4);
        this.imageLoader = new ImageLoaderWrapperImpl(imageLoaderDelegate, taskExecutor, urlHelper);

        // Reads engine and executor, both set above; mainThread is assigned only after this call.
        setAuthListenerRegistry(authListenerRegistry);
        this.mainThread = taskExecutor;

        this.account = new Account(accountSource, taskExecutor, this.executor);
        this.notificationService = audioFocusManager;
        // Throws ClassCastException unless audioFocusManager is a NotificationHelper; the helper
        // is given the image loader and listens to it.
        NotificationHelper notificationHelper = (NotificationHelper) audioFocusManager;
        notificationHelper.imageLoader = this.imageLoader;
        this.imageLoader.addListener(notificationHelper.imageLoaderListener);
        this.contactBlockManager = new ContactBlockManager(engine, urlHelper, taskExecutor);
        this.userSyncController = new UserSyncController(storage, taskExecutor, engine, urlHelper);

        // Receives this manager while the constructor is still running, so any field assigned
        // below is still null if it is read during construction.
        UserServiceImpl userService = new UserServiceImpl(this, engine, storage, taskExecutor, this.executor, this.imageLoader, urlHelper, contactBlockManager);
        this.userService = userService;
        // userSyncController was built before userService existed, so the link is set afterwards.
        this.userSyncController.userService = userService;

        this.contactManager = new ContactManager(contactView, messageWrapper, engine, database, storage, this.executor, userService, taskExecutor, remoteConfig, urlHelper);

        this.tptnManager = new TptnManager(engine, userService, storage, remoteConfig, this.executor, taskExecutor);

        this.callingService = new CallManager(database, userService, contactManager, engine, storage, this.executor, urlHelper, notificationService, contactBlockManager, remoteConfig, account);

        this.messagingService = new ConversationController(storage, database, engine, userService, contactManager, messageWrapper, this.executor, taskExecutor, imageLoader, urlHelper, notificationService, networkMonitor, sharedState, contactMethodHelper, contactBlockManager);

        // Takes this instance's analyticsTracker, not the static shared one.
        this.inviteManager = new InviteManagerImpl(userService, engine, storage, analyticsTracker, this.executor);

        this.subscriptionService = new BillingProductManager(sharedState, userService, engine, userProvider, storage, this.executor, taskExecutor, remoteConfig);

        this.verificationService = new VerificationManager(userService, engine, this.executor, urlHelper);

        this.emojitonesService = new ElretecFetcher(this.executor, storage, engine, urlHelper);

        userService.addListener(subscriptionService);
        // Set only once contactManager exists.
        this.userService.personaFactory = this.contactManager;

        this.earningService = new EarningServiceImpl(interstitialAds, taskExecutor, remoteConfig, this.userService);

        // Closes the loop between engine and userService, which was itself built with the engine.
        engine.userService = this.userService;

        // Registration order is the order in which initialize, pause and the background task call
        // the listeners; addListener skips duplicates.
        addListener(this.messagingService);
        CallManager callingService = this.callingService;
        if (callingService != null) {
            addListener(callingService);
        }
        addListener(this.earningService);
        addListener(this.notificationService);
        addListener(this.userService);
        // The tracker passed to this instance, which after the first instance can differ from
        // sharedAnalyticsTracker.
        addListener(analyticsTracker);
        addListener(this.userSyncController);
        addListener(this.contactManager);

        // These are the three registrations destroy removes again.
        addNetworkListener(this.messagingService);
        addNetworkListener(engine);
        CallManager callingService2 = this.callingService;
        if (callingService2 != null) {
            addNetworkListener(callingService2);
        }

        this.billingService = new EntitlementFilter(this.userService, storage, engine, this.executor, taskExecutor, imageLoadListener);

        this.messagingService.addSecondaryListener((NotificationHelper) this.notificationService);
        this.imageCache = imageLoadListener;

        this.messagingService.addSecondaryListener((NotificationHelper) this.notificationService);

        Executors.newFixedThreadPool(1);
        Collections.synchronizedList(new ArrayList());

        this.remoteConfig = remoteConfig;

        // Every member is a ConnectivityListener, torn down by destroy in this order.
        this.pendingServices.add(this.imageLoader);
        this.pendingServices.add(remoteConfig);
        this.pendingServices.add(this.contactManager);
        this.pendingServices.add(this.tptnManager);
        CallManager callingService3 = this.callingService;
        if (callingService3 != null) {
            this.pendingServices.add(callingService3);
        }
        this.pendingServices.add(this.messagingService);
        this.pendingServices.add(this.inviteManager);
        this.pendingServices.add(this.subscriptionService);
        this.pendingServices.add(this.verificationService);
        this.pendingServices.add(this.account);
        this.pendingServices.add(this.earningService);
        this.pendingServices.add(this.billingService);
        // From storage on, the entries are the constructor's own arguments, so destroy also tears
        // down objects the caller supplied.
        this.pendingServices.add(storage);
        this.pendingServices.add(database);
        this.pendingServices.add(contactView);
        this.pendingServices.add(messageWrapper);
        this.pendingServices.add(imageLoaderDelegate);
        this.pendingServices.add(audioFocusManager);
        this.pendingServices.add(userProvider);
        this.pendingServices.add(probe);
        this.pendingServices.add(interstitialAds);
        this.pendingServices.add(accountSource);
        this.pendingServices.add(imageLoadListener);
        // The engine and its connection come near the end, after the services built on them.
        this.pendingServices.add(engine);
        this.pendingServices.add(apiConnection);
        this.pendingServices.add(contactMethodHelper);
        this.pendingServices.add(notificationScheduler);

        ((BaseAuthProvider) authListenerRegistry).loadStoredTokens();

        // Restore the signed-in user from the cached JSON, if any
        UserServiceImpl cachedUserService = this.userService;
        // A user is restored only when both cached JSON and a ticket exist. With JSON but no
        // ticket, currentUser becomes null. If the JSON parses to null, the code only logs and
        // leaves currentUser unchanged.
        String cachedUserJson = storage.getCachedUserJson();
        if (cachedUserJson != null && authListenerRegistry.getTokenStore().getTicket() != null) {
            // Gson parses the JSON into the inner User, which is wrapped in a response so
            // createUserFromResponse can build the user.
            UserWithPersonasResponse.User cachedUser = DataSerializationFactory.getFactory(DataSerializationFactory.SerializationFramework.GSON)
                    .toObject(UserWithPersonasResponse.User.class, cachedUserJson);
            if (cachedUser == null) {
                LogHelper.logDebug();
            } else {
                UserWithPersonasResponse response = new UserWithPersonasResponse();
                response.setResponseBody(cachedUser);
                cachedUserService.currentUser = cachedUserService.createUserFromResponse(response);
            }
        } else {
            cachedUserService.currentUser = null;
        }
    }

    /**
     * Holds the same lock the lifecycle fan-outs hold while iterating, so a call from another
     * thread waits until a fan-out finishes; a listener already present is not added twice.
     */
    public final void addListener(AppServices.LifecycleListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    @Override
    public final void initialize() {
        // Cancels a background task still waiting, so a pause followed by initialize within five
        // seconds never reaches onBackground; purge drops the cancelled task from the timer queue.
        TimerTask timerTask = this.backgroundTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.backgroundTask = null;
            this.timer.purge();
        }
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                listener.onCreate();
                // onCreateComplete only when not already in the foreground, that is after
                // construction or after the background task ran. Example: pause, then initialize
                // two seconds later, keeps inForeground true, so listeners get onCreate alone.
                if (!this.inForeground) {
                    listener.onCreateComplete();
                }
            }
            // Set after the loop, so every listener in one pass is judged on the same inForeground
            // value.
            this.inForeground = true;
        }
    }

    @Override
    public final void pause() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                listener.onPause();
            }
        }
        // A task already waiting keeps its schedule, so the five seconds count from the first of
        // several pauses.
        if (this.backgroundTask != null) {
            return;
        }
        // Notify listeners of going to the background after a 5 second delay
        this.timer.schedule(this.backgroundTask = new TimerTask() {
            @Override
            public final void run() {
                ClientSessionManager manager = ClientSessionManager.this;
                final TimerTask task = this;
                // The timer thread only posts; listeners are called on mainThread while the
                // listeners lock is held.
                manager.mainThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (ClientSessionManager.this.listeners) {
                            // Skipped if initialize or destroy took this task away; otherwise cleared so a later pause can schedule a new one.
                            if (ClientSessionManager.this.backgroundTask != task) {
                                return;
                            }
                            ClientSessionManager.this.backgroundTask = null;
                            Iterator it = ClientSessionManager.this.listeners.iterator();
                            while (it.hasNext()) {
                                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                                listener.onBackground();
                            }
                            // Cleared last, so the next initialize sends onCreateComplete again.
                            ClientSessionManager.this.inForeground = false;
                        }
                    }
                });
            }
        }, 5000L);
    }

    @Override
    public final void destroy() {
        // Cancelling first means a runnable the task already posted finds the field changed and
        // delivers no onBackground.
        TimerTask timerTask = this.backgroundTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.backgroundTask = null;
            this.timer.purge();
        }

        // Undoes the three network registrations the constructor made; lifecycle listeners stay
        // registered.
        removeNetworkListener(this.messagingService);
        removeNetworkListener(this.engine);
        CallManager callingService = this.callingService;
        if (callingService != null) {
            removeNetworkListener(callingService);
        }

        // Each non-null entry is destroyed in insertion order under the list's lock, then the list
        // is emptied.
        synchronized (this.pendingServices) {
            Iterator it = this.pendingServices.iterator();
            while (it.hasNext()) {
                ConnectivityListener listener = (ConnectivityListener) it.next();
                if (listener != null) {
                    LogHelper.logDebug();
                    listener.destroy();
                }
            }
            this.pendingServices.clear();
        }

        // Waits up to 300 ms for tasks to finish, then shutdownNow drops queued tasks and
        // interrupts running ones.
        this.executor.shutdown();

        try {
            if (!this.executor.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                this.executor.shutdownNow();
            }
            // The new pool serves execute and lazily made services, while components built in the
            // constructor keep the shut-down pool; if the wait is interrupted, no new pool is
            // made.
            this.executor = Executors.newFixedThreadPool(4);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addNetworkListener(AppServices.NetworkListener listener) {
        synchronized (this.networkListeners) {
            if (!this.networkListeners.contains(listener)) {
                this.networkListeners.add(listener);
            }
        }
    }

    @Override
    public final void removeNetworkListener(AppServices.NetworkListener listener) {
        synchronized (this.networkListeners) {
            // Removing a listener that isn't registered changes nothing.
            this.networkListeners.remove(listener);
        }
    }

    /**
     * The registry must be a BaseAuthProvider and engine.executor a MediaApiClient, or these
     * casts throw. The provider keeps the pool current at call time; destroy's replacement is not
     * passed on.
     */
    @Override
    public final void setAuthListenerRegistry(AuthListenerRegistry authListenerRegistry) {
        // The constructor calls this once engine and executor are set, since both are read here.
        BaseAuthProvider auth = (BaseAuthProvider) authListenerRegistry;
        auth.setSession(this);
        // The engine doubles as the provider's token storage.
        auth.setTokenStorage(this.engine);
        auth.setExecutor(this.executor);
        ((MediaApiClient) this.engine.executor).authProvider = authListenerRegistry;
    }

    @Override
    public final RewardedAds getOfferWall() {
        // Returns the earning service's interstitial adapter, typed as RewardedAds.
        return this.earningService.getInterstitialAdapter();
    }

    @Override
    public final UserService getUserService() {
        return this.userService;
    }

    @Override
    public final AccountProvider getAccountService() {
        return this.account;
    }

    @Override
    public final VerificationService getVerificationService() {
        return this.verificationService;
    }

    @Override
    public final ImageLoaderService getImageLoaderService() {
        return this.imageLoader;
    }

    /**
     * The favourite-sticker service of the sticker screens, over the app's database; made on first
     * use.
     */
    @Override
    public final synchronized ImojiService getImojiService() {
        // Created once per instance under this object's lock, with the executor current at that
        // moment; throws ClassCastException if database isn't a ConversationDatabase or mainThread
        // isn't a UIHandler.
        if (imojiService == null) {
            imojiService = new ImojiServiceImpl(executor, new DatabaseWrapperImpl((ConversationDatabase) database),
                    (UIHandler) mainThread);
        }
        return imojiService;
    }

    /**
     * The gif service of the gif screens: favourites in the app's database, search history in the
     * older services' storage, search and trending from the backend; made on first use.
     */
    @Override
    public final synchronized com.gartabex.multimedia.GiphyService getGiphyService() {
        if (giphyService == null) {
            // networkService and storageWrapper are read only here, so values assigned after the
            // first call never reach the cached service.
            giphyService = new com.gartabex.multimedia.impl.GiphyServiceImpl(executor, networkService, storageWrapper, getUserService(),
                    new DatabaseWrapperImpl((ConversationDatabase) database));
        }
        return giphyService;
    }

    /**
     * The photo game's sessions, kept from the game messages of the conversations (it listens to
     * the conversation controller from its first use on). Its status, invite, accept and replay
     * requests go to the backend's api/games folder.
     */
    @Override
    public final synchronized com.gartabex.messaging.GameService getGameService() {
        if (gameService == null) {
            gameService = new com.gartabex.messaging.impl.GameServiceImpl(executor, getUserService(), null, storageWrapper,
                    networkService, sharedState.getNpAnalyticsWrapper(), new DatabaseWrapperImpl((ConversationDatabase) database),
                    urlHelper, (UIHandler) mainThread);
            // Registers with the conversation controller only when the service is created, so
            // repeated calls add no second listener.
            messagingService.addListener(gameService);
        }
        return gameService;
    }

    @Override
    public final synchronized AppboyAttributeSenderWrapper getAppBoyAttributeSender() {
        if (appboyAttributeSender == null) {
            appboyAttributeSender = new AppboyAttributeSender();
        }
        return appboyAttributeSender;
    }

    @Override
    public final NPAnalyticsManager getNpAnalyticsManager() {
        // The static sharedState, so the same object for every instance.
        return sharedState;
    }

    @Override
    public final com.gartabex.ads.AdsService getAdsService() {
        return adsService;
    }

    @Override
    public final MvnoService getMvnoService() {
        return mvnoService;
    }

    public final com.gartabex.location.LocationService getLocationService() {
        return locationService;
    }

    public final com.gartabex.storage.LegacyClientStorageWrapper getLegacyStorage() {
        return legacyStorage;
    }

    @Override
    public final MessagingListener getConversationController() {
        return this.messagingService;
    }

    @Override
    public final BillingService getBillingService() {
        return this.subscriptionService;
    }

    @Override
    public final LocaleManager getTptnManager() {
        return this.tptnManager;
    }

    @Override
    public final SettingsStore getSettingsStore() {
        return this.storage;
    }

    @Override
    public final ApiProvider getApiClient() {
        return this.engine;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Runs on the current pool, which after destroy is the replacement.
        this.executor.execute(runnable);
    }

    @Override
    public final NetworkMonitor getNetworkMonitor() {
        return this.networkMonitor;
    }

    @Override
    public final CallingService getCallingService() {
        return this.callingService;
    }

    @Override
    public final ImageLoadListener getCaching() {
        return this.imageCache;
    }

    @Override
    public final InviteService getInviteManager() {
        return this.inviteManager;
    }

    @Override
    public final ContactService getContactService() {
        return this.contactManager;
    }

    @Override
    public final boolean isInForeground() {
        // True from initialize until the delayed background task runs; pause alone leaves it
        // unchanged.
        return this.inForeground;
    }

    @Override
    public final AudioFocusManager getNotificationService() {
        return this.notificationService;
    }

    @Override
    public final NotificationScheduler getNotificationScheduler() {
        return this.notificationScheduler;
    }

    @Override
    public final AuthListenerRegistry getAuthProvider() {
        // Asks the engine rather than reading a field of this class.
        return this.engine.getSessionManager();
    }

    @Override
    public final BlockContext getContactBlockManager() {
        return this.contactBlockManager;
    }

    @Override
    public final ElretecSource getEmojitonesService() {
        return this.emojitonesService;
    }

    @Override
    public final RemoteConfigService getRemoteConfigService() {
        return this.remoteConfig;
    }

    @Override
    public final StickerStoreManager getSubscriptionBus() {
        return this.billingService;
    }

    @Override
    public final ContactMethodsSource getContactMethodHelper() {
        return this.contactMethodHelper;
    }

    @Override
    public final AnalyticsProvider getSessionHolder() {
        return sharedState;
    }

    @Override
    public final AdComponent getEarningService() {
        return this.earningService;
    }

    @Override
    public final MessageStore getDatabase() {
        // The constructor stores a MessageStore in this public field, so the cast holds unless the
        // field is reassigned.
        return (MessageStore) this.database;
    }
}
