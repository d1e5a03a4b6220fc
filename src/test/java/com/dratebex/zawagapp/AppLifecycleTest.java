/*
 * Covers how the app reacts when the process goes to the background and comes back. Leaving saves
 * the time and drops the tab bar's timer. Returning reconnects the socket with the member's
 * language and gets the timer back once the server answers. More than an hour away restarts from
 * Start. Two more tests cover the prompt for a profile photo, asked every three days, and a start
 * that fails on bad saved data. TestSupport.processStarts runs the app start again after
 * preferences are set, so the app reads them as a fresh launch would.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;

import io.socket.client.IO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppLifecycleListener, as ProcessLifecycleOwner drives it when the app goes to and from the
 * background; the process starts again once the test has set the member's saved state.
 */
public class AppLifecycleTest extends EntryTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Seconds since the epoch, the unit the tests read and write for TimeForGoBackground and
     * DailyFunctions_3Days.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void foregroundReconnectsAndRefreshesBackgroundRecordsTheTimeAndAnHourAwayRestarts() {
        login("tester");
        TestSupport.processStarts();
        ActivityController<BaseTabBar> tabs = Robolectric.buildActivity(BaseTabBar.class).setup();

        tabs.pause().stop();
        idle(1000); // ProcessLifecycleOwner waits 700 ms before it reports the background
        long left = Long.parseLong(MyPreferenceManager.getString(app, "TimeForGoBackground"));
        // Allows five seconds between the app saving the time and this read.
        assertEquals(now(), left, 5);
        assertNull(ReflectionHelpers.getField(tabs.get(), "timer"));

        // Returning to the foreground sets AppWakeup to "1" until the server's reply resets it to
        // "0".
        tabs.restart().resume();
        assertEquals("1", MyProperties.getInstance().AppWakeup);
        TestSupport.waitFor(() -> Socketio.getInstance().GetmSocket().connected());
        assertEquals("Device=3&Lang=en&IsGA=0&ForAPI=1&IsMobile=1&&SID=" + MyProperties.getInstance().SID,
                ((IO.Options) ReflectionHelpers.getField(Socketio.getInstance(), "options")).query); // the member's language
        TestSupport.waitFor(() -> MyProperties.getInstance().AppWakeup.equals("0")); // the session came back with the reply
        assertNotNull(ReflectionHelpers.getField(tabs.get(), "timer"));

        tabs.pause().stop();
        idle(1000);
        // Moves the saved time back by 3661 seconds, one minute past an hour, so the next return
        // counts as more than an hour away.
        MyPreferenceManager.putString(app, "TimeForGoBackground", String.valueOf(now() - 3601 - 60));
        tabs.restart().resume();
        Intent restart = started(Start.class);
        // The flags are compared exactly: the restart starts a new task and clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void aMemberWithoutAPhotoIsAskedForOneEveryThreeDays() throws Exception {
        login("tester"); // no profile photo
        MyProperties.getInstance().ConfigVar.put("ASKForAddImageProfileDaily", "1");
        MyProperties.getInstance().UserTypeDefaultVar.put("AdsRewarded_AddProfileIMG", "1");
        // Moves the last three-day check back by three days and a minute, so the check is due when
        // the process starts.
        MyPreferenceManager.putString(app, "DailyFunctions_3Days", String.valueOf(now() - 3 * 86400 - 60));
        TestSupport.processStarts();
        assertEquals("1", MyPreferenceManager.getString(app, "AskForAddIMG"));
    }

    @Test
    public void aFailingStartLogsOutAndOpensStart() {
        login("tester");
        // A saved time that is not a number makes the start fail, which must log out and open
        // Start.
        MyPreferenceManager.putString(app, "DailyFunctions", "not-a-time");
        TestSupport.processStarts();
        Intent start = started(Start.class);
        // Only the new-task bit is tested, since other flags may be set along with it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(MyPreferenceManager.exists(app, "UserInfo"));
    }
}
