/*
 * Runs two kinds of monetization for the app: display ads (native and interstitial), handed to one
 * AdsWrapper together with targeting data from storage, location and the logged-in user, and
 * "earning" providers (offer wall, game demo, rewarded video) held as EarningsWrapper instances.
 * Rewarded-video providers live in earningsWrapperList, filtered and ordered by each one's
 * configured video priority; the list is rebuilt at construction and again on each configuration
 * reload. showVideos asks one provider at a time, and the inner earning listener moves to the next
 * provider when one fails. Provider callbacks come into two inner listener classes, which pass
 * them on to the registered listeners on the UI thread through UIHandler.
 */
package com.gartabex.ads.impl;

import app.ads4.EmptyEarningListener;

import com.gartabex.ads.AdsService;
import com.gartabex.ads.AdsServiceListener;
import com.gartabex.ads.AdsWrapper;
import com.gartabex.ads.EarningCookie;
import com.gartabex.ads.EarningServiceListener;
import com.gartabex.ads.EarningsWrapper;
import com.gartabex.android.ads.AdsWrapperImpl;
import com.gartabex.configuration.FireBaseConfigurationListener;
import com.gartabex.configuration.FirebaseConfigService;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.location.LocationService;
import com.gartabex.npi.Destroyable;
import com.gartabex.npi.GartaBexAPI;
import com.gartabex.npi.UIHandler;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.user.UserService;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.Logger;
import com.gartabex.util.Util;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdsServiceImpl implements AdsService, GartaBexAPI.StateChangeListener, Destroyable, FireBaseConfigurationListener {

    private final String TAG = AdsServiceImpl.class.getSimpleName();
    private final String KEY_FOREGROUNDS_TODAY = "com.gartabex.ads.impl.KEY_FOREGROUNDS_TODAY";

    /**
     * Rewarded-video providers whose priority is not -1, in ascending priority order. The list is
     * cleared and refilled in place rather than replaced, so code that locks on this object always
     * locks the same monitor. That monitor is also the one the synchronized wrapper uses for its
     * own add and get calls.
     */
    private List<EarningsWrapper> earningsWrapperList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Position in earningsWrapperList of the provider the next showVideos asks. It is raised by
     * the earning listener after a failure, and set back to 0 by each rebuild and after the last
     * provider fails.
     */
    private int videoAdsPriorityIndex = 0;
    private EarningCookie videoEarningCookie;
    private String videoEarningPlacementType;


    public AdsWrapper adsWrapper;

    /**
     * Plain list guarded by synchronizing on the list itself in add, remove, destroy and the
     * dispatch loops of AdsServiceListenerImpl.
     */
    private final List<AdsServiceListener> listeners = new ArrayList<>();
    /**
     * Internal relay handed to adsWrapper.loadAd and used by shouldShowAd. It forwards ad events
     * to everything in listeners.
     */
    private AdsServiceListener adsServiceListener;

    private FirebaseConfigService firebaseConfigurationService;

    private StorageWrapper storageWrapper;

    private UserService userService;
    private LocationService locationService;

    /**
     * Counts calls to increaseConversationViewed since shouldShowAd last returned true for ad type
     * 1. shouldShowAd sets it back to 0 when it answers true.
     */
    private int conversationViewed;

    private final List<EarningServiceListener> earningServiceListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * The one listener passed to every provider's init. Provider events therefore always go
     * through its retry and UI-thread logic before they reach earningServiceListeners.
     */
    private final EarningServiceListenerImpl internalEarningListener;
    private final EarningsWrapper tapjoyEarningsWrapper;
    private final EarningsWrapper appOnboardEarningsWrapper;
    /**
     * Full set of candidate providers. earningsWrapperList is derived from it, and it is also the
     * set whose priorities are reloaded from configuration.
     */
    private List<EarningsWrapper> initialEarningsWrapperList;
    /**
     * Runs background initEarning calls. Because it has a single thread, queued initializations
     * run one at a time, in the order they were submitted.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private UIHandler uiHandler;

    public AdsServiceImpl(AdsWrapper adsWrapper,
                          UIHandler uiHandler,
                          FirebaseConfigService firebaseConfigurationService,
                          StorageWrapper storageWrapper,
                          UserService userService,
                          LocationService locationService,
                          EarningsWrapper tapjoyEarningsWrapper,
                          EarningsWrapper appOnboardEarningsWrapper,
                          List<EarningsWrapper> initialEarningsWrapperList) {
        this.adsWrapper = adsWrapper;
        this.adsServiceListener = new AdsServiceListenerImpl(uiHandler);
        this.internalEarningListener = new EarningServiceListenerImpl(uiHandler);

        this.firebaseConfigurationService = firebaseConfigurationService;
        // The app has no Firebase config service of this kind yet (the hub passes none); then
        // no reload rebuilds the earning list, as destroy() already allows for.
        if (this.firebaseConfigurationService != null) {
            this.firebaseConfigurationService.registerFireBaseConfigurationListener(this);
        }

        this.storageWrapper = storageWrapper;

        this.userService = userService;
        this.locationService = locationService;

        this.conversationViewed = 0;

        this.tapjoyEarningsWrapper = tapjoyEarningsWrapper;


        this.appOnboardEarningsWrapper = appOnboardEarningsWrapper;
        this.initialEarningsWrapperList = initialEarningsWrapperList;
        this.videoAdsPriorityIndex = 0;


        this.uiHandler = uiHandler;

        // Runs last because it reads firebaseConfigurationService and initialEarningsWrapperList,
        // so both fields must already be assigned.
        refreshEarningWrapperList();
    }

    /**
     * Loads priorities first, since the filter and the sort both read getVideoAdPriority. The
     * rebuild, the sort and the index reset share one lock, so the lifecycle loops and
     * initEarning, which lock the same list, never iterate a half-built list.
     */
    private void refreshEarningWrapperList() {
        loadVideoAdPriorityFromConfig();
        synchronized (earningsWrapperList) {
            buildEarningsWrapperListBasedOnPriority();
            sortEarningsWrapperList();
            videoAdsPriorityIndex = 0;
        }
    }

    /**
     * Each candidate reads its own priority from the config service. That service is passed as it
     * is, even when it is null.
     */
    private void loadVideoAdPriorityFromConfig() {
        if (initialEarningsWrapperList != null && initialEarningsWrapperList.size() > 0) {
            for (EarningsWrapper initialEarningsWrapper : initialEarningsWrapperList) {
                initialEarningsWrapper.loadVideoAdPriorityFromConfig(firebaseConfigurationService);
            }
        }
    }

    /**
     * Example: candidates A with priority 2, B with -1 and C with 1 give a list of A and C; B is
     * left out, and null candidates are skipped. The clear and each add lock the list one call at
     * a time. The caller's outer lock is what makes the whole rebuild atomic.
     */
    private void buildEarningsWrapperListBasedOnPriority() {
        if (earningsWrapperList != null) {
            synchronized (earningsWrapperList) {
                earningsWrapperList.clear();
            }
            if (initialEarningsWrapperList != null && initialEarningsWrapperList.size() > 0) {
                for (EarningsWrapper initialEarningsWrapper : initialEarningsWrapperList) {
                    if (initialEarningsWrapper != null) {
                        if (initialEarningsWrapper.getVideoAdPriority() != -1) {
                            earningsWrapperList.add(initialEarningsWrapper);
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders providers by ascending priority number, so index 0 holds the lowest number. Example:
     * A(2), C(1) becomes C, A. Collections.sort is stable, so providers with equal priority keep
     * their candidate order.
     */
    private void sortEarningsWrapperList() {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            Collections.sort(earningsWrapperList, new Comparator<EarningsWrapper>() {
                @Override
                public int compare(EarningsWrapper lhs, EarningsWrapper rhs) {
                    if (lhs.getVideoAdPriority() < rhs.getVideoAdPriority()) {
                        return -1;
                    } else if (lhs.getVideoAdPriority() == rhs.getVideoAdPriority()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            Logger.debug(TAG, "sortEarningsWrapperList() earningsWrapperList: " + earningsWrapperList + ", earningsWrapperList.size(): " + earningsWrapperList.size());
        }
    }

    @Override
    public EarningServiceListener getEarningListeners() {
        return internalEarningListener;
    }

    /**
     * The interstitial queries pass straight to adsWrapper, with no ad-free check.
     */
    public boolean isInterstitialAvailable() {
        return adsWrapper.isInterstitialAvailable();
    }

    public Object getInterstitialNativeAd() {
        return adsWrapper.getInterstitialNativeAd();
    }

    public Object getInterstitialCookie() {
        return adsWrapper.getInterstitialCookie();
    }

    public boolean cleanUpInterstitialAd() {
        return adsWrapper.cleanUpInterstitialAd();
    }

    /**
     * True once the MoPub wrapper holds a medium rectangle ad view for the full-screen ad screen.
     */
    public boolean isMediumRectangleAdAvailable() {
        // The instanceof test makes this return false for any other AdsWrapper implementation,
        // instead of failing on the cast.
        return adsWrapper instanceof AdsWrapperImpl && ((AdsWrapperImpl) adsWrapper).mediumRectangleView != null;
    }

    /**
     * Returns null right away for an ad-free user without checking isLoggedIn. Otherwise it
     * delegates with width and height of -1, and the four-argument form checks entitlement again.
     */
    public Object loadAd(final int nativeAdID, final Object cookie) {
        if ((userService != null) && (EntitlementUtil.hasAdFree(userService.getLoggedInUser()))) {
            return null;
        }

        return loadAd(nativeAdID, cookie, -1, -1);
    }

    /**
     * Gathers targeting data from several sources. Location comes from storage first and from
     * locationService only when storage has none. Age, balance, currency and gender are filled
     * only for a logged-in user. For an ad-free user nothing is requested, and a failure inside
     * the wrapper is logged rather than thrown to the caller.
     */
    public void loadInterstitial(final Object cookie) {
        Logger.debug(TAG, "loadInterstitial");
        String appVersion = null;
        Object location = null;
        double balance = 0d;
        Date dob = null;
        String currencyType = null;
        String gender = null;

        if (storageWrapper != null) {
            location = storageWrapper.getLastKnownLocation();
            // appVersion stays null when there is no storage. Otherwise it is the string form of
            // the stored version.
            appVersion = String.valueOf(storageWrapper.getAppVersion());
        }

        if ((location == null) && (locationService != null)) {
            location = locationService.getLastKnownLocation();
        }

        boolean adFree = false;
        if ((userService != null) && (userService.isLoggedIn())) {
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null) {
                adFree = EntitlementUtil.hasAdFree(loggedInUser);

                dob = loggedInUser.getDateOfBirth();
                balance = loggedInUser.getBalance();
                currencyType = loggedInUser.getCurrencyType();

                Persona currentPersona = loggedInUser.getCurrentPersona();
                if (currentPersona != null) {
                    gender = currentPersona.getSex();
                }
            }
        }

        if (!adFree) {
            try {
                adsWrapper.loadInterstitial(cookie, dob, gender, location, appVersion, balance, currencyType);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Uses the same targeting steps as loadInterstitial and passes adsServiceListener, so load
     * results come back through the relay. It returns the wrapper's ad object, or null when the
     * user is ad-free or the wrapper throws.
     */
    public Object loadAd(final int nativeAdID, final Object cookie, int width, int height) {

        String appVersion = null;
        Object location = null;
        double balance = 0d;
        Date dob = null;
        String currencyType = null;
        String gender = null;

        if (storageWrapper != null) {
            location = storageWrapper.getLastKnownLocation();
            appVersion = String.valueOf(storageWrapper.getAppVersion());
        }

        if ((location == null) && (locationService != null)) {
            location = locationService.getLastKnownLocation();
        }

        boolean adFree = false;
        if ((userService != null) && (userService.isLoggedIn())) {
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null) {
                adFree = EntitlementUtil.hasAdFree(loggedInUser);

                dob = loggedInUser.getDateOfBirth();
                balance = loggedInUser.getBalance();
                currencyType = loggedInUser.getCurrencyType();

                Persona currentPersona = loggedInUser.getCurrentPersona();
                if (currentPersona != null) {
                    gender = currentPersona.getSex();
                }
            }
        }

        if (!adFree) {
            try {
                return adsWrapper.loadAd(nativeAdID, cookie, adsServiceListener, width, height, dob, gender, location, appVersion, balance, currencyType);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return null;
    }

    /**
     * The contains check stops duplicate registration, so each listener gets each relayed event
     * once.
     */
    public void addListener(AdsServiceListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(AdsServiceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addEarningListener(EarningServiceListener earningServiceListener) {
        synchronized (earningServiceListeners) {
            if (!earningServiceListeners.contains(earningServiceListener)) {
                earningServiceListeners.add(earningServiceListener);
            }
        }
    }

    @Override
    public void removeEarningListener(EarningServiceListener earningServiceListener) {
        synchronized (earningServiceListeners) {
            if (earningServiceListeners.contains(earningServiceListener)) {
                earningServiceListeners.remove(earningServiceListener);
            }
        }
    }

    @Override
    public boolean shouldShowAd(int adType) {
        if (adType != 1) {
            adsServiceListener.onShouldShowAd(true);
            return true;
        }

        //If there was a conversation viewed then we display the ad, otherwise we won't
        if (conversationViewed > 0) {
            conversationViewed = 0;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void adWasWatched(int adType) {
        if (adType == 1) {
            changedToForegroundFromDelayed();
        }
    }

    @Override
    public void increaseConversationViewed() {
        conversationViewed++;
    }

    public void changedToForeground() {

    }

    public void changedToForegroundFromDelayed() {

    }

    public void changedToBackground() {

    }

    public void changedToBackgroundWithDelay() {

    }

    @Override
    public void onStart(Object cookie) {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    earningWrapper.onStart(cookie);
                }
            }
        }
    }

    @Override
    public void onResume(Object cookie) {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    earningWrapper.onResume(cookie);
                }
            }
        }
    }

    @Override
    public void onStop(Object cookie) {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    earningWrapper.onStop(cookie);
                }
            }
        }
    }

    @Override
    public void onPause(Object cookie) {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    earningWrapper.onPause(cookie);
                }
            }
        }
    }

    @Override
    public void onDestroy(Object cookie) {
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    earningWrapper.onDestroy(cookie);
                }
            }
        }
    }

    @Override
    public boolean isAdLoadingInProgress(int nativeAdID, Object cookie) {
        return adsWrapper.isAdLoadingInProgress(nativeAdID, cookie);
    }

    @Override
    public void initEarning(final EarningCookie earningCookie, boolean runInline) {
        if (runInline) {
            initEarning(earningCookie);
        } else {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    initEarning(earningCookie);
                }
            });
        }
    }

    /**
     * Without a logged-in user, userId and currencyType are empty strings and the other targeting
     * values are null. Every provider is initialized with internalEarningListener as its callback.
     */
    public void initEarning(EarningCookie earningCookie) {
        User user = null;
        if ((userService != null) && (userService.isLoggedIn())) {
            user = userService.getLoggedInUser();
        }

        String gender = null;
        Date dob = null;
        String userId = "";
        String currencyType = "";
        String country = null;
        String language = null;
        if (user != null) {
            userId = user.getUserId();
            currencyType = user.getCurrencyType();
            country = user.getCountry();
            language = user.getLocale();
            dob = user.getDateOfBirth();

            Persona currentPersona = user.getCurrentPersona();
            if (currentPersona != null) {
                gender = currentPersona.getSex();
            }
        }

        // Initialization goes ahead only when tapjoyEarningsWrapper exists or the priority list
        // has entries. When neither holds, appOnboardEarningsWrapper is not initialized either.
        if ((tapjoyEarningsWrapper != null) || (earningsWrapperList != null && earningsWrapperList.size() > 0)) {

            // The six checks below only log which targeting values are present.
            if (!Util.isEmpty(gender)) {
                Logger.debug(TAG, "initEarning -- gender: " + gender);
            } else {
                Logger.debug(TAG, "initEarning -- gender is empty or null");
            }

            if (!Util.isEmpty(userId)) {
                Logger.debug(TAG, "initEarning -- userId: " + userId);
            } else {
                Logger.debug(TAG, "initEarning -- userId is empty or null");
            }

            if (!Util.isEmpty(currencyType)) {
                Logger.debug(TAG, "initEarning -- currencyType: " + currencyType);
            } else {
                Logger.debug(TAG, "initEarning -- currencyType is empty or null");
            }

            if (!Util.isEmpty(country)) {
                Logger.debug(TAG, "initEarning -- country: " + country);
            } else {
                Logger.debug(TAG, "initEarning -- country is empty or null");
            }

            if (!Util.isEmpty(language)) {
                Logger.debug(TAG, "initEarning -- language: " + language);
            } else {
                Logger.debug(TAG, "initEarning -- language is empty or null");
            }

            if (dob != null) {
                Logger.debug(TAG, "initEarning -- dob: " + dob.toString());
            } else {
                Logger.debug(TAG, "initEarning -- dob is null");
            }


            if (tapjoyEarningsWrapper != null) {
                Logger.debug(TAG, "initEarning -- Initializing tapjoy: " + tapjoyEarningsWrapper);
                tapjoyEarningsWrapper.init(earningCookie, internalEarningListener, gender, userId, currencyType, country, language, dob);
            }

            if (appOnboardEarningsWrapper != null) {
                Logger.debug(TAG, "initEarning -- Initializing tapjoy: " + tapjoyEarningsWrapper);
                appOnboardEarningsWrapper.init(earningCookie, internalEarningListener, gender, userId, currencyType, country, language, dob);
            }

            // Runs under the list's lock, like the lifecycle loops, so a concurrent reload waits
            // until every list member is initialized.
            synchronized (earningsWrapperList) {
                for (EarningsWrapper earningWrapper : earningsWrapperList) {
                    if (earningWrapper != null) {
                        // Skips the list entry equal to tapjoyEarningsWrapper, which was already
                        // initialized above, so it is not initialized twice.
                        if ((tapjoyEarningsWrapper != null) && (earningWrapper.equals(tapjoyEarningsWrapper))) {
                            Logger.debug(TAG, "initEarning -- Tapjoy already initialized: " + earningWrapper);
                        } else {
                            Logger.debug(TAG, "initEarning -- Initializing earningWrapper: " + earningWrapper);
                            earningWrapper.init(earningCookie, internalEarningListener, gender, userId, currencyType, country, language, dob);
                        }
                    }
                }
            }
        } else {
            Logger.debug(TAG, "earningsWrapperList was null  and tapjoyEarningsWrapper == null-- can't initialize earning");
        }
    }

    @Override
    public void showOfferWall(EarningCookie earningCookie, String placementType) {
        tapjoyEarningsWrapper.showOfferWall(earningCookie, placementType);
    }

    @Override
    public void showGameDemo(EarningCookie earningCookie, String placementType) {
        appOnboardEarningsWrapper.showGameDemo(earningCookie, placementType);
    }

    @Override
    public void showVideos(EarningCookie earningCookie, String placementType) {
        // Saved so that onRewardedVideoShowFailed can repeat the same request against the next wrapper.
        videoEarningCookie = earningCookie;
        videoEarningPlacementType = placementType;
        // Only the provider at the current index is asked. If it fails, the result comes back
        // through onRewardedVideoShowFailed, which moves on to the next index.
        if (earningsWrapperList != null && earningsWrapperList.size() > 0) {
            Logger.debug(TAG, "showVideos videoAdsPriorityIndex: " + videoAdsPriorityIndex);
            EarningsWrapper earningWrapper = earningsWrapperList.get(videoAdsPriorityIndex);
            if (earningWrapper != null) {
                Logger.debug(TAG, "showVideos, earningWrapper: " + earningWrapper);
                earningWrapper.requestVideo(earningCookie, placementType);
            }
        } else {
            // With no providers, each registered earning listener gets NO_VIDEO straight away,
            // posted to the UI thread.
            Logger.debug(TAG, "earningsWrapperList.size() == 0");
            for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                uiHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (earningServiceListener != null) {
                            earningServiceListener.onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode.NO_VIDEO);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destroy() {
        adsWrapper = null;

        synchronized (listeners) {
            listeners.clear();
        }

        adsServiceListener = null;

        if (firebaseConfigurationService != null) {
            firebaseConfigurationService.unregisterFireBaseConfigurationListener(this);
        }
        firebaseConfigurationService = null;

        storageWrapper = null;

        userService = null;
        locationService = null;
    }

    /**
     * Single callback target for all providers. Each event posts one Runnable per registered
     * earning listener to the UI thread while the list is locked, and the Runnables run later on
     * that thread. Null entries are skipped when each Runnable runs.
     */
    private class EarningServiceListenerImpl extends EmptyEarningListener {
        private final UIHandler uiHandler;

        public EarningServiceListenerImpl(UIHandler uiHandler) {
            this.uiHandler = uiHandler;
        }

        @Override
        public void onRewardedVideoShown() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onRewardedVideoShown();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onOfferWallShown() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onOfferWallShown();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRewardedVideoShowFailed(final EarningErrorCode earningErrorCode) {
            synchronized (earningServiceListeners) {
                boolean notifyListeners = true;
                switch (earningErrorCode) {
                    case NO_VIDEO:
                    case FAILED:
                        Logger.debug(TAG, "onRewardedVideoShowFailed earningErrorCode -> NO_VIDEO");
                        if (videoAdsPriorityIndex < earningsWrapperList.size() - 1) {
                            videoAdsPriorityIndex++;
                            // The retry needs a saved cookie and a non-empty placement. Without
                            // them the index still advances and listeners stay silent for this
                            // failure.
                            if (videoEarningCookie != null && videoEarningPlacementType != null && videoEarningPlacementType.length() > 0) {
                                showVideos(videoEarningCookie, videoEarningPlacementType);
                            }
                            notifyListeners = false;
                        } else {
                            videoAdsPriorityIndex = 0;
                        }
                        break;
                    default:
                        // Do nothing
                        break;
                }
                if (notifyListeners) {
                    for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                        uiHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (earningServiceListener != null) {
                                    earningServiceListener.onRewardedVideoShowFailed(earningErrorCode);
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onOfferWallFailed(final EarningErrorCode earningErrorCode) {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onOfferWallFailed(earningErrorCode);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRewardedVideoDismissed() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onRewardedVideoDismissed();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onGameDemoError(final EarningErrorCode earningErrorCode) {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onGameDemoError(earningErrorCode);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onShowGameDemo() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onShowGameDemo();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onGameDemoFinished() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onGameDemoFinished();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onOfferWallDismissed() {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onOfferWallDismissed();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onRewardEarned(int currencyEarned) {
            synchronized (earningServiceListeners) {
                for (final EarningServiceListener earningServiceListener : earningServiceListeners) {
                    final int credits = currencyEarned;
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (earningServiceListener != null) {
                                earningServiceListener.onRewardEarned(credits);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Passed to adsWrapper.loadAd and used by shouldShowAd. It relays each event to every
     * registered AdsServiceListener on the UI thread, holding the listeners lock while it posts.
     */
    private class AdsServiceListenerImpl implements AdsServiceListener {

        private final UIHandler uiHandler;

        public AdsServiceListenerImpl(UIHandler uiHandler) {
            this.uiHandler = uiHandler;
        }

        @Override
        public void onShouldShowAd(final boolean show) {
            synchronized (listeners) {
                for (final AdsServiceListener listener : listeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onShouldShowAd(show);
                        }
                    });
                }
            }
        }

        @Override
        public void onNativeAdLoaded(final Object adObject, final Object cookieObject) {
            Logger.debug(TAG, "onNativeAdLoaded " + adObject);
            synchronized (listeners) {
                for (final AdsServiceListener listener : listeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNativeAdLoaded(adObject, cookieObject);
                        }
                    });
                }
            }
        }

        @Override
        public void onNativeAdFailedToLoad(final Object adObject, final int errorCode, final Object cookieObject) {
            Logger.debug(TAG, "onNativeAdFailedToLoad " + adObject);
            synchronized (listeners) {
                for (final AdsServiceListener listener : listeners) {
                    uiHandler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onNativeAdFailedToLoad(adObject, errorCode, cookieObject);
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onFireBaseConfigurationLoaded() {
        Logger.debug(TAG, "onFireBaseConfigurationLoaded()");
        refreshEarningWrapperList();
    }

    @Override
    public void onFireBaseConfigurationLoadingFailed() {

    }

    @Override
    public io.reactivex.Observable<Boolean> getMopubSdkInitializedObservable() {
        if (adsWrapper != null) {
            return adsWrapper.getSdkInitializedObservable();
        }
        return null;
    }
}
