// Stand-in for Crashlytics' report serializer (R8-renamed internal).
package serialization;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public final class ReportSerializer {

    public static final ReportSerializer TRANSFORM = new ReportSerializer();

    public String reportToJson(CrashlyticsReport report) {
        return "{}";
    }
}
