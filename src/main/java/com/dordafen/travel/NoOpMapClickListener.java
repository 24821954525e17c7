/*
 * Gives Google Maps a map-click listener whose handler ignores every tap.
 */
package com.dordafen.travel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public final class NoOpMapClickListener implements GoogleMap.OnMapClickListener {
    @Override
    public void onMapClick(LatLng latLng) {
    }
}
