/*
 * Wraps one listener's onLogoutFailed call, with code and reason, as a Runnable.
 */
package app.auth

class LogoutFailedRunnable(
    private val listener: AuthListener,
    private val logoutCode: Int,
    private val logoutReason: Int
) : Runnable {
    override fun run() { listener.onLogoutFailed(logoutCode, logoutReason) }
}
