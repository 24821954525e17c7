/*
 * Runnable that calls loadFlights on its fragment, used to retry a load after a null response.
 */
package app.jalverio;

public final class RetryRunnable implements Runnable {
    public final JalveRioFragment fragment;

    public RetryRunnable(JalveRioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadFlights();
    }
}
