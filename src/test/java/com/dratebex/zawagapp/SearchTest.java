/*
 * Takes a signed-in man through quick search and advanced search into their result lists, reusing
 * the step helpers of MembersTest, MyMenuTest and RegistrationTest. results() and advanced() build
 * the target activities from a started Intent and wait for their asynchronous data: the first rows
 * for results and the city adapter for the form. Search criteria are checked in two places, in the
 * saved FastSearchOptions and AdvSearchOptions preferences and in the rows that come back.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MembersTest.cell;
import static com.dratebex.zawagapp.MembersTest.mainPage;
import static com.dratebex.zawagapp.MembersTest.toggleLike;
import static com.dratebex.zawagapp.MembersTest.pull;
import static com.dratebex.zawagapp.MembersTest.rows;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static com.dratebex.zawagapp.RegistrationTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.View.MainUserCellData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Set;

/** Quick search, advanced search and their results. */
public class SearchTest extends EntryTestCase {

    /**
     * Returns only once the first rows have arrived, so callers can read rows() straight away.
     */
    static SearchResult results(Intent intent) {
        SearchResult r = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        TestSupport.waitFor(() -> !rows(r).isEmpty());
        return r;
    }

    static SearchAdvanced advanced(Intent intent) {
        SearchAdvanced a = Robolectric.buildActivity(SearchAdvanced.class, intent).setup().get();
        // The form is usable only after the city spinner's adapter is set by its asynchronous
        // load.
        TestSupport.waitFor(() -> ((Spinner) a.findViewById(R.id.CityName)).getAdapter() != null);
        return a;
    }

    @Test
    public void quickAndAdvancedSearchesOpenTheirResultsWhichPageLikeMessageAndOpenProfiles() throws Exception {
        MembersTest.favSounds();
        BaseTabBar bar = startApp(this, "fadi");
        tap(mainPage(bar).getView().findViewById(R.id.SearchIcon_MainPage));
        SearchFast fast = Robolectric.buildActivity(SearchFast.class, started(SearchFast.class)).setup().get();
        // The quick form searches the opposite sex, so a man sees the label for women.
        assertEquals(bar.getString(R.string.for_woman), ((TextView) fast.findViewById(R.id.ForSex)).getText().toString());
        TestSupport.waitFor(() -> ((Spinner) fast.findViewById(R.id.Country)).getAdapter() != null);

        // quick: the chosen country
        choose(fast.findViewById(R.id.Country), "2");
        tap(fast.findViewById(R.id.DOSearchBTN));
        // The criteria are saved as JSON under FastSearchOptions before the results open.
        assertEquals("2", new JSONObject(MyPreferenceManager.getString(fast, "FastSearchOptions")).getString("CountryID"));
        // Each row's TheAge text ends with the country name, so every result must be in the chosen
        // country.
        for (MainUserCellData r : rows(results(started(SearchResult.class)))) assertTrue(r.TheAge, r.TheAge.endsWith(" Egypt"));

        // advanced: its form from /API/SearchStart, a country's cities, and it keeps the criteria
        tap(fast.findViewById(R.id.GoAdvSearch));
        // The Intent is kept so the form can be rebuilt later to see which criteria it restores.
        Intent toAdvanced = started(SearchAdvanced.class);
        SearchAdvanced adv = advanced(toAdvanced);
        assertEquals(View.GONE, adv.findViewById(R.id.Lehya_R).getVisibility()); // a man searches women
        assertEquals(View.VISIBLE, adv.findViewById(R.id.Veil_R).getVisibility());
        CustomSearchableSpinner city = adv.findViewById(R.id.CityName);
        choose(adv.findViewById(R.id.CountryID), "1");
        TestSupport.waitFor(() -> city.getAdapter().getCount() == 4); // all, Riyadh, Jeddah, Dammam
        choose(city, "101");
        tap(adv.findViewById(R.id.DoSearch_AdvSearch));
        assertEquals("101", new JSONObject(MyPreferenceManager.getString(adv, "AdvSearchOptions")).getString("CityName"));
        SearchResult inRiyadh = results(started(SearchResult.class));
        // Only members from city 101 may appear in these results.
        for (MainUserCellData r : rows(inRiyadh)) assertTrue(r.TheUserName, Set.of("nour", "maha", "rana", "salma", "hala", "reem", "yara").contains(r.TheUserName));

        SearchAdvanced again = advanced(toAdvanced);
        CustomSearchableSpinner city2 = again.findViewById(R.id.CityName);
        // The rebuilt form restores the saved city once its data loads; pulling to refresh then
        // resets the criteria, which the country going back to "0" shows.
        TestSupport.waitFor(() -> "101".equals(city2.SelectedValue));
        pull(again.findViewById(R.id.pullToRefresh_AdvSearch));
        idle(100);
        assertEquals("0", ((CustomSearchableSpinner) again.findViewById(R.id.CountryID)).SelectedValue);

        // no criteria: all the women, paged
        tap(again.findViewById(R.id.DoSearch_AdvSearch));
        SearchResult all = results(started(SearchResult.class));
        List<MainUserCellData> rows = rows(all);
        // rows is the adapter's own list, so it grows as pages arrive: the first page brings 10,
        // and scrolling far down loads more.
        TestSupport.waitFor(() -> rows.size() == 10);
        RecyclerView list = all.findViewById(R.id.my_recycler_view);
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> rows.size() > 10);

        String id = rows.get(0).UserID;
        // toggleLike taps the like button on the first cell and checks the change for that member.
        toggleLike(cell(list, 0).findViewById(R.id.LikeButton_MainUserCell), id, all);

        tap(cell(list, 0).findViewById(R.id.SendPMButton_MainUserCell));
        // The message button opens MSGView for the same member.
        assertEquals(id, started(MSGView.class).getStringExtra("UserID"));
        tap(cell(list, 0).findViewById(R.id.GoProfile_MainUserCell));
        Intent profile = started(Profile.class);
        assertEquals(id, profile.getStringExtra("UserID"));
        // The profile opens with the member's id and CallFrom set to MainPage, the same value as a
        // profile opened from the main list.
        assertEquals("MainPage", profile.getStringExtra("CallFrom"));
    }
}
