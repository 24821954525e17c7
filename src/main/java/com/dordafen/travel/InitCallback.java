/*
 * Listener handed to MobileAds.initialize that ignores the status it receives; onCreate starts
 * loading an interstitial without waiting for it.
 */
package com.dordafen.travel;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitCallback implements OnInitializationCompleteListener {
  @Override
  public final void onInitializationComplete(InitializationStatus initializationStatus) {
  }
}
