/*
 * Closes the policy popup held in SettingsActivity.popup and clears that static reference.
 */
package com.dordafen.travel;

import android.view.View;

public final class PolicyDismissListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	   SettingsActivity.popup.dismiss();
	   SettingsActivity.popup = null;
	}
}
