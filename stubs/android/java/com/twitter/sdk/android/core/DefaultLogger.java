// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** A logger setting: only the android.util.Log level is kept. */
public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) { this.logLevel = logLevel; }
}
