package com.dordafen.travel;

import android.content.Intent;
import android.view.View;

public final class ArticleOpenListener implements View.OnClickListener {
    public final ArFragment map;

    public ArticleOpenListener(ArFragment arFragment) {
        this.map = arFragment;
    }

    /**
     * The view's tag keys both the article lookup and the labels entry, so each clickable view
     * needs a non-null tag.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this.map.context, Article.class);
        intent.putExtra("article", this.map.app.getConsentHelper().getArticleJson(v.getTag().toString()));
        intent.putExtra("chapter", this.map.labels.get(v.getTag().toString()));
        this.map.context.startActivity(intent);
    }
}
