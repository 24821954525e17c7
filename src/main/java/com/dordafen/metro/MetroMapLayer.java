/*
 * Mapsforge tile renderer layer whose gesture handlers always report the event as handled. A tap
 * still runs the base layer's tap handling first, while a long press is swallowed without reaching
 * it.
 */
package com.dordafen.metro;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;

public final class MetroMapLayer extends TileRendererLayer {
    public MetroMapLayer(final TileCache tileCache, final MapDataStore mapDataStore, final IMapViewPosition mapViewPosition, final GraphicFactory graphicFactory) {
        super(tileCache, mapDataStore, mapViewPosition, graphicFactory);
    }

    @Override
    public final boolean onLongPress(final LatLong latLong, final Point layerXY, final Point tapXY) {
        // Because super is not called, the base layer's long-press handling never runs.
        return true;
    }

    @Override
    public final boolean onTap(final LatLong latLong, final Point layerXY, final Point tapXY) {
        super.onTap(latLong, layerXY, tapXY);
        return true;
    }
}
