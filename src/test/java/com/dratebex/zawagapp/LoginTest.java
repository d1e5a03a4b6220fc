/*
 * Drives the Login activity under Robolectric against the test server. Each test builds the screen
 * with open, which fills both fields and runs the main looper for a second. The test then taps
 * buttons or sends keys and checks the activities started, the toasts, the dialogs and the saved
 * preferences. idle, started, newDialog, press and accountState come from the test base classes.
 * Accounts live on the shared server, so a test that changes one puts it back in a finally block.
 * The last test listens on the app's Volley queue to record which URLs were actually requested.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginTest extends EntryTestCase {

    private Login open(String user, String password) {
        // setup takes Login through create, start and resume before the fields are filled. The
        // one-second idle then runs whatever setup or the new text queued on the main looper,
        // before the test taps anything.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.UserName)).setText(user);
        ((EditText) login.findViewById(R.id.Password)).setText(password);
        idle(1000);
        return login;
    }

    @Test
    public void doneOnThePasswordLogsInSavesTheSessionAndStartOpensTheTabBar() throws Exception {
        Login login = open("tester@example.com", "secret123");
        ((EditText) login.findViewById(R.id.Password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent start = started(Start.class);
        // The extra key is compared exactly as the app spells it, so a change of spelling on
        // either side fails here.
        assertEquals("1", start.getStringExtra("RefresbToken"));
        assertEquals("1", new JSONObject(MyPreferenceManager.getString(login, "UserInfo")).getString("id"));
        assertFalse(MyPreferenceManager.getString(login, "LoginToken").isEmpty());
        // Robolectric only records Start's intent, so Start is built by hand from it; BaseTabBar's
        // intent appears only after this setup.
        Robolectric.buildActivity(Start.class, start).setup(); // saves the device's push token
        started(BaseTabBar.class);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        Login login = open("", "");
        EditText user = login.findViewById(R.id.UserName), password = login.findViewById(R.id.Password);
        login.findViewById(R.id.LoginButton).performClick();
        // The user name is checked first; the password error is looked for only once a user name
        // has been filled in.
        assertEquals(login.getString(R.string.you_have_write_username_or_email), user.getError());
        user.setText("tester");
        login.findViewById(R.id.LoginButton).performClick();
        assertEquals(login.getString(R.string.you_have_write_pass), password.getError());

        password.setText("wrong");
        login.findViewById(R.id.LoginButton).performClick();
        // The refusal comes back from the server asynchronously, so the test polls for the toast
        // rather than idling once.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name, e-mail or password.", ShadowToast.getTextOfLatestToast());
        // A refused login empties the password field and saves no UserInfo session.
        assertEquals("", password.getText().toString());
        assertFalse(MyPreferenceManager.exists(login, "UserInfo"));
    }

    @Test
    public void aStoppedAccountIsOfferedReactivationAndLogsInWithReActiveit() {
        // omar's account is put back to stopped in the finally block, because reactivating it
        // changes server state that other runs read.
        try {
            Login login = open("omar", "secret123");
            login.findViewById(R.id.LoginButton).performClick();
            // Takes the dialog that Login shows when the server answers that the account was
            // stopped.
            AlertDialog offer = (AlertDialog) newDialog(null);
            assertShows(offer, "You stopped your account. Do you want to activate it again?");
            press(offer, DialogInterface.BUTTON_POSITIVE);
            assertEquals("1", started(Start.class).getStringExtra("RefresbToken"));
            // Pressing the positive button sets ReActive to "1", and the login then completes like
            // a normal one.
            assertEquals("1", login.ReActive);
        } finally {
            accountState("omar", "YouStopIt");
        }
    }

    @Test
    public void helpGoogleTwitterAndInstagramStartTheirWays() throws Exception {
        // A copy-on-write list is used because the queue's listener may add to it while the test
        // thread reads it.
        List<String> calls = new CopyOnWriteArrayList<>();
        Login login = open("", "");
        MySingleton.getInstance(login).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) calls.add(request.getUrl());
        });
        ShadowActivity screen = shadowOf(login);
        for (int id : new int[]{R.id.textViewLoginByOtherWays, R.id.GoogleSignIN, R.id.TwitterSignIN, R.id.InstgramSignIN}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }

        login.findViewById(R.id.NeedHelp).performClick();
        Intent help = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help link joins the base URL, the contact path and the default language suffix with
        // no separator.
        assertEquals(MyProperties.getInstance().BaseURL + "/Contactus/SEmail" + MyProperties.getInstance().DefaultLang, help.getDataString());

        // Each sign-in tap is preceded by a second of idling, so the app's guard against quick
        // repeat taps lets it through.
        idle(1000);
        login.findViewById(R.id.GoogleSignIN).performClick();
        ShadowActivity.IntentForResult google = screen.getNextStartedActivityForResult();
        // Google sign-in is started for result with request code 9999, and its result has to come
        // back on the same intent for Login to match it.
        assertEquals(9999, google.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
        // A cancelled result makes Login start the same sign-in intent again, which the next
        // assertion checks.
        screen.receiveResult(google.intent, Activity.RESULT_CANCELED, null); // no Google account answers here
        assertEquals(google.intent, screen.getNextStartedActivity());
        // the account that Google's sign-in activity would return
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"obfuscatedIdentifier\":\"g1\",\"expirationTime\":0,\"grantedScopes\":[],"
                + "\"serverAuthCode\":\"google-unknown-" + System.nanoTime() + "\"}");
        // The nanoTime suffix makes the server auth code new on every run. Login therefore goes on
        // to registration (NStep1) and marks the member as social.
        screen.receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("1", started(NStep1.class).getStringExtra("IsSocialUser"));

        idle(1000);
        login.findViewById(R.id.TwitterSignIN).performClick(); // the stand-in reports a failure
        // The Twitter tap records no started activity.
        assertNull(screen.getNextStartedActivity());

        idle(1000);
        login.findViewById(R.id.InstgramSignIN).performClick();
        ShadowActivity.IntentForResult insta = screen.getNextStartedActivityForResult();
        // Instagram sign-in opens the app's own WebViewBrowser for result with code 88, pointed at
        // the relative social-login path.
        assertEquals(88, insta.requestCode);
        assertEquals("/LoginSocial/Login/4/1", insta.intent.getStringExtra("URL"));
        assertEquals(WebViewBrowser.class.getName(), insta.intent.getComponent().getClassName());
        // The browser's answer carries a fresh token under ComeFromInstgramToken, so this also
        // leads to registration.
        screen.receiveResult(insta.intent, Activity.RESULT_OK, new Intent().putExtra("ComeFromInstgramToken", "insta-unknown-" + System.nanoTime()));
        assertEquals("1", started(NStep1.class).getStringExtra("IsSocialUser"));
        String social = MyProperties.getInstance().BaseURL + "/API/LoginSocial" + MyProperties.getInstance().DefaultLang;
        // Exactly two social-login requests went out, one for Google and one for Instagram; the
        // cancelled Google attempt and the Twitter tap sent none.
        assertEquals(List.of(social, social), calls);
    }
}
