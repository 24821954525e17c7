/*
 * Runnable that clears the given ArFragment's updatePending flag when run.
 */
package com.dordafen.metro;

public final class ResetFlagRunnable implements Runnable {
   public final ArFragment fragment;

   public ResetFlagRunnable(ArFragment fragment) {
      this.fragment = fragment;
   }

   @Override public final void run() {
      fragment.updatePending = false;
   }
}
