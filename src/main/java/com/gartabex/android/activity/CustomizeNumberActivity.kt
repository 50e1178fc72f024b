/*
 * Hosts the screen for customizing a number, and onCreate makes the startup checks in a fixed
 * order. It first forces an arithmetic exception and aborts creation if the stack trace names any
 * listed package, then sets the theme and layout and attaches the fragment. It may then show a
 * blocking verify dialog whose dismissal closes the screen, and may prepare an interstitial ad
 * that it hands to the fragment. Finally it configures IPQualityScore. The companion's start
 * helpers pass the post-registration flag through an Intent extra, which onCreate reads back.
 */
package com.gartabex.android.activity

import app.ads.interstitial.InterstitialAdCookie
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.lorlavel.textplus.R
import com.google.android.play.core.assetpacks.h2_2
import com.ipqualityscore.FraudEngine.IPQualityScore
import com.gartabex.android.GartaBexApplication
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl
import com.gartabex.android.fragment.CustomizeNumberFragment
import com.gartabex.android.fragment.VerifyDialogFragment
import com.gartabex.data.User
import com.gartabex.data.Verification
import com.gartabex.util.LogHelper
import rewards.earning.EarningServiceImpl
import optional.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import app.session.SessionHolder
import app.services.AppServices
import com.gartabex.user.UserService
import java.io.PrintWriter
import java.io.StringWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap

class CustomizeNumberActivity : BaseActivity() {
    /**
     * Assigned once in onCreate before any other use, so the later non-null assertion on it holds.
     */
    private var customizeNumberFragment: CustomizeNumberFragment? = null

    override fun onCreate(savedInstance: Bundle?) {

        // Detect app-cloning / virtual environments from the stack trace of a forced exception
        try {
            // BigDecimal division by zero always throws ArithmeticException, so the catch block
            // runs on every launch and gets a real stack trace to inspect.
            BigDecimal.TEN.divide(BigDecimal.ZERO, RoundingMode.DOWN)
        } catch (e: Exception) {
            val exceptionStackTrace = getStackTrace(e)
            if (exceptionStackTrace.contains("com.lody.virtual")
                    || exceptionStackTrace.contains("com.lbe.parallel.intl")
                    || exceptionStackTrace.contains("com.ludashi.dualspace")
                    || exceptionStackTrace.contains("info.cloneapp.mochat.in.goast")
                    || exceptionStackTrace.contains("com.parallel.space.lite")
                    || exceptionStackTrace.contains("com.jiubang.commerce.gomultiple")
                    || exceptionStackTrace.contains("com.excelliance.")
                    || exceptionStackTrace.contains("com.ludashi.superboost")
                    || exceptionStackTrace.contains("com.in.parallel.accounts")
                    || exceptionStackTrace.contains("com.nox.mopen.app")
                    || exceptionStackTrace.contains("com.polestar.domultiple")
            ) {
                ((gartaBexAPI.getSessionHolder() as SessionHolder).callback as NPAnalyticsWrapperImpl).trackEvent(
                        "va_detected", HashMap<String, String>())
                // Rethrowing after the event is tracked lets the exception escape onCreate, so the
                // activity fails to start in a matching environment. Otherwise the exception is
                // swallowed and startup goes on.
                throw e
            }
        }

        // Runs before super.onCreate and setContentView, so the theme is in place before the
        // layout is inflated.
        setAppTheme()

        super.onCreate(savedInstance)

        setContentView(R.layout.activity_my_number)

        val extras = intent?.extras
        // A missing extras bundle or a missing key both give false, as do launches through
        // startActivity or the two-argument startActivityForResult.
        val postReg = if (extras != null && extras.containsKey(INTENT_POST_REG)) {
            extras.getBoolean(INTENT_POST_REG, false)
        } else {
            false
        }

        customizeNumberFragment = CustomizeNumberFragment.newInstance(postReg)
        addFragmentIfNeeded(R.id.layout_fragment_container, customizeNumberFragment, CustomizeNumberFragment.TAG)

        // Only a logged in user with no verified verification gets the verify dialog
        val apiMaybe = Maybe.of(gartaBexAPI)
        // A logged-out user turns the chain into EMPTY, so user, verifications and the dialog are
        // all skipped.
        val userServiceMaybe = (if (apiMaybe.value != null && !gartaBexAPI.getUserService().isUserLoggedIn())
            Maybe.EMPTY
        else
            apiMaybe).map(androidx.constraintlayout.core.state.d_2.C)
        val user = userServiceMaybe.map { service -> (service as UserService).getUser() }.value as User?
        val verificationsMaybe = if (user == null) Maybe.EMPTY else Maybe.of(user.verifications)
        @Suppress("UNCHECKED_CAST")
        val verifications = verificationsMaybe.value as List<Verification>?
        if (verifications != null && notVerified(verifications)) {
            // notVerified returns true for an empty list, so a logged-in user with no
            // verifications at all also sees the dialog.
            showVerifyDialog(verifications)
        }

        // With postReg false the ad is set up whatever the remote flag says. With postReg true it
        // needs isPostRegInterstitialEnabled, so postReg true plus the flag off gives no ad. The
        // h2_2.f check on the current user must also be false.
        if (!h2_2.f(gartaBexAPI.getUserService().getCurrentUser())
                && (gartaBexAPI.getRemoteConfigService().isPostRegInterstitialEnabled() || !postReg)) {
            //Show ad
            val baseGartaBexApplication = application as GartaBexApplication
            // The ad config picks the AdMob unit or the other network's unit.
            val isTesting = baseGartaBexApplication.appStateTracker.useAdMobUnit
            val interstitialAdCookie = InterstitialAdCookie(applicationContext, this,
                    getString(if (isTesting)
                        R.string.admob_interstitial_tn_acquire_ad_unit_id
                    else
                        R.string.tn_int_ad_unit_id), "tn_acquire")
            (gartaBexAPI.getEarningService() as EarningServiceImpl)
                    .closeAd(interstitialAdCookie)
          // The cookie is passed to the fragment so the fragment decides when the prepared
          // interstitial is used.
          customizeNumberFragment!!.setInterstitialAdCookie(interstitialAdCookie)
        }

        // Any exception from the IPQualityScore setup is caught and logged, so fraud-check setup
        // never blocks the screen.
        try {
            val ipQualityScore = IPQualityScore.getInstance()
            ipQualityScore.setAppKey(getString(R.string.ipqs_app_key))
            ipQualityScore.setActivity(this)
        } catch (e: Exception) {
            LogHelper.logError()
        }
    }

    /**
     * Show the verification dialog
     * @param verificationList
     */
    private fun showVerifyDialog(verificationList: List<Verification>) {
        //show verification dialog fragment
        val verifyDialogFragment = supportFragmentManager.findFragmentByTag("tp/VerifyDialogFragment") as VerifyDialogFragment?
                ?: VerifyDialogFragment.newInstance()
        // An existing dialog found by tag, such as one restored after recreation, is reused and
        // not shown a second time.
        if (!verifyDialogFragment.isAdded) {
            verifyDialogFragment.show(supportFragmentManager, "tp/VerifyDialogFragment")
        }
        // Non-cancelable means back or an outside tap cannot close it. Verification is the only
        // way past it.
        verifyDialogFragment.isCancelable = false

        // Any dismissal closes the whole activity, and the callback is moved to the main thread
        // before finish() is called.
        verifyDialogFragment.onDialogDismissedObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() }
    }



    /**
     * Check that none of the verifications is verified
     * @param verificationList
     * @return true if there is no verified verification
     */
    private fun notVerified(verificationList: List<Verification>?): Boolean {
        // A null or empty list falls through to true. Any one verified entry returns false at
        // once.
        if (verificationList != null && verificationList.size > 0) {
            for (verification in verificationList) {
                if (verification.isVerified) {
                    return false
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up button closes the screen and reports the event as handled.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * Key of the Boolean extra that onCreate reads to choose the fragment mode and the ad
         * condition.
         */
        const val INTENT_POST_REG = "com.android.gartabex.POST_REG"

        /** This version lists no number items, so none matches. */
        @JvmStatic
        fun matchesNumber(activity: CustomizeNumberActivity, item: model.NumberItem): Boolean = false

        @JvmStatic
        fun getStackTrace(e: Throwable): String {
            val writer = StringWriter()
            // The autoflush PrintWriter writes the full trace, including causes, into the
            // StringWriter, so the returned string is complete for the substring checks in
            // onCreate.
            e.printStackTrace(PrintWriter(writer, true))
            return writer.buffer.toString()
        }

        /**
         * Method to start the [CustomizeNumberActivity] from a Context.
         * @param context
         */
        @JvmStatic
        fun startActivity(context: Context) {
            // No post-registration extra is added, so onCreate treats this launch as postReg
            // false.
            val intent = Intent(context, CustomizeNumberActivity::class.java)
            context.startActivity(intent)
        }

        const val REQUEST_CODE = 123459
        /**
         * Util method to start up the [CustomizeNumberActivity] from an Activity.
         * @param caller      the caller activity who starts up the [CustomizeNumberActivity].
         */
        @JvmStatic
        fun startActivityForResult(caller: Activity, requestCode: Int) {
            val intent = Intent(caller, CustomizeNumberActivity::class.java)
            // With no extra, the result-returning launch also behaves as postReg false.
            caller.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startActivityForResult(caller: Activity, requestCode: Int, postReg: Boolean) {
            val intent = Intent(caller, CustomizeNumberActivity::class.java)
            // Lets a caller request post-registration mode, which passes postReg to the fragment
            // and makes the ad depend on the remote config flag.
            intent.putExtra(INTENT_POST_REG, postReg)
            caller.startActivityForResult(intent, requestCode)
        }
    }
}
