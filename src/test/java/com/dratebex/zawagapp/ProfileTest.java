/*
 * Exercises the Profile activity and the activities its buttons start. Tests log a seed member in
 * and build Profile either from the intent a tapped list cell starts or from a hand-made one with
 * CallFrom, Passed_ProfileIMG and UserID, then wait until the user name shows. They tap controls
 * and check the intents started, the dialogs shown, row visibility, and server records read back
 * through model calls. Prev and next walk MyProperties.ShowedIDsSorted, which some tests fill
 * directly, and TimedCache entries are aged or removed by reflection to force a status refresh or
 * a fresh load.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MembersTest.answer;
import static com.dratebex.zawagapp.MembersTest.cell;
import static com.dratebex.zawagapp.MembersTest.indexOf;
import static com.dratebex.zawagapp.MembersTest.mainPage;
import static com.dratebex.zawagapp.MembersTest.rows;
import static com.dratebex.zawagapp.MembersTest.toggleLike;
import static com.dratebex.zawagapp.MyMenuTest.showsPhotoFromServer;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static com.dratebex.zawagapp.RegistrationTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.MainUserCellData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import ss.com.bannerslider.Slider;

/** A member's profile and the screens its buttons open. */
public class ProfileTest extends EntryTestCase {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ActivityController<Profile> open(Intent intent, String user) {
        // setup runs create, start and resume, but the profile arrives from the server later, so
        // the name is waited for.
        ActivityController<Profile> c = Robolectric.buildActivity(Profile.class, intent).setup();
        TestSupport.waitFor(() -> text(c.get(), R.id.Profile_UserName).equals(user));
        return c;
    }

    @Test
    public void profileShowsTheMemberWalksTheListAndItsButtonsAct() {
        MembersTest.favSounds();
        BaseTabBar bar = startApp(this, "hani");
        MainPage page = mainPage(bar);
        RecyclerView list = page.getView().findViewById(R.id.RecyclerView_MainPage);
        List<MainUserCellData> rows = rows(page);
        // Ten rows are waited for before indexOf searches the list for the member to open.
        TestSupport.waitFor(() -> rows.size() == 10);
        int dina = indexOf(rows, "dina");
        tap(cell(list, dina).findViewById(R.id.GoProfile_MainUserCell));
        // The intent the cell's profile button started is captured and used to build Profile.
        ActivityController<Profile> shown = open(started(Profile.class), "dina");
        Profile p = shown.get();

        // its rows; an empty one is hidden
        assertEquals("Saudi Arabia", text(p, R.id.Profile_CountryValue));
        assertEquals("A pharmacist who likes hiking.", text(p, R.id.Profile_MoreAboutMeValue));
        // A row with no value is hidden, not shown blank.
        assertEquals(View.GONE, p.findViewById(R.id.Profile_SkinColorRow).getVisibility());
        // the photo and the album in the slider; a slide opens full screen
        TestSupport.waitFor(() -> showsPhotoFromServer(p.findViewById(R.id.ProfileIMG_BlurBackgound)));
        // The Slider's first child is a ViewPager2, and that pager's first child is the
        // RecyclerView holding the slides. Three slides means the photo plus the album.
        ViewPager2 slides = (ViewPager2) ((Slider) p.findViewById(R.id.banner_slider1)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getItemCount());
        ((RecyclerView) slides.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The slide's click must open a dialog with the full-size image.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.dismiss();

        // previous / next walk the main page's list
        int step = dina + 1 < rows.size() ? 1 : -1;
        tap(p.findViewById(step == 1 ? R.id.NextUser_Profile : R.id.PrevUser_Profile));
        // The shown name must be the adjacent row's TheUserName, so the walk follows the main
        // page's order.
        TestSupport.waitFor(() -> text(p, R.id.Profile_UserName).equals(rows.get(dina + step).TheUserName));
        tap(p.findViewById(step == 1 ? R.id.PrevUser_Profile : R.id.NextUser_Profile));
        TestSupport.waitFor(() -> text(p, R.id.Profile_UserName).equals("dina"));

        // favourite
        toggleLike(p.findViewById(R.id.AddFav_Profile), "23", p);

        // a message, and chat with a member who allows it
        tap(p.findViewById(R.id.SendPM_Profile));
        // The message button must start MSGView with ComeFrom "Profile".
        assertEquals("Profile", started(MSGView.class).getStringExtra("ComeFrom"));
        tap(p.findViewById(R.id.Chat_Profile));
        assertEquals("23", started(MSGView.class).getStringExtra("UserID"));

        // report
        tap(p.findViewById(R.id.Profile_AlertAboutUser));
        AlertAboutUser report = Robolectric.buildActivity(AlertAboutUser.class, started(AlertAboutUser.class)).setup().get();
        TestSupport.waitFor(() -> text(report, R.id.Username_AlertAboutUser).equals("dina"));
        // The two choices "3" and "2" are what the outbox check below expects as where and type.
        choose(report.findViewById(R.id.ViolationWhere), "3");
        choose(report.findViewById(R.id.ViolationType), "2");
        ((EditText) report.findViewById(R.id.MoreInfo_AlertAboutUser)).setText("Copied text.");
        tap(report.findViewById(R.id.Send_AlertAboutUser));
        // The last dialog seen is passed in each time, so the one checked is the dialog this step
        // opened.
        AlertDialog done = (AlertDialog) newDialog(popup);
        assertTrue(text(done), text(done).contains("your report about dina was sent"));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
        // The server's debug outbox must hold the report with sender "21", subject "23", the
        // chosen where and type, and the typed text.
        assertTrue(standIn("/Debug/Outbox").contains("\"from\":\"21\",\"about\":\"23\",\"where\":\"3\",\"type\":\"2\",\"MoreInfo\":\"Copied text.\""));

        // SMS: one is left, then the stand-in asks for an upgrade
        for (int sms = 0; sms < 2; sms++) {
            tap(p.findViewById(R.id.SendSMS_Profile));
            SendSMS send = Robolectric.buildActivity(SendSMS.class, started(SendSMS.class)).setup().get();
            TestSupport.waitFor(() -> text(send, R.id.Username_SendSMS).equals("dina"));
            assertEquals(sms == 0 ? "1" : "0", text(send, R.id.CurrentBalanceSMS));
            ((EditText) send.findViewById(R.id.Msg_SendSMS)).setText("Hello from hani");
            tap(send.findViewById(R.id.SendSMSButton));
            if (sms == 0) {
                AlertDialog sent = (AlertDialog) newDialog(done);
                press(sent, AlertDialog.BUTTON_POSITIVE);
                assertTrue(send.isFinishing());
                // done follows the newest dialog so the block step can find the one after it.
                done = sent;
            } else {
                started(UpgradeMain.class);
                assertTrue(send.isFinishing());
            }
        }

        // contact channels: hani's points reveal them; one is copied
        tap(p.findViewById(R.id.Profile_TalkoutValue));
        Profile_Talkout talkout = Robolectric.buildActivity(Profile_Talkout.class, started(Profile_Talkout.class)).setup().get();
        RecyclerView channels = talkout.findViewById(R.id.ProfileTalkout_RecyclerView);
        // Three channels are listed and the upgrade notice is hidden because this member has
        // enough points.
        assertEquals(3, channels.getAdapter().getItemCount());
        assertEquals(View.GONE, talkout.findViewById(R.id.UpgradeNotification_ProfileTalkout).getVisibility());
        View email = channels.getLayoutManager().findViewByPosition(0);
        email.performClick();
        assertFalse(MyProperties.getInstance().IsThereAlertOpen); // later errors still show their alert
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the first channel copies its value to the clipboard.
        assertEquals("dina@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // block
        tap(p.findViewById(R.id.Profile_BlockThisUser));
        assertShows(newDialog(done), p.getString(R.string.blocked_success));
        // The block must show on the server's banned list, page "1", under the key BandedID.
        String blocked = answer(cb -> new MyMenuModel(p).BannedUsers("1", "", cb)).toString();
        assertTrue(blocked, blocked.contains("\"BandedID\":\"23\""));

        // leaving records the visit
        shown.pause();
        // The short idle lets the visit recorded on pause reach the server before the next checks.
        idle(100);

        // one's own profile: no actions on oneself
        Profile own = open(new Intent().putExtra("CallFrom", "MyMenu").putExtra("Passed_ProfileIMG", "").putExtra("UserID", "21"), "hani").get();
        for (int id : new int[]{R.id.SendPM_Profile, R.id.SendSMS_Profile, R.id.Chat_Profile, R.id.AddFav_Profile, R.id.Profile_BlockThisUser, R.id.Profile_AlertAboutUser}) {
            assertEquals(View.GONE, own.findViewById(id).getVisibility());
        }

        // Logging in as the viewed member and fetching her visitors proves the visit recorded on
        // pause was stored.
        login("dina");
        String visitors = answer(cb -> new MyMenuModel(p).ViewMyPage("1", cb)).toString();
        assertTrue(visitors, visitors.contains("\"UserName\":\"hani\""));
    }

    @Test
    public void aWomanSeesAMansBeardOnHisProfile() {
        login("sara");
        Profile ahmed = open(new Intent().putExtra("CallFrom", "ViewMyPage").putExtra("Passed_ProfileIMG", "").putExtra("UserID", "5"), "ahmed").get();
        // For a female viewer the veil row is kept, its title reads beard, and it shows the man's
        // value.
        assertEquals(View.VISIBLE, ahmed.findViewById(R.id.Profile_VeilRow).getVisibility());
        assertEquals(ahmed.getString(R.string.beard), text(ahmed, R.id.Profile_TitleVeilOrLehyaRow));
        assertEquals("Full beard", text(ahmed, R.id.Profile_VeilValue));
    }

    @Test
    public void walkingProfilesShowsAgainTheRowsHiddenForAnother() {
        login("sara");
        // These ids are the order prev and next walk: 13 first, then 14.
        MyProperties.getInstance().ShowedIDsSorted.addAll(List.of(13, 14)); // the main page's list: nabil, then sami
        Profile p = open(new Intent().putExtra("CallFrom", "MainPage").putExtra("Passed_ProfileIMG", "").putExtra("UserID", "13"), "nabil").get();
        View hairColour = p.findViewById(R.id.Profile_HairColorRow), beard = p.findViewById(R.id.Profile_VeilRow);
        assertEquals(View.VISIBLE, hairColour.getVisibility());
        assertEquals(View.VISIBLE, beard.getVisibility());
        tap(p.findViewById(R.id.NextUser_Profile));
        TestSupport.waitFor(() -> text(p, R.id.Profile_UserName).equals("sami")); // neither
        // Rows hidden for the second member must come back for the first. Each load sets
        // visibility in both directions, not only to GONE.
        assertEquals(View.GONE, hairColour.getVisibility());
        assertEquals(View.GONE, beard.getVisibility());
        tap(p.findViewById(R.id.PrevUser_Profile));
        TestSupport.waitFor(() -> text(p, R.id.Profile_UserName).equals("nabil"));
        assertEquals(View.VISIBLE, hairColour.getVisibility());
        assertEquals(View.VISIBLE, beard.getVisibility());
    }

    /** A tap that comes before the stand-in's replies are handled: past the double-tap guard, the looper still. */
    static void tapAtOnce(View v) {
        // Moving the clock one second puts the tap past the double-tap guard. performClick runs
        // without idling the looper, so server replies stay queued until answered runs them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    @Test
    public void tapsOnTheArrowsBeforeTheStandInAnswersKeepToTheMemberShown() {
        login("sara");
        String ahmedsLastLogin = MembersTest.profile("5").optString("LastLogin");
        MyProperties.getInstance().ShowedIDsSorted.addAll(List.of(13, 14, 5)); // nabil, sami, ahmed
        Profile p = open(new Intent().putExtra("CallFrom", "MainPage").putExtra("Passed_ProfileIMG", "").putExtra("UserID", "13"), "nabil").get();
        View prev = p.findViewById(R.id.PrevUser_Profile), next = p.findViewById(R.id.NextUser_Profile);
        // sami's profile was cached six minutes ago: showing it asks the stand-in for his status
        Object sami = ((Map<?, ?>) ReflectionHelpers.getField(TimedCache.getInstance(50, 900000L), "items")).get("U_14");
        // Taking 360000 ms off cacheTime ages the entry by six minutes, so it is still shown from
        // the cache but also triggers a status request.
        ReflectionHelpers.setField(sami, "cacheTime", (long) ReflectionHelpers.getField(sami, "cacheTime") - 360000L);
        tapAtOnce(next);
        // Two quick taps: the first shows the cached member and asks for a status refresh, the
        // second moves to the third member before any reply is handled.
        tapAtOnce(next);
        TestSupport.answered(p);
        assertEquals("ahmed", text(p, R.id.Profile_UserName));
        // The late status reply for the skipped member must not overwrite the LastLogin of the
        // member now shown.
        assertEquals(ahmedsLastLogin, text(p, R.id.Profile_LastLoginValue));
        tap(prev);
        tap(next);
        // Ordinary taps back and forth must still end on the third member.
        assertEquals("ahmed", text(p, R.id.Profile_UserName));

        // sami's profile is no longer cached: a tap while it loads is dropped
        TimedCache.getInstance(50, 900000L).remove("U_14");
        tapAtOnce(prev);
        tapAtOnce(prev);
        TestSupport.answered(p);
        assertEquals("sami", text(p, R.id.Profile_UserName));
    }

    @Test
    public void aConfigWithoutExtraModulesStillShowsProfiles() {
        login("sara");
        // A config with no ExtraModules key must still open a profile, with the chat button shown.
        MyProperties.getInstance().ConfigVar.remove("ExtraModules");
        Profile ahmed = open(new Intent().putExtra("CallFrom", "ViewMyPage").putExtra("Passed_ProfileIMG", "").putExtra("UserID", "5"), "ahmed").get();
        assertEquals(View.VISIBLE, ahmed.findViewById(R.id.Chat_Profile).getVisibility());
    }

    @Test
    public void whatTheMemberMayNotDoIsExplained() throws Exception {
        login("fadi"); // no points
        Intent fromList = new Intent().putExtra("CallFrom", "ViewMyPage").putExtra("Passed_ProfileIMG", "");
        Profile ruba = open(new Intent(fromList).putExtra("UserID", "24"), "ruba").get();
        tap(ruba.findViewById(R.id.Chat_Profile)); // ruba blocked fadi: AllowChat "1"
        // null is passed because no dialog was seen yet in this test.
        assertShows(newDialog(null), ruba.getString(R.string.can_not_chat_with_user_not_allowed_for_him));

        Profile sara = open(new Intent(fromList).putExtra("UserID", "2"), "sara").get();
        tap(sara.findViewById(R.id.Profile_TalkoutValue)); // her channels are hidden: points would show them
        // While viewing channels still costs points, the tap offers the rewarded-ads upgrade.
        started(UpgradeAdsRewarded.class);
        // With that cost set to "0", the same tap opens the channels screen, which shows an
        // upgrade notice instead.
        MyProperties.getInstance().ConfigVar.put("AdsRewardedPointsForViewUserInfoForTalkout", "0");
        tap(sara.findViewById(R.id.Profile_TalkoutValue));
        Profile_Talkout talkout = Robolectric.buildActivity(Profile_Talkout.class, started(Profile_Talkout.class)).setup().get();
        TextView notice = talkout.findViewById(R.id.UpgradeNotification_ProfileTalkout);
        assertEquals(talkout.getString(R.string.talkout_for_this_user_need_upgrade), notice.getText().toString());
        tap(notice);
        // Tapping the notice must start UpgradeMain.
        started(UpgradeMain.class);
    }
}
