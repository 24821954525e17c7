// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// a supplier of new lists.
package factory;

public interface ItemListFactory {
    Object newItemList();
}
