/*
 * Exercises the success-stories screen and story writing, both reached from the My menu tab. The
 * list fills a first page of ten rows and grows when scrolled to its end. An empty story is
 * refused. A sent story, once confirmed, stops the account and returns to Start, and the story
 * then heads page 1 for another member. A member type without the right is sent to the upgrade
 * page instead. Navigation and dialog helpers are shared from MyMenuTest.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MyMenuTest.dialog;
import static com.dratebex.zawagapp.MyMenuTest.dialogText;
import static com.dratebex.zawagapp.MyMenuTest.loginStatus;
import static com.dratebex.zawagapp.MyMenuTest.myMenuTab;
import static com.dratebex.zawagapp.MyMenuTest.press;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.started;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.Model.MyMenuModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Success stories (Stoires) and writing one (AddStory), which stops the account. */
public class StoriesTest extends AppTestCase {

    /**
     * Taps the menu's stories entry, takes the intent BaseTabBar started for Stoires, and builds
     * that activity from it, so the screen gets the same extras the app sent.
     */
    private static Stoires openStories(BaseTabBar bar) {
        tap(myMenuTab(bar).getView().findViewById(R.id.SuccStories_MyMenu));
        return Robolectric.buildActivity(Stoires.class, started(bar, Stoires.class.getName())).setup().get();
    }

    @Test
    public void storiesPageAndSendingOneStopsTheAccount() {
        BaseTabBar bar = startApp(this, "rana");
        Stoires stories = openStories(bar);
        RecyclerView list = stories.findViewById(R.id.Stories_recycler);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10); // the stand-in's first page
        // Scrolling far past the end should make the list ask for the next page, after which the
        // count must rise above ten.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10);

        tap(stories.findViewById(R.id.AddStory_Stories));
        AddStory add = Robolectric.buildActivity(AddStory.class, started(stories, AddStory.class.getName())).setup().get();
        add.findViewById(R.id.SendBTN_AddStory).performClick();
        // Sending with the text empty must answer with the all_fileds_needed dialog.
        assertEquals(add.getString(R.string.all_fileds_needed), dialogText(dialog()));

        ((EditText) add.findViewById(R.id.StoryTXT_AddStory)).setText("We met here last year and married in the spring.");
        add.findViewById(R.id.SendBTN_AddStory).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE); // add_stroy_and_stop_account
        // After confirming, the app must have started Start and removed the saved UserInfo.
        started(add, Start.class.getName());
        assertFalse(MyPreferenceManager.exists(RuntimeEnvironment.getApplication(), "UserInfo"));
        // The server's login status for this member must now be YouStopIt.
        assertEquals("YouStopIt", loginStatus("rana"));
        // Another member reads page 1 of the stories. The new story must come first, prefixed by
        // its author's name and a colon.
        login("tester");
        String[] first = new String[1];
        new MyMenuModel(RuntimeEnvironment.getApplication()).StoriesIndex("1",
                (st, msgs) -> first[0] = msgs.optJSONArray("Result").optString(0));
        TestSupport.waitFor(() -> first[0] != null);
        assertTrue(first[0], first[0].startsWith("rana: We met here"));
    }

    @Test
    public void aMemberWhoseTypeMayNotWriteStoriesGetsTheUpgradePage() {
        // This member's type may not write stories, so the add button leads to UpgradeMain instead
        // of AddStory.
        BaseTabBar bar = startApp(this, "support");
        Stoires stories = openStories(bar);
        tap(stories.findViewById(R.id.AddStory_Stories));
        started(stories, UpgradeMain.class.getName());
    }
}
