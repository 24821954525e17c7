/*
 * Chrome client for the comments WebView; its progress override only calls the base class.
 */
package com.dordafen.travel;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ArticleCommentsChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }
}
