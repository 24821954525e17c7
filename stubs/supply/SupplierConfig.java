// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the SDK's supplier settings (no members are read).
package supply;

public final class SupplierConfig {
}
