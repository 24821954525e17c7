// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// Guava's AbstractFuture: a settable future that runs its listeners when it completes.
package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class BaseFuture<V> extends CompletableFuture<V> implements ListenableFuture<V> {
    @Override
    public void addListener(Runnable listener, Executor executor) {
        whenCompleteAsync((value, error) -> listener.run(), executor);
    }

    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }
}
