// Stand-in for a two-argument function (R8-renamed internal).
package transport;

public interface PairFunction {

    Object apply(Object first, Object second);
}
