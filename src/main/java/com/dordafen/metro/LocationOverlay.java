/*
 * Draws a location marker with an optional accuracy circle as one mapsforge layer. setPosition
 * moves both to the same point, sets the circle radius from the accuracy and requests a redraw.
 * draw paints the circle first so the marker lies on top, and since both methods are synchronized
 * a frame cannot be drawn halfway through a position update. onAdd hands the layer's display model
 * to both parts.
 */
package com.dordafen.metro;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;

public final class LocationOverlay extends Layer {

	public final Marker marker;
	public final Circle accuracyCircle;

	public LocationOverlay(Marker marker, Circle accuracyCircle) {
		this.marker = marker;
		this.accuracyCircle = accuracyCircle;
	}

	@Override
	public synchronized void draw(BoundingBox bb, byte zl, Canvas canvas, Point tlp) {
		if (accuracyCircle!=null) accuracyCircle.draw(bb, zl, canvas, tlp);
		marker.draw(bb, zl, canvas, tlp);
	}

	@Override
	public void onAdd( ) {
		if (accuracyCircle!=null) accuracyCircle.setDisplayModel(displayModel);
		marker.setDisplayModel(displayModel);
	}

	public synchronized void setPosition(double latitude, double longitude, float accuracy ) {
		LatLong latLong = new LatLong(latitude, longitude );
		marker.setLatLong(latLong);
		if (accuracyCircle!=null) {
			accuracyCircle.setLatLong(latLong);
			accuracyCircle.setRadius(accuracy);
		}
		requestRedraw();
	}
	
	@Override
	public void onDestroy() { marker.onDestroy( ); }
}
