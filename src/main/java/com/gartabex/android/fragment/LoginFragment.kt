/*
 * Runs a password login screen. After each edit, the username and password fields enable the login
 * button when both are non-empty, and a button tap or the keyboard Done action starts an attempt.
 * startEmailLogin turns phone-like usernames into E.164 and builds a fresh TpAuthProvider that
 * holds the credentials. It installs the provider on gartaBexAPI, then either schedules auth at
 * once or first runs a fraud check whose FraudCheckCallback decides the outcome. While created,
 * the fragment sits in the account service's listener list for country-code updates; every change
 * to that list is synchronized on it.
 */
package com.gartabex.android.fragment

import app.accounts.Account
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.auth.providers.CasstTokenProvider
import app.auth.providers.TpAuthProvider
import com.lorlavel.textplus.R
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ipqualityscore.FraudEngine.MobileTracker
import com.ipqualityscore.FraudEngine.Utilities.IPQualityScoreException
import com.gartabex.android.activity.PasswordRecoverActivity
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.util.LogHelper
import com.gartabex.util.PhoneNumberHelper
import com.gartabex.util.StringUtils
import app.ads4.KeyboardUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import location.CountryCodeListener
import app.account.PendingLogin
import app.main.MainThreadExecutor
import app.network.ServiceUrlBuilder
import app.session.SessionHolder
import java.util.Locale

/**
 * LoginFragment lets people log in with email/username or phone number and password.
 */
class LoginFragment : BaseAuthenticationFragment(), View.OnClickListener, CountryCodeListener {

    /**
     * Holds the upper-cased ISO code from the latest onCountryCodeRetrieved call and stays null
     * until the first one arrives.
     */
    private var iso2LetterCountryCode: String? = null

    /**
     * These views are null until onCreateView assigns them. The listeners and the read helpers
     * dereference them with !!, so they must only run after the view exists.
     */
    private var viewUserName: EditText? = null
    private var viewPassword: EditText? = null
    private var viewLoginBtn: Button? = null
    private var viewProfileIcon: ImageView? = null
    private var viewPasswordIcon: ImageView? = null

    override fun onCreate(oldState: Bundle?) {
        super.onCreate(oldState)
        // Register for country code updates
        val account = gartaBexAPI.accountService as Account
        // onDestroy takes the same lock, so adding and removing this fragment never interleave.
        // The contains check keeps a second onCreate on this instance from registering it twice.
        synchronized(account.listeners) {
            if (!account.listeners.contains(this)) {
                account.listeners.add(this)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {

        val loginView = inflater.inflate(R.layout.fragment_login, null)
        viewUserName = loginView.findViewById<View>(R.id.email) as EditText
        viewPassword = loginView.findViewById<View>(R.id.password) as EditText
        viewLoginBtn = loginView.findViewById<View>(R.id.login_btn) as Button
        viewLoginBtn!!.setOnClickListener(this)
        viewProfileIcon = loginView.findViewById<View>(R.id.profile_icon) as ImageView
        viewPasswordIcon = loginView.findViewById<View>(R.id.password_icon) as ImageView

        val tapHere = loginView.findViewById<View>(R.id.tap_here_textView) as TextView
        // fromHtml renders the markup held in the string resource, so the text shows with
        // formatting instead of raw tags.
        tapHere.text = Html.fromHtml(getString(R.string.trouble_logging_in_text))
        tapHere.setOnClickListener(this)
        (loginView.findViewById<View>(R.id.ad_opt_out_textView) as TextView).setOnClickListener(this)

        // newInstance writes this argument only for a non-empty username, so an absent or empty
        // value leaves the field blank.
        if (!TextUtils.isEmpty(requireArguments().getString(ARG_LOGIN_USERNAME))) {
            viewUserName!!.setText(requireArguments().getString(ARG_LOGIN_USERNAME))
        }
        initViewListeners()
        // Both branches focus the username field. Low-density screens keep the keyboard hidden;
        // all other densities show it.
        if (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            viewUserName!!.requestFocus()
            KeyboardUtils.setKeyboardVisible(activity, viewUserName, false)
        } else {
            viewUserName!!.requestFocus()
            KeyboardUtils.setKeyboardVisible(activity, viewUserName, true)
        }

        return loginView
    }

    override fun onDestroy() {
        super.onDestroy()
        val account = gartaBexAPI.accountService as Account
        synchronized(account.listeners) {
            account.listeners.remove(this)
        }
    }

    /**
     * Must run after onCreateView has assigned the views, because every handler here dereferences
     * them.
     */
    private fun initViewListeners() {
        val editTextListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // One watcher serves both fields, so the button state is recomputed after an edit
                // in either of them.
                viewLoginBtn!!.isEnabled = !TextUtils.isEmpty(readPassword()) && !TextUtils.isEmpty(readUsername())
            }
        }

        viewUserName!!.addTextChangedListener(editTextListener)
        viewPassword!!.addTextChangedListener(editTextListener)

        viewUserName!!.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                viewProfileIcon!!.setImageResource(R.drawable.profile_icon_selected)
                val typedValue = IntArray(1)
                typedValue[0] = com.zalnomex.gif.R.attr.colorPrimary
                // The styled-attribute lookup resolves the theme's colorPrimary. If it cannot be
                // resolved, getColor falls back to next_plus_accent. The array is recycled before
                // the tint is applied.
                val array = requireContext().obtainStyledAttributes(typedValue)
                var color = ContextCompat.getColor(requireContext(), R.color.next_plus_accent)
                color = array.getColor(0, color)
                array.recycle()
                viewProfileIcon!!.setColorFilter(color)
            } else {
                viewProfileIcon!!.setImageResource(R.drawable.profile_icon_default)
                viewProfileIcon!!.clearColorFilter()
            }
        }

        // Mirrors the username focus handling for the password icon, using the same color lookup.
        viewPassword!!.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                viewPasswordIcon!!.setImageResource(R.drawable.password_icon_selected)
                val typedValue = IntArray(1)
                typedValue[0] = com.zalnomex.gif.R.attr.colorPrimary
                val array = requireContext().obtainStyledAttributes(typedValue)
                var color = ContextCompat.getColor(requireContext(), R.color.next_plus_accent)
                color = array.getColor(0, color)
                array.recycle()
                viewPasswordIcon!!.setColorFilter(color)
            } else {
                viewPasswordIcon!!.setImageResource(R.drawable.password_icon_default)
                viewPasswordIcon!!.clearColorFilter()
            }
        }

        // Done hides the keyboard and starts the login, and returning true consumes the action.
        // Any other action returns false so default handling continues.
        viewPassword!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.setKeyboardVisible(this@LoginFragment.activity, viewPassword, false)
                startEmailLogin()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun startEmailLogin() {
        // With either field empty nothing happens: no dialog, no provider, no request.
        if (!TextUtils.isEmpty(readUsername()) && !TextUtils.isEmpty(readPassword())) {
            // The progress dialog is shown before the credentials and provider are built.
            showDialog(TAG_DIALOG_PROGRESS)

            val password = readPassword()
            val credentials = PendingLogin(password)

            // Phone-like input is parsed against the stored country ISO and sent in E.164 form,
            // for example "+15551234567". If parsing fails, the input is sent as typed.
            if (PhoneNumberHelper.isValidPhoneString(readUsername())) {
                try {
                    // The region for parsing is the alpha-2 code from settingsStore, not the
                    // iso2LetterCountryCode field.
                    val phoneNumber = PhoneNumberUtil.getInstance().parse(readUsername(), this.gartaBexAPI.settingsStore.getCountryCode(this.gartaBexAPI.userService).alpha2)
                    credentials.username = PhoneNumberHelper.formatE164(phoneNumber)
                } catch (e: NumberParseException) {
                    e.localizedMessage
                    LogHelper.logDebug()
                    credentials.username = readUsername()
                }

            } else {
                credentials.username = readUsername()
            }

            // A new provider is built on every attempt and installed on gartaBexAPI before auth is
            // scheduled. The fraud callback and the error path both reach it through
            // gartaBexAPI.authProvider.
            val authProvider = TpAuthProvider(MainThreadExecutor(Handler()), ServiceUrlBuilder(), this.gartaBexAPI.settingsStore, CasstTokenProvider())
            // The fragment registers as a listener on this provider, so results of the attempt
            // come back to it.
            authProvider.addListener(this)

            authProvider.pendingLogin = credentials
            gartaBexAPI.setAuthListenerRegistry(authProvider)

            // Remote config decides whether the fraud check runs before auth. Either way, auth is
            // scheduled on gartaBexAPI.authProvider.
            if (gartaBexAPI.remoteConfigService.isLegacyAuthFraudCheckEnabled()) {
                // GlobalScope is not tied to the fragment's lifecycle, and the callback keeps a
                // reference to this fragment until the check reports.
                GlobalScope.launch {
                    try {
                        // Only the output of StringUtils.hashString for the chosen username is
                        // passed to the tracker, under the key usernameHash.
                        MobileTracker.addCustomVariable("usernameHash", StringUtils.hashString(credentials.username))
                        // FraudCheckCallback receives the score and either fails the login through
                        // onLoginFailed or schedules auth.
                        MobileTracker.performFraudCheck(FraudCheckCallback(this@LoginFragment))
                    } catch (e: IPQualityScoreException) {
                        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("ipqs_error", hashMapOf("note" to (e.message ?: "unknown")))
                        // A tracker exception is reported as an ipqs_error event, with "unknown"
                        // when the message is null. Auth then proceeds without a score, so a
                        // tracker failure does not block the login.
                        gartaBexAPI.authProvider.scheduleAuth()
                    }
                }
            } else {
                // With the check disabled, auth is scheduled at once on the provider installed
                // above.
                gartaBexAPI.authProvider.scheduleAuth()
            }
        }
    }

    override fun onClick(v: View) {

        // Both tracked events carry the same screenname parameter.
        val eventParams = HashMap<String, String>()
        eventParams.put("screenname", "Login")
        when (v.id) {

            R.id.login_btn -> {
                // The loginAttempt event is tracked after startEmailLogin returns, even when empty
                // fields made it do nothing.
                startEmailLogin()
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("loginAttempt",eventParams)
            }

            // Opens the device's system settings screen.
            R.id.ad_opt_out_textView -> startActivity(Intent(Settings.ACTION_SETTINGS))

            R.id.tap_here_textView -> {
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("forgotTap",eventParams)
                val recoverPasswordIntent = Intent(activity, PasswordRecoverActivity::class.java)
                // The typed username goes to password recovery only when non-empty; otherwise the
                // activity starts without the extra.
                if (!TextUtils.isEmpty(viewUserName!!.text.toString())) {
                    recoverPasswordIntent.putExtra("com.gartabex.gartabex.USERNAME", viewUserName!!.text.toString())
                }
                startActivity(recoverPasswordIntent)
            }

            else -> {
            }
        }
    }

    /**
     * Returns the raw text without trimming, so a whitespace-only entry counts as non-empty in
     * every emptiness check.
     */
    private fun readPassword(): String {
        return viewPassword!!.text.toString()
    }

    private fun readUsername(): String {
        return viewUserName!!.text.toString()
    }


    /**
     * Upper-cases with the default locale, for example "gb" becomes "GB".
     */
    override fun onCountryCodeRetrieved(iso2LetterCountryCode: String) {
        this.iso2LetterCountryCode = iso2LetterCountryCode.uppercase(Locale.getDefault())
    }

    fun onLocationReceived(location: Any) {
    }

    companion object {

        private const val TAG = "LoginFragment"
        private const val ARG_PLATFORM = "com.gartabex.android.fragment.ARG_PLATFORM"
        /**
         * Key shared by newInstance, which writes the username, and onCreateView, which reads it
         * back to prefill the field.
         */
        private const val ARG_LOGIN_USERNAME = "com.gartabex.android.fragment.ARG_LOGIN_USERNAME"
        private const val SOCIAL_LOGIN_ENABLED = false

        /**
         * A null or empty username is left out of the arguments. The push flag is always written,
         * even when false.
         */
        fun newInstance(username: String?, isFromPush: Boolean) : LoginFragment {
            val loginFragment = LoginFragment()
            val arguments = Bundle()
            if (!TextUtils.isEmpty(username)){
                arguments.putString(LoginFragment.ARG_LOGIN_USERNAME, username)
            }
            arguments.putBoolean("com.lorlavel.gartabex.IS_FROM_PUSH", isFromPush)
            loginFragment.arguments = arguments
            return loginFragment

        }

    }


}
