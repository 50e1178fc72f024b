/*
 * Wraps one listener's onLoginFailed call as a Runnable for posting.
 */
package app.auth

class LoginFailedRunnable(
    private val listener: AuthListener,
    private val errorCode: Int,
    private val reason: Int
) : Runnable {
    override fun run() { listener.onLoginFailed(errorCode, reason) }
}
