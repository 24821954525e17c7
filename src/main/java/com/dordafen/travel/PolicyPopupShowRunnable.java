package com.dordafen.travel;

public final class PolicyPopupShowRunnable implements Runnable {

	@Override
	public void run() {
	   // 17 is Gravity.CENTER. Called from a posted runnable, not directly during the click.
	   SettingsActivity.popup.showAtLocation(SettingsActivity.rootView.getRootView(), 17, 0, 0);
	}
}
