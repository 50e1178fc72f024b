// Stand-in for the Firebase data-transport's payload transform (R8-renamed internal).
package transportcore;

public interface PayloadTransformer {

    Object apply(Object value);
}
