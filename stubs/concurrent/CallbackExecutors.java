// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the SDK's executor for future callbacks (here the direct executor).
package concurrent;

import java.util.concurrent.Executor;

public final class CallbackExecutors {
    public static final Executor defaultExecutor = DirectExecutor.INSTANCE;

    private CallbackExecutors() {
    }
}
