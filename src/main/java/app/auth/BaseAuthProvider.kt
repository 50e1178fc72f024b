/*
 * Keeps an auth provider's access and refresh tokens in step with per-persona tickets stored in
 * providerConfig, and reports login, logout and user outcomes to registered listeners.
 * loadStoredTokens fills the token store from the last logged-in persona, refreshPersonaTokens
 * writes it back for the current persona, and applyCurrentPersona clears both. Every listener
 * callback is posted through uiHandler from a snapshot of the list. logout makes its network call
 * on executor, so session, tokenStorage and executor must be set before it is used.
 */
package app.auth

import com.google.gson.Gson
import com.gartabex.data.User
import com.gartabex.network.UrlHelper
import com.gartabex.network.responses.UserWithPersonasResponse
import com.gartabex.util.LogHelper

import app.api.ApiProvider
import app.gartabex.GartabexApiClient
import com.gartabex.exceptions.GartabexAuthorizationException
import app.callbacks.ListenerUserTask
import app.services.AppServices
import app.services.TaskExecutor
import app.settings.SettingsStore

import java.util.concurrent.ExecutorService

abstract class BaseAuthProvider(
    private val uiHandler: TaskExecutor,
    private val urlHelper: UrlHelper,
    protected val providerConfig: SettingsStore,
    private val tokenStore: AuthState
) : AuthListenerRegistry {

    /**
     * Set after construction; while it is null the persona methods skip every ticket write.
     */
    var session: AppServices? = null
    var tokenStorage: ApiProvider? = null
    var executor: ExecutorService? = null

    private val tag = "BaseAuthProvider"
    /**
     * Guarded by synchronizing on the list itself. Notifiers copy it under that lock and post
     * outside it, so a listener added or removed meanwhile cannot disturb their loop.
     */
    protected val listeners = ArrayList<AuthListener>()

    abstract override fun getTokenStore(): AuthState

    abstract fun getProviderName(): String

    /**
     * Clears the in-memory tokens first and unconditionally, then nulls both stored tickets for
     * the current persona; with no user or no persona only the in-memory clear takes effect.
     */
    fun applyCurrentPersona() {
        getTokenStore().setAccessToken(null)
        getTokenStore().setRefreshToken(null)

        val user = session?.getUserService()?.getUser()
        if (user != null) {
            val persona = session!!.getUserService().getUser().getCurrentPersona()
            if (persona != null) {
                providerConfig.setTicketService(persona, null)
                providerConfig.setTicketGranting(persona, null)
            }
        } else {
            getProviderName()
            LogHelper.logDebug()
        }
    }

    fun loadStoredTokens() {
        // Reads the tickets stored under the last logged-in persona, the counterpart of
        // refreshPersonaTokens.
        val userId = providerConfig.getLastLoggedInPersona()
        // Overwrites the in-memory tokens, possibly with null if nothing is stored for this
        // persona.
        getTokenStore().setAccessToken(providerConfig.getTicketService(userId))
        getTokenStore().setRefreshToken(providerConfig.getTicketGranting(userId))
    }

    fun notifyLoginFailed(errorCode: Int, reason: Int) {
        // Each listener gets its own runnable, so callbacks are delivered through uiHandler rather
        // than invoked on the calling thread.
        for (listener in synchronized(listeners) { listeners.toList() }) {
            uiHandler.post(LoginFailedRunnable(listener, errorCode, reason))
        }
    }

    /**
     * Persists the current in-memory tokens as the current persona's tickets; without a user or
     * persona nothing is saved.
     */
    fun refreshPersonaTokens() {
        val user = session?.getUserService()?.getUser()
        if (user != null) {
            val persona = session!!.getUserService().getUser().getCurrentPersona()
            if (persona != null) {
                providerConfig.setTicketService(persona, getTokenStore().getAccessToken())
                providerConfig.setTicketGranting(persona, getTokenStore().getRefreshToken())
            } else {
                getProviderName()
                LogHelper.logDebug()
            }
        } else {
            getProviderName()
            LogHelper.logDebug()
        }
    }

    fun saveUserResponse(response: UserWithPersonasResponse) {
        // A null body leaves any previously cached JSON in place.
        if (response.getResponseBody() != null) {
            val gson = Gson()
            val body = gson.toJson(response.getResponseBody())
            if (body != null) {
                providerConfig.setCachedUserJson(body)
            }
        }
    }

    fun notifyListenersOfUser(user: User?) {
        // Uses code 0 and flags 1 for the companion notifier.
        notifyListenersOfUser(this, user, 0, 1, null)
    }

    /**
     * Logs this device out on the server (PATCH .../logout with the current ticket), then drops
     * the tokens and the loaded user; the listeners hear onLoggedOut. A refused logout reaches the
     * listeners as onLogoutFailed(-1, HTTP code) and changes nothing.
     */
    override fun logout(userToken: String?, deviceId: String?, pushToken: String?) {
        val executorService = executor
        // A missing or shut-down executor is reported as logoutFailed(-1, 0); reason 0 is not an
        // HTTP code, which tells it apart from a server refusal.
        if (executorService == null || executorService.isShutdown) {
            notifyLogoutFailed(-1, 0)
            return
        }
        executorService.execute {
            // Captured before logging out so listeners still receive the user who was signed in.
            val user = session?.getUserService()?.getUser()
            try {
                val response = (tokenStorage as GartabexApiClient).logoutDevice(user?.getUserId(), deviceId, userToken)
                // 401 and 403 mean the server has already ended the session (a deleted account).
                val code = response.getResponseCode()
                if (!urlHelper.isSuccessCode(code) && code != 401 && code != 403) {
                    notifyLogoutFailed(-1, code)
                    return@execute
                }
            } catch (e: GartabexAuthorizationException) {
                // The server no longer knows the session, so the device is logged out already.
                LogHelper.logDebug()
            }
            // applyCurrentPersona looks up the current persona through the user service, so it
            // runs before that service's logout.
            applyCurrentPersona()
            notifyListenersOfUser(user)
            session?.getUserService()?.logout()
        }
    }

    fun notifyLogoutFailed(logoutCode: Int, logoutReason: Int) {
        for (listener in synchronized(listeners) { listeners.toList() }) {
            uiHandler.post(LogoutFailedRunnable(listener, logoutCode, logoutReason))
        }
    }

    override fun addListener(listener: AuthListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun removeListener(listener: AuthListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    companion object {
        @JvmStatic
        fun notifyListenersOfUser(provider: BaseAuthProvider, user: User?, code: Int, flags: Int, extra: Any?) {
            for (listener in synchronized(provider.listeners) { provider.listeners.toList() }) {
                // Each task carries the user, code and flags to one listener.
                provider.uiHandler.post(ListenerUserTask(listener, user, code, flags))
            }
        }
    }
}
