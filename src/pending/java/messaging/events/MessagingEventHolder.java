/*
 * Holds one Firebase messaging client event in a final field, set once by the constructor.
 */
package messaging.events;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class MessagingEventHolder {

    public final MessagingClientEvent event;

    public MessagingEventHolder(MessagingClientEvent event) {
        this.event = event;
    }
}
