package app.account;

/**
 * The username and password (PIN) typed on the login screen, kept by the CAS auth provider until
 * its login task runs.
 */
public final class PendingLogin {
    public String username;
    public final String pin;

    public PendingLogin(String pin) {
        this.pin = pin;
    }
}
