/*
 * Flips the entertainment filter, flag 2 of the map's filterStates, on every click of its button.
 * The flag's new value chooses the icon tint and the button background. After that, every marker's
 * selected flag and visibility are re-derived from the whole filterStates array, and the map
 * recomputes distances.
 */
package com.dordafen.travel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class EntertainmentFilterToggleListener implements View.OnClickListener {
    public final int onColor;
    public final int offColor;
    public final ArFragment map;
    public final Drawable drawable;

    public EntertainmentFilterToggleListener(ArFragment map, Drawable drawable, int onColor, int offColor) {
        this.map = map;
        this.drawable = drawable;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    public void onClick(View v) {
        this.map.filterStates[2] = !this.map.filterStates[2];
        if (this.map.filterStates[2]) {
            DrawableCompat.setTint(this.drawable, this.onColor);
            map.entertainmentButton.setBackgroundColor(Color.parseColor("#b70f2032"));
        } else {
            DrawableCompat.setTint(this.drawable, this.offColor);
            this.map.entertainmentButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
        }
        for (MapBubbleView bubbleView : this.map.markers) {
            // Each bubbleView.index must be a valid slot in filterStates, or this loop throws
            // before updateDistances runs.
            bubbleView.selected = this.map.filterStates[bubbleView.index];
            bubbleView.setVisibility(bubbleView.selected ? View.VISIBLE : View.GONE);
        }
        map.updateDistances();
    }
}
