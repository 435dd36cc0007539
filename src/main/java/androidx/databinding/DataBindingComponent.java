package androidx.databinding;

/**
 * The binding component type that the binding classes and mappers pass around. The app's binding
 * adapters are all static, so it declares no adapter getters.
 */
public interface DataBindingComponent {
}
