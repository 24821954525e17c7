/*
 * Toggles the activities category, flag 1 of the map's shared filterStates array, on each click of
 * its button. The new flag value picks the icon tint and the button background. Then every
 * marker's selected flag and visibility are reset from filterStates, and the map recomputes
 * distances.
 */
package com.dordafen.travel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ActivitiesFilterToggleListener implements View.OnClickListener {
    public final int onColor;
    public final int offColor;
    public final ArFragment map;
    public final Drawable drawable;

    public ActivitiesFilterToggleListener(ArFragment map, Drawable drawable, int onColor, int offColor) {
        this.map = map;
        this.drawable = drawable;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    public void onClick(View v) {
        this.map.filterStates[1] = !this.map.filterStates[1];
        if (this.map.filterStates[1]) {
            DrawableCompat.setTint(this.drawable, this.onColor);
            map.activitiesButton.setBackgroundColor(Color.parseColor("#b70f2032"));
        } else {
            DrawableCompat.setTint(this.drawable, this.offColor);
            this.map.activitiesButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
        }
        for (MapBubbleView bubbleView : this.map.markers) {
            // Each marker reads the flag at its own index rather than flag 1, so markers of other
            // categories keep following their own filters.
            bubbleView.selected = this.map.filterStates[bubbleView.index];
            bubbleView.setVisibility(bubbleView.selected ? View.VISIBLE : View.GONE);
        }
        map.updateDistances();

    }
}
