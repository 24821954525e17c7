package com.dordafen.travel;

import android.webkit.WebView;

public final class PolicyLoader implements Runnable {
	public final WebView webView;

	@Override
	public void run() {
		// Runs after the delay from PolicyPreferenceClickListener, replacing the placeholder page.
		webView.loadUrl("https://cityguide.example/privacypolicy?appdsg");
	}

    public PolicyLoader(WebView webView) {
		this.webView = webView;
    }
}
