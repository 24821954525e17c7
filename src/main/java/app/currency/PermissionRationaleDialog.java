package app.currency;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dordafen.travel.amsterdam.R;

public class PermissionRationaleDialog extends androidx.fragment.app.l_2
{
    public static final int DEFAULT_STYLE;
    public boolean finishOnDismiss = false;

    static {
        // Always 0.
        DEFAULT_STYLE = 0;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        // When the "finish" flag was set, dismissing shows the rationale again as a toast and then
        // calls finish on p().
        if (finishOnDismiss) {
            Toast.makeText(p(), R.string.permission_rationale_location,
                Toast.LENGTH_SHORT ).show();
            p().finish();
        }
    }

    @Override
    public final Dialog z0()
    {
        // The flag is read when the dialog is built; the OK button has no listener, so it only
        // dismisses and leads to onDismiss.
        finishOnDismiss = u.getBoolean("finish");

        return new AlertDialog.Builder(p())
            .setMessage(R.string.permission_rationale_location)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
