/*
 * Reads feature flags, numbers and URLs from Firebase Remote Config to implement
 * RemoteConfigService. When no Remote Config instance could be obtained, the reads fall back to
 * false, 0 or an empty string. Construction takes the instance only if a FirebaseApp exists,
 * applies a 900-second minimum fetch interval and starts a fetch. Each accessor maps one fixed key
 * through getBooleanValue, getIntValue or getStringValue, and a few add defaults, keys built from
 * arguments, or caching. A successful fetch posts a ConfigurationNotifier through the TaskExecutor
 * for each listener kept by registerListener, unregisterListener and destroy.
 */
package app.remoteconfig

import android.content.Context
import app.listeners.ConfigurationNotifier
import app.property.ScheduleListener
import app.services.ConnectivityListener
import app.services.TaskExecutor
import com.lorlavel.textplus.R
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.gartabex.configuration.RemoteConfigService
import com.gartabex.util.LogHelper
import java.util.Locale

/**
 * Remote Config
 *
 * This manager gets the keys from firebase config.
 */


class FirebaseRemoteConfigManager(
    private val mContext: Context,
    private val eventBus: TaskExecutor
) : RemoteConfigService, ConnectivityListener {
    /**
     * Stays null when no FirebaseApp was initialized or when getInstance threw; every getter
     * checks it first and returns its fallback in that case. It is public and mutable, so outside
     * code can replace it after construction.
     */
    var firebaseConfig: FirebaseRemoteConfig? = null

    /**
     * Holds the first result read by isPersistentAdEnabled; null means the key has not been read
     * yet.
     */
    private var cachedPersistentBanner: Boolean? = null

    /**
     * Minimum fetch interval in seconds, assigned in init before fetchFlags first uses it.
     */
    private var fetchInterval: Long

    /**
     * Listeners to tell after a successful fetch. Declared above the init block, so the list
     * already exists when the fetch started during construction completes.
     */
    private val listeners = ArrayList<ScheduleListener>()

    /**
     * Posts one ConfigurationNotifier per listener instead of calling listeners directly, so
     * delivery follows however the TaskExecutor dispatches posts. The only caller here,
     * fetchFlags, passes false.
     */
    fun notifyListeners(isFirstTime: Boolean) {
        for (listener in listeners)
            eventBus.post(ConfigurationNotifier(isFirstTime, listener))
    }

    /**
     * Returns false both when there is no instance and when the key resolves to false, so callers
     * cannot tell those cases apart.
     */
    fun getBooleanValue(key: String): Boolean {
        if (firebaseConfig != null) {
            firebaseConfig!!.getBoolean(key)
            LogHelper.logDebug()
            return firebaseConfig!!.getBoolean(key)
        }
        return false
    }

    /**
     * Returns an empty string when there is no config instance. Callers such as getMaintenanceTitle treat empty as
     * "not set".
     */
    fun getStringValue(key: String): String {
        if (firebaseConfig != null) {
            firebaseConfig!!.getString(key)
            firebaseConfig!!.getString(key)
            LogHelper.logDebug()
            return firebaseConfig!!.getString(key)
        }
        return ""
    }

    /**
     * Reads the value as a Long and narrows it with toInt, which keeps only the low 32 bits:
     * 4294967297 becomes 1. Returns ZERO when there is no instance.
     */
    fun getIntValue(key: String): Int {
        if (firebaseConfig != null) {
            firebaseConfig!!.getLong(key)
            LogHelper.logDebug()
            return firebaseConfig!!.getLong(key).toInt()
        }
        return ZERO
    }

    companion object {
        /**
         * Fallback for getIntValue, and so for every Int accessor built on it.
         */
        const val ZERO: Int = 0
    }

    override fun isConsumablesEnabled(): Boolean {
        return getBooleanValue("iap_consumables_enabled")
    }

    override fun isRewardedChatOverlayEnabled(): Boolean {
        return getBooleanValue("rewarded_chat_prompt_enabled")
    }

    override fun getRewardedChatOverlayDelay(): Int {
        return getIntValue("rewarded_chat_prompt_delay")
    }

    override fun isDownloadMyDataEnabled(): Boolean {
        return getBooleanValue("download_my_data_enabled")
    }

    override fun isGroupTypeChooserEnabled(): Boolean {
        return getBooleanValue("group_blast_enabled")
    }

    override fun getLogoutPushHours(): Int {
        return getIntValue("user_logout_notification_timeout")
    }

    override fun getFreshInstallPushMinutes(): Int {
        return getIntValue("user_login_notification_timeout")
    }

    override fun isDeleteAccountEnabled(): Boolean {
        return getBooleanValue("delete_account_enabled")
    }

    override fun shouldShowTptnOnSignOut(): Boolean {
        return getBooleanValue("logout_enabled")
    }

    override fun getFraudScoreThreshold(): Int {
        return getIntValue("fraud_check_tn_score")
    }

    override fun isFraudCheckEnabled(): Boolean {
        return getBooleanValue("fraud_check_reg_enabled")
    }

    override fun getRegistrationFraudScore(): Int {
        return getIntValue("fraud_check_reg_score")
    }

    override fun getLegacyAuthFraudScore(): Int {
        return getIntValue("fraud_check_legacy_auth_score")
    }

    override fun getDefaultCountryCode(): String {
        // An empty result, whether from a missing instance or an unset key, becomes US.
        return getStringValue("default_country_code").ifEmpty { "US" }
    }

    override fun isLegacyAuthFraudCheckEnabled(): Boolean {
        return getBooleanValue("fraud_check_legacy_auth_enabled")
    }

    override fun getMaxRecipients(): Int {
        return getIntValue("compose_settings_max_recipients")
    }

    override fun isSmartReplySupported(): Boolean {
        return getBooleanValue("smart_reply_enabled")
    }

    override fun isLeanplumEnabled(): Boolean {
        return getBooleanValue("leanplum_enabled")
    }

    override fun isEarningLedgerEnabled(): Boolean {
        return getBooleanValue("balance_history_enabled")
    }

    override fun getMaxBlockedContactMethods(): Int {
        return getIntValue("blocking_max_contact_methods")
    }

    override fun getSkuForGroup(skuName: String, countryCode: String): String {
        // Builds the key from skuName and the lowercased country code: skuName pro with
        // countryCode GB gives skugroup_pro_gb. Lowercasing uses the default locale, so the key
        // depends on that locale's case mapping.
        return getStringValue("skugroup_" + skuName + "_" + countryCode.lowercase(Locale.getDefault()))

    }

    override fun isPostRegInterstitialEnabled(): Boolean {
        return getBooleanValue("post_reg_tn_interstitial_enabled")
    }

    override fun isMicrosoftSignInEnabled(): Boolean {
        return getBooleanValue("firebase_ms_auth_enabled")
    }

    override fun isYahooSignInEnabled(): Boolean {
        return getBooleanValue("firebase_yahoo_auth_enabled")
    }

    override fun isNPGoActivationEnabled(): Boolean {
        return getBooleanValue("npgo_activation_enabled")
    }

    override fun isAppOpenAdsEnabled(): Boolean {
        return getBooleanValue("app_open_ads_enabled")
    }

    override fun isInviteEnabled(): Boolean {
        return getBooleanValue("sms_invite_enabled")
    }

    override fun isRateUsEnabled(): Boolean {
        return getBooleanValue("rate_us_prompt_enabled")
    }

    override fun isThemeSelectionEnabled(): Boolean {
        return getBooleanValue("themes_enabled")
    }

    override fun getUpgradeUrl(): String {
        return getStringValue("app_update_url")
    }

    override fun getUpdateType(): Any {
        return try {
            // Uses the stored Int as an index into UpdateType.values(). A negative value, or one
            // at or beyond the number of entries, throws ArrayIndexOutOfBoundsException and yields
            // None. With no instance, getIntValue returns 0, which selects the first entry.
            RemoteConfigService.UpdateType.values()[getIntValue("app_update_type")]
        } catch (e: NumberFormatException) {
            LogHelper.logDebug()
            RemoteConfigService.UpdateType.None
        } catch (e: ArrayIndexOutOfBoundsException) {
            LogHelper.logDebug()
            RemoteConfigService.UpdateType.None
        }
    }

    override fun isRecaptchaEnabled(): Boolean {
        return getBooleanValue("tptn_requires_verified_matchable")
    }

    override fun isInAppReviewEnabled(): Boolean {
        return getBooleanValue("native_review_prompt_enabled")
    }

    override fun getRecaptchaCallbackUrl(): String {
        return getStringValue("web_link_recaptcha_validate")
    }

    override fun getInviteUrl(): String {
        return getStringValue("web_link_invite")
    }

    override fun getRecaptchaUrl(): String {
        return getStringValue("web_link_recaptcha")
    }

    override fun areAdsDisabled(): Boolean {
        return getBooleanValue("ad_free_enabled")
    }

    override fun isEmergencyBlockEnabled(): Boolean {
        return getBooleanValue("location_required_emergency_services")
    }

    override fun getForgotPasswordFaqUrl(): String {
        return getStringValue("web_link_forgot_password")
    }

    override fun getSupportInformation(): String {
        return getStringValue("web_link_support")
    }

    override fun getMvnoProspectiveUserLearnMoreUrl(): String {
        return getStringValue("mvno_settings_url_pu_learn_more")
    }

    fun getWebLinkFaq(): String {
        return getStringValue("web_link_faq")
    }

    fun getMaAddLineUrl(): String {
        return getStringValue("mvno_settings_url_ma_add_line")
    }

    fun getMaAddDataUrl(): String {
        return getStringValue("mvno_settings_url_ma_add_data")
    }

    fun getMaManageAccountUrl(): String {
        return getStringValue("mvno_settings_url_ma_manage_account")
    }

    fun getMaGetHelpUrl(): String {
        return getStringValue("mvno_settings_url_ma_get_help")
    }

    fun getMaRestartUrl(): String {
        return getStringValue("mvno_settings_url_ma_restart")
    }

    override fun getAboutUrl(): String {
        return getStringValue("web_link_about")
    }

    override fun isEmailCodeVerificationEnabled(): Boolean {
        return getBooleanValue("email_code_enabled")
    }

    override fun getMaintenanceTitle(): String {
        val title = getStringValue("maintenance_mode_title")
        return if (title.isEmpty()) {
            // Falls back to the app's maintenance_mode string resource; getMaintenanceBody has no
            // such fallback and returns the empty string as is.
            mContext.getString(R.string.maintenance_mode)
        } else {
            title
        }
    }

    override fun getInviteBannerTitle(): String {
        return getStringValue("convo_sms_invite_title")
    }

    override fun getInviteBannerBody(): String {
        return getStringValue("convo_sms_invite_body")
    }

    /**
     * Asks Firebase to fetch with fetchInterval as the minimum interval, so a fetch inside that
     * window may be answered from cache. Does nothing when firebaseConfig is null. Only a
     * successful task notifies listeners; a failed one is dropped without any notice.
     */
    override fun fetchFlags() {
        firebaseConfig
            ?.fetch(fetchInterval)
            ?.addOnCompleteListener { task: Task<Void> ->
                if (task.isSuccessful) {
                    notifyListeners(false)
                    LogHelper.logDebug()
                }
            }
    }

    init {
        LogHelper.logDebug()

        // Remote config can only be obtained once a Firebase app has been initialized
        if (FirebaseApp.getApps(mContext).isNotEmpty()) {
            // getInstance can still throw here, so the failure is logged and firebaseConfig stays
            // null.
            try {
                firebaseConfig = FirebaseRemoteConfig.getInstance()
            } catch (e: Exception) {
                LogHelper.logError()
            }
        }
        // 15 * 60 = 900 seconds, used both in the settings and in each fetch call.
        fetchInterval = 15 * 60L

        var settings: FirebaseRemoteConfigSettings? = null
        val configSettings: FirebaseRemoteConfigSettings =
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(fetchInterval).build()
        // Settings are applied only when an instance was obtained. Without one, fetchInterval is
        // still used by fetchFlags, which then does nothing.
        if (firebaseConfig != null) {
            settings = configSettings
            // The Task returned by setConfigSettingsAsync is not awaited, so the fetch below can
            // start before these settings take effect.
            firebaseConfig?.setConfigSettingsAsync(settings)
        }

        LogHelper.logDebug()
        // The first fetch starts during construction. Its completion is asynchronous, so listeners
        // added with registerListener before it finishes still get notified.
        fetchFlags()

    }

    override fun isCustomizationEnabled(): Boolean {
        return getBooleanValue("chat_customization_enabled")
    }

    override fun isTptnLoginEnabled(): Boolean {
        return getBooleanValue("tptn_login_enabled")
    }

    override fun getMaintenanceBody(): String {
        return getStringValue("maintenance_mode_message")
    }

    override fun isRewardedVideoEnabled(): Boolean {
        return getBooleanValue("rewarded_video_enabled")
    }

    override fun watchVideosRewardCents(): Int {
        return getIntValue("rewarded_video_amount")
    }

    override fun isRewardedEnabled(): Boolean {
        return getBooleanValue("rewarded_int_top_up_enabled")
    }

    override fun rewardedTopUpAmount(): Int {
        return getIntValue("rewarded_int_amount")
    }

    override fun isMaintenanceModeOn(): Boolean {
        return getBooleanValue("maintenance_mode_enabled")
    }

    override fun isConsentRequired(): Boolean {
        return getBooleanValue("ogury_consent_enabled")
    }

    override fun getPromotionBody(): String {
        return getStringValue("more_menu_promotion_body")
    }

    override fun getPromotionTitle(): String {
        return getStringValue("more_menu_promotion_title")
    }

    override fun getLicensesUrl(): String {
        return getStringValue("web_link_licenses")
    }

    override fun getTermsOfServiceUrl(): String {
        return getStringValue("web_link_terms")
    }

    override fun getPromotionLink(): String {
        return getStringValue("more_menu_promotion_link")
    }

    override fun isFyberOfferwallEnabled(): Boolean {
        return getBooleanValue("fyber_offerwall_enabled")
    }

    override fun secondaryOfferwallProvider(): Int {
        return getIntValue("fyber_offerwall_position")
    }

    override fun isTapjoyEnabled(): Boolean {
        return getBooleanValue("tapjoy_offerwall_enabled")
    }

    override fun getAppOpenAdNewUserHours(): Int {
        return getIntValue("app_open_ads_account_age_hours")
    }

    override fun getMaxDelaySeconds(): Int {
        return getIntValue("xmpp_connection_max_backoff")
    }

    override fun getRewardedAdPoolSize(): Int {
        return getIntValue("admob_num_preheat_videos")
    }

    /**
     * Reads the key once per manager and reuses the answer, so fetches after the first call do not
     * change it. With no instance, false is cached as well.
     */
    override fun isPersistentAdEnabled(): Boolean {
        if (cachedPersistentBanner == null) {
            cachedPersistentBanner = getBooleanValue("persistent_bottom_banner_enabled")
        }
        return cachedPersistentBanner!!
    }


    override fun getUpgradeMessage(): String {
        return getStringValue("app_update_string")
    }

    override fun isRecaptchaRequired(): Boolean {
        return getBooleanValue("nptn_settings_force_recaptcha")
    }

    override fun getNumberChangeLimit(userLocale: String): Int {
        return if (firebaseConfig != null) {
            // Builds a per-locale key: userLocale en_GB gives
            // nptn_settings_max_nptn_changes_en_gb.
            var key = "nptn_settings_max_nptn_changes_"
            key += userLocale.lowercase(Locale.ROOT)
            // Fall back to the default key when no value exists for this locale
            if (firebaseConfig!!.getValue(key).source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                getIntValue("nptn_settings_max_nptn_changes_default")
            } else {
                getIntValue(key)
            }
        } else {
            // Without an instance, getIntValue returns 0 for this key too.
            getIntValue("nptn_settings_max_nptn_changes_default")
        }
    }

    override fun registerListener(firebaseConfigurationListener: ScheduleListener) {
        LogHelper.logDebug()
        // The list allows duplicates, so a listener added twice is notified twice on each
        // successful fetch.
        listeners.add(firebaseConfigurationListener)
    }

    /** registerListener under the name the push scheduler uses. */
    fun addConfigListener(listener: ScheduleListener) = registerListener(listener)

    /**
     * After this, notifyListeners posts nothing until listeners are added again through registerListener.
     */
    override fun destroy() {
        // Clears the list while holding its monitor; add and remove in registerListener and
        // unregisterListener take no lock.
        synchronized(listeners) {
            listeners.clear()
        }
    }

    override fun unregisterListener(firebaseConfigurationListener: ScheduleListener) {
        LogHelper.logDebug()
        // remove deletes only the first matching entry, so a listener added twice stays registered
        // once.
        listeners.remove(firebaseConfigurationListener)
    }
}
