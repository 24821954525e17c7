/*
 * Passes "getThere" and the default EventBus to EnumNames.attachListener when run.
 */
package com.dordafen.metro;

import org.greenrobot.eventbus.EventBus;

public final class GetThereRunnable implements Runnable {
    public final void run() {
        EnumNames.attachListener("getThere", EventBus.getDefault());
    }
}
