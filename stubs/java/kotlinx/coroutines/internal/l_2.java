// Stand-in for kotlinx-coroutines' main-dispatcher factory interface under R8's name.
package kotlinx.coroutines.internal;

public interface l_2 {
}
