// Stand-in for play-services-ads (interstitial.InterstitialAd), written for this app; not the library itself.
package com.google.android.gms.ads.interstitial;

/** Type only: the app keeps a field of this type and never loads or shows one. */
public abstract class InterstitialAd {
}
