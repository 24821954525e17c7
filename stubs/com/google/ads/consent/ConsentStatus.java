// Stand-in (stubs/) for com.google.ads.consent.ConsentStatus of the ads Consent SDK (not served).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
