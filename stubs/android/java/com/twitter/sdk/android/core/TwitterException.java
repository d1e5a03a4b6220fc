// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** Reports a failed Twitter request. */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) { super(message); }
}
