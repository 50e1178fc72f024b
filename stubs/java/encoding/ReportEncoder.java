// Stand-in for Firebase encoders' report encoder (R8-renamed).
package encoding;

public interface ReportEncoder {
}
