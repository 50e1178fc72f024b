/*
 * Runs the landing screen: a pager of intro pages plus buttons for social sign-up and username
 * login, each sending analytics events named after the current page. The fragment registers as an
 * account listener in onCreate and unregisters in onDestroy, which lets the country code fetch
 * report back through onCountryCodeRetrieved. The pager adapter depends on the country code, so
 * buildViewPager runs once a code is known and again whenever a code or location arrives.
 * getScreenName turns a page index into the name sent with the screenView, loginTap and
 * socialSignupTapped events.
 */
package com.gartabex.android.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import com.lorlavel.textplus.R
import com.neovisionaries.i18n.CountryCode
import com.gartabex.android.activity.LoginActivity
import com.gartabex.android.adapter.LandingPageAdapter
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.view.CirclePageIndicator
import com.gartabex.data.User
import com.gartabex.util.LogHelper
import app.session.SessionHolder
import app.inapp.InAppMessageManager
import location.CountryCodeListener
import app.accounts.Account
import app.accounts.CountryCodeFetcher
import java.util.HashMap
import java.util.Objects

class LandingPageFragment : SocialAuthenticationFragment(), CountryCodeListener {

    private var viewPager: ViewPager? = null
    private var mIndicator: CirclePageIndicator? = null
    private var loadingProgressBar: ProgressBar? = null

    private var firebaseAuthButton: Button? = null
    private var usernameLoginButton: Button? = null

    private var newAuthButtonContainer: View? = null

    private fun addListeners() {
        // Buttons are disabled briefly to ignore repeated taps
        firebaseAuthButton?.setOnClickListener {
            it.isEnabled = false
            // The re-enable is posted on the tapped view, so it runs on the main thread 500 ms
            // after the tap.
            it.postDelayed( { it.isEnabled = true }, 500)
            LogHelper.logDebug()
            presentSocialAuth()
        }

        usernameLoginButton?.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true}, 500)
            navigateLoginScreenScreen()
        }

        viewPager?.addOnPageChangeListener(viewPagerOnPageChangeListener)
    }

    private fun bindUIElements(rootView: View) {
        // The indicator, pager and progress bar are cast with as, so the layout must contain them.
        // The buttons and the container may be missing; they are then left null and skipped by the
        // ?. calls.
        mIndicator = rootView.findViewById<View>(R.id.indicator) as CirclePageIndicator
        viewPager = rootView.findViewById<View>(R.id.main_view_pager) as ViewPager
        loadingProgressBar = rootView.findViewById<View>(R.id.landing_progressbar) as ProgressBar
        firebaseAuthButton = rootView.findViewById<Button>(R.id.firebase_auth_button)
        usernameLoginButton = rootView.findViewById<Button>(R.id.username_login_button)
        newAuthButtonContainer = rootView.findViewById(R.id.new_auth_button_container)
    }

    private fun buildViewPager() {
        if (viewPager != null) {
            Objects.toString(countryCode)
            LogHelper.logDebug()
            // Each call builds a fresh adapter from the current countryCode, so a later country
            // code or location replaces the pages already shown.
            viewPager!!.adapter = LandingPageAdapter(countryCode, gartaBexAPI, activity)
            mIndicator!!.setViewPager(viewPager)
        }
    }

    private fun navigateLoginScreenScreen() {
        // The login activity starts before any tracking. With no pager or a negative index only
        // the event is skipped, not the navigation.
        startActivity(Intent(activity, LoginActivity::class.java))

        if (viewPager != null) {
            if (viewPager!!.getCurrentItem() < 0) {
                return
            }
            val eventParams = HashMap<String, String>()
            eventParams["screenname"] = getScreenName(viewPager!!.getCurrentItem())
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("loginTap", eventParams)
        }
    }

    private fun removeListeners() {
        // Undoes both registrations: the page listener added in addListeners and the account
        // listener added in onCreate.
        viewPager!!.removeOnPageChangeListener(viewPagerOnPageChangeListener)
        (gartaBexAPI.accountService as Account).removeListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (gartaBexAPI.accountService as Account).addListener(this)
        InAppMessageManager.getInstance().setReady(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_animated_landing_page_main, null)
        bindUIElements(rootView)

        newAuthButtonContainer?.visibility = View.VISIBLE

        // The settings store answers the user's country, else the SIM's, else US. A null result
        // would mean no country code is known yet: the fetch then runs on the account executor,
        // the progress bar stays visible, and the pages are built in onCountryCodeRetrieved.
        countryCode = gartaBexAPI.settingsStore.getCountryCode(gartaBexAPI.userService)

        if (countryCode == null) {
            val account = gartaBexAPI.accountService as Account
            account.executor.execute(CountryCodeFetcher(account))
        } else {
            loadingProgressBar!!.visibility = View.GONE
            buildViewPager()
        }

        // The page listener is attached only later, in addListeners, so the first page view is
        // tracked here. If countryCode was null the pager has no adapter yet, getCurrentItem
        // returns 0 and the event still goes out as landingPage.
        if (viewPager!!.getCurrentItem() == 0) {
            val eventParams = HashMap<String, String>()
            eventParams["screenname"] = getScreenName(viewPager!!.getCurrentItem())
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("screenView", eventParams)
        }

        addListeners()

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        LogHelper.logDebug()
        System.gc()
        removeListeners()
    }

    override fun onCountryCodeRetrieved(iso2LetterCountryCode: String) {
        try {
            // The enum lookup matches constant names exactly: "DE" yields CountryCode.DE, while
            // "de" or an unknown code throws and falls back to US.
            this.countryCode = CountryCode.valueOf(iso2LetterCountryCode)
        } catch (exception: Exception) {
            LogHelper.logError()
            this.countryCode = CountryCode.valueOf("US")
        }
        buildViewPager()
    }

    override fun presentSocialAuth() {
        val eventParams = HashMap<String, String>()
        eventParams["screenname"] = getScreenName(viewPager!!.getCurrentItem())
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("socialSignupTapped", eventParams)
        super.presentSocialAuth()
    }

    /**
     * A failed login only clears the registration and general progress dialogs, and the user stays
     * on the landing screen.
     */
    override fun onLoginFailed(errorCode: Int, reason: Int) {
        dismissDialog(TAG_DIALOG_PROGRESS_REGISTER)
        dismissDialog(TAG_DIALOG_PROGRESS)
    }

    override fun onLoggedOut(user: User?, reason: Int) {}

    override fun onLogoutFailed(errorCode: Int, reason: Int) {}

    /**
     * A location only triggers a rebuild with the country code already held; the location value
     * itself is not used.
     */
    fun onLocationReceived(location: Any) {
        buildViewPager()
    }

    /**
     * Pages 0 to 3 have fixed names. Page 4 is mvnoCo only when the country is US and signInPrompt
     * otherwise, and page 5 is also signInPrompt. Any other index falls back to landingPage. For
     * example, page 4 with CountryCode.DE gives signInPrompt.
     */
    private fun getScreenName(currentItem: Int): String {
        var screenName = "signInPrompt"
        when (currentItem) {
            0 -> return "landingPage"
            1 -> return "freePhoneCo"
            2 -> return "funPhoneCo"
            3 -> return "cloudPhoneCo"
            4 -> {
                if (countryCode == CountryCode.US) {
                    screenName = "mvnoCo"
                }
                return screenName
            }
            5 -> return screenName
            else -> return "landingPage"
        }
    }

    private val viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Fires on every page change once addListeners has run, so each swipe logs one screenView
        // for the newly selected page.
        override fun onPageSelected(currentItem: Int) {
            val eventParams = HashMap<String, String>()
            eventParams["screenname"] = getScreenName(currentItem)
            ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("screenView", eventParams)
        }
    }

    companion object {
        private const val TAG = "LandingPageFragment"
    }
}
