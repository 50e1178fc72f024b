// Stand-in for a Firebase component event (R8-renamed internal).
package h5;

public final class a_2 {
}
