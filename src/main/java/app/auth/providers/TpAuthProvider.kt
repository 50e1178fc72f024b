/*
 * Logs a user in with a username and PIN and keeps a service ticket current with the stored
 * refresh token. scheduleAuth checks the pending login on the calling thread and queues login on
 * the executor. login trades the credentials for a granting ticket, stores it as the refresh token
 * and calls fetchTicket, which exchanges it for a service ticket and notifies listeners through
 * uiHandler. Failures are reported as numeric codes through notifyLoginFailed, and a missing or
 * rejected refresh token ends in clearSession.
 */
package app.auth.providers

import ads.core.DeviceRegistrationRunnable
import app.account.PendingLogin
import app.auth.AuthState
import app.auth.BaseAuthProvider
import app.dispatch.ListenerNotifier
import app.gartabex.GartabexApiClient
import app.services.TaskExecutor
import app.settings.SettingsStore
import com.gartabex.data.User
import com.gartabex.exceptions.GartabexAuthorizationException
import com.gartabex.network.UrlHelper
import com.gartabex.network.responses.TicketResponseV2
import com.gartabex.util.AddressTypeUtil
import com.gartabex.util.StringUtils

/**
 * Auth provider that checks a pending login and fetches service tickets
 * with the stored refresh token.
 */

class TpAuthProvider(
    val uiHandler: TaskExecutor,
    val urlHelper: UrlHelper,
    val preferences: SettingsStore,
    val credentials: AuthState
) : BaseAuthProvider(uiHandler, urlHelper, preferences, credentials) {

    @JvmField
    var providerName = "TPAuthProvider"

    /**
     * Read by scheduleAuth and login, and set to null only after a granting ticket is stored, so a
     * failed attempt leaves it in place.
     */
    var pendingLogin: PendingLogin? = null

    override fun scheduleAuth() {
        val username = pendingLogin?.username
        val pin = pendingLogin?.pin

        // Status code in which 1 means accepted; any other value is reported unchanged as the
        // failure code.
        var valid = AddressTypeUtil.validate(pin)

        valid = if (valid == 1) {

            // An accepted PIN with an empty username still fails with 9, giving
            // notifyLoginFailed(9, 0).
            if (StringUtils.isEmpty(username)) 9 else 1


        } else {
            valid
        }

        if (valid != 1) {
            notifyLoginFailed(valid, 0)
            return
        }

        val executorService = executor
        // Without a running executor the task cannot be queued, so the attempt fails as -1 with
        // response code 0.
        if (executorService == null || executorService.isShutdown) {
            notifyLoginFailed(-1, 0)
            return
        }
        executorService.execute { login() }
    }

    /**
     * The login task: the username and PIN buy a ticket-granting ticket (kept as the refresh
     * token), fetchTicket turns it into a service ticket, and the user service then loads the user
     * and tells its listeners. Wrong credentials (401) fail with 5004, a banned user (403) with
     * 5005, anything else with 5001.
     */
    private fun login() {
        val login = pendingLogin ?: return
        try {
            val response = (tokenStorage as GartabexApiClient).requestTicketGrantingTicket(login.username, login.pin)
            val grantingTicket = (response.getResponseBody() as TicketResponseV2.TicketData?)?.getTicket()
            // A missing body or a missing ticket is a generic 5001 failure that carries the HTTP
            // response code.
            if (grantingTicket == null) {
                notifyLoginFailed(5001, response.getResponseCode())
                return
            }
            pendingLogin = null
            credentials.setRefreshToken(grantingTicket)
            // fetchTicket reports its own failures; the user is loaded only when a service ticket
            // came back.
            if (fetchTicket().getTicket() != null) {
                session?.getUserService()?.fetchUserForLogin()
            }
        } catch (e: GartabexAuthorizationException) {
            when (e.code) {
                401 -> notifyLoginFailed(5004, e.code)
                403 -> notifyLoginFailed(5005, e.code)
                else -> notifyLoginFailed(5001, e.code)
            }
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
        // The ticket is dropped first, so every path that does not reach setTicket below returns
        // with no ticket.
        credentials.setTicket(null)
        if (credentials.getRefreshToken() == null) {
            val user = session?.getUserService()?.getUser()
            super.notifyListenersOfUser(user)
            clearSession()
            return credentials
        }
        try {
            val response =
                (tokenStorage as GartabexApiClient?)?.requestServiceTicket(credentials.getRefreshToken())
            val responseBody = response?.getResponseBody() as TicketResponseV2.TicketData?
            credentials.setTicket(responseBody?.getTicket())
            refreshPersonaTokens()
            // Listeners are copied under the lock, so posting does not hold it and changes to the
            // list during the loop are not seen; each listener gets a ListenerNotifier with 15.
            for (listener in synchronized(listeners) { listeners.toList() }) {
                uiHandler.post(
                    ListenerNotifier(
                        listener,
                        this,
                        15
                    )
                )
            }
        } catch (e: GartabexAuthorizationException) {
            e.printStackTrace()
            val code = e.code
            when (code) {
                401 -> {
                    // refresh token is done, invalid; null it.
                    credentials.setRefreshToken(null)
                    val user: User? = session?.getUserService()?.getUser()
                    super.notifyListenersOfUser(user)
                    clearSession()
                }
                // A 403 is reported as 5005; unlike a 401, the refresh token stays stored, though
                // the session is still cleared.
                403 -> {
                    super.notifyLoginFailed(5005, code)
                    val user: User? = session?.getUserService()?.getUser()
                    super.notifyListenersOfUser(user)
                    clearSession()
                }
                else -> {
                    // Other errors keep the refresh token and the session and report -1 with the
                    // server code.
                    super.notifyLoginFailed(-1, code)
                }
            }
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
     * Marks the account as logged out, with Int.MIN_VALUE as the login status.
     */
    fun clearSession() {
        this.applyCurrentPersona()

        providerConfig.setLoggedInUser(null)
        preferences.setLoginStatusCode(Int.MIN_VALUE)
        preferences.setSessionCleared(true)

    }

}
