/*
 * Shows the location-permission rationale in a dialog with a single OK button. The caller passes a
 * "finish" flag in the arguments, and when it is true, dismissing the dialog also closes the
 * hosting activity.
 */
package app.currency;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dordafen.travel.amsterdam.R;

public class PermissionRationaleDialog extends androidx.fragment.app.DialogFragment
{
    public static final int DEFAULT_STYLE = 0;
    public boolean finishOnDismiss = false;

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        // When the "finish" flag was set, dismissing shows the rationale again as a toast and then
        // calls finish on getActivity().
        if (finishOnDismiss) {
            Toast.makeText(getActivity(), R.string.permission_rationale_location,
                Toast.LENGTH_SHORT ).show();
            getActivity().finish();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Requires an arguments bundle; a missing "finish" key reads as false.
        finishOnDismiss = getArguments().getBoolean("finish");

        return new AlertDialog.Builder(getActivity())
            .setMessage(R.string.permission_rationale_location)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
