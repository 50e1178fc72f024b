// Stand-in for a Firebase component event queue (R8-renamed internal); it drops what it gets.
package h5;

public final class c_2 implements b_2 {

    @Override
    public void c(a_2 event) {
    }
}
