/*
 * Renders map tiles like an ordinary tile layer, but reports every tap and long press as handled
 * by returning true, so the map treats the event as used up at this layer.
 */
package com.dordafen.metro;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;

public final class ConsumeTouchLayer extends TileRendererLayer
{

    public ConsumeTouchLayer(TileCache tileCache,
                             MapDataStore mapDataStore,
                             IMapViewPosition mapViewPosition, GraphicFactory graphicFactory)
    {
        super(tileCache, mapDataStore, mapViewPosition, graphicFactory);
    }

    @Override
    public final boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY)
    {
        // Long presses are swallowed with no action.
        return true;
    }

    @Override
    public final boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY)
    {
        // The base tap handler still runs, but its result is replaced by true.
        super.onTap(tapLatLong, layerXY, tapXY);
        return true;
    }
}
