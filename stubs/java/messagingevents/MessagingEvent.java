// Stand-in for firebase-messaging's delivery-metrics event (R8-renamed internal).
package messagingevents;

public final class MessagingEvent {
}
