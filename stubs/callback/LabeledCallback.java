// Stand-in (stubs/) for a type of the ads SDK's R8-merged code copied into app.ui.styles.StyleUtils;
// the SDK's future callback that logs a failure under a label at a android.util.Log priority.
package callback;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

public final class LabeledCallback implements FutureCallback<Object> {
    private final String label;
    private final int priority;

    public LabeledCallback(String label, int priority) {
        this.label = label;
        this.priority = priority;
    }

    @Override
    public void onSuccess(Object value) {
    }

    @Override
    public void onFailure(Throwable error) {
        Log.println(priority, "Ads", label + " failed: " + error);
    }
}
