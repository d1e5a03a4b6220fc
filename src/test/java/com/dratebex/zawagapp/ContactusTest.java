/*
 * Drives the contact-us screen end to end under Robolectric against the app's server. An admin
 * socket, connected with a support login, makes support show as online. Then the questions button,
 * the support button and the mail form are each tapped in turn. Each tap's started intent is fed
 * into a freshly built WebViewBrowser or ContactusSendEM, so its effect can be checked. The admin
 * socket is closed in a finally block whatever the outcome.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.MyMenuTest.dialog;
import static com.dratebex.zawagapp.MyMenuTest.dialogText;
import static com.dratebex.zawagapp.MyMenuTest.myMenuTab;
import static com.dratebex.zawagapp.MyMenuTest.startApp;
import static com.dratebex.zawagapp.MyMenuTest.started;
import static com.dratebex.zawagapp.MyMenuTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dratebex.zawagapp.LibsG.General.MyProperties;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Contact us (ContactusMain): support online, questions, support page and the support mail. */
public class ContactusTest extends AppTestCase {

    /**
     * Reads a whole HTTP response body as UTF-8 text, used for a page the app loaded and for the
     * server's debug outbox; any I/O failure propagates as the test's exception, and
     * try-with-resources closes the stream either way.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens WebViewBrowser as the app asked and returns the page it loads. */
    private static String loaded(Intent browser) {
        // Building with the intent the app sent runs WebViewBrowser's full create-start-resume
        // cycle, so whatever URL it loads from the extras has been loaded before the WebView
        // shadow is read.
        WebViewBrowser screen = Robolectric.buildActivity(WebViewBrowser.class, browser).setup().get();
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void supportStateQuestionsSupportPageAndTheSupportMail() throws Exception {
        // the support team is online: an admin's socket on the stand-in
        String sid = login("support").getString("SID");
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection instead of one shared through the client's
        // manager cache, so closing it in the finally block ends exactly this admin presence.
        options.forceNew = true;
        options.query = "Device=3&ForAPI=1&IsMobile=1&SID=" + sid;
        // The socket server is reached on port 3000 of the bare host; waitFor blocks until the
        // handshake is done, because the online state checked next depends on the admin already
        // being connected.
        Socket admin = IO.socket(MyProperties.getInstance().BaseURLOnly + ":3000", options).connect();
        try {
            TestSupport.waitFor(admin::connected);
            BaseTabBar bar = startApp(this, "tester");
            tap(myMenuTab(bar).getView().findViewById(R.id.Contactus_MyMenu));
            ContactusMain contact = Robolectric.buildActivity(ContactusMain.class, started(bar, ContactusMain.class.getName())).setup().get();
            Button support = contact.findViewById(R.id.SupportTXT);
            // Support status arrives asynchronously, so the test polls until the button text
            // switches to the online string before tapping anything.
            TestSupport.waitFor(() -> support.getText().toString().equals(contact.getString(R.string.support_is_online)));

            tap(contact.findViewById(R.id.QATXT));
            // The expected questions URL is the base URL plus the fixed path with the default
            // language appended directly, with no separator between them.
            assertEquals(MyProperties.getInstance().BaseURL + "/API/QandA" + MyProperties.getInstance().DefaultLang,
                    loaded(started(contact, WebViewBrowser.class.getName())));

            tap(support);
            String page = loaded(started(contact, WebViewBrowser.class.getName()));
            assertTrue(page, page.startsWith(MyProperties.getInstance().BaseURL + "/API/SupportOnline/?UPToken="));
            assertTrue(get(page).contains("Hello tester")); // the token is tester's

            tap(contact.findViewById(R.id.SendPMTXT_Contactus));
            ContactusSendEM mail = Robolectric.buildActivity(ContactusSendEM.class, started(contact, ContactusSendEM.class.getName())).setup().get();
            assertEquals("tester", ((EditText) mail.findViewById(R.id.SenderName_ContactusSendPM)).getText().toString());
            View send = mail.findViewById(R.id.SendPMButton_ContactusSendPM);
            // With title and message still empty the send is refused, and the refusal dialog is
            // checked right away with no wait.
            tap(send);
            assertEquals(mail.getString(R.string.all_fileds_needed), dialogText(dialog()));

            // A nanoTime suffix makes the title unique, so finding it in the outbox can only match
            // this run's mail and not one left by an earlier test.
            String title = "Question " + System.nanoTime();
            ((EditText) mail.findViewById(R.id.TitleMSG_ContactusSendPM)).setText(title);
            ((EditText) mail.findViewById(R.id.Msg_ContactusSendPM)).setText("How do I hide my photo?");
            tap(send);
            // Waiting until the send button turns GONE lets the asynchronous send finish before
            // the confirmation dialog and the outbox are checked.
            TestSupport.waitFor(() -> send.getVisibility() == View.GONE);
            assertTrue(dialogText(dialog()).contains("sent"));
            assertTrue(get(MyProperties.getInstance().BaseURL + "/Debug/Outbox").contains(title));
        } finally {
            // Closed in finally, so a failing assertion still disconnects the admin socket.
            admin.close();
        }
    }
}
