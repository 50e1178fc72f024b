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

/**
 * Builds and wires every session service, fans lifecycle events out to listeners and tears
 * everything down in destroy.
 */
public final class ClientSessionManager implements AppServices {

    // --- instance state ---
    public final ArrayList listeners = new ArrayList();
    public List<AppServices.NetworkListener> callbacks = new ArrayList<>();
    /**
     * One timer thread serves the delayed background notification scheduled by pause.
     */
    public final Timer timer = new Timer();
    public boolean paused = false;
    public volatile TimerTask pollTask;
    /**
     * Every service destroy() must reach, in insertion order; each entry is cast to
     * ConnectivityListener there.
     */
    public final ArrayList pendingServices = new ArrayList();

    public GartabexApiClient engine;
    public UrlHelper urlHelper;
    public NetworkMonitor networkMonitor;
    public ExecutorService executor;
    public ImageLoaderWrapperImpl imageLoader;
    public Account contactStore;
    public AudioFocusManager authStore;
    public ContactBlockManager dataStore;
    public UserSyncController voiceStore;
    public ContactManager configStore;
    public TptnManager analyticsService;
    public CallManager callingService;
    public ConversationController messagingService;
    public InviteManagerImpl featureFlags;
    public VerificationManager verificationService;
    public EarningServiceImpl adsManager;
    public ImageLoadListener appState;
    public RemoteConfigService remoteConfig;
    public UserServiceImpl userService;
    public BillingProductManager subscriptionService;
    public ContactMethodsSource settingsStore;
    public SettingsStore storage;
    public AdEvents cacheStore;
    public NotificationScheduler accountStore;
    public TaskExecutor mainThread;
    public ElretecFetcher fileStore;
    public EntitlementFilter billingService;
    private ImojiService imojiService;
    private com.gartabex.multimedia.GiphyService giphyService;
    private com.gartabex.messaging.impl.GameServiceImpl gameService;
    private AppboyAttributeSenderWrapper appboyAttributeSender;
    /** Set by the application, which holds the context it reads the SIM through. */
    public MvnoService mvnoService;
    public shared.core.sim.activation.SimActivationService simActivationService;
    public com.gartabex.location.LocationService locationService;
    public com.gartabex.storage.LegacyClientStorageWrapper legacyStorage;
    public com.gartabex.storage.StorageWrapper storageWrapper;
    public com.gartabex.network.NetworkService networkService;
    /** Set by the application: the older screens' ads service over the MoPub ads wrapper. */
    public com.gartabex.ads.AdsService adsService;

    // --- static state initialized once per JVM ---
    public static boolean initialized;
    public static AnalyticsTracker rootConfig;
    public static SessionHolder sharedState;

    public ClientSessionManager(ApiConnection apiConnection, TaskExecutor taskExecutor, SettingsStore storage, ContactView contactView, MessageWrapper messageWrapper, MessageStore adEvents, ImageLoaderDelegate imageLoaderDelegate, AudioFocusManager audioFocusManager, StoreService userProvider, NetworkTypeProbe probe, InterstitialAds interstitialAds, AccountSource accountSource, AdsConfig adsConfig, AnalyticsTracker analyticsTracker, ImageLoadListener imageLoadListener, NetworkMonitor networkMonitor, UrlHelper urlHelper, SyncMonitor syncMonitor, ContactMethodsSource settingsStore, RemoteConfigService remoteConfig, NotificationScheduler accountStore, AuthListenerRegistry authListenerRegistry) {
        // Runs for the first instance only, so later instances share rootConfig and sharedState
        // built from the first tracker and urlHelper.
        if (!initialized) {
            rootConfig = analyticsTracker;
            sharedState = new SessionHolder(analyticsTracker, urlHelper);
            initialized = true;
        }

        // Built first because nearly every service below takes the engine.
        GartabexApiClient engine = new GartabexApiClient(apiConnection, storage, urlHelper, sharedState);
        this.engine = engine;
        this.storage = storage;
        this.urlHelper = urlHelper;
        this.networkMonitor = networkMonitor;
        this.settingsStore = settingsStore;
        this.cacheStore = adEvents;
        this.accountStore = accountStore;
        // The image loader follows the stored ticket service (it reloads avatars when it changes).
        ((AppPreferences) storage).addListener((SettingsStore.PreferenceChangeListener) imageLoaderDelegate);
        // Shared pool of four threads handed to most services; destroy swaps in a new one.
        this.executor = Executors.newFixedThreadPool(4);
        this.imageLoader = new ImageLoaderWrapperImpl(imageLoaderDelegate, taskExecutor, urlHelper);

        // Must follow the engine and executor assignments, since it reads both fields.
        setAuthListenerRegistry(authListenerRegistry);
        this.mainThread = taskExecutor;

        this.contactStore = new Account(accountSource, taskExecutor, this.executor);
        this.authStore = audioFocusManager;
        // The audio focus manager must be a NotificationHelper, or this cast throws.
        NotificationHelper notificationHelper = (NotificationHelper) audioFocusManager;
        notificationHelper.imageLoader = this.imageLoader;
        this.imageLoader.addListener(notificationHelper.imageLoaderListener);
        this.dataStore = new ContactBlockManager(engine, urlHelper, taskExecutor);
        this.voiceStore = new UserSyncController(storage, taskExecutor, engine, urlHelper);

        // Created before the services that take it as a constructor argument.
        UserServiceImpl userService = new UserServiceImpl(this, engine, storage, taskExecutor, this.executor, this.imageLoader, urlHelper, dataStore);
        this.userService = userService;
        // voiceStore was built before userService existed, so the link is set afterwards.
        this.voiceStore.userService = userService;

        this.configStore = new ContactManager(contactView, messageWrapper, engine, adEvents, storage, this.executor, userService, taskExecutor, remoteConfig, urlHelper);

        this.analyticsService = new TptnManager(engine, userService, storage, remoteConfig, this.executor, taskExecutor);

        this.callingService = new CallManager(adEvents, userService, configStore, engine, storage, this.executor, urlHelper, authStore, dataStore, remoteConfig, contactStore);

        this.messagingService = new ConversationController(storage, adEvents, engine, userService, configStore, messageWrapper, this.executor, taskExecutor, imageLoader, urlHelper, authStore, networkMonitor, sharedState, settingsStore, dataStore);

        this.featureFlags = new InviteManagerImpl(userService, engine, storage, analyticsTracker, this.executor);

        this.subscriptionService = new BillingProductManager(sharedState, userService, engine, userProvider, storage, this.executor, taskExecutor, remoteConfig);

        this.verificationService = new VerificationManager(userService, engine, this.executor, urlHelper);

        this.fileStore = new ElretecFetcher(this.executor, storage, engine, urlHelper);

        userService.addListener(subscriptionService);
        // Set only once configStore exists.
        this.userService.personaFactory = this.configStore;

        this.adsManager = new EarningServiceImpl(interstitialAds, taskExecutor, remoteConfig, this.userService);

        // Back link from the engine, possible only after userService is built from that engine.
        engine.userService = this.userService;

        // Registration order is the order in which lifecycle callbacks are delivered.
        addListener(this.messagingService);
        CallManager callingService = this.callingService;
        if (callingService != null) {
            addListener(callingService);
        }
        addListener(this.adsManager);
        addListener(this.authStore);
        addListener(this.userService);
        addListener(analyticsTracker);
        addListener(this.voiceStore);
        addListener(this.configStore);

        // The same three listeners are removed again at the start of destroy.
        addNetworkListener(this.messagingService);
        addNetworkListener(engine);
        CallManager callingService2 = this.callingService;
        if (callingService2 != null) {
            addNetworkListener(callingService2);
        }

        this.billingService = new EntitlementFilter(this.userService, storage, engine, this.executor, taskExecutor, imageLoadListener);

        this.messagingService.addSecondaryListener((NotificationHelper) this.authStore);
        this.appState = imageLoadListener;

        this.messagingService.addSecondaryListener((NotificationHelper) this.authStore);

        Executors.newFixedThreadPool(1);
        Collections.synchronizedList(new ArrayList());

        this.remoteConfig = remoteConfig;

        // Every member is a ConnectivityListener, torn down by destroy in this order.
        this.pendingServices.add(this.imageLoader);
        this.pendingServices.add(remoteConfig);
        this.pendingServices.add(this.configStore);
        this.pendingServices.add(this.analyticsService);
        CallManager callingService3 = this.callingService;
        if (callingService3 != null) {
            this.pendingServices.add(callingService3);
        }
        this.pendingServices.add(this.messagingService);
        this.pendingServices.add(this.featureFlags);
        this.pendingServices.add(this.subscriptionService);
        this.pendingServices.add(this.verificationService);
        this.pendingServices.add(this.contactStore);
        this.pendingServices.add(this.adsManager);
        this.pendingServices.add(this.billingService);
        this.pendingServices.add(storage);
        this.pendingServices.add(adEvents);
        this.pendingServices.add(contactView);
        this.pendingServices.add(messageWrapper);
        this.pendingServices.add(imageLoaderDelegate);
        this.pendingServices.add(audioFocusManager);
        this.pendingServices.add(userProvider);
        this.pendingServices.add(probe);
        this.pendingServices.add(interstitialAds);
        this.pendingServices.add(accountSource);
        this.pendingServices.add(imageLoadListener);
        this.pendingServices.add(engine);
        this.pendingServices.add(apiConnection);
        this.pendingServices.add(settingsStore);
        this.pendingServices.add(accountStore);

        ((BaseAuthProvider) authListenerRegistry).loadStoredTokens();

        // Restore the signed-in user from the cached JSON, if any
        UserServiceImpl cachedUserService = this.userService;
        // A user is restored only when both cached JSON and a session token are present; otherwise
        // currentUser is cleared.
        String cachedUserJson = storage.getCachedUserJson();
        if (cachedUserJson != null && authListenerRegistry.getTokenStore().getTicket() != null) {
            UserWithPersonasResponse.User cachedUser = DataSerializationFactory.getFactory(DataSerializationFactory.SerializationFramework.GSON)
                    .toObject(UserWithPersonasResponse.User.class, cachedUserJson);
            // JSON that parses to null leaves currentUser unchanged and only logs.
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
     * Duplicates are ignored, so each listener gets every callback once.
     */
    public final void addListener(AppServices.LifecycleListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Cancelling the pending background task first means a quick pause then resume never delivers
     * onBackground. onCreate always goes to every listener; onCreateComplete only while the flag
     * is false, that is on first start or after onBackground ran.
     */
    @Override
    public final void initialize() {
        TimerTask timerTask = this.pollTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.pollTask = null;
            this.timer.purge();
        }
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                listener.onCreate();
                if (!this.paused) {
                    listener.onCreateComplete();
                }
            }
            // Stays true until the delayed background callback clears it.
            this.paused = true;
        }
    }

    /**
     * onPause is immediate; onBackground follows 5000 ms later on the main thread unless
     * initialize or destroy cancels it first.
     */
    @Override
    public final void pause() {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                listener.onPause();
            }
        }
        // A task is already pending, so the delay counts from the first pause, not the latest.
        if (this.pollTask != null) {
            return;
        }
        // Notify listeners of going to the background after a 5 second delay
        this.timer.schedule(this.pollTask = new TimerTask() {
            @Override
            public final void run() {
                ClientSessionManager manager = ClientSessionManager.this;
                final TimerTask task = this;
                // Runs the listeners through mainThread instead of the timer thread.
                manager.mainThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (ClientSessionManager.this.listeners) {
                            // Skipped if initialize or destroy took this task away; otherwise cleared so a later pause can schedule a new one.
                            if (ClientSessionManager.this.pollTask != task) {
                                return;
                            }
                            ClientSessionManager.this.pollTask = null;
                            Iterator it = ClientSessionManager.this.listeners.iterator();
                            while (it.hasNext()) {
                                AppServices.LifecycleListener listener = (AppServices.LifecycleListener) it.next();
                                listener.onBackground();
                            }
                            // Lets the next initialize deliver onCreateComplete again.
                            ClientSessionManager.this.paused = false;
                        }
                    }
                });
            }
        }, 5000L);
    }

    /**
     * Cancels the background task, unhooks network listeners, destroys each pending service once,
     * then recycles the pool.
     */
    @Override
    public final void destroy() {
        TimerTask timerTask = this.pollTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.pollTask = null;
            this.timer.purge();
        }

        removeNetworkListener(this.messagingService);
        removeNetworkListener(this.engine);
        CallManager callingService = this.callingService;
        if (callingService != null) {
            removeNetworkListener(callingService);
        }

        synchronized (this.pendingServices) {
            Iterator it = this.pendingServices.iterator();
            while (it.hasNext()) {
                ConnectivityListener listener = (ConnectivityListener) it.next();
                // Null entries are skipped.
                if (listener != null) {
                    LogHelper.logDebug();
                    listener.destroy();
                }
            }
            // Cleared so a second destroy does not destroy the services again.
            this.pendingServices.clear();
        }

        this.executor.shutdown();

        try {
            // Running tasks get 300 ms to finish before they are interrupted.
            if (!this.executor.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                this.executor.shutdownNow();
            }
            // execute() keeps working after destroy; on interruption this line is skipped and the
            // old, shut-down pool stays.
            this.executor = Executors.newFixedThreadPool(4);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addNetworkListener(AppServices.NetworkListener listener) {
        synchronized (this.callbacks) {
            if (!this.callbacks.contains(listener)) {
                this.callbacks.add(listener);
            }
        }
    }

    @Override
    public final void removeNetworkListener(AppServices.NetworkListener listener) {
        synchronized (this.callbacks) {
            this.callbacks.remove(listener);
        }
    }

    /**
     * The registry must be a BaseAuthProvider and engine.executor a MediaApiClient, or these
     * casts throw. The provider keeps the pool current at call time; destroy's replacement is not
     * passed on.
     */
    @Override
    public final void setAuthListenerRegistry(AuthListenerRegistry authListenerRegistry) {
        BaseAuthProvider auth = (BaseAuthProvider) authListenerRegistry;
        auth.setSession(this);
        auth.setTokenStorage(this.engine);
        auth.setExecutor(this.executor);
        ((MediaApiClient) this.engine.executor).authProvider = authListenerRegistry;
    }

    @Override
    public final RewardedAds getSubscriptionService() {
        return this.adsManager.getInterstitialAdapter();
    }

    @Override
    public final UserService getUserService() {
        return this.userService;
    }

    @Override
    public final AccountProvider getAccountService() {
        return this.contactStore;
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
        if (imojiService == null) {
            imojiService = new ImojiServiceImpl(executor, new DatabaseWrapperImpl((ConversationDatabase) cacheStore),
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
            giphyService = new com.gartabex.multimedia.impl.GiphyServiceImpl(executor, networkService, storageWrapper, getUserService(),
                    new DatabaseWrapperImpl((ConversationDatabase) cacheStore));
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
                    networkService, sharedState.getNpAnalyticsWrapper(), new DatabaseWrapperImpl((ConversationDatabase) cacheStore),
                    urlHelper, (UIHandler) mainThread);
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
    public final MessagingListener getEventTracker() {
        return this.messagingService;
    }

    @Override
    public final BillingService getBillingService() {
        return this.subscriptionService;
    }

    @Override
    public final LocaleManager getPreferences() {
        return this.analyticsService;
    }

    @Override
    public final SettingsStore getCrashReporter() {
        return this.storage;
    }

    @Override
    public final ApiProvider getCacheManager() {
        return this.engine;
    }

    /**
     * Runs on the shared pool; after destroy, on its replacement.
     */
    @Override
    public final void execute(Runnable runnable) {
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
    public final ImageLoadListener getSessionManager() {
        return this.appState;
    }

    @Override
    public final InviteService getDeviceInfo() {
        return this.featureFlags;
    }

    @Override
    public final ContactService getContactService() {
        return this.configStore;
    }

    /**
     * True from initialize until the delayed background callback runs, false before the first
     * initialize.
     */
    @Override
    public final boolean isOnline() {
        return this.paused;
    }

    @Override
    public final AudioFocusManager getNotificationService() {
        return this.authStore;
    }

    @Override
    public final NotificationScheduler getNotificationScheduler() {
        return this.accountStore;
    }

    @Override
    public final AuthListenerRegistry getLifecycleListener() {
        // Delegates to the engine rather than returning the registry passed in.
        return this.engine.getSessionManager();
    }

    @Override
    public final BlockContext getScheduler() {
        return this.dataStore;
    }

    @Override
    public final ElretecSource getSessionStore() {
        return this.fileStore;
    }

    @Override
    public final AdEvents getLogService() {
        return this.cacheStore;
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
    public final ContactMethodsSource getStatsService() {
        return this.settingsStore;
    }

    @Override
    public final AnalyticsProvider getCalendarService() {
        // Static, so every instance returns the holder built by the first one.
        return sharedState;
    }

    @Override
    public final ContactService getAlarmService() {
        return this.configStore;
    }

    @Override
    public final AdComponent getSettingsService() {
        return this.adsManager;
    }

    @Override
    public final MessageStore getDatabase() {
        return (MessageStore) this.cacheStore;
    }
}
