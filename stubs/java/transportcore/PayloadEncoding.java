// Stand-in for the Firebase data-transport's payload encoding (R8-renamed internal).
package transportcore;

public final class PayloadEncoding {
}
