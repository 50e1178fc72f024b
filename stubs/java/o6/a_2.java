// Stand-in for a Firebase deferred component (R8-renamed internal).
package o6;

public final class a_2 {

    /** Called when the component becomes available. */
    public interface a_3 {

        void b(b_2 provider);
    }
}
