/*
 * Mapsforge tile-rendering layer for the map tab that takes over touch gestures. A tap runs the
 * base layer's tap handling and then hides the tab's POI info view. A long press is consumed and
 * nothing happens. Both return true, marking the gesture as handled for the map's layer dispatch.
 */
package com.dordafen.travel;

import android.view.View;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;

public final class MapTileLayer extends TileRendererLayer {

    @Override
    public final boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        return true;
    }

    @Override
    public final boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // The base result is ignored, and the tap is reported as handled either way.
        super.onTap(tapLatLong, layerXY, tapXY);
        // close open info on tap
        map.poiInfoView.setVisibility(View.GONE);

        return true;
    }

    public final TabMap map;

    public MapTileLayer(TabMap tabMap, TileCache cache, MapDataStore mapDataStore, IMapViewPosition mapViewPosition, GraphicFactory graphicFactory) {

        super(cache, mapDataStore, mapViewPosition, graphicFactory);

        map = tabMap;

    }
}
