// Stand-in for Twitter Kit (twitter-core), written for this app; not the library itself.
package com.twitter.sdk.android.core;

/** A successful result; the app reads {@link #data}. */
public class Result<T> {
    public final T data;

    public Result(T data) { this.data = data; }
}
