// Stand-in for play-services-ads (AdRequest), written for this app; not the library itself.
package com.google.android.gms.ads;

/** An empty ad request. */
public final class AdRequest {
    private AdRequest() { }

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
