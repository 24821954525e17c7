/*
 * Opens the Article screen for one map item, passing its stored JSON, a "map" marker, and its
 * chapter, taken from the map's chapterId or, when that is null, from poiChapterMap by the item's
 * id.
 */
package com.dordafen.travel;

import android.content.Intent;
import android.view.View;

// ============================================================================
// MapArticleClickListener - Opens the Article for a map item
// ============================================================================
public final class MapArticleClickListener implements View.OnClickListener {
    public final ArticleItem item;
    public final TabMap tabMap;

    public MapArticleClickListener(TabMap tabMap, ArticleItem item) {
        this.tabMap = tabMap;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing while the map has a poiId set.
        if (tabMap.poiId != null)
            return;

        Intent intent = new Intent(tabMap.context, Article.class);
        intent.putExtra("article", tabMap.app.getDatabase().getArticleJson(item.id.toString()));
        intent.putExtra("map", "1");
        if (tabMap.chapterId == null)
            intent.putExtra("chapter", tabMap.poiChapterMap.get(item.id.toString()));
        else
            intent.putExtra("chapter", tabMap.chapterId);
        tabMap.context.startActivity(intent);
    }
}
