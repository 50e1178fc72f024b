// Stand-in for firebase-messaging's delivery-metrics encoder holder (R8-renamed internal); it writes nothing.
package cloudmessaging;

import encoding.StreamEncoder;

public final class MessagingEvents {

    public static final StreamEncoder ENCODER = (value, stream) -> { };

    private MessagingEvents() {
    }
}
