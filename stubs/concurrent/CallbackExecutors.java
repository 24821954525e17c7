// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the SDK's executor for future callbacks (here Guava's direct executor).
package concurrent;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class CallbackExecutors {
    public static final Executor defaultExecutor = MoreExecutors.directExecutor();

    private CallbackExecutors() {
    }
}
