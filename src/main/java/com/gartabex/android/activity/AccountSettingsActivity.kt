/*
 * Builds the account settings screen and routes every tap through one onClick. Each row is shown
 * or hidden by remote config flags, and by whether the current auth provider is the social one.
 * The delete-account path asks the user to type back a confirmation word. It then runs the
 * companion's deleteAccount off the main thread: on success it logs out and shows a toast,
 * otherwise it shows an error dialog. The consent row opens the consent manager, whose listener
 * registers the device once the user answers.
 */
package com.gartabex.android.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import app.gartabex.GartabexApiClient
import com.lorlavel.textplus.R
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.fragment.GartaBexCustomDialogFragment
import com.gartabex.android.push.PushHelper
import com.gartabex.data.Matchable
import com.gartabex.data.User
import com.gartabex.network.requests.DeleteAccountRequest
import com.gartabex.network.responses.DownloadMyDataResponse
import com.ogury.cm.OguryChoiceManager
import com.ogury.cm.OguryConsentListener
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import app.ads4.AppInfo
import app.auth.providers.TpSocialAuthProvider
import app.session.SessionHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.random.Random

/**
 * The activity is its own click listener, so every row wired with setOnClickListener(this) is
 * dispatched by view id in onClick.
 */
class AccountSettingsActivity : BaseActivity(), View.OnClickListener {

    private val TAG: String = "AccountSettingsActivity"

    /**
     * Held as a field so openConsentEdit can hand the same listener to the consent manager.
     * onComplete registers the device whatever the answer, and onError does nothing.
     */
    private val oguryConsentListener = object : OguryConsentListener {
        override fun onComplete(answer: OguryChoiceManager.Answer) {
            (application as GartaBexApplication).deviceRegistrar.register(this@AccountSettingsActivity)
        }

        override fun onError(error: OguryError) {}
    }

    /**
     * Returns early on a null view; otherwise writes the account settings title into the inflated
     * custom action bar.
     */
    private fun setActionBarTexts(view: View?) {
        if (view == null)
            return
        (view.findViewById<View>(R.id.actionbar_title) as TextView).text =
            resources.getString(R.string.account_settings)
    }

    /**
     * The cast requires a BaseActivity, and the !! on supportActionBar throws if the theme gives
     * no action bar.
     */
    private fun setUpActionBar(activity: AppCompatActivity) {
        /* Create Action Bar */
        (activity as BaseActivity).setHomeButtonVisibility(true, true)
        val supportActionBar = activity.supportActionBar
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL or Gravity.END
        )
        // Inflated with a null parent because the action bar takes its layout params from
        // setCustomView below.
        val customView = layoutInflater.inflate(R.layout.actionbar_custom, null)
        setActionBarTexts(customView)
        supportActionBar!!.setCustomView(customView, params)
        supportActionBar.setDisplayShowCustomEnabled(true)
        supportActionBar.elevation = 0f
        // getParentActivityIntent returns null when no parent activity is declared, so the !!
        // turns a missing declaration into a crash on tap. The closing slide animation is applied
        // after navigateUpTo.
        customView.findViewById<View>(R.id.action_bar_extended_back).setOnClickListener { v: View? ->
            val upIntent: Intent = NavUtils.getParentActivityIntent(this)!!
            NavUtils.navigateUpTo(this, upIntent)
            overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close)
        }
    }

    /**
     * A social login has nothing to migrate, so the row is hidden; otherwise it is wired to
     * onClick.
     */
    private fun showHideUpgradeToSocial(isSocial: Boolean) {
        if (isSocial) {
            findViewById<View>(R.id.settings_migrate_social)
                .visibility = View.GONE
        }
        else {
            findViewById<View>(R.id.settings_migrate_social)
                .setOnClickListener(this)
        }
    }

    /**
     * setAppTheme runs before super.onCreate and setContentView so the chosen theme is in place
     * when the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setAppTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_account_settings)

        val isSocial = gartaBexAPI.authProvider is TpSocialAuthProvider
        showHideUpgradeToSocial(isSocial)

        // A social login has no password to change, so the change password row follows the same
        // rule as the migration row.
        if (isSocial) {
            findViewById<View>(R.id.settings_change_password)
                .visibility = View.GONE
        }
        else {
            findViewById<View>(R.id.settings_change_password)
                .setOnClickListener(this)
        }

        // The consent row keeps its listener even when hidden, so visibility alone decides whether
        // it can be tapped.
        if (!gartaBexAPI.remoteConfigService.isConsentEditEnabled()) {
            findViewById<View>(R.id.settings_consent_edit).visibility = View.GONE
        }
        findViewById<View>(R.id.settings_consent_edit)
            .setOnClickListener { openConsentEdit(this, it) }

        // The download and delete rows are wired to onClick only when their remote flag is on, and
        // are hidden otherwise.
        if (gartaBexAPI.remoteConfigService.isDownloadMyDataEnabled()) {
            findViewById<View>(R.id.settings_download_data)
                .setOnClickListener(this)
        } else {
            findViewById<View>(R.id.settings_download_data).visibility = View.GONE
        }

        if (gartaBexAPI.remoteConfigService.isDeleteAccountEnabled()) {
            findViewById<View>(R.id.settings_delete_account)
                .setOnClickListener(this)
        } else {
            findViewById<View>(R.id.settings_delete_account).visibility = View.GONE
        }

        setUpActionBar(this)
    }

    /**
     * Re-checks the auth provider on every return to the screen, so coming back from the social
     * migration flow hides the migration row without recreating the activity.
     */
    override fun onResume() {
        super.onResume()
        val isSocial = gartaBexAPI.authProvider is TpSocialAuthProvider
        showHideUpgradeToSocial(isSocial)
    }

    /**
     * Every event tracked from this screen shares this map, which carries only the screen name.
     */
    override fun onClick(v: View) {
        val settingsHashMap = hashMapOf<String, String>()
        settingsHashMap["screenname"] = "Settings"
        when (v.id) {
            // Each tracking call casts the session holder's callback to NPAnalyticsWrapperImpl and
            // throws ClassCastException if a different callback is installed.
            R.id.settings_change_password -> {
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
                    "settingChangePWTap",
                    settingsHashMap
                )
                startActivity(Intent(this, ChangePasswordActivity::class.java))
            }
            R.id.settings_migrate_social -> {
                ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
                    "settingMigrateSocialTap",
                    settingsHashMap
                )
                startActivity(Intent(this, SocialMigrationActivity::class.java))
            }
            R.id.settings_enable_dark_theme_linearlayout -> {
                startActivity(Intent(this, ThemePickerActivity::class.java))
            }
            R.id.settings_download_data -> {
                val intent = Intent(this, DownloadMyDataActivity::class.java)
                startActivity(intent)
            }
            R.id.settings_delete_account -> {
                // The confirmation word starts as the localized delete label in upper case. It is
                // replaced by one of the user's non-username matchables when any exist.
                val user = gartaBexAPI.userService.loggedInUser

                val deleteString = getString(R.string.btn_delete).uppercase(Locale.getDefault())
                var confirmationString = deleteString

                // run executes only when matchables is non-null. Inside, return@forEach skips
                // username entries and moves to the next element; it does not leave onClick.
                user.matchables?.run {
                    val nonUsernameMatchableList = arrayListOf<Matchable>()
                    user.matchables?.forEach { matchable ->
                        if (matchable.type == Matchable.MatchableType.USER_NAME) {
                            return@forEach
                        }
                        nonUsernameMatchableList.add(matchable)
                    }

                    if (nonUsernameMatchableList.isNotEmpty()) {
                        // Picks an entry as a number from 0 to 99 modulo the list size. With three
                        // entries, a draw of 58 gives 58 % 3 = 1, the second entry.
                        val index = Random.nextInt(0, 100)
                        confirmationString = nonUsernameMatchableList[(index % nonUsernameMatchableList.size)].value
                    }
                }

                val alertDialogCreator = AlertDialog.Builder(this)
                alertDialogCreator.setTitle(getString(R.string.delete_account_prompt_title))
                val dialogViewGroup = layoutInflater.inflate(R.layout.delete_account_confirmation_prompt_layout, null)
                (dialogViewGroup.findViewById<View>(R.id.confirmation_text) as TextView).text =
                    Html.fromHtml(getString(R.string.delete_account_confirm_input_header_format, confirmationString) )
                // Focusing the input hides any earlier mismatch error so the user can try again.
                val inputField = dialogViewGroup.findViewById<EditText>(R.id.input)
                inputField.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
                    (dialogViewGroup.findViewById<View>(R.id.error_text) as TextView).visibility = View.GONE
                }
                alertDialogCreator.setView(dialogViewGroup)
                // This empty listener only makes the button exist. A listener given here would
                // close the dialog even on a wrong answer, so the real handler is attached after
                // show.
                alertDialogCreator.setPositiveButton(getString(R.string.delete_account)) { _, _ -> }
                alertDialogCreator.setNegativeButton(
                    getString(android.R.string.cancel), DialogClickRouter.ACCOUNT_SETTINGS_CLICK
                )

                val dialog = alertDialogCreator.show()
                // getButton only returns the button once show has run, which is why the dialog is
                // shown first.
                val ok: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                ok.setOnClickListener {
                    ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
                        "deleteAccountTap",
                        settingsHashMap
                    )
                    // The typed text must match the confirmation string exactly, case included. On
                    // a mismatch the dialog stays open and the error line appears.
                    if (inputField.text.toString().compareTo(confirmationString) == 0) {
                        dialog.dismiss()
                        showProgressDialog()

                        // The blocking delete call runs on the IO scheduler and its boolean is
                        // handled on the main thread. addToDisposables takes the subscription.
                        addToDisposables(
                            Observable.fromCallable { deleteAccount(this, user) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { success ->
                                    dismissProgressDialog()

                                    if (success) {
                                        // On success the session is logged out with the stored FCM
                                        // token, the app network id and the push type, then the
                                        // success toast is shown.
                                        gartaBexAPI.authProvider.logout(
                                            gartaBexAPI.settingsStore.getFcmToken(),
                                            AppInfo.getAppNetworkId(applicationContext),
                                            PushHelper.getPushType()
                                        )
                                        Toast.makeText(
                                            applicationContext,
                                            resources.getString(R.string.delete_account_success),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        ((gartaBexAPI.sessionHolder as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
                                            "deleteAccountError",
                                            settingsHashMap
                                        )

                                        // On failure the error is tracked and a dialog fragment
                                        // with the failure message is shown under a fixed tag.
                                        val fragmentManager = supportFragmentManager
                                        val errorDialog = GartaBexCustomDialogFragment.newInstance(
                                            -1,
                                            getString(R.string.delete_account_confirm_failure),
                                            getString(R.string.error_encountered),
                                            getString(R.string.ok)
                                        )
                                        errorDialog.show(fragmentManager, "RESPONSE_DIALOG_TAG")
                                    }
                                }
                        )
                    } else {
                        (dialogViewGroup.findViewById<View>(R.id.error_text) as TextView).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Its parameters match DialogInterface.OnClickListener, so it can serve as a button
         * handler; it cancels the dialog and ignores which.
         */
        @JvmStatic
        fun cancelDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        /**
         * Blocks its thread, so in this file it runs only inside the IO-scheduled callable in
         * onClick. It POSTs the primary persona's user name to the delete URL and returns the
         * response's isSuccess.
         */
        @JvmStatic
        private fun deleteAccount (activity: AccountSettingsActivity, user: User) : Boolean {
            val gartabexApplication = activity.applicationContext as GartaBexApplication
            val gartabexApiClient: GartabexApiClient = gartabexApplication.appComponents.engine

            val request = DeleteAccountRequest (
                gartabexApiClient.urlHelper.getDeleteAccountUrl(),
                "POST",
                DeleteAccountRequest.Body(user.primaryPersona.userName)
            )
            // A DownloadMyDataResponse serves as the response holder, and only its success flag is
            // read.
            val response = DownloadMyDataResponse()
            return (gartabexApiClient.execute<DownloadMyDataResponse>(request, response)).isSuccess
        }

        @JvmStatic
        private fun openConsentEdit(activity: AccountSettingsActivity, view: View){
            try {
                OguryChoiceManager.edit(activity, activity.oguryConsentListener)
            } catch (ex: IllegalStateException) {
                /* Consent cannot be edited yet, so the SDK is started instead */
                Ogury.start(
                    OguryConfiguration.Builder(activity, activity.getString(R.string.ogury_asset_key)).build()
                )
            }
        }
    }
}
