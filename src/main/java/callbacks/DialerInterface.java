package callbacks;

/**
 * What the dialer's host tells the dial pad.
 */
public interface DialerInterface {

    /** A volume key was pressed; the dial pad reads its tone settings again. */
    void onVolumeChanged();
}
