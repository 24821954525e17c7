/*
 * Renders map tiles and treats a tap on the map as a dismissal: it hides the station info window
 * and the sliding panel and clears the host's active station. Long presses are reported as handled
 * with no action. It reaches straight into the host fragment's fields, so those views must exist
 * before the first tap.
 */
package com.dordafen.metro;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.IMapViewPosition;

public final class MapTapLayer extends TileRendererLayer
{
    public final MetroMapFragment host;

    public MapTapLayer(MetroMapFragment mainFragment, TileCache tileCache,
                       MapDataStore mapDataStore,
                       IMapViewPosition mapViewPosition, GraphicFactory graphicFactory)
    {
        super(tileCache, mapDataStore, mapViewPosition, graphicFactory);
        host = mainFragment;
    }

    @Override
    public final boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY)
    {
        return true;
    }

    @Override
    public final boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY)
    {
        super.onTap(tapLatLong, layerXY, tapXY);
        host.stationInfoWindow.setVisibility(View.GONE);
        host.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // A null id marks that no station is selected.
        host.activeStationId = null;
        return true;
    }
}
