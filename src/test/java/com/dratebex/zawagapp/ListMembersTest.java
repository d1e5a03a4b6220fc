/*
 * Exercises the five-page lists tab of BaseTabBar against the server's data. page() switches the
 * ViewPager2 without animation and finds the page's fragment by the tag the pager gives it. Shared
 * helpers from MembersTest and MyMenuTest read rows, cells and callback replies. The tests cover
 * each page's loading, paging, refresh, profile starts and unblocking. They also check that after
 * a recreation a page-change broadcast moves only the new pager, and that config values send a
 * free member from the visitors page to the rating screen, whose buttons are driven for each store
 * value.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MembersTest.answer;
import static com.dratebex.zawagapp.MembersTest.cell;
import static com.dratebex.zawagapp.MembersTest.pull;
import static com.dratebex.zawagapp.MembersTest.rows;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.MainUserCellData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** My lists (BaseTabBar tab 1): passed by, my favourites, who favourited me, who visited me, whom I blocked. */
public class ListMembersTest extends EntryTestCase {

    static ListMembers listsTab(BaseTabBar bar) {
        return MyMenuTest.tab(bar, 1);
    }

    /** Shows page i of the lists and returns its fragment (FragmentStateAdapter tags it "f" + its id). */
    static Fragment page(BaseTabBar bar, ListMembers lists, int i) {
        ((ViewPager2) lists.getView().findViewById(R.id.ListMembersPagerSwipe)).setCurrentItem(i, false);
        // A short idle lets pending main-looper work, such as the pager's fragment transaction,
        // run before the lookup; a default FragmentStateAdapter uses the position as item id, so
        // the tag is "f" plus i.
        idle(10);
        return bar.getSupportFragmentManager().findFragmentByTag("f" + i);
    }

    static List<String> names(List<MainUserCellData> rows) {
        List<String> out = new ArrayList<>();
        for (MainUserCellData r : rows) out.add(r.TheUserName);
        return out;
    }

    @Test
    public void theFivePagesLoadPageRefreshOpenProfilesAndUnblock() {
        BaseTabBar bar = startApp(this, "zaid"); // a silver member
        ListMembers lists = listsTab(bar);
        TabLayout titles = lists.getView().findViewById(R.id.ListMembersTabLayout);
        // Five titles are expected, with the blocked-members page last at index 4.
        assertEquals(5, titles.getTabCount());
        assertEquals(bar.getString(R.string.i_blocked), titles.getTabAt(4).getText().toString());

        FavList passed = (FavList) page(bar, lists, 0);
        List<MainUserCellData> passedRows = rows(passed);
        // rows() gives the list the page fills, so the wait sees items as they arrive; the
        // comparison also checks their order.
        TestSupport.waitFor(() -> names(passedRows).equals(List.of("nour", "ruba", "dina")));

        FavList mine = (FavList) page(bar, lists, 1);
        List<MainUserCellData> favs = rows(mine);
        // The first load holds ten favourites; scrolling far past the end asks for the next page,
        // which adds one, and a pull-to-refresh drops back to the first ten.
        TestSupport.waitFor(() -> favs.size() == 10);
        ((RecyclerView) mine.getView().findViewById(R.id.my_recycler_view2)).scrollBy(0, 100000);
        TestSupport.waitFor(() -> favs.size() == 11);
        pull(mine.getView().findViewById(R.id.pullToRefresh_FavList));
        TestSupport.waitFor(() -> favs.size() == 10);

        // who favourited me: a silver member's type shows it
        List<MainUserCellData> fans = rows((FavList) page(bar, lists, 2));
        TestSupport.waitFor(() -> names(fans).equals(List.of("dina")));

        Fragment visitors = page(bar, lists, 3);
        // Page 3 is a ViewMyPage rather than a FavList, so its rows are read through its own
        // views.
        assertTrue(visitors instanceof ViewMyPage);
        TestSupport.waitFor(() -> ((TextView) visitors.getView().findViewById(R.id.NumVisitors)).getText().toString().equals("6"));
        View nour = cell(visitors.getView().findViewById(R.id.viewmypage_recycler), 0);
        assertEquals("nour", ((TextView) nour.findViewById(R.id.TheUserName_viewmypagecell)).getText().toString());
        assertEquals("3", ((TextView) nour.findViewById(R.id.VisitTimes_viewmypagecell)).getText().toString());
        tap(nour.findViewById(R.id.ViewPageCellHolder));
        // Tapping a visitor's cell starts Profile with that visitor's id as a string extra.
        assertEquals("25", started(Profile.class).getStringExtra("UserID"));

        Fragment blocked = page(bar, lists, 4);
        RecyclerView blockedList = blocked.getView().findViewById(R.id.BannededUsers_recycler);
        TestSupport.waitFor(() -> blockedList.getAdapter().getItemCount() == 2);
        tap(cell(blockedList, 0).findViewById(R.id.UserName_BannededCell));
        Intent hiba = started(Profile.class); // the last blocked
        assertEquals("27", hiba.getStringExtra("UserID"));
        assertEquals("hiba", hiba.getStringExtra("Passed_UserName"));
        // Deleting the first row unblocks that member; the list shrinks to one, and a fresh
        // BannedUsers reply must still name the other blocked member but no longer the unblocked
        // one.
        tap(cell(blockedList, 0).findViewById(R.id.DeleteBtn_BannededCell));
        TestSupport.waitFor(() -> blockedList.getAdapter().getItemCount() == 1);
        String left = answer(cb -> new MyMenuModel(bar).BannedUsers("1", "", cb)).toString();
        assertTrue(left, left.contains("lama") && !left.contains("hiba"));

        // a favourite's profile (its scene transition leaves this window still, so it comes last)
        FavList again = (FavList) page(bar, lists, 1);
        List<MainUserCellData> shown = rows(again);
        TestSupport.waitFor(() -> shown.size() == 10);
        // The first row's id is taken before the tap so the started intent can be matched against
        // it, and CallFrom must name FavList.
        String first = shown.get(0).UserID;
        tap(cell(again.getView().findViewById(R.id.my_recycler_view2), 0).findViewById(R.id.GoProfile_MainUserCell));
        Intent profile = started(Profile.class);
        assertEquals(first, profile.getStringExtra("UserID"));
        assertEquals("FavList", profile.getStringExtra("CallFrom"));
    }

    @Test
    public void aRecreatedTabBarsListsKeepTheirKindsAndTheOldOnesLetGo() {
        // launch() keeps the ActivityController so that the same activity can be recreated; the
        // first instance's pager is held so it can be checked afterwards.
        ActivityController<BaseTabBar> tabs = MyMenuTest.launch(this, "zaid");
        ViewPager2 oldPager = listsTab(tabs.get()).getView().findViewById(R.id.ListMembersPagerSwipe);
        tabs.recreate(); // a rotation
        BaseTabBar bar = tabs.get();
        ListMembers lists = listsTab(bar);
        List<MainUserCellData> passed = rows((FavList) page(bar, lists, 0));
        TestSupport.waitFor(() -> names(passed).equals(List.of("nour", "ruba", "dina")));

        // a change of page, as the visitors page asks for it, moves the shown lists only
        LocalBroadcastManager.getInstance(bar).sendBroadcast(new Intent("ActionsForListMemebersFreg").putExtra("msg", "ChangeTab").putExtra("pos", "2"));
        idle(10);
        assertEquals(2, ((ViewPager2) lists.getView().findViewById(R.id.ListMembersPagerSwipe)).getCurrentItem());
        assertEquals(0, oldPager.getCurrentItem());
    }

    @Test
    public void theVisitorsPageAsksForARatingFirstThenForAnUpgrade() throws Exception {
        BaseTabBar bar = startApp(this, "tester"); // a free member
        // the config asks free members of his type to rate the app for the free service
        MyProperties.getInstance().ConfigVar.put("ASKForRateForThisUsersTypes", "1,").put("ASKForRateUsForFreeService", "1");
        ListMembers lists = listsTab(bar);
        page(bar, lists, 3);
        // Opening page 3 starts Rateus instead, and the pager stays on page 0.
        Intent ask = started(Rateus.class);
        assertEquals(0, ((ViewPager2) lists.getView().findViewById(R.id.ListMembersPagerSwipe)).getCurrentItem());

        // The same ask intent builds three Rateus screens in turn, one for each button path.
        Rateus later = Robolectric.buildActivity(Rateus.class, ask).setup().get();
        assertEquals(later.getString(R.string.rate_desc2), ((TextView) later.findViewById(R.id.Desc)).getText().toString());
        // Later closes the screen and records only that the prompt was shown, not that a rating
        // was done.
        later.findViewById(R.id.LaterBtn).performClick();
        assertTrue(later.isFinishing());
        assertEquals("1", MyPreferenceManager.getString(bar, "HasShownRateTheAPP"));
        assertNull(MyPreferenceManager.getString(bar, "HasDoneRatingTheAPP"));
        MyProperties.getInstance().Store = "2"; // an AppGallery build: rating opens the app's page there
        Rateus rate = Robolectric.buildActivity(Rateus.class, ask).setup().get();
        // With this store value the rate button shows the rate-and-activate text and opens an
        // appmarket details URI for the app's package.
        assertEquals(rate.getString(R.string.rate_and_active), ((TextView) rate.findViewById(R.id.RateBtn)).getText().toString());
        rate.findViewById(R.id.RateBtn).performClick();
        assertTrue(rate.isFinishing());
        assertEquals("1", MyPreferenceManager.getString(bar, "HasDoneRatingTheAPP"));
        assertEquals("appmarket://details?id=" + bar.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        // a Google Play build on a device without Play's review service: the screen waits for the
        // flow's answer, then opens the app's store page
        MyProperties.getInstance().Store = "1";
        // Declaring the review service action unbindable keeps the review flow from binding its
        // service, so the screen waits for that answer and then falls back to the store page.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Rateus review = Robolectric.buildActivity(Rateus.class, ask).setup().get();
        review.findViewById(R.id.RateBtn).performClick();
        // Right after the click the screen is still open, because it finishes only after the
        // asynchronous answer, hence the wait that follows.
        assertFalse(review.isFinishing());
        TestSupport.waitFor(review::isFinishing);
        assertEquals("market://details?id=" + bar.getPackageName(), shadowOf(review).getNextStartedActivity().getDataString());

        // rated: the stand-in keeps the visitors for upgraded members
        Fragment visitors = page(bar, lists, 3);
        TextView empty = visitors.getView().findViewById(R.id.empty_ViewMyPage);
        // With HasDoneRatingTheAPP now set, the page loads instead of asking again and shows the
        // upgraded-only message as its visible empty state.
        TestSupport.waitFor(() -> empty.getText().toString().equals(bar.getString(R.string.this_option_for_upgraded_only)));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
