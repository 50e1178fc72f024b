// Stand-in for In-App Messaging's trigger-event preferences (R8-renamed internal).
package inappmessaging;

import java.util.Set;

public final class Preferences {

    public Listener listener;

    /** Receives the analytics events that trigger campaigns. */
    public interface Listener {

        void update(Set<String> eventNames);
    }
}
