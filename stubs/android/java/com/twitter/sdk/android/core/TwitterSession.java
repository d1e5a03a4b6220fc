// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** A signed-in user session; the app reads its token and secret. */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) { this.authToken = authToken; }

    public TwitterAuthToken getAuthToken() { return authToken; }
}
