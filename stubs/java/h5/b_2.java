// Stand-in for a Firebase component event handler (R8-renamed internal).
package h5;

public interface b_2 {

    void c(a_2 event);
}
