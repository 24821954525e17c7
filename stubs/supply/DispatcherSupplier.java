// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// a supplier of the SDK's event dispatcher.
package supply;

public interface DispatcherSupplier {
    Object createDispatcher();
}
