/*
 * Logs in through Firebase by storing the current Firebase user's freshly issued ID token as the
 * ticket. scheduleAuth queues login on the executor, and login has the user service load the user
 * only when fetchTicket produced a ticket. fetchTicket blocks on the token task, so it runs on the
 * executor rather than on the main thread. A missing or invalid Firebase user drops both the
 * ticket and the refresh token and clears the session; any other error drops only the ticket and
 * reports -1.
 */
package app.auth.providers

import app.auth.AuthState
import app.auth.BaseAuthProvider
import app.dispatch.ListenerNotifier
import app.ads4.AppInfo
import ads.core.DeviceRegistrationRunnable
import app.services.TaskExecutor
import app.settings.SettingsStore
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.gartabex.data.User
import com.gartabex.network.UrlHelper

/**
 * Auth provider that uses the Firebase ID token of the current user as the ticket.
 */

class TpSocialAuthProvider(
    val uiHandler: TaskExecutor,
    val urlHelper: UrlHelper,
    val preferences: SettingsStore,
    val credentials: AuthState
) : BaseAuthProvider(uiHandler, urlHelper, preferences, credentials) {

    @JvmField
    var providerName = "TPSocialAuthProvider"

    override fun scheduleAuth() {
        val executorService = executor
        // No executor, or a shut-down one, fails the attempt as -1 with response code 0, and login
        // never runs.
        if (executorService == null || executorService.isShutdown) {
            notifyLoginFailed(-1, 0)
            return
        }
        executorService.execute { login() }

    }

    /**
     * The login task: the signed-in Firebase user's ID token becomes the ticket (fetchTicket),
     * then the user service loads the user and tells its listeners.
     */
    private fun login() {
        if (fetchTicket().getTicket() != null) {
            session?.getUserService()?.fetchUserForLogin()
        }
    }

    override fun release() {}

    override fun getProviderName(): String {
        return providerName
    }

    override fun getTokenStore(): AuthState {
        return credentials
    }

    override fun fetchTicket(): AuthState {
            val firebaseUser = FirebaseAuth.getInstance().currentUser
            firebaseUser?.let {
                try {
                    // Passing true asks for a new token instead of a cached one; Tasks.await
                    // blocks this thread until the task completes.
                    val task = firebaseUser.getIdToken(true)
                    val result = Tasks.await(task)
                    credentials.setTicket(result.token)
                    // Each listener, taken from a snapshot copied under the lock, gets a
                    // ListenerNotifier with 11 posted on uiHandler.
                    for (listener in synchronized(listeners) { listeners.toList() }) {
                        uiHandler.post(
                            ListenerNotifier(
                                listener,
                                this,
                                11
                            )
                        )
                    }
                } catch (e: FirebaseAuthInvalidUserException) {
                    // the firebase user is no longer valid
                    credentials.setTicket(null)
                    credentials.setRefreshToken(null)
                    val user: User? = session?.getUserService()?.getUser()
                    super.notifyListenersOfUser(user)
                    clearSession()
                } catch (e: Exception) {
                    // Any other failure clears the ticket, keeps the refresh token and reports
                    // the login as failed.
                    AppInfo.TAG
                    credentials.setTicket(null)
                    notifyLoginFailed(-1, 0)
                }
            } ?: run {
                //firebase user is null
                credentials.setTicket(null)
                // With no signed-in Firebase user the outcome is the same as for an invalid user:
                // both tokens are dropped and the session is cleared.
                credentials.setRefreshToken(null)
                val user: User? = session?.getUserService()?.getUser()
                super.notifyListenersOfUser(user)
                clearSession()
            }

        return credentials
    }

    override fun registerDevice(
        deviceUdid: String,
        network: String,
        pushType: String
    ) {
        val user: User? = session?.getUserService()?.getUser()
        // A missing user clears the session, yet the registration below is still queued with that
        // null user.
        if (user == null) {
            super.notifyListenersOfUser(null)
            clearSession()
        }
        val executorService = executor
        if (!executorService!!.isShutdown) {
            executorService.execute(
                DeviceRegistrationRunnable(
                    user,
                    this,
                    deviceUdid,
                    network,
                    pushType,
                    1
                )
            )
        }
    }

    /**
     * Resets the account the same way as the username and PIN provider: the persona is applied,
     * the logged-in user is removed, the status becomes Int.MIN_VALUE and the cleared flag is set.
     */
    fun clearSession() {
        this.applyCurrentPersona()

        providerConfig.setLoggedInUser(null)
        preferences.setLoginStatusCode(Int.MIN_VALUE)
        preferences.setSessionCleared(true)

    }

}
