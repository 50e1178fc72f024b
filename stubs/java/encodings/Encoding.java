// Stand-in for the Firebase data-transport's payload encoding (R8-renamed internal).
package encodings;

public final class Encoding {
}
