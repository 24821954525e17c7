package com.dordafen.metro;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Calls back once, after both the map and the view layout are ready, whichever comes last.
 */
public final class MapReadyListener implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {
	public 			SupportMapFragment				mapFragment = null;
	public			View 							mapView = null;
	public 			GoogleMap 						map;
	public 			MapReadyCallback				callback = null;
	public 			boolean 						layoutDone, mapReady;

	public MapReadyListener(SupportMapFragment mapFragment, MapReadyCallback callback) {
		// With a null fragment nothing is registered and the callback never runs.
		if (mapFragment == null)
			return; // no map
		this.mapFragment = mapFragment;
		this.mapView = this.mapFragment.getView();
		this.callback = callback;
		this.layoutDone = false;
		this.mapReady = false;
		this.map = null;

		// get a notification when the layout has completed
		if (mapView.getWidth() != 0 && mapView.getHeight() != 0)
			layoutDone = true;
		else
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// get a notification when the map is ready to be used.
		this.mapFragment.getMapAsync(this);
	}

	/**
	 * Runs the callback only if the map arrived first; otherwise onMapReady does it.
	 */
	@SuppressLint("NewApi")
	@Override public void onGlobalLayout() {
		// remove the listener: only want to be notified once
		mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		this.layoutDone = true;

		// call when both the map is ready and the layout has completed
		if (mapReady)
			this.callback.onReady(map);
	}

	public interface MapReadyCallback {
		void onReady(GoogleMap map);
	}

	/**
	 * Stores the map, then runs the callback only if layout has already completed.
	 */
	@Override public void onMapReady(GoogleMap googleMap)  {
		this.map = googleMap;
		mapReady = true;

		// call when both the map is ready and the layout has completed
		if (layoutDone)
			callback.onReady(map);
	}
}
