// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the executor of Guava's MoreExecutors.rejectionPropagatingExecutor: a rejected task fails the future.
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class FutureAwareExecutor implements Executor {
    private final Executor delegate;
    private final BaseFuture<?> future;

    public FutureAwareExecutor(Executor delegate, BaseFuture<?> future) {
        this.delegate = delegate;
        this.future = future;
    }

    @Override
    public void execute(Runnable command) {
        try {
            delegate.execute(command);
        } catch (RejectedExecutionException e) {
            future.setException(e);
        }
    }
}
