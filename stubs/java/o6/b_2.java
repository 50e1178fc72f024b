// Stand-in for a Firebase component provider (R8-renamed internal).
package o6;

public interface b_2 {

    Object get();
}
