// Stand-in for a sign-in callback type that R8 merged into the theme resolver's constructors.
package app.callback;

public interface Callback {
}
