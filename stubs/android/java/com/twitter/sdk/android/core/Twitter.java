// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** Keeps the configuration; there is no Twitter service behind it. */
public final class Twitter {
    private static TwitterConfig config;

    private Twitter() { }

    public static void initialize(TwitterConfig twitterConfig) { config = twitterConfig; }
}
