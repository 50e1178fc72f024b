/*
 * Hosts the main tabbed screen: a view pager of home fragments under a themed sliding tab strip, a
 * floating action button that opens a small compose menu, and a persistent banner ad. onCreate
 * builds the pager and adapter before anything reads them, then wires the tabs, views and FAB in
 * that order. Intent extras choose the starting page and the communication sub tab, both at
 * creation and in onNewIntent. Fragments are looked up by tab index through the adapter's
 * registered fragments, and Rx subscriptions are handed to addToDisposables. onResume rechecks the
 * rate-us rules, refreshes badges and loads the banner, which onPause resets; dialogs are built by
 * integer id in getDialogById and shown through showFragmentDialog.
 */
package com.gartabex.android.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.lorlavel.textplus.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.gartabex.android.BaseGartabexApplication
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.adapter.DefaultHomeActivityPagerAdapter
import com.gartabex.android.adapter.HomeActivityPagerAdapter
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.communication.CommunicationTabFragment
import com.gartabex.android.fragment.ContactsFragment
import com.gartabex.android.fragment.GroupTypeChooserFragment
import com.gartabex.android.fragment.MoreFragment
import com.gartabex.android.fragment.MyNumberFragment
import com.gartabex.android.fragment.GartaBexCustomDialogFragment
import com.gartabex.android.fragment.RateFragmentDialog
import com.gartabex.android.fragment.RecaptchaFragmentDialog
import com.gartabex.android.fragment.TopUpFragments
import com.gartabex.android.util.MvnoUtil
import com.gartabex.android.util.PermissionsUtil
import com.gartabex.android.view.FontableTextView
import com.gartabex.android.view.SlidingTabLayout
import com.gartabex.android.view.SlidingTabStrip
import com.gartabex.data.User
import com.gartabex.util.LogHelper
import com.gartabex.util.ThemeAttributes
import com.ogury.cm.OguryChoiceManager
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

import app.ads.banner.BannerAdAdapter
import app.ads.banner.BannerAdAdapterImpl
import app.session.SessionHolder
import rewards.earning.EarningServiceImpl
import app.ads4.AdStartupHelper
import app.ads4.AppInfo
import app.ads4.ConsentDialogCallback
import app.ads4.KeyboardUtils
import helpers.OpenSettingsListener
import app.inapp.InAppMessageManager
import listeners.FABAndActionInterface
import listeners.NextPlusUserListener
import app.services.AppServices
import app.settings.SettingsStore

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Objects

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements FABAndActionInterface; the overrides near the end expose FAB visibility and the
 * shared ActionMode to whatever holds this activity through that interface.
 */
class HomeActivity : BaseConnectingActivity(), FABAndActionInterface, View.OnClickListener {
    /**
     * Created in setupViewPager during onCreate; every pager!! below assumes onCreate got past the
     * relog check.
     */
    private var pager: ViewPager? = null
    /**
     * Current contextual action mode, set and read through the interface overrides, and finished
     * whenever another page is selected.
     */
    private var actionMode: ActionMode? = null
    /**
     * Main-looper handler used to post the top-up tab selected and deselected runnables so they
     * run after the page-change callback returns.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned in setSlidingTab; updateBadge reads its first child, so badges can only be set
     * after that.
     */
    private var mSlidingTabLayout: SlidingTabLayout? = null
    @JvmField
    var homeActivityPagerAdapter: HomeActivityPagerAdapter? = null
    private val isEarningInit = false
    /**
     * Created in onCreate, bound to views in bindUIElements, loaded in onResume, reset in onPause
     * and destroyed in onDestroy.
     */
    private var bannerAdAdapter: BannerAdAdapter? = null
    /**
     * All six animations are loaded once in bindUIElements and replayed by animateFAB.
     */
    private var fabFadeInAnimation: Animation? = null
    private var fabFadeOutAnimation: Animation? = null
    private var fabOpenAnimation: Animation? = null
    private var fabCloseAnimation: Animation? = null
    private var fabRotateForwardAnimation: Animation? = null
    private var fabRotateBackwardAnimation: Animation? = null
    /**
     * Main FAB; the two compose buttons below are the menu it opens on the communications tab.
     */
    private var floatingActionButton: FloatingActionButton? = null
    private var composeGroupMessageFloatingActionButton: FloatingActionButton? = null
    private var composeMessageFloatingActionButton: FloatingActionButton? = null
    /**
     * Dimmed backdrop shown behind the open FAB menu; tapping it closes the menu again.
     */
    private var fabBackGround: View? = null
    /**
     * True while the compose menu is open; animateFAB flips it, and onBackPressed, onResume and
     * onDestroy read or reset it.
     */
    private var isFabOpen = false
    /**
     * Labels animated together with the compose buttons when the menu opens or closes.
     */
    private var composeMessageLabelTextView: TextView? = null
    private var composeGroupMMSLabelTextView: TextView? = null

    // Rate us util
    val rateUsUtil = AdStartupHelper()
    /**
     * Saved to and restored from ARG_IS_OVERLAY_SHOWN across recreation.
     */
    private var isInviteOverLayShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        setAppTheme()
        super.onCreate(savedInstanceState)

        // When a relog is needed, setup stops here and leaves every view field and the banner
        // adapter null.
        if (isRelogNeeded()) {
            return
        }
        setContentView(R.layout.activity_home)
        setWindowContentOverlayCompat()
        // Must exist before bindUIElements, which binds it to the content view, and before
        // observeEarningReady refreshes it.
        bannerAdAdapter = BannerAdAdapterImpl(this, gartaBexAPI, "list_view")

        // Created first because setPagerDefaultLocation, handleIntents and setSlidingTab all
        // dereference the pager and its adapter.
        pager = setupViewPager()
        // Keeps up to two pages on each side of the current one alive.
        pager!!.offscreenPageLimit = 2
        setupActionBar(pager!!)
        // Restored or default page first; handleIntents runs after it, so a NAVIGATE extra
        // overrides the page chosen here.
        setPagerDefaultLocation(savedInstanceState)
        handleIntents(savedInstanceState)
        handleLogin()
        setSlidingTab()
        // Must precede setFloatingActionButton, which reads the fabBackGround assigned in
        // bindUIElements.
        bindUIElements()
        setFloatingActionButton()

        // The earning service must be an EarningServiceImpl for this cast; a null ready state
        // skips the banner refresh hook.
        val earningServiceImpl = gartaBexAPI.earningService as EarningServiceImpl
        earningServiceImpl.getReadyState()?.let { readyState -> observeEarningReady(readyState) }

        // A request to show the conversation chooser clicks the compose button, which runs
        // animateFAB and starts ComposeActivity; the extra is cleared on the intent first so a
        // later read of it does not repeat the click.
        intent?.let { it ->
            val shouldShowConversationChooser = it.getBooleanExtra(INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER, false)
            LogHelper.logDebug()
            if (shouldShowConversationChooser) {
                it.putExtra(INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER, false)
                composeMessageFloatingActionButton!!.performClick()
            }
        }

        // Delivers this activity once to the subscriber on an IO-scheduler thread; the
        // subscription is kept with the activity's disposables.
        addToDisposables(Observable.just(this@HomeActivity).observeOn(Schedulers.io()).subscribe(com.zalnomex.core.contentmanagement.ResponseConsumerSwitch.handler5))
        val app = application as GartaBexApplication
        // The application's billing client observes this activity's lifecycle.
        lifecycle.addObserver(app.billingClient)

        // On API levels above 26 the in-app message manager is marked not ready.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            InAppMessageManager.getInstance().setReady(false)
        }
        // Consent Flow
        if (gartaBexAPI.remoteConfigService.isConsentRequired()) {
            // When consent is required the Ogury SDK is started with the asset key and asked for a
            // choice; ConsentDialogCallback is given the device registrar and this activity.
            val flow = app.deviceRegistrar
            val oguryConfig: OguryConfiguration = OguryConfiguration.Builder(this@HomeActivity, getString(R.string.ogury_asset_key)).build()
            Ogury.start(oguryConfig)
            OguryChoiceManager.ask(this@HomeActivity, ConsentDialogCallback(flow, this@HomeActivity))
        } else {
            // Without a consent requirement the device registrar is completed right away.
            app.deviceRegistrar.complete(this@HomeActivity, gartaBexAPI.remoteConfigService.isConsentRequired())
        }
    }

    /**
     * This method will setup default location of the pager.
     *
     * @param savedInstanceState that will contain the saved location if it exist or null otherwise on the fragment action bar.
     */
    private fun setPagerDefaultLocation(savedInstanceState: Bundle?) {
        // With saved state both keys are optional and a missing one keeps the current value;
        // initCommunicationTab runs only on a fresh start.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CURRENT_INDEX_TAB)) {
                val tab = savedInstanceState.getInt(CURRENT_INDEX_TAB)
                pager!!.setCurrentItem(tab)
            }
            if (savedInstanceState.containsKey(ARG_IS_OVERLAY_SHOWN)) {
                isInviteOverLayShown = savedInstanceState.getBoolean(ARG_IS_OVERLAY_SHOWN)
            }
        } else {
            // Fresh start selects the communications page (index 2); its sub tab is initialised
            // now only if the adapter has already registered that fragment.
            pager!!.currentItem = TAB_COMMUNICATIONS
            (homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment?)
                    ?.let { comTab: CommunicationTabFragment -> initCommunicationTab(comTab) }
        }
    }

    /**
     * This method will check if there is an Intent received from android that has a
     * TAB extra information that indicate what to be selected TAB when starting
     * the HomeActivity.
     *
     * @param savedInstanceState Previous state bundle. Can be used for state recovery.
     */
    private fun handleIntents(savedInstanceState: Bundle?) {
        // Only launch intents with extras are considered; a NAVIGATE extra selects the page and,
        // for conversations or calls, the communication sub tab.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey(GARTABEX_INT_NAVIGATE)) {
                var intentTab = intent.getIntExtra(GARTABEX_INT_NAVIGATE, TAB_TOP_UP)
                LogHelper.logDebug()
                // Worked values: NAVIGATE=1 gives sub tab 0 and page 2; NAVIGATE=2 with a
                // microphone gives sub tab 1 and page 2; without a microphone NAVIGATE=2 still
                // selects page 2 but sets no sub tab.
                if (intentTab == TAB_CONVERSATIONS || BaseGartabexApplication.hasMicrophone && intentTab == TAB_CALLS) {
                    val indexCommunicationTab = if (intentTab == TAB_CONVERSATIONS) 0 else 1
                    intentTab = TAB_COMMUNICATIONS
                    // If the communications fragment is not registered yet, the sub tab is applied
                    // later by setCommunicationTabWhenReady.
                    val comTab = homeActivityPagerAdapter!!.getRegisteredFragment(intentTab) as CommunicationTabFragment?
                    if (comTab != null) {
                        setCommunicationTab(indexCommunicationTab, comTab)
                    } else {
                        setCommunicationTabWhenReady(indexCommunicationTab)
                    }
                }
                pager!!.currentItem = intentTab
            }
            // A registration launch opens number customisation with MyNumberFragment's request
            // code, which onActivityResult answers.
            if (bundle.getBoolean(INTENT_WAS_REGISTRATION, false)) {
                CustomizeNumberActivity.startActivityForResult(this@HomeActivity, MyNumberFragment.GET_NUMBER_REQUEST_CODE, true)
            } else if (gartaBexAPI.remoteConfigService.isInviteEnabled()) {
                bundle.getBoolean(ASK_FOR_INVITE_FRIEND, false)
            }
        }
    }

    /**
     * This method will handle the logic after the login of the user, such as showing the
     * location rationale.
     */
    private fun handleLogin() {
        LogHelper.logDebug()
        // The post-login prompts run only when the API object is present.
        gartaBexAPI?.let { api -> showLocationRationale(api) }
    }

    /**
     * Set the Communication Tab when the view is ready when the application is started.
     *
     * @param indexCommunicationTab The indicator of the area of the Communication tab that will be set
     */
    private fun setCommunicationTabWhenReady(indexCommunicationTab: Int) {
        // Waits on the adapter's registered-fragment stream, takes the first item that passes the
        // filter and, on the main thread, applies the sub tab if the communications fragment is
        // there; take(1) ends the subscription after that single try.
        addToDisposables(homeActivityPagerAdapter!!.registeredFragmentsObservable
                .filter(FunctionalDispatcher.INSTANCE_ZERO)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    (homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment?)?.let { communicationTabFragment: CommunicationTabFragment -> setCommunicationTab(indexCommunicationTab, communicationTabFragment) }
                }
        )
    }

    /**
     * Set the Communication Tab to te passed Communication Sub area.
     *
     * @param indexCommunicationTab Sub area index tab
     * @param communicationTabFragment COmmunication Tab
     */
    private fun setCommunicationTab(indexCommunicationTab: Int, communicationTabFragment: CommunicationTabFragment) {
        communicationTabFragment.currentTab = indexCommunicationTab
    }

    /**
     * This method will check whether to show the location rationale,
     *
     * @param api Current app services.
     */
    private fun showLocationRationale(api: AppServices) {
        // Runs once per login: the login is marked handled and the rate-us counters are set up
        // before the optional location prompt.
        if (api.settingsStore.isNewLogin()) {
            api.settingsStore.setLoginHandled(true)
            api.settingsStore.initRateUsCounters()
            api.settingsStore.hasRateUsCounters()

            // Location settings
            if (!api.settingsStore.isLocationUsagePromptShown()) {
                // Location not enable we have to check if it's turned on or not.
                if (!EasyPermissions.hasPermissions(this, *PermissionsUtil.LOCATION_PERMISSIONS)) {
                    // Non-cancelable, so the user must choose Continue, which records the prompt
                    // through onLogoutConfirmed, or Settings, handled by OpenSettingsListener.
                    val alert = AlertDialog.Builder(this)
                            .setMessage(Html.fromHtml(getString(R.string.location_rationale)))
                            .setPositiveButton(R.string.continue_button) { _: DialogInterface?, _: Int -> onLogoutConfirmed(api) }
                            .setCancelable(false)
                    alert.setNeutralButton(R.string.label_settings, OpenSettingsListener(this))
                    // The message view exists only after show(); LinkMovementMethod makes the
                    // links in the HTML rationale clickable.
                    val tvMessage = alert.show().findViewById<View>(android.R.id.message) as TextView
                    tvMessage.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }

    /**
     * Reloads the banner ad when the Earning ready state is emitted.
     *
     * @param readyState Earning State readiness event.
     */
    private fun observeEarningReady(readyState: Observable<Boolean>) {
        // Each ready-state value that passes the filter refreshes the banner on the main thread,
        // for as long as the disposables live.
        addToDisposables(readyState.filter(androidx.constraintlayout.core.state.IndexedFunction.KIND_23)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> bannerAdAdapter!!.refresh() }
        )
    }

    /**
     * Selects the conversations sub tab and tracks the screen view.
     *
     * @param fragment CommunicationTabFragment
     */
    private fun initCommunicationTab(fragment: CommunicationTabFragment) {
        // Sub tab 0 is conversations; the screen view is reported through the session holder's
        // analytics callback, and both casts must hold.
        fragment.currentTab = 0
        val data = HashMap<String, String>()
        data["screenname"] = fragment.screenName
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("screenView", data)
    }

    /**
     * Requests the in-app review flow from the Play Store.
     */
    private fun retrieveInAppReview() {
        // Falls back to the activity itself if the application context is null.
        val context = applicationContext ?: this
        val reviewManager = ReviewManagerFactory.create(context)
        // When the Play Store service is unavailable the request fails with ReviewException(-1).
        // The failure then goes through the same handler and falls back to the Rate Us dialog.
        reviewManager.requestReviewFlow().addOnCompleteListener { task -> onReviewFlowResult(reviewManager, task) }
    }

    /**
     * Launches the review flow, or falls back to the Rate Us dialog when the request failed.
     */
    private fun onReviewFlowResult(reviewManager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            // On success the returned ReviewInfo launches the flow, and HomeActivityBinder listens
            // for its completion.
            reviewManager.launchReviewFlow(this, task.result).addOnCompleteListener(HomeActivityBinder(this))
        } else {
            task.exception
            LogHelper.logError()
            // This failure path matches onResume when in-app review is off: dialog id 3 (Rate Us)
            // plus the rate-us helper's ad init.
            showFragmentDialog(3)
            rateUsUtil.initAds(gartaBexAPI)
        }
    }

    /**
     * Builds the tab strip: colors and icons come from the stored theme name, then the strip is
     * tied to the pager and page changes drive the FAB, keyboard, analytics and top-up callbacks.
     */
    private fun setSlidingTab() {
        mSlidingTabLayout = findViewById(R.id.sliding_tab_layout)
        mSlidingTabLayout!!.setCustomTabView(R.layout.tab_indicator, R.id.tab_imageView)
        mSlidingTabLayout!!.setDistributeEvenly(true)
        // The stored FAB color must be a string Color.parseColor accepts, such as #RRGGBB;
        // otherwise it throws IllegalArgumentException.
        val primaryColor = Color.parseColor(gartaBexAPI.settingsStore.getFabColor())

        // Customize tab sliding strip
        mSlidingTabLayout!!.setSelectedIndicatorColors(primaryColor)
        val theme = gartaBexAPI.settingsStore.getThemeName()
        var strBack = 0
        var strPrimary = 0
        var drawableDef = 0
        var drawableCall = 0
        var drawableContact = 0
        // Theme names are matched case-insensitively against string resources; an unknown name
        // takes the else branch with the default colors and icons.
        when {
            theme.equals(getString(R.string.theme_key_eclipse), ignoreCase = true) -> {
                strBack = R.color.black_actionbar_color
                strPrimary = R.color.next_plus_color_dark
                drawableDef = R.drawable.tab_fun_default
                drawableCall = R.drawable.tab_calls_vector
                drawableContact = R.drawable.tab_contact_white_selected
            }
            theme.equals(getString(R.string.theme_key_true_blue), ignoreCase = true) -> {
                strBack = R.color.true_blue_theme_primary_color
                strPrimary = R.color.true_blue_theme_secondary_color
                drawableDef = R.drawable.tab_fun_default
                drawableCall = R.drawable.tab_calls_vector
                drawableContact = R.drawable.tab_contact_white_selected
            }
            theme.equals(getString(R.string.theme_key_textplus), ignoreCase = true) -> {
                strBack = R.color.classic_actionbar_color
                strPrimary = R.color.next_plus_color_dark
                drawableDef = R.drawable.tab_fun_default
                drawableCall = R.drawable.tab_calls_vector
                drawableContact = R.drawable.tab_contact_white_selected
            }
            theme.equals(getString(R.string.theme_key_halloween), ignoreCase = true) -> {
                strBack = R.color.halloween_actionbar_color
                strPrimary = R.color.halloween_primary_color
                drawableDef = R.drawable.tab_fun_halloween_selected
                drawableCall = R.drawable.tab_calls_halloween_selected
                drawableContact = R.drawable.tab_contact_halloween_selected
            }
            theme.equals(getString(R.string.theme_key_winter), ignoreCase = true) -> {
                strBack = R.color.winter_theme_primary_light
                strPrimary = R.color.winter_theme_primary_dark
                drawableDef = R.drawable.tab_fun_holiday_white_selected
                drawableCall = R.drawable.tab_call_holiday_white_selected
                drawableContact = R.drawable.tab_contact_holiday_white_selected
            }
            theme.equals(getString(R.string.theme_key_valentine), ignoreCase = true) -> {
                strBack = R.color.valentine_theme_primary_light
                strPrimary = R.color.valentine_red_color
                drawableDef = R.drawable.ic_valentines_tab_fun_selected
                drawableCall = R.drawable.ic_valentines_tab_calls_selected
                drawableContact = R.drawable.ic_valentines_tab_contact_selected
            }
            else -> {
                strBack = R.color.next_plus_color
                strPrimary = R.color.action_bar_ic_default
                drawableDef = R.drawable.tab_fun_default
                drawableCall = R.drawable.tab_calls_vector
                drawableContact = R.drawable.tab_contact_white_selected
            }
        }
        // The chosen theme resources are bundled so the adapter can produce each tab's themed
        // value.
        val themeAttributes = ThemeAttributes(strBack, strPrimary, drawableDef, drawableCall, drawableContact)
        mSlidingTabLayout!!.setBackgroundColor(resources.getColor(strBack))
        // For each pager fragment index, the adapter's value for that position is set on the
        // matching tab through setContentDescription.
        var i = 0
        val pagerFragmentsCount = homeActivityPagerAdapter!!.getNumPagerFragments()
        while (i < pagerFragmentsCount) {
            mSlidingTabLayout!!.setContentDescription(i, homeActivityPagerAdapter!!.tabDrawableForPosition(i, this, themeAttributes))
            i++
        }
        mSlidingTabLayout!!.setViewPager(pager)
        mSlidingTabLayout!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Called repeatedly while swiping; any registered page other than a ContactsFragment
            // hides the soft keyboard.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(position)
                if (fragment != null && fragment !is ContactsFragment) {
                    KeyboardUtils.setKeyboardVisible(baseContext, mSlidingTabLayout, false)
                }
            }

            // A page change ends any contextual action mode, updates the FAB icon, reports a
            // screen view and notifies the top-up fragment.
            override fun onPageSelected(position: Int) {
                if (actionMode != null) {
                    actionMode!!.finish()
                }
                if (floatingActionButton != null) {
                    setDrawableActionButton(position)
                }
                val fragmentTag = homeActivityPagerAdapter!!.getFragmentTag(position)
                LogHelper.logDebug()

                val data = HashMap<String, String>()
                data["screenname"] = fragmentTag
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("screenView", data)
                // Selecting top-up (0) posts onTabSelected; every other selection posts
                // onTabDeselected, so the top-up listener can receive several deselects in a row.
                if (position == TAB_TOP_UP) {
                    val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(position)
                    if (fragment is NextPlusUserListener) {
                        uiHandler.post(TabSelectedRunnable(fragment))
                    }
                } else {
                    val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(TAB_TOP_UP)
                    if (fragment is NextPlusUserListener) {
                        uiHandler.post(TabDeselectedRunnable(fragment))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Handles a NAVIGATE intent sent to the existing instance; the mapping matches handleIntents,
     * but the default is conversations and nothing is deferred when the communications fragment is
     * missing.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogHelper.logDebug()
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.containsKey(GARTABEX_INT_NAVIGATE)) {
                var navigateToTab = intent.getIntExtra(GARTABEX_INT_NAVIGATE, TAB_CONVERSATIONS)
                if (navigateToTab == TAB_CONVERSATIONS) {
                    navigateToTab = TAB_COMMUNICATIONS
                    homeActivityPagerAdapter
                            ?.let { homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment? }
                            ?.let { fragment: CommunicationTabFragment ->
                                fragment.currentTab = 0
                            }
                } else if (BaseGartabexApplication.hasMicrophone && navigateToTab == TAB_CALLS) {
                    navigateToTab = TAB_COMMUNICATIONS
                    homeActivityPagerAdapter
                            ?.let { homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment? }
                            ?.let { fragment: CommunicationTabFragment ->
                                fragment.currentTab = 1
                            }
                } else if (navigateToTab == TAB_TOP_UP) {
                    // For top-up, LAUNCH_OFFERWALL=true asks the registered TopUpFragments to show
                    // the offerwall when ready; a missing adapter or fragment skips this.
                    intent.extras
                            ?.takeIf { bundle: Bundle -> bundle.getBoolean(LAUNCH_OFFERWALL, false) }
                            ?.let { homeActivityPagerAdapter }
                            ?.let { adapter: HomeActivityPagerAdapter -> adapter.getRegisteredFragment(TAB_TOP_UP) as TopUpFragments? }
                            ?.let { topUpFragment: TopUpFragments ->
                                topUpFragment.showOfferwallWhenReady(true)
                            }
                }
                // Smooth-scrolls to the mapped page.
                pager!!.setCurrentItem(navigateToTab, true)
                if (intent.extras!!.containsKey(GARTABEX_IS_FAVORITES)) {
                    // Contacts is taken at index 3 with a microphone and 2 without; only a
                    // ContactsFragment found there switches to favorites.
                    val index = if (BaseGartabexApplication.hasMicrophone) 3 else 2
                    val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(index)
                    if (fragment is ContactsFragment) {
                        fragment.showFavorites()
                    }
                }
                // When true, the chooser request clicks the compose button, which toggles the FAB
                // menu and starts ComposeActivity.
                if (intent.extras!!.containsKey(INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER) && intent.getBooleanExtra(INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER, false)) {
                    intent.extras!!.putBoolean(INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER, false)
                    composeMessageFloatingActionButton?.performClick()
                }
            } else {
                intent.extras!!.containsKey(INTENT_REFRESH_MESSAGES)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; showGartaBexGoSimAlertActivity decides whether the alert launches.
        showGartaBexGoSimAlertActivity()
        val rateUsEnabled = gartaBexAPI.remoteConfigService.isRateUsEnabled()
        if (rateUsEnabled) {
            val callCount = gartaBexAPI.settingsStore.getCallCount()
            val messageCount = gartaBexAPI.settingsStore.getMessageCount()
            val rateUsPromptCount = gartaBexAPI.settingsStore.getRateUsPromptCount()
            val maxRateUsPromptCount = gartaBexAPI.settingsStore.getMaxRateUsPromptCount()
            LogHelper.logDebug()
            // Ask for a rating once enough calls or messages were made and the prompt limit is not reached
            if (rateUsPromptCount < maxRateUsPromptCount && (messageCount >= 10 || callCount >= 5)) {
                // In-app review can still fall back to dialog 3 in onReviewFlowResult.
                if (gartaBexAPI.remoteConfigService.isInAppReviewEnabled()) {
                    retrieveInAppReview()
                } else {
                    showFragmentDialog(3)
                    rateUsUtil.initAds(gartaBexAPI)
                }
            }
        }

        // Show fab button
        if (pager != null) {
            floatingActionButton!!.show()
            // Rerunning the setup rereads the FAB color from settings and reattaches the
            // listeners, so a color changed while away is applied.
            setFloatingActionButton()
        }
        // With the menu closed the backdrop leaves the layout and stops taking taps.
        if (!isFabOpen) {
            fabBackGround!!.visibility = View.GONE
            fabBackGround!!.isClickable = false
        }
        // The top-up badge follows TopUpFragments.shouldDisplayStreak.
        updateBadge(TopUpFragments.shouldDisplayStreak(gartaBexAPI, false), TAB_TOP_UP)

        // When the settings flag is set, the marketplace tab badge (index 1) is shown; otherwise
        // it is left as it is.
        gartaBexAPI
                ?.settingsStore
                ?.takeIf { settingsStore -> settingsStore.isMarketplaceBadgeShown() }
                ?.let { settingsStore -> refreshMarketplaceBadge(settingsStore) }
        // Balanced by reset() in onPause.
        bannerAdAdapter!!.load()
    }

    override fun onPause() {
        super.onPause()
        // The rate-us dialog is found by the tag that getFragmentDialogTag(3) gives it and
        // dismissed, so it does not outlive the pause.
        val fragment = supportFragmentManager.findFragmentByTag("HomeActivityTAG_DIALOG_RATE_US")
        if (fragment != null) (fragment as DialogFragment).dismiss()
        bannerAdAdapter!!.reset()
    }

    public override fun onPostResume() {
        super.onPostResume()
        // Keeps the soft keyboard hidden after every resume.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers the path where onCreate returned before setup.
        val adAdapter = bannerAdAdapter
        if (adAdapter != null) {
            (adAdapter as BannerAdAdapterImpl).destroy()
        }
        isFabOpen = false
    }

    override fun onLoggedOut(user: User?, result: Int) {
        // Go to the Starting Activity clearing all the current activities
        val i = Intent(applicationContext, LandingPageActivity::class.java)
        // CLEAR_TOP removes activities above LandingPageActivity if it is already in the task;
        // finish() then closes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saving the current index tab position the next time we create the view we
        // will be at the same position as before
        outState.putInt(CURRENT_INDEX_TAB, pager!!.currentItem)
        // Read back by setPagerDefaultLocation; the refresh flag is always stored as false.
        outState.putBoolean(ARG_IS_OVERLAY_SHOWN, isInviteOverLayShown)
        outState.putBoolean(INTENT_REFRESH_MESSAGES, false)
    }

    override fun onPositiveOrNeutralClicked(dlg: GartaBexCustomDialogFragment, id: Int) {
        // Id 1 is the suggested upgrade and only opens the upgrade URL; id 2 is the required
        // upgrade and also finishes this activity, whether or not the URL could be opened.
        if (id == 1) {
            val pm = packageManager
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(gartaBexAPI.remoteConfigService.getUpgradeUrl()))
            // resolveActivity avoids ActivityNotFoundException when no app can open the URL; the
            // miss is only logged.
            if (intent.resolveActivity(pm) != null) {
                startActivity(intent)
            } else {
                LogHelper.logInfo()
            }
        } else if (id == 2) {
            val packageManager = packageManager
            val intentUpgrade = Intent(Intent.ACTION_VIEW, Uri.parse(gartaBexAPI.remoteConfigService.getUpgradeUrl()))
            if (intentUpgrade.resolveActivity(packageManager) != null) {
                startActivity(intentUpgrade)
            } else {
                LogHelper.logInfo()
            }
            finish()
        }
    }

    override fun onNegativeClicked(dlg: GartaBexCustomDialogFragment, id: Int) {
        dlg.dismiss()
        // Declining the required upgrade (id 2) closes this activity; other dialogs just close.
        if (id == 2) {
            finish()
        }
    }

    override fun onCancel(dlg: GartaBexCustomDialogFragment, id: Int) {
        dlg.dismiss()
        // Cancelling counts the same as declining: id 2 finishes the activity.
        if (id == 2) {
            finish()
        }
    }

    /**
     * Bind the UI Elements with the events and the members of data
     */
    private fun bindUIElements() {
        fabBackGround = findViewById(R.id.fab_background)
        // Starts non-clickable so the hidden backdrop does not swallow taps until the menu opens.
        fabBackGround!!.isClickable = false
        fabOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open)
        fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close)
        fabRotateForwardAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_forward)
        fabRotateBackwardAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_backward)
        fabFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_background_fade_in)
        fabFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_background_fade_out)
        composeGroupMMSLabelTextView = findViewById(R.id.group_mms_label_textview)
        composeMessageLabelTextView = findViewById(R.id.compose_message_label_textview)
        // The banner adapter binds against the root view of the content area.
        bannerAdAdapter!!.bindViews(findViewById<View>(android.R.id.content).rootView)
        // set the active flag from RemoteConfigService on the BannerAdAdapter
        bannerAdAdapter!!.active = gartaBexAPI.remoteConfigService.isPersistentAdEnabled()
        // hide BannerAdAdapter if it is not active
        if (!bannerAdAdapter!!.active) {
            bannerAdAdapter!!.hide()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogHelper.logDebug()
        // Example: with 5 pages MoreFragment is looked up at index 4, otherwise at 3; if it is not
        // registered, the APN settings screen opens instead of forwarding the result.
        if (requestCode == MoreFragment.ACTIVATION_INTENT_REQUEST_CODE) {
            val fragment: MoreFragment? = if (homeActivityPagerAdapter!!.count == 5) {
                homeActivityPagerAdapter!!.getRegisteredFragment(4) as MoreFragment?
            } else {
                homeActivityPagerAdapter!!.getRegisteredFragment(3) as MoreFragment?
            }

            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data)
            } else {
                startActivity(Intent(this, ApnSettingsActivity::class.java))
            }
        } else if (requestCode == RECAPTCHA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                data!!.extras!!.getString("TOKEN")
                LogHelper.logDebug()
            }
        } else if (requestCode == MyNumberFragment.GET_NUMBER_REQUEST_CODE) {
            AppInfo.getCustomizedNumber(data)
            LogHelper.logDebug()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware menu key jumps to the More page (4) and consumes the event; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            pager!!.setCurrentItem(TAB_MORE, true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getDialogById(id: Int): GartaBexCustomDialogFragment? {
        // Builds a new dialog for each id; unknown ids fall through to the base class, and
        // getFragmentDialogTag supplies the tag used to show them.
        return when (id) {
            // Recaptcha
            9 -> RecaptchaFragmentDialog.newInstance()
            // Contact Optin
            1337 -> GartaBexCustomDialogFragment.newInstance(1337, getString(R.string.msg_contacts_optin),
                    getString(R.string.title_contacts_optin), getString(R.string.no_thanks), getString(R.string.yes), false)
            // Upgrade dialogs use the remote message when it is non-empty and a bundled string
            // otherwise; id 2 has quit as its negative button, which the click handlers turn into
            // finish().
            1 -> GartaBexCustomDialogFragment.newInstance(1,
                    if (gartaBexAPI.remoteConfigService.getUpgradeMessage().isEmpty()) getString(R.string.upgrade_suggested) else gartaBexAPI.remoteConfigService.getUpgradeMessage(),
                    getString(R.string.update_title), getString(R.string.not_now), getString(R.string.btn_get_it), false)
            2 -> GartaBexCustomDialogFragment.newInstance(2,
                    if (gartaBexAPI.remoteConfigService.getUpgradeMessage().isEmpty()) getString(R.string.upgrade_forced) else gartaBexAPI.remoteConfigService.getUpgradeMessage(),
                    getString(R.string.required_update_title), getString(R.string.btn_quit), getString(R.string.btn_get_it), false)
            // Rate Us
            3 -> {
                // Example: 6 calls and 20 messages give type call; 2 calls give messages.
                val type = if (gartaBexAPI.settingsStore.getCallCount() >= 5) {
                    "call"
                } else {
                    "messages"
                }
                RateFragmentDialog.newInstance(type)
            }
            // Ids 4 to 6 are one-button migration notices that differ only in their message text.
            4 -> GartaBexCustomDialogFragment.newInstance(4, getString(R.string.full_message_migration), getString(R.string.imported_messages), getString(R.string.message_migration_got_it_button))
            5 -> GartaBexCustomDialogFragment.newInstance(5, getString(R.string.app_message_migration), getString(R.string.imported_messages), getString(R.string.message_migration_got_it_button))
            6 -> GartaBexCustomDialogFragment.newInstance(6, getString(R.string.group_message_migration), getString(R.string.imported_messages), getString(R.string.message_migration_got_it_button))
            else -> super.getDialogById(id)
        }
    }

    /**
     * Creates the home pager adapter and attaches it to the view pager.
     */
    private fun setupViewPager(): ViewPager {
        val mPager = findViewById<ViewPager>(R.id.layout_home_viewpager)
        homeActivityPagerAdapter = DefaultHomeActivityPagerAdapter(this, supportFragmentManager)
        mPager.adapter = homeActivityPagerAdapter
        // notifyDataSetChanged makes the pager read the adapter's pages now, before the tab strip
        // and default page are set up.
        homeActivityPagerAdapter!!.notifyDataSetChanged()
        return mPager
    }

    /**
     * Checks the Go SIM status of the user.
     */
    private fun showGartaBexGoSimAlertActivity() {
        Objects.toString(gartaBexAPI)
        Objects.toString(gartaBexAPI.settingsStore)
        LogHelper.logDebug()
        MvnoUtil.getStatus(this)
        LogHelper.logDebug()
        // Launches the Go SIM alert only when the never-viewed setting is false and MvnoUtil
        // reports PROSPECTIVE status.
        if (gartaBexAPI != null && gartaBexAPI.settingsStore != null && !gartaBexAPI.settingsStore.isNeverSimAlertViewed()) {
            if (MvnoUtil.getStatus(this) == MvnoUtil.Status.PROSPECTIVE) startActivity(Intent(this, GartaBexGoSimAlertActivity::class.java))
        }
    }

    /**
     * Set the Floating Actions and the state logic to the Quick Action button
     */
    private fun setFloatingActionButton() {
        // Called from onCreate and on every onResume; the view lookups and listeners are replaced
        // each time.
        floatingActionButton = findViewById(R.id.home_floating_action_button)
        composeGroupMessageFloatingActionButton = findViewById(R.id.fab_group_message)
        composeMessageFloatingActionButton = findViewById(R.id.fab_compose_message)
        // The compose buttons start non-clickable while the menu is closed; animateFAB turns them
        // on.
        composeMessageFloatingActionButton!!.isClickable = false
        composeGroupMessageFloatingActionButton!!.isClickable = false
        fabBackGround!!.isClickable = false
        // All three buttons share the stored FAB color, with the same parse rule as in
        // setSlidingTab.
        floatingActionButton!!.backgroundTintList = ColorStateList.valueOf(Color.parseColor(gartaBexAPI.settingsStore.getFabColor()))
        composeGroupMessageFloatingActionButton!!.backgroundTintList = ColorStateList.valueOf(Color.parseColor(gartaBexAPI.settingsStore.getFabColor()))
        composeMessageFloatingActionButton!!.backgroundTintList = ColorStateList.valueOf(Color.parseColor(gartaBexAPI.settingsStore.getFabColor()))
        setDrawableActionButton(pager!!.currentItem)
        // The click action depends on the page shown: communications, contacts or the TAB_DIALER
        // index.
        floatingActionButton!!.setOnClickListener { v: View? ->
            val tabIndex = pager!!.currentItem
            if (TAB_COMMUNICATIONS == tabIndex) {
                LogHelper.logDebug()
                // With a microphone, conversations (sub tab 0) toggles the compose menu and any
                // other sub tab opens the dialer; without one the button opens
                // ContactsAddFavoritesActivity.
                if (BaseGartabexApplication.hasMicrophone) {
                    val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment?
                    if (fragment != null && fragment.currentTab == 0) {
                        animateFAB()
                    } else {
                        // Open the Dialer View to make the call
                        startActivity(Intent(this, DialerActivity::class.java))
                    }
                } else {
                    val addFavoriteIntent = Intent(this, ContactsAddFavoritesActivity::class.java)
                    startActivity(addFavoriteIntent)
                }
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            } else if (TAB_CONTACTS == tabIndex) {
                val searchContactIntent = Intent(this, SearchContactActivity::class.java)
                startActivity(searchContactIntent)
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            } else if (TAB_DIALER == tabIndex) {
                val makeCallIntent = Intent(this, ContactsMakeCallActivity::class.java)
                startActivity(makeCallIntent)
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            }
        }
        // Toggles the menu first, then either opens GroupComposeActivity directly, reporting a
        // groupMmsTap with page 2's tag, or shows the group type chooser.
        composeGroupMessageFloatingActionButton!!.setOnClickListener { v: View? ->
            animateFAB()
            if (!gartaBexAPI.remoteConfigService.isGroupTypeChooserEnabled()) {
                gartaBexAPI?.let {
                    if (it.sessionHolder != null && (it.sessionHolder as SessionHolder).callback != null) {
                        val groupMmsData = HashMap<String, String>()
                        groupMmsData["screenname"] = homeActivityPagerAdapter!!.getFragmentTag(2)
                        ((it.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("groupMmsTap", groupMmsData)
                    }
                }
                startActivity(Intent(applicationContext, GroupComposeActivity::class.java))
            } else {
                // Show Group type chooser
                if (supportFragmentManager != null && supportFragmentManager.findFragmentByTag(GroupTypeChooserFragment.TAG) == null) {
                    GroupTypeChooserFragment.newInstance().show(supportFragmentManager, GroupTypeChooserFragment.TAG)
                }
            }
        }
        // Every compose tap also toggles the menu state through animateFAB.
        composeMessageFloatingActionButton!!.setOnClickListener { v: View? ->
            animateFAB()
            startActivity(Intent(this, ComposeActivity::class.java))
        }
        fabBackGround!!.setOnClickListener { v: View? -> animateFAB() }
    }

    /**
     * Whether the Quick Action button is available
     *
     * @param selectedTab
     * @return
     */
    private fun isFabReady(selectedTab: Int): Boolean {
        // Depends only on whether the main FAB has been looked up, so sub-tab events that arrive
        // before setFloatingActionButton are dropped.
        return floatingActionButton != null
    }

    /**
     * Set the drawable of the Quick Action Button
     *
     * @param tabIndex that indicate the tab
     */
    private fun setDrawableActionButton(tabIndex: Int) {
        // The button is hidden and shown again around the icon change. Example: page 2 on sub tab
        // 0 shows the add icon, page 2 on another sub tab the dialpad, page 3 the search icon, and
        // pages 0, 1 and 4 leave it hidden.
        if (TAB_COMMUNICATIONS == tabIndex) {
            val fragment = homeActivityPagerAdapter!!.getRegisteredFragment(TAB_COMMUNICATIONS) as CommunicationTabFragment?
            hideFloatingActionButton()
            if (fragment != null && fragment.currentTab == 0) {
                floatingActionButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_menu_add))
            } else {
                floatingActionButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_dialpad_white))
            }
            showFloatingActionButton()
        } else if (TAB_CONTACTS == tabIndex) {
            hideFloatingActionButton()
            floatingActionButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_fab_search_contact))
            showFloatingActionButton()
        } else {
            hideFloatingActionButton()
        }
    }

    /**
     * Returns the tab view placed at the given index.
     *
     * @param index    in where the tab is placed
     * @param tabsView Sliding Strip where all the current tabs are placed
     * @return the View in the given index
     */
    private fun getTabView(index: Int, tabsView: SlidingTabStrip): View? {
        // Returns null if the strip has no child at that index.
        return tabsView.getChildAt(index)
    }

    /**
     * Gets the unread badge TextView.
     */
    private fun findTabBadge(tabView: View): FontableTextView? {
        // The tab layout set in setSlidingTab must hold a FontableTextView with the id tab_badge
        // for this cast.
        return tabView.findViewById<View>(R.id.tab_badge) as FontableTextView?
    }

    /**
     * Use this method to show or hide the indicator to notify there are some unread items in the
     * tab.
     *
     * @param newM   if true an indicator will be displayed
     * @param tabBadge Tab that must be highlighted with the Badge indicating unread items
     */
    private fun setBadgeVisible(newM: Boolean, tabBadge: FontableTextView) {
        // The badge text is a single space, so it shows as a marker with no count.
        tabBadge.text = " "
        tabBadge.visibility = if (newM) View.VISIBLE else View.GONE
    }

    /**
     * Use this method to assign the home pages with the indicator to notify the user of the unread
     * items.
     *
     * @param show if it is true shows the unread newMessages indicator on the given tab, otherwise it hides it.
     * @param tab    position in which to display the badge indicator.
     */
    fun updateBadge(show: Boolean, tab: Int) {
        // The tab strip is the sliding tab layout's first child. Example: updateBadge(true,
        // TAB_MARKETPLACE) shows the badge on tab 1; a missing or filtered-out tab, or one with no
        // badge view, is skipped quietly.
        val tabsView = mSlidingTabLayout!!.getChildAt(0) as SlidingTabStrip?
        if (tabsView != null) {
            val tabBadge: FontableTextView? = optional.Maybe.wrap<View>(getTabView(tab, tabsView)).filter(androidx.constraintlayout.core.state.e_2.x).map { tabView: View -> findTabBadge(tabView) }.value
            if (tabBadge != null) {
                setBadgeVisible(show, tabBadge)
            }
        }
    }

    override fun showFloatingActionButton() {
        floatingActionButton!!.show()
    }

    override fun hideFloatingActionButton() {
        floatingActionButton!!.hide()
    }

    override fun onClick(v: View) {
    }

    override fun getActionMode(): ActionMode? {
        return actionMode
    }

    override fun setActionMode(actionMode: ActionMode?) {
        this.actionMode = actionMode
    }

    override fun setActionNumber(count: Int) {
        // Shows the selection count as the action mode title; does nothing without an action mode.
        actionMode?.title = count.toString()
    }

    override fun updateSelectedElements() {
        // invalidate makes the action mode prepare its menu again.
        actionMode?.invalidate()
    }

    fun getSelectedTab(): Int {
        // Requires onCreate to have created the pager.
        return pager!!.currentItem
    }

    private fun setupActionBar(mPager: ViewPager) {
        val actionBar = supportActionBar
        // Requires a support action bar, then turns off its home button and title and hides it.
        actionBar!!.setHomeButtonEnabled(false)
        actionBar.setDisplayShowHomeEnabled(false)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.hide()
    }

    override fun showFragmentDialog(key: Int) {
        // A null dialog for the key shows nothing. show() commits a fragment transaction, which
        // throws IllegalStateException after state is saved; that case is only logged.
        val dialog = getDialogById(key)
        if (dialog != null) {
            try {
                dialog.show(supportFragmentManager, getFragmentDialogTag(key))
            } catch (e: IllegalStateException) {
                LogHelper.logDebug()
            }
        }
    }

    private fun getFragmentDialogTag(key: Int): String {
        // Only keys 9, 3 and 1337 get their own tags; onPause finds the rate-us dialog by the tag
        // for 3.
        return when (key) {
            9 -> "HomeActivityTAG_DIALOG_RECAPTCHA"
            3 -> "HomeActivityTAG_DIALOG_RATE_US"
            1337 -> "HomeActivityIMPORT_CONTACTS_DIALOG"
            else -> ""
        }
    }

    fun setupFabObserver(tabFragment: CommunicationTabFragment) {
        // Sub-tab selections reach onCommunicationSubTabSelected on the main thread once the main
        // FAB exists; the subscription is kept with the activity's disposables.
        addToDisposables(tabFragment.tabSelectedObservable
                .filter { index -> isFabReady(index) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { subTab -> onCommunicationSubTabSelected(subTab) })
    }

    /**
     * Updates the Quick Action button for the selected communication sub tab and tracks the screen view.
     */
    private fun onCommunicationSubTabSelected(subTab: Int) {
        // Applies the same icon rule as setDrawableActionButton for page 2, driven by the sub-tab
        // event, then reports a screen view with the communications page tag.
        val fragmentTag = homeActivityPagerAdapter!!.getFragmentTag(TAB_COMMUNICATIONS)
        hideFloatingActionButton()
        if (subTab == 0) {
            floatingActionButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_menu_add))
        } else {
            floatingActionButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_dialpad_white))
        }
        showFloatingActionButton()
        val data = HashMap<String, String>()
        data["screenname"] = fragmentTag
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent("screenView", data)
    }

    private fun animateFAB() {
        // Closing rotates the FAB back, shrinks the buttons and labels, fades the backdrop and
        // makes all three non-clickable; opening mirrors it, and isFabOpen records which branch
        // ran so the next call takes the other.
        if (isFabOpen) {
            LogHelper.logDebug()
            // Closing leaves the backdrop INVISIBLE rather than GONE; onResume sets GONE while the
            // menu is closed.
            fabBackGround!!.visibility = View.INVISIBLE
            floatingActionButton!!.startAnimation(fabRotateBackwardAnimation)
            composeMessageFloatingActionButton!!.startAnimation(fabCloseAnimation)
            composeGroupMessageFloatingActionButton!!.startAnimation(fabCloseAnimation)
            composeMessageFloatingActionButton!!.isClickable = false
            composeGroupMessageFloatingActionButton!!.isClickable = false
            fabBackGround!!.isClickable = false
            composeMessageLabelTextView!!.startAnimation(fabCloseAnimation)
            composeGroupMMSLabelTextView!!.startAnimation(fabCloseAnimation)
            fabBackGround!!.startAnimation(fabFadeOutAnimation)
            isFabOpen = false
        } else {
            LogHelper.logDebug()
            fabBackGround!!.visibility = View.VISIBLE
            floatingActionButton!!.startAnimation(fabRotateForwardAnimation)
            composeMessageFloatingActionButton!!.startAnimation(fabOpenAnimation)
            composeGroupMessageFloatingActionButton!!.startAnimation(fabOpenAnimation)
            composeMessageFloatingActionButton!!.isClickable = true
            composeGroupMessageFloatingActionButton!!.isClickable = true
            fabBackGround!!.isClickable = true
            composeMessageLabelTextView!!.startAnimation(fabOpenAnimation)
            composeGroupMMSLabelTextView!!.startAnimation(fabOpenAnimation)
            fabBackGround!!.startAnimation(fabFadeInAnimation)
            isFabOpen = true
        }
    }

    private fun refreshMarketplaceBadge(settingsStore: SettingsStore) {
        // Shows the badge on the marketplace tab (index 1).
        updateBadge(true, TAB_MARKETPLACE)
    }

    private fun onLogoutConfirmed(api: AppServices) {
        // Continue handler of the location rationale: records that the prompt was shown, so
        // showLocationRationale skips it while that setting holds.
        api.settingsStore.markLocationUsagePrompted()
    }

    override fun onBackPressed() {
        LogHelper.logDebug()
        // Back first closes an open compose menu; only the next press reaches the default
        // handling.
        if (isFabOpen) {
            animateFAB()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Whether the selected tab is the MORE tab
         *
         * @param selectedTab
         * @return
         */
        @JvmStatic
        fun isMoreTab(selectedTab: Int): Boolean {
            // True only for index 4.
            return selectedTab == TAB_MORE
        }

        /**
         * The mere presence of this extra, whatever its value, makes onNewIntent switch contacts
         * to favorites.
         */
        @JvmField
        var GARTABEX_IS_FAVORITES = "com.android.gartabex.GARTABEX_IS_FAVORITES"
        /**
         * Boolean extra; when true the compose button is clicked on creation or on a new intent.
         */
        const val INTENT_NEXPLUS_SHOW_CONVERSATION_CHOOSER = "com.android.gartabex.NEXPLUS_SHOW_CONVERSATION_CHOOSER"
        const val INTENT_WAS_REGISTRATION = "com.android.gartabex.INTETN_WAS_REGISTRATION" // this intent is when the user goes to customize my number page via registration
        /**
         * Pager indices: top-up 0, conversations and marketplace 1, communications and calls 2,
         * contacts 3, more 4, and TAB_DIALER -1; the navigate handlers map conversations and calls
         * onto page 2 plus a sub tab.
         */
        @JvmField
        var TAB_TOP_UP = 0
        @JvmField
        var TAB_COMMUNICATIONS = 2
        @JvmField
        var TAB_DIALER = -1
        @JvmField
        var TAB_CALLS = 2
        @JvmField
        var TAB_CONVERSATIONS = 1
        @JvmField
        var TAB_MARKETPLACE = 1
        @JvmField
        var TAB_CONTACTS = 3
        @JvmField
        var TAB_MORE = 4
        const val TAG = "HomeActivity"
        private const val CURRENT_INDEX_TAB = "com.android.gartabex.CURRENT_INDEX_TAB" // recreate state with the last tab
        private const val ARG_IS_OVERLAY_SHOWN = "com.android.gartabex.ARG_IS_OVERALY_SHOWN"
        /**
         * Int extra holding the target page, read by handleIntents and onNewIntent and set by
         * startActivity below.
         */
        const val GARTABEX_INT_NAVIGATE = "com.android.gartabex.NAVIGATE"
        const val INTENT_REFRESH_MESSAGES = "com.android.gartabex.INTENT_REFRESH_MESSAGES"
        const val BUNDLE_INIT_EARNING = "com.android.gartabex.INTENT_REFRESH_MESSAGES"
        /**
         * Boolean extra, checked only when onNewIntent navigates to top-up.
         */
        const val LAUNCH_OFFERWALL = "com.android.gartabex.LAUNCH_OFFERWALL"
        const val ASK_FOR_INVITE_FRIEND = "com.android.gartabex.INVITE_FRIENDS"
        /**
         * Request code answered in onActivityResult when the reCAPTCHA result is OK.
         */
        const val RECAPTCHA_REQUEST_CODE = 1338
        const val GROUPS_REQUEST_CODE = 1339
        const val GET_NUMBER_REQUEST_C = 1340

        @JvmStatic
        fun refreshMarketplaceBadge(activity: HomeActivity, settingsStore: SettingsStore) {
            // Lets callers that hold an activity reference reach the private badge refresh.
            activity.refreshMarketplaceBadge(settingsStore)
        }

        @JvmStatic
        fun mapView(tabView: View): Any? = tabView.findViewById<View>(R.id.tab_badge)

        @JvmStatic
        fun shouldLaunchOfferwall(bundle: Bundle): Boolean = bundle.getBoolean(LAUNCH_OFFERWALL, false)

        @JvmStatic
        fun setCallsTab(fragment: CommunicationTabFragment) {
            // Sub tab 1 is the calls view, as in the NAVIGATE mapping.
            fragment.currentTab = 1
        }

        @JvmStatic
        fun onHomeListUploaded(activity: HomeActivity, count: Int?) {
            LogHelper.logDebug()
        }

        @JvmStatic
        fun startActivity(context: Context, tab: Int) {
            // CLEAR_TOP removes activities above an existing HomeActivity; the tab extra is then
            // read by handleIntents or onNewIntent, depending on whether that instance is
            // recreated or reused.
            val recentsIntent = Intent(context, HomeActivity::class.java)
            recentsIntent.putExtra(GARTABEX_INT_NAVIGATE, tab)
            recentsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(recentsIntent)
        }
    }
}
