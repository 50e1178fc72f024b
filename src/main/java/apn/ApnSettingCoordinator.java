package apn;

/**
 * The host of the APN help: told when the user has gone to the phone's APN settings, so that it
 * shows the final settings screen on return.
 */
public interface ApnSettingCoordinator {

    void callApnSettings();
}
