// Stand-in for the androidx data-binding runtime's DataBindingComponent (the runtime AAR is not
// served on Maven Central). The app's layouts use no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
