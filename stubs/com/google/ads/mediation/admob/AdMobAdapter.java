// Stand-in (stubs/) for com.google.ads.mediation.admob.AdMobAdapter of Google Mobile Ads (not served): only the key
// under which an AdRequest keeps its AdMob extras (e.g. npa=1).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
