package com.dordafen.travel.flightstatus;

import android.os.Bundle;

import com.dordafen.travel.LocalizedActivity;
import com.dordafen.travel.amsterdam.R;

import app.jalverio.JalveRioFragment;

/**
 * The flight board of the city's airport (config "airport"), opened from the home grid: hosts
 * JalveRioFragment, which loads, refreshes and pages the board.
 */
public class AirportsActivity extends LocalizedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airports);

        JalveRioFragment fragment = (JalveRioFragment) getSupportFragmentManager().findFragmentById(R.id.airportsContainer);
        if (fragment == null) {
            fragment = new JalveRioFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.airportsContainer, fragment).commit();
        }
        // The fragment is shown alone, so it is visible to the user: it pages on scroll and restarts
        // its loads and clock only after this hint.
        fragment.setUserVisibleHint(true);
    }
}
