// Stand-in for the Firebase data-transport's priority codes (R8-renamed internal).
package codes;

import com.google.android.datatransport.Priority;

public final class PriorityCodes {

    private PriorityCodes() {
    }

    public static Priority toPriority(int code) {
        Priority[] values = Priority.values();
        return code >= 0 && code < values.length ? values[code] : Priority.DEFAULT;
    }
}
