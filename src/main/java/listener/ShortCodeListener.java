package listener;

/**
 * Told of a verification code read from an incoming SMS.
 */
public interface ShortCodeListener {

    void onShortCodeReceived(String code);
}
