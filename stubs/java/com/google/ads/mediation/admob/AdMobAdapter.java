// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): only the members the app calls.
package com.google.ads.mediation.admob;

/** Only its class is used, as the key of the AdMob network extras. */
public final class AdMobAdapter {
}
