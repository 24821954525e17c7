package com.dordafen.metro;

import android.view.View;

/**
 * Clears the route ends and the selected route.
 */
public final class ClearRouteListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // resetRoute is posted before clearing; cancelRoute is posted after.
        ya.b_2.b().f(new LabelHolder("resetRoute"));

        // Empty strings, not null, so the length checks in startRouteSearch treat the route as
        // unset.
        MetroData.prefix = "";
        MetroData.suffix = "";

        MetroData.selectedIndex = -1;

        ya.b_2.b().f(new LabelHolder("cancelRoute"));
    }
}
