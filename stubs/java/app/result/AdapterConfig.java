// Stand-in for a library's result value that R8 merged into an app package (what a ResultSource delivers).
package app.result;

public final class AdapterConfig<T> {
}
