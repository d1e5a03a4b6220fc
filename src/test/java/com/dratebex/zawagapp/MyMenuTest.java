/*
 * Tests the my menu tab, index 0 of BaseTabBar, and holds helpers that the other screen tests
 * import. The helpers launch the app as a logged-in member, switch tabs, tap within the app's
 * repeat-tap guard, find started intents, read dialogs, and answer the image picker and
 * AddPhotoInfo. Robolectric only records started activities, so each helper takes the recorded
 * intent and either builds the next activity by hand or returns a result with receiveResult. The
 * tests cover the menu's screens; adding, hiding, showing and deleting the profile photo; a failed
 * upload; screens chosen by the member's type and data; and stopping an account.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** My menu tab: profile photo, edit list, notifications and the jobs notifications leave. */
public class MyMenuTest extends AppTestCase {

    /** The app's start for a member: Start opens BaseTabBar once Login's session is saved. */
    static BaseTabBar startApp(AppTestCase test, String user) {
        return launch(test, user).get();
    }

    /** startApp, keeping the tab bar's controller (for screens that send it to the background). */
    static ActivityController<BaseTabBar> launch(AppTestCase test, String user) {
        test.login(user);
        // a device has been up for a while: its first tap is not taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Start only records the tab bar's intent. BaseTabBar is then built from that intent so it
        // gets the same extras.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent tabs = started(start, BaseTabBar.class.getName());
        return Robolectric.buildActivity(BaseTabBar.class, tabs).setup();
    }

    /** Selects a tab of the app's tab bar and returns its page. */
    @SuppressWarnings("unchecked")
    static <T> T tab(BaseTabBar bar, int index) {
        ((TabLayout) bar.findViewById(R.id.sliding_tabs)).getTabAt(index).select();
        // Idling lets the pager switch pages before the fragment is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked: if the caller's type doesn't match the page at that index, the
        // ClassCastException is thrown at the call site.
        return (T) bar.viewPager.getAdapter().instantiateItem(bar.viewPager, index);
    }

    static MyMenu myMenuTab(BaseTabBar bar) {
        return tab(bar, 0);
    }

    /** A user's tap: the app drops taps within 800 ms of the last one. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, which fails the tap
        // here.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started (or starts once the stand-in answers) of that class or action. */
    static Intent started(Activity from, String classOrAction) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Every recorded intent up to the match is consumed. Intents before it that don't
            // match are dropped, so helpers must be called in the order the app starts its
            // screens.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                // An intent matches by its action, such as the picker's ACTION_GET_CONTENT, or by
                // its component's class name.
                if (classOrAction.equals(i.getAction())
                        || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the next dialog the app shows after the given one. */
    static AlertDialog nextDialog(AlertDialog after) {
        // The dialogs are compared by identity: the wait ends when a different dialog is the
        // latest and is showing.
        TestSupport.waitFor(() -> dialog() != after && dialog().isShowing());
        return dialog();
    }

    /** What the stand-in answers a login of the member now (e.g. "YouStopIt" for a stopped account). */
    static String loginStatus(String user) {
        String[] status = new String[1];
        // Logs in through the app's model directly, with the password the tests' accounts use and
        // no screen involved.
        new UsersModel(RuntimeEnvironment.getApplication()).Login(user, "secret123", "0", (st, msgs) -> status[0] = st);
        TestSupport.waitFor(() -> status[0] != null);
        return status[0];
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText(AlertDialog d) {
        // Assumes the dialog's view is a TextView, which holds for dialogs that show only a
        // message.
        return ((TextView) shadowOf(d).getView()).getText().toString();
    }

    static void press(AlertDialog d, int which) {
        // Clicks without tap's one-second wait, then runs what the click queued on the main
        // looper.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject userInfo() {
        try {
            return new JSONObject(MyPreferenceManager.getString(RuntimeEnvironment.getApplication(), "UserInfo"));
        } catch (org.json.JSONException e) {
            // A stored UserInfo that isn't valid JSON fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /** The view shows a picture loaded from the stand-in, not one of the app's default ones. */
    static boolean showsPhotoFromServer(ImageView view) {
        // A drawable made from a resource records its id, and -1 means it wasn't made that way, so
        // the picture was a downloaded bitmap.
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    /** A small PNG file, as the system picker hands it over. */
    static Uri pickedImage() throws Exception {
        // Writes a real 8×8 PNG to disk, deleted when the JVM exits, so the app can open and
        // decode it through its URI.
        File f = File.createTempFile("picked", ".png");
        f.deleteOnExit();
        assertTrue(ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f));
        return Uri.fromFile(f);
    }

    /** Answers the image picker the app opened with a picked file, so its own callback runs. */
    static void pick(Activity host) throws Exception {
        pick(host, pickedImage());
    }

    static void pick(Activity host, Uri file) {
        Intent picker = started(host, Intent.ACTION_GET_CONTENT);
        // The result goes back on the same intent the app started, so its result handling matches
        // the request.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs AddPhotoInfo as the app opened it and hands its answer back. */
    static void answerAddPhotoInfo(Activity host, boolean hide) {
        Intent info = started(host, AddPhotoInfo.class.getName());
        AddPhotoInfo screen = Robolectric.buildActivity(AddPhotoInfo.class, info).setup().get();
        if (hide) {
            ((Switch) screen.findViewById(R.id.AddPhotoInfo_HideOrNot)).setChecked(true);
            // Checking the hide switch must reveal the hidden-photo description before the screen
            // is finished.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.HideIMGDesc).getVisibility());
        }
        screen.findViewById(R.id.AddPhotoInfo_AddIT).performClick();
        // AddPhotoInfo finishes itself on add. Its result code and intent are then handed to the
        // host, as the system would.
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(info, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a profile photo from my menu: the camera button, add, the photo's info screen, the picker. */
    static void addPhoto(BaseTabBar bar, View menu, boolean hide) throws Exception {
        tap(menu.findViewById(R.id.CameraBTN));
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // add_image
        answerAddPhotoInfo(bar, hide);
        // The info screen is answered before the picker because started drops intents recorded
        // before the one it finds.
        pick(bar);
    }

    @Test
    public void myMenuShowsTheMemberAndOpensHisScreens() throws Exception {
        BaseTabBar bar = startApp(this, "nader");
        // A notification's job (106: my profile) runs when the tab shows
        Robolectric.buildActivity(NotificationAlert.class, new Intent()
                .putExtra("WhatHappend", "106").putExtra("MSG", "")).setup();
        // The second of idling lets the tab show and run the job that NotificationAlert left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent profile = started(bar, Profile.class.getName());
        // nader's user id is 9; his profile opens from MyMenu while the tab bar stays on tab 0.
        assertEquals("9", profile.getStringExtra("UserID"));
        assertEquals("MyMenu", profile.getStringExtra("CallFrom"));
        assertEquals(0, bar.viewPager.getCurrentItem());

        View menu = myMenuTab(bar).getView();
        assertTrue(((Button) menu.findViewById(R.id.MyMenu_GoToMyProfile)).getText().toString().contains("nader"));
        ImageView photo = menu.findViewById(R.id.HeadView_MyProfile);
        TestSupport.waitFor(() -> showsPhotoFromServer(photo));

        // nader has an unread notification: the button shows it in its colour
        Button notifications = menu.findViewById(R.id.NotificationsBTN);
        int active = bar.getResources().getColor(R.color.MyMenuNotificationBTN_Active);
        // The button's colour changes only once the unread count arrives, so it is polled.
        TestSupport.waitFor(() -> notifications.getCurrentTextColor() == active);
        tap(notifications);
        started(bar, NotificationsShow.class.getName());

        String[] screens = {NStep1.class.getName(), NStep2P1.class.getName(), NotificationsEdit.class.getName()};
        // The edit list's three items open, in order, step 1, the personal specifications and the
        // notification settings.
        for (int item = 0; item < 3; item++) {
            tap(menu.findViewById(R.id.EditMyInfo_MyMenu));
            shadowOf(dialog()).clickOnItem(item);
            Intent opened = started(bar, screens[item]);
            // For a member without specifications, the second item opens NStep2P1 marked as coming
            // from step 1.
            if (item == 1) assertEquals("1", opened.getStringExtra("ComeFromStep1")); // nader has no personal specifications yet
        }
    }

    @Test
    public void profilePhotoIsAddedHiddenShownAndDeleted() throws Exception {
        BaseTabBar bar = startApp(this, "rami");
        View menu = myMenuTab(bar).getView();
        ImageView photo = menu.findViewById(R.id.HeadView_MyProfile);

        addPhoto(bar, menu, true);
        TestSupport.waitFor(() -> dialog() != null && dialogText(dialog()).contains("saved"));
        TestSupport.waitFor(() -> showsPhotoFromServer(photo));
        // The photo was added hidden, so UserInfo names it as both the current and the hidden
        // profile image.
        String name = userInfo().getString("ProfileImage");
        assertFalse(name.isEmpty());
        assertEquals(name, userInfo().getString("ProfileImageHidden"));

        tap(menu.findViewById(R.id.HeadView_MyProfile));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE); // show_my_img_all
        // Showing the photo to all empties ProfileImageHidden while the photo itself stays.
        TestSupport.waitFor(() -> userInfo().optString("ProfileImageHidden").isEmpty());
        assertEquals(name, userInfo().getString("ProfileImage"));

        tap(menu.findViewById(R.id.CameraBTN));
        press(dialog(), AlertDialog.BUTTON_NEUTRAL); // delete_photo
        TestSupport.waitFor(() -> userInfo().optString("ProfileImage").isEmpty());
        // Once the photo is deleted, the view falls back to the app's default drawable.
        assertEquals(R.drawable.man, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPhotoUploadThatFindsNoServerEndsTheWait() throws Exception {
        BaseTabBar bar = startApp(this, "rami");
        View menu = myMenuTab(bar).getView();
        // Only the port changes, so the upload's connection is refused rather than left waiting.
        MyProperties.getInstance().BaseURL = MyProperties.getInstance().BaseURLOnly + ":1"; // nothing listens there
        addPhoto(bar, menu, false);
        TestSupport.waitFor(() -> !MyProperties.getInstance().IsThereAlertOpen); // the screen heard of the failure: later errors show
    }

    @Test
    public void theMembersDataAndTypeChooseTheScreens() {
        BaseTabBar bar = startApp(this, "tester"); // free member, with personal specifications
        View menu = myMenuTab(bar).getView();
        tap(menu.findViewById(R.id.EditMyInfo_MyMenu));
        // With specifications already filled in, item 1 opens NStep2 instead of NStep2P1.
        shadowOf(dialog()).clickOnItem(1);
        started(bar, NStep2.class.getName());

        tap(menu.findViewById(R.id.CameraBTN));
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // add_image: his type may not
        started(bar, UpgradeMain.class.getName());
    }

    @Test
    public void stoppingTheAccountShowsTheOfferThenStopsItAndLogsOut() {
        ActivityController<BaseTabBar> left = launch(this, "karim"); // says yes, then leaves the app before the reply
        // The first run destroys the tab bar before the stop request is answered. Waiting for that
        // one reply shows a late answer is received without a live screen.
        AtomicInteger replies = TestSupport.replies(left.get(), "Client_StopMyAccount");
        tap(myMenuTab(left.get()).getView().findViewById(R.id.StopMyAccount_MyMenu));
        // performClick is called directly instead of press, so the looper isn't idled before the
        // activity is destroyed.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // yes_stop_account
        left.pause().stop().destroy();
        TestSupport.waitFor(() -> replies.get() == 1);

        BaseTabBar bar = startApp(this, "karim");
        View stop = myMenuTab(bar).getView().findViewById(R.id.StopMyAccount_MyMenu);
        tap(stop);
        AlertDialog ask = dialog();
        // The first stop dialog offers to write a success story and has a back button.
        assertEquals(bar.getString(R.string.back), ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE); // want_write_success_story
        started(bar, AddStory.class.getName());

        tap(stop);
        AlertDialog sure = dialog();
        press(sure, AlertDialog.BUTTON_NEGATIVE); // yes_stop_account: karim is free, the stand-in has a special offer
        AlertDialog offer = nextDialog(sure);
        assertTrue(dialogText(offer).contains("special offer"));
        press(offer, AlertDialog.BUTTON_POSITIVE); // view_sp_offer_before_stop
        // UpgradeMain gets "STP" in ComeFromOfferStopMyAccount when it is opened from that offer.
        assertEquals("STP", started(bar, UpgradeMain.class.getName()).getStringExtra("ComeFromOfferStopMyAccount"));

        tap(stop);
        AlertDialog again = dialog();
        press(again, AlertDialog.BUTTON_NEGATIVE);
        // This time the offer's negative button declines it and goes on to stop the account.
        Button stopIt = nextDialog(again).getButton(AlertDialog.BUTTON_NEGATIVE); // dont_want_stopaccount
        assertEquals("No thanks, stop my account", stopIt.getText().toString());
        stopIt.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping logs the member out: Start is opened again, UserInfo is removed, and the server
        // now answers karim's logins with YouStopIt.
        started(bar, Start.class.getName());
        assertFalse(MyPreferenceManager.exists(RuntimeEnvironment.getApplication(), "UserInfo"));
        assertEquals("YouStopIt", loginStatus("karim"));
    }
}
