// Stand-in for firebase-messaging's registration RPC (R8-renamed internal).
package messaging;

public final class RegistrationRpc {
}
