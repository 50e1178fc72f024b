// Stand-in for the Firebase data-transport's store lock (R8-renamed internal).
package sync;

public final class LockGuard {

    /** Work run while the store is locked. */
    public interface GuardedWork {

        Object execute();
    }
}
