// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// a size argument of a method that only throws (no members are read).
package layout;

public final class ItemBounds {
}
