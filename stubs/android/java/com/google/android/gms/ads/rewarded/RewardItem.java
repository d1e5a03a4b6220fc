// Stand-in for play-services-ads (rewarded.RewardItem), written for this app; not the library itself.
package com.google.android.gms.ads.rewarded;

/** The reward of a watched ad. */
public interface RewardItem {
    int getAmount();

    String getType();
}
