/*
 * Handles a completed ad-removal purchase. It logs an analytics event, saves the
 * removeadspurchased flag with a synchronous commit, and posts a matching EventMessage. An
 * exception while logging is caught, so the flag is still saved and the event still posted.
 */
package com.dordafen.travel;

public final class PurchaseCompletedRunnable implements Runnable {
    public final MainIntroActivity.PurchaseListener intro;

    public PurchaseCompletedRunnable(MainIntroActivity.PurchaseListener listener) {
        this.intro = listener;
    }

    public final void run() {
        try {
            this.intro.mainIntroActivity.analytics.logEvent("purchase_completed", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.prefsEditor.putBoolean("removeadspurchased", true);
        MyApplication.prefsEditor.commit();
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage("removeadspurchased"));
    }
}
