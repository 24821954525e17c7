package com.dordafen.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Dialog button handler that dials the phone number directly with ACTION_CALL.
 */
public final class CallListener implements DialogInterface.OnClickListener {
	private final SOS sos;
	private final String phone;

	public CallListener(SOS sos, String phone) {
		this.sos = sos;
		this.phone = phone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		try {
			// A non-zero result for CALL_PHONE skips dialing and passes the permission with code
			// 1246 to ActivityCompat.requestPermissions. No call is placed on this click.
			if (ContextCompat.checkSelfPermission(sos.activity,
					android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(
						sos,
						new String[] { android.Manifest.permission.CALL_PHONE },
						1246);

			} else {
				intent.setData(Uri.parse("tel:" + phone));
				sos.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
