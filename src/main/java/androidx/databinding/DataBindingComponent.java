package androidx.databinding;

/**
 * The component that data binding hands to the binding classes: this app's layouts use no binding
 * adapters with instance state, so it has no members (the build that generates it is not used).
 */
public interface DataBindingComponent {
}
