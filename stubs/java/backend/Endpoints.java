// Stand-in for the app's REST backend: one group of endpoints of the loopback replacement server.
package backend;

/**
 * A group of endpoints of {@link BackendServer}. Each part of the app adds its endpoints in its own
 * class and names it once in {@link BackendServer#MODULES}.
 */
public interface Endpoints {

    /** Adds this group's routes (and any state it keeps) to the server. */
    void register(BackendServer server);
}
