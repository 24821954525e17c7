/*
 * OK-button handler for the location rationale dialog. It requests fine location from the
 * fragment's activity under the stored request code, then tells the fragment not to finish that
 * activity.
 */
package app.currency;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final LocationRationaleFragment fragment;
    public final int requestCode;

    public PermissionDialogClickListener(LocationRationaleFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{permission}, requestCode);
        // The dialog's dismiss follows this click, so clearing the flag here keeps onDismiss from
        // finishing the activity while the permission request is pending.
        fragment.finishOnDismiss = false;
    }
}
