/*
 * Opens the Article screen for the clicked view. The view's tag, which must be non-null, is the
 * key both for the article JSON from the database and for the chapter label in the fragment's
 * labels map.
 */
package com.dordafen.travel;

import android.content.Intent;
import android.view.View;

public final class ArticleOpenListener implements View.OnClickListener {
    public final ArFragment arFragment;

    public ArticleOpenListener(ArFragment arFragment) {
        this.arFragment = arFragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.arFragment.context, Article.class);
        intent.putExtra("article", this.arFragment.app.getDatabase().getArticleJson(v.getTag().toString()));
        intent.putExtra("chapter", this.arFragment.labels.get(v.getTag().toString()));
        this.arFragment.context.startActivity(intent);
    }
}
