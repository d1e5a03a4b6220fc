// Stand-in for play-services-ads (AdLoadCallback), written for this app; not the library itself.
package com.google.android.gms.ads;

/** Hears of a loaded ad. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) { }
}
