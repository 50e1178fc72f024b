// Stand-in for the Firebase data-transport's event context (R8-renamed internal).
package transport;

public final class EventContext {
}
