/*
 * Requests fine location permission with request code 1, and first shows a rationale dialog when
 * the platform says one is due. The rationale dialog's OK button hands off to
 * PermissionRequestClickListener, which makes the request and clears the dialog's toast flag.
 * Closing the dialog any other way leaves the flag set, so a toast repeats the rationale. The info
 * dialog shows the same text with only an OK button.
 */
package com.dordafen.metro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dordafen.travel.amsterdam.R;

public abstract class LocationPermissionHelper {
    public static void checkLocationPermission(FragmentActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", 1);
            // The "finish" flag becomes showToastOnDismiss inside the dialog.
            bundle.putBoolean("finish", true);
            LocationRationaleDialog locationRationaleDialog = new LocationRationaleDialog();
            locationRationaleDialog.setArguments(bundle);
            locationRationaleDialog.show(activity.getSupportFragmentManager(), "dialog");
            return;
        }
        // This line runs only when no rationale is due, and the result returns to the activity
        // with request code 1.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    public static class LocationInfoDialog extends DialogFragment {
        public boolean showToastOnDismiss;

        public LocationInfoDialog() {
            this.showToastOnDismiss = false;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments must be set before the dialog is shown, because getArguments() is used
            // directly. A missing "finish" key reads as false.
            this.showToastOnDismiss = this.getArguments().getBoolean("finish");
            return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.permission_rationale_location).setPositiveButton(android.R.string.ok, null).create();
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (this.showToastOnDismiss) {
                Toast.makeText(this.getActivity(), R.string.permission_rationale_location, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class LocationRationaleDialog extends DialogFragment {
        public boolean showToastOnDismiss;

        public LocationRationaleDialog() {
            this.showToastOnDismiss = false;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = this.getArguments();
            int requestCode = bundle.getInt("requestCode");
            this.showToastOnDismiss = bundle.getBoolean("finish");
            // The request code from the arguments is passed on to the click listener, so the
            // permission result carries the same code: 1 when the dialog came from
            // checkLocationPermission.
            return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.permission_rationale_location).setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this, requestCode)).setNegativeButton(android.R.string.cancel, null).create();
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (this.showToastOnDismiss) {
                // Any exception from creating or showing the toast is swallowed, so the dismissal
                // still completes.
                try {
                    Toast.makeText(this.getActivity(), R.string.permission_rationale_location, Toast.LENGTH_SHORT).show();
                }
                catch (Exception exception) {
                    return;
                }
            }
        }
    }

}
