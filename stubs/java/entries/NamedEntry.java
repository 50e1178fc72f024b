// Stand-in for a Crashlytics custom-key entry (R8-renamed internal).
package entries;

import values.EntryValue;

public final class NamedEntry {

    public final String key;
    public final EntryValue value;

    public NamedEntry(String key, EntryValue value) {
        this.key = key;
        this.value = value;
    }
}
