/*
 * Checks the Start entry screen in four situations. With no session it shows its buttons, and
 * Login opens the login screen. After a new process start, a saved session is restored from
 * preferences and the tab bar opens. The language picker stores the choice and sends it to the
 * server. A view link is routed through BaseTabBar to the screen its path names. Intents are read
 * from Robolectric's record of started activities and replayed by hand, because Robolectric does
 * not open the next screen itself.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartTest extends EntryTestCase {

    @Test
    public void withoutASessionStartShowsItsButtonsAndLoginOpensLogin() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        View login = start.findViewById(R.id.LoginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.NewAccountButton).getVisibility());

        // Robolectric only records the started intent and does not open Login, so the test checks
        // the component class name.
        login.performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLaterLaunchRestoresTheSessionFromThePreferencesAndOpensTheTabBar() {
        login("tester");
        dropSingletons(); // a new process: the in-memory session is gone, the preferences stay
        // processStarts reruns the providers and the application's onCreate, so the session has to
        // come back from the preferences rather than from memory.
        TestSupport.processStarts();
        Robolectric.buildActivity(Start.class).setup();
        // Start hands off to BaseTabBar, and that intent is built by hand here because Robolectric
        // does not launch it.
        Robolectric.buildActivity(BaseTabBar.class, started(BaseTabBar.class)).setup();
        idle(1000);
        // The restored UserInfoVar must carry the id of the member who logged in earlier.
        assertEquals("1", MyProperties.getInstance().UserInfoVar.optString("id"));
    }

    @Test
    public void theChosenLanguageIsKeptAndSentAsWlang() {
        // The default Locale is saved and restored in finally, so a language change made by the
        // picker does not reach later tests.
        Locale before = Locale.getDefault();
        try {
            // A thread-safe list is used because request events and the test's reads need not
            // happen on the same thread.
            List<String> urls = new CopyOnWriteArrayList<>();
            // The listener is attached before Start is built so that the language request is
            // caught as it is queued. urls keeps every URL in queue order.
            MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                    .addRequestEventListener((request, event) -> {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
                    });
            Start start = Robolectric.buildActivity(Start.class).setup().get();
            start.findViewById(R.id.ChangeLang).performClick();
            AlertDialog languages = (AlertDialog) newDialog(null);
            assertEquals(3, languages.getListView().getCount());
            assertEquals("Français", languages.getListView().getItemAtPosition(2));
            // Position 2 is the third entry, Français. The arguments are the view (none), the
            // position and the id.
            languages.getListView().performItemClick(null, 2, 2);

            assertEquals("fr", LocaleHelper.getLanguage(start));
            // Only the CLEAR_TOP bit is masked out and compared, so other flags on the restart
            // intent do not matter.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(Start.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TestSupport.waitFor(() -> !urls.isEmpty());
            // The first queued request must be the language change, with the chosen code in the
            // Wlang query parameter.
            assertEquals(MyProperties.getInstance().BaseURL + "/API/ChangeLang?Wlang=fr", urls.get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aViewLinkOpensTheTabBarOnTheScreenItNames() {
        login("tester");
        String site = MyProperties.getInstance().BaseURL;
        // The query string on the link must not stop the path from being matched to the profile
        // screen and its id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/Users/Profile/5?from=mail"));
        Robolectric.buildActivity(Start.class, link).setup();
        Intent tabs = started(BaseTabBar.class);
        // Start names the screen to open in the ActivityForOpen extra. BaseTabBar then opens
        // Profile with the path's last segment, 5, as UserID.
        assertEquals("user_profile", tabs.getStringExtra("ActivityForOpen"));
        Robolectric.buildActivity(BaseTabBar.class, tabs).setup();
        assertEquals("5", started(Profile.class).getStringExtra("UserID"));

        // A path with no id must still lead, through the same two hops, to the contact screen.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/Contactus/Index"));
        Robolectric.buildActivity(Start.class, link).setup();
        Robolectric.buildActivity(BaseTabBar.class, started(BaseTabBar.class)).setup();
        assertTrue(started(ContactusMain.class) != null);
    }
}
