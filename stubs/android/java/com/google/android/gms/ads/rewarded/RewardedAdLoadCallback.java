// Stand-in for play-services-ads (rewarded.RewardedAdLoadCallback), written for this app; not the library itself.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Hears of a loaded rewarded ad. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
