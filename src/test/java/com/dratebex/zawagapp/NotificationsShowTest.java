/*
 * Drives the notifications screen through Robolectric. Each test launches a member's tab bar, taps
 * the menu's notifications button, captures the intent that tap starts, and builds the notices
 * activity from it by hand. It then taps rows and checks the page or activity each one leads to.
 * readNotices and open share the tab-bar controller: readNotices pauses and stops it while the
 * notices screen runs, and open restarts and resumes it after a tap finishes that screen, so the
 * two must be called in that order. Badge counts and pending menu jobs are read from the shared
 * MyProperties singleton.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.MainUserCellData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The notifications list opened from my menu: it loads, clears the badge, and each kind leads somewhere. */
public class NotificationsShowTest extends AppTestCase {

    /** Opens the notices from my menu over the tab bar; their list once it holds at least that many. */
    private static RecyclerView readNotices(ActivityController<BaseTabBar> app, int atLeast) {
        // The tap's intent is only captured by started, not run, so the notices activity is built
        // below from that same intent.
        View menu = MyMenuTest.myMenuTab(app.get()).getView();
        MyMenuTest.tap(menu.findViewById(R.id.NotificationsBTN));
        Intent opened = MyMenuTest.started(app.get(), NotificationsShow.class.getName());
        // Stopping the tab bar here stands for the notices screen covering it; open later calls
        // restart, which expects a stopped activity.
        app.pause().stop();
        NotificationsShow list = Robolectric.buildActivity(NotificationsShow.class, opened).setup().get();
        RecyclerView rows = list.findViewById(R.id.reyclerview_notifications);
        // The rows arrive from the server asynchronously, so the adapter count is polled until it
        // reaches the floor the caller gives.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() >= atLeast);
        return rows;
    }

    /** Taps a notice; its list closes and the tab bar comes back. */
    private static void open(RecyclerView rows, int row, ActivityController<BaseTabBar> app) {
        // findViewByPosition only returns views that are laid out, so the row is scrolled into
        // view first.
        rows.scrollToPosition(row);
        EntryTestCase.idle(1000); // drawn, and read
        MyMenuTest.tap(rows.getLayoutManager().findViewByPosition(row));
        // Whatever a notice leads to, tapping it must finish the notices activity.
        assertTrue(((NotificationsShow) rows.getContext()).isFinishing());
        app.restart().start().resume();
        EntryTestCase.idle(100);
    }

    @Test
    public void theNotificationsLoadClearTheBadgeAndEachKindLeadsToItsPlace() {
        ActivityController<BaseTabBar> app = MyMenuTest.launch(this, "yara");
        BaseTabBar bar = MessagesTest.online(app.get());
        // The badge lives in the custom view of tab 0. Waiting for it to show proves unread
        // notices were counted, so the INVISIBLE check after opening the list proves that opening
        // cleared it.
        TextView badge = ((TabLayout) bar.findViewById(R.id.sliding_tabs)).getTabAt(0).getCustomView().findViewById(R.id.badge);
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

        // yara's notifications (the oldest, below any a visit of another test leaves), newest
        // first, and the tab each opens (or the screen it starts)
        String[] kinds = {"1", "2", "3", "4", "5", "8"};
        // leadsTo pairs with kinds by index. An Integer is the ViewPager page the tab bar must
        // show, and a Class is the activity the tab bar must have started.
        Object[] leadsTo = {2, UpgradeMain.class, Profile.class, 0, 1, Profile.class};
        for (int i = 0; i < kinds.length; i++) {
            // The list is rebuilt on every pass because open closes it.
            RecyclerView rows = readNotices(app, 6);
            // Every opening of the list resets the new-notice count to "0", not just the first.
            assertEquals("0", MyProperties.getInstance().BadgeNumNewNotifications);
            assertEquals(View.INVISIBLE, badge.getVisibility());
            // The six notices checked are the last six rows, newest first. Row count - 6 + i picks
            // the i-th kind: with 9 rows, i = 0 taps row 3 and i = 5 taps row 8.
            open(rows, rows.getAdapter().getItemCount() - 6 + i, app);
            if (leadsTo[i] instanceof Integer) {
                assertEquals("kind " + kinds[i], leadsTo[i], bar.viewPager.getCurrentItem());
            } else {
                Intent next = MyMenuTest.started(bar, ((Class<?>) leadsTo[i]).getName());
                // Notices that lead to a profile must pass the member's id in the UserID extra,
                // here "38".
                if (leadsTo[i] == Profile.class) assertEquals("38", next.getStringExtra("UserID"));
            }
            assertEquals("0", MyProperties.getInstance().MyMenuAfterNotificationJOB); // the job was taken (kind 5: by my list)
        }
    }

    @Test
    public void aFavouriteNoticeOpensWhoFavouritedMe() {
        // A fresh member is made and logged in. Its name is kept so the fan list can later be
        // searched for it.
        String fan = EditDetailsTest.member(this);
        // This member adds member "14" as a favourite through the app's own UsersModel call, which
        // is what produces the notice read below.
        MembersTest.answer(cb -> new UsersModel(RuntimeEnvironment.getApplication()).AddDeleteFav("14", cb));
        ActivityController<BaseTabBar> app = MyMenuTest.launch(this, "sami"); // a gold member
        // One row is enough; row 0 is the newest notice, the one the favourite just made.
        open(readNotices(app, 1), 0, app);
        ListMembers lists = ListMembersTest.listsTab(app.get());
        // The notice must switch the lists tab's pager to page 2.
        assertEquals(2, ((ViewPager2) lists.getView().findViewById(R.id.ListMembersPagerSwipe)).getCurrentItem());
        // "f2" is the tag ViewPager2's FragmentStateAdapter gives the fragment at position 2, so
        // this reads the rows of the page just selected.
        List<MainUserCellData> fans = MembersTest.rows(app.get().getSupportFragmentManager().findFragmentByTag("f2"));
        TestSupport.waitFor(() -> ListMembersTest.names(fans).contains(fan));
    }

    @Test
    public void readingTheNoticesAfterAPhotoUploadKeepsThePhoto() throws Exception {
        ActivityController<BaseTabBar> app = MyMenuTest.launch(this, "sami"); // a gold member without a photo
        View menu = MyMenuTest.myMenuTab(app.get()).getView();
        ImageView photo = menu.findViewById(R.id.HeadView_MyProfile);
        // The photo is uploaded through the menu, and the wait holds until the header shows the
        // copy loaded from the server.
        MyMenuTest.addPhoto(app.get(), menu, false);
        TestSupport.waitFor(() -> MyMenuTest.showsPhotoFromServer(photo));

        // Only the opening of the notices matters here; no row is tapped.
        readNotices(app, 1);
        // Brings the tab bar back the way open does, without a notice finishing the list.
        app.restart().start().resume();
        EntryTestCase.idle(100);
        // The stored member info must still name a profile image after the notices were read.
        assertFalse(MyProperties.getInstance().UserInfoVar.optString("ProfileImage").isEmpty());
        TestSupport.waitFor(() -> MyMenuTest.showsPhotoFromServer(photo));
    }
}
