/*
 * Exposes remote configuration values to the app by key: the typed getters all go through
 * getStringValue, getBooleanValue or getIntegerValue, which read from foo and fall back to "",
 * false or 0 when foo is null. The constructor obtains foo only if a FirebaseApp exists, picks a
 * cache expiration and starts a fetch right away. When that fetch completes, every registered
 * listener is posted a callback through the UiHandler with the success flag.
 * applyEnvironmentDefaults swaps the default value set by environment, and destroy drops all
 * listeners.
 */
package com.gartabex.android.configuration;

import android.content.Context;

import app.core.android.UiHandler;
import app.core.config.FirebaseConfigService;
import app.core.config.FirebaseConfigurationListener;
import app.core.lifecycle.Destroyable;
import app.core.logging.Log;

import com.lorlavel.textplus.R;
import com.google.firebase.FirebaseApp;
import com.gartabex.network.UrlHelper;

import d.i.f.p.a.m_2;
import d.i.f.p.a.q;
import d.i.f.p.a.r;
import d.i.f.p.f_2;
import d.i.f.p.g_2;
import d.i.f.p.j_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the FirebaseConfigService with interface to the Firebase Remote Config API.
 */
public class FirebaseConfigServiceImpl implements FirebaseConfigService, Destroyable {
    public static String appUpdateUrl = "app_update_url";
    public static String appUpdateString = "app_update_string";
    public static String appUpdateTypeKey = "app_update_type";
    public static String mvnoSettingsPrefix = "mvno_settings_";
    /**
     * Derived keys are concatenated once at class initialization, e.g. "mvno_settings_" +
     * "current_monthly_price" gives "mvno_settings_current_monthly_price"; reassigning a prefix
     * later does not change keys already built from it.
     */
    public static String mvnoCurrentMonthlyPriceKey = mvnoSettingsPrefix + "current_monthly_price";
    public static String mvnoSettingsUrlPrefix = "mvno_settings_url_";
    /**
     * Gives "mvno_settings_url_pu_learn_more"; the other URL keys below follow the same prefix
     * pattern.
     */
    public static String puLearnMoreUrlKey = mvnoSettingsUrlPrefix + "pu_learn_more";
    public static String puGetNpgoUrlKey = mvnoSettingsUrlPrefix + "pu_get_npgo";
    public static String saInstallGuideUrlKey = mvnoSettingsUrlPrefix + "sa_install_guide";
    public static String saGetSimUrlKey = mvnoSettingsUrlPrefix + "sa_get_sim";
    public static String maAddLineUrlKey = mvnoSettingsUrlPrefix + "ma_add_line";
    public static String maAddDataUrlKey = mvnoSettingsUrlPrefix + "ma_add_data";
    public static String maManageAccountUrlKey = mvnoSettingsUrlPrefix + "ma_manage_account";
    public static String maGetHelpUrlKey = mvnoSettingsUrlPrefix + "ma_get_help";
    public static String maRestartUrlKey = mvnoSettingsUrlPrefix + "ma_restart";
    public static String walkthroughInviteEnabledKey = "walkthrough_settings_invite_enabled";
    public static String composeMaxRecipientsKey = "compose_settings_max_recipients";
    public static String nptnForceRecaptchaKey = "nptn_settings_force_recaptcha";
    public static String userLoginNotificationTimeoutKey = "user_login_notification_timeout";
    public static String userLogoutNotificationTimeoutKey = "user_logout_notification_timeout";
    /**
     * Completed by getNptnMaxChanges with either the lowercased change type or "default".
     */
    public static String nptnMaxChangesKeyPrefix = "nptn_settings_max_nptn_changes_";
    /**
     * Completed by getSkuGroupString as prefix + group + "_" + lowercased sku.
     */
    public static String skuGroupKeyPrefix = "skugroup_";
    public static String convoSmsInviteTitleKey = "convo_sms_invite_title";
    public static String convoSmsInviteBodyKey = "convo_sms_invite_body";
    public static String rewardedVideoEnabledKey = "rewarded_video_enabled";
    public static String npgoActivationEnabledKey = "npgo_activation_enabled";
    public static String iapConsumablesEnabledKey = "iap_consumables_enabled";
    public static String blockingMaxContactMethodsKey = "blocking_max_contact_methods";
    public static String maintenanceModeEnabledKey = "maintenance_mode_enabled";
    public static String maintenanceModeMessageKey = "maintenance_mode_message";
    public static String moreMenuPromotionTitleKey = "more_menu_promotion_title";
    public static String moreMenuPromotionBodyKey = "more_menu_promotion_body";
    public static String moreMenuPromotionLinkKey = "more_menu_promotion_link";
    public static String featuredTopUpEnabledKey = "featured_top_up_enabled";
    public static String xmppMaxBackoffKey = "xmpp_connection_max_backoff";
    public static String signUpForceRecaptchaKey = "sign_up_force_recaptcha";

    public static String webLinkTermsKey = "web_link_terms";
    public static String webLinkForgotPasswordKey = "web_link_forgot_password";
    public static String webLinkFaqKey = "web_link_faq";
    public static String webLinkAboutKey = "web_link_about";
    public static String webLinkLicensesKey = "web_link_licenses";
    public static String webLinkSupportKey = "web_link_support";
    public static String webLinkRecaptchaKey = "web_link_recaptcha";
    public static String webLinkRecaptchaValidateKey = "web_link_recaptcha_validate";
    public static String webLinkInviteKey = "web_link_invite";

    static {
        String acSupportKey = mvnoSettingsUrlPrefix + "ac_support";
        String maLearnMoreKey = mvnoSettingsUrlPrefix + "ma_learn_more";
    }

    /**
     * Stays null when no FirebaseApp exists or getInstance threw; every read and fetch path checks
     * it before use.
     */
    public g_2 foo;
    public UiHandler uiHandler;

    /**
     * Filled by registerListener and emptied by destroy; notifyListeners walks it when a fetch
     * completes.
     */
    public final List<FirebaseConfigurationListener> listeners;
    /**
     * Stays 0 when foo is null, otherwise set in the constructor and passed to each fetch.
     */
    public long cacheExpiration = 0;

    public static String TAG = "FirebaseConfigServiceImpl";

    /**
     * Declaration order is significant: getUpdateType indexes values() by the fetched integer, so
     * 0 is None, 1 Suggested and 2 Forced.
     */
    public enum UpdateType {
        None,
        Suggested,
        Forced;

        @Override
        public String toString() {
            String toReturn = "";
            switch (this) {
                case None:
                    toReturn = "null";
                    break;
                case Suggested:
                    toReturn = "suggested";
                    break;
                case Forced:
                    toReturn = "force";
                    break;
            }
            return toReturn;
        }
    }

    /**
     * listeners is assigned before fetchConfig is called, so the fetch completion always finds a
     * list to walk.
     */
    public FirebaseConfigServiceImpl(Context context, UiHandler uiHandler) {
        this.uiHandler = uiHandler;

        Log.debug(TAG, "FirebaseApp.getApps(mContext).isEmpty(): " + FirebaseApp.vx().isEmpty());

        // With no app present foo is left null, so the instance is never requested and all getters
        // return their fallbacks.
        if (!FirebaseApp.vx().isEmpty()) {
            try {
                foo = g_2.getInstance();
            } catch (Exception ex) {
                // The failure is only logged; construction continues with foo null.
                Log.error(TAG, ex);
            }
        }

        j_2.a_2 aBuilder = new j_2.a_2();

        aBuilder.FXb = false;

        j_2 settings = aBuilder.build();

        if (foo != null) {
            foo.EXb.a(settings);

            // 15L * 60 gives 900, used for every fetch unless the check below resets it to 0.
            cacheExpiration = 15L * 60;

            // No cache expiration while developer mode is enabled
            if (((q) foo.EXb.getInfo()).pYb.FXb) {
                cacheExpiration = 0;
            }
        }

        listeners = new ArrayList<>();

        Log.debug(TAG, "cacheExpiration: " + cacheExpiration);

        fetchConfig();
    }

    /**
     * A fetched 2 yields Forced; 5 or -1 fall outside values() and the
     * ArrayIndexOutOfBoundsException maps them to None, as does the 0 returned when foo is null.
     */
    public Object getUpdateType() {
        UpdateType toReturn;
        try {
            toReturn = UpdateType.values()[getIntegerValue(appUpdateTypeKey)];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            Log.debug(TAG, "getUpdateType() NumberFormatException UpdateType.None");
            toReturn = UpdateType.None;
        }
        return toReturn;
    }

    public String getAppUpdateUrl() {
        return getStringValue(appUpdateUrl);
    }

    public String getAppUpdateString() {
        return getStringValue(appUpdateString);
    }

    /**
     * Does nothing when foo is null, so listeners are then never notified. On success foo.a() runs
     * before notification; a failed fetch still notifies with false.
     */
    public void fetchConfig() {
        if (foo != null) {
            foo.CXb.ma(cacheExpiration).onSuccessTask(f_2.instance).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    foo.a();
                    notifyListeners(true);
                } else {
                    notifyListeners(false);
                }
            });
        }
    }

    /**
     * Returns "" when foo is null; otherwise foo.getString is called twice more for the debug log
     * before the returned read.
     */
    public String getStringValue(String key) {
        String toReturn = "";
        if (foo != null) {
            Log.debug(TAG, "Key: " + key + ", getStringValue(String key): " + foo.getString(key) + ", mFirebaseRemoteConfig.getString(key).isEmpty(): " + foo.getString(key).isEmpty());
            toReturn = foo.getString(key);
        }
        return toReturn;
    }

    public String getPuLearnMoreUrl() {
        return getStringValue(puLearnMoreUrlKey);
    }

    /**
     * No duplicate check: a listener added twice is in the list twice and receives two callbacks
     * per fetch.
     */
    public void registerListener(FirebaseConfigurationListener listener) {
        Log.debug(TAG, "registerFireBaseConfigurationListener: " + listener + ", fireBaseConfigurationListeners.size(): " + listeners.size());
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first matching entry, so a twice-registered listener needs two
     * calls.
     */
    public void unregisterListener(FirebaseConfigurationListener listener) {
        Log.debug(TAG, "unregisterFireBaseConfigurationListener: " + listener + ", fireBaseConfigurationListeners.size(): " + listeners.size());
        listeners.remove(listener);
    }

    /**
     * Once cleared, later fetch completions post nothing, though callbacks already posted to the
     * handler still run.
     */
    @Override
    public void destroy() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public String getPuGetNpgoUrl() {
        return getStringValue(puGetNpgoUrlKey);
    }

    /**
     * Reads the same key as getPuLearnMoreUrl, so both getters return the same value.
     */
    public String getPuLearnMoreLink() {
        return getStringValue(puLearnMoreUrlKey);
    }

    public String getSaGetSimUrl() {
        return getStringValue(saGetSimUrlKey);
    }

    public String getSaInstallGuideUrl() {
        return getStringValue(saInstallGuideUrlKey);
    }

    public String getMaAddLineUrl() {
        return getStringValue(maAddLineUrlKey);
    }

    public String getMaAddDataUrl() {
        return getStringValue(maAddDataUrlKey);
    }

    public String getMaManageAccountUrl() {
        return getStringValue(maManageAccountUrlKey);
    }

    public String getMaGetHelpUrl() {
        return getStringValue(maGetHelpUrlKey);
    }

    public String getMaRestartUrl() {
        return getStringValue(maRestartUrlKey);
    }

    public String getMvnoCurrentMonthlyPrice() {
        return getStringValue(mvnoCurrentMonthlyPriceKey);
    }

    /**
     * Only sku is lowercased: group "Gold" with sku "ABC" reads "skugroup_Gold_abc"; a null sku
     * throws NullPointerException.
     */
    public String getSkuGroupString(String group, String sku) {
        return getStringValue(skuGroupKeyPrefix + group + "_" + sku.toLowerCase());
    }

    public boolean isAdmobMediatedVideoEnabled() {
        return getBooleanValue("admob_mediated_video_enabled");
    }

    public boolean isRealInterstitialsEnabled() {
        return getBooleanValue("real_interstitials_enabled");
    }

    public boolean isSmsInviteEnabled() {
        return getBooleanValue("sms_invite_enabled");
    }

    public boolean isSmartReplyEnabled() {
        return getBooleanValue("smart_reply_enabled");
    }

    public boolean isWalkthroughInviteEnabled() {
        return getBooleanValue(walkthroughInviteEnabledKey);
    }

    public int getComposeMaxRecipients() {
        return getIntegerValue(composeMaxRecipientsKey);
    }

    public boolean isNptnForceRecaptcha() {
        return getBooleanValue(nptnForceRecaptchaKey);
    }

    /**
     * The lookups below only decide which key to read; the limit itself comes from
     * getIntegerValue. Type "Free" first checks "nptn_settings_max_nptn_changes_free" in
     * getHandler.AXb, then in getHandler.BXb. A null type throws only when foo is non-null.
     */
    public int getNptnMaxChanges(String type) {
        if (foo != null) {
            String key = nptnMaxChangesKeyPrefix + type.toLowerCase();
            m_2 getHandler = foo.DXb;
            String activeValue = m_2.b(getHandler.AXb, key);
            r value;
            if (activeValue != null) {
                value = new r(activeValue, 2);
            } else {
                String defaultValue = m_2.b(getHandler.BXb, key);
                if (defaultValue != null) {
                    value = new r(defaultValue, 1);
                } else {
                    m_2.N(key, "FirebaseRemoteConfigValue");
                    // The missing-key branch is the only one that builds a value with 0, which is
                    // what the check below tests.
                    value = new r("", 0);
                }
            }
            // Fall back to the default limit when the key has neither a fetched nor a default value
            if (value.source == 0) {
                return getIntegerValue(nptnMaxChangesKeyPrefix + "default");
            }
            return getIntegerValue(key);
        } else {
            return getIntegerValue(nptnMaxChangesKeyPrefix + "default");
        }
    }

    public boolean isChatCustomizationEnabled() {
        return getBooleanValue("chat_customization_enabled");
    }

    public int getBlockingMaxContactMethods() {
        return getIntegerValue(blockingMaxContactMethodsKey);
    }

    public boolean isSignUpForceRecaptcha() {
        return getBooleanValue(signUpForceRecaptchaKey);
    }

    public String getConvoSmsInviteTitle() {
        return getStringValue(convoSmsInviteTitleKey);
    }

    public String getConvoSmsInviteBody() {
        return getStringValue(convoSmsInviteBodyKey);
    }

    public boolean isRewardedVideoEnabled() {
        return getBooleanValue(rewardedVideoEnabledKey);
    }

    public boolean isNpgoActivationEnabled() {
        return getBooleanValue(npgoActivationEnabledKey);
    }

    public boolean isIapConsumablesEnabled() {
        return getBooleanValue(iapConsumablesEnabledKey);
    }

    public boolean isBalanceHistoryEnabled() {
        return getBooleanValue("balance_history_enabled");
    }

    public boolean isMaintenanceModeEnabled() {
        return getBooleanValue(maintenanceModeEnabledKey);
    }

    public String getMaintenanceModeMessage() {
        return getStringValue(maintenanceModeMessageKey);
    }

    public String getMoreMenuPromotionTitle() {
        return getStringValue(moreMenuPromotionTitleKey);
    }

    public String getMoreMenuPromotionBody() {
        return getStringValue(moreMenuPromotionBodyKey);
    }

    public String getMoreMenuPromotionLink() {
        return getStringValue(moreMenuPromotionLinkKey);
    }

    public boolean isFeaturedTopUpEnabled() {
        return getBooleanValue(featuredTopUpEnabledKey);
    }

    public int getXmppMaxBackoff() {
        return getIntegerValue(xmppMaxBackoffKey);
    }

    /**
     * Returns false when foo is null; otherwise foo.getBoolean is called once for the log and once
     * for the result.
     */
    public boolean getBooleanValue(String key) {
        if (foo != null) {
            Log.debug(TAG, "Key: " + key + ", getBooleanValue(String key): " + foo.getBoolean(key));
            return foo.getBoolean(key);
        }
        return false;
    }

    /**
     * The long is narrowed with a cast, which keeps only the low 32 bits: 4294967297 becomes 1.
     * Returns 0 when foo is null.
     */
    public int getIntegerValue(String key) {
        if (foo != null) {
            Log.debug(TAG, "Key: " + key + ", getIntegerValue(String key): " + (int) foo.getLong(key));
            return (int) foo.getLong(key);
        }
        return 0;
    }

    /**
     * Posts one runnable per listener to uiHandler.uiHandler, so callbacks run on that handler's
     * thread rather than the fetch callback's; the list is read at completion time, not at fetch
     * start.
     */
    private void notifyListeners(final boolean success) {
        for (final FirebaseConfigurationListener listener : listeners) {
            uiHandler.uiHandler.post(() -> listener.onConfigurationFetched(FirebaseConfigServiceImpl.this, success));
        }
    }

    public int getUserLoginNotificationTimeout() {
        return getIntegerValue(userLoginNotificationTimeoutKey);
    }

    public int getUserLogoutNotificationTimeout() {
        return getIntegerValue(userLogoutNotificationTimeoutKey);
    }

    public String getWebLinkTerms() {
        return getStringValue(webLinkTermsKey);
    }

    public String getWebLinkForgotPassword() {
        return getStringValue(webLinkForgotPasswordKey);
    }

    public String getWebLinkFaq() {
        return getStringValue(webLinkFaqKey);
    }

    public String getWebLinkAbout() {
        return getStringValue(webLinkAboutKey);
    }

    public String getWebLinkLicenses() {
        return getStringValue(webLinkLicensesKey);
    }

    public String getWebLinkSupport() {
        return getStringValue(webLinkSupportKey);
    }

    public String getWebLinkRecaptcha() {
        return getStringValue(webLinkRecaptchaKey);
    }

    public String getWebLinkRecaptchaValidate() {
        return getStringValue(webLinkRecaptchaValidateKey);
    }

    public String getWebLinkInvite() {
        return getStringValue(webLinkInviteKey);
    }

    /**
     * Has no effect when foo is null, and an ordinal above 3 matches no case, leaving the current
     * defaults in place. Reordering UrlHelper.Environments changes which set each environment
     * gets.
     */
    public void applyEnvironmentDefaults(UrlHelper.Environments environment) {
        if (foo != null) {
            // The first environment uses the production defaults, the next three the stage defaults
            switch (environment.ordinal()) {
                case 0:
                    foo.setDefaults(R.xml.firebase_remote_config_defaults);
                    break;
                case 1:
                case 2:
                case 3:
                    foo.setDefaults(R.xml.firebase_remote_config_defaults_stage);
                    break;
            }
        }
    }
}
