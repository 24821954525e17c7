/*
 * Serves as the OK button of the rationale dialog. It requests fine location permission on the
 * dialog's activity with the stored request code. It then clears the dialog's showToastOnDismiss,
 * so the dismissal that follows the click shows no toast.
 */
package com.dordafen.metro;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final LocationPermissionHelper.LocationRationaleDialog dialog;

    public final int requestCode;

    public PermissionRequestClickListener(final LocationPermissionHelper.LocationRationaleDialog dialog, final int requestCode) {
        this.dialog = dialog;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        ActivityCompat.requestPermissions(this.dialog.getActivity(), new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, this.requestCode);
        this.dialog.showToastOnDismiss = false;
    }
}
