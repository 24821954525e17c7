/*
 * On decline, sets non-personalized ad consent and stores 999 under the GDPR preference key with a
 * synchronous commit. It then closes and drops the popup and still loads an interstitial ad.
 */
package com.dordafen.travel;

import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentDeclineListener implements View.OnClickListener {
    public final MyApplication application;

    public ConsentDeclineListener(MyApplication application) {
        this.application = application;
    }

    public void onClick(View v) {
        ConsentInformation.getInstance(MyApplication.appContext).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MyApplication.prefsEditor.putInt("GDPR", 999).commit();
        this.application.gdprPopup.dismiss();
        this.application.gdprPopup = null;
        this.application.loadInterstitial();
    }
}
