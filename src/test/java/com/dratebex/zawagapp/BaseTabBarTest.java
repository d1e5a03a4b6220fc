/*
 * Checks the tab bar: its five tabs with titles, icons and pages, opening on the last tab, and its
 * badges. It also checks that back returns to the main page and how it reacts to
 * MultiJobsForTabBar broadcasts. Further tests cover a launch from a notification, the update
 * prompt and logout. tabBar logs in, runs Start with the given extras and builds the tab bar from
 * the intent Start fired, so the extras reach it as they would on a device.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BaseTabBarTest extends EntryTestCase {

    /** Logs in and opens the tab bar as Start does, with Start's extras. */
    private BaseTabBar tabBar(Intent startIntent) {
        login("tester");
        Robolectric.buildActivity(Start.class, startIntent).setup();
        return Robolectric.buildActivity(BaseTabBar.class, started(BaseTabBar.class)).setup().get();
    }

    private static void broadcast(BaseTabBar tabs, String extra, String value) {
        // The local broadcast is delivered through the main looper; idle(10) lets the receiver run
        // before the test asserts.
        LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent("MultiJobsForTabBar").putExtra(extra, value));
        idle(10);
    }

    private static TextView tabText(TabLayout bar, int tab, int id) {
        // Each tab has a custom view that holds its title, icon and badge, found by id.
        return bar.getTabAt(tab).getCustomView().findViewById(id);
    }

    @Test
    public void theFiveTabsTheirBadgesBackAndTheBroadcasts() {
        BaseTabBar tabs = tabBar(new Intent());
        TabLayout bar = tabs.findViewById(R.id.sliding_tabs);
        assertEquals(5, bar.getTabCount());
        int[] titles = {R.string.myaccount, R.string.my_list, R.string.messages, R.string.online, R.string.mainpage};
        String[] glyphs = {"\uf5fd", "\uf0c0", "\uf0e0", "\uf2ce", "\uf015"};
        for (int i = 0; i < 5; i++) {
            assertEquals(tabs.getString(titles[i]), tabText(bar, i, R.id.custom_tab_textView_count).getText().toString());
            assertEquals(glyphs[i], tabText(bar, i, R.id.tab_icon).getText().toString());
        }
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        assertTrue(pages.toString(), pages.containsAll(List.of(MyMenu.class, ListMembers.class, MessagesAll.class, OnlineUsers.class, MainPage.class)));
        // The bar opens on index 4, the main page, which is last in tab order.
        assertEquals(4, tabs.viewPager.getCurrentItem());

        MyProperties.getInstance().BadgeNumNewNotifications = "2";
        MyProperties.getInstance().BadgeNumNewMSGs = "3";
        MyProperties.getInstance().BadgeNumNewChats = "0";
        // Update3BadgeNum makes the tab bar read the three counts from MyProperties; a count of
        // "0" makes the badge invisible, which still keeps its space.
        broadcast(tabs, "Update3BadgeNum", "1");
        assertEquals("2", tabText(bar, 0, R.id.badge).getText().toString());
        assertEquals("3", tabText(bar, 2, R.id.badge).getText().toString());
        assertEquals(View.INVISIBLE, tabText(bar, 3, R.id.badge).getVisibility());

        broadcast(tabs, "ChangeTabBar", "2");
        assertEquals(2, tabs.viewPager.getCurrentItem());
        // Back on any other tab returns to the main page instead of closing the activity.
        tabs.onBackPressed();
        assertEquals(4, tabs.viewPager.getCurrentItem());

        // the tab bar's first loads are answered first: each answer restarts the timer
        Set<?> inFlight = ReflectionHelpers.getField(MySingleton.getInstance(tabs).getRequestQueue(), "mCurrentRequests");
        // The queue's in-flight requests are read through reflection; an answer arriving later
        // would restart the timer after StopTimer and fail the null check.
        TestSupport.waitFor(inFlight::isEmpty);
        broadcast(tabs, "RestartTimer", "1");
        assertNotNull(ReflectionHelpers.getField(tabs, "timer"));
        broadcast(tabs, "StopTimer", "1");
        assertNull(ReflectionHelpers.getField(tabs, "timer"));

        broadcast(tabs, "ConnectScoketioRetry", "1");
        TestSupport.waitFor(() -> Socketio.getInstance().GetmSocket().connected());

        // ForceLogout opens Start and removes the saved UserInfo.
        broadcast(tabs, "ForceLogout", "1");
        started(Start.class);
        assertFalse(MyPreferenceManager.exists(tabs, "UserInfo"));
    }

    @Test
    public void aLaunchFromANotificationOpensNotificationAlert() {
        BaseTabBar tabs = tabBar(new Intent().putExtra("NotificationFrom", "1").putExtra("WhatHappend", "2").putExtra("MSG", "sara added you to her favourites"));
        Intent alert = started(NotificationAlert.class);
        assertEquals("2", alert.getStringExtra("WhatHappend"));
        assertEquals("sara added you to her favourites", alert.getStringExtra("MSG"));

        // Switching to tab 0 first makes the jump back to the main page visible.
        tabs.viewPager.setCurrentItem(0); // a notification without its type opens the main page
        NotificationAlert untyped = Robolectric.buildActivity(NotificationAlert.class, new Intent().putExtra("Title", "Zawag")).setup().get();
        // A notification with only a title finishes at once and sends the tab bar to the main
        // page.
        assertTrue(untyped.isFinishing());
        idle(10);
        assertEquals(4, tabs.viewPager.getCurrentItem());
    }

    @Test
    public void theUpdatePromptShowsWhenTheConfigAsksForIt() throws Exception {
        login("tester");
        MyProperties.getInstance().ConfigVar.put("Android_Version", "1.1");
        // The config asks for version 1.1 and the daily check is marked due, so the tab bar shows
        // the popup when it is created.
        MyPreferenceManager.putString(RuntimeEnvironment.getApplication(), "CheckCurrentVersion", "1"); // the daily check
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        assertEquals(tabs.getString(R.string.version_need_update), ((TextView) tabs.findViewById(R.id.TheMSG_POP)).getText().toString());
        // The popup's second button closes it and records one delay under
        // CheckCurrentVersion_DelayTimes.
        tabs.findViewById(R.id.BTN2_POP).performClick();
        assertNull(tabs.findViewById(R.id.TheMSG_POP));
        assertEquals("1", MyPreferenceManager.getString(tabs, "CheckCurrentVersion_DelayTimes"));
    }

    @Test
    public void logOutFromMyMenuClearsTheSessionAndTellsTheStandIn() {
        BaseTabBar tabs = tabBar(new Intent());
        String token = MyPreferenceManager.getString(tabs, "LoginToken");
        // Time passes before the click so that the double-tap guard lets it through.
        idle(1000);
        tabs.findViewById(R.id.Logout_MyMenu).performClick();
        started(Start.class);
        assertFalse(MyPreferenceManager.exists(tabs, "UserInfo"));

        // Polls OnlineStatus with the old token until the server refuses it with "0". An empty
        // status marks a call in flight, so only one request is pending at a time. Another "1"
        // sends the call again.
        String[] status = {"1"}; // the stand-in ends the session: its old token is refused
        HashMap<String, String> form = new HashMap<>();
        form.put("TokenUser", token);
        TestSupport.waitFor(() -> {
            if (status[0].equals("1")) {
                status[0] = "";
                new GeneralModel(tabs).CallAPI("/API/OnlineStatus", new HashMap<>(form), (s, msgs) -> status[0] = s);
            }
            return status[0].equals("0");
        });

        // A logged-out start shows both the login and new-account buttons.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.LoginButton).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.NewAccountButton).getVisibility());
    }
}
