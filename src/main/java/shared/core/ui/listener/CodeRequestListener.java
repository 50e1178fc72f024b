package shared.core.ui.listener;

/**
 * Hears whether the backend sent a new activation code; called on the main thread.
 */
public interface CodeRequestListener {

    /** sent is true when the backend sent the code to the address given. */
    void onCodeRequested(boolean sent);
}
