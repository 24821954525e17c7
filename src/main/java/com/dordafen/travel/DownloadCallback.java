package com.dordafen.travel;

import android.util.Log;

import org.json.JSONObject;

public final class DownloadCallback implements p2.l_2.b_2 {
    public final MyApplication app;
    public DownloadCallback(MyApplication app) {
        this.app = app;
    }

    @Override
    public final void a(Object json) {
        JSONObject response = (JSONObject) json;
        Log.d("UPD", "Download done");
        // The flag is cleared before parsing. Processing runs on its own thread so the caller's
        // thread is not blocked.
        app.updating = false;

        new Thread(new UpdateProcessor(this, response), "worker-thread").start();
    }
}
