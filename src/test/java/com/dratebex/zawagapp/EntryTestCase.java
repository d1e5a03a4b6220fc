/*
 * Shared static helpers for tests that drive the app under Robolectric's paused main looper.
 * idle() advances the looper clock, and the waiting helpers call it inside TestSupport.waitFor so
 * that posted work runs between polls. The dialog helpers read a dialog's visible texts into one
 * "|"-delimited string. standIn() and accountState() make plain GET requests to the app's server
 * base URL, to inspect or change state on the server.
 */
package com.dratebex.zawagapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dratebex.zawagapp.LibsG.General.MyProperties;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Helpers of the entry, log-in, account-state and tab-bar tests. */
abstract class EntryTestCase extends AppTestCase {

    /** Runs the main looper over ms of its clock (posted delays, the 800 ms double-tap guard). */
    static void idle(long ms) {
        // idleFor advances the looper's clock and runs every task due within that span, so callers
        // pass a span long enough for the delay they expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the app starts an activity of class c, passing over other starts; its intent. */
    static Intent started(Class<?> c) {
        // A one-element array lets the lambda hand its match out to the caller.
        Intent[] hit = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll first advances the clock by 50 ms so that posted start calls get to run.
            idle(50);
            // getNextStartedActivity removes each intent it returns, so starts of other classes
            // seen here are dropped for good and a later call cannot find them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents with no component are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    /** Waits for a dialog other than the one given, and returns it. */
    static Dialog newDialog(Dialog before) {
        try {
            // The new dialog is told apart from before by identity and must also be showing, so a
            // dismissed older dialog cannot satisfy the wait.
            TestSupport.waitFor(() -> {
                idle(20);
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != before && d.isShowing();
            });
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("no new dialog; latest: " + (d == null ? null : text(d) + " showing " + d.isShowing()));
        }
        // The latest dialog is read again after the wait; it is the one that matched unless
        // another dialog opened in between.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of an AlertDialog (its handler runs on the main looper). */
    static void press(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The 10 ms idle lets the click's posted handler run before the caller checks the outcome.
        idle(10);
    }

    /** Asserts that the dialog shows the text (as a whole line of its own view). */
    static void assertShows(Dialog d, String line) {
        // Wrapping line in "|" on both sides matches only a whole text view: "OK" matches "|OK|"
        // but not a view whose text is "OK then".
        org.junit.Assert.assertTrue(text(d), text(d).contains("|" + line + "|"));
    }

    /** The texts a dialog shows, joined by "|". */
    static String text(Dialog d) {
        // Starting with "|" and appending "|" after each text puts a delimiter on both sides of
        // every text, which assertShows relies on.
        StringBuilder out = new StringBuilder("|");
        collect(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Only TextViews that are shown count, and buttons are TextViews, so their labels appear
        // too; children are visited depth first in layout order.
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A GET on the stand-in (its debug pages, a mailed link), at the app's server address. */
    static String standIn(String pathOrUrl) {
        // A string starting with "http" is used as a full URL, such as a link from a mail;
        // anything else is treated as a path appended to BaseURL.
        try (InputStream in = new URL(pathOrUrl.startsWith("http") ? pathOrUrl
                : MyProperties.getInstance().BaseURL + pathOrUrl).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a member's account state as the administration or the site would, the session kept. */
    static void accountState(String user, String state) {
        // user and state go into the query unencoded, so they must already be URL-safe as passed.
        standIn("/Debug/AState?UserName=" + user + "&AState=" + state);
    }
}
