// Stand-in for play-services-ads (rewarded.RewardedAd), written for this app; not the library itself.
package com.google.android.gms.ads.rewarded;

/** Type only: the app keeps a field of this type and never loads or shows one, so no reward is ever granted. */
public abstract class RewardedAd {
}
