/*
 * Opens the MainInfoText activity with its "type" extra set to "fare" when the bound view is
 * clicked, building and starting the intent from the host fragment's context.
 */
package com.dordafen.metro;

import android.content.Intent;
import android.view.View;

public final class FareInfoClickListener implements View.OnClickListener {
    public final MainInfoFragment host;

    public FareInfoClickListener(final MainInfoFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(this.host.getContext(), MainInfoText.class);
        intent.putExtra("type", "fare");
        this.host.getContext().startActivity(intent);
    }
}
