/*
 * Drives the tab bar through each account state the server can report for a logged-in member and
 * checks where the app sends the member: the email and mobile confirm screens, the profile
 * overlay, reactivation, stops by the administration, a refused token and an unreachable server.
 * Each state test sets the state through tabBarOf and then follows the started intents and dialogs
 * in order. Each newDialog call is given the dialog seen before it, so that earlier alert is not
 * taken again. The tests change seeded accounts on the server, so the @After method and the
 * finally block put the states back for later tests.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account states that GeneralModel.KeepLoginedCheck routes, reached from the tab bar's first call. */
public class AccountStateTest extends EntryTestCase {

    /**
     * Runs after every test, including one that fails, so the mobile-confirm account always
     * returns to the state the next test expects.
     */
    @After
    public void nabilWaitsForHisMobileAgain() {
        accountState("nabil", "ByMobile");
    }

    /**
     * Logs the member in, gives the account the state (as the site would while the member is
     * logged in) and opens the screen Start opens, whose main page asks the stand-in.
     */
    private BaseTabBar tabBarOf(String user, String state) {
        login(user);
        // The state is set after login, as the server would change it for a member who is already
        // logged in; the tab bar built next reads it in its first call.
        accountState(user, state);
        // setup() runs create, start and resume, so the main page's first request, and the routing
        // its answer triggers, begin before the tests inspect what was started.
        return Robolectric.buildActivity(BaseTabBar.class).setup().get();
    }

    @Test
    public void byEmailOpensTheConfirmScreenThatResendsAndChecks() throws Exception {
        // The finally block puts the email state back even though the test confirms the address,
        // so a later run again finds the account unconfirmed.
        try {
            tabBarOf("huda", "ByEmail");
            // The tab bar first restarts Start, and only then is the confirm screen the next
            // activity started.
            started(Start.class);
            Intent confirm = started(AstatusConfrimEmail.class);
            AstatusConfrimEmail screen = Robolectric.buildActivity(AstatusConfrimEmail.class, confirm).setup().get();
            assertEquals("huda@example.com", ((EditText) screen.findViewById(R.id.Email)).getText().toString());

            // A second passes before each click so that the double-tap guard does not drop it; the
            // immediate repeat click further down shows the guard at work.
            idle(1000);
            screen.findViewById(R.id.ReSendEmailConfirmBTN).performClick();
            AlertDialog sent = (AlertDialog) newDialog(null);
            assertShows(sent, "We sent a confirmation link to huda@example.com.");

            idle(1000);
            screen.findViewById(R.id.ConfitmEmailReceiveBTN).performClick();
            // The check's answer arrives asynchronously, so the test waits for a toast before
            // comparing its text.
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getString(R.string.youdont_click_active_email_yet), ShadowToast.getTextOfLatestToast());
            screen.findViewById(R.id.ConfitmEmailReceiveBTN).performClick(); // at once again: the double-tap guard drops it
            // Finding no progress bar in the layout shows that the repeated click started no
            // request.
            assertNull(RegistrationTest.find(screen.findViewById(R.id.ConstraintLayoutConfirmEmail), ProgressBar.class));

            // The debug outbox lists the mails that were sent; the last one is the resend, and its
            // body is passed to standIn as the path to request.
            JSONArray mails = new JSONObject(standIn("/Debug/Outbox")).getJSONArray("mails");
            standIn(mails.getJSONObject(mails.length() - 1).getString("body")); // huda follows the link
            idle(1000);
            screen.findViewById(R.id.ConfitmEmailReceiveBTN).performClick();
            // Once the address is confirmed, the same button routes the member back to Start.
            started(Start.class);
        } finally {
            accountState("huda", "ByEmail");
        }
    }

    @Test
    public void byMobileOpensTheConfirmScreen() {
        BaseTabBar tabs = tabBarOf("nabil", "ByMobile");
        Intent confirm = started(AstatusConfirmMobile.class);
        assertEquals("1", confirm.getStringExtra("ReSendCodeOptionsAvailable"));
        AstatusConfirmMobile screen = Robolectric.buildActivity(AstatusConfirmMobile.class, confirm).setup().get();
        assertEquals("+966500000013", ((TextView) screen.findViewById(R.id.MobileNumber)).getText().toString());
        EditText code = screen.findViewById(R.id.MobileToken);

        code.setText("1111");
        idle(1000);
        screen.findViewById(R.id.SendForm).performClick();
        AlertDialog wrong = (AlertDialog) newDialog(null);
        assertShows(wrong, "The code is not correct.");
        // Closing the wrong-code alert keeps it from being taken as the dialog that follows.
        press(wrong, DialogInterface.BUTTON_POSITIVE);

        // the resend waits for the 60 s countdown: let it be at its last second
        org.robolectric.util.ReflectionHelpers.setField(screen, "counter", 1);
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.ReSendBtn)).getText().toString().equals(screen.getString(R.string.resendit)));
        idle(1000);
        screen.findViewById(R.id.ReSendBtn).performClick();
        // The resend choices come in an AppCompat dialog, not a platform alert; the third of the
        // three items is the one whose confirmation names sms.
        androidx.appcompat.app.AlertDialog ways = (androidx.appcompat.app.AlertDialog) newDialog(wrong);
        assertEquals(3, ways.getListView().getCount());
        ways.getListView().performItemClick(null, 2, 2);
        Dialog sent = newDialog(ways);
        assertShows(sent, "We sent the code to +966500000013 by sms.");

        code.setText("0013");
        idle(1000);
        screen.findViewById(R.id.SendForm).performClick();
        AlertDialog done = (AlertDialog) newDialog(sent);
        assertShows(done, "Your mobile number is confirmed, thank you.");
        press(done, DialogInterface.BUTTON_POSITIVE);
        started(Start.class);

        idle(1000);
        screen.findViewById(R.id.EditNum).performClick(); // change the number: My account, then NStep1
        // Tapping the edit button finishes this screen, moves the tab bar to its first page and
        // then opens NStep1.
        assertTrue(screen.isFinishing());
        TestSupport.waitFor(() -> tabs.viewPager.getCurrentItem() == 0);
        started(NStep1.class);
    }

    @Test
    public void waitMoreInfoShowsTheOverlayThatLeadsToTheProfileForm() {
        BaseTabBar tabs = tabBarOf("nabil", "WaitMoreInfo");
        // The overlay is added to the tab bar only after the first answer arrives, so the test
        // waits for its button to exist.
        TestSupport.waitFor(() -> tabs.findViewById(R.id.AddIMGC_AlertIMG) != null);
        assertEquals("Please complete your profile information first.", ((TextView) tabs.findViewById(R.id.textView10)).getText().toString());
        tabs.findViewById(R.id.AddIMGC_AlertIMG).performClick();
        assertEquals("1", started(NStep2P1.class).getStringExtra("ComeFromStep1"));
        // Opening the profile form also finishes the tab bar, and the form is told it comes from
        // the first step.
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void youStopItReactivatesAndReActivedContinues() throws Exception {
        BaseTabBar tabs = tabBarOf("nabil", "YouStopIt");
        AlertDialog offer = (AlertDialog) newDialog(null);
        assertShows(offer, "You stopped your account. Do you want to activate it again?");
        press(offer, DialogInterface.BUTTON_POSITIVE);
        AlertDialog back = (AlertDialog) newDialog(offer);
        assertShows(back, "Your account is active again. Welcome back!");
        press(back, DialogInterface.BUTTON_POSITIVE);
        assertTrue(tabs.isFinishing());
        // Reactivation is checked on the server as well, through its debug endpoint for the
        // member's state.
        assertEquals("", new JSONObject(standIn("/Debug/AState?UserName=nabil")).getString("AState"));
    }

    @Test
    public void stoppedByTheAdministrationLeadsToContactOrToUpgrade() {
        tabBarOf("nabil", "StopedByAdmin");
        AlertDialog stopped = (AlertDialog) newDialog(null);
        assertShows(stopped, "Your account was stopped by the administration.");
        press(stopped, DialogInterface.BUTTON_POSITIVE);
        started(ContactusSendEM.class);

        // A second tab bar in the same test reads the timed stop; passing the first alert to
        // newDialog makes it wait for the new one.
        accountState("nabil", "StopedByAdminForTime");
        Robolectric.buildActivity(BaseTabBar.class).setup();
        AlertDialog suspended = (AlertDialog) newDialog(stopped);
        assertShows(suspended, suspended.getContext().getString(R.string.upgrade_remove_ban));
        press(suspended, DialogInterface.BUTTON_POSITIVE);
        started(UpgradeMain.class);
    }

    @Test
    public void aTokenErrorLogsOutToStart() {
        login("tester");
        // Replaces the saved token with one the server does not know, so the tab bar's first call
        // fails with a token error.
        MyPreferenceManager.putString(org.robolectric.RuntimeEnvironment.getApplication(), "LoginToken", "ended-session");
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        started(Start.class);
        assertFalse(MyPreferenceManager.exists(tabs, "UserInfo"));
        // Besides clearing UserInfo, the logout raises the LoginOutNow flag.
        assertTrue(MyProperties.getInstance().LoginOutNow);
    }

    @Test
    public void aConnectionErrorOffersToTryAgain() {
        login("tester");
        // The working address is kept so it can be restored as soon as the failing call has
        // produced its alert, letting later requests reach the server.
        String server = MyProperties.getInstance().BaseURL;
        MyProperties.getInstance().BaseURL = MyProperties.getInstance().BaseURLOnly + ":1"; // nothing listens there
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        AlertDialog retry = (AlertDialog) newDialog(null);
        MyProperties.getInstance().BaseURL = server;
        assertShows(retry, tabs.getString(R.string.internet_connect_problem));
        assertEquals(tabs.getString(R.string.try_agin), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        retry.onBackPressed(); // closed with back, not a button: the next error still shows its alert
        MyProperties.getInstance().BaseURL = MyProperties.getInstance().BaseURLOnly + ":1";
        Robolectric.buildActivity(BaseTabBar.class).setup();
        // A second alert appearing shows that closing the first one with back did not block later
        // alerts.
        newDialog(retry);
        MyProperties.getInstance().BaseURL = server;
    }
}
