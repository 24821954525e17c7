package com.dordafen.metro;

/**
 * Posted 30 s after the AR tab asked for its permissions: clears the flag so that the next display
 * of the tab may ask again.
 */
public final class PermissionTimeout implements Runnable {
   public final ArFragment fragment;

   public PermissionTimeout(ArFragment fragment) {
      this.fragment = fragment;
   }

   @Override public final void run() {
      fragment.permissionsRequested = false;
   }
}
