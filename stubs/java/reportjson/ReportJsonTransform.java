// Stand-in for Crashlytics' report JSON transform (R8-renamed internal).
package reportjson;

import android.util.JsonReader;

import encoding.ReportEncoder;

import java.io.IOException;

public final class ReportJsonTransform {

    public static final ReportEncoder REPORT_ENCODER = new ReportEncoder() { };

    private ReportJsonTransform() {
    }

    public static Object parseValue(JsonReader reader) {
        return null;
    }

    /** Reads one element of a report. */
    public interface ElementParser {

        Object c(JsonReader reader) throws IOException;
    }
}
