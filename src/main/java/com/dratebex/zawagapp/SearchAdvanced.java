/*
 * Builds an advanced profile-search form from a JSON block held by the application object, then
 * hands the chosen filters to SearchResult. On creation it binds the spinner, row and button
 * views, then fills each spinner from the matching array in that block. Preselected values come
 * from the "AdvSearchOptions" preference, or default to "0" when it is absent. A country choice
 * loads its cities through SearchModel, and a minimum-age choice rebuilds the maximum-age list.
 * The search button collects every spinner's SelectedValue and the typed user name into JSON,
 * saves it to that preference and passes it to SearchResult as "POSTData"; pull-to-refresh clears
 * the preference and refills the form.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.SearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the advanced search screen; the option lists, row visibility and preselected
 * values all come from PassedData and the saved preference, not from the layout.
 */
public class SearchAdvanced extends AppCompatActivity {

    private ConstraintLayout rl;
    /**
     * Shared JSON taken from MyApplication.getBigData(); PrepareSelection looks up each option
     * array in it by the same key that DoSearch later uses.
     */
    private JSONObject PassedData;
    private GeneralModel GenModelClass;
    private ScrollView ScrollView01;
    private EditText SearchBYUserName;
    private TableRow HairTypeCell, EyesColorCell, HairColorCell, SkinColorCell, HealthCell, DeenStateCell, PrayerCell, VeilCell, LehyaCell, SmokingCell, Listening2MusicCell, QualificationCell, WorkFieldCell, AnnualFinancialCell, FinancialSituationCell, MaritalStatusCell, MarriageTypesWantedCell, OnlyWhoWantShowEmailsCell, OnlyWhoWantShowMobsCell, TypeOFMarriageCell, ReligionIDCell, DoWantChildrenCell, NumberOFChildrenCell, StudyWorkSection, DeenSection,
            NotSectionBar, MatStatus;
    private CustomSearchableSpinner Nationality, CountryID, CityName, Age1, Age2;
    private CustomSpinner Length, OrderBy, Weight, HairType, EyesColor, HairColor, SkinColor, Health, Prayer, Veil, Lehya, Smoking, Listening2Music, Qualification, WorkField, FinancialSituation, AnnualFinancial, MaritalStatus, TypeOFMarriage, ReligionID, DoWantChildren, NumberOFChildren, OnlyWhoWantShowEmails, OnlyWhoWantShowMobs, OnlyWhoHavePIC, DeenState, MarriageTypesWanted;
    private Button DoSearch_AdvSearch;
    /**
     * Kept as fields rather than locals because the CountryID and Age1 callbacks read them after
     * PrepareSelection has returned; PrepareSelection resets all three to "0" at its start.
     */
    private String CountryIDSelected, CityNameSelected, Age2Selected;
    private GeneralFunctions gnClass;
    private TimedCache mTimedCache;
    private List<KeyPairBoolData> listArray1 = new ArrayList<>();
    /**
     * Public field reassigned from the intent extras every time PrepareSelection runs.
     */
    public Bundle ReceivedExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before PreIntlization, because every findViewById there looks up
        // ids in this content view.
        setContentView(R.layout.activity_search_advanced);

        gnClass = new GeneralFunctions(this);
        Bundle mBundle = getIntent().getExtras();

        // Every spinner option list is read from this object, so the check below guards all of the
        // setup that follows.
        PassedData = ((MyApplication) getApplicationContext()).getBigData();
        System.out.println("PassedData" + PassedData);

        // A null object and an object with no keys are treated alike: both skip form setup and
        // take the redirect in the else branch.
        if (PassedData != null && PassedData.length() != 0) {

            // Must run before the click listener is set and before PrepareSelection, since both
            // dereference the view fields it assigns.
            PreIntlization();

            new GeneralFunctions().CustomToolBar(SearchAdvanced.this, getString(R.string.adv_search));

            DoSearch_AdvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When gnClass.PreventDubelClick() returns true the tap is ignored and
                    // DoSearch does not run, so no SearchResult is started for that tap.
                    if (gnClass.PreventDubelClick()) {
                        return;
                    }
                    DoSearch();
                }
            });

            PrepareSelection();

            // Lookup the swipe container view
            final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh_AdvSearch);
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Removing the saved options makes PrepareSelection take its default branch,
                    // so every spinner, including country, city and maximum age, is reset to "0".
                    MyPreferenceManager.remove(SearchAdvanced.this, "AdvSearchOptions");
                    PrepareSelection();
                    // The indicator is cleared as soon as PrepareSelection returns, without
                    // waiting for the country or age callbacks it registers.
                    pullToRefresh.setRefreshing(false);
                }
            });

        } else {
            Intent intent = new Intent(MyApplication.getContext(), Start.class);
            // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing Start
            // instance in the task, instead of stacking a new screen on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Decides the preselected value for every filter, then loads each spinner's options from
     * PassedData. Rows whose option key is empty are hidden. It also wires the country-to-city and
     * minimum-to-maximum age callbacks. Called from onCreate and again on pull-to-refresh.
     */
    private void PrepareSelection() {

        String NationalitySelected = "", LengthSelected = "", WeightSelected = "", Age1Selected = "", HairColorSelected = "", HairTypeSelected = "", EyesColorSelected = "", SkinColorSelected = "", HealthSelected = "", DeenStateSelected = "", PrayerSelected = "", LehyaSelected = "", VeilSelected = "", SmokingSelected = "", ReligionIDSelected = "", Listening2MusicSelected = "", QualificationSelected = "", WorkFieldSelected = "", FinancialSituationSelected = "", AnnualFinancialSelected = "", MaritalStatusSelected = "", DoWantChildrenSelected = "", OnlyWhoHavePICSelected = "", OnlyWhoWantShowEmailsSelected = "", OnlyWhoWantShowMobsSelected = "", Ord = "", TypeOFMarriageSelected = "", MarriageTypesWantedSelected = "";
        // These three fields are reset on each call so that values from an earlier run never carry
        // into the default branch; the saved-options branch overwrites them.
        CountryIDSelected = "0";
        CityNameSelected = "0";
        Age2Selected = "0";
        ReceivedExtra = getIntent().getExtras();

        // The saved string is the JSON that DoSearch writes, so the keys read below match the keys
        // DoSearch puts into its map, including "Ord" for the sort order.
        if (MyPreferenceManager.getString(this, "AdvSearchOptions") != null) {
            JSONObject SelectedOptions = null;

            try {
                SelectedOptions = new JSONObject(MyPreferenceManager.getString(this, "AdvSearchOptions"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optString returns "" for a key missing from the saved JSON, so such a field is
            // preselected with "" rather than "0". The typed user name is not among the restored
            // values.
            NationalitySelected = SelectedOptions.optString("Nationality");
            Age1Selected = SelectedOptions.optString("Age1");
            Age2Selected = SelectedOptions.optString("Age2");
            LengthSelected = SelectedOptions.optString("Length");
            WeightSelected = SelectedOptions.optString("Weight");
            HairTypeSelected = SelectedOptions.optString("HairType");
            HairColorSelected = SelectedOptions.optString("HairColor");
            EyesColorSelected = SelectedOptions.optString("EyesColor");
            SkinColorSelected = SelectedOptions.optString("SkinColor");
            HealthSelected = SelectedOptions.optString("Health");
            DeenStateSelected = SelectedOptions.optString("DeenState");
            PrayerSelected = SelectedOptions.optString("Prayer");
            LehyaSelected = SelectedOptions.optString("Lehya");
            VeilSelected = SelectedOptions.optString("Veil");
            ReligionIDSelected = SelectedOptions.optString("ReligionID");
            SmokingSelected = SelectedOptions.optString("Smoking");
            Listening2MusicSelected = SelectedOptions.optString("Listening2Music");
            QualificationSelected = SelectedOptions.optString("Qualification");
            WorkFieldSelected = SelectedOptions.optString("WorkField");
            FinancialSituationSelected = SelectedOptions.optString("FinancialSituation");
            AnnualFinancialSelected = SelectedOptions.optString("AnnualFinancial");
            TypeOFMarriageSelected = SelectedOptions.optString("TypeOFMarriage");
            MarriageTypesWantedSelected = SelectedOptions.optString("MarriageTypesWanted");
            MaritalStatusSelected = SelectedOptions.optString("MaritalStatus");
            DoWantChildrenSelected = SelectedOptions.optString("DoWantChildren");
            OnlyWhoHavePICSelected = SelectedOptions.optString("OnlyWhoHavePIC");
            OnlyWhoWantShowEmailsSelected = SelectedOptions.optString("OnlyWhoWantShowEmails");
            OnlyWhoWantShowMobsSelected = SelectedOptions.optString("OnlyWhoWantShowMobs");
            CountryIDSelected = SelectedOptions.optString("CountryID");
            CityNameSelected = SelectedOptions.optString("CityName");
            Ord = SelectedOptions.optString("Ord");

        } else {

            // "0" is the key of the "all" entry in the lists this method builds for age and city,
            // so these defaults select no restriction; CountryID, CityName and Age2 already got
            // "0" above.
            NationalitySelected = "0";
            LengthSelected = "0";
            Ord = "0";
            WeightSelected = "0";
            Age1Selected = "0";
            HairTypeSelected = "0";
            EyesColorSelected = "0";
            HairColorSelected = "0";
            SkinColorSelected = "0";
            HealthSelected = "0";
            OnlyWhoWantShowMobsSelected = "0";
            DoWantChildrenSelected = "0";
            OnlyWhoHavePICSelected = "0";
            OnlyWhoWantShowEmailsSelected = "0";
            MaritalStatusSelected = "0";
            MarriageTypesWantedSelected = "0";
            TypeOFMarriageSelected = "0";
            AnnualFinancialSelected = "0";
            FinancialSituationSelected = "0";
            WorkFieldSelected = "0";
            DeenStateSelected = "0";
            PrayerSelected = "0";
            LehyaSelected = "0";
            VeilSelected = "0";
            ReligionIDSelected = "0";
            SmokingSelected = "0";
            Listening2MusicSelected = "0";
            QualificationSelected = "0";

        }

        // CountryID is filled from "ListFlags". Whenever it invokes this callback, the city list
        // is rebuilt from CountryID.SelectedValue, so CityName always follows the current country.
        CountryID.ToSelectDB(PassedData.optJSONArray("ListFlags"), CountryIDSelected, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject resultObj) {
                // A real country fetches its cities through SearchModel.GetCities and fills
                // CityName from the "Result" array of the reply, preselecting CityNameSelected.
                // Selecting "0" skips the fetch.
                if (!CountryID.SelectedValue.equals("0")) {
                    SearchModel SMclass = new SearchModel(SearchAdvanced.this);
                    SMclass.GetCities(CountryID.SelectedValue, new ServerCallback() {
                        @Override
                        public void onSuccess(String result, JSONObject resultObj) {
                            CityName.ToSelectDB(resultObj.optJSONArray("Result"), CityNameSelected);
                        }
                    });
                } else {
                    // With no country chosen, CityName gets a single-entry list: one object
                    // mapping "0" to the all_all label, preselected.
                    JSONArray array = new JSONArray();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("0", getString(R.string.all_all));
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    array.put(obj);
                    CityName.ToSelectDB(array, "0");

                }

            }
        });
        // Nationality reuses the same "ListFlags" array as CountryID, so both spinners offer the
        // same entries.
        Nationality.ToSelectDB(PassedData.optJSONArray("ListFlags"), NationalitySelected);

        Length.ToSelectDB(PassedData.optJSONArray("Length"), LengthSelected);
        Weight.ToSelectDB(PassedData.optJSONArray("Weight"), WeightSelected);

        // Age list: a first object {"0": all_all}, then one object {"n": "n"} for each age from 18
        // to 81 inclusive. That is 1 + 64 = 65 entries in all.
        JSONArray Age1Array = new JSONArray();
        JSONObject objA = new JSONObject();
        try {
            JSONObject allObj = new JSONObject();
            allObj.put("0", getString(R.string.all_all));
            Age1Array.put(allObj);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        for (int i = 18; i <= 81; i++) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("" + i, "" + i);
                Age1Array.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Age2 gets the full range at once, so it has options and can show Age2Selected even
        // before Age1 fires its callback.
        Age2.ToSelectDB(Age1Array, Age2Selected);

        // The Age1 callback rebuilds Age2 so that its choices start at the age Age1 reports in
        // result.
        Age1.ToSelectDB(Age1Array, Age1Selected, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject resultObj) {
                JSONArray Age1Array = new JSONArray();
                JSONObject objA = new JSONObject();
                try {
                    JSONObject allObj = new JSONObject();
                    allObj.put("0", getString(R.string.all_all));
                    Age1Array.put(allObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int FromResult = 0;
                // "0" (all) maps to the full range from 18. Any other result must be a decimal
                // integer string, or parseInt throws NumberFormatException. For example, result
                // "30" gives the all entry plus 30..81, which is 1 + 52 = 53 entries. A result
                // above 81 leaves only the all entry.
                if (result.equals("0")) {
                    FromResult = 18;
                } else {
                    FromResult = Integer.parseInt(result);
                }

                for (int i = FromResult; i <= 81; i++) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("" + i, "" + i);
                        Age1Array.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Age2Selected is applied once, to restore the saved maximum age. It is then reset
                // to "0", so any later Age1 change resets Age2 to all instead of reselecting the
                // old maximum.
                Age2.ToSelectDB(Age1Array, Age2Selected);
                Age2Selected = "0";
            }
        });

        // Sort options go in one object with two keys, "0" for last login and "1" for new users.
        // They are loaded with ToSelect rather than ToSelectDB, and the saved "Ord" value is
        // preselected.
        JSONArray OrderByItem = new JSONArray();
        JSONObject orderByObj = new JSONObject();
        try {
            orderByObj.put("0", getString(R.string.by_lastlogin));
            orderByObj.put("1", getString(R.string.by_new_users));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OrderByItem.put(orderByObj);
        OrderBy.ToSelect(OrderByItem, Ord);

        // Each optional filter follows the same pattern. optString returns "" when the key is
        // absent or empty, and then the whole table row is hidden. Otherwise the spinner is filled
        // from that key's array with its preselected value.
        if (PassedData != null && PassedData.optString("HairType").isEmpty()) {
            HairTypeCell.setVisibility(View.GONE);
        } else {
            HairType.ToSelectDB(PassedData.optJSONArray("HairType"), HairTypeSelected);
        }

        if (PassedData != null && PassedData.optString("HairColor").isEmpty()) {
            HairColorCell.setVisibility(View.GONE);
        } else {
            HairColor.ToSelectDB(PassedData.optJSONArray("HairColor"), HairColorSelected);
        }

        if (PassedData != null && PassedData.optString("EyesColor").isEmpty()) {
            EyesColorCell.setVisibility(View.GONE);
        } else {
            EyesColor.ToSelectDB(PassedData.optJSONArray("EyesColor"), EyesColorSelected);
        }

        if (PassedData != null && PassedData.optString("SkinColor").isEmpty()) {
            SkinColorCell.setVisibility(View.GONE);
        } else {
            SkinColor.ToSelectDB(PassedData.optJSONArray("SkinColor"), SkinColorSelected);
        }

        if (PassedData != null && PassedData.optString("Health").isEmpty()) {
            HealthCell.setVisibility(View.GONE);
        } else {
            Health.ToSelectDB(PassedData.optJSONArray("Health"), HealthSelected);
        }

        if (PassedData != null && PassedData.optString("DeenState").isEmpty()) {
            DeenStateCell.setVisibility(View.GONE);
        } else {
            DeenState.ToSelectDB(PassedData.optJSONArray("DeenState"), DeenStateSelected);
        }

        if (PassedData != null && PassedData.optString("Prayer").isEmpty()) {
            PrayerCell.setVisibility(View.GONE);
        } else {
            Prayer.ToSelectDB(PassedData.optJSONArray("Prayer"), PrayerSelected);
        }

        if (PassedData != null && PassedData.optString("Veil").isEmpty()) {
            VeilCell.setVisibility(View.GONE);
        } else {
            Veil.ToSelectDB(PassedData.optJSONArray("Veil"), VeilSelected);
        }

        if (PassedData != null && PassedData.optString("Lehya").isEmpty()) {
            LehyaCell.setVisibility(View.GONE);
        } else {
            Lehya.ToSelectDB(PassedData.optJSONArray("Lehya"), LehyaSelected);
        }

        if (PassedData != null && PassedData.optString("ReligionID").isEmpty()) {
            ReligionIDCell.setVisibility(View.GONE);
        } else {
            ReligionID.ToSelectDB(PassedData.optJSONArray("ReligionID"), ReligionIDSelected);
        }

        if (PassedData != null && PassedData.optString("Smoking").isEmpty()) {
            SmokingCell.setVisibility(View.GONE);
        } else {
            Smoking.ToSelectDB(PassedData.optJSONArray("Smoking"), SmokingSelected);
        }

        if (PassedData != null && PassedData.optString("Listening2Music").isEmpty()) {
            Listening2MusicCell.setVisibility(View.GONE);
        } else {
            Listening2Music.ToSelectDB(PassedData.optJSONArray("Listening2Music"), Listening2MusicSelected);
        }

        if (PassedData != null && PassedData.optString("Qualification").isEmpty()) {
            QualificationCell.setVisibility(View.GONE);
        } else {
            Qualification.ToSelectDB(PassedData.optJSONArray("Qualification"), QualificationSelected);
        }

        if (PassedData != null && PassedData.optString("WorkField").isEmpty()) {
            WorkFieldCell.setVisibility(View.GONE);
        } else {
            WorkField.ToSelectDB(PassedData.optJSONArray("WorkField"), WorkFieldSelected);
        }

        if (PassedData != null && PassedData.optString("FinancialSituation").isEmpty()) {
            FinancialSituationCell.setVisibility(View.GONE);
        } else {
            FinancialSituation.ToSelectDB(PassedData.optJSONArray("FinancialSituation"), FinancialSituationSelected);
        }

        // Qualification is checked and filled here a second time, with the same key, row and
        // preselected value as above.
        if (PassedData != null && PassedData.optString("Qualification").isEmpty()) {
            QualificationCell.setVisibility(View.GONE);
        } else {
            Qualification.ToSelectDB(PassedData.optJSONArray("Qualification"), QualificationSelected);
        }

        if (PassedData != null && PassedData.optString("AnnualFinancial").isEmpty()) {
            AnnualFinancialCell.setVisibility(View.GONE);
        } else {
            AnnualFinancial.ToSelectDB(PassedData.optJSONArray("AnnualFinancial"), AnnualFinancialSelected);
        }

        if (PassedData != null && PassedData.optString("TypeOFMarriage").isEmpty()) {
            TypeOFMarriageCell.setVisibility(View.GONE);
        } else {
            TypeOFMarriage.ToSelectDB(PassedData.optJSONArray("TypeOFMarriage"), TypeOFMarriageSelected);
        }

        if (PassedData != null && PassedData.optString("MarriageTypesWanted").isEmpty()) {
            MarriageTypesWantedCell.setVisibility(View.GONE);
        } else {
            MarriageTypesWanted.ToSelectDB(PassedData.optJSONArray("MarriageTypesWanted"), MarriageTypesWantedSelected);
        }

        if (PassedData != null && PassedData.optString("OnlyWhoWantShowEmails").isEmpty()) {
            OnlyWhoWantShowEmailsCell.setVisibility(View.GONE);
        } else {
            OnlyWhoWantShowEmails.ToSelectDB(PassedData.optJSONArray("OnlyWhoWantShowEmails"), OnlyWhoWantShowEmailsSelected);
        }

        if (PassedData != null && PassedData.optString("OnlyWhoWantShowMobs").isEmpty()) {
            OnlyWhoWantShowMobsCell.setVisibility(View.GONE);
        } else {
            OnlyWhoWantShowMobs.ToSelectDB(PassedData.optJSONArray("OnlyWhoWantShowMobs"), OnlyWhoWantShowMobsSelected);
        }

        if (PassedData != null && PassedData.optString("MaritalStatus").isEmpty()) {
            MaritalStatusCell.setVisibility(View.GONE);
        } else {
            MaritalStatus.ToSelectDB(PassedData.optJSONArray("MaritalStatus"), MaritalStatusSelected);
        }

        // DoWantChildren and OnlyWhoHavePIC have no row check; their spinners are filled straight
        // from PassedData whether or not the key holds an array.
        DoWantChildren.ToSelectDB(PassedData.optJSONArray("DoWantChildren"), DoWantChildrenSelected);

        OnlyWhoHavePIC.ToSelectDB(PassedData.optJSONArray("OnlyWhoHavePIC"), OnlyWhoHavePICSelected);

    }

    /**
     * Binds the spinners, the table rows that PrepareSelection may hide, the search field, the
     * search button and the scroll view to their layout ids. The section rows DeenSection,
     * StudyWorkSection and MatStatus are bound here too.
     */
    private void PreIntlization() {
        Nationality = findViewById(R.id.Nationality);
        CityName = findViewById(R.id.CityName);
        Length = findViewById(R.id.Length);
        Weight = findViewById(R.id.Weight);
        HairColor = findViewById(R.id.HairColor);
        HairType = findViewById(R.id.HairType);
        EyesColor = findViewById(R.id.EyesColor);
        SkinColor = findViewById(R.id.SkinColor);
        Health = findViewById(R.id.Health);
        DeenState = findViewById(R.id.DeenState);
        Prayer = findViewById(R.id.Prayer);
        Veil = findViewById(R.id.Veil);
        Lehya = findViewById(R.id.Lehya);
        Smoking = findViewById(R.id.Smoking);
        Listening2Music = findViewById(R.id.Listening2Music);
        Qualification = findViewById(R.id.Qualification);
        WorkField = findViewById(R.id.WorkField);
        FinancialSituation = findViewById(R.id.FinancialSituation);
        AnnualFinancial = findViewById(R.id.AnnualFinancial);
        TypeOFMarriage = findViewById(R.id.TypeOFMarriage);
        MaritalStatus = findViewById(R.id.MaritalStatus);
        MarriageTypesWanted = findViewById(R.id.MarriageTypesWanted);
        DoWantChildren = findViewById(R.id.DoWantChildren);
        OnlyWhoWantShowEmails = findViewById(R.id.OnlyWhoWantShowEmails);
        OnlyWhoWantShowMobs = findViewById(R.id.OnlyWhoWantShowMobs);
        SearchBYUserName = findViewById(R.id.SearchBYUserName);
        HairColorCell = findViewById(R.id.HairColor_R);
        HairTypeCell = findViewById(R.id.HairType_R);
        EyesColorCell = findViewById(R.id.EyesColor_R);
        SkinColorCell = findViewById(R.id.SkinColor_R);
        HealthCell = findViewById(R.id.Health_R);
        DeenStateCell = findViewById(R.id.DeenState_R);
        PrayerCell = findViewById(R.id.Prayer_R);
        VeilCell = findViewById(R.id.Veil_R);
        LehyaCell = findViewById(R.id.Lehya_R);
        SmokingCell = findViewById(R.id.Smoking_R);
        Listening2MusicCell = findViewById(R.id.Listening2Music_R);
        QualificationCell = findViewById(R.id.Qualification_R);
        WorkFieldCell = findViewById(R.id.WorkField_R);
        FinancialSituationCell = findViewById(R.id.FinancialSituation_R);
        AnnualFinancialCell = findViewById(R.id.AnnualFinancial_R);
        TypeOFMarriageCell = findViewById(R.id.TypeOFMarriage_R);
        MaritalStatusCell = findViewById(R.id.MaritalStatus_R);
        ReligionIDCell = findViewById(R.id.ReligionID_R);
        ReligionID = findViewById(R.id.ReligionID);
        OnlyWhoWantShowEmailsCell = findViewById(R.id.OnlyWhoWantShowEmails_R);
        OnlyWhoWantShowMobsCell = findViewById(R.id.OnlyWhoWantShowMobs_R);
        MarriageTypesWantedCell = findViewById(R.id.MarriageTypesWanted_R);
        DeenSection = findViewById(R.id.DeenSection);
        StudyWorkSection = findViewById(R.id.StudyWorkSection);
        MatStatus = findViewById(R.id.MatStatus);

        OrderBy = findViewById(R.id.OrderBy);
        CountryID = findViewById(R.id.CountryID);
        DoSearch_AdvSearch = findViewById(R.id.DoSearch_AdvSearch);
        Age1 = findViewById(R.id.Age1);
        Age2 = findViewById(R.id.Age2);
        OnlyWhoHavePIC = findViewById(R.id.OnlyWhoHavePIC);
        ScrollView01 = findViewById(R.id.ScrollView01);

        // Touching the scroll view asks it to take focus from the touch, which moves focus off the
        // user-name EditText. Returning false leaves the event unconsumed, so the view still
        // scrolls.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

    }

    /**
     * Gathers each spinner's SelectedValue, plus the user-name text, into a map whose keys match
     * the ones PrepareSelection reads back.
     */
    private void DoSearch() {
        HashMap<String, String> json = new HashMap<>();
        json.put("CountryID", CountryID.SelectedValue);
        json.put("CityName", CityName.SelectedValue);
        json.put("Nationality", Nationality.SelectedValue);
        json.put("Age1", Age1.SelectedValue);
        json.put("Age2", Age2.SelectedValue);
        json.put("Length", Length.SelectedValue);
        json.put("Weight", Weight.SelectedValue);
        json.put("HairType", HairType.SelectedValue);
        json.put("HairColor", HairColor.SelectedValue);
        json.put("EyesColor", EyesColor.SelectedValue);
        json.put("SkinColor", SkinColor.SelectedValue);
        json.put("Health", Health.SelectedValue);
        json.put("DeenState", DeenState.SelectedValue);
        json.put("Prayer", Prayer.SelectedValue);
        json.put("Lehya", Lehya.SelectedValue);
        json.put("Veil", Veil.SelectedValue);
        json.put("Smoking", Smoking.SelectedValue);
        json.put("ReligionID", ReligionID.SelectedValue);
        // The same typed text is sent under two keys, "SearchBYUserName" and "UNameTXT"; both
        // carry identical values.
        json.put("SearchBYUserName", SearchBYUserName.getText().toString());
        json.put("UNameTXT", SearchBYUserName.getText().toString());
        json.put("Listening2Music", Listening2Music.SelectedValue);
        json.put("Qualification", Qualification.SelectedValue);
        json.put("WorkField", WorkField.SelectedValue);
        json.put("FinancialSituation", FinancialSituation.SelectedValue);
        json.put("AnnualFinancial", AnnualFinancial.SelectedValue);
        json.put("MaritalStatus", MaritalStatus.SelectedValue);
        json.put("DoWantChildren", DoWantChildren.SelectedValue);
        json.put("OnlyWhoHavePIC", OnlyWhoHavePIC.SelectedValue);
        json.put("OnlyWhoWantShowEmails", OnlyWhoWantShowEmails.SelectedValue);
        json.put("OnlyWhoWantShowMobs", OnlyWhoWantShowMobs.SelectedValue);
        json.put("Ord", OrderBy.SelectedValue);
        json.put("TypeOFMarriage", TypeOFMarriage.SelectedValue);
        json.put("Nationality", Nationality.SelectedValue);
        json.put("MarriageTypesWanted", MarriageTypesWanted.SelectedValue);

        // The JSONObject(Map) constructor turns each map entry into a string field. One JSON
        // string therefore serves both as the saved options and as the search payload.
        JSONObject srcJson = new JSONObject(json);

        // Saving before the launch means the next PrepareSelection, on a later onCreate of this
        // screen, preselects these choices. Pull-to-refresh removes the saved options again.
        MyPreferenceManager.putString(this, "AdvSearchOptions", srcJson.toString());

        Intent i = new Intent(SearchAdvanced.this, SearchResult.class);
        // SearchResult receives the filters as a string extra under "POSTData", not as separate
        // extras.
        i.putExtra("POSTData", srcJson.toString());
        startActivity(i);
    }

    /**
     * Returns true for every item, so every menu selection is reported as handled, even though
     * only the toolbar home button has an action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Goes back, then clears the shared block on MyApplication. Without fresh data there,
            // a later launch of this screen fails the check in onCreate and is sent to Start.
            onBackPressed();
            ((MyApplication) getApplicationContext()).setBigData(null);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.onCreate becomes the base context, so getString and
        // layout inflation in this activity resolve resources through it.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

}
