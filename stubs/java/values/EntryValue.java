// Stand-in for a Crashlytics custom-key value (R8-renamed internal).
package values;

public final class EntryValue {
}
