/*
 * Runs the app's login call through GeneralModel.CallAPI against the running server and checks
 * both outcomes. Status "1" must come with the session stored in preferences, and status "2" with
 * a printable error and nothing stored. The helper call() builds the login form and blocks the
 * test until the callback has filled the reply. It then returns the status and the messages as
 * strings.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.Model.GeneralModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The app's own transport (GeneralModel.CallAPI) against the running stand-in server. */
public class StandInServerTest extends AppTestCase {

    /**
     * Returns {status, messages as JSON text}. waitFor idles the main looper until the callback
     * sets reply[0], and fails after 15 seconds if it never does.
     */
    private String[] call(String user, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, String> form = new HashMap<>();
        form.put("UserName", user);
        form.put("Password", password);
        form.put("ReActiveit", "0");
        String[] reply = new String[2];
        new GeneralModel(ctx).CallAPI("/API/Login", form, (status, msgs) -> {
            reply[0] = status;
            reply[1] = msgs.toString();
        });
        TestSupport.waitFor(() -> reply[0] != null);
        return reply;
    }

    @Test
    public void loginWithTheRightPasswordSavesTheSession() throws Exception {
        String[] reply = call("tester", "secret123");
        assertEquals("1", reply[0]);
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject saved = new JSONObject(MyPreferenceManager.getString(ctx, "UserInfo"));
        // The stored UserInfo must belong to the member the server just returned, compared by id.
        assertEquals(new JSONObject(reply[1]).getJSONObject("UserInfo").getString("id"), saved.getString("id"));
        assertNotNull(MyPreferenceManager.getString(ctx, "GeneralConfig"));
        assertFalse(MyPreferenceManager.getString(ctx, "SID").isEmpty());
    }

    @Test
    public void aWrongPasswordGivesTheErrorPath() throws Exception {
        String[] reply = call("tester", "wrong");
        assertEquals("2", reply[0]);
        assertFalse(new JSONObject(reply[1]).getString("Print").isEmpty());
        // A failed login must leave no UserInfo key at all, not merely an empty value.
        assertFalse(MyPreferenceManager.exists(RuntimeEnvironment.getApplication(), "UserInfo"));
    }
}
