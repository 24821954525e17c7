/*
 * Dialog that explains why location permission is needed, configured through the arguments
 * "requestCode" and "finish". Its OK button asks for the permission through
 * PermissionDialogClickListener, which clears finishOnDismiss. Closing it in any other way while
 * "finish" was true shows the rationale again as a toast and finishes the host Activity in
 * onDismiss.
 */
package app.currency;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dordafen.travel.amsterdam.R;

public class LocationRationaleFragment extends DialogFragment {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Set in onCreateDialog and cleared by the OK listener before the button dismisses the dialog,
     * so onDismiss sees the final value.
     */
    public boolean finishOnDismiss = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (finishOnDismiss) {
            // Closing without granting: explain once more and leave the screen.
            try {
                // Any exception here, such as a null activity after the fragment has detached, is
                // swallowed so that dismissal itself never throws.
                Context context = getActivity();
                CharSequence message = context.getText(R.string.permission_rationale_location);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, message, duration);
                toast.show();
                getActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created; an absent key reads as 0 or false.
        Bundle arguments = getArguments();
        final int requestCode = arguments.getInt("requestCode");
        finishOnDismiss = arguments.getBoolean("finish");
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_rationale_location)
                .setPositiveButton(android.R.string.ok, new PermissionDialogClickListener(
                        LocationRationaleFragment.this, requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
