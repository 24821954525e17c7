package com.dordafen.travel;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posted once by TravelTabFragment after the AR page is set up: builds one MapBubbleView for each
 * listed article with a position in the five AR categories (filter slots 0..4 = chapters 2, 3, 4, 5
 * and 9, the same order as TabMap's category filter) and adds it, hidden, to the markers layer.
 */
public final class ArMarkerBuilder implements Runnable {
    public static final int[] CHAPTERS = new int[]{2, 3, 4, 5, 9};
    public final ArFragment arFragment;

    public ArMarkerBuilder(ArFragment arFragment) {
        this.arFragment = arFragment;
    }

    @Override
    public final void run() {
        if (arFragment.markers != null || arFragment.getContext() == null) {
            return;
        }
        arFragment.markers = new ArrayList<>();
        // The radar draws the markers from here on.
        arFragment.radarView.arFragment = arFragment;
        ArticleOpenListener clickListener = new ArticleOpenListener(arFragment);
        HashSet<String> seen = new HashSet<>();
        try {
            String jsonData = arFragment.app.getDatabase().getCachedData("bindings");
            JSONArray bindings = jsonData != null ? new JSONArray(jsonData) : new JSONArray();
            for (int slot = 0; slot < CHAPTERS.length; slot++) {
                for (int i = 0; i < bindings.length(); i++) {
                    JSONObject binding = bindings.getJSONObject(i);
                    String newsId = binding.getString("news_id");
                    if (binding.getInt("chapter_id") != CHAPTERS[slot] || !seen.add(newsId)) {
                        continue;
                    }
                    ArticleItem poi = arFragment.app.getDatabase().getArticle(newsId);
                    if (poi.show == null || poi.show == 0 || (poi.lat == 0 && poi.lon == 0)) {
                        continue;
                    }
                    MapBubbleView marker = new MapBubbleView(arFragment.getContext());
                    marker.setTitle(poi.title);
                    (marker.location = new Location("")).setLatitude(poi.lat);
                    marker.location.setLongitude(poi.lon);
                    marker.index = slot;
                    marker.selected = arFragment.filterStates[slot];
                    // ArticleOpenListener opens the article of this tag, with the chapter from labels.
                    marker.bubble.setTag(newsId);
                    marker.bubble.setClickable(true);
                    marker.bubble.setOnClickListener(clickListener);
                    arFragment.labels.put(newsId, "" + CHAPTERS[slot]);
                    marker.layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, arFragment.markerSize);
                    marker.setLayoutParams(marker.layoutParams);
                    marker.setVisibility(View.GONE);
                    arFragment.markers.add(marker);
                    arFragment.markersContainer.addView(marker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        arFragment.distanceLabel.setText(arFragment.app.formatDistance(arFragment.distanceSeekBar.getProgress() * 100));
        arFragment.updateDistances();
    }
}
