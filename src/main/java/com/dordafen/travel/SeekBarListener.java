/*
 * Keeps the AR fragment's distance label and marker distances in step with the seek bar. Each
 * progress step stands for 100 of the units formatDistance takes, so progress 12 is formatted from
 * 1200.
 */
package com.dordafen.travel;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ArFragment arFragment;

    public SeekBarListener(ArFragment arFragment) {
        this.arFragment = arFragment;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.arFragment.distanceLabel.setText(this.arFragment.app.formatDistance(this.arFragment.distanceSeekBar.getProgress() * 100));
        this.arFragment.updateDistances();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
