/*
 * Receives the result of a consent-information update from the Google consent SDK and stores the
 * returned status on the shared MyApplication. It then hands control to app.applyConsent with the
 * stored context and anchor view. On failure it sets the stored status to null instead.
 */
package com.dordafen.travel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {

    public final MyApplication app;
    public final Context context;
    public final View anchorView;
    public final boolean showDialog;

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        app.consentStatus = consentStatus;
        // The debug geography is set to the EEA after each successful update, before applyConsent
        // runs.
        ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        Log.d("app", "onConsentInfoUpdated: "+app.consentStatus.toString());
        app.applyConsent(context, showDialog, anchorView);

    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        app.consentStatus = null;
    }

    public ConsentUpdateListener(MyApplication app, Context context,View view) {
        this.app = app;
        this.context = context;
        // The only constructor fixes showDialog to true, so applyConsent is always called with
        // true here.
        this.showDialog = true;
        anchorView = view;
    }
}
