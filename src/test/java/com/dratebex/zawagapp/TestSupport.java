/*
 * Static helpers shared by the app tests. wifi names Robolectric's networks the way a device
 * reports them. processStarts replays a process launch: the content providers, then the
 * application's onCreate. sounds registers raw resources with the shadow media player. waitFor,
 * replies and answered let a test block until Volley requests have come back. waitFor is the core
 * of these: it alternates idling the main looper with short sleeps, so that callbacks posted from
 * network threads run on the test thread.
 */
package com.dratebex.zawagapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.android.volley.RequestQueue;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the tests share: a device's network, and waiting for the stand-in server's replies. */
final class TestSupport {
    /**
     * The constructor is private, so the class serves only as a holder of static helpers.
     */
    private TestSupport() {
    }

    /** Robolectric's networks, named as a device names them (the app checks the type name). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo Robolectric reports is renamed. The wifi type becomes "WIFI" and every
        // other type, whatever it is, becomes "MOBILE".
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // mTypeName has no public setter, so it is written by reflection.
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /**
     * The process starts as Android starts it: the manifest's providers (Firebase's, then
     * androidx.startup's, which starts ProcessLifecycleOwner) run, then MyApplication.onCreate.
     * Robolectric runs no provider, binds no service and keeps ProcessLifecycleOwner and
     * AppInitializer from test to test, so they are set back first.
     */
    static void processStarts() {
        // Robolectric keeps this process-wide owner between tests. Its registry and counters are
        // set back to the state of a fresh, never-started owner, so androidx.startup can attach it
        // again.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "registry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "startedCounter", 0);
        ReflectionHelpers.setField(owner, "resumedCounter", 0);
        ReflectionHelpers.setField(owner, "pauseSent", true);
        ReflectionHelpers.setField(owner, "stopSent", true);
        // Clearing AppInitializer's singleton makes InitializationProvider run its initializers
        // again instead of finding them already done.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Firebase's app instances are cleared so that FirebaseInitProvider initializes a new
        // default app.
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        Intent sessions = new Intent(app, SessionLifecycleService.class); // bound by Firebase's sessions, as Android binds it
        // The intent is mapped to the binder of a created SessionLifecycleService, so a later
        // bindService for that component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(sessions.getComponent(),
                Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        // setupContentProvider creates each provider under the authority given here and runs its
        // onCreate.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dratebex.zawagapp.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dratebex.zawagapp.androidx-startup");
        app.onCreate();
    }

    /** Robolectric's media player plays only the sounds it is told of: these raw resources. */
    static void sounds(int... raws) {
        for (int raw : raws) {
            // Each raw id becomes an android.resource URI in the app's package. MediaInfo gives it
            // a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time, not looper time, because replies come
        // from real network threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs the callbacks posted so far. The 20 ms sleep gives other threads time to
            // post more without a busy spin.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs work posted alongside it, for example a
        // dialog shown right after the field the condition reads was set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the app's requests to the API whose reply is posted to the main looper (handled or not). */
    static AtomicInteger replies(Context context, String api) {
        // The counter is bumped from Volley's network threads and read by the test thread, hence
        // the AtomicInteger. The match is by substring, so any URL that contains api counts, query
        // included.
        AtomicInteger posted = new AtomicInteger();
        MySingleton.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains(api)) posted.incrementAndGet();
        });
        return posted;
    }

    /** Waits until every request the app sent is answered and its reply handled. */
    static void answered(Context context) {
        // mCurrentRequests is Volley's set of requests added but not yet finished. A request
        // leaves it only after its reply has been delivered, so an empty set means every reply has
        // been handled.
        Set<?> inFlight = ReflectionHelpers.getField(MySingleton.getInstance(context).getRequestQueue(), "mCurrentRequests");
        waitFor(inFlight::isEmpty);
    }
}
