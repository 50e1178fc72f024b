// Stand-in for In-App Messaging's continuation after a session load (R8-renamed internal).
package inappmessaging;

public final class SessionCallback {

    public final AuthRepository repository;
    public final ClientSession session;

    public SessionCallback(AuthRepository repository, ClientSession session) {
        this.repository = repository;
        this.session = session;
    }
}
