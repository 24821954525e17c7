/*
 * On accept, sets personalized ad consent in the consent SDK, then closes the GDPR popup and drops
 * it. It stores 1 under the GDPR preference key with a synchronous commit and starts loading an
 * interstitial ad.
 */
package com.dordafen.travel;

import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentAcceptListener implements View.OnClickListener {
    public final MyApplication application;

    public ConsentAcceptListener(MyApplication application) {
        this.application = application;
    }

    public void onClick(View v) {
        ConsentInformation.getInstance(MyApplication.appContext).setConsentStatus(ConsentStatus.PERSONALIZED);
        this.application.gdprPopup.dismiss();
        this.application.gdprPopup = null;
        MyApplication.prefsEditor.putInt("GDPR", 1).commit();
        this.application.loadInterstitial();
    }
}
