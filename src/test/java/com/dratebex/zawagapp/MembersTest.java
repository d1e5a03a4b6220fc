/*
 * Tests the members list on the page at index 4 of BaseTabBar (MainPage). It covers the grid's
 * column count by screen size, paging on scroll, a drawer filter that survives a pull to refresh,
 * and each cell's like, message and profile actions. The helpers reach into the app through
 * Robolectric's ReflectionHelpers: the page's DataArray, the swipe layout's listener and the
 * screen's sound. rows returns the live list the adapter shows, so waits on it see new data
 * without asking again. Server answers are awaited by polling with TestSupport.waitFor.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.Ringtone;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.MainUserCellData;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/** The main page's members list (BaseTabBar tab 4) and what its cells open. */
public class MembersTest extends EntryTestCase {

    static MainPage mainPage(BaseTabBar bar) {
        return (MainPage) bar.viewPager.getAdapter().instantiateItem(bar.viewPager, 4);
    }

    /** The rows a members list holds (its DataArray, shared with its adapter). */
    static List<MainUserCellData> rows(Object list) {
        // getField reads the private field by name, so renaming DataArray in the app breaks every
        // caller of this helper.
        return ReflectionHelpers.getField(list, "DataArray");
    }

    /** The laid-out cell of a row, scrolled into view as a user would. */
    static View cell(RecyclerView list, int row) {
        // Only laid-out rows have views. Scrolling and idling first lets findViewByPosition return
        // the cell instead of null.
        list.scrollToPosition(row);
        idle(10);
        return list.getLayoutManager().findViewByPosition(row);
    }

    static int indexOf(List<MainUserCellData> rows, String user) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).TheUserName.equals(user)) return i;
        // Failing here when the user is absent keeps a missing row from turning into an index of
        // -1 later.
        throw new AssertionError(user + " not listed");
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    static void pull(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** What the stand-in answers a call of the app's models (its MSGs), once it has answered. */
    static JSONObject answer(Consumer<ServerCallback> call) {
        // The one-slot array lets the lambda hand back the answer. The callback's first argument
        // is ignored and only the MSGs object is kept.
        JSONObject[] out = new JSONObject[1];
        call.accept((s, msgs) -> out[0] = msgs);
        TestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The member's profile as the stand-in gives it to the one logged in now. */
    static JSONObject profile(String userId) {
        // The member's profile sits under "U_" plus the id, for example U_23 for dina;
        // optJSONObject gives null if that key is missing.
        return answer(cb -> new UsersModel(RuntimeEnvironment.getApplication()).Profile(userId, new HashMap<>(), "", cb)).optJSONObject("U_" + userId);
    }

    /** The like and unlike sounds, which Robolectric's media player is to play. */
    static void favSounds() {
        TestSupport.sounds(R.raw.addfav, R.raw.deletefav);
    }

    /** The sound a like or unlike plays (the Ringtone of the screen's GeneralFunctions). */
    static String favSoundPlaying(Object screen) {
        Ringtone sound = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "gnClass"), "mpSound");
        // The Ringtone's URI ends with the raw resource id, which is compared against both sound
        // ids. Any other id is returned as its number, so a failing assertion shows what actually
        // played.
        int raw = Integer.parseInt(sound.getUri().getLastPathSegment());
        return raw == R.raw.addfav ? "addfav" : raw == R.raw.deletefav ? "deletefav" : "" + raw;
    }

    /** Taps a like button: its glyph and sound turn at once, and the stand-in keeps the change. */
    static void toggleLike(Button like, String userId, Object screen) {
        // The liked state is read from the button's glyph before the tap, so the same helper both
        // likes and unlikes.
        boolean liked = like.getText().toString().equals("\uf004");
        tap(like);
        // The glyph and the sound change at once, before the server has replied.
        assertEquals(liked ? "\uf08a" : "\uf004", like.getText().toString());
        assertEquals(liked ? "deletefav" : "addfav", favSoundPlaying(screen));
        TestSupport.waitFor(() -> profile(userId).optString("InHisFav").equals(liked ? "f08a" : "f004"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void aLargeScreenShowsTheMembersInTwoColumns() {
        RecyclerView list = mainPage(startApp(this, "fadi")).getView().findViewById(R.id.RecyclerView_MainPage);
        // The sw600dp qualifier selects the large-screen resources, and those give the grid two
        // spans.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void mainPagePagesSwitchesKindsAndItsCellsLikeMessageAndOpenProfiles() {
        favSounds();
        BaseTabBar bar = startApp(this, "fadi");
        MainPage page = mainPage(bar);
        View view = page.getView();
        RecyclerView list = view.findViewById(R.id.RecyclerView_MainPage);
        List<MainUserCellData> rows = rows(page);
        TestSupport.waitFor(() -> rows.size() == 10); // the stand-in's first page
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount()); // blocksnumberinonecolumn 1.0
        // Scrolling far past the end reaches the last row, which makes the page ask for its next
        // page.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> rows.size() > 10);

        // the drawer picks "new members in my country", and a pull keeps it
        tap(view.findViewById(R.id.MenuBTN_MainPage));
        DrawerLayout drawer = view.findViewById(R.id.drawer_layout);
        // The drawer's scroller moves only when computeScroll is called. The test therefore steps
        // 50 frames of 16 ms each (800 ms) by hand until the drawer is fully open.
        for (int frame = 0; frame < 50; frame++) { // the frames its slide is drawn in
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        ((NavigationView) view.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.NewusersFromCountry_MenuMainPage, 0);
        // The filter is checked in the rows themselves: every row's TheAge text must end with the
        // country.
        TestSupport.waitFor(() -> !rows.isEmpty() && rows.stream().allMatch(r -> r.TheAge.endsWith("Saudi Arabia")));
        // The pull refetches the list. Waiting for rows and then checking each one shows that the
        // pull kept the chosen filter, which is also saved as MainPage_Default "2".
        pull(view.findViewById(R.id.pullToRefresh_MainPage));
        TestSupport.waitFor(() -> !rows.isEmpty());
        for (MainUserCellData r : rows) assertTrue(r.TheAge, r.TheAge.endsWith("Saudi Arabia"));
        assertEquals("2", MyPreferenceManager.getString(bar, "MainPage_Default"));

        // like and unlike
        int dina = indexOf(rows, "dina");
        // dina is looked up by name because the filter decides the order; her user id is 23.
        Button like = cell(list, dina).findViewById(R.id.LikeButton_MainUserCell);
        // Two toggles leave dina's like state as it started, so the test can run again against the
        // same server.
        toggleLike(like, "23", page);
        toggleLike(like, "23", page);

        // The cell is looked up again for each tap, because after a scroll the list may bind the
        // row to a different view.
        tap(cell(list, dina).findViewById(R.id.SendPMButton_MainUserCell));
        Intent msg = started(MSGView.class);
        assertEquals("23", msg.getStringExtra("UserID"));
        assertEquals("MainPage", msg.getStringExtra("ComeFrom"));

        tap(cell(list, dina).findViewById(R.id.GoProfile_MainUserCell));
        Intent profile = started(Profile.class);
        assertEquals("23", profile.getStringExtra("UserID"));
        assertEquals("MainPage", profile.getStringExtra("CallFrom"));
        // Opening a profile from the list stores one shown id per row in MyProperties'
        // ShowedIDsSorted.
        assertEquals(rows.size(), MyProperties.getInstance().ShowedIDsSorted.size());

        tap(view.findViewById(R.id.SearchIcon_MainPage));
        started(SearchFast.class);
    }
}
