/*
 * Toggles the hotels filter, flag 4 of the map's filterStates, whenever its button is clicked. The
 * new flag sets the icon tint and the button background. Then all markers get their selected state
 * and visibility back from their own filter flags, and the map updates distances.
 */
package com.dordafen.travel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class HotelsFilterToggleListener implements View.OnClickListener {
    public final int onColor;
    public final int offColor;
    public final ArFragment map;
    public final Drawable drawable;

    public HotelsFilterToggleListener(ArFragment map, Drawable drawable, int onColor, int offColor) {
        this.map = map;
        this.drawable = drawable;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    public void onClick(View v) {
        // A second click flips the flag back, so two clicks restore the previous state.
        this.map.filterStates[4] = !this.map.filterStates[4];
        if (this.map.filterStates[4]) {
            DrawableCompat.setTint(this.drawable, this.onColor);
            map.hotelsButton.setBackgroundColor(Color.parseColor("#b70f2032"));
        } else {
            DrawableCompat.setTint(this.drawable, this.offColor);
            this.map.hotelsButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
        }
        for (MapBubbleView bubbleView : this.map.markers) {
            bubbleView.selected = this.map.filterStates[bubbleView.index];
            bubbleView.setVisibility(bubbleView.selected ? View.VISIBLE : View.GONE);
        }
        map.updateDistances();
    }
}
