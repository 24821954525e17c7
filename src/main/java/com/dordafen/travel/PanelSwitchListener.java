package com.dordafen.travel;

import android.view.View;
import android.widget.LinearLayout;

/**
 * On click, shows panel and hides otherPanel with GONE so it takes no layout space; building one
 * with the two panels swapped gives the reverse switch.
 */
public final class PanelSwitchListener implements View.OnClickListener {
    public final LinearLayout otherPanel;
    public final LinearLayout panel;

    public PanelSwitchListener(LinearLayout panel, LinearLayout otherPanel) {
        this.panel = panel;
        this.otherPanel = otherPanel;
    }

    public void onClick(View v) {
        this.panel.setVisibility(View.VISIBLE);
        this.otherPanel.setVisibility(View.GONE);
    }
}
