// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** OAuth token and secret of a session (reached through TwitterSession.getAuthToken()). */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
