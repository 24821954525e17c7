package com.dordafen.travel;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One row of an article list (article, subchapter header or ad slot), filled by
 * ArticleDatabase.getArticle from the stored article JSON.
 */
public final class ArticleItem {
    public Integer id;
    public String title = "";
    public String image = "";
    /** 1 marks a subchapter header row. */
    public int rank;
    /** 0 article, 1 header, 2 ad/premium slot. */
    public int viewType;
    public Integer show;
    public double lat;
    public double lon;
    /** Metres from the last known location; Integer.MAX_VALUE when unknown. */
    public double distance = Integer.MAX_VALUE;
    public int rate;
    public double rate4sq;
    public double bookingRate;
    public double bookingPrice;

    public void updateDistance(Location location) {
        if (location == null || (lat == 0 && lon == 0)) {
            distance = Integer.MAX_VALUE;
            return;
        }
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lon, result);
        distance = result[0];
    }

    public static void sortByDistance(ArrayList<ArticleItem> items, Location location) {
        for (ArticleItem item : items) {
            item.updateDistance(location);
        }
        Collections.sort(items, new Comparator<ArticleItem>() {
            @Override
            public int compare(ArticleItem a, ArticleItem b) {
                return Double.compare(a.distance, b.distance);
            }
        });
    }
}
