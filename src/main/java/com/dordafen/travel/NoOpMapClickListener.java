package com.dordafen.travel;

import com.google.android.gms.maps.model.LatLng;

/**
 * Click listener set on the map-info-window host in TabMap; every map click is ignored.
 */
public final class NoOpMapClickListener implements u5.a_2.f_2 {
    @Override
    public void a(LatLng latLng) {
    }
}
