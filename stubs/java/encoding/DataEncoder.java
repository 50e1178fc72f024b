// Stand-in for Firebase encoders' DataEncoder (R8-renamed).
package encoding;

public interface DataEncoder {
}
