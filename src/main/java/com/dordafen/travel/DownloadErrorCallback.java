/*
 * Volley error listener for a download request; all its work is on the MyApplication given at
 * construction, whose updating flag and update time it changes when the request fails.
 */
package com.dordafen.travel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Clears the application's updating flag, then resets its update time.
 */
public final class DownloadErrorCallback implements Response.ErrorListener {
    public final MyApplication application;

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.application.updating = false;
        this.application.resetUpdateTime();
    }

    public DownloadErrorCallback(MyApplication myApplication) {
        this.application = myApplication;
    }
}
