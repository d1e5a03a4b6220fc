/*
 * Checks the three entries of MyMenu's edit-my-details list against the app's server. Each test
 * registers and logs in a fresh member through member(), then opens the chosen entry with
 * editFromMyMenu(). It changes fields, taps send and reads the stored values back through the
 * models or a new login. editFromMyMenu builds a new BaseTabBar, taps the edit item, picks an
 * entry of the resulting dialog and returns the intent that starts, which the test uses to build
 * the edit screen. The text of the latest toast is how a successful save is detected.
 */
package com.dratebex.zawagapp;

import static com.dratebex.zawagapp.RegistrationTest.dialogText;
import static com.dratebex.zawagapp.RegistrationTest.find;
import static com.dratebex.zawagapp.RegistrationTest.next;
import static com.dratebex.zawagapp.RegistrationTest.settle;
import static com.dratebex.zawagapp.RegistrationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.Model.NotificationsModel;
import com.dratebex.zawagapp.Model.UsersModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A member edits their own details from MyMenu's edit list: login data, personal details, notifications. */
public class EditDetailsTest extends AppTestCase {

    @Test
    public void loginDataEditKeepsTheNameAndSendsTheChanges() {
        String name = member(this);
        NStep1 s1 = Robolectric.buildActivity(NStep1.class, editFromMyMenu(0, NStep1.class)).setup().get();
        TextView userName = s1.findViewById(R.id.UserName_Value_NStep1);
        // The user name is filled in asynchronously, so the test polls for it before reading the
        // other fields.
        TestSupport.waitFor(() -> userName.getText().toString().equals(name));
        settle();
        // The user name is shown but disabled; the edit must not change it, which the later login
        // with the new address confirms.
        assertFalse(userName.isEnabled());
        assertEquals("1995-06-20", ((TextView) s1.findViewById(R.id.Birthday_Value_NStep1)).getText().toString());

        // A nanoTime-based address is unique per run, and logging in with it afterwards proves the
        // change was stored under the same user name.
        String email = "changed" + System.nanoTime() + "@example.com";
        ((TextView) s1.findViewById(R.id.Email_Value_NStep1)).setText(email);
        tap(s1.findViewById(R.id.SendBTN_NStep1));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your details were saved.", ShadowToast.getTextOfLatestToast());
        // No activity is started after the save, so the edit screen does not move on anywhere.
        assertNull(shadowOf(s1).getNextStartedActivity());
        assertEquals(name, login(email).optJSONObject("UserInfo").optString("UserName"));
    }

    @Test
    public void personalDetailsEditValidatesAndSendsCountriesAndMarriageTypes() {
        member(this);
        NStep2 s2 = Robolectric.buildActivity(NStep2.class, editFromMyMenu(1, NStep2.class)).setup().get();
        // The nationality spinner getting an adapter is taken as the sign that the screen's lists
        // have loaded.
        TestSupport.waitFor(() -> ((Spinner) s2.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        settle();
        // The 170 comes from the Length that member() stored, showing the spinner was filled from
        // the saved profile.
        assertEquals("170", ((CustomSpinner) s2.findViewById(R.id.Length_Value_NStep2)).SelectedValue);

        // the member's one kind of marriage switched off: at least one is required
        ViewGroup types = s2.findViewById(R.id.MarriageTypesWanted_Holder);
        // member() stored MarriageTypesWanted as 1, so the first switch starts checked; turning it
        // off leaves none, and send must then be refused with the marriage-type dialog.
        Switch first = find(types.getChildAt(0), Switch.class);
        assertTrue(first.isChecked());
        first.performClick();
        tap(s2.findViewById(R.id.SendBTN_NStep2));
        assertTrue(dialogText().contains(s2.getString(R.string.should_select_marriage_type)));
        // Switching on the second type makes the form valid again; the server later stores it as
        // 2.
        find(types.getChildAt(1), Switch.class).performClick();

        // accepted countries: not all, only Jordan; all countries are offered, the last one too
        Spinner countries = s2.findViewById(R.id.AllowedCountries_Value_NStep2);
        tap(countries);
        // Tapping the multi-select spinner opens an AlertDialog whose ListView holds the
        // countries; its last item must equal the nationality spinner's last country, so no
        // country is cut off the end.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(lastCountry(s2.findViewById(R.id.Nationality_Value_NStep2)), list.getItemAtPosition(list.getCount() - 1));
        // Item 0 and then item 4 are clicked before OK; the stored AcceptedCoun of ["4"] asserted
        // below is what this pair of clicks must yield.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(s2.getString(R.string.selected_countries), countries.getAdapter().getItem(0));

        tap(s2.findViewById(R.id.SendBTN_NStep2));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your information was saved.", ShadowToast.getTextOfLatestToast());
        // The saved record is read back from the server and checked field by field, so these
        // assertions test what was stored rather than what the form shows.
        JSONObject stored = RegistrationTest.step2().optJSONObject("UserData");
        assertEquals("[\"4\"]", stored.optJSONArray("AcceptedCoun").toString());
        assertEquals("2", stored.optString("MarriageTypesWanted"));
        assertEquals("170", stored.optString("Length"));
        assertEquals("1", stored.optString("AcceptSMS")); // its row is hidden on an edit: the member's choice is kept

        // opened and saved again as it is, the one accepted country stays
        NStep2 again = Robolectric.buildActivity(NStep2.class, editFromMyMenu(1, NStep2.class)).setup().get();
        TestSupport.waitFor(() -> ((Spinner) again.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        settle();
        // The previous save's toast is still the latest, so the count is captured first and
        // waiting for it to grow detects this second save.
        int toasts = ShadowToast.shownToastCount();
        tap(again.findViewById(R.id.SendBTN_NStep2));
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Reopening and saving without touching the picker must send the loaded selection back
        // unchanged, keeping the single country.
        assertEquals("[\"4\"]", RegistrationTest.step2().optJSONObject("UserData").optJSONArray("AcceptedCoun").toString());
    }

    @Test
    public void notificationSettingsLoadIntoSwitchesAndAreSaved() {
        member(this);
        NotificationsEdit n = Robolectric.buildActivity(NotificationsEdit.class, editFromMyMenu(2, NotificationsEdit.class)).setup().get();
        Switch acceptSms = n.findViewById(R.id.AcceptSMS_Value_EditNoti);
        Switch anyEmail = n.findViewById(R.id.DontSendAnyEmail_Value_EditNoti);
        // AcceptSMS is on for the new member, so its switch turning checked marks that the
        // settings have loaded.
        TestSupport.waitFor(acceptSms::isChecked);
        assertTrue(anyEmail.isChecked()); // DontSendAnyEmail "0" shows as on
        // Both switches are flipped: AcceptSMS goes off, and the inverted DontSendAnyEmail switch
        // going off is stored as 1, as the reply below shows.
        acceptSms.performClick();
        anyEmail.performClick();
        tap(n.findViewById(R.id.SendBTN_editNotif));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your notification settings were saved.", ShadowToast.getTextOfLatestToast());

        JSONObject[] reply = new JSONObject[1];
        // An EditNotification call with an empty map is used to fetch the stored Row; the callback
        // writes into a one-element array because a lambda cannot assign a local variable.
        new NotificationsModel(n).EditNotification(new HashMap<>(), (status, msgs) -> reply[0] = msgs);
        TestSupport.waitFor(() -> reply[0] != null);
        assertEquals("0", reply[0].optJSONObject("Row").optString("AcceptSMS"));
        assertEquals("1", reply[0].optJSONObject("Row").optString("DontSendAnyEmail"));
        assertEquals("1", reply[0].optJSONObject("Row").optString("EmailMeForNewUsers"));
    }

    // ---- helpers

    /** The last country that a nationality spinner lists. */
    static String lastCountry(Spinner nationality) {
        // getCount() - 1 picks the final adapter item; an empty adapter would give index -1 and
        // throw.
        return nationality.getAdapter().getItem(nationality.getAdapter().getCount() - 1).toString();
    }

    /** A new member who finished registration, logged in as Login leaves them; returns the name. */
    static String member(AppTestCase test) {
        String name = RegistrationTest.register();
        HashMap<String, String> f = new HashMap<>();
        // Every listed choice field is set to 1, and the remaining fields get fixed values that
        // the tests later assert on, such as Length 170 and a single marriage type.
        for (String k : new String[]{"HairType", "HairColor", "EyesColor", "SkinColor", "Health", "DeenState", "Prayer", "Lehya", "Smoking",
                "Listening2Music", "Qualification", "WorkField", "FinancialSituation", "AnnualFinancial", "TypeOFMarriage", "MaritalStatus",
                "DoWantChildren", "MarriageTypesWanted"}) {
            f.put(k, "1");
        }
        f.put("Nationality", "2");
        f.put("CityName", "201-Cairo");
        f.put("Length", "170");
        f.put("Weight", "70");
        f.put("NumberOFChildren", "0");
        f.put("AcceptedCoun", "");
        String[] status = new String[1];
        new UsersModel(RuntimeEnvironment.getApplication()).NUserStep2(f, (s, msgs) -> status[0] = s);
        TestSupport.waitFor(() -> status[0] != null);
        // Only status "1" passes; anything else fails the helper before login, so no test goes on
        // with a member whose step two was refused.
        assertEquals("1", status[0]);
        test.login(name);
        return name;
    }

    /** The tab bar as the logged-in app shows it, with its MyMenu page. */
    static MyMenu myMenu(BaseTabBar tabs) {
        // Searches all of the tab bar's attached fragments by type, and fails with an
        // AssertionError if no MyMenu is among them.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMenu) return (MyMenu) f;
        }
        throw new AssertionError("no MyMenu");
    }

    /** MyMenu, edit my details, then entry `which` of the list; returns what it starts. */
    static Intent editFromMyMenu(int which, Class<?> expected) {
        // A new tab bar is built on each call, so the dialog opened by the tap is the latest one
        // and clickOnItem targets it; the tests here pass 0, 1 and 2 for NStep1, NStep2 and
        // NotificationsEdit.
        BaseTabBar tabs = Robolectric.buildActivity(BaseTabBar.class).setup().get();
        tap(myMenu(tabs).getView().findViewById(R.id.EditMyInfo_MyMenu));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        return next(tabs, expected);
    }
}
