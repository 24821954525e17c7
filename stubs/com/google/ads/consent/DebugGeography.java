// Stand-in (stubs/) for com.google.ads.consent.DebugGeography of the ads Consent SDK (not served).
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
