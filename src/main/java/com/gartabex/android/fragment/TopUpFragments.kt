/*
 * Runs the Top Up tab: it shows the user's credit balance and offers earning actions such as
 * rewarded videos, two offerwalls and a gift card screen. onCreate sets up the currency formatter
 * and registers the earning and user listeners. onCreateView binds the views and wires throttled
 * click streams to the companion handlers. Each handler shows a progress dialog and starts an ad
 * or offerwall, and earning callbacks later dismiss that dialog or swap in an error dialog.
 * Dialogs are requested by string tag; onCreateDialog maps each tag to an int id, and the click
 * callbacks receive that id back. Selecting the tab updates the daily streak and preloads ads.
 */
package com.gartabex.android.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.auth.AccountListener
import com.jakewharton.rxbinding2.view.RxView
import com.lorlavel.textplus.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.gartabex.ads.EarningServiceListener
import com.gartabex.ads.EarningServiceListener.EarningErrorCode
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.activity.EarningLedgerActivity
import com.gartabex.android.activity.HomeActivity
import com.gartabex.android.activity.PayGardenInfoActivity
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.util.MvnoUtil
import com.gartabex.android.view.FontableButton
import com.gartabex.network.responses.EarningLedgerResponse
import com.gartabex.util.LogHelper
import app.ads3.NativeAds
import app.inapp.InAppMessageManager
import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.concurrent.TimeUnit
import app.ads.EarningCallbackListener
import app.ads.RewardedInterstitialManager
import app.ads.RewardedInterstitialLoadCallback
import rewards.earning.EarningServiceImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import app.services.AppServices
import app.session.SessionHolder
import listeners.NextPlusUserListener

/**
 * Fragment container holding the Top Up functionality
 */
class TopUpFragments : BaseEarningFragment(), NextPlusUserListener, View.OnClickListener, AccountListener {
    //Objects
    var preloadOnResume: Boolean = false
    /**
     * Pending offerwall request set by showOfferwallWhenReady. onOfferWallConnected consumes it to
     * launch the secondary offerwall, setUserVisibleHint reads it to show a progress dialog, and
     * onOfferWallFailed clears it.
     */
    private var showOfferwall: Boolean = false
    /**
     * The rewarded interstitial dialog currently held. onRewardedInterstitialLoaded dismisses the
     * old one before replacing it, and onPause dismisses it.
     */
    private var rewardedInterstitialDialog:RewardedInterstitialDialog? = null

    /**
     * Bound to the main looper, so runnables posted from earning callbacks run on the UI thread,
     * whatever thread the callback came in on.
     */
    private val uiHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Checks attachment again when it actually runs, because the fragment may have been detached
     * between the post and its execution.
     */
    private val dismissDialogRunnable =  Runnable {
        if (activity != null && isAdded){
            dismissProgressDialog()
        }
    }

    /**
     * Uses the default locale. onCreate sets its currency and minimum digits before bindUiElements
     * and onCreateDialog format reward amounts with it.
     */
    private val formatter = NumberFormat.getCurrencyInstance()

    // View Elements
    private lateinit var featuredTopUpCard: CardView
    private lateinit var balanceTextView: TextView
    private lateinit var featuredTopUpButton: FontableButton
    private lateinit var watchVideos: View
    private lateinit var offerwall: View
    private lateinit var moreOffers: View
    private lateinit var giftcard: View

    //Feature toggles
    private var isFeaturedTopUpEnabled: Boolean = false
    /**
     * Read once in onCreate from remote config. setUpLedgerUI uses it, and that only runs later,
     * from onCreateView.
     */
    private var isEarningLedgerEnabled: Boolean = false

    companion object{
        private const val TAG: String = "TopUpFragments"

        /**
         * Each dialog has a string tag for showDialog/onCreateDialog and an int id that
         * GartaBexCustomDialogFragment hands back as the tag in onPositiveOrNeutralClicked and
         * onNegativeClicked.
         */
        private const val ID_DIALOG_EARNING_NO_INVENTORY: Int = 5
        private val TAG_DIALOG_EARNING_NO_INVENTORY: String = MoreFragment::class.java.simpleName + "TAG_DIALOG_EARNING_NO_INVENTORY"

        private const val ID_DIALOG_EARNING_ERROR: Int = 6
        private val TAG_DIALOG_EARNING_ERROR: String = MoreFragment::class.java.simpleName + "TAG_DIALOG_EARNING_ERROR"

        private const val ID_DIALOG_NO_CONNECTIVITY: Int = 4
        const val NO_CONNECTIVITY_DIALOG_ID: String = "no_connectivity"

        private const val ID_DIALOG_EARNING_WATCH_MORE_VIDEOS: Int = 8
        /**
         * Public and exposed as a plain static field to Java through JvmField, so code outside
         * this class can request the watch-more-videos dialog by this tag.
         */
        @JvmField
        val TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS: String = TopUpFragments::class.java.simpleName + "TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS"
        /**
         * Creates an instance of this fragment.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            // Delegates with false, so onResume skips preloading and ads are preloaded only when
            // the tab is selected.
            return newInstance(false)
        }

        /**
         * Creates an instance with the given preload flag
         *
         * @param preloadOnResumeFlag flag to set if we want preload content on resume
         */
        @JvmStatic
        fun newInstance(preloadOnResumeFlag: Boolean): Fragment {
            LogHelper.logDebug()
            val fragment = TopUpFragments()
            // Stored in a plain field rather than the arguments bundle, so a fragment the system
            // recreates through the no-arg constructor starts with false.
            fragment.preloadOnResume = preloadOnResumeFlag
            return fragment
        }

        /**
         * Tests if we should display streak
         *
         * @param appServices - used to access local storage
         * @param checkStreak - test if we should display streak
         * @return boolean flag indicating if we should show streak
         */
        @JvmStatic
        fun shouldDisplayStreak(appServices: AppServices?, checkStreak: Boolean): Boolean {
            // Reads the stored timestamp and streak count, then compares the calendar day of the
            // timestamp with today and yesterday. It writes only when checkStreak is true: no
            // timestamp sets 1, yesterday adds one (a stored 3 becomes 4), today leaves the count
            // alone, and anything else resets to 1. The caller must run this before writing the
            // new timestamp.
            LogHelper.logDebug()
            val shouldDisplayStreak = false
            if (appServices != null && appServices.getSettingsStore() != null) {
                val lastStreakDate: Long = appServices.getSettingsStore().getTopUpTimestamp()
                val currentStreak: Int = appServices.getSettingsStore().getTopUpStreak()
                // Zero means no top-up visit was ever recorded, so this is the first streak day.
                if (lastStreakDate == 0L) {
                    LogHelper.logDebug()
                    if (checkStreak) {
                        appServices.getSettingsStore().setTopUpStreak(1)
                    }
                } else {
                    val currentDate = Date()
                    val defaultCalendar = Calendar.getInstance()
                    val lastStreakCalendar = Calendar.getInstance()
                    lastStreakCalendar.time = Date(lastStreakDate)
                    // whether the last streak date is today
                    val isSameDay = defaultCalendar[Calendar.YEAR] == lastStreakCalendar[Calendar.YEAR] &&
                            defaultCalendar[Calendar.DAY_OF_YEAR] == lastStreakCalendar[Calendar.DAY_OF_YEAR]

                    // == If the date matches the current day - 1, it's a streak! ==
                    defaultCalendar.time = currentDate
                    // Calendar.add rolls across the year boundary, so on the first day of a year
                    // "yesterday" is the last day of the previous year, with YEAR decremented.
                    defaultCalendar.add(Calendar.DAY_OF_YEAR, -1)
                    val isOnStreak = defaultCalendar[Calendar.YEAR] == lastStreakCalendar[Calendar.YEAR] &&
                            defaultCalendar[Calendar.DAY_OF_YEAR] == lastStreakCalendar[Calendar.DAY_OF_YEAR]
                    // == DEBUG ==
                    LogHelper.logDebug()
                    LogHelper.logDebug()
                    LogHelper.logDebug()

                    if (isOnStreak) {
                        // increase current streak by one
                        if (checkStreak) {
                            appServices.getSettingsStore()
                                    .setTopUpStreak(currentStreak + 1)
                        }
                    } else {
                        // Repeated tab selections on the same calendar day leave the count
                        // unchanged, so the streak cannot grow more than once a day.
                        if (isSameDay) {
                            // already counted today
                            LogHelper.logDebug()
                        } else {
                            // user has skipped a day or more and streak should reset
                            LogHelper.logDebug()
                            // Reached for any timestamp that is neither today nor yesterday,
                            // including gaps of two or more days and timestamps later than today.
                            if (checkStreak) {
                                appServices.getSettingsStore()
                                        .setTopUpStreak(1)
                            }
                        }
                    }
                }
            }
            return shouldDisplayStreak
        }

        /**
         * Guards against a fragment that has already left its activity, because tap handlers can
         * run after detachment.
         */
        fun dismissProgressIfAdded(topUpFragments: TopUpFragments) {
            if (topUpFragments.activity != null && topUpFragments.isAdded) {
                topUpFragments.dismissProgressDialog()
            }
        }

        /**
         * Setting the in-app manager ready makes onRewardedInterstitialLoaded return early, so the
         * automatic rewarded interstitial dialog stays away while the user is in this flow.
         */
        @JvmStatic
        fun onCompleteOtherOfferTapped(fragment: TopUpFragments, event: Any?) {
            InAppMessageManager.getInstance().setReady(true)
            if (fragment.activity != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
                ((fragment.gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl).
                 trackEvent("completeOtherOfferTapped", HashMap<String, String>())
                // The progress dialog stays up until onOfferWallShown dismisses it, or until
                // onOfferWallFailed posts dismissDialogRunnable.
                fragment.showProgressDialog("")
                fragment.launchSecondaryOfferwall()
            } else {
                Toast.makeText(fragment.activity, fragment.getString(R.string.mvno_message_earning_disabled), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Same flow as the secondary offerwall handler, but it starts the primary offerwall
         * through launchOfferwall.
         */
        @JvmStatic
        fun onCompleteOffersTapped(fragment: TopUpFragments, event: Any?) {
            InAppMessageManager.getInstance().setReady(true)
            if (fragment.activity != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
                ((fragment.gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl).
                 trackEvent("completeOffersTapped", HashMap<String, String>())
                fragment.showProgressDialog("")
                fragment.launchOfferwall()
            } else {
                Toast.makeText(fragment.activity, fragment.getString(R.string.mvno_message_earning_disabled), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Unlike the other handlers, this one does not touch the in-app manager. It only tracks
         * the tap and opens the gift card info activity.
         */
        @JvmStatic
        fun onGiftCardTapped(fragment: TopUpFragments, event: Any?) {
            if (fragment.activity != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
                ((
                        fragment.gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl)
                        .trackEvent("giftCardTapped", HashMap<String, String>())
                fragment.startActivity(Intent(fragment.activity, PayGardenInfoActivity::class.java))
            } else {
                Toast.makeText(fragment.activity, fragment.getString(R.string.mvno_message_paygarden_disabled), Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun onWatchVideosTapped(fragment: TopUpFragments, event: Any?) {
            if (fragment.activity != null && MvnoUtil.Status.PROSPECTIVE != MvnoUtil.Status.NO_DATA) {
                InAppMessageManager.getInstance().setReady(true)
                ((fragment.gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl).
                 trackEvent("watchVideosTapped", HashMap<String, String>())
                fragment.showProgressDialog("")
                // The ready ad is shown only if an adapter exists. The progress dialog is already
                // up; a later callback dismisses it, or it is dismissed here when there is no adapter.
                val ads = (fragment.gartaBexAPI.getEarningService() as EarningServiceImpl).rewardedAdapter
                // The adapter is cast to RewardedInterstitialManager, and that cast throws
                // ClassCastException if the earning service holds another adapter type.
                if (ads != null) {
                    (ads as RewardedInterstitialManager).showReadyAd()
                } else {
                    dismissProgressIfAdded(fragment)
                }
            } else {
                Toast.makeText(fragment.activity, fragment.getString(R.string.mvno_message_earning_disabled), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * finds and places references to views into member variables.
     *
     * @param view the root view of the frament
     */
    private fun bindUiElements(view: View) {
        // Every lateinit view is assigned here, so anything that touches those views must run
        // after this call.
        LogHelper.logDebug()
        balanceTextView = view.findViewById(R.id.credits_textView)
        featuredTopUpButton = view.findViewById(R.id.featured_top_up_button)
        featuredTopUpCard = view.findViewById(R.id.featured_top_up_card)
        watchVideos = view.findViewById(R.id.top_up_watch_videos)
        val watchVideosDescription = watchVideos.findViewById<TextView>(R.id.top_up_element_info_desc)
        // The remote value is in cents: 25 gives 0.25, which the formatter prints in the currency
        // chosen in onCreate.
        val rewardAmount: Double = gartaBexAPI.getRemoteConfigService().watchVideosRewardCents() / 100.0
        watchVideosDescription.text = getString(R.string.topup_watch_videos_desc_format, formatter.format(rewardAmount))
        offerwall = view.findViewById(R.id.top_up_offerwall)
        moreOffers = view.findViewById(R.id.top_up_more_offerwall)
        giftcard = view.findViewById(R.id.top_up_giftcard)
        // The more-offers row is visible only when both remote config flags are on; either flag
        // off hides it.
        moreOffers.visibility = if (!gartaBexAPI.getRemoteConfigService().isFyberOfferwallEnabled() ||
                !gartaBexAPI.getRemoteConfigService().isTapjoyEnabled()) View.GONE else View.VISIBLE
    }

    /**
     * Initialize and load the rewarded interstitial
     */
    private fun requestRewardedIntersitial() {
        // Returns silently when detached, when the remote rewarded flag is off, or when the
        // earning service has no rewarded adapter.
        if (activity != null) {
            if (gartaBexAPI != null && gartaBexAPI.getRemoteConfigService().isRewardedEnabled()) {
                val context = requireContext()
                val activity = requireActivity()
                RewardedInterstitialManager.resolveAdUnitId(requireContext(), gartaBexAPI)
                if ((gartaBexAPI.getEarningService() as EarningServiceImpl).rewardedAdapter != null) {
                    val rewardedManager = (gartaBexAPI.getEarningService()as EarningServiceImpl ).
                    rewardedAdapter as RewardedInterstitialManager
                    val appComponents = (context.applicationContext as GartaBexApplication).appComponents
                    val userId = appComponents.userService.user.userId
                    val adUnitID = RewardedInterstitialManager.resolveAdUnitId(
                        context, appComponents)
                        // RewardedInterstitialAd.load is asynchronous. The result goes to
                        // RewardedInterstitialLoadCallback, which gets the manager and the current
                        // user id.
                        RewardedInterstitialAd.load(activity, adUnitID,
                        AdRequest.Builder().build(), RewardedInterstitialLoadCallback(rewardedManager, userId))
                }
            }
        }
    }

    /**
     * preloads rewarded video.
     */
    private fun requestRewardedVideo() {
        // Copied into a local so the null check and the later uses refer to the same activity.
        val activity = activity
        if (activity != null) {
            if (gartaBexAPI != null) {
                (gartaBexAPI.getEarningService() as EarningServiceImpl).preload(EarningCallbackListener(
                        activity.getApplicationContext(), activity))
            }
        }
    }

    /**
     * Common spot to set click listeners for the view elements
     */
    private fun setClickListeners() {
        // throttleFirst(1000 ms) lets the first click through and drops further clicks for one
        // second, so a double tap does not start two flows. observeOn moves handling to the main
        // thread, where the views and dialogs are touched.
        LogHelper.logDebug()

        // The featured button goes through onClick, which only records an analytics event.
        featuredTopUpButton.setOnClickListener(this)
        addToDisposables(RxView.clicks(watchVideos).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FragmentActionConsumer(this, 5)))
        addToDisposables(RxView.clicks(offerwall).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onCompleteOffersTapped(this, it) })
        addToDisposables(RxView.clicks(moreOffers).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onCompleteOtherOfferTapped(this, it) })
        addToDisposables(RxView.clicks(giftcard).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onGiftCardTapped(this, it) })
    }

    /**
     * The ledger button is shown, tinted and made to open EarningLedgerActivity only when the
     * remote ledger flag is on; otherwise it is hidden.
     */
    private fun setUpLedgerUI(view: View) {
        LogHelper.logDebug()
        val creditBalanceButton = view.findViewById<View>(R.id.info_credits_balance) as ImageButton
        if (isEarningLedgerEnabled) {
            creditBalanceButton.visibility = View.VISIBLE
            creditBalanceButton.setColorFilter(resources.getColor(R.color.action_bar_background_green))
            creditBalanceButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(context, EarningLedgerActivity::class.java)
                    startActivity(intent)
                }
            })
        } else {
            creditBalanceButton.visibility = View.GONE
        }
    }

    /**
     * Common place to set the user balance.
     */
    private fun setUserBalance() {
        // Balances below 1 are shown in cents, truncated by toInt: 0.45 gives 45 and 0.999 gives
        // 99. Larger balances are passed in dollars to the format string. A missing user service
        // or a logged-out user shows 0 cents.
        LogHelper.logDebug()
        if (isAdded && activity != null) {
            if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().isLoggedIn) {
                val balance: Double = gartaBexAPI.getUserService().user.balance
                if (balance < 1) {
                    balanceTextView.text = getString(R.string.credits_in_cents,
                            (balance * 100).toInt())
                } else {
                    balanceTextView.text = getString(R.string.credits_in_dollars, balance)
                }
            } else {
                balanceTextView.text = getString(R.string.credits_in_cents, 0)
            }
        }
    }

    /**
     * Listens for earning events to update the dialogs and the rewarded interstitial.
     */
    private val earningServiceListener: EarningServiceListener = object : EarningServiceListener {

        // Closes the progress dialog that the tap handlers opened before starting the video.
        override fun onRewardedVideoShown() {
            LogHelper.logDebug()
            dismissProgressDialog()
        }

        override fun onOfferWallShown() {
            LogHelper.logDebug()
            dismissProgressDialog()
        }

        override fun onRewardEarned(percent: Int) {
            // not used here
        }

        // Acts only while the fragment is visible. NO_VIDEO shows the no-inventory dialog. FAILED
        // re-runs initEarning when attached and then shows the generic error. Any other code, null
        // included, shows the generic error.
        override fun onRewardedVideoShowFailed(errorCode: EarningErrorCode?) {
            if (userVisibleHint) {
                LogHelper.logDebug()
                // Posted instead of called directly, so the dismissal runs on the main thread
                // through the attachment-checking runnable.
                uiHandler.post(dismissDialogRunnable)
                if (errorCode == EarningServiceListener.EarningErrorCode.NO_VIDEO) {
                    LogHelper.logDebug()
                    showDialog(TAG_DIALOG_EARNING_NO_INVENTORY)
                } else {
                    if (errorCode == EarningServiceListener.EarningErrorCode.FAILED) {
                        if (activity != null) {
                            initEarning()
                        }
                    }
                    LogHelper.logDebug()
                    showDialog(TAG_DIALOG_EARNING_ERROR)
                }
            }
        }

        // NO_OFFER_WALL maps to the no-inventory dialog; every other code, null included, maps to
        // the generic error dialog.
        override fun onOfferWallFailed(errorCode: EarningErrorCode?) {
            if (userVisibleHint) {
                LogHelper.logDebug()
                uiHandler.post(dismissDialogRunnable)
                if (errorCode == EarningServiceListener.EarningErrorCode.NO_OFFER_WALL) {
                    LogHelper.logDebug()
                    showDialog(TAG_DIALOG_EARNING_NO_INVENTORY)
                } else {
                    LogHelper.logDebug()
                    showDialog(TAG_DIALOG_EARNING_ERROR)
                }
                // Cleared so a later onOfferWallConnected does not open an offerwall after the user
                // already saw an error.
                showOfferwall = false
            }
        }

        /**
         * @param errorCode the EarningErrorCode for the error
         */
        override fun onRewardedVideoLoadFailed(ad: NativeAds?, errorCode: EarningErrorCode?) {
            // removing the progress dialog so that the error dialogs will be visible
            dismissProgressDialog()
            // The progress dialog is dismissed before the visibility check, so a hidden fragment
            // does not keep it up even though no error dialog appears.
            if (!userVisibleHint) {
                return  // only show the dialogs when this fragment is visible
            }
            LogHelper.logInfo()
            // PRELOAD_FAILED is only logged, so a failed background preload shows no dialog. Null
            // and unlisted codes fall to the empty else branch.
            when (errorCode) {
                EarningErrorCode.NO_VIDEO -> {
                    LogHelper.logInfo()
                    showDialog(TAG_DIALOG_EARNING_NO_INVENTORY)
                }
                EarningErrorCode.FAILED -> {
                    LogHelper.logInfo()
                    showDialog(TAG_DIALOG_EARNING_ERROR)
                }
                EarningErrorCode.PRELOAD_FAILED ->
                    LogHelper.logInfo()
                else -> {}
            }
        }

        // VERSION_CODES.O is API 26, so the ready flag is cleared only on API 27 and above. Both
        // steps are posted to the main thread.
        override fun onRewardedInterstitialLoadFailed() {
            LogHelper.logDebug()
            LogHelper.logDebug()
            uiHandler.post(dismissDialogRunnable)
            uiHandler.post {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    InAppMessageManager.getInstance().setReady(false)
                }
            }
        }

        /**
         * Called when the offer wall is ready to show
         */
        override fun onOfferWallConnected() {
            // Launches only when a request is pending and clears it afterwards, so a later
            // connection does not open the offerwall again.
            if (showOfferwall) {
                launchSecondaryOfferwall()
                showOfferwall = false
            }
        }

        /**
         * called when the video ad is dismissed.
         */
        override fun onRewardedVideoDismissed() {
            // Clears the in-app ready flag on API 27 and above, so onRewardedInterstitialLoaded
            // can show its dialog again afterwards.
            LogHelper.logDebug()
            uiHandler.post(dismissDialogRunnable)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
                InAppMessageManager.getInstance()?.setReady(false)
        }

        override fun onOfferWallDismissed() {
            LogHelper.logDebug()
        }

        override fun onRewardedVideoLoaded(ad: NativeAds?) {
            LogHelper.logDebug()
        }

        /**
         * Shows the rewarded interstitial dialog while the top up tab is visible.
         */
        override fun onRewardedInterstitialLoaded() {
            // Guards run in order: attached activity, Top Up tab selected when hosted by
            // HomeActivity (other hosts skip this check), added, app in foreground, remote
            // rewarded flag on, and in-app manager not ready. Any failing guard skips the dialog.
            if (activity == null) {
                LogHelper.logDebug()
                return
            } else if (activity is HomeActivity && (activity as HomeActivity).getSelectedTab() != HomeActivity.TAB_TOP_UP) {
                LogHelper.logDebug()
                return
            }
            if (!isAdded) {
                LogHelper.logDebug()
                return
            }
            if (!gartaBexAPI.isInForeground()) {
                LogHelper.logDebug()
                return
            }
            if(!gartaBexAPI.getRemoteConfigService().isRewardedEnabled()) {
                LogHelper.logDebug()
                return
            }
            if (InAppMessageManager.getInstance().isReady) {
                LogHelper.logDebug()
                return
            }

            // requireContext and requireActivity throw IllegalStateException once the fragment is
            // detached. The catch turns that, and any other failure while building the dialog,
            // into no dialog.
            try {
                val callBack =  EarningCallbackListener(
                requireContext(),
                requireActivity()  );
                RewardedInterstitialManager.resolveAdUnitId(requireContext(),gartaBexAPI);
                // Dismisses the previous dialog first, so only one rewarded interstitial dialog is
                // held and shown at a time.
                rewardedInterstitialDialog?.let {
                    it.dismiss()
                }
                rewardedInterstitialDialog = RewardedInterstitialDialog(callBack, gartaBexAPI, gartaBexAPI.getRemoteConfigService().rewardedTopUpAmount())
                rewardedInterstitialDialog?.show()
            } catch (e: Exception) {
                // the dialog is skipped when it can't be prepared
            }
        }

    }

    /**
     * Only the featured button uses this listener; the other rows use the throttled Rx
     * subscriptions.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.featured_top_up_button -> {
                ((gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl)
                        .trackEvent("featuredTapped", HashMap<String, String>())
            }
        }
    }

    /**
     * User listener callbacks this screen does not react to are left empty; only
     * onUserBalanceUpdated changes the UI.
     */
    override fun onAvatarUploadSuccess(obj: Any?) {

    }

    override fun onAvatarUploadFailed(gartabexErrorCode: Int, obj: Any?) {

    }

    override fun onFetchUserCompleted(s: String?) {

    }

    override fun onFetchUserFailed(s: String?) {

    }

    override fun onDeviceDeregistered() {

    }

    override fun onMatchableDeleted() {

    }

    override fun onErrorDeletingMatchable() {

    }

    override fun onLedgerUpdated(balanceLedgers: List<EarningLedgerResponse.BalanceLedger>?) {
        LogHelper.logDebug()
    }

    /**
     * Redraws the balance text whenever the user service reports a new balance.
     */
    override fun onUserBalanceUpdated() {
        LogHelper.logDebug()
        setUserBalance()
    }

    override fun onUserDeviceUpdateComplete() {

    }

    override fun onUserDeviceUpdateFailed(status: Int) {

    }

    override fun getScreenName(): String {
        return "TopUp"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.logDebug()
        // With zero minimum integer digits, DecimalFormat drops the leading zero, so 0.25 prints
        // as ".25" with the currency symbol instead of "0.25".
        formatter.minimumIntegerDigits = 0
        if (gartaBexAPI.userService.user != null) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not a known
            // ISO 4217 currency. A null user falls back to USD.
            formatter.currency = Currency.getInstance(gartaBexAPI.userService.user.currencyType)
        }else{
            formatter.currency = Currency.getInstance("USD")
        }
        (gartaBexAPI.getEarningService() as EarningServiceImpl).addListener(earningServiceListener)
        if (gartaBexAPI.getUserService() != null) {
            gartaBexAPI.userService.addUserListener(this)
            // The listener is registered before refreshUser, so any update the refresh produces
            // reaches this fragment.
            gartaBexAPI.userService.refreshUser()
        }
        isFeaturedTopUpEnabled = false
        isEarningLedgerEnabled = gartaBexAPI.getRemoteConfigService().isEarningLedgerEnabled()
    }

    /**
     * bindUiElements must come first, because setClickListeners, setUserBalance and the ledger
     * setup all read the views it assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogHelper.logDebug()
        val root = inflater.inflate(R.layout.fragment_top_up, container, false)
        bindUiElements(root)
        setClickListeners()
        setUserBalance()
        setUpLedgerUI(root)
        return root
    }

    /**
     * Undoes both registrations from onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogHelper.logDebug()
        (gartaBexAPI.getEarningService() as EarningServiceImpl).removeListener(earningServiceListener)
        gartaBexAPI.getUserService().removeUserListener(this)
    }

    /**
     * No tag check, so the negative button of any of this fragment's dialogs clears the ready flag
     * on API 27 and above.
     */
    override fun onNegativeClicked(dialog: GartaBexCustomDialogFragment, tag: Int) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) InAppMessageManager.getInstance().setReady(false)
    }

    /**
     * Only the watch-more-videos dialog does anything on positive. The no-inventory and error
     * dialogs, whose only button is OK, fall into the empty branch.
     */
    override fun onPositiveOrNeutralClicked(dialog: GartaBexCustomDialogFragment, tag: Int) {
        when (tag) {
            // This tag is the id given in onCreateDialog.
            ID_DIALOG_EARNING_WATCH_MORE_VIDEOS -> {
                // The progress dialog goes up before the ad is requested and is dismissed right
                // away when no rewarded adapter exists.
                showProgressDialog("")
                ((gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl)
                        .trackEvent("watchAnotherVideoTapped", null)
                val ads = (gartaBexAPI.getEarningService() as EarningServiceImpl).rewardedAdapter
                if (ads != null) {
                    (ads as RewardedInterstitialManager).showReadyAd()
                } else {
                    dismissProgressDialog()
                }
            }
            else -> {}
        }
    }

    /**
     * The no-inventory and error dialogs get one OK button. The watch-more-videos dialog gets
     * negative and positive texts and a message with the video reward, for example 25 cents
     * formatted as 0.25. Unknown tags go to the base class.
     */
    override fun onCreateDialog(tag: String?): DialogFragment {
        return if (TAG_DIALOG_EARNING_NO_INVENTORY == tag) {
            // The click callbacks receive these ids back as the tag.
            GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_NO_INVENTORY,
                    getString(R.string.earning_no_inventory_message),
                    getString(R.string.earning_error_dialog_title_text),
                    getString(R.string.btn_ok),
                    false)
        } else if (TAG_DIALOG_EARNING_ERROR == tag) {
            GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_ERROR,
                    getString(R.string.earning_error_message),
                    getString(R.string.earning_error_dialog_title_text),
                    getString(R.string.btn_ok),
                    false)
        } else if (TAG_DIALOG_EARNING_WATCH_MORE_VIDEOS == tag) {
            GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EARNING_WATCH_MORE_VIDEOS,
                    getString(R.string.watch_more_videos_dialog_message_format, formatter.format(gartaBexAPI.getRemoteConfigService().watchVideosRewardCents() / 100.0)),
                    getString(R.string.watch_more_videos_dialog_title),
                    getString(R.string.watch_more_videos_dialog_negative_button_text),
                    getString(R.string.watch_more_videos_dialog_positive_button_text), false)
        } else {
            super.onCreateDialog(tag)
        }
    }

    /**
     * Posted so it runs on a later main-loop turn, after the base class has recorded the
     * visibility. A pending offerwall request shows the progress dialog until the offerwall is
     * shown or fails.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogHelper.logDebug()
        if (isVisibleToUser) {
            uiHandler.post(Runnable {
                initEarning()
                if (showOfferwall) {
                    showProgressDialog("")
                }
            })
        }
    }

    /**
     * Dismisses the dialog but keeps the reference. onRewardedInterstitialLoaded dismisses it
     * again before creating a new one.
     */
    override fun onPause() {
        super.onPause()
        rewardedInterstitialDialog?.dismiss()

    }


    /**
     * The featured card is hidden on every resume.
     */
    override fun onResume() {
        super.onResume()
        featuredTopUpCard.visibility = View.GONE
        val activity = activity
        // Falls back to the application's components when gartaBexAPI is unset and an activity is
        // attached.
        if (gartaBexAPI == null && activity != null) {
            // Fills gartaBexAPI from the application's components when it is unset and an activity
            // is attached.
            gartaBexAPI = (activity.application as GartaBexApplication).appComponents
        }
        // Preloads here only when the fragment was created with the preload flag; otherwise
        // onTabSelected does the preloading.
        if(preloadOnResume){
           requestRewardedVideo();
           requestRewardedIntersitial();
        }

    }

    override fun onTabSelected() {
        LogHelper.logDebug()
        featuredTopUpCard.visibility = View.GONE
        val activity = activity
        if (gartaBexAPI == null && activity != null) {
            gartaBexAPI = (activity.application as GartaBexApplication).appComponents
        }
        // The streak must be computed before the timestamp is written. Writing the current time
        // first would make every later comparison look like the same day, so the streak would
        // never grow.
        if (gartaBexAPI != null && gartaBexAPI.getSettingsStore() != null) {
            shouldDisplayStreak(gartaBexAPI, true)
            gartaBexAPI.getSettingsStore().setTopUpTimestamp(System.currentTimeMillis())
        }
        if (activity is HomeActivity) {
            LogHelper.logDebug()
            // Clears this tab's badge in HomeActivity once the tab is opened.
            activity.updateBadge(false, HomeActivity.TAB_TOP_UP)
        }
        requestRewardedVideo();
        requestRewardedIntersitial();

    }

    override fun onTabDeselected() {
        LogHelper.logDebug()
    }

    /**
     * launches the secondary Offerwall, Tapjoy or Fyber
     */
    fun launchSecondaryOfferwall() {
        // Provider number 1 with the remote flag on picks the first launcher; any other provider
        // number, or the flag off, falls through to the other launcher.
        if (gartaBexAPI.getRemoteConfigService().isTapjoyEnabled()
                && gartaBexAPI.getRemoteConfigService().secondaryOfferwallProvider() == 1) {
            launchTapjoyOfferwall()
        } else {
            launchFyberOfferwall()
        }
    }

    /**
     * Only records the request. The launch happens later in onOfferWallConnected, and
     * setUserVisibleHint shows a progress dialog while the request is pending.
     */
    fun showOfferwallWhenReady(showOfferwall: Boolean) {
        this.showOfferwall = showOfferwall
    }
}
