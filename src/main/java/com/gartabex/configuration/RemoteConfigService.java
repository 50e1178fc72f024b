package com.gartabex.configuration;

import app.property.ScheduleListener;

/**
 * Feature flags, limits and links fetched from the remote configuration.
 */
public interface RemoteConfigService extends app.services.ConnectivityListener {

    /**
     * Whether the app must (Forced) or may (Suggested) be updated; the remote value is the ordinal.
     */
    enum UpdateType {
        None, Suggested, Forced
    }

    boolean isConsumablesEnabled();

    /** A flag of another version; no remote value carries it here. */
    default boolean isFlagEnabled() {
        return false;
    }

    boolean isRewardedChatOverlayEnabled();

    int getRewardedChatOverlayDelay();

    boolean isDownloadMyDataEnabled();

    boolean isGroupTypeChooserEnabled();

    int getLogoutPushHours();

    int getFreshInstallPushMinutes();

    boolean isDeleteAccountEnabled();

    boolean shouldShowTptnOnSignOut();

    int getFraudScoreThreshold();

    boolean isFraudCheckEnabled();

    int getRegistrationFraudScore();

    int getLegacyAuthFraudScore();

    String getDefaultCountryCode();

    boolean isLegacyAuthFraudCheckEnabled();

    int getMaxRecipients();

    boolean isSmartReplySupported();

    boolean isLeanplumEnabled();

    boolean isEarningLedgerEnabled();

    int getMaxBlockedContactMethods();

    String getSkuForGroup(String skuName, String countryCode);

    boolean isPostRegInterstitialEnabled();

    boolean isMicrosoftSignInEnabled();

    boolean isYahooSignInEnabled();

    boolean isNPGoActivationEnabled();

    boolean isAppOpenAdsEnabled();

    boolean isInviteEnabled();

    boolean isRateUsEnabled();

    boolean isThemeSelectionEnabled();

    String getUpgradeUrl();

    Object getUpdateType();

    boolean isRecaptchaEnabled();

    boolean isInAppReviewEnabled();

    String getRecaptchaCallbackUrl();

    String getInviteUrl();

    String getRecaptchaUrl();

    boolean areAdsDisabled();

    boolean isEmergencyBlockEnabled();

    String getForgotPasswordFaqUrl();

    String getSupportInformation();

    /** The learn-more page of the app's own mobile service for a prospective user. */
    String getMvnoProspectiveUserLearnMoreUrl();

    String getAboutUrl();

    boolean isEmailCodeVerificationEnabled();

    String getMaintenanceTitle();

    String getInviteBannerTitle();

    String getInviteBannerBody();

    void fetchFlags();

    boolean isCustomizationEnabled();

    boolean isTptnLoginEnabled();

    String getMaintenanceBody();

    boolean isRewardedVideoEnabled();

    int watchVideosRewardCents();

    boolean isRewardedEnabled();

    int rewardedTopUpAmount();

    boolean isMaintenanceModeOn();

    boolean isConsentRequired();

    String getPromotionBody();

    String getPromotionTitle();

    String getLicensesUrl();

    String getTermsOfServiceUrl();

    String getPromotionLink();

    boolean isFyberOfferwallEnabled();

    int secondaryOfferwallProvider();

    boolean isTapjoyEnabled();

    int getAppOpenAdNewUserHours();

    int getMaxDelaySeconds();

    int getRewardedAdPoolSize();

    boolean isPersistentAdEnabled();

    String getUpgradeMessage();

    boolean isRecaptchaRequired();

    int getNumberChangeLimit(String userLocale);

    void registerListener(ScheduleListener firebaseConfigurationListener);

    void destroy();

    void unregisterListener(ScheduleListener firebaseConfigurationListener);

    /* Names other callers use for the members above. */

    default void removeConfigListener(ScheduleListener listener) {
        unregisterListener(listener);
    }

    default boolean isWatchVideosEnabled() {
        return isRewardedVideoEnabled();
    }

    default int getWatchMoreVideosRewardCents() {
        return watchVideosRewardCents();
    }

    default boolean isInviteFeatureEnabled() {
        return isInviteEnabled();
    }

    default boolean isInviteFriendsEnabled() {
        return isInviteEnabled();
    }

    default String getMaintenanceModeMessage() {
        return getMaintenanceBody();
    }

    default int getMaxGroupRecipients() {
        return getMaxRecipients();
    }

    default boolean isRecaptchaForced() {
        return isRecaptchaRequired();
    }

    /**
     * The consent settings row shows where consent is asked for.
     */
    default boolean isConsentEditEnabled() {
        return isConsentRequired();
    }

    /**
     * The onboarding's free-calls page (US). No remote-config key for it stands in the tree, so
     * it reads as an unset flag does: off.
     */
    default boolean isFreeRnrEnabled() {
        return false;
    }

    /**
     * The conversation customization option, under the name the conversation screens call.
     */
    default boolean isConversationCustomizationEnabled() {
        return isCustomizationEnabled();
    }

    /**
     * The conversation's SMS-invite banner shows when SMS invites are on.
     */
    default boolean isInviteBannerEnabled() {
        return isInviteEnabled();
    }
}
