package app.settings;

import app.services.ConnectivityListener;

import com.gartabex.data.Persona;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.user.UserService;
import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's stored settings (AppPreferences): account and device values per persona, call and
 * message options, theme, banners seen, and the caches kept between starts.
 */
public interface SettingsStore extends ConnectivityListener {

    boolean hasAppToApp();

    boolean hasAppToGroup();

    void setHasMessages(Persona persona, boolean hasMessages);

    boolean hasMessages(Persona persona);

    void setHasCallLogs(Persona persona, boolean hasCallLogs);

    boolean hasCallLogs(Persona persona);

    boolean hasQueriedHistory(Persona persona);

    void setQueriedHistory(Persona persona);

    boolean hasQueriedCallLogHistory(Persona persona);

    void setQueriedCallLogHistory(Persona persona);

    void setLastCallHistoryQueryTimestamp(Persona persona, long time);

    void setLastHistoryQueryTimestamp(Persona persona, long time);

    long getHistoryQueryTimestamp(Persona persona);

    long getUserCallConnectedTime();

    void setUserCallConnectedTime(long time);

    void onStop();

    void onPause();

    String getMessageSignature();

    void setMessageSignature(String signature);

    boolean isMessageSignatureEnabled();

    void setMessageSignatureEnabled(boolean isEnabled);

    String getTicketGranting(String name);

    void setTicketGranting(Persona preferences, String ticketgranting);

    String getTicketService(String name);

    void setTicketService(Persona preferences, String ticketservice);

    String getPersonaProductTranslations(Persona preferences);

    void setPersonaProductTranslations(Persona preferences, String translations);

    String getLoggedInUser();

    void setLoggedInUser(String loggedInUser);

    String getLastLoggedInPersona();

    void setLastLoggedInPersona(Persona persona);

    boolean isBypassLockScreen();

    void setBypassLockScreen(boolean enabled);

    boolean isHeadsUpEnabled();

    void setHeadsUpEnabled(boolean enabled);

    boolean isWakeScreen();

    void setWakeScreen(boolean enabled);

    void setNotificationsEnabled(boolean enabled);

    boolean isNotificationsEnabled();

    boolean isEntitlementCheckEnabled();

    String getThemeName();

    void setThemeName(String themeName);

    String getFabColor();

    void setFabColor(String fabColor);

    boolean isSingleTicketCheckEnabled();

    void setSingleTicketCheckEnabled(boolean enabled);

    int getIncomingCallsPermission();

    void setIncomingCallsPermission(int permission);

    void setVibrateEnabled(boolean enabled);

    boolean isVibrateEnabled();

    void setVibrateRinging(boolean enabled);

    void setRingtone(String ringtoneUri);

    boolean isVibrateRingingEnabled();

    String getRingtone();

    void setTextTone(String textTone);

    String getTextTone();

    void setCountryCode(String countryCode);

    CountryCode getCountryCode(UserService userservice);

    void setAddressBookCountryCode(String countryCode);

    String getAddressBookCountryCode();

    void setImsi(String imsi);

    String getImsi();

    void setInvitePrompt(boolean enabled);

    boolean isInvitePromptEnabled();

    void setSimSerial(String deviceSerial);

    String getSimSerial();

    void setQuickReplyEnabled(boolean enabled);

    boolean isQuickReplyEnabled();

    boolean isWelcomeImojiMessageViewed();

    void saveWelcomeImojiMessageViewed(boolean viewed);

    void setSmartReplyEnabled(boolean isEnabled);

    boolean isSmartReplyEnabled();

    boolean hasDisplayedFreshInstallPush();

    void setFreshInstallPushDisplayed(boolean enabled);

    void setAdmobRewardedFailures(boolean isEnabled);

    boolean isAdmobRewardedFailures();

    boolean isEmojiReplacementEnabled();

    void setEmojiReplacementEnabled(boolean isEnabled);

    void setEmptyPushToken(boolean forceEmptyToken);

    boolean isForceEmptyPushToken();

    void setInvalidPushToken(boolean forceInvalidToken);

    boolean isForceInvalidPushToken();

    boolean isFirstTimeStickerPreview();

    void markStickerPreviewShown();

    boolean isVisitingStickerTrayFirstTime();

    void markVisitingStickerTray();

    boolean isNeverSimAlertViewed();

    void setShowNoBalanceAlert(boolean value);

    boolean isNoBalanceAlertShown();

    void setEmojiTonesVisible(boolean visible);

    String getEmojitonesEtag();

    void setEmojitonesEtag(String etag);

    String getEmojitonesRawData();

    void setEmojitonesRawData(String emojitonesRawData);

    long getEmojitonesTimestamp();

    void setEmojitonesTimestamp(long timestamp);

    long getProductsLoadedTimestamp();

    long getStickersTimestamp();

    StickersResponse.StickersEntitlement loadStickersEntitlement();

    void saveAppVersion();

    int getAppVersion();

    void setAppVersion(int appVersion);

    boolean hasGifOptIn(Persona persona);

    void setGifOptIn(Persona persona);

    boolean isFrequentContacted();

    void setFrequentContacted(boolean isFrequentContacted);

    void markLocationUsagePrompted();

    boolean isLocationUsagePromptShown();

    void markNoBalanceInfoSeen();

    boolean hasSeenNoBalanceInfo();

    String getDeviceId(Persona persona);

    int getDevicePushType();

    void setDevicePushType(int pushType);

    boolean isInChatRewardedPrompt();

    void setInChatRewardedPrompt(boolean shouldShow);

    void setCachedUserJson(String userJson);

    String getCachedUserJson();

    String getRegisteredAccountId();

    void setRegisteredAccountId(String accountId);

    int getRegisteredVersionCode();

    void setRegisteredVersionCode(int versionCode);

    void setLoginStatusCode(int statusCode);

    void setSessionCleared(boolean cleared);

    String getDeviceIdentifier();

    void ensureDeviceInfo();

    void prepareDeviceUpdate();

    void savePhoneNumber(String phoneNumber);

    String getPersonaAlias(Persona persona);

    boolean isNewLogin();

    void setLoginHandled(boolean handled);

    void initRateUsCounters();

    void countRateUsPrompt();

    /** A message was sent: counted toward the rate-us prompt. */
    void logEvent();

    boolean hasRateUsCounters();

    int getCallCount();

    int getMessageCount();

    int getRateUsPromptCount();

    int getMaxRateUsPromptCount();

    int getRateUsVersion();

    void saveRateUsVersion();

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key);

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    double getDouble(String key);

    void putString(String key, String value);

    boolean isUserMigrated();

    void markUserNotMigrated();

    String getFcmToken();

    void setFcmToken(String fcmToken);

    UrlHelper.Environments getEnvironment();

    int getSuccessfulMessages();

    void incrementSuccessfulMessages();

    void resetSuccessfulMessages();

    int getSuccessfulCalls();

    void incrementSuccessfulCalls();

    void resetSuccessfulCalls();

    boolean isOverflowBadgeShown();

    void hideOverflowBadge();

    boolean isMarketplaceBadgeShown();

    void hideMarketplaceBadge();

    boolean isOverflowCustomizeBadgeShown();

    void hideOverflowCustomizeBadge();

    String getMyStickerDetails();

    void setMyStickerDetails(String details);

    void setTopUpTimestamp(long timestamp);

    long getTopUpTimestamp();

    void setTopUpStreak(int streak);

    int getTopUpStreak();

    String getDeviceModel();

    void setNotificationsQueue(HashMap<String, Integer> notificationsQueueObject);

    HashMap<String, ArrayList<String>> loadEmojiReplacements();

    HashMap<String, Integer> getDeclinedInvitedConvos();

    HashMap<String, Integer> getAcceptedInvitedConvos();

    void acceptInvitedConvo(String contactJid);

    void acceptInvitedConvoOnly(String contactJid);

    void declineInvitedConvo(String contactJid);

    void resetInvitedConvo(String contactJid);

    HashMap<String, Boolean> getUnsupportedPstnBannerList();

    void setUnsupportedPstnBanner(String contactJid, boolean isAccepted);

    void removeUnsupportedPstnBanner(String contactJid);

    HashMap<String, List<String>> getGroupUnsupportedPstnList();

    void setGroupUnsupportedPstn(String groupJid, List<String> unsupportedContacts);

    void removeGroupUnsupportedPstn(String groupJid);

    Object getLastKnownLocation();

    void saveLastKnownLocation(Object locationObject);

    boolean isAppUpdated();

    /**
     * Told when a stored value that others follow changes (the ticket service).
     */
    boolean hasSentFirstSticker();

    void markFirstStickerSent();

    void incrementStickersSent();

    /* Names the messaging and call code uses for the members above. */

    /** When the persona's conversations were last synced (getHistoryQueryTimestamp). */
    default long getLastSyncTimestamp(Persona persona) {
        return getHistoryQueryTimestamp(persona);
    }

    default void setLastSyncTimestamp(Persona persona, long time) {
        setLastHistoryQueryTimestamp(persona, time);
    }

    /** The persona's history has been asked of the server (setQueriedHistory). */
    default void markSyncStarted(Persona persona) {
        setQueriedHistory(persona);
    }

    default boolean isHighPriorityNotificationsEnabled() {
        return isHeadsUpEnabled();
    }

    /** Whether the rewarded-video offer may show in a conversation (isInChatRewardedPrompt). */
    default boolean isRewardedVideoAllowed() {
        return isInChatRewardedPrompt();
    }

    /** Whether an incoming call shows over the lock screen (isBypassLockScreen). */
    default boolean isLockScreenCallEnabled() {
        return isBypassLockScreen();
    }

    interface PreferenceChangeListener {

        void onPreferenceChanged();
    }
}
