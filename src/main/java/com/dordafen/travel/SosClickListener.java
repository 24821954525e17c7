package com.dordafen.travel;

import android.view.View;

/**
 * The map button of one SOS row: limits the embedded map to that row's markers and shows it.
 */
public final class SosClickListener implements View.OnClickListener {
    public final SOS sos;
    public final int index;

    public SosClickListener(SOS sos, int index) {
        this.sos = sos;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        sos.mapFragment.poiId = "" + index;
        sos.mapFragment.routeLoading = false;
        if (sos.selectedItemId == com.dordafen.travel.amsterdam.R.id.navigation_map) {
            sos.mapFragment.showRoute();
        } else {
            sos.selectTab(1);
        }
    }
}
