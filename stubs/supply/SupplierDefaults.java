// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// holder of the default supplier settings.
package supply;

public final class SupplierDefaults {
    public static final SupplierConfig config = new SupplierConfig();

    private SupplierDefaults() {
    }
}
