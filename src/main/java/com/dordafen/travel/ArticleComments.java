/*
 * Activity that shows an article's comments page in a JavaScript-enabled WebView, titled from the
 * intent's "title" extra and built from its "id" extra. The URL is BASE_URL, then "/" and the
 * language unless it is "en", then /grab/comments/, the id, a hash and "0". The up button closes
 * the screen.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordafen.travel.amsterdam.R;

import org.json.JSONException;

public class ArticleComments extends LocalizedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comments);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView myWebView = findViewById(R.id.web);
        myWebView.setWebViewClient(new WebViewClient());
        //enable javascript in our webview
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new ArticleCommentsChromeClient());

        try {
            String baseUrl = MyApplication.config.getString("BASE_URL");

            String title = getIntent().getExtras().getString("title");
            setTitle(title);

            String articleId = getIntent().getExtras().getString("id");
            String articleUrl = baseUrl;

            String lang = this.lang;
            // Example: base B, lang "de", id "42" gives B/de/grab/comments/42/<hash>/0; with "en"
            // the /de segment is left out.
            if (!lang.equals("en")) {
                articleUrl += "/" + lang;
            }
            articleUrl += "/grab/comments/" + articleId;

            String secretPhrase = "YOUR_COMMENTS_SECRET";
            String secretCode = secretPhrase + "##" + articleId;
            // The hash is app.mdString of the phrase, "##" and the id, so it differs for each
            // article.
            String secretCodeMd5 = app.mdString(secretCode);
            String vpidKey = "0";

            articleUrl += "/";
            articleUrl += secretCodeMd5;
            articleUrl += "/";
            articleUrl += vpidKey;

            Log.d("ArticleComments", "onCreate: " + articleUrl);

            myWebView.loadUrl(articleUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
