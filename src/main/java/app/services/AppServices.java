package app.services;

import app.accounts.api.AccountProvider;
import app.ads3.AdComponent;
import app.ads3.RewardedAds;
import app.analytics.AnalyticsProvider;
import app.api.ApiProvider;
import app.audio.AudioFocusManager;
import app.audio.NotificationScheduler;
import app.auth.AuthListenerRegistry;
import app.auth.BlockContext;
import app.billing.StickerStoreManager;
import app.contactmethods.ContactMethodsSource;
import app.contacts.api.ContactService;
import app.contacts.api.InviteService;
import app.elretec.api.ElretecSource;
import app.elretec.api.ImageLoadListener;
import app.locale.LocaleManager;
import app.messaging2.MessagingListener;
import app.database.MessageStore;
import app.settings.SettingsStore;

import com.gartabex.analytics.AppboyAttributeSenderWrapper;
import com.gartabex.analytics.NPAnalyticsManager;
import com.gartabex.mvno.MvnoService;

import com.gartabex.billing.BillingService;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.multimedia.ImojiService;
import com.gartabex.network.NetworkMonitor;
import com.gartabex.user.UserService;
import com.gartabex.user.VerificationService;
import com.gartabex.voice.CallingService;

/**
 * Single access point for the app's shared services, listener registration and the start, stop and
 * destroy lifecycle.
 */
public interface AppServices {
    void addNetworkListener(NetworkListener listener);

    /**
     * Counterpart of addNetworkListener; pass the listener that was added.
     */
    void removeNetworkListener(NetworkListener listener);

    /**
     * Takes an AuthListenerRegistry, which must be a BaseAuthProvider.
     */
    void setAuthListenerRegistry(AuthListenerRegistry authListenerRegistry);

    /**
     * Delivers onCreate to every lifecycle listener (the app came to the foreground).
     */
    void initialize();

    /**
     * Delivers onPause, and onBackground a little later.
     */
    void pause();

    void destroy();

    /**
     * Takes no result back; the runnable's outcome is not reported to the caller.
     */
    void execute(Runnable runnable);

    boolean isInForeground();

    RewardedAds getOfferWall();
    UserService getUserService();
    AccountProvider getAccountService();
    VerificationService getVerificationService();
    ImageLoaderService getImageLoaderService();
    MessagingListener getConversationController();
    ImojiService getImojiService();

    com.gartabex.multimedia.GiphyService getGiphyService();
    BillingService getBillingService();
    LocaleManager getTptnManager();
    SettingsStore getSettingsStore();
    ApiProvider getApiClient();
    NetworkMonitor getNetworkMonitor();
    CallingService getCallingService();
    ImageLoadListener getCaching();
    InviteService getInviteManager();
    ContactService getContactService();
    AudioFocusManager getNotificationService();
    NotificationScheduler getNotificationScheduler();
    AuthListenerRegistry getAuthProvider();
    BlockContext getContactBlockManager();
    ElretecSource getEmojitonesService();
    RemoteConfigService getRemoteConfigService();
    StickerStoreManager getSubscriptionBus();
    ContactMethodsSource getContactMethodHelper();
    AnalyticsProvider getSessionHolder();
    AdComponent getEarningService();

    /** The conversation store (a ConversationDatabase). */
    MessageStore getDatabase();

    /** The Appboy attribute and event sender of the older screens. */
    AppboyAttributeSenderWrapper getAppBoyAttributeSender();

    /** The analytics tracker as the older screens reach it. */
    NPAnalyticsManager getNpAnalyticsManager();

    /** The older screens' ads service (native and interstitial ads through the MoPub wrapper). */
    com.gartabex.ads.AdsService getAdsService();

    /** The SIM and data service of the app's own mobile service. */
    MvnoService getMvnoService();

    /** The photo game's sessions. */
    com.gartabex.messaging.GameService getGameService();

    /**
     * onCreateComplete is a separate callback from onCreate.
     */
    interface LifecycleListener {

        default void onCreate() {
        }

        default void onBackground() {
        }

        default void onDestroy() {
        }

        default void onCreateComplete() {
        }

        default void onPause() {
        }

        default void onForeground() {
        }
    }

    /**
     * Callbacks for connection changes, one for each direction.
     */
    interface NetworkListener {

        void networkConnected();

        void networkDisconnected();
    }
}
