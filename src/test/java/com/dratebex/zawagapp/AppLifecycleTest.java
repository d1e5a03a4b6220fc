package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** AppLifecycleListener, as ProcessLifecycleOwner drives it when the app goes to and from the background. */
public class AppLifecycleTest extends EntryTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Android runs androidx.startup's provider (which starts ProcessLifecycleOwner) and then
     * MyApplication.onCreate; Robolectric runs no manifest provider and keeps ProcessLifecycleOwner
     * from test to test, so it is set back and the process start is done here.
     */
    private void processStarts() {
        freshProcessLifecycle();
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dratebex.zawagapp.androidx-startup");
        app.onCreate();
    }

    @After
    public void freshProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "registry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void foregroundReconnectsAndRefreshesBackgroundRecordsTheTimeAndAnHourAwayRestarts() {
        login("tester");
        processStarts();
        ActivityController<BaseTabBar> tabs = Robolectric.buildActivity(BaseTabBar.class).setup();

        tabs.pause().stop();
        idle(1000); // ProcessLifecycleOwner waits 700 ms before it reports the background
        long left = Long.parseLong(MyPreferenceManager.getString(app, "TimeForGoBackground"));
        assertEquals(now(), left, 5);
        assertNull(ReflectionHelpers.getField(tabs.get(), "timer"));

        tabs.restart().resume();
        assertEquals("1", MyProperties.getInstance().AppWakeup);
        TestSupport.waitFor(() -> Socketio.getInstance().GetmSocket().connected());
        TestSupport.waitFor(() -> MyProperties.getInstance().AppWakeup.equals("0")); // the session came back with the reply
        assertNotNull(ReflectionHelpers.getField(tabs.get(), "timer"));

        tabs.pause().stop();
        idle(1000);
        MyPreferenceManager.putString(app, "TimeForGoBackground", String.valueOf(now() - 3601 - 60));
        tabs.restart().resume();
        Intent restart = started(Start.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void aMemberWithoutAPhotoIsAskedForOneEveryThreeDays() throws Exception {
        login("tester"); // no profile photo
        MyProperties.getInstance().ConfigVar.put("ASKForAddImageProfileDaily", "1");
        MyProperties.getInstance().UserTypeDefaultVar.put("AdsRewarded_AddProfileIMG", "1");
        MyPreferenceManager.putString(app, "DailyFunctions_3Days", String.valueOf(now() - 3 * 86400 - 60));
        processStarts();
        assertEquals("1", MyPreferenceManager.getString(app, "AskForAddIMG"));
    }

    @Test
    public void aFailingStartLogsOutAndOpensStart() {
        login("tester");
        MyPreferenceManager.putString(app, "DailyFunctions", "not-a-time");
        processStarts();
        Intent start = started(Start.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(MyPreferenceManager.exists(app, "UserInfo"));
    }
}
