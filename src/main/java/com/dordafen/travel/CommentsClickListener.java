/*
 * Opens the ArticleComments screen for the Article it was built with, passing that article's
 * localized title and id as intent extras.
 */
package com.dordafen.travel;

import android.content.Intent;
import android.view.View;

public final class CommentsClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {

        // The Article activity is both the Context that launches the screen and the source of the
        // article data.
        Intent intent_comments = new Intent(article, ArticleComments.class);
        intent_comments.putExtra("title", article.app.getLocalizedString(article.articleData,"title"));
        intent_comments.putExtra("id", article.app.getLocalizedString(article.articleData,"id"));
        article.startActivity(intent_comments);
    }

    public final Article article;

    public CommentsClickListener(Article article) {
        this.article = article;
    }
}
