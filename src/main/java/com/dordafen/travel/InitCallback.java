package com.dordafen.travel;

import adsinit.InitCompleteListener;

/**
 * Completion is ignored. The listener only satisfies the init request.
 */
public final class InitCallback implements InitCompleteListener {
  @Override
  public final void onInitComplete() {
  }
}
