package com.dordafen.travel;

import android.webkit.WebView;

public final class PolicyLoader implements Runnable {
	public final WebView webView;

	@Override
	public void run() {
		// Runs after the delay from PolicyPreferenceClickListener, replacing the placeholder page.
		// The policy host is the config's BASE_URL (the replacement server serves /privacypolicy).
		webView.loadUrl("https://cityguide.example/privacypolicy?appdsg".replace("https://cityguide.example/", MyApplication.config.optString("BASE_URL")));
	}

    public PolicyLoader(WebView webView) {
		this.webView = webView;
    }
}
