// Stand-in for Crashlytics' report JSON reader (R8-renamed internal); objects read as null.
package reports;

import android.util.JsonReader;

public final class ReportJsonParser {

    private ReportJsonParser() {
    }

    public static Object parseObject(JsonReader reader) {
        return null;
    }

    /** Reads one object of a report. */
    public interface ObjectParser {

        Object parse(JsonReader reader);
    }
}
