// Stand-in (stubs/) for an internal class of the Google Mobile Ads SDK (not served) that the library copy app.ads
// names: the SDK's background executor.
package l5;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public final class AdExecutors {
    public static final Executor background = AsyncTask.THREAD_POOL_EXECUTOR;
}
