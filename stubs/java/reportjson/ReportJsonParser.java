// Stand-in for Crashlytics' crash-report JSON reader (R8-renamed internal); entries read as null.
package reportjson;

import android.util.JsonReader;

public final class ReportJsonParser {

    private ReportJsonParser() {
    }

    public static Object parseEntry(JsonReader reader) {
        return null;
    }

    /** Reads one object of a report. */
    public interface ObjectReader {

        Object read(JsonReader reader);
    }
}
