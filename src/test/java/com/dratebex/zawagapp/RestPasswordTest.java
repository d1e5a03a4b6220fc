/*
 * Checks the password-reset screen: a wrong captcha answer shows an error, clears the code field
 * and loads a new image, while the right answer sends the reset mail and reports a masked address.
 * Each click follows idle(1000), which clears the app's double-tap guard.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RestPasswordTest extends EntryTestCase {

    @Test
    public void theCaptchaLoadsAWrongCodeReloadsItAndTheRightOneSendsTheMail() {
        RestPassword screen = Robolectric.buildActivity(RestPassword.class).setup().get();
        ImageView captcha = screen.findViewById(R.id.CapIMG);
        EditText code = screen.findViewById(R.id.Capacha);
        // The captcha image loads asynchronously, and the first Drawable is kept to detect a
        // reload.
        TestSupport.waitFor(() -> captcha.getDrawable() != null);
        Drawable first = captcha.getDrawable();

        ((EditText) screen.findViewById(R.id.UserName)).setText("layla");
        code.setText("999");
        idle(1000);
        screen.findViewById(R.id.ButtonSend).performClick();
        AlertDialog error = (AlertDialog) newDialog(null);
        assertShows(error, "The code from the image is not correct.");
        press(error, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", code.getText().toString());
        // The reload counts only when the image view holds a different Drawable object from the
        // first.
        TestSupport.waitFor(() -> captcha.getDrawable() != null && captcha.getDrawable() != first);

        code.setText("12345");
        idle(1000);
        screen.findViewById(R.id.ButtonSend).performClick();
        AlertDialog result = (AlertDialog) newDialog(error);
        assertShows(result, "We sent a link to reset your password to l***@example.com.");
        // The outbox check proves the mail went to the full address, while the dialog above shows
        // it masked.
        assertTrue(standIn("/Debug/Outbox").contains("\"to\":\"layla@example.com\",\"subject\":\"Reset your password\""));
        press(result, DialogInterface.BUTTON_NEGATIVE);
        // Pressing the negative button on the success dialog finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
