package shared.core.ui.listener;

/**
 * Hears the outcome of a SIM activation; called on the main thread.
 */
public interface SimActivationListener {

    /** The request is on its way. */
    void onActivationStarted();

    /** The backend activated the SIM. */
    void onActivationSucceeded();

    /** The backend refused the code; status is its HTTP status, 0 when it could not be reached. */
    void onActivationFailed(int status);
}
