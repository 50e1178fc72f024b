package app.services;

import app.auth.BlockContext;

import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.NetworkMonitor;
import com.gartabex.user.UserService;
import com.gartabex.user.VerificationService;
import com.gartabex.voice.CallingService;

import app.billing.BillingService;

import app.contacts.InviteService;

import app.auth.AuthListenerRegistry;
import app.account.AccountProvider;
import app.messaging2.MessagingListener;
import app.audio.AudioFocusManager;
import app.locale.LocaleManager;
import app.settings.SettingsStore;
import app.api.ApiProvider;
import app.contacts.ContactService;
import app.ads3.RewardedAds;
import app.media.ImageLoadListener;
import app.ads.api.AdEvents;
import app.contactmethods.ContactMethodsSource;
import app.analytics.AnalyticsProvider;
import app.audio.LifecycleObserver2;
import app.media.ElretecSource;
import app.billing.StickerStoreManager;
import app.ads3.AdComponent;

/**
 * Single access point for the app's shared services, listener registration and the start, stop and
 * destroy lifecycle.
 */
public interface AppServices {
    LocaleManager getLocaleManager();
    BillingService getBillingService();
    void addNetworkListener(NetworkListener listener);
    boolean isStarted();
    /**
     * Takes no result back; the runnable's outcome is not reported to the caller.
     */
    void execute(Runnable runnable);
    AuthListenerRegistry getAuthListenerRegistry();
    RemoteConfigService getRemoteConfigService();
    InviteService getInviteService();
    LifecycleObserver2 getLifecycleObserver();
    SettingsStore getSettingsStore();
    ElretecSource getElretecSource();
    StickerStoreManager getStickerStoreManager();
    ImageLoadListener getImageLoadListener();
    ApiProvider getApiProvider();
    VerificationService getVerificationService();

    /**
     * Counterpart of addNetworkListener; pass the listener that was added.
     */
    public void removeNetworkListener(NetworkListener listener);

    AccountProvider getAccountProvider();

    NetworkMonitor getNetworkMonitor();

    /**
     * Sets the registry returned by getAuthListenerRegistry; despite the parameter name, it takes
     * an AuthListenerRegistry, not a LifecycleListener.
     */
    void setAuthListenerRegistry(AuthListenerRegistry lifecycleListener);

    void stop();

    ImageLoaderService getImageLoaderService();

    AudioFocusManager getAudioFocusManager();

    MessagingListener getMessagingListener();

    BlockContext getBlockContext();

    AnalyticsProvider getAnalyticsProvider();

    void start();

    CallingService getCallingService();

    UserService getUserService();

    AdEvents getAdEvents();

    AdComponent getAdComponent();

    void destroy();

    ContactMethodsSource getContactMethodsSource();

    ContactService getContactService();

    RewardedAds getRewardedAds();

    /**
     * onCreateComplete is a separate callback from onCreate.
     */
    interface LifecycleListener {

        void onCreate();

        void onBackground();

        void onDestroy();

        void onCreateComplete();
    }

    /**
     * Callbacks for connection changes, one for each direction.
     */
    interface NetworkListener {

        void networkConnected();

        void networkDisconnected();
    }
}
