/*
 * Tests TalkoutEdit, the contact-channels editor, in its two roles. Opened from My menu, its
 * switches show or hide each channel's field and save stores the channels on the server. Opened at
 * the end of registration, its buttons lead to Start or on to a second edit of the mobile. It then
 * follows the mobile confirmation screen: the banner for an unconfirmed number, the resend
 * countdown, the choice of resend ways, entering the code and editing the number. talkout reads or
 * writes the server's record through MyMenuModel.TalkOutEdit. endCountdown forces the screen's
 * timer to its end so that the test need not wait in real time.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.RegistrationTest.dialogText;
import static com.dratebex.zawagapp.RegistrationTest.next;
import static com.dratebex.zawagapp.RegistrationTest.settle;
import static com.dratebex.zawagapp.RegistrationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dratebex.zawagapp.Model.MyMenuModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** TalkoutEdit (contact channels) from MyMenu and at the end of registration; confirming the contact mobile. */
public class TalkoutEditTest extends AppTestCase {

    private static final String MOBILE = "+201001234567"; // the member's registration mobile
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelsLoadASwitchShowsItsFieldAndSaveSendsThem() {
        EditDetailsTest.member(this);
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        tap(EditDetailsTest.myMenu(tabs).getView().findViewById(R.id.Talkout_MyMenu));
        next(tabs, UpgradeMain.class); // a free member's type may not: points (none cost here) or an upgrade
        TalkoutEdit t = Robolectric.buildActivity(TalkoutEdit.class).setup().get(); // as MyMenu opens it for a paid member
        View save = t.findViewById(R.id.SendBTN_EditTalkout);
        // The save button becoming visible is the test's sign that the loaded channels are in
        // place on the form.
        TestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE);
        View facebookField = t.findViewById(R.id.Facebook_R2_EditTalkout);
        // Facebook_R1 is shown from the start, while Facebook_R2, the field row, stays GONE until
        // the switch is turned on.
        assertEquals(View.VISIBLE, t.findViewById(R.id.Facebook_R1_EditTalkout).getVisibility());
        assertEquals(View.GONE, facebookField.getVisibility());

        SwitchCompat facebook = t.findViewById(R.id.ShowFacebookIB_EditTalkout);
        // Two clicks show and then hide the field again. The third leaves it shown, so the typed
        // value is sent when saving.
        facebook.performClick();
        assertEquals(View.VISIBLE, facebookField.getVisibility());
        facebook.performClick();
        assertEquals(View.GONE, facebookField.getVisibility());
        facebook.performClick();
        ((TextView) t.findViewById(R.id.FacebookInput_EditTalkout)).setText("fb.com/member");

        tap(save);
        // The save result comes back asynchronously as a dialog, so the test waits until a dialog
        // exists before reading its text.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("Your contact details were saved."));
        // talkout with an empty map fetches the record, so the server's copy of Facebook can be
        // compared with what was typed.
        assertEquals("fb.com/member", talkout(new HashMap<>()).optJSONObject("Row").optString("Facebook"));
    }

    @Test
    public void aGoldMemberOpensHisContactChannelsEdit() {
        login("sara");
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        tap(EditDetailsTest.myMenu(tabs).getView().findViewById(R.id.Talkout_MyMenu));
        // A member whose type allows it goes straight to TalkoutEdit, not UpgradeMain.
        next(tabs, TalkoutEdit.class);
    }

    @Test
    public void inRegistrationTheConfirmAndLaterButtonsLeadOn() {
        EditDetailsTest.member(this);
        // as NStep2P6 opens it
        TalkoutEdit t = Robolectric.buildActivity(TalkoutEdit.class, new Intent(app, TalkoutEdit.class).putExtra("ComeFromReg", "1")).setup().get();
        View save = t.findViewById(R.id.SendBTN_EditTalkout);
        TestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE);
        // In registration mode the mobile field starts with the member's registration number.
        assertEquals(MOBILE, ((TextView) t.findViewById(R.id.MobileInput_EditTalkout)).getText().toString());
        // Back is ignored while coming from registration, so the activity must not start
        // finishing.
        t.onBackPressed();
        assertFalse(t.isFinishing());

        tap(save);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first save offers later_will_do as its negative button, and that path must end at
        // Start.
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(t.getString(R.string.later_will_do), later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // getFlags is compared whole, so the Start intent may carry CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(t, Start.class).getFlags());

        tap(save);
        // ShadowDialog keeps returning the last dialog shown, so the test waits for one that
        // differs from the earlier dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != later);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(t.getString(R.string.confirm_owner), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent edit = next(t, TalkoutEdit.class); // started after Start, so listed first
        // The follow-up edit has left registration mode ("0") and carries the mobile to confirm.
        assertEquals("0", edit.getStringExtra("ComeFromReg"));
        assertEquals(MOBILE, edit.getStringExtra("MobileTalkout"));
        // Start must have been started as well, and it is read second.
        next(t, Start.class);
    }

    @Test
    public void theMobileIsConfirmedWithItsCodeResentAfterTheCountdownAndEditedAgain() {
        EditDetailsTest.member(this);
        String mobile = "+201112223344";
        // ISPOST "1" with ShowMobile and Mobile writes a new number before the screen opens. The
        // banner below treats that number as not yet confirmed.
        HashMap<String, String> saved = new HashMap<>();
        saved.put("ISPOST", "1");
        saved.put("ShowMobile", "1");
        saved.put("Mobile", mobile);
        talkout(saved);
        // TalkoutEdit as the confirm button reopens it: the banner of the unconfirmed mobile leads on
        Intent edit = new Intent(app, TalkoutEdit.class).putExtra("ComeFromReg", "0").putExtra("MobileTalkout", mobile);
        TalkoutEdit t = Robolectric.buildActivity(TalkoutEdit.class, edit).setup().get();
        View banner = t.findViewById(R.id.AlertCell_TalkEdit);
        TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        tap(banner);
        // The banner leads to the confirm screen with ReSendCodeOptionsAvailable set to "1".
        Intent toConfirm = next(t, TalkoutEditConfirmMobile.class);
        assertEquals("1", toConfirm.getStringExtra("ReSendCodeOptionsAvailable"));
        TalkoutEditConfirmMobile c = Robolectric.buildActivity(TalkoutEditConfirmMobile.class, toConfirm).setup().get();
        assertEquals(mobile, ((TextView) c.findViewById(R.id.MobileNUM)).getText().toString());

        // resend: nothing while counting down, the three ways after it
        TextView resend = c.findViewById(R.id.ReSendBtnTalkout);
        // The latest dialog is recorded so the test can check that a tap during the countdown
        // opens no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(resend);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        endCountdown(c);
        // Once the countdown ends, the button's text changes to the resendit string.
        assertEquals(c.getString(R.string.resendit), resend.getText().toString());
        tap(resend);
        androidx.appcompat.app.AlertDialog ways = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With options available there are three ways. Position 2, the last, must answer with a
        // dialog mentioning sms.
        assertEquals(3, ways.getListView().getCount());
        ways.getListView().performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ways && dialogText().contains("by sms"));

        ((TextView) c.findViewById(R.id.MobileToken)).setText(mobile.substring(mobile.length() - 4));
        // The test enters the mobile's last four digits as the code, and the server must report
        // the number as confirmed and published.
        tap(c.findViewById(R.id.SendForm));
        TestSupport.waitFor(() -> dialogText().contains("is confirmed and published"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // OK on the success dialog closes the confirm screen, and the server's record now has
        // MobileConfirmed "1".
        assertTrue(c.isFinishing());
        assertEquals("1", talkout(new HashMap<>()).optJSONObject("Row").optString("MobileConfirmed"));
        // Each confirm screen's timer is ended before the next screen is built, so no countdown
        // keeps ticking into later steps.
        endCountdown(c);

        // "edit the number" goes back to TalkoutEdit
        TalkoutEditConfirmMobile again = Robolectric.buildActivity(TalkoutEditConfirmMobile.class, toConfirm).setup().get();
        // EditNum closes the confirm screen, which leads back to the TalkoutEdit below it.
        tap(again.findViewById(R.id.EditNum));
        assertTrue(again.isFinishing());
        endCountdown(again);

        // opened without extras: no number to show, and the code is resent by SMS only
        TalkoutEditConfirmMobile bare = Robolectric.buildActivity(TalkoutEditConfirmMobile.class).setup().get();
        // Without extras MobileNUM stays empty. After the countdown, the resend list below offers
        // a single way.
        assertEquals("", ((TextView) bare.findViewById(R.id.MobileNUM)).getText().toString());
        endCountdown(bare);
        tap(bare.findViewById(R.id.ReSendBtnTalkout));
        assertEquals(1, ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    /** The resend countdown's timer ticks each second; let it reach its end now. */
    private static void endCountdown(TalkoutEditConfirmMobile c) {
        // Setting counter to 0 lets the next tick end the countdown. waitFor then runs the looper
        // until the screen has cleared timerTest, which the test takes as the timer having
        // stopped.
        ReflectionHelpers.setField(c, "counter", 0);
        TestSupport.waitFor(() -> ReflectionHelpers.getField(c, "timerTest") == null);
    }

    /**
     * Calls TalkOutEdit with the given form and returns the reply's messages JSON once the
     * callback has set it. waitFor fails after 15 seconds if no reply comes.
     */
    private JSONObject talkout(HashMap<String, String> data) {
        JSONObject[] reply = new JSONObject[1];
        new MyMenuModel(app).TalkOutEdit(data, (status, msgs) -> reply[0] = msgs);
        TestSupport.waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
