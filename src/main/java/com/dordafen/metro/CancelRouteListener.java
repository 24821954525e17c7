package com.dordafen.metro;

import android.view.View;

/**
 * Clears both stored route ends and the selected route, then passes "cancelRoute" for the
 * fragment.
 */
public final class CancelRouteListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        EnumNames.attachListener("resetRoute", ya.b_2.b());
        MetroData.prefix = "";
        MetroData.suffix = "";
        MetroData.selectedIndex = -1;
        EnumNames.attachListener("cancelRoute", ya.b_2.b());
    }
}
