// Stand-in for play-services-ads (rewarded.RewardedAd), written for this app; not the library itself.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad that loads at once and shows nothing: there is no ad service here, so showing it
 * never earns a reward. Only a test's own call to {@link #earnRewardForTest} delivers one.
 */
public abstract class RewardedAd {
    private static OnUserEarnedRewardListener shownListener;

    /** Hands a stand-in ad to the callback on the main thread, as a loaded ad is handed over. */
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        // The adUnitId and request are ignored and loading never fails here, whereas the real SDK
        // fetches an ad over the network and may report onAdFailedToLoad instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onAdLoaded(new RewardedAd() { }); }
        });
    }

    /** Shows nothing and grants nothing; the listener waits for {@link #earnRewardForTest}. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        shownListener = listener;
    }

    /** Test only: the last ad shown was watched to its end. Returns false when no ad is showing. */
    public static boolean earnRewardForTest(final int amount, final String type) {
        OnUserEarnedRewardListener listener = shownListener;
        shownListener = null;
        if (listener == null) return false;
        listener.onUserEarnedReward(new RewardItem() {
            @Override public int getAmount() { return amount; }
            @Override public String getType() { return type; }
        });
        return true;
    }
}
