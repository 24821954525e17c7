/*
 * Handles a Volley JSON response by clearing the app's updating flag, then passes the JSON to
 * UpdateProcessor on a new thread named worker-thread.
 */
package com.dordafen.travel;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

public final class DownloadCallback implements Response.Listener<JSONObject> {
    public final MyApplication app;
    public DownloadCallback(MyApplication app) {
        this.app = app;
    }

    @Override
    public final void onResponse(JSONObject json) {
        Log.d("UPD", "Download done");
        app.updating = false;

        new Thread(new UpdateProcessor(this, json), "worker-thread").start();
    }
}
