/*
 * Relays distance seek bar changes to an ArFragment, updating the range label and recomputing pin
 * distances and positions.
 */
package com.dordafen.metro;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   public final ArFragment fragment;

   public SeekBarListener(ArFragment fragment) {
      this.fragment = fragment;
   }

   @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Reads the fragment's own seek bar rather than the progress argument; each step is 100 m,
      // so progress 25 shows 2500 m.
      fragment.distanceText.setText(fragment.distanceFormatter.formatDistance(fragment.distanceSeekBar.getProgress() * 100));
      fragment.refreshDistances();
   }

   @Override public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
