/*
 * A fragment that inflates the info window layout and exposes its popup, title, distance, image
 * and arrow views as public fields. These fields stay null until onViewCreated has run, so code
 * that reads them must wait until the fragment's view exists.
 */
package com.dordafen.travel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordafen.travel.amsterdam.R;

public class InfoWindowFragment extends Fragment {

    public TextView titleView;
    public TextView distanceView;

    public ImageView imageView;
    public ImageView arrowView;
    public LinearLayout popupLayout;

    /**
     * Inflates without attaching to container. The views are bound later in onViewCreated.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.travel_info_window,container,false);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        popupLayout=(LinearLayout)view.findViewById(R.id.popup);
        titleView=(TextView)view.findViewById(R.id.title);
        // The subtitle is hidden at once and kept only in this local variable, not in a field.
        TextView subtitle=(TextView)view.findViewById(R.id.subtitle);
        subtitle.setVisibility(View.GONE);
       distanceView=(TextView)view.findViewById(R.id.km);
       imageView=(ImageView)view.findViewById(R.id.img);
        arrowView=(ImageView)view.findViewById(R.id.arr);
    }




}
