/*
 * Toggles the restaurants filter, flag 3 of the map's shared filterStates, on each click of its
 * button. The new value decides the icon tint and the button background. Every marker then takes
 * its selected flag and visibility from the filterStates slot at its own index, and the map
 * recomputes distances.
 */
package com.dordafen.travel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class RestaurantsFilterToggleListener implements View.OnClickListener {
    public final int onColor;
    public final int offColor;
    public final ArFragment map;
    public final Drawable drawable;

    public RestaurantsFilterToggleListener(ArFragment map, Drawable drawable, int onColor, int offColor) {
        this.map = map;
        this.drawable = drawable;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    public void onClick(View v) {
        this.map.filterStates[3] = !this.map.filterStates[3];
        if (this.map.filterStates[3]) {
            DrawableCompat.setTint(this.drawable, this.onColor);
            map.restaurantsButton.setBackgroundColor(Color.parseColor("#b70f2032"));
        } else {
            DrawableCompat.setTint(this.drawable, this.offColor);
            this.map.restaurantsButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
        }
        for (MapBubbleView bubbleView : this.map.markers) {
            bubbleView.selected = this.map.filterStates[bubbleView.index];
            bubbleView.setVisibility(bubbleView.selected ? View.VISIBLE : View.GONE);
        }
        map.updateDistances();
    }
}
