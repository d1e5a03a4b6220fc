/*
 * Runs another member beside the app under test. It logs in through the HTTP API, opens its own
 * socket.io connection with that session's SID, and records the chat events the server pushes to
 * it. The static ON list holds every connected peer so that allLeave can disconnect them after a
 * test. got is filled on socket threads and read by await on the test thread, which is why both
 * lists are CopyOnWriteArrayLists. api is the raw form POST the login uses, and call adds this
 * peer's token to it.
 */
package com.dratebex.zawagapp;

import com.dratebex.zawagapp.LibsG.General.MyProperties;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.socket.client.IO;
import io.socket.client.Socket;

/** A second member on the stand-in, as on another device: logged in over HTTP and on the socket. */
final class Peer {
    private static final List<Peer> ON = new CopyOnWriteArrayList<>();
    final String id, token;
    final Socket socket;
    final List<Object[]> got = new CopyOnWriteArrayList<>(); // {event, first argument}

    private Peer(JSONObject session) throws Exception {
        // id and token both come from UserInfo in the login reply's MSGs object; call sends the
        // token back.
        id = session.getJSONObject("UserInfo").getString("id");
        token = session.getJSONObject("UserInfo").getString("LoginToken");
        IO.Options o = new IO.Options();
        // forceNew gives each peer its own connection instead of a shared cached manager, so
        // several peers can be online at once.
        o.forceNew = true;
        // The query carries the login's SID, which ties the socket to this peer's session.
        o.query = "Device=3&Lang=en&IsGA=0&ForAPI=1&IsMobile=1&&SID=" + session.getString("SID");
        socket = IO.socket(MyProperties.getInstance().BaseURLOnly + ":3000", o);
        for (String e : new String[]{"ChatNewMSG", "ChatWritingNow", "ChatMSGsRead", "ChatMSGSent"}) {
            // Each handler stores the event name and its first argument, or null if the event has
            // none. await matches on both.
            socket.on(e, args -> got.add(new Object[]{e, args.length > 0 ? args[0] : null}));
        }
    }

    /** Logs the seed member in and puts him on the socket. */
    static Peer online(String user) {
        try {
            // getJSONObject throws if the reply has no MSGs, and the catch below turns that into a
            // failed assertion.
            Peer p = new Peer(api("/API/Login", "UserName=" + user + "&Password=secret123").getJSONObject("MSGs"));
            p.socket.connect();
            // The peer is added before the wait, so even if the connection times out allLeave
            // still disconnects it.
            ON.add(p);
            // connect returns at once; connected is polled until the handshake is done.
            TestSupport.waitFor(p.socket::connected);
            return p;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A call of the stand-in's HTTP API, as the app makes it. */
    static JSONObject api(String name, String form) {
        try {
            // Every call posts to BaseURL plus the endpoint name, with Wlang=en in the query.
            HttpURLConnection c = (HttpURLConnection) new URL(MyProperties.getInstance().BaseURL + name + "?Wlang=en").openConnection();
            // setDoOutput makes HttpURLConnection send the body as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The whole reply must be one JSON object. getInputStream throws on an HTTP error
                // status, so a failed call also ends in an AssertionError.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A call of the HTTP API in this member's session. */
    JSONObject call(String name, String form) {
        // The token goes first and the given form follows, so the form must already be
        // URL-encoded.
        return api(name, "TokenUser=" + token + "&" + form);
    }

    void emit(String event, String json) {
        try {
            // The text is parsed first so that socket.io sends a JSON object, the way the app's
            // handlers receive it.
            socket.emit(event, new JSONObject(json));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (running the app's looper) until this member got the event with an argument that matches. */
    JSONObject await(String event, Predicate<JSONObject> match) {
        JSONObject[] hit = new JSONObject[1];
        TestSupport.waitFor(() -> {
            for (Object[] e : got) {
                // Each poll scans every event got so far, so a match that came before await was
                // called also ends the wait; the last match wins.
                if (e[0].equals(event) && e[1] instanceof JSONObject && match.test((JSONObject) e[1])) hit[0] = (JSONObject) e[1];
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    void leave() {
        // The peer leaves ON before disconnecting. allLeave iterates a copy-on-write snapshot, so
        // removing inside its loop is allowed.
        ON.remove(this);
        socket.disconnect();
    }

    /** Every member a test put on the socket leaves (after the test). */
    static void allLeave() {
        for (Peer p : ON) p.leave();
    }
}
