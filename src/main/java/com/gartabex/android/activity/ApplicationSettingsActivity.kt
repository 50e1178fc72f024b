/*
 * Builds the application settings screen and wires its rows. An address book country row launches
 * a picker for a result. Two switches are persisted to the settings store, and a theme row is
 * shown only when remote config allows it and a user is logged in. Row taps land in onClick, which
 * starts another activity or flips a switch. Each flip then reaches onCheckedChanged, which writes
 * the value and sends an analytics event. The theme map is built first so the stored theme key can
 * be shown by its label.
 */
package com.gartabex.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NavUtils
import com.lorlavel.textplus.R
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.util.PhoneNumberHelper
import app.session.SessionHolder

/**
 * Serves as the click and checked-change listener for its own rows and switches, dispatching by
 * view id.
 */
class ApplicationSettingsActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private val TAG: String = "ApplicationSettingsActivity"

    companion object {
        /**
         * The request code that onActivityResult checks to recognise the country picker's result.
         */
        private var REQUEST_COUNTRY_CODE_PICK = 1002
        @JvmField
        var ADDRESS_BOOK_COUNTRY_CODE_PICK_INTENT = "ADDRESS_BOOK_COUNTRY_CODE"
    }

    private lateinit var countryCodeTextView: TextView
    private lateinit var showFrequentContacts: SwitchCompat
    private lateinit var showRewardedChatPrompt: SwitchCompat
    private lateinit var selectedThemeTextView: TextView

    /**
     * Maps theme keys to display labels; createThemeMap fills it in onCreate before the theme row
     * reads it.
     */
    private val themesRepo = hashMapOf<String, String>()

    /**
     * Pairs the two arrays by index, so theme_labels needs at least as many entries as theme_keys
     * or indexing throws. A repeated key keeps its last label.
     */
    private fun createThemeMap() {
        val themeKeys = resources.getStringArray(R.array.theme_keys)
        val themeNames = resources.getStringArray(R.array.theme_labels)

        for (i in themeKeys.indices) {
            themesRepo[themeKeys[i]] = themeNames[i]
        }
    }

    private fun setActionBarTexts(view: View?) {
        if (view == null)
            return
        (view.findViewById<View>(R.id.actionbar_title) as TextView).text =
            resources.getString(R.string.application_settings)
    }

    private fun setUpActionBar(activity: AppCompatActivity) {
        /* Create Action Bar */
        (activity as BaseActivity).setHomeButtonVisibility(true, true)
        val supportActionBar = activity.supportActionBar
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL or Gravity.RIGHT
        )
        val customView = layoutInflater.inflate(R.layout.actionbar_custom, null)
        setActionBarTexts(customView)
        supportActionBar!!.setCustomView(customView, params)
        supportActionBar.setDisplayShowCustomEnabled(true)
        supportActionBar.elevation = 0f
        customView.findViewById<View>(R.id.action_bar_extended_back).setOnClickListener { v: View? ->
            val upIntent: Intent = NavUtils.getParentActivityIntent(this)!!
            NavUtils.navigateUpTo(this, upIntent)
            overridePendingTransition(
                R.anim.slide_in_close,
                R.anim.slide_out_close
            )
        }
    }

    /**
     * Handles only an OK result for the picker request, and data must then be non-null for the !!.
     * The raw code is stored, while the text shows the country name and the getCountryCode value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_COUNTRY_CODE_PICK && resultCode == RESULT_OK) {
            val intentCountryCode = data!!.getStringExtra(ADDRESS_BOOK_COUNTRY_CODE_PICK_INTENT)
            val countryCode = PhoneNumberHelper.getCountryCode(intentCountryCode)
            val countryName = PhoneNumberHelper.findValueByKey(
                resources.getStringArray(R.array.country_codes),
                resources.getStringArray(R.array.country_names),
                intentCountryCode
            )
            countryCodeTextView.text =
                getString(R.string.address_book_country_value, countryName, countryCode.toString())
            gartaBexAPI.settingsStore.setAddressBookCountryCode(intentCountryCode)
        }
    }

    /**
     * Setting isChecked in onClick also fires this method. It persists the switch that matches the
     * id, then tracks a toggle event.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val parameters = hashMapOf<String, String>()
        buttonView.isChecked = isChecked
        when (buttonView.id) {
            R.id.settings_allow_frequent_contact -> gartaBexAPI.settingsStore.setFrequentContacted(isChecked)
            R.id.settings_allow_rewarded_chat_prompt -> gartaBexAPI.settingsStore.setInChatRewardedPrompt(isChecked)
        }
        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
            "appSettingsToggle",
            parameters
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_general_settings)

        val user = gartaBexAPI.userService.loggedInUser

        /* init theme dictionary */
        createThemeMap()

        /* init country code dropdown */
        countryCodeTextView = findViewById(R.id.address_book_country_value)
        findViewById<View>(R.id.address_book_country).setOnClickListener(this)
        // The stored code is turned into a name by index across country_codes and country_names,
        // the same lookup used after a pick.
        val countryCode = gartaBexAPI.settingsStore.getAddressBookCountryCode()
        val countryCodes = resources.getStringArray(R.array.country_codes)
        val countryName = PhoneNumberHelper.findValueByKey(
            countryCodes,
            resources.getStringArray(R.array.country_names),
            countryCode
        )
        val code = PhoneNumberHelper.getCountryCode(countryCode)
        countryCodeTextView.text = getString(R.string.address_book_country_value, countryName, code.toString())

        /* show frequent contact */
        showFrequentContacts = findViewById(R.id.settings_allow_frequent_contact)
        // The stored value is applied before the listener is attached, so loading the screen
        // neither writes back nor tracks an event.
        showFrequentContacts.isChecked = gartaBexAPI.settingsStore.isFrequentContacted()
        showFrequentContacts.setOnCheckedChangeListener(this)
        findViewById<View>(R.id.settings_allow_frequent_contacts_linearLayout).setOnClickListener(this)

        /* show rewarded prompt */
        showRewardedChatPrompt = findViewById(R.id.settings_allow_rewarded_chat_prompt)
        showRewardedChatPrompt.isChecked = gartaBexAPI.settingsStore.isInChatRewardedPrompt()
        showRewardedChatPrompt.setOnCheckedChangeListener(this)
        findViewById<View>(R.id.settings_chat_rewarded_prompt_layout).setOnClickListener(this)

        selectedThemeTextView = findViewById(R.id.theme_selected_value)
        // Hidden when the remote flag is off or no user is logged in. Otherwise the row is shown,
        // wired to onClick and labelled from themesRepo, which returns null for a key it does not
        // hold.
        if (!gartaBexAPI.remoteConfigService.isThemeSelectionEnabled() || user == null) {
            findViewById<View>(R.id.settings_enable_dark_theme_linearlayout).visibility = View.GONE
        } else {
            findViewById<View>(R.id.settings_enable_dark_theme_linearlayout).run {
                visibility = View.VISIBLE
                setOnClickListener(this@ApplicationSettingsActivity)
            }

            val selectedTheme = gartaBexAPI.settingsStore.getThemeName()
            val selectedThemeName = themesRepo[selectedTheme]
            selectedThemeTextView.text =
                getString(R.string.selected_theme_value, selectedThemeName)
        }

        setUpActionBar(this)
    }

    /**
     * Tapping a whole switch row flips its switch, and onCheckedChanged then saves the new state.
     */
    override fun onClick(view: View) {
        val parameters = hashMapOf<String, String>()
        parameters["screenname"] = "Settings"
        when (view.id) {
            R.id.address_book_country -> {
                // Launched for a result so onActivityResult can update the shown country and the
                // stored code.
                startActivityForResult(
                    Intent(this, CountryPickerActivity::class.java),
                    REQUEST_COUNTRY_CODE_PICK
                )
            }
            R.id.settings_allow_frequent_contacts_linearLayout -> {
                showFrequentContacts.isChecked = !showFrequentContacts.isChecked
            }
            R.id.settings_chat_rewarded_prompt_layout -> {
                showRewardedChatPrompt.isChecked = !showRewardedChatPrompt.isChecked
            }
            R.id.settings_enable_dark_theme_linearlayout -> {
                startActivity(Intent(this, ThemePickerActivity::class.java))
            }
        }
    }
}
