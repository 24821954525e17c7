// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// Guava's Futures.addCallback: reports the future's value or failure to the callback.
package concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import callback.LabeledCallback;

public final class FutureCallbacks {
    private FutureCallbacks() {
    }

    public static <V> void addCallback(ObservableFuture<V> future, LabeledCallback callback, Executor executor) {
        future.addListener(() -> {
            try {
                callback.onSuccess(future.get());
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }, executor);
    }
}
