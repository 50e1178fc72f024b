// Stand-in for In-App Messaging's internal logger; its lines go nowhere.
package logging;

public final class AuthLogger {

    private AuthLogger() {
    }

    public static void logDebug() {
    }

    public static void logVerbose() {
    }

    public static void logInfo() {
    }
}
