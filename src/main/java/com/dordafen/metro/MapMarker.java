package com.dordafen.metro;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Offline-map (mapsforge) marker that carries the id of what it marks: a station id on the metro
 * map, a POI id on the travel map. The icon sits centred horizontally, shifted vertically by
 * verticalOffset.
 */
public class MapMarker extends Marker {
    /**
     * Id of the station or POI this marker stands for.
     */
    public String id;

    public MapMarker(LatLong latLong, Bitmap bitmap, int verticalOffset) {
        super(latLong, bitmap, 0, verticalOffset);
    }
}
