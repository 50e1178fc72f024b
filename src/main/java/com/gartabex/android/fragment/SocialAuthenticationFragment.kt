/*
 * Runs social sign-in for a fragment and turns its result into a backend registration and an
 * authenticated session. presentSocialAuth builds a FirebaseUI provider list and launches the
 * sign-in activity through signInLauncher, and the result comes back to onSignInResult. On
 * success, that method gets the Firebase ID token, may run a device fraud check first, and then
 * sends the token to registerSocialAuth with country, language and device data, passing this
 * fragment as the callback. onRegistrationSuccess logs a sign-up or login event and starts a
 * TpSocialAuthProvider with the same stored token, while onRegistrationFailed closes the progress
 * dialogs and picks an error dialog.
 */
package com.gartabex.android.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment

import app.ads4.AppInfo
import app.auth.BaseAuthProvider
import app.main.MainThreadExecutor
import com.google.firebase.FirebaseApp
import app.network.ServiceUrlBuilder
import app.auth.providers.FirebaseTokenProvider
import app.auth.providers.TpSocialAuthProvider
import app.session.SessionHolder
import app.auth2.FirebaseAuthUIAuthenticationResult

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.model.FlowParameters
import com.lorlavel.textplus.R
import com.google.firebase.auth.FirebaseAuth
import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult
import com.ipqualityscore.FraudEngine.MobileTracker
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult
import com.ipqualityscore.FraudEngine.Utilities.IPQualityScoreException
import com.neovisionaries.i18n.CountryCode
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.push.PushHelper
import com.gartabex.network.responses.DeviceListResponse
import com.gartabex.network.responses.RegistrationResponse
import com.gartabex.util.LogHelper

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Builds on BaseAuthenticationFragment, using its gartaBexAPI, its dialog helpers and its
 * registration callbacks, and overrides onCreateDialog, onRegistrationFailed and
 * onRegistrationSuccess.
 */
open class SocialAuthenticationFragment : BaseAuthenticationFragment() {
    /**
     * Built from a Handler on the main Looper and handed to TpSocialAuthProvider in
     * onRegistrationSuccess.
     */
    private val listenerRunnable = MainThreadExecutor(Handler(Looper.getMainLooper()))
    /**
     * Public and only read here; when it is null, makeSocialAuthRequest sends "US".
     */
    var countryCode: CountryCode? = null
    /**
     * Written by makeSocialAuthRequest and read back in onRegistrationSuccess, so the success
     * callback uses the token from the last request this instance made.
     */
    private var socialIdToken: String? = null
    private var providerId: String? = null
    /**
     * Set when a successful sign-in result starts processing. This file clears it in
     * onRegistrationFailed and on the branches where the fragment is found detached during the
     * fraud check.
     */
    private var isRegistrationInProgress = false
    /**
     * Registered in a property initializer so it happens while the fragment is being constructed,
     * which the Activity Result API requires before the fragment starts.
     */
    private val signInLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(FirebaseAuthUIActivityResultContract()) { res ->
        onSignInResult(res)
    }

    private fun onSignInResult(result: FirebaseAuthUIAuthenticationResult) {
        // Drops any further sign-in result while a token fetch, fraud check or registration
        // request from an earlier result is still running.
        if (isRegistrationInProgress) return
        // Needs both RESULT_OK and a signed-in Firebase user; anything else goes to the error
        // branch below.
        if (result.resultCode == Activity.RESULT_OK && FirebaseAuth.getInstance().currentUser != null) {
            isRegistrationInProgress = true
            val firAuth = FirebaseAuth.getInstance()
            // This progress dialog stays up until onRegistrationFailed dismisses it or the base
            // class handles success.
            showDialog(TAG_DIALOG_PROGRESS)
            val firUser = firAuth.currentUser!!
            // The first linked provider id other than the backend's own "firebase" entry is kept
            // as the "platform" value in the success analytics event.
            providerId = firUser.providerData.firstOrNull { it.providerId != "firebase" }?.providerId
            // With forceRefresh false, Firebase returns the cached ID token unless it has expired.
            // Tying the listener to the activity stops it from firing after that activity stops.
            firUser.getIdToken(false).addOnCompleteListener(requireActivity()) { task ->
                if (isAdded) {
                    if (task.isSuccessful) {
                        // A remote config switch decides whether the token goes straight to the
                        // backend or through the fraud check first.
                        if (gartaBexAPI.remoteConfigService.isFraudCheckEnabled()) {
                            // Screen the device for fraud before sending the token
                            GlobalScope.launch {
                                try {
                                    // Tags the fraud check with the Firebase uid so its result can
                                    // be matched to this user.
                                    MobileTracker.addCustomVariable("firID", firUser.uid)
                                    MobileTracker.performFraudCheck(object : OnMobileTrackerResult() {
                                        override fun onResult(result: MobileTrackerResult) {
                                            LogHelper.logDebug()
                                            // The fragment can detach while the check runs, so the
                                            // flag is cleared and no request is sent.
                                            if (!isAdded) {
                                                isRegistrationInProgress = false
                                                return
                                            }
                                            // The score must be strictly below the threshold. With
                                            // a threshold of 75, a score of 74.9 proceeds, and a
                                            // score of 75 fails with code 6010.
                                            if (result.fraudScore.toFloat() < gartaBexAPI.remoteConfigService.fraudScoreThreshold) {
                                                makeSocialAuthRequest(task.result.token)
                                            } else {
                                                // 6010 is neither 6005 nor 6006, so
                                                // onRegistrationFailed passes it on to the base
                                                // class.
                                                onRegistrationFailed(6010, -1)
                                            }
                                        }
                                    })
                                } catch (e: IPQualityScoreException) {
                                    ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("ipqs_error", hashMapOf("note" to (e.message ?: "unknown")))
                                    // When the fraud library throws, the error is logged and
                                    // registration goes ahead without a score.
                                    if (isAdded) makeSocialAuthRequest(task.result.token) else isRegistrationInProgress = false
                                }
                            }
                        } else makeSocialAuthRequest(task.result.token)
                    } else {
                        // A failed ID-token fetch is reported as 5001, with -1 because there is no
                        // provider error code.
                        onRegistrationFailed(5001, -1)
                    }
                }
            }
        } else {
            // When idpResponse is null, nothing is shown and the flag is left unchanged.
            if (result.idpResponse != null && isAdded) {
                // Uses the FirebaseUI error code when there is one, and -1 otherwise.
                val registrationFailedErrorCode = result.idpResponse!!.error?.errorCode ?: -1
                onRegistrationFailed(5001, registrationFailedErrorCode)
            }
        }
    }

    /**
     * Collects the app code, app version, push device id and push token, and returns whatever
     * createDevice builds from them. requireActivity throws if the fragment is not attached.
     */
    fun getDevice(): DeviceListResponse.Device {
        val service = gartaBexAPI.userService
        val appCode = AppInfo.getAppCode(requireActivity())
        val appVersion = AppInfo.getAppVersion(requireActivity())
        val deviceId = PushHelper.getDeviceId()
        val pushToken = PushHelper.getPushToken()
        return service.createDevice(appCode, appVersion, deviceId, pushToken)
    }

    fun makeSocialAuthRequest(socialIdToken: String?) {
        // Stored so onRegistrationSuccess can give the same token to FirebaseTokenProvider.
        this.socialIdToken = socialIdToken
        val service = gartaBexAPI.userService
        val country = countryCode?.toString() ?: "US"
        // This is the locale's toString form, such as "en_US", not a language tag.
        val language = resources.configuration.locale.toString()
        // This fragment receives the update's success or failure callbacks.
        val device = getDevice()
        service.registerSocialAuth(this.socialIdToken, country, language, "gartabex", device, this)
    }

    /**
     * The two email-taken tags produce dialogs with the same text and buttons that differ only in
     * dialog id, 400 or 401; every other tag goes to the base class.
     */
    override fun onCreateDialog(tag: String): DialogFragment? =
        when {
            tag == FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX ->
                GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_EMAIL_TAKEN_GARTABEX,
                    getString(R.string.error_message_registration_failed_email_in_use),
                    getString(R.string.email_in_use_title),
                    getString(R.string.button_dismiss),
                    getString(R.string.sign_in)
                )

            tag == FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS ->
                GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_EMAIL_TAKEN_TEXTPLUS,
                    getString(R.string.error_message_registration_failed_email_in_use),
                    getString(R.string.email_in_use_title),
                    getString(R.string.button_dismiss),
                    getString(R.string.sign_in)
                )

            else -> super.onCreateDialog(tag)
        }

    /**
     * The in-progress flag is cleared and both progress dialogs are dismissed before routing, so a
     * later sign-in result is accepted again.
     */
    override fun onRegistrationFailed(errorCode: Int, registrationFailedErrorCode: Int) {
        isRegistrationInProgress = false
        dismissDialog(TAG_DIALOG_PROGRESS_REGISTER)
        dismissDialog(TAG_DIALOG_PROGRESS)
        when (errorCode) {
            // 6006 and 6005 each show their own email-taken dialog, and every other code uses the
            // base class's handling.
            6006 ->
                showDialog(FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX)

            6005 ->
                showDialog(FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS)

            else -> super.onRegistrationFailed(errorCode, registrationFailedErrorCode)
        }
    }

    override fun onRegistrationSuccess(response: RegistrationResponse) {
        // The base class handles the response first; then this override adds analytics and starts
        // session auth.
        super.onRegistrationSuccess(response)
        // A 201 response counts as a new account, so it logs socialSignUpSuccess; any other code,
        // for example 200, logs socialLoginSuccess.
        val wasRegistered = response.getResponseCode() == 201
        val props = HashMap<String, String>()
        // Falls back to "unknown" when the user had no linked provider other than "firebase".
        props["platform"] = providerId ?: "unknown"
        if (wasRegistered) {
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("socialSignUpSuccess", props)
        } else {
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("socialLoginSuccess", props)
        }
        // Saved in the inherited field so base-class code can tell sign-up from login.
        wasThereUserRegistration = wasRegistered
        val socialTokenProvider = FirebaseTokenProvider()
        // This is the same token that makeSocialAuthRequest stored and sent to registerSocialAuth.
        socialTokenProvider.accessToken = socialIdToken
        val authProvider: BaseAuthProvider = TpSocialAuthProvider(listenerRunnable, ServiceUrlBuilder(), gartaBexAPI.settingsStore, socialTokenProvider)
        // The fragment is added as a listener and the provider is registered before scheduleAuth,
        // so any events that auth raises reach this fragment.
        authProvider.addListener(this)
        gartaBexAPI.setAuthListenerRegistry(authProvider)
        authProvider.scheduleAuth()
    }

    /**
     * Google and Apple are always offered, and Microsoft and Yahoo are added only when their
     * remote config flags are on. The method is open so subclasses can change the flow.
     */
    open fun presentSocialAuth() {
        val providers = arrayListOf<AuthUI.IdpConfig>(
            AuthUI.IdpConfig.GoogleBuilder().build(),
            AuthUI.IdpConfig("apple.com", Bundle().apply {
                // Throws IllegalArgumentException when the id is in neither list of supported providers.
                // The same check guards each generic OAuth entry below.
                if (!AuthUI.SUPPORTED_PROVIDERS.contains("apple.com") && !AuthUI.SUPPORTED_OAUTH_PROVIDERS.contains("apple.com")) {
                    // The exception escapes presentSocialAuth, so no sign-in screen is launched.
                    throw IllegalArgumentException("Unknown provider: apple.com")
                }
                putString("generic_oauth_provider_id", "apple.com")
                putString("generic_oauth_provider_name", "Apple")
                putInt("generic_oauth_button_id", R.layout.fui_idp_button_apple)
            })
        )
        // Uses the same generic OAuth Bundle keys as the Apple entry, with Microsoft's id, name
        // and button layout.
        if (gartaBexAPI.remoteConfigService.isMicrosoftSignInEnabled()) providers.add(AuthUI.IdpConfig("microsoft.com", Bundle().apply {
            if (!AuthUI.SUPPORTED_PROVIDERS.contains("microsoft.com") && !AuthUI.SUPPORTED_OAUTH_PROVIDERS.contains("microsoft.com")) {
                throw IllegalArgumentException("Unknown provider: microsoft.com")
            }
            putString("generic_oauth_provider_id", "microsoft.com")
            putString("generic_oauth_provider_name", "Microsoft")
            putInt("generic_oauth_button_id", R.layout.fui_idp_button_microsoft)
        }))
        // Uses the same Bundle keys again, for Yahoo.
        if (gartaBexAPI.remoteConfigService.isYahooSignInEnabled()) providers.add(AuthUI.IdpConfig("yahoo.com", Bundle().apply {
            if (!AuthUI.SUPPORTED_PROVIDERS.contains("yahoo.com") && !AuthUI.SUPPORTED_OAUTH_PROVIDERS.contains("yahoo.com")) {
                throw IllegalArgumentException("Unknown provider: yahoo.com")
            }
            putString("generic_oauth_provider_id", "yahoo.com")
            putString("generic_oauth_provider_name", "Yahoo")
            putInt("generic_oauth_button_id", R.layout.fui_idp_button_yahoo)
        }))

        // Uses the AuthUI bound to the default FirebaseApp; its app supplies both the theme check
        // context and the intent's app name.
        val authUI = AuthUI.getInstance(FirebaseApp.getInstance())
        val availableProviders = ArrayList<AuthUI.IdpConfig>()
        if (providers.size == 1 && providers[0].providerId == "anonymous") {
            throw IllegalStateException("Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.")
        }
        availableProviders.clear()
        // Copies the providers in order and rejects any entry equal to one already added, so each
        // provider id appears only once.
        for (config in providers) {
            if (availableProviders.contains(config)) {
                throw IllegalArgumentException("Each provider can only be set once. ${config.providerId} was set twice.")
            }
            availableProviders.add(config)
        }

        // The sign-in theme must be a style resource
        val themeContext = authUI.app.applicationContext
        try {
            // getResourceTypeName throws NotFoundException for an unknown id, and the catch below
            // turns that into the same IllegalArgumentException as a non-style id.
            if ("style" != themeContext.resources.getResourceTypeName(R.style.tp_firebase_auth_ui_theme)) {
                throw IllegalArgumentException("theme identifier is unknown or not a style definition")
            }
        } catch (e: Resources.NotFoundException) {
            throw IllegalArgumentException("theme identifier is unknown or not a style definition")
        }
        // If the list were empty, email sign-in would be offered as the only method.
        if (availableProviders.isEmpty()) {
            availableProviders.add(AuthUI.IdpConfig.EmailBuilder().build())
        }

        val intentApp = authUI.app
        val intentContext = intentApp.applicationContext
        val appName = intentApp.name
        // FlowParameters takes the app name, the provider list, the theme, the landing logo, the
        // terms and privacy URLs and a set of positional flags; the argument order must match its
        // constructor.
        val signInIntent = KickoffActivity.createIntent(
            intentContext,
            FlowParameters(
                appName, availableProviders, null, R.style.tp_firebase_auth_ui_theme, R.drawable.landing_page_gartabex,
                "https://www.messenger.example/terms-of-use/#Usage", "https://www.messenger.example/privacy-policy/",
                true, true, false, true, false, null, null, null
            )
        )

        // The result comes back through signInLauncher to onSignInResult.
        signInLauncher.launch(signInIntent)
    }

    /**
     * Holds the fragment tags and dialog ids that onRegistrationFailed and onCreateDialog share
     * for the two email-taken dialogs.
     */
    companion object {
        private val TAG = "SocialAuthenticationFragment"
        private const val FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX"
        private const val ID_DIALOG_ERROR_EMAIL_TAKEN_GARTABEX = 400
        private const val FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS = "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_EMAIL_TAKEN_TEXTPLUS"
        private const val ID_DIALOG_ERROR_EMAIL_TAKEN_TEXTPLUS = 401
    }

    private val TAG = "SocialAuthenticationFragment"
}
