// Stand-in for Crashlytics' native crash component (R8-renamed internal).
package nativecomponent;

public interface NativeComponent {
}
