// Stand-in for Firebase encoders' data encoder (R8-renamed).
package encoding;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamEncoder {

    void encode(Object value, OutputStream stream) throws IOException;
}
