/*
 * On each click, hides one layout and shows the other; the swap is one-way, so repeated clicks
 * change nothing.
 */
package com.dordafen.travel;

import android.view.View;
import android.widget.LinearLayout;

// ============================================================================
// ToggleVisibilityListener - Swaps visibility of two LinearLayouts on tap
// ============================================================================
public final class ToggleVisibilityListener implements View.OnClickListener {
    public final LinearLayout hideTarget;
    public final LinearLayout showTarget;

    public ToggleVisibilityListener(LinearLayout hideTarget, LinearLayout showTarget) {
        this.hideTarget = hideTarget;
        this.showTarget = showTarget;
    }

    @Override
    public final void onClick(View v) {
        // GONE also removes the hidden layout from the layout space, not just from view.
        hideTarget.setVisibility(View.GONE);
        showTarget.setVisibility(View.VISIBLE);
    }
}
