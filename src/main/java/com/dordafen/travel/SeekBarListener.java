package com.dordafen.travel;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ArFragment map;

    public SeekBarListener(ArFragment arFragment) {
        this.map = arFragment;
    }

    /**
     * Reads getProgress() rather than the progress argument. Each step is 100 units, so progress 5
     * shows formatDistance(500).
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.map.distanceLabel.setText(this.map.app.formatDistance(this.map.distanceSeekBar.getProgress() * 100));
        this.map.updateDistances();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
