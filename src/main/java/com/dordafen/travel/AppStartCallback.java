package com.dordafen.travel;

/**
 * Clears the application's updating flag, then resets its update time.
 */
public final class AppStartCallback implements p2.l_2.a_2 {
    public final MyApplication application;

    @Override
    public final void a() {
        this.application.updating = false;
        this.application.resetUpdateTime();
    }

    public AppStartCallback(MyApplication myApplication) {
        this.application = myApplication;
    }
}
