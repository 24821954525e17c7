/*
 * Opens the privacy policy in a full-screen popup when its preference is tapped. It closes any
 * popup still open and stores the new popup and its inflated view in SettingsActivity's static
 * fields. It then wires the back button, shows a placeholder page, schedules PolicyLoader one
 * second later and posts PolicyPopupShowRunnable to display the popup. Because that state is
 * static, only one policy popup exists at a time.
 */
package com.dordafen.travel;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dordafen.travel.amsterdam.R;

public final class PolicyPreferenceClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * Stateless shared instance; all of its state lives in SettingsActivity's statics.
	 */
	public static final PolicyPreferenceClickListener INSTANCE = new PolicyPreferenceClickListener();

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SettingsActivity activity = SettingsActivity.instance;
		try {
			// Has its own try, so a failure while dismissing an old popup still lets a new one
			// open.
			if (SettingsActivity.popup != null) {
				SettingsActivity.popup.dismiss();
				SettingsActivity.popup = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LayoutInflater inflater = (LayoutInflater)SettingsActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated into the static anchorView, which PolicyDismissListener and
			// PolicyPopupShowRunnable use through SettingsActivity.
			SettingsActivity.anchorView = inflater.inflate(R.layout.policy, null);
			SettingsActivity.popup= new PopupWindow(SettingsActivity.anchorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			SettingsActivity.popup.setFocusable(true);
			Button btn = SettingsActivity.anchorView.findViewById(R.id.back);
			btn.setOnClickListener(new PolicyDismissListener());
			WebView w = SettingsActivity.anchorView.findViewById(R.id.web);
			w.loadDataWithBaseURL(null, "<html><head><title>TITLE!!!</title></head><body><p>Loading...</p></body></html>", "text/html", "UTF-8", null);
			// Show a placeholder first, then load the real policy page after a short delay
			new Handler().postDelayed(new PolicyLoader(w), 1000);
			SettingsActivity.anchorView.setTag(SettingsActivity.activity);
			SettingsActivity.rootView.getRootView().post(new PolicyPopupShowRunnable());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// true marks the click as handled, even when building the popup threw.
		return true;
	}
	
}
