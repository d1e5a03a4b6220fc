/*
 * Base class for the app's tests. Before each test it turns on Wi-Fi and runs the app start. After
 * each test it clears Firebase, disconnects the socket and nulls the static singleton fields, so
 * the next test builds them again. login signs a seed member in through UsersModel, waits for the
 * callback and saves the token the way Login does.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each starts as a fresh process would (the app's singletons are
 * dropped, Robolectric keeps them between tests), on a device's network, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshProcess() {
        TestSupport.wifi();
        TestSupport.processStarts();
    }

    @After
    public void dropSingletons() {
        FirebaseApp.clearInstancesForTest();
        // The socket is disconnected before its fields are nulled; afterwards nothing refers to it
        // any more, and it could not be closed.
        Socketio.disconnectit();
        ReflectionHelpers.setStaticField(Socketio.class, "ClassHolder", null);
        ReflectionHelpers.setStaticField(Socketio.class, "mSocket", null);
        ReflectionHelpers.setStaticField(com.dratebex.zawagapp.LibsG.General.MyProperties.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.dratebex.zawagapp.LibsG.General.TimedCache.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton.class, "mInstance", null);
        ReflectionHelpers.setStaticField(com.dratebex.zawagapp.LibsG.NodeJS.Chat.OnlineNumbers_JS.class, "ClassHolder", null);
        // Dropping LocalBroadcastManager too means receivers registered by one test's activities
        // cannot receive the next test's broadcasts.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /** Logs a seed member in as Login does (/API/Login, then the token kept); returns the reply. */
    protected JSONObject login(String user) {
        Application app = RuntimeEnvironment.getApplication();
        // An array lets the callback lambda store its results: index 0 holds the status and index
        // 1 the messages.
        Object[] reply = new Object[2];
        new UsersModel(app).Login(user, "secret123", "0", (status, msgs) -> {
            reply[0] = status;
            reply[1] = msgs;
        });
        // Login answers asynchronously, so the test waits until a status has arrived before
        // checking that it is "1".
        TestSupport.waitFor(() -> reply[0] != null);
        assertEquals("login of " + user, "1", reply[0]);
        JSONObject msgs = (JSONObject) reply[1];
        // The token is saved under LoginToken, where later calls such as the tab bar's read it to
        // sign in.
        MyPreferenceManager.putString(app, "LoginToken", msgs.optJSONObject("UserInfo").optString("LoginToken"));
        return msgs;
    }
}
