// Replacement for Appolica's MapInfoWindowFragment (interactive-info-window-android, not served): a fragment holding
// the map (a SupportMapFragment in its child FragmentManager under R.id.mapFragment) with an overlay container in
// which its InfoWindowManager shows info-window fragments.
package com.appolica.interactiveinfowindow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.dordafen.travel.amsterdam.R;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MapInfoWindowFragment extends Fragment {
    private InfoWindowManager infoWindowManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoWindowManager = new InfoWindowManager(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout mapHolder = new FrameLayout(inflater.getContext());
        mapHolder.setId(R.id.mapFragment);
        root.addView(mapHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(R.id.infoWindowContainer);
        windowContainer.setVisibility(View.GONE);
        root.addView(windowContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added now (synchronously) so the host can look the map fragment up as soon as this view exists.
        if (getChildFragmentManager().findFragmentById(R.id.mapFragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.mapFragment, new SupportMapFragment()).commitNow();
        }
        infoWindowManager.onParentViewCreated(windowContainer);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(infoWindowManager::onMapReady);
    }

    public InfoWindowManager infoWindowManager() {
        return infoWindowManager;
    }

    public void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(onMapReadyCallback);
    }
}
