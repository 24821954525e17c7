/*
 * Toggles the first entry of the owning ArFragment's filterStates and recolours the button icon
 * and background to show the new state. It then reapplies filterStates to every marker by its
 * index, showing or hiding each one, before asking the fragment to update distances.
 */
package com.dordafen.travel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

public final class PlacesFilterToggleListener implements View.OnClickListener {
   public final ArFragment owner;
   public final Drawable icon;
   public final int activeColor;
   public final int inactiveColor;

   @Override
   public void onClick(View view) {
      owner.filterStates[0] = !owner.filterStates[0];
      if (owner.filterStates[0]) {
         DrawableCompat.setTint(icon, activeColor);
         // Both colours share the same RGB and differ only in alpha (b7 against 4d), so the active
         // state shows as a more opaque panel.
         owner.placesButton.setBackgroundColor(Color.parseColor("#b70f2032"));
      }
      else {
         DrawableCompat.setTint(icon, inactiveColor);
         owner.placesButton.setBackgroundColor(Color.parseColor("#4d0f2032"));
      }

      for (MapBubbleView bubble: owner.markers) {
         // Every marker is re-evaluated, not only those with index 0, so bubbles under other
         // filters also follow their current flags.
         bubble.selected = owner.filterStates[bubble.index];
         bubble.setVisibility(bubble.selected ? View.VISIBLE : View.GONE);
      }
      owner.updateDistances();
   }

   public PlacesFilterToggleListener(ArFragment owner, Drawable icon, int activeColor, int inactiveColor) {
      this.owner = owner;
      this.icon = icon;
      this.activeColor = activeColor;
      this.inactiveColor = inactiveColor;
   }
}
