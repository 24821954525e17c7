/*
 * Click handler that opens the MainInfoText activity from the held fragment's context, with the
 * string extra "type" set to "lines".
 */
package com.dordafen.metro;

import android.content.Intent;
import android.view.View;

public final class LinesOpenListener implements View.OnClickListener {
    public final MainInfoFragment fragment;

    public LinesOpenListener(MainInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Needs the fragment attached, since getContext() returns null otherwise.
        Intent mainInfoIntent = new Intent(fragment.getContext(), MainInfoText.class);
        mainInfoIntent.putExtra("type", "lines");
        fragment.getContext().startActivity(mainInfoIntent);
    }
}
