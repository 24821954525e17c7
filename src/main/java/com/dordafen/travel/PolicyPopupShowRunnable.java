package com.dordafen.travel;

import android.view.Gravity;

public final class PolicyPopupShowRunnable implements Runnable {

	@Override
	public void run() {
	   // Centered. Called from a posted runnable, not directly during the click.
	   SettingsActivity.popup.showAtLocation(SettingsActivity.rootView.getRootView(), Gravity.CENTER, 0, 0);
	}
}
