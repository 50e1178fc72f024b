// Stand-in for In-App Messaging's client session (R8-renamed internal).
package inappmessaging;

public final class ClientSession {
}
