// Stand-in for Twitter Kit (twitter-core, identity.TwitterLoginButton), written for this app; not the library itself.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** A plain Button: a click reports failure to the callback, since no Twitter service is here. */
public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) { super(context); }

    public void setCallback(Callback<TwitterSession> callback) { this.callback = callback; }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            // The failure reaches the callback at once, inside performClick on the clicking
            // thread, where Twitter Kit would report success or failure only after a login
            // attempt.
            callback.failure(new TwitterException("Twitter login is not available: no Twitter service is present in this build"));
            return true;
        }
        return handled;
    }

    /** Nothing to finish: no login flow is ever started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
}
