package logging;

/**
 * The tag the app's own log lines carry.
 */
public final class LogConfig {

    public static final String TAG = "GartaBex";

    private LogConfig() {
    }
}
