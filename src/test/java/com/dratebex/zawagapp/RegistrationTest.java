/*
 * Drives the step-1 sign-up screen and the six-page step-2 wizard under Robolectric, talking to
 * the server at MyProperties' BaseURL. Starting an activity never runs it here: next() takes the
 * started Intent off the shadow and checks its target, and the test builds that target itself, so
 * every hop is asserted. Clicks go through tap(), which first moves the main looper past the app's
 * double-tap guard and then calls settle(), so spinners and posted work catch up. The wizard's
 * draft lives in the RegDataStep2 preference and draft() reads it back as JSON. register() and
 * step2() call UsersModel directly to create a member and to read back what step 2 stored, and
 * hideFields() changes which fields the server asks for, so the test that uses it restores an
 * empty list in a finally block.
 */
package com.dratebex.zawagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.SpinnerDataForm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

/** Registration: NStep1 from Start's new-account button, then the step-2 wizard NStep2P1..P6. */
public class RegistrationTest extends AppTestCase {

    /**
     * The application context used to build wizard Intents and to read and write the RegDataStep2
     * draft through MyPreferenceManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newAccountFromStartIsStoredAndGoesOnToStep2() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the first tap.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        tap(start.findViewById(R.id.NewAccountButton));
        // The new-account tap only records an Intent, and NStep1 is built from that Intent so it
        // gets exactly the extras Start put in.
        NStep1 s1 = Robolectric.buildActivity(NStep1.class, next(start, NStep1.class)).setup().get();
        Spinner country = s1.findViewById(R.id.Country_Value_NStep1);
        TextView mobile = s1.findViewById(R.id.Mobile_Value_NStep1);
        // The country spinner's adapter is filled by an asynchronous load, so counts and the
        // default dial code can only be read after it appears.
        TestSupport.waitFor(() -> country.getAdapter() != null);
        settle();
        // Once the form data has loaded, the religion spinner holds five entries.
        assertEquals(5, ((Spinner) s1.findViewById(R.id.Religion_Value_NStep1)).getAdapter().getCount());
        // Before any country is picked, the mobile field holds the default country's dial code.
        assertEquals("+966", mobile.getText().toString());

        // the country's search dialog: choosing Egypt fills its dial code
        tap(country);
        // Tapping the country spinner opens a searchable dialog; typing into its EditText filters
        // the list, and position 0 is then the filtered match.
        Dialog search = ShadowDialog.getLatestDialog();
        find(search.getWindow().getDecorView(), EditText.class).setText("egy");
        ListView found = find(search.getWindow().getDecorView(), ListView.class);
        // The view argument may be null because the item-click listener is reached only through
        // the position and id.
        found.performItemClick(null, 0, 0);
        settle();
        assertEquals("+20", mobile.getText().toString());

        // the terms
        tap(s1.findViewById(R.id.Conditions_Button_NStep1));
        // The terms page URL is BaseURL followed by /API/UserConditions with the default language
        // appended directly, with no separator.
        WebViewBrowser terms = Robolectric.buildActivity(WebViewBrowser.class, next(s1, WebViewBrowser.class)).setup().get();
        assertEquals(MyProperties.getInstance().BaseURL + "/API/UserConditions" + MyProperties.getInstance().DefaultLang,
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        // choose() selects by the entry's value, not its position.
        choose(s1.findViewById(R.id.Religion_Value_NStep1), "1");
        choose(s1.findViewById(R.id.Sex_Value_NStep1), "1");
        ((TextView) s1.findViewById(R.id.UserName_Value_NStep1)).setText("tester");
        ((TextView) s1.findViewById(R.id.Password_Value_NStep1)).setText("secret123");
        mobile.setText("+201001234567");
        // The nanoTime suffix makes each run's email address differ from the ones used in earlier
        // runs.
        String email = "new" + System.nanoTime() + "@example.com";
        ((TextView) s1.findViewById(R.id.Email_Value_NStep1)).setText(email);
        // the birthday is still not picked
        tap(s1.findViewById(R.id.SendBTN_NStep1));
        // With the birthday still empty, sending shows the all-fields message and the assertNull
        // below confirms that nothing was started.
        assertTrue(dialogText().contains(s1.getString(R.string.all_fileds_needed)));
        assertNull(shadowOf(s1).getNextStartedActivity());

        // the birthday through the date picker
        tap(s1.findViewById(R.id.Birthday_Value_NStep1));
        // DatePickerDialog months are zero-based, so updateDate(1995, 5, 20) means June 20th,
        // which the field shows as 1995-06-20.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1995-06-20", ((TextView) s1.findViewById(R.id.Birthday_Value_NStep1)).getText().toString());

        // a taken name: the suggested names are offered and a tap fills one in
        tap(s1.findViewById(R.id.SendBTN_NStep1));
        // The name check is a server round trip, so the test polls until an AlertDialog with a
        // list is showing.
        TestSupport.waitFor(() -> names() != null);
        AlertDialog names = names();
        // A suggestion starts with the typed name but is not equal to it.
        String suggested = names.getListView().getAdapter().getItem(0).toString();
        assertTrue(suggested.startsWith("tester") && !suggested.equals("tester"));
        // Picking a suggestion writes it into the name field, and the confirmation dialog that
        // follows is closed with its positive button.
        shadowOf(names).clickOnItem(0);
        assertEquals(suggested, ((TextView) s1.findViewById(R.id.UserName_Value_NStep1)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // sent: the member is stored and registration goes on to step 2 (AfterStep1ShowStep2 is "1")
        tap(s1.findViewById(R.id.SendBTN_NStep1));
        // peek leaves the Intent in place, so next() on the following line can still take it and
        // check its target.
        TestSupport.waitFor(() -> shadowOf(s1).peekNextStartedActivity() != null);
        assertEquals("1", next(s1, NStep2P1.class).getStringExtra("ComeFromStep1"));
        assertEquals(suggested, MyProperties.getInstance().UserInfoVar.optString("UserName"));
        // login() reads the stored record, and CountryID "2" shows that the country picked in the
        // search dialog was saved instead of the default.
        assertEquals("2", login(suggested).optJSONObject("UserInfo").optString("CountryID"));
    }

    @Test
    public void theWizardKeepsADraftPageByPageAndP6SendsIt() throws Exception {
        // register() creates the member straight through UsersModel, so the wizard starts without
        // going through NStep1.
        register();
        // ComeFromStep1 "1" is the extra NStep1 passes; each page hands it on to the next, as the
        // Intent checked in the hidden-fields test shows.
        NStep2P1 p1 = Robolectric.buildActivity(NStep2P1.class, new Intent(app, NStep2P1.class).putExtra("ComeFromStep1", "1")).setup().get();
        TestSupport.waitFor(() -> ((Spinner) p1.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        settle();
        refused(p1); // the full name is required
        ((TextView) p1.findViewById(R.id.FullName_Value_NStep2)).setText("New Member");
        tap(p1.findViewById(R.id.sendBTN_NStep));
        // Each page's send merges its fields into the RegDataStep2 JSON draft before starting the
        // next page.
        assertEquals("New Member", draft().optString("FullName"));
        // Nationality and CityName were never touched, so these are their defaults: "2" and a
        // value beginning with "201-".
        assertEquals("2", draft().optString("Nationality"));
        assertTrue(draft().optString("CityName").startsWith("201-"));

        // Each later page is built from the Intent the previous page started, so the extras travel
        // exactly as they would in the app.
        NStep2P2 p2 = Robolectric.buildActivity(NStep2P2.class, next(p1, NStep2P2.class)).setup().get();
        settle();
        refused(p2);
        choose(p2.findViewById(R.id.Length_Value_NStep2), "175");
        // Any one missing choice makes refused() pass, so all five spinners must be set before the
        // send can go through.
        for (int id : new int[]{R.id.HairType_Value_NStep2, R.id.HairColor_Value_NStep2, R.id.EyesColor_Value_NStep2, R.id.SkinColor_Value_NStep2, R.id.Health_Value_NStep2}) {
            choose(p2.findViewById(id), "1");
        }
        tap(p2.findViewById(R.id.sendBTN_NStep));
        assertEquals("175", draft().optString("Length"));

        NStep2P3 p3 = Robolectric.buildActivity(NStep2P3.class, next(p2, NStep2P3.class)).setup().get();
        settle();
        // The registered member has Sex "1", and for that value page 3 hides the veil row.
        assertEquals(View.GONE, p3.findViewById(R.id.Veil_Text_NStep2).getVisibility()); // a man is not asked
        refused(p3);
        for (int id : new int[]{R.id.DeenState_Value_NStep2, R.id.Prayer_Value_NStep2, R.id.Lehya_Value_NStep2, R.id.Smoking_Value_NStep2, R.id.Listening2Music_Value_NStep2}) {
            choose(p3.findViewById(id), "2");
        }
        tap(p3.findViewById(R.id.sendBTN_NStep));

        NStep2P4 p4 = Robolectric.buildActivity(NStep2P4.class, next(p3, NStep2P4.class)).setup().get();
        settle();
        refused(p4);
        for (int id : new int[]{R.id.Qualification_Value_NStep2, R.id.WorkField_Value_NStep2, R.id.FinancialSituation_Value_NStep2, R.id.AnnualFinancial_Value_NStep2}) {
            choose(p4.findViewById(id), "1");
        }
        tap(p4.findViewById(R.id.sendBTN_NStep));

        NStep2P5 p5 = Robolectric.buildActivity(NStep2P5.class, next(p4, NStep2P5.class)).setup().get();
        settle();
        refused(p5);
        for (int id : new int[]{R.id.TypeOFMarriage_Value_NStep2, R.id.MaritalStatus_Value_NStep2, R.id.DoWantChildrenCell_Value_NStep2}) {
            choose(p5.findViewById(id), "1");
        }
        tap(p5.findViewById(R.id.sendBTN_NStep)); // no kind of marriage chosen yet
        // The dialog shows the marriage-type message instead of the generic required-field one,
        // and the page stays put.
        assertTrue(dialogText().contains(p5.getString(R.string.should_select_marriage_type)));
        assertNull(shadowOf(p5).getNextStartedActivity());
        // Clicking the first Switch in the holder turns on one kind of marriage, which is enough
        // to get past that check.
        find(p5.findViewById(R.id.MarriageTypesWanted_Holder), Switch.class).performClick();
        // accepted countries through the multi-select dialog: Egypt
        tap(p5.findViewById(R.id.AllowedCountries_Value_NStep2));
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView offered = find(countries.getWindow().getDecorView(), ListView.class);
        // The last entry offered must equal the nationality spinner's last country, so both lists
        // are built from the same country data.
        assertEquals(EditDetailsTest.lastCountry(p1.findViewById(R.id.Nationality_Value_NStep2)), offered.getItemAtPosition(offered.getCount() - 1));
        // Position 2 is taken as Egypt's row; after OK the draft holds its id as quoted text,
        // while the server later returns it as the JSON array ["2"].
        offered.performItemClick(null, 2, 2);
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(p5.findViewById(R.id.sendBTN_NStep));
        assertEquals("\"2\"", draft().optString("AcceptedCoun"));

        NStep2P6 p6 = Robolectric.buildActivity(NStep2P6.class, next(p5, NStep2P6.class)).setup().get();
        settle();
        ((TextView) p6.findViewById(R.id.MoreAboutMe_Value_NStep2)).setText("I like books.");
        // P6 sends the whole draft, and only after the server replies does it start TalkoutEdit,
        // hence the wait.
        tap(p6.findViewById(R.id.sendBTN_NStep));
        TestSupport.waitFor(() -> shadowOf(p6).peekNextStartedActivity() != null);
        assertEquals("1", next(p6, TalkoutEdit.class).getStringExtra("ComeFromReg"));
        // A successful send removes the draft preference and copies the sent values into
        // UserInfoVar.
        assertNull(MyPreferenceManager.getString(app, "RegDataStep2"));
        assertEquals("175", MyProperties.getInstance().UserInfoVar.optString("Length"));

        // step2() reads back what the server stored for the current member, so these checks cover
        // every page's values after the round trip.
        JSONObject stored = step2().optJSONObject("UserData");
        assertEquals("New Member", stored.optString("FullName"));
        assertEquals("175", stored.optString("Length"));
        assertEquals("2", stored.optString("Lehya"));
        assertEquals("[\"2\"]", stored.optJSONArray("AcceptedCoun").toString());
        assertEquals("1", stored.optString("MarriageTypesWanted"));
        assertEquals("I like books.", stored.optString("MoreAboutMe"));
    }

    @Test
    public void backAndSkipKeepTheDraftAndReturnToStart() {
        register();
        Intent toP1 = new Intent(app, NStep2P1.class).putExtra("ComeFromStep1", "1");
        NStep2P1 p1 = Robolectric.buildActivity(NStep2P1.class, toP1).setup().get();
        TestSupport.waitFor(() -> ((Spinner) p1.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        ((TextView) p1.findViewById(R.id.FullName_Value_NStep2)).setText("Draft Name");
        // Back from page 1 saves what was typed and returns to Start with CLEAR_TOP, which removes
        // the wizard activities above Start.
        p1.onBackPressed();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(p1, Start.class).getFlags());

        // coming back, the page shows the draft
        NStep2P1 again = Robolectric.buildActivity(NStep2P1.class, toP1).setup().get();
        TestSupport.waitFor(() -> ((Spinner) again.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        settle();
        assertEquals("Draft Name", ((TextView) again.findViewById(R.id.FullName_Value_NStep2)).getText().toString());
        tap(again.findViewById(R.id.sendBTN_NStep));
        NStep2P2 p2 = Robolectric.buildActivity(NStep2P2.class, next(again, NStep2P2.class)).setup().get();
        settle();
        choose(p2.findViewById(R.id.Length_Value_NStep2), "181");
        // The SKP button also leaves for Start, saving page 2's current choice first, so the draft
        // holds the values of both pages.
        tap(p2.findViewById(R.id.SKP));
        next(p2, Start.class);
        assertEquals("181", draft().optString("Length"));
        assertEquals("Draft Name", draft().optString("FullName"));
    }

    @Test
    public void fieldsTheServerDoesNotAskForAreNotRequiredAndTheirPageIsSkipped() throws Exception {
        // The hidden-field list is server state that every later test sees, which is why the
        // finally block resets it.
        hideFields("FullName,DeenState,Prayer,Lehya");
        try {
            register();
            NStep2P1 p1 = Robolectric.buildActivity(NStep2P1.class, new Intent(app, NStep2P1.class).putExtra("ComeFromStep1", "1")).setup().get();
            TestSupport.waitFor(() -> ((Spinner) p1.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
            settle();
            // A field the server does not ask for is hidden, and sending without it is accepted.
            assertEquals(View.GONE, p1.findViewById(R.id.FullName_Text_NStep2).getVisibility());
            tap(p1.findViewById(R.id.sendBTN_NStep)); // no name: the server does not ask for it
            NStep2P2 p2 = Robolectric.buildActivity(NStep2P2.class, next(p1, NStep2P2.class)).setup().get();
            settle();
            for (int id : new int[]{R.id.HairType_Value_NStep2, R.id.HairColor_Value_NStep2, R.id.EyesColor_Value_NStep2, R.id.SkinColor_Value_NStep2, R.id.Health_Value_NStep2}) {
                choose(p2.findViewById(id), "1");
            }
            tap(p2.findViewById(R.id.sendBTN_NStep));
            // nothing of the religion page is asked of a man, so it goes straight to page 4
            assertEquals("1", next(p2, NStep2P4.class).getStringExtra("ComeFromStep1"));
        } finally {
            hideFields("");
        }
    }

    @Test
    public void aMemberFromACountryWithoutCitiesFinishesStep2() throws Exception {
        // Country "7" is passed with a mobile number that carries that country's dial code.
        register("7", "+96550001234"); // Kuwait
        NStep2P1 p1 = Robolectric.buildActivity(NStep2P1.class, new Intent(app, NStep2P1.class).putExtra("ComeFromStep1", "1")).setup().get();
        TestSupport.waitFor(() -> ((Spinner) p1.findViewById(R.id.Nationality_Value_NStep2)).getAdapter() != null);
        settle();
        // With no cities for the country the city row is hidden, and sending succeeds without a
        // city.
        assertEquals(View.GONE, p1.findViewById(R.id.CityName_Text_NStep2).getVisibility());
        ((TextView) p1.findViewById(R.id.FullName_Value_NStep2)).setText("Kuwait Member");
        tap(p1.findViewById(R.id.sendBTN_NStep));
        next(p1, NStep2P2.class);
        // pages 2 to 5 add their choices to the draft (a kind of marriage is required); page 6 sends it
        MyPreferenceManager.putString(app, "RegDataStep2", draft().put("MarriageTypesWanted", "1").toString());
        ((MyApplication) app).getBigData().remove("BeforeUpdateLen"); // a server that leaves it out
        NStep2P6 p6 = Robolectric.buildActivity(NStep2P6.class, new Intent(app, NStep2P6.class).putExtra("ComeFromStep1", "1")).setup().get();
        settle();
        tap(p6.findViewById(R.id.sendBTN_NStep));
        TestSupport.waitFor(() -> shadowOf(p6).peekNextStartedActivity() != null);
        assertEquals("1", next(p6, TalkoutEdit.class).getStringExtra("ComeFromReg"));
        assertEquals("Kuwait Member", step2().optJSONObject("UserData").optString("FullName"));
    }

    // ---- helpers

    /** Registers a new man from Egypt as NStep1 does; his session is kept as after RegDone. */
    static String register() {
        // Passes country "2" and a mobile number starting with that country's dial code.
        return register("2", "+201001234567");
    }

    /**
     * Sends the step-1 fields through UsersModel.NUserStep1, waits for its callback and fails
     * unless RegDone is "1". The name is "r" plus the last eight digits of nanoTime, so
     * 1234567890123 gives r67890123, and the email is built from it. The birthday here is
     * day-month-year, unlike the year-first text the picker shows.
     */
    static String register(String country, String mobile) {
        String name = "r" + (System.nanoTime() % 100000000L);
        HashMap<String, String> f = new HashMap<>();
        f.put("UserName", name);
        f.put("Password", "secret123");
        f.put("RePassword", "secret123");
        f.put("Email", name + "@example.com");
        f.put("CountryID", country);
        f.put("Birthday", "20-06-1995");
        f.put("Mobile", mobile);
        f.put("ReligionID", "1");
        f.put("Sex", "1");
        // A one-element array lets the lambda hand back a value, since captured locals must be
        // effectively final. optString returns "" instead of null, so any reply ends the wait and
        // the assertion decides.
        Object[] reply = new Object[1];
        new UsersModel(RuntimeEnvironment.getApplication()).NUserStep1(f, (status, msgs) -> reply[0] = msgs.optString("RegDone"));
        TestSupport.waitFor(() -> reply[0] != null);
        assertEquals("1", reply[0]);
        return name;
    }

    /**
     * Calls NUserStep2 with no fields and returns the whole reply, whose UserData holds what the
     * server stored for the member whose session register() kept.
     */
    static JSONObject step2() {
        JSONObject[] reply = new JSONObject[1];
        new UsersModel(RuntimeEnvironment.getApplication()).NUserStep2(new HashMap<>(), (status, msgs) -> reply[0] = msgs);
        TestSupport.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Parses the RegDataStep2 preference; a missing or unparsable draft becomes an AssertionError,
     * so the test fails at that step without checked exceptions in its signature.
     */
    private JSONObject draft() {
        try {
            return new JSONObject(MyPreferenceManager.getString(app, "RegDataStep2"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * fields is a comma-separated list of field names placed in the query string; an empty list
     * shows every field again.
     */
    private static void hideFields(String fields) throws Exception {
        try (InputStream in = new URL(MyProperties.getInstance().BaseURL + "/Debug/HiddenFields?Fields=" + fields).openStream()) {
            // Reading the reply to the end makes the request finish before the test goes on.
            in.readAllBytes();
        }
    }

    /** Sending with a required choice missing shows the error and goes nowhere. */
    private static void refused(Activity page) {
        // Uses tap(), so the click lands after the double-tap guard, just as a real send would.
        tap(page.findViewById(R.id.sendBTN_NStep));
        assertTrue(dialogText().contains(page.getString(R.string.important_field_select)));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Returns the first showing AlertDialog that has a list, or null, so plain message dialogs are
     * passed over while the test waits for the suggestions.
     */
    private static AlertDialog names() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Takes the next started Intent, so the following call sees the one after it, and fails if
     * nothing was started or it targets another class.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A tap as a user makes it: later than the app's double-tap guard (800 ms). */
    static void tap(View v) {
        // Idling one second moves the clock past the 800 ms window since the previous tap, so the
        // guard does not swallow this click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        settle();
    }

    /** Lets layout run, so spinners report their selection. */
    static void settle() {
        // 100 ms of idle time is enough for layout and the selection callbacks to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Matching by SpinnerDataForm value keeps the helper working if the order of entries changes;
     * every item must be a SpinnerDataForm or the cast throws, and an absent value fails with "no"
     * plus the value.
     */
    static void choose(Spinner s, String value) {
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (((SpinnerDataForm) s.getAdapter().getItem(i)).getValue().equals(value)) {
                s.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    /**
     * Fails unless the latest dialog is still showing, then returns every text in its layout, one
     * per line, so contains() finds a message wherever it sits.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(d == null || !d.isShowing());
        return texts(d.getWindow().getDecorView());
    }

    static String texts(View v) {
        // The view's own text comes first, followed by its children's texts depth-first in child
        // order.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants in child order, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
