/*
 * Declares the configuration contract the app reads settings through: named boolean feature flags,
 * int limits and timeouts, text and web link strings, and generic getters that take a string key
 * and differ only in return type. It also declares a listener register and unregister pair and
 * syncConfig, which takes and returns nothing. Teardown comes from Destroyable.
 */
package com.gartabex.configuration;

import com.gartabex.npi.Destroyable;

public interface FirebaseConfigService extends Destroyable {

    /**
     * Takes two inputs, a product key and a plan name, unlike the single-key getters below.
     */
    String getSkuID(String productKey, String planName);

    boolean isIapConsumablesEnabled();

    boolean isGameDemoEnabled();

    boolean isLeanplumEnabled();

    boolean isFeaturedTopUpEnabled();

    boolean isWalkThroughInviteEnabled();

    boolean isCutOutsShelfEnabled();

    boolean isForceRecaptcha();

    boolean isSignUpForceRecaptcha();

    boolean shouldAutoPost();

    boolean getRewardedVideoEnabled();

    boolean isEarningLedgerEnabled();

    boolean isSmartReplyEnabled();

    int getFirebaseRemoteConfigValueSource(String key);

    String getUpdateStringUrl();

    /**
     * Declared as Object, so callers must cast or inspect the result because no narrower type is
     * promised.
     */
    Object getUpdateType();

    int getLoginNotificationTimeout();

    int getLogoutNotificationTimeout();

    int getBlockingMaxContactMethods();

    int getXmppConnectionMaxBackoff();

    /**
     * The generic lookups that follow share one shape, a string key in and a typed value out, in
     * int, double, long, boolean, float or String form.
     */
    int getIntegerValue(String key);

    double getDoubleValue(String key);

    long getLongValue(String key);

    boolean getBooleanValue(String key);

    float getFloatValue(String key);

    String getStringValue(String key);

    /**
     * Paired with unregisterFireBaseConfigurationListener below, which takes the same listener
     * type.
     */
    void registerFireBaseConfigurationListener(FireBaseConfigurationListener listener);

    void unregisterFireBaseConfigurationListener(FireBaseConfigurationListener listener);

    String getInviteBannerTitle();

    String getInviteBannerBody();

    String getMoreMenuPromotionTitle();

    String getMoreMenuPromotionBody();

    String getMoreMenuPromotionLink();

    String getWebLinkAbout();

    String getWebLinkLicenses();

    String getWebLinkSupport();

    String getWebLinkTerms();

    String getWebLinkFaq();

    String getWebLinkForgotPassword();

    String getWebLinkRecaptcha();

    String getWebLinkRecaptchaValidate();

    String getWebLinkInvite();

    void syncConfig();

    boolean isNPGoActivationEnabled();

    int getMaxConvoRecepients();

    /**
     * The only limit that depends on an argument, a locale code; the other int limits take none.
     */
    int getMaxNptnChangeForLocale(String localeCode);

    boolean isMaintenanceModeEnabled();

    String getMaintenanceModeText();

    String getMvnoProspectiveUserGetNpGoUrl();

    String getMvnoProspectiveUserLearnMoreUrl();

    String getMvnoSimActivationGetSimUrl();

    String getMvnoSimActivationInstallGuideUrl();

    String getMvnoAccountSupportUrl();

    String getMvnoManageAccountGetHelpUrl();

    String getMvnoManageAccountLearnMoreUrl();

    String getMvnoManageAccountAddDataUrl();

    String getMvnoManageAccountAddLineUrl();

    String getMvnoManageAccountManageAccountUrl();

    String getMvnoManageAccountRestartUrl();

    String getMvnoCurrentMonthlyPrice();

    boolean isMigrationOptInEnabled();
}
