/*
 * Handles a click on the GDPR preference with the application, activity and root view that
 * SettingsActivity.onCreate keeps in static fields, so it works only after that screen exists.
 * With no consent status yet, it asks ConsentInformation for an update, whose answer comes later
 * through a ConsentUpdateListener; the GDPR popup is shown either way.
 */
package com.dordafen.travel;

import android.preference.Preference;
import android.view.View;

import com.google.ads.consent.ConsentInformation;

public final class GdprListener implements Preference.OnPreferenceClickListener {
    @Override
    public boolean onPreferenceClick(Preference preference) {
        MyApplication application = SettingsActivity.application;
        SettingsActivity activity = SettingsActivity.instance;
        View rootView = SettingsActivity.rootView;
        try {
            if (application.consentStatus == null) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
                String[] strArr = {"pub-0000000000000001", "pub-0000000000000002"};
                ConsentUpdateListener consentUpdateListener = new ConsentUpdateListener(application, activity, rootView);
                consentInformation.requestConsentInfoUpdate(strArr, consentUpdateListener);
            }
        } catch (Exception e) {
            // A failure in the consent request is only logged, so the popup below still opens.
            e.printStackTrace();
        }
        SettingsActivity.application.showGdprPopup(SettingsActivity.instance, SettingsActivity.rootView);
        return true;
    }

}
