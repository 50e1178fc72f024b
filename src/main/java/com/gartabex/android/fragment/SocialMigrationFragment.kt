/*
 * Moves an existing account to a social sign-in. The user picks Google, Apple, Microsoft or Yahoo,
 * an ID token is obtained through Firebase Auth, and that token is passed to the user service's
 * migrateSocialAccount. Google goes through a Google Sign-In activity result, then a Firebase
 * credential sign-in, then a Firebase ID token fetch. The other three use Firebase's provider
 * sign-in and the ID token of the OAuth credential it returns. The service's answer arrives in
 * MigrationCallback, which on success installs a TpSocialAuthProvider holding the token and closes
 * the activity. Every failure path ends in showMigrationFailureDialog, which posts the error
 * dialog to the main thread.
 */
package com.gartabex.android.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import app.auth.SocialMigrationListener
import app.auth.providers.FirebaseTokenProvider
import app.auth.providers.TpSocialAuthProvider
import app.main.MainThreadExecutor
import app.network.ServiceUrlBuilder
import com.lorlavel.textplus.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AdditionalUserInfo
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthCredential
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider
import com.gartabex.android.auth.GoogleAuthActivityResultContract
import com.gartabex.network.responses.SocialMigrationResponse
import com.gartabex.util.LogHelper
import java.util.Objects

/**
 * Relies on gartaBexAPI, showProgressDialog and dismissProgressDialog from
 * SocialAuthenticationFragment. The progress dialog opened in doMigration is closed either by
 * onMigrationSuccess or by the failure dialog path.
 */
class SocialMigrationFragment : SocialAuthenticationFragment() {

    /**
     * Root view from onCreateView, used to look up the four sign-in buttons; null before
     * inflation.
     */
    private var fragmentView: View? = null

    /**
     * Registered in a property initializer because AndroidX requires registerForActivityResult to
     * be called before the fragment is created. The contract's result arrives as a possibly null
     * account.
     */
    private val googleSignInLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(GoogleAuthActivityResultContract()) { account ->
        handleGoogleSignInAccount(account)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_social_migration, container, false)
        fragmentView?.findViewById<AppCompatButton>(R.id.sign_in_with_google)?.setOnClickListener { onGoogleSignInClick(it) }
        fragmentView?.findViewById<AppCompatButton>(R.id.sign_in_with_apple)?.setOnClickListener { onAppleSignInClick(it) }
        fragmentView?.findViewById<AppCompatButton>(R.id.sign_in_with_microsoft)?.setOnClickListener { onMicrosoftSignInClick(it) }
        fragmentView?.findViewById<AppCompatButton>(R.id.sign_in_with_yahoo)?.setOnClickListener { onYahooSignInClick(it) }
        return fragmentView
    }

    /**
     * Adds no items to the menu, and super is not called.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Intentionally empty.
    }

    /**
     * Runs a Firebase provider sign-in for Apple, Microsoft or Yahoo. Success goes to
     * handleAuthResult and failure to one of two failure handlers, which behave the same.
     */
    private fun beginAuthenticationWithProvider(oAuthProvider: OAuthProvider.Builder) {
        val auth = FirebaseAuth.getInstance()
        // A sign-in that is already in progress is resumed instead of starting a new one
        val taskCompletionSource = auth.pendingAuthResult
        // A failure of the pending task goes to handleAuthFailureFirst, and a failure of a fresh
        // flow goes to handleAuthFailure; both show the invalid-token dialog.
        if (taskCompletionSource != null) {
            taskCompletionSource
                .addOnSuccessListener { result ->
                    handleAuthResult(result)
                }.addOnFailureListener { exception ->
                    handleAuthFailureFirst(exception)
                }
        } else {
            // The provider sign-in needs the host activity, and requireActivity throws if the
            // fragment is detached.
            auth
                .startActivityForSignInWithProvider(requireActivity(), oAuthProvider.build())
                .addOnSuccessListener { result ->
                    handleAuthResult(result)
                }.addOnFailureListener { exception ->
                    handleAuthFailure(exception)
                }
        }
    }

    /**
     * Only the ID token of an OAuthCredential is used. Any other credential type, or an
     * OAuthCredential without an ID token, leaves idToken null and shows the invalid-token error
     * instead of migrating.
     */
    private fun handleAuthResult(result: AuthResult) {
        val info: AdditionalUserInfo? = result.additionalUserInfo
        val extras = info?.profile

        var idToken: String? = null
        val oauthCredential = result.credential
        if (oauthCredential is OAuthCredential) {
            oauthCredential.getProvider()
            idToken = oauthCredential.getIdToken()
        }

        Objects.toString(extras)
        LogHelper.logDebug()

        if (idToken != null) {
            doMigration(idToken)
        } else {
            showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
        }
    }

    private fun handleAuthFailureFirst(exception: Exception) {
        exception.toString()
        LogHelper.logInfo()
        showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
    }

    private fun handleAuthFailure(exception: Exception) {
        exception.toString()
        LogHelper.logInfo()
        showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
    }

    /**
     * The progress dialog goes up before the service call and stays until MigrationCallback leads
     * to onMigrationSuccess or to the failure dialog, both of which dismiss it.
     */
    private fun doMigration(token: String) {
        showProgressDialog(getString(R.string.migration_process))
        gartaBexAPI.userService.migrateSocialAccount(token, MigrationCallback(token, this))
    }

    /**
     * A null account, or one without an ID token, ends in the invalid-token dialog. Otherwise the
     * Google ID token becomes a Firebase credential with no access token.
     */
    private fun handleGoogleSignInAccount(account: GoogleSignInAccount?) {
        if (account?.idToken != null) {
            val credential = GoogleAuthCredential(account.idToken, null)
            val firebaseAuth = FirebaseAuth.getInstance()
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this::handleFirebaseSignInTask)
        } else {
            LogHelper.logInfo()
            showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
        }
    }

    /**
     * On success the Firebase user is signed in, and its Firebase ID token, not the Google one, is
     * what gets migrated.
     */
    private fun handleFirebaseSignInTask(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            LogHelper.logDebug()
            val firebaseAuth = (task.result as AuthResult).user
            // getIdToken(false) reuses a cached token while it is still valid rather than forcing
            // a refresh. The listener is scoped to the activity, so it is removed if the activity
            // stops before the token arrives.
            firebaseAuth!!.getIdToken(false).addOnCompleteListener(requireActivity()) { this.handleGoogleTokenTask(it) }
        } else {
            task.exception.toString()
            LogHelper.logInfo()
            showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
        }
    }

    /**
     * Receives the Firebase ID token result; a failed fetch shows the invalid-token dialog.
     */
    private fun handleGoogleTokenTask(task: Task<*>) {
        if (task.isSuccessful) {
            val token = (task.result as GetTokenResult).token
            doMigration(token!!)
        } else {
            showMigrationFailureDialog(SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN)
        }
    }

    private fun onGoogleSignInClick(view: View) {
        // requestIdToken with the web client ID makes the returned account carry the ID token that
        // handleGoogleSignInAccount requires; without it that token is null.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .build()

        val googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        googleSignInLauncher.launch(googleSignInClient.signInIntent)
    }

    private fun onAppleSignInClick(view: View) {
        val builder = OAuthProvider.newBuilder("apple.com")
        builder.setScopes(listOf("email","name"))
        beginAuthenticationWithProvider(builder)
    }

    private fun onMicrosoftSignInClick(view: View) {
        val builder = OAuthProvider.newBuilder("microsoft.com")
        // Custom parameters are passed to the provider's authorization request along with the
        // scopes.
        builder.addCustomParameter("prompt", "consent")
        builder.setScopes(listOf("user.readwrite"))
        beginAuthenticationWithProvider(builder)
    }

    private fun onYahooSignInClick(view: View) {
        val builder = OAuthProvider.newBuilder("yahoo.com")
        builder.addCustomParameter("prompt", "login")
        builder.setScopes(listOf("openid"))
        beginAuthenticationWithProvider(builder)
    }

    /**
     * Positive-button handler for the error dialog. AlertDialog closes itself when a button is
     * clicked, so nothing else is needed.
     */
    private fun ignoreDialogClick(di: DialogInterface, i: Int) {
        // do nothing
    }

    /**
     * Must run on the main thread, which showMigrationFailureDialog guarantees by posting. The
     * progress dialog is always dismissed first. If the fragment is detached, activity is null, so
     * no dialog is built and show is skipped.
     */
    private fun showFailureDialogForwarder(error: SocialMigrationResponse.Error) {
        dismissProgressDialog()
        activity?.let { hostActivity ->
            val builder = AlertDialog.Builder(hostActivity)
            builder.setPositiveButton(R.string.ok, ::ignoreDialogClick)
                .setTitle(R.string.error_title)
            // SOCIAL_ACCOUNT_IN_USE gets its own message. INVALID_SOCIAL_TOKEN and every other
            // error get generic texts from two different string resources.
            when(error) {
                SocialMigrationResponse.Error.SOCIAL_ACCOUNT_IN_USE ->
                    builder.setMessage(R.string.migration_failure_already_exists)
                SocialMigrationResponse.Error.INVALID_SOCIAL_TOKEN ->
                    builder.setMessage(R.string.error_message_generic)
                else ->
                    builder.setMessage(R.string.error_message_general)
            }
            builder.create()
        }?.show()
    }

    /**
     * Keeps the token sent to the server because it becomes the new provider's access token. Both
     * outcomes are posted to the main looper, since the thread this callback runs on is not known
     * to be the main one.
     */
    private class MigrationCallback(private val token: String, private val fragment: SocialMigrationFragment) : SocialMigrationListener {
        override fun onMigrationSuccess(response: SocialMigrationResponse) {
            // The migrated token becomes the access token of a new TpSocialAuthProvider. That
            // provider is installed and refreshed before success is posted.
            val accessProvider = FirebaseTokenProvider()
            accessProvider.accessToken = token
            // Builds the provider on a main-thread executor with the app's settings store. The
            // next line expects authProvider to be a TpSocialAuthProvider after this call;
            // otherwise the cast throws ClassCastException.
            fragment.gartaBexAPI.setAuthListenerRegistry(TpSocialAuthProvider(MainThreadExecutor(Handler(Looper.getMainLooper())),ServiceUrlBuilder(),fragment.gartaBexAPI.settingsStore,accessProvider))
            (fragment.gartaBexAPI.authProvider as TpSocialAuthProvider).fetchTicket()
            Handler(Looper.getMainLooper()).post { fragment.onMigrationSuccess() }
        }

        override fun onMigrationError(reason: SocialMigrationResponse.Error) {
            Handler(Looper.getMainLooper()).post { fragment.showMigrationFailureDialog(reason) }
        }
    }

    /**
     * The account now signs in with the social provider: the progress dialog goes and the
     * migration screen closes.
     */
    fun onMigrationSuccess() {
        dismissProgressDialog()
        activity?.finish()
    }

    /**
     * Entry point for every error path. Posting defers the dialog even when already on the main
     * thread, so it appears after the current callback returns.
     */
    fun showMigrationFailureDialog(error: SocialMigrationResponse.Error) {
        Handler(Looper.getMainLooper()).post { showFailureDialogForwarder(error) }
    }

    companion object {
        const val TAG = "SocialMigrationFragment"

        /**
         * JvmStatic lets Java callers reach the private failure handler as
         * SocialMigrationFragment.handleAuthFailure(fragment, exception).
         */
        @JvmStatic
        fun handleAuthFailure(fragment: SocialMigrationFragment, exception: Exception) {
            fragment.handleAuthFailure(exception)
        }
    }
}
