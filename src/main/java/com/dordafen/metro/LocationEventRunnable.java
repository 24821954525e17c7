/*
 * Runnable that hands the location label to EnumNames.attachListener with the default EventBus
 * when it runs.
 */
package com.dordafen.metro;

public final class LocationEventRunnable implements Runnable {
  @Override
  public void run() {
    EnumNames.attachListener("location", org.greenrobot.eventbus.EventBus.getDefault());
  }
}
