// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the SDK's flag store: current() gives the flag, value() its value (none is set here).
package flags;

public final class FlagRegistry {
    public static final FlagRegistry shared = new FlagRegistry();

    public FlagRegistry current() {
        return this;
    }

    public Object value() {
        // no flag is set outside the ads SDK
        return null;
    }
}
