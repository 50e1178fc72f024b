package shared.core.ui.util;

/**
 * SIM helpers of the activation screen.
 */
public final class SimUtils {

    private SimUtils() {
    }

    /** The last four characters of a SIM serial; the whole serial when shorter, "" for none. */
    public static String getLastDigits(String serial) {
        if (serial == null) {
            return "";
        }
        return serial.length() > 4 ? serial.substring(serial.length() - 4) : serial;
    }
}
