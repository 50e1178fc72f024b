// Stand-in for Crashlytics' report JSON transform (R8-renamed internal).
package reportjson;

import android.util.JsonReader;

import encoding.DataEncoder;

import java.io.IOException;

public final class JsonTransform {

    public static final DataEncoder ENCODER = new DataEncoder() { };

    private JsonTransform() {
    }

    /** Reads one object of a report. */
    public interface ObjectParser {

        Object parse(JsonReader reader) throws IOException;
    }
}
