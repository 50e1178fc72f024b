/*
 * Lets a logged-in user pick a state or province and then an area, and requests a phone number for
 * the locale id behind that choice. Locales come from TptnManager through the LocaleFetchListener
 * callbacks. These fill stateHashmap (state to locale ids) and areaCodeHashmap (locale id to area
 * name), and the two picker dialogs turn the user's choices into selectedState, selectedArea and
 * selectedLocaleId. The get-number button may first run a fraud check on a worker thread, then
 * confirms replacing an existing number, asks for a recaptcha, or allocates directly; success and
 * failure come back through listener callbacks. After success, a dialog offers to send a message,
 * possibly after an interstitial ad whose dismissal finishes the activity. The fragment registers
 * with the ad registry and TptnManager in onCreate and unregisters in onDestroy.
 */
package com.gartabex.android.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.fragment.app.DialogFragment

import com.lorlavel.textplus.R
import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult
import com.ipqualityscore.FraudEngine.MobileTracker
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult
import com.gartabex.android.activity.BaseActivity
import com.gartabex.android.activity.HomeActivity
import com.gartabex.android.activity.SocialMigrationActivity
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.database.ConversationDatabase
import com.gartabex.android.view.FontableButton
import com.gartabex.android.view.FontableTextView
import com.gartabex.data.Balance
import com.gartabex.data.Tptn
import com.gartabex.util.LogHelper

import app.ads3.InterstitialAds.InterstitialListener
import app.ads.interstitial.AdsListenerRegistry
import app.ads.interstitial.InterstitialAdCookie
import app.contacts.api.BlockingContactCallbacks
import rewards.earning.EarningServiceImpl
import app.locale.LocaleFetchListener
import app.session.SessionHolder
import tptn.LocaleFetchTask
import tptn.LocaleFetchRetryTask
import tptn.TptnManager

import java.util.Collections

/**
 * Serves as the click listener for the four controls bound in bindUiElements and receives locale,
 * allocation and interstitial callbacks while it is registered.
 */
class CustomizeNumberFragment() : BaseFragment(), View.OnClickListener, LocaleFetchListener, BlockingContactCallbacks, InterstitialListener {
    private var spinnerState: FontableTextView? = null
    private var spinnerArea: FontableTextView? = null
    private var buttonGetNumber: Button? = null
    /**
     * Read from the POST_REG argument in checkPostReg. True shows the skip button and explanation.
     * When false, an interstitial may follow success even if the remote post-reg flag is off.
     */
    private var isPostReg: Boolean = false
    private var skipPhoneNumberSelection: FontableButton? = null
    private var actionBar: ActionBar? = null
    private lateinit var customizeNumberView : View
    /**
     * Set as soon as a row is tapped in the state picker, before OK is pressed; resetUI and
     * onDestroy clear it. The area spinner's click uses it as the key into stateHashmap.
     */
    private var selectedState: String? = null
    private var selectedArea: String? = null
    /**
     * Holds the current locale ID for the selected state + area combination.
     */
    private var selectedLocaleId: String? = null
    private var actionBarTextView: TextView? = null
    private var pageHeader: FontableTextView? = null
    /**
     * Hashmap for locales grouped by state or region or division or province
     */
    private var stateHashmap: HashMap<String, List<String>>? = null
    /**
     * Hashmap for locale by area values
     */
    private var areaCodeHashmap: HashMap<String, String>? = null
    private var phoneNumberExplanation: TextView? = null
    /**
     * Stays US until fetchLocales reads the logged-in user's country. Only US and CA change labels
     * here, and CA switches to province wording.
     */
    private var mCountry  = "US"
    /**
     * Number-change balance captured just before each allocation request; when it is exactly 0.0,
     * the success dialog is created with its last flag true.
     */
    private var balanceBeforeChange : Double = 0.0
    /**
     * Supplied from outside through setInterstitialAdCookie; while it is null, no ad is shown
     * after success and the flow goes straight on.
     */
    private var interstitialAdCookie: InterstitialAdCookie? = null

    /**
     * Number reported by the success callback, kept so onCreateDialog can hand it to the success
     * dialog.
     */
    private var obtainedNumberString: String? = null
    /**
     * Set only when the ad is shown from the success dialog's positive button, so
     * onInterstitialDismissed opens conversations instead of just finishing.
     */
    private var shouldSendMessagePostInterstitial = false

    override fun onTptnAllocationSucceeded(action: String?, locale: String?) {
    }

    fun onTptnAllocationFailed(action: String?, allocationRetryCount: Int) {
    }

    /**
     * Registers with the ad listener registry and TptnManager before any view exists, so callbacks
     * for the fetch started in onCreateView can reach this fragment. If no user is logged in, it
     * shows a toast and finishes the host activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adsListenerRegistry = (gartaBexAPI.getEarningService() as EarningServiceImpl).adProvider as AdsListenerRegistry
        // Locks the registry's own list, as onDestroy does, and checks membership so the same
        // instance is never added twice.
        synchronized(adsListenerRegistry.listeners) {
            if (!adsListenerRegistry.listeners.contains(this)) {
                adsListenerRegistry.listeners.add(this)
            }
        }
        (gartaBexAPI.getTptnManager() as TptnManager).addListener(this)

        if (!gartaBexAPI.getUserService().isUserLoggedIn()) {
            activity?.let {
                Toast.makeText(it, R.string.error_new_assigned_tptn, Toast.LENGTH_SHORT).show()
                requireActivity().finish()
            }
        }
    }

    /**
     * Replaces the action bar title with a custom single-line view whose title text navigates up.
     * The host must be a BaseActivity with a support action bar, otherwise the casts or !! throw.
     */
    private fun setActionBar() {
        setHasOptionsMenu(false)
        val activity: AppCompatActivity = (requireActivity() as AppCompatActivity)
        (activity as BaseActivity).setHomeButtonVisibility(true, true)

        actionBar = activity.getSupportActionBar()

        actionBar!!.let {
            val inflater = LayoutInflater.from(activity)

            val actionbarView = inflater.inflate(R.layout.actionbar_custom_single_line, null)

            val layoutParams: ActionBar.LayoutParams = ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT or Gravity.CENTER_VERTICAL)

            actionBar?.setCustomView(actionbarView, layoutParams)

            actionBarTextView = actionbarView.findViewById<TextView>(R.id.actionbar_title)

            it.setDisplayShowCustomEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.elevation = 0f
            actionBarTextView?.text = getText(R.string.customize_number_title)

            actionBarTextView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Uses the parent declared for the host activity; getParentActivityIntent
                    // gives null when none is declared, and the !! then throws.
                    val parentIntent = NavUtils.getParentActivityIntent(requireActivity()!!)
                    NavUtils.navigateUpTo(this@CustomizeNumberFragment.requireActivity(), parentIntent!!)
                }
            })
        }
    }


    /**
     * Looks up the controls and sends their clicks to onClick. It runs after fetchLocales in
     * onCreateView, so mCountry already holds the user's country when the CA check picks the
     * province texts.
     */
    private fun bindUiElements(view: View) {
        spinnerState = view.findViewById<FontableTextView>(R.id.spinner_state)
        spinnerArea = view.findViewById<FontableTextView>(R.id.spinner_area)
        buttonGetNumber = view.findViewById<Button>(R.id.btn_get_number)
        pageHeader = view.findViewById<FontableTextView>(R.id.page_header)
        skipPhoneNumberSelection = view.findViewById<FontableButton>(R.id.skip_phone_number_fontableButton)
        phoneNumberExplanation = view.findViewById<TextView>(R.id.phone_number_explanation_textView)
        if ((mCountry.equals("CA", ignoreCase = true))) {
            spinnerState?.setText(R.string.select_province)
            pageHeader?.setText(R.string.header_customize_number_CA)
        }
        spinnerState?.setOnClickListener(this)
        spinnerArea?.setOnClickListener(this)
        buttonGetNumber?.setOnClickListener(this)
        skipPhoneNumberSelection?.setOnClickListener(this)
    }

    /**
     * Shows the skip button and explanation only when the arguments hold POST_REG set to true.
     * Missing arguments, a missing key or false all hide them; newInstance(true), for example,
     * makes both visible.
     */
    private fun checkPostReg() {
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("com.android.gartabex.POST_REG")) {
                isPostReg = bundle.getBoolean("com.android.gartabex.POST_REG", false)
                if (isPostReg) {
                    skipPhoneNumberSelection?.visibility = View.VISIBLE
                    phoneNumberExplanation?.visibility = View.VISIBLE
                } else {
                    skipPhoneNumberSelection?.visibility = View.GONE
                    phoneNumberExplanation?.visibility = View.GONE
                }
            } else {
                skipPhoneNumberSelection?.visibility = View.GONE
                phoneNumberExplanation?.visibility = View.GONE
            }
        } else {
            skipPhoneNumberSelection?.visibility = View.GONE
            phoneNumberExplanation?.visibility = View.GONE
        }
    }


    /**
     * The order matters. The maps start empty so the !! lookups in onClick never hit null before
     * results arrive. The fetching progress dialog opens before fetchLocales so
     * onFetchAvailableLocaleFinish has something to dismiss. fetchLocales sets mCountry before
     * bindUiElements reads it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBar()
        customizeNumberView = inflater.inflate(R.layout.fragment_customize_number, container, false)
        stateHashmap = HashMap<String, List<String>>()
        areaCodeHashmap = HashMap<String, String>()
        showDialog(TAG_DIALOG_FETCHING_PROGRESS)
        fetchLocales()
        bindUiElements(customizeNumberView)
        checkPostReg()
        return customizeNumberView
    }

    /**
     * Undoes both registrations from onCreate so the ad registry and TptnManager stop calling into
     * this fragment, then clears the selection and the obtained number.
     */
    override fun onDestroy() {
        super.onDestroy()
        val adsListenerRegistry = (gartaBexAPI.getEarningService() as EarningServiceImpl).adProvider as AdsListenerRegistry
        synchronized(adsListenerRegistry.listeners) {
            if (adsListenerRegistry.listeners.contains(this)) {
                adsListenerRegistry.listeners.remove(this)
            }
        }
        val manager = gartaBexAPI.getTptnManager() as TptnManager
        // Removes under the TptnManager listener list's own lock, matching the registry removal
        // above.
        synchronized(manager.listeners) {
            manager.listeners.remove(this)
        }

        selectedState = null
        selectedArea = null
        selectedLocaleId = null
        obtainedNumberString = null
    }

    

    /**
     * Records the number-change balance first so the success dialog can compare against it. It
     * then asks TptnManager to allocate a number for selectedLocaleId with a null second argument,
     * and the outcome arrives through the listener callbacks further down.
     */
    private fun allocateTptn() {
        if (gartaBexAPI.getUserService().isUserLoggedIn()) {
            balanceBeforeChange = gartaBexAPI.getUserService().getLoggedInUser().getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED)
        }
        (gartaBexAPI.getTptnManager() as TptnManager).allocateTptn(selectedLocaleId, null)
    }

    /**
     * When remote config enables fraud checks, runFraudCheck runs on a new thread and posts its
     * outcome back with runOnUiThread; otherwise allocation starts at once. The map starts empty
     * and later carries the error note for analytics.
     */
    private fun checkFraud() {
        val map = HashMap<String, String?>()

        if (gartaBexAPI.getRemoteConfigService().isFraudCheckEnabled()) {
            Thread(Runnable {
                runFraudCheck(map)
            }).start()
        } else {
            doAllocation()
        }
    }

    /**
     * Chooses one of three sources. A cache older than five minutes triggers the retry task, a
     * fresh non-empty cache is re-announced directly, and a fresh but empty cache triggers a plain
     * fetch task. For example, with lastFetchTime 400000 ms ago, 400000 > 300000, so the retry
     * task runs even though the cache is filled. Tasks are queued only while the manager's
     * executor is not shut down.
     */
    private fun fetchLocales() {
        if (gartaBexAPI.getUserService().getLoggedInUser()!=null) {
            val country = gartaBexAPI.getUserService().getLoggedInUser().getCountry()
            mCountry = country
            val manager: TptnManager = gartaBexAPI.getTptnManager() as TptnManager
            // Cached locales are refreshed after five minutes
            if (System.currentTimeMillis() - TptnManager.lastFetchTime > 300000L) {
                LogHelper.logDebug()
                if (!manager.executor.isShutdown) {
                    manager.executor.execute(LocaleFetchRetryTask(manager, country))
                }
            } else if (manager.localesByDivision.size > 0 && manager.localeSubdivisions.size > 0) {
                LogHelper.logDebug()
                manager.notifyLocalesFetched(manager.localesByDivision, manager.localeSubdivisions)
            } else {
                LogHelper.logDebug()
                if (!manager.executor.isShutdown) {
                    manager.executor.execute(LocaleFetchTask(manager, country))
                }
            }
        } else {
            // Without a logged-in user no fetch is possible, so the activity is finished.
            Toast.makeText(activity, R.string.error_new_assigned_tptn, Toast.LENGTH_SHORT).show()
            requireActivity().finish()
        }
    }

    /**
     * Builds a single-choice list dialog used both for states (STATE_PICKER) and for area names
     * (AREA_PICKER). A tapped row is stored in selectedState or selectedArea right away. Only OK
     * applies it to the spinners and logs the event, and Cancel just dismisses through
     * DismissClickListener.
     */
    private fun showDialog(locales: Collection<String>, dialog: Int, country: String) {
        var state: String? = getString(R.string.select_state)
        var province: String? = getString(R.string.select_province)
        var area: String? = getString(R.string.select_area)

        val builder = AlertDialog.Builder(requireActivity())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val layout = inflater.inflate(R.layout.dialog_list_layout, null)
        builder.setView(layout)

        val localeAdapter = ArrayAdapter<String>(requireActivity(), R.layout.list_picker)
        val lv = layout.findViewById<View>(R.id.item_listview) as ListView
        lv.choiceMode = ListView.CHOICE_MODE_SINGLE
        lv.adapter = localeAdapter
        localeAdapter.addAll(locales)

        // State picker title is the province text for CA and the state text otherwise; the area
        // picker always uses the area title.
        when (dialog) {
            CustomizeNumberFragment.STATE_PICKER -> {
                if ((country.equals("CA", ignoreCase = true))) {
                    builder.setTitle(province)
                } else {
                    builder.setTitle(state)
                }
            }

            CustomizeNumberFragment.AREA_PICKER -> {
                builder.setTitle(area)
            }
        }

        lv.setOnItemClickListener { _, _, position, _ ->
            when (dialog) {
                CustomizeNumberFragment.STATE_PICKER -> selectedState = localeAdapter.getItem(position)

                CustomizeNumberFragment.AREA_PICKER -> selectedArea = localeAdapter.getItem(position)
            }
        }

        builder.setNegativeButton(android.R.string.cancel, DismissClickListener())
        builder.setPositiveButton(R.string.btn_ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                when (dialog) {
                    // OK does nothing while no state has been tapped since the last reset.
                    CustomizeNumberFragment.STATE_PICKER -> if (selectedState != null) {
                        spinnerState?.setText(selectedState)
                        // Enabling the area spinner here lets a click on it look up the state just
                        // chosen.
                        spinnerArea?.setEnabled(true)

                        val attrs = intArrayOf(R.attr.inboxTitleUnread)
                        // The area text color comes from the theme attribute inboxTitleUnread,
                        // falling back to next_plus_text_color when the theme does not define it.
                        // The typed array is recycled once read.
                        val hideTitleAttributes = requireActivity().obtainStyledAttributes(attrs)
                        val hideTitle: Int = hideTitleAttributes.getColor(
                                0, resources.getColor(R.color.next_plus_text_color))
                        spinnerArea?.setTextColor(hideTitle)
                        hideTitleAttributes.recycle()

                        val map = HashMap<String, String?>()
                        map.put("screenname", ANALYTICS_SCREENNAME)
                        map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
                        map.put("division", selectedState)
                        val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                        val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                        analyticsWrapper.trackEvent("divisionSelected", map)
                        di.dismiss()
                    }

                    CustomizeNumberFragment.AREA_PICKER -> if (selectedArea != null) {
                        spinnerArea?.setText(selectedArea)
                        // The area name is mapped back to its locale id by searching
                        // areaCodeHashmap's values. A name not found yields null and the generic
                        // error instead of enabling the get-number button.
                        selectedLocaleId = getKeyByValue(areaCodeHashmap!!, selectedArea)

                        if (selectedLocaleId != null) {
                            buttonGetNumber?.setEnabled(true)

                            val map = HashMap<String, String?>()
                            map.put("screenname", ANALYTICS_SCREENNAME)
                            map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
                            map.put("subdivision", selectedArea)
                            val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                            val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                            analyticsWrapper.trackEvent("subDivisionSelected", map)
                            di.dismiss()
                        } else {
                            showDialog(TAG_DIALOG_ERROR_GENERIC)
                        }
                    }
                }
            }
        })
        builder.show()
    }
    
    /**
     * Linear scan that returns the first key whose value equals value exactly, case-sensitive.
     * Example: {L1 to "North", L2 to "South"} with "South" returns L2. If two ids share a name,
     * the one met first in HashMap iteration order wins; no match returns null.
     */
    private fun getKeyByValue(map: HashMap<String, String>, value: String?): String? {
        for (entry in map.entries) {
            if (value!!.contentEquals(entry.value)) {
                return entry.key
            }
        }
        return null
    }

    /**
     * The cookie must be set before the success dialog's buttons are pressed for the post-success
     * ad to be considered.
     */
    fun setInterstitialAdCookie(cookie: InterstitialAdCookie?) {
        this.interstitialAdCookie = cookie
    }

    override fun onClick(v: View) {
        val map = HashMap<String, String?>()
        val id = v.id

        // The authentication progress dialog opened here stays up through the fraud check and
        // allocation. It is closed by the confirm-change path, the failure callback, or
        // onGetNewTptnByLocaleIdFinish for post-reg.
        if (id == R.id.btn_get_number) {
            showDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)
            checkFraud()
        } else if (id == R.id.spinner_state) {
            // State names are listed in HashMap iteration order; unlike areas, they are not
            // sorted.
            showDialog(stateHashmap!!.keys, CustomizeNumberFragment.STATE_PICKER, mCountry)
        } else if (id == R.id.spinner_area) {
            // Turns the state's locale ids into area names, drops ids missing from
            // areaCodeHashmap, and sorts ignoring case. Example: ids [L1, L2, L3] with L1 to "b"
            // and L3 to "A" give ["A", "b"].
            val areaList: MutableList<String> = mutableListOf()

            // Needs a selected state that is a key of stateHashmap; !! throws otherwise.
            for (area in stateHashmap!![selectedState]!!) {
                if (areaCodeHashmap!!.containsKey(area)) {
                    areaList.add(areaCodeHashmap!![area] as String)
                }
            }

            Collections.sort(areaList, String.CASE_INSENSITIVE_ORDER)

            // A state none of whose ids has an area name counts as unavailable. The event is
            // logged and the unavailability dialog is shown, and its OK resets the UI.
            if (!areaList.isEmpty()) {
                showDialog(areaList, CustomizeNumberFragment.AREA_PICKER, mCountry)
            } else {
                map.put("screenname", ANALYTICS_SCREENNAME)
                map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
                map.put("division", selectedState)
                val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                analyticsWrapper.trackEvent("unavailableDivisionSelected", map)
                showDialog(TAG_DIALOG_PHONE_NUMBER_UNAVAILABILITY)
            }
        } else if (id == R.id.skip_phone_number_fontableButton) {
            // Skipping logs getTnSkipped and finishes the activity with RESULT_CANCELED, so the
            // caller receives a cancelled result.
            map.put("screenname", ANALYTICS_SCREENNAME)

            val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
            val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
            analyticsWrapper.trackEvent("getTnSkipped", map)
            this.requireActivity()!!.setResult(Activity.RESULT_CANCELED)
            this.requireActivity()!!.finish()
        }
    }

    /**
     * Replaces both maps wholesale. The spinners are not refreshed; pickers read the new data the
     * next time they open.
     */
    override fun onFetchAvailableLocaleSuccess(newStateHashmap : HashMap<String, List<String>>, newAreaCodeHashmap: HashMap<String, String>) {
        stateHashmap = newStateHashmap
        areaCodeHashmap = newAreaCodeHashmap
    }

    /**
     * Every failure shows the generic error dialog. An Int or String input is only inspected for
     * logging.
     */
    override fun onFetchAvailableLocaleFailure(input : Any?) {

        LogHelper.logDebug()


        showDialog(TAG_DIALOG_ERROR_GENERIC)
        if (input != null) {

                if (input is Int) {
                    val errorCode = input as Int
                }

                if (input is String ) {
                    LogHelper.logDebug()
                }
        }


    }

    /**
     * Closes the progress dialog opened in onCreateView.
     */
    override fun onFetchAvailableLocaleFinish() {
        dismissDialog(TAG_DIALOG_FETCHING_PROGRESS)
    }

    /**
     * Finishes with RESULT_OK, then starts HomeActivity on the conversations tab with the
     * conversation-chooser flag. CLEAR_TOP brings an existing HomeActivity forward and removes the
     * activities above it.
     */
    private fun onSendMessageTapped() {
        requireActivity()!!.setResult(Activity.RESULT_OK)
        requireActivity()!!.finish()

        val intent = Intent(activity, HomeActivity::class.java)

        intent.putExtra("com.android.gartabex.NAVIGATE", HomeActivity.TAB_CONVERSATIONS)
        intent.putExtra("com.android.gartabex.NEXPLUS_SHOW_CONVERSATION_CHOOSER", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)

    }

    /**
     * Handles positive or neutral buttons by dialog ID; any other ID goes to the superclass.
     */
    override fun onPositiveOrNeutralClicked(dialog: GartaBexCustomDialogFragment, actionCode: Int) {
        val map = HashMap<String, String?>()
        when (actionCode) {
            // Confirmed replacement of an existing number. Allocation goes ahead only with a
            // non-empty, unexpired recaptcha token; otherwise the recaptcha dialog comes first.
            ID_DIALOG_CONFIRM_NUMBER_CHANGE -> {
                dismissDialog(TAG_DIALOG_CONFIRM_NUMBER_CHANGE)
                map.put("screenname", ANALYTICS_SCREENNAME)
                map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
                map.put("localeid", selectedLocaleId)
                val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                analyticsWrapper.trackEvent("getTnPromptConfirmTapped", map)
                LogHelper.logDebug()
                showDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)
                if (!TextUtils.isEmpty(gartaBexAPI.getTptnManager().getRecaptchaToken()) && !gartaBexAPI.getTptnManager().isRecaptchaTokenExpired()) {
                    allocateTptn()
                } else {
                    showDialog(TAG_DIALOG_RECAPTCHA)
                }
            }

            // Opens an email chooser addressed to the support contact and finishes the activity.
            ID_DIALOG_ERROR_403 -> {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "help@support.example", null)),
                        getString(R.string.calling_error_support_button)))
                requireActivity().finish()
            }

            ID_DIALOG_ERROR_GENERIC -> {
                dismissDialog(TAG_DIALOG_ERROR_GENERIC)
            }

            // An ad is shown only when a cookie exists, the earning service reports it ready, and
            // either the post-reg interstitial flag is on or this is not post-reg. The flag set
            // next makes onInterstitialDismissed open conversations; in every other case
            // conversations open at once.
            ID_DIALOG_CHANGE_TN_SUCCESS -> {
                map["screenname"] = "tnSuccessPrompt"
                map["numtnchanges"] = getNumTptnChangeBalanceForAnalytics().toString()
                map["localeid"] = selectedLocaleId
                val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                analyticsWrapper.trackEvent("sendMessage", map)

                if (interstitialAdCookie != null && (gartaBexAPI.getEarningService() as EarningServiceImpl).isReady(interstitialAdCookie)) {
                    if (gartaBexAPI.getRemoteConfigService().isPostRegInterstitialEnabled() || !isPostReg){
                        (gartaBexAPI.getEarningService() as EarningServiceImpl).showAd(interstitialAdCookie)
                        shouldSendMessagePostInterstitial = true
                    } else {
                        onSendMessageTapped()
                    }
                } else {
                    onSendMessageTapped()
                }
            }

            // The unavailable-state dialog's OK clears the pickers so another state can be chosen.
            ID_DIALOG_PHONE_NUMBER_UNAVAILABILITY -> resetUI()

            else -> super.onPositiveOrNeutralClicked(dialog, actionCode)
        }
    }

    /**
     * Overload for dialogs that return a string. It shows a validation progress dialog while
     * attached, records the balance as allocateTptn does, and passes the string as the
     * allocation's second argument instead of null.
     */
    override fun onPositiveOrNeutralClicked(dialog: GartaBexCustomDialogFragment, actionCode: Int, s : String?) {
        if (activity != null) {
            showProgressDialog(resources.getString(R.string.loading_tptn_validation))
        }
        if (gartaBexAPI.getUserService().isUserLoggedIn()) {
            balanceBeforeChange = gartaBexAPI.getUserService().getLoggedInUser().getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED)
        }
        (gartaBexAPI.getTptnManager() as TptnManager).allocateTptn(selectedLocaleId, s)
    }

    /**
     * Ignored while the fragment is not visible to the user; otherwise the progress dialog is
     * swapped for the recaptcha dialog.
     */
    override fun onRecaptchaValidationRequired(dialog: String?) {
        if (userVisibleHint) {
            dismissDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)
            showDialog(TAG_DIALOG_RECAPTCHA)
        }
    }

    /**
     * Declining the number-change confirmation resets the pickers, so a new locale must be chosen.
     */
    override fun onNegativeClicked(dialog: GartaBexCustomDialogFragment, actionCode: Int) {
        LogHelper.logDebug()
        when (actionCode) {
            ID_DIALOG_CONFIRM_NUMBER_CHANGE -> {
                dismissDialog(TAG_DIALOG_CONFIRM_NUMBER_CHANGE)
                resetUI()
            }

            // Same ad rule as the positive button, but this path never sets
            // shouldSendMessagePostInterstitial. If it is still false when the ad is dismissed,
            // the activity just finishes with RESULT_OK.
            ID_DIALOG_CHANGE_TN_SUCCESS -> {
                val map = HashMap<String, String?>()
                map.put("screenname", "tnSuccessPrompt")
                map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
                map.put("localeid", selectedLocaleId)
                val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                analyticsWrapper.trackEvent("noMessage", map)

                if (interstitialAdCookie != null && (gartaBexAPI.getEarningService() as EarningServiceImpl).isReady(interstitialAdCookie)) {
                    if (gartaBexAPI.getRemoteConfigService().isPostRegInterstitialEnabled() || !isPostReg){
                        (gartaBexAPI.getEarningService() as EarningServiceImpl).showAd(interstitialAdCookie)
                    } else {
                        this.requireActivity()!!.setResult(Activity.RESULT_OK)
                        this.requireActivity()!!.finish()
                    }
                } else {
                    this.requireActivity()!!.setResult(Activity.RESULT_OK)
                    this.requireActivity()!!.finish()
                }
            }

            // Declining the 403 dialog only closes it, while its positive button opens email and
            // finishes.
            ID_DIALOG_ERROR_403 -> {
                dismissDialog(TAG_DIALOG_ERROR_403)
            }

            else ->  super.onNegativeClicked(dialog, actionCode)

        }
    }

    /**
     * Maps each tag passed to showDialog to its dialog; unknown tags go to the superclass.
     * obtainedNumberString and balanceBeforeChange are read at the moment this runs.
     */
    override fun onCreateDialog(tag: String?): DialogFragment? {
        if (TAG_DIALOG_CONFIRM_NUMBER_CHANGE.equals(tag)) {
            val database: ConversationDatabase = gartaBexAPI.getDatabase() as ConversationDatabase
            // The body text differs when the conversation database holds group conversations.
            if (database.hasGroupConversations()) {
                return GartaBexCustomDialogFragment.newInstance(
                        ID_DIALOG_CONFIRM_NUMBER_CHANGE,
                        getString(R.string.confirm_number_change_dialog_body_text_group),
                        getString(R.string.confirm_number_change_dialog_title_text),
                        getString(android.R.string.cancel),
                        getString(R.string.btn_ok));
            } else {
                return GartaBexCustomDialogFragment.newInstance(
                        ID_DIALOG_CONFIRM_NUMBER_CHANGE,
                        getString(R.string.confirm_number_change_dialog_body_text_normal),
                        getString(R.string.confirm_number_change_dialog_title_text), getString(android.R.string.cancel),
                        getString(R.string.btn_ok));
            }
        } else if (TAG_DIALOG_AUTHENTICATION_PROGRESS.equals(tag)) {
            // Progress dialogs are built with two boolean flags and no buttons.
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_AUTHENTICATION_PROGRESS,
                    getString(R.string.activating_sim_card),
                    false, true)
        } else if (TAG_DIALOG_FETCHING_PROGRESS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    CustomizeNumberFragment.ID_DIALOG_FETCHING_PROGRESS,
                    getString(R.string.loading_text),
                    false, true)
        } else if (TAG_DIALOG_ERROR_GENERIC.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_GENERIC,
                    getString(R.string.error_message_generic),
                    getString(R.string.dialog_close_video_title),
                    getString(R.string.btn_ok));
        } else if (TAG_DIALOG_CHANGE_TN_SUCCESS.equals(tag)) {
            LogHelper.logDebug()
            // The last argument is true only when the balance recorded before allocation was
            // exactly 0.0.
            return TPTNChangedDialogFragment.newInstance(
                    ID_DIALOG_CHANGE_TN_SUCCESS,
                    obtainedNumberString,
                    (balanceBeforeChange == 0.0))
        } else if (TAG_DIALOG_PHONE_NUMBER_UNAVAILABILITY.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_PHONE_NUMBER_UNAVAILABILITY,
                    getString(R.string.phone_number_unavailable_dialog_message),
                    getString(R.string.phone_number_unavailable_dialog_title),
                    getString(R.string.btn_ok),
                    false);
        } else if (TAG_DIALOG_RECAPTCHA.equals(tag)) {
            return RecaptchaFragmentDialog.newInstance()
        } else if (TAG_DIALOG_ERROR_403.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_403,
                    getString(R.string.error_tptn_403),
                    getString(R.string.dialog_close_video_title),
                    getString(R.string.btn_ok),
                    getString(R.string.calling_error_support_button));
        } else {
            return super.onCreateDialog(tag)
        }
    }

    /**
     * Stores the number before showing the dialog, because onCreateDialog reads
     * obtainedNumberString. The user is refreshed, then getTnSuccess is logged.
     */
    private fun showTNSuccess(numberObtained : String?) {
        LogHelper.logDebug()

        obtainedNumberString = numberObtained

        // The user is reloaded so the persona carries the new number.
        gartaBexAPI.getUserService().refreshUser()

        showDialog(TAG_DIALOG_CHANGE_TN_SUCCESS)

        val map = HashMap<String, String>()
        map.put("screenname", ANALYTICS_SCREENNAME)
        map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
        val npSessionHolder : SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
        val analyticsWrapper : NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
        analyticsWrapper.trackEvent("getTnSuccess", map)
    }

    /**
     * Clears the selection and restores the placeholders. The state text is reset only for US or
     * CA, and other countries keep the current text. The area spinner is disabled with its
     * placeholder, and the get-number button is disabled.
     */
    private fun resetUI() {
        selectedState = null
        selectedArea = null
        selectedLocaleId = null
        if (mCountry.equals("US", ignoreCase = true)) {
            spinnerState?.setText(R.string.select_state)
        } else if (mCountry.equals("CA", ignoreCase = true)) {
            spinnerState?.setText(R.string.select_province)
        }
        spinnerState?.setEnabled(true)
        spinnerArea?.setEnabled(false)
        spinnerArea?.setText(R.string.select_area)
        buttonGetNumber?.setEnabled(false)
    }

    override fun onGetNewTptnByLocaleSuccess(numberObtained : String?) {
        showTNSuccess(numberObtained)
    }

    /**
     * Runs on checkFraud's worker thread. It adds the user id as a custom variable and asks
     * MobileTracker for a score. A score at or above the remote threshold becomes failure code
     * 6010; with a threshold of 85, for example, 85 blocks and 84.9 proceeds. Any exception,
     * including from a null result, logs ipqs_error with its message under note and proceeds with
     * allocation. UI work goes through runOnUiThread and is dropped when no activity is attached.
     */
    private fun runFraudCheck (map : HashMap<String, String?>) {
        try {
            MobileTracker.addCustomVariable("userID", gartaBexAPI.getUserService().getLoggedInUser().getUserId())

            MobileTracker.performFraudCheck(object:OnMobileTrackerResult() {
                override fun onResult(result: MobileTrackerResult?) {
                    try {
                        val fraudScore: Double = result?.getFraudScore()!!

                        LogHelper.logDebug()

                        if (fraudScore >= gartaBexAPI.getRemoteConfigService().getFraudScoreThreshold()) {
                            val tracker = (gartaBexAPI.getSessionHolder() as SessionHolder).callback
                            (tracker as NPAnalyticsWrapperImpl).trackEvent("ipqs_block", map)
                            activity?.runOnUiThread { onGetNewTptnByLocaleFailure(6010, "") }
                        } else {
                            activity?.runOnUiThread { doAllocation() }
                        }
                    } catch (ex: Exception) {
                        map["note"] = ex?.message
                        val tracker = (gartaBexAPI.getSessionHolder() as SessionHolder).callback
                        (tracker as NPAnalyticsWrapperImpl).trackEvent("ipqs_error", map)
                        activity?.runOnUiThread { doAllocation() }
                    }
                }
            })
        } catch (ex: Exception) {
            map["note"] = ex?.message
            val tracker = (gartaBexAPI.getSessionHolder() as SessionHolder).callback
            (tracker as NPAnalyticsWrapperImpl).trackEvent("ipqs_error", map)
            activity?.runOnUiThread { doAllocation() }
        }
    }

    /**
     * Dismisses the progress dialog, resets the pickers, and then logs getTnFailure with the error
     * code whenever it is an Int.
     */
    override fun onGetNewTptnByLocaleFailure(err: Any?, errorType : String?) {
        dismissDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)

        LogHelper.logDebug()

        resetUI()
        val map = HashMap<String, String>()
        map.put("screenname", ANALYTICS_SCREENNAME)
        map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())

        // social_account_required takes priority over any code and opens SocialMigrationActivity.
        if (errorType != null && errorType.equals("social_account_required")) {
            var social_intent : Class<SocialMigrationActivity>
            social_intent = SocialMigrationActivity::class.java
            var socialIntent : Intent
            socialIntent = Intent(requireActivity(), social_intent)
            startActivity(socialIntent)
        } else if (err is Int) {
            val errorCode = err as Int
            map.put("errorcode", errorCode.toString())
            when (errorCode) {
                // Besides the shared failure event, a 403 is logged separately as a screenView for
                // tnGrantFailed.
                403 -> {
                    showDialog(TAG_DIALOG_ERROR_403)
                    val map = HashMap<String, String>()

                    map.put("screenname", "tnGrantFailed")
                    map.put("errorcode", errorCode.toString())

                    val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
                    val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
                    analyticsWrapper.trackEvent("screenView", map)
                }
                // 6010 is the code runFraudCheck passes for a high fraud score. Its tag is not
                // matched in onCreateDialog here, so super.onCreateDialog receives it.
                6010 -> {
                    LogHelper.logInfo()
                    showDialog("com.gartabex.android.ExceedsFraudScore")
                }
                500 -> {
                    LogHelper.logInfo()
                    showDialog(TAG_DIALOG_ERROR_GENERIC)
                }
                else -> {
                    LogHelper.logInfo()
                    showDialog(TAG_DIALOG_ERROR_GENERIC)
                }
            }

        }

        val npSessionHolder: SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
        val analyticsWrapper: NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
        analyticsWrapper.trackEvent("getTnFailure", map)
    }

    /**
     * Returns the current persona's first number entry with a non-empty phone number, or null;
     * doAllocation uses this to decide whether a number already exists.
     */
    private fun getTptnFromPersona(): Tptn? {
        var tptns: List<Tptn> = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns()
        for (tptn in tptns) {
            if (tptn != null && !TextUtils.isEmpty(tptn.phoneNumber))
                return tptn
        }
        return null
    }

    /**
     * With an existing number, the progress dialog is swapped for the confirm-change dialog;
     * without one, allocation starts at once. Either way getTnTapped is logged.
     */
    private fun doAllocation () {
        val map = HashMap<String, String?>()

        if (getTptnFromPersona() != null) {
            dismissDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)
            showDialog(TAG_DIALOG_CONFIRM_NUMBER_CHANGE)
        } else {
            allocateTptn()
        }

        map.put("screenname", ANALYTICS_SCREENNAME)
        map.put("numtnchanges", getNumTptnChangeBalanceForAnalytics().toString())
        map.put("localeid", selectedLocaleId)
        val npSessionHolder : SessionHolder = gartaBexAPI.getSessionHolder() as SessionHolder
        val analyticsWrapper : NPAnalyticsWrapperImpl = npSessionHolder.callback as NPAnalyticsWrapperImpl
        analyticsWrapper.trackEvent("getTnTapped", map)
    }

    /**
     * Only post-reg dismisses the progress dialog here; otherwise this callback leaves it open.
     */
    override fun onGetNewTptnByLocaleIdFinish() {
        if (isPostReg) {
            dismissDialog(TAG_DIALOG_AUTHENTICATION_PROGRESS)
        }
    }

    override fun onInterstitialShown(adId: String?) {

    }

    /**
     * Finishes the activity either by opening conversations or with RESULT_OK, depending on which
     * success-dialog button showed the ad.
     */
    override fun onInterstitialDismissed(adId: String?) {
        if (shouldSendMessagePostInterstitial) {
            onSendMessageTapped()
        } else {
            this.requireActivity()!!.setResult(Activity.RESULT_OK)
            this.requireActivity()!!.finish()
        }
    }

    override fun onInterstitialLoaded(adId: String?) {
        
    }

    override fun onInterstitialFailed(adId: String?) {

    }

    override fun onInterstitialClicked(adId: String?) {

    }

    /**
     * Current NUM_NPTN_CHANGED balance for analytics, or 0.0 when no user is logged in.
     */
    private fun getNumTptnChangeBalanceForAnalytics(): Double {
        if (gartaBexAPI.getUserService().isUserLoggedIn()) {
            return gartaBexAPI.getUserService().getLoggedInUser().getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED)
        }
        return 0.0
    }

    /**
     * Dialog tags are prefixed with the class name, and the IDs tell the button callbacks which
     * dialog raised them.
     */
    companion object {
        @JvmField var TAG : String = CustomizeNumberFragment::class.java.getName()

        private val ANALYTICS_SCREENNAME : String = "CustomizeNumber"
        private val AD_DELAY_MILLISECONDS : Int = 3000
        private val TAG_DIALOG_CONFIRM_NUMBER_CHANGE : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_CONFIRM_NUMBER_CHANGE"
        private val TAG_DIALOG_AUTHENTICATION_PROGRESS : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_AUTHENTICATION_PROGRESS"
        private val TAG_DIALOG_ERROR_GENERIC : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_ERROR_GENERIC"
        private val TAG_DIALOG_PHONE_NUMBER_UNAVAILABILITY : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_PHONE_NUMBER_UNAVAILABILITY"
        private val TAG_DIALOG_CHANGE_TN_SUCCESS : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_CHANGE_TN_SUCCESS"
        private val TAG_DIALOG_FETCHING_PROGRESS : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_FETCHING_PROGRESS"
        private val ID_DIALOG_CONFIRM_NUMBER_CHANGE : Int = 1
        private val ID_DIALOG_AUTHENTICATION_PROGRESS : Int = 2
        private val ID_DIALOG_ERROR_GENERIC : Int = 3
        private val ID_DIALOG_CHANGE_TN_SUCCESS : Int = 4
        private val ID_DIALOG_PHONE_NUMBER_UNAVAILABILITY : Int = 5
        private val ID_DIALOG_FETCHING_PROGRESS : Int = 6
        const val ID_DIALOG_RECAPTCHA : Int = 7
        const val ID_DIALOG_ERROR_403 : Int = 8
        /**
         * Picker kinds for the list dialog. They are compared only with showDialog's dialog
         * argument, never with the dialog IDs that share values 1 and 2.
         */
        private val STATE_PICKER : Int = 1
        private val AREA_PICKER : Int = 2
        /**
         * Visible outside this class, unlike the other dialog tags.
         */
        @JvmField val TAG_DIALOG_RECAPTCHA : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_RECAPTCHA"
        @JvmField val TAG_DIALOG_ERROR_403 : String = CustomizeNumberFragment::class.java.getName() + "TAG_DIALOG_ERROR_403"

        /**
         * Stores isPostReg under the POST_REG key that checkPostReg later reads from the
         * arguments.
         */
        @JvmStatic
        fun newInstance(isPostReg : Boolean) : CustomizeNumberFragment {
            val fragment : CustomizeNumberFragment = CustomizeNumberFragment()
            val bundle : Bundle = Bundle()
            bundle.putBoolean("com.android.gartabex.POST_REG", isPostReg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
