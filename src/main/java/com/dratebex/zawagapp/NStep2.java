/*
 * Shows and saves a member's personal-details form. On creation it binds the views, then sends an
 * empty request through UsersModel.NUserStep2. The reply fills each spinner with the saved value
 * or a default, hides rows whose option list is absent, and builds one switch per wanted marriage
 * type plus the accepted-countries list. SendForm reads every field into a map, checks that no
 * spinner holds "-1", that Nationality is set, and that a marriage type is chosen when that row is
 * shown, then sends the map through the same NUserStep2 call. ComeFromStep1 decides how back
 * presses and a successful save behave, and PreIntlization must run before the first reply arrives
 * because the callback uses the views it binds.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves two flows: editing an existing profile, and the second registration step when
 * the intent carries ComeFromStep1 = "1".
 */
public class NStep2 extends AppCompatActivity {
    private CustomSearchableSpinner Nationality, CityName;
    private Button SendBTN;
    private EditText FullName;
    /**
     * Each CustomSpinner exposes SelectedValue, which SendForm sends as is; "-1" there counts as a
     * missing required choice.
     */
    private CustomSpinner Length, Weight, HairColor, HairType, EyesColor, SkinColor, Health, DeenState, Prayer, Veil, Lehya, Smoking, Listening2Music, Qualification, WorkField, FinancialSituation, AnnualFinancial;
    private CustomSpinner TypeOFMarriage, MaritalStatus, NumberOFChildren, DoWantChildren, AcceptSMS, EmailMeForNewUsers;
    private EditText MoreAboutOther, MoreAboutMe;
    private ScrollView ScrollView01;
    /**
     * Each Cell is the TableRow that wraps a field's label and value, so hiding it removes the
     * whole field from the form.
     */
    private TableRow HairTypeCell, HairColorCell, EyesColorCell, SkinColorCell, HealthCell, DeenStateCell, PrayerCell, VeilCell, LehyaCell, SmokingCell, Listening2MusicCell, QualificationCell, WorkFieldCell, FinancialSituationCell, AnnualFinancialCell;
    private TableRow TypeOFMarriageCell, MaritalStatusCell, NumberOFChildrenCell, DoWantChildrenCell, MarriageTypesWantedCell, FullNameCell, CityNameCell, AcceptSMSCell, EmailMeForNewUsersCell;
    /**
     * DeenSection, StudyWorkSection and MatStatus are section rows: the first two are hidden when
     * all their fields are hidden, and MatStatus is the scroll target when no marriage type is
     * chosen.
     */
    private TableRow AcceptedCounCell, DeenSection, StudyWorkSection, MatStatus;
    private TableRow MoreAboutMeSection, MpreAboutOtherSection, NotSectionBar;
    /**
     * Set to true only when the reply has no MarriageTypesWanted list; SendForm then skips the
     * rule that at least one marriage type must be switched on.
     */
    boolean MarriageTypesWantedCellIsHiddenCheck = false;
    /**
     * Bound to the same view id as searchMultiSpinnerUnlimited, so both names refer to one widget.
     */
    private MultiSpinnerSearch AcceptedCoun;
    public Bundle ReceivedExtra;
    /**
     * Keys of the switched-on marriage-type switches. It is seeded from the saved profile, changed
     * by each switch listener, and joined with commas in SendForm.
     */
    private List<String> MarriageTypesWantedSelectedArr = new ArrayList<>();
    /**
     * Rebuilt on every multi-spinner selection as a comma-terminated id list, such as "3,7,";
     * SendForm builds its own list from listArray1 instead.
     */
    private String SelectedCountries = "";
    private MultiSpinnerSearch searchMultiSpinnerUnlimited;
    /**
     * The two lengths start at 100 and are overwritten from the reply. If a key is absent, optInt
     * yields 0 and the text box then accepts no characters. ComeFromStep1 becomes 1 only in the
     * registration flow.
     */
    private int UsersMaxAboutMeNum = 100, UsersMaxAboutOtherNum = 100, ComeFromStep1 = 0;
    private ConstraintLayout rl;
    /**
     * Items of the accepted-countries multi-spinner. Index 0 is always the "all countries" item
     * with id 0, and one item per country from ListFlags follows it; SendForm reads the isSelected
     * flags.
     */
    private List<KeyPairBoolData> listArray1 = new ArrayList<>();
    /**
     * Loading overlay drawn over the root ConstraintLayout, shown during each server call and
     * hidden when its callback starts.
     */
    private LoadingAnimation LAC;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    /**
     * Kept in a field so onDestroy can cancel a result toast that is still showing.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before PreIntlization and the findViewById calls below, or they
        // find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2);
        gnClass = new GeneralFunctions(this);

        // Sets up the custom toolbar with the personal-details title. It uses a separate
        // GeneralFunctions instance from gnClass.
        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.personal_det));

        // Binds every field and attaches the focus and touch listeners. The server callback below
        // writes to these fields, so this call must come first.
        PreIntlization();
        ReceivedExtra = getIntent().getExtras();
        // Only the exact string "1" under ComeFromStep1 selects the registration flow. In both
        // branches the action bar is shown without a title; only the up arrow differs, hidden in
        // the registration flow.
        if (ReceivedExtra != null && ReceivedExtra.getString("ComeFromStep1").equals("1")) {
            ComeFromStep1 = 1;
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // GenModelClass checks the login state of every server reply in this activity.
        GenModelClass = new GeneralModel(this);
        searchMultiSpinnerUnlimited = findViewById(R.id.AllowedCountries_Value_NStep2);
        rl = findViewById(R.id.NUser2_HolderConstraint);
        // The overlay is attached to rl, so rl must be bound before this call.
        LAC = LoadingAnimation.getInstance(rl);

        // Container that receives one inflated switch row per marriage type in the reply.
        LinearLayout MarriageTypesWanted_Holder = findViewById(R.id.MarriageTypesWanted_Holder);
        SendBTN = findViewById(R.id.SendBTN_NStep2);

        SendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PreventDubelClick returns true the tap is dropped, so a quick second tap
                // does not call SendForm again.
                if (gnClass.PreventDubelClick()) return;
                SendForm();
            }
        });

        final UsersModel UModelClass = new UsersModel(this);
        // An empty parameter map is sent here. The reply supplies UserData and every option list
        // read below, and SendForm later reuses the same call with filled values.
        LAC.LoadingShow(true, false);
        UModelClass.NUserStep2(new HashMap<String, String>(), new ServerCallback() {
            @Override
            public void onSuccess(String Response, JSONObject obj_Response) {
                LAC.LoadingHide();
                // If the login check fails, the callback stops before touching any view; the
                // passed Callable closes this screen with finish().
                if (!GenModelClass.KeepLoginedCheck(Response, NStep2.this, obj_Response, new Callable<Void>() {
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                }))
                    return;

                // UserData can be null, so every read from it below is guarded and falls back to a
                // default.
                JSONObject UserData = obj_Response.optJSONObject("UserData");

                //--- Accepted Countries
                PrepareAcceptedCountries(obj_Response);

                //--- Nationality
                String Nati_DAT = "";
                // CountryID is only a fallback: a non-empty Nationality overrides it. For example,
                // CountryID "12" with Nationality "" selects 12, and CountryID "12" with
                // Nationality "5" selects 5.
                if (UserData != null && !UserData.optString("CountryID").isEmpty()) {
                    Nati_DAT = UserData.optString("CountryID");
                }

                if (UserData != null && !UserData.optString("Nationality").isEmpty()) {
                    Nati_DAT = UserData.optString("Nationality");
                }
                // Nationality picks from the same ListFlags list that PrepareAcceptedCountries
                // turned into country items.
                Nationality.ToSelectDB(obj_Response.optJSONArray("ListFlags"), Nati_DAT);

                //--- FullName
                if (obj_Response.optString("UsersHideFullName").equals("1")) {
                    FullNameCell.setVisibility(View.GONE);
                } else if (UserData != null) {
                    FullName.setText(UserData.optString("FullName"));
                }

                //--- CityName Array PrepareArray
                String CityName_DAT = "";
                if (UserData != null && !UserData.optString("CityName").isEmpty()) {
                    CityName_DAT = UserData.optString("CityName");
                }
                // An empty ListCities array hides the city row and leaves the city spinner
                // unfilled.
                if (obj_Response.optJSONArray("ListCities").length() <= 0) {
                    CityNameCell.setVisibility(View.GONE);
                } else {
                    CityName.ToSelectDB(obj_Response.optJSONArray("ListCities"), CityName_DAT);
                }


                //--- Length Array PrepareArray
                String Length_DAT = "160";
                if (UserData != null && !UserData.optString("Length").isEmpty()) {
                    Length_DAT = UserData.optString("Length");
                }
                // Builds a single object whose keys "120" to "250" map to labels such as "170 cm",
                // wrapped in a one-element array as ToSelect takes it. ToSelect is used for lists
                // built here, ToSelectDB for lists from the reply.
                JSONArray LengthArray = new JSONArray();
                JSONObject LengthOBJ = new JSONObject();
                for (int i = 120; i <= 250; i++) {
                    try {
                        LengthOBJ.put(String.valueOf(i), i + " " + getString(R.string.cm));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LengthArray.put(LengthOBJ);
                Length.ToSelect(LengthArray, Length_DAT);

                //--- Weight Array PrepareArray
                String Weight_DAT = "85";
                if (gnClass.UserInfo().optString("Sex").equals("2")) {
                    Weight_DAT = "60";
                }
                if (UserData != null && !UserData.optString("Weight").isEmpty()) {
                    Weight_DAT = UserData.optString("Weight");
                }
                JSONArray WeightArray = new JSONArray();
                JSONObject WeightOBJ = new JSONObject();
                // Offers 30 to 200 kg, keyed by the number as a string, for example "75" → "75
                // kg".
                for (int i = 30; i <= 200; i++) {
                    try {
                        WeightOBJ.put(String.valueOf(i), i + " " + getString(R.string.kg));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                WeightArray.put(WeightOBJ);
                Weight.ToSelect(WeightArray, Weight_DAT);

                //--- HairType Array PrepareArray
                String HairType_DAT = "";
                if (UserData != null && !UserData.optString("HairType").isEmpty()) {
                    HairType_DAT = UserData.optString("HairType");
                }
                // The row is hidden when optString gives "", which means the key is missing or
                // holds an empty string. An empty JSON array renders as "[]", which is not empty,
                // so it keeps the row visible.
                if (obj_Response.optString("HairType").isEmpty()) {
                    HairTypeCell.setVisibility(View.GONE);
                } else {
                    HairType.ToSelectDB(obj_Response.optJSONArray("HairType"), HairType_DAT);
                }

                //--- EyesColor Array PrepareArray
                String EyesColor_DAT = "";
                if (UserData != null && !UserData.optString("EyesColor").isEmpty()) {
                    EyesColor_DAT = UserData.optString("EyesColor");
                }
                if (obj_Response.optString("EyesColor").isEmpty()) {
                    EyesColorCell.setVisibility(View.GONE);
                } else {
                    EyesColor.ToSelectDB(obj_Response.optJSONArray("EyesColor"), EyesColor_DAT);
                }

                //--- SkinColor Array PrepareArray
                String SkinColor_DAT = "";
                if (UserData != null && !UserData.optString("SkinColor").isEmpty()) {
                    SkinColor_DAT = UserData.optString("SkinColor");
                }
                if (obj_Response.optString("SkinColor").isEmpty()) {
                    SkinColorCell.setVisibility(View.GONE);
                } else {
                    SkinColor.ToSelectDB(obj_Response.optJSONArray("SkinColor"), SkinColor_DAT);
                }

                //--- Health Array PrepareArray
                String Health_DAT = "";
                if (UserData != null && !UserData.optString("Health").isEmpty()) {
                    Health_DAT = UserData.optString("Health");
                }
                if (obj_Response.optString("Health").isEmpty()) {
                    HealthCell.setVisibility(View.GONE);
                } else {
                    Health.ToSelectDB(obj_Response.optJSONArray("Health"), Health_DAT);
                }

                //--- DeenState Array PrepareArray
                String DeenState_DAT = "";
                if (UserData != null && !UserData.optString("DeenState").isEmpty()) {
                    DeenState_DAT = UserData.optString("DeenState");
                }
                if (obj_Response.optString("DeenState").isEmpty()) {
                    DeenStateCell.setVisibility(View.GONE);
                } else {
                    DeenState.ToSelectDB(obj_Response.optJSONArray("DeenState"), DeenState_DAT);
                }

                //--- Prayer Array PrepareArray
                String Prayer_DAT = "";
                if (UserData != null && !UserData.optString("Prayer").isEmpty()) {
                    Prayer_DAT = UserData.optString("Prayer");
                }
                if (obj_Response.optString("Prayer").isEmpty()) {
                    PrayerCell.setVisibility(View.GONE);
                } else {
                    Prayer.ToSelectDB(obj_Response.optJSONArray("Prayer"), Prayer_DAT);
                }

                //--- Lehya Array PrepareArray
                String Lehya_DAT = "";
                if (UserData != null && !UserData.optString("Lehya").isEmpty()) {
                    Lehya_DAT = UserData.optString("Lehya");
                }
                if (obj_Response.optString("Lehya").isEmpty()) {
                    LehyaCell.setVisibility(View.GONE);
                } else {
                    Lehya.ToSelectDB(obj_Response.optJSONArray("Lehya"), Lehya_DAT);
                }

                //--- Veil Array PrepareArray
                String Veil_DAT = "";
                if (UserData != null && !UserData.optString("Veil").isEmpty()) {
                    Veil_DAT = UserData.optString("Veil");
                }
                if (obj_Response.optString("Veil").isEmpty()) {
                    VeilCell.setVisibility(View.GONE);
                } else {
                    Veil.ToSelectDB(obj_Response.optJSONArray("Veil"), Veil_DAT);
                }

                //--- Smoking Array PrepareArray
                String Smoking_DAT = "";
                if (UserData != null && !UserData.optString("Smoking").isEmpty()) {
                    Smoking_DAT = UserData.optString("Smoking");
                }
                if (obj_Response.optString("Smoking").isEmpty()) {
                    SmokingCell.setVisibility(View.GONE);
                } else {
                    Smoking.ToSelectDB(obj_Response.optJSONArray("Smoking"), Smoking_DAT);
                }

                //--- Listening2Music Array PrepareArray
                String Listening2Music_DAT = "";
                if (UserData != null && !UserData.optString("Listening2Music").isEmpty()) {
                    Listening2Music_DAT = UserData.optString("Listening2Music");
                }
                if (obj_Response.optString("Listening2Music").isEmpty()) {
                    Listening2MusicCell.setVisibility(View.GONE);
                } else {
                    Listening2Music.ToSelectDB(obj_Response.optJSONArray("Listening2Music"), Listening2Music_DAT);
                }

                //--- HairColor Array PrepareArray
                String HairColor_DAT = "";
                if (UserData != null && !UserData.optString("HairColor").isEmpty()) {
                    HairColor_DAT = UserData.optString("HairColor");
                }
                if (obj_Response.optString("HairColor").isEmpty()) {
                    HairColorCell.setVisibility(View.GONE);
                } else {
                    HairColor.ToSelectDB(obj_Response.optJSONArray("HairColor"), HairColor_DAT);
                }

                //--- Qualification Array PrepareArray
                String Qualification_DAT = "";
                if (UserData != null && !UserData.optString("Qualification").isEmpty()) {
                    Qualification_DAT = UserData.optString("Qualification");
                }
                if (obj_Response.optString("Qualification").isEmpty()) {
                    QualificationCell.setVisibility(View.GONE);
                } else {
                    Qualification.ToSelectDB(obj_Response.optJSONArray("Qualification"), Qualification_DAT);
                }

                //--- WorkField Array PrepareArray
                String WorkField_DAT = "";
                if (UserData != null && !UserData.optString("WorkField").isEmpty()) {
                    WorkField_DAT = UserData.optString("WorkField");
                }
                if (obj_Response.optString("WorkField").isEmpty()) {
                    WorkFieldCell.setVisibility(View.GONE);
                } else {
                    WorkField.ToSelectDB(obj_Response.optJSONArray("WorkField"), WorkField_DAT);
                }

                //--- FinancialSituation Array PrepareArray
                String FinancialSituation_DAT = "";
                if (UserData != null && !UserData.optString("FinancialSituation").isEmpty()) {
                    FinancialSituation_DAT = UserData.optString("FinancialSituation");
                }
                if (obj_Response.optString("FinancialSituation").isEmpty()) {
                    FinancialSituationCell.setVisibility(View.GONE);
                } else {
                    FinancialSituation.ToSelectDB(obj_Response.optJSONArray("FinancialSituation"), FinancialSituation_DAT);
                }

                //--- AnnualFinancial Array PrepareArray
                String AnnualFinancial_DAT = "";
                if (UserData != null && !UserData.optString("AnnualFinancial").isEmpty()) {
                    AnnualFinancial_DAT = UserData.optString("AnnualFinancial");
                }
                if (obj_Response.optString("AnnualFinancial").isEmpty()) {
                    AnnualFinancialCell.setVisibility(View.GONE);
                } else {
                    AnnualFinancial.ToSelectDB(obj_Response.optJSONArray("AnnualFinancial"), AnnualFinancial_DAT);
                }

                //--- TypeOFMarriage Array PrepareArray
                String TypeOFMarriage_DAT = "";
                if (UserData != null && !UserData.optString("TypeOFMarriage").isEmpty()) {
                    TypeOFMarriage_DAT = UserData.optString("TypeOFMarriage");
                }
                if (obj_Response.optString("TypeOFMarriage").isEmpty()) {
                    TypeOFMarriageCell.setVisibility(View.GONE);
                } else {
                    TypeOFMarriage.ToSelectDB(obj_Response.optJSONArray("TypeOFMarriage"), TypeOFMarriage_DAT);
                }

                //--- MaritalStatus Array PrepareArray
                String MaritalStatus_DAT = "";
                if (UserData != null && !UserData.optString("MaritalStatus").isEmpty()) {
                    MaritalStatus_DAT = UserData.optString("MaritalStatus");
                }
                if (obj_Response.optString("MaritalStatus").isEmpty()) {
                    MaritalStatusCell.setVisibility(View.GONE);
                } else {
                    MaritalStatus.ToSelectDB(obj_Response.optJSONArray("MaritalStatus"), MaritalStatus_DAT);
                }

                //--- DoWantChildren Array PrepareArray
                String DoWantChildren_DAT = "";
                if (UserData != null && !UserData.optString("DoWantChildren").isEmpty()) {
                    DoWantChildren_DAT = UserData.optString("DoWantChildren");
                }
                if (obj_Response.optString("DoWantChildren").isEmpty()) {
                    DoWantChildrenCell.setVisibility(View.GONE);
                } else {
                    DoWantChildren.ToSelectDB(obj_Response.optJSONArray("DoWantChildren"), DoWantChildren_DAT);
                }

                //--- NumberOFChildren Array PrepareArray
                String NumberOFChildren_DAT = "0";
                if (UserData != null && !UserData.optString("NumberOFChildren").isEmpty()) {
                    NumberOFChildren_DAT = UserData.optString("NumberOFChildren");
                }
                JSONArray NumberOFChildrenArray = new JSONArray();
                JSONObject NumberOFChildrenOBJ = new JSONObject();
                // Key "0" gets the "not have" label and keys "1" to "15" read as "n kids", for
                // example "3" → "3 " followed by the kids label.
                for (int i = 0; i <= 15; i++) {
                    try {
                        if (i == 0) {
                            NumberOFChildrenOBJ.put(String.valueOf(i), getString(R.string.not_have));
                        } else {
                            NumberOFChildrenOBJ.put(String.valueOf(i), i + " " + getString(R.string.kids_space));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                NumberOFChildrenArray.put(NumberOFChildrenOBJ);
                NumberOFChildren.ToSelect(NumberOFChildrenArray, NumberOFChildren_DAT);

                //--- MarriageTypesWanted switches
                String[] UserMarriageTypes;
                // The saved types arrive as one comma-separated string; for example "2,5" splits
                // to ["2","5"]. An empty string splits to [""], which matches no real key.
                if (UserData != null) {
                    UserMarriageTypes = UserData.optString("MarriageTypesWanted").split(",");
                } else {
                    UserMarriageTypes = new String[0];
                }
                // Switches are built only when the reply has a non-empty MarriageTypesWanted
                // array; otherwise the row is hidden and the selection rule is switched off.
                if (obj_Response.optJSONArray("MarriageTypesWanted") != null && obj_Response.optJSONArray("MarriageTypesWanted").length() > 0) {

                    MarriageTypesWantedCell.setVisibility(View.VISIBLE);
                    MarriageTypesWantedCellIsHiddenCheck = false;

                    final JSONArray MarriageTypesArray = obj_Response.optJSONArray("MarriageTypesWanted");
                    for (int i = 0; i < MarriageTypesArray.length(); i++) {

                        // Inflated with attachToRoot false so the row can be filled and wired
                        // first, then added to the holder at the end of the loop.
                        View switch_view = getLayoutInflater().inflate(R.layout.marriagetypeswanted_switch_nstep2, MarriageTypesWanted_Holder, false);

                        Switch SwitchView = switch_view.findViewById(R.id.sdimpleSwitch);
                        TextView MarriageName = switch_view.findViewById(R.id.Switch_TXT);

                        final JSONObject MarriageTypeObj = MarriageTypesArray.optJSONObject(i);
                        // Each array element is expected to be a one-key object of id → label.
                        // With more keys, the label and tag end up as the last key, while every
                        // matching key is still added to the selection list.
                        Iterator<String> iteratorObj = MarriageTypeObj.keys();
                        while (iteratorObj.hasNext()) {
                            String jsonArrayKey = iteratorObj.next();

                            MarriageName.setText(MarriageTypeObj.optString(jsonArrayKey));
                            SwitchView.setTag(jsonArrayKey);

                            // The switch is checked here before its listener is attached, so the
                            // listener does not add this key a second time.
                            if (Arrays.asList(UserMarriageTypes).contains(jsonArrayKey)) {
                                SwitchView.setChecked(true);
                                MarriageTypesWantedSelectedArr.add(jsonArrayKey);
                            }
                        }

                        // The tag holds the type id, so one listener works for every switch.
                        // Switching on appends the id; switching off removes it.
                        SwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    MarriageTypesWantedSelectedArr.add(String.valueOf(buttonView.getTag()));
                                } else {
                                    // remove(Object) drops only the first match, so this loop
                                    // takes out repeated copies of the id as well.
                                    for (int i = 0; i < MarriageTypesWantedSelectedArr.size(); i++) {
                                        MarriageTypesWantedSelectedArr.remove(String.valueOf(buttonView.getTag()));
                                    }
                                }

                            }
                        });

                        MarriageTypesWanted_Holder.addView(switch_view);

                    }
                } else {
                    MarriageTypesWantedCell.setVisibility(View.GONE);
                    MarriageTypesWantedCellIsHiddenCheck = true;
                }

                //--- UsersHideAcceptedCountries
                if (obj_Response.optString("UsersHideAcceptedCountries").equals("1")) {
                    AcceptedCounCell.setVisibility(View.GONE);
                }

                //--- MoreAboutMe and MoreAboutOther
                if (UserData != null) {
                    MoreAboutMe.setText(UserData.optString("MoreAboutMe"));
                    MoreAboutOther.setText(UserData.optString("MoreAboutOther"));
                }
                // The server limits replace the defaults of 100 before the LengthFilters are
                // installed, so typed text is cut off at those lengths.
                UsersMaxAboutOtherNum = obj_Response.optInt("UsersMaxAboutOtherNum");
                UsersMaxAboutMeNum = obj_Response.optInt("UsersMaxAboutMeNum");
                MoreAboutOther.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UsersMaxAboutOtherNum)});
                MoreAboutMe.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UsersMaxAboutMeNum)});

                // AcceptSMS defaults to "1". If BeforeUpdateLen is above 0, the saved value is
                // kept and both notification rows and their bar are hidden. Otherwise
                // ShowAcceptSMS "0" hides only the SMS row.
                String AcceptSMS_DAT = "1";
                if (UserData != null && obj_Response.optInt("BeforeUpdateLen") > 0) {
                    AcceptSMS_DAT = UserData.optString("AcceptSMS");
                    AcceptSMSCell.setVisibility(View.GONE);
                    EmailMeForNewUsersCell.setVisibility(View.GONE);
                    NotSectionBar.setVisibility(View.GONE);
                } else {
                    //--- ShowAcceptSMS / Accept SMS and Email From Users
                    if (obj_Response.optString("ShowAcceptSMS").equals("0")) {
                        AcceptSMSCell.setVisibility(View.GONE);
                    } else {
                        AcceptSMSCell.setVisibility(View.VISIBLE);
                    }
                }

                //*********** AcceptSMS ARRAYS
                try {
                    // Both notification spinners use a "1" = yes, "0" = no map. EmailMeForNewUsers
                    // always starts at "1" and is not read from UserData.
                    JSONObject AcceptSMSOBJ = new JSONObject();
                    AcceptSMSOBJ.put("1", getString(R.string.yes));
                    AcceptSMSOBJ.put("0", getString(R.string.no));
                    JSONArray AcceptSMSArray = new JSONArray();
                    AcceptSMSArray.put(AcceptSMSOBJ);
                    AcceptSMS.ToSelect(AcceptSMSArray, AcceptSMS_DAT);

                    JSONObject EmailMeForNewUsersOBJ = new JSONObject();
                    EmailMeForNewUsersOBJ.put("1", getString(R.string.yes));
                    EmailMeForNewUsersOBJ.put("0", getString(R.string.no));
                    JSONArray EmailMeForNewUsersArray = new JSONArray();
                    EmailMeForNewUsersArray.put(EmailMeForNewUsersOBJ);
                    EmailMeForNewUsers.ToSelect(EmailMeForNewUsersArray, "1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //*********** Hide Empty Sections
                if (DeenStateCell.getVisibility() == View.GONE && PrayerCell.getVisibility() == View.GONE && ((gnClass.UserInfo().optString("Sex").equals("1") && LehyaCell.getVisibility() == View.GONE) || (gnClass.UserInfo().optString("Sex").equals("2") && VeilCell.getVisibility() == View.GONE)) && SmokingCell.getVisibility() == View.GONE && Listening2MusicCell.getVisibility() == View.GONE) {
                    DeenSection.setVisibility(View.GONE);
                }
                // StudyWorkSection is hidden only when all four of its rows are hidden.
                if (QualificationCell.getVisibility() == View.GONE && WorkFieldCell.getVisibility() == View.GONE && FinancialSituationCell.getVisibility() == View.GONE && AnnualFinancialCell.getVisibility() == View.GONE) {
                    StudyWorkSection.setVisibility(View.GONE);
                }
            }
        });

        // Runs each time the user confirms a country selection: it resets the spinner's one-line
        // title and rebuilds SelectedCountries.
        searchMultiSpinnerUnlimited.setItems(listArray1, new MultiSpinnerListener() {
            public void onItemsSelected(List<KeyPairBoolData> items) {
                String SpenerTitle;
                // Index 0 is the "all countries" item, so the title reads "all countries" when it
                // is selected or when the list is empty.
                if (items.isEmpty() || items.get(0).isSelected()) {
                    SpenerTitle = getString(R.string.all_countries);
                } else {
                    SpenerTitle = getString(R.string.selected_countries);
                }

                ArrayAdapter<String> adapterT = new ArrayAdapter<>(NStep2.this, com.androidbuts.multispinnerfilter.R.layout.textview_for_spinner, new String[]{SpenerTitle});
                searchMultiSpinnerUnlimited.setAdapter(adapterT);

                SelectedCountries = "";
                // For example, countries 3 and 7 selected give "3,7,", with a trailing comma.
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).isSelected()) {
                        SelectedCountries += items.get(j).getId() + ",";
                    }
                }
            }
        });
    }

    /**
     * Every view lookup runs here, once per creation, before the server reply can reach any field.
     */
    private void PreIntlization() {
        // The same multi-spinner view as searchMultiSpinnerUnlimited, which onCreate binds again.
        AcceptedCoun = findViewById(R.id.AllowedCountries_Value_NStep2);
        AcceptedCounCell = findViewById(R.id.AllowedCountries_Text_NStep2);
        FullName = findViewById(R.id.FullName_Value_NStep2);

        AcceptSMS = findViewById(R.id.AcceptSMS_Value_NStep2);
        EmailMeForNewUsers = findViewById(R.id.EmailMeForNewUsers_Value_NStep2);
        AcceptSMSCell = findViewById(R.id.AcceptSMS_Text_NStep2);
        EmailMeForNewUsersCell = findViewById(R.id.EmailMeForNewUsers_Text_NStep2);

        Nationality = findViewById(R.id.Nationality_Value_NStep2);
        CityName = findViewById(R.id.CityName_Value_NStep2);
        Length = findViewById(R.id.Length_Value_NStep2);
        Weight = findViewById(R.id.Weight_Value_NStep2);
        HairColor = findViewById(R.id.HairColor_Value_NStep2);
        HairType = findViewById(R.id.HairType_Value_NStep2);
        EyesColor = findViewById(R.id.EyesColor_Value_NStep2);
        SkinColor = findViewById(R.id.SkinColor_Value_NStep2);
        Health = findViewById(R.id.Health_Value_NStep2);
        DeenState = findViewById(R.id.DeenState_Value_NStep2);
        Prayer = findViewById(R.id.Prayer_Value_NStep2);
        Veil = findViewById(R.id.Veil_Value_NStep2);
        Lehya = findViewById(R.id.Lehya_Value_NStep2);
        Smoking = findViewById(R.id.Smoking_Value_NStep2);
        Listening2Music = findViewById(R.id.Listening2Music_Value_NStep2);
        Qualification = findViewById(R.id.Qualification_Value_NStep2);
        WorkField = findViewById(R.id.WorkField_Value_NStep2);
        FinancialSituation = findViewById(R.id.FinancialSituation_Value_NStep2);
        AnnualFinancial = findViewById(R.id.AnnualFinancial_Value_NStep2);
        TypeOFMarriage = findViewById(R.id.TypeOFMarriage_Value_NStep2);
        MaritalStatus = findViewById(R.id.MaritalStatus_Value_NStep2);
        NumberOFChildren = findViewById(R.id.NumberOFChildrenCell_Value_NStep2);
        DoWantChildren = findViewById(R.id.DoWantChildrenCell_Value_NStep2);

        MoreAboutOther = findViewById(R.id.MoreAboutOther_Value_NStep2);
        MoreAboutMe = findViewById(R.id.MoreAboutMe_Value_NStep2);

        // Each field has a Value view and a Text row; the rows are what the server callback hides.
        FullNameCell = findViewById(R.id.FullName_Text_NStep2);
        HairColorCell = findViewById(R.id.HairColor_Text_NStep2);
        HairTypeCell = findViewById(R.id.HairType_Text_NStep2);
        EyesColorCell = findViewById(R.id.EyesColor_Text_NStep2);
        SkinColorCell = findViewById(R.id.SkinColor_Text_NStep2);
        HealthCell = findViewById(R.id.Health_Text_NStep2);
        DeenStateCell = findViewById(R.id.DeenState_Text_NStep2);
        PrayerCell = findViewById(R.id.Prayer_Text_NStep2);
        VeilCell = findViewById(R.id.Veil_Text_NStep2);
        LehyaCell = findViewById(R.id.Lehya_Text_NStep2);
        SmokingCell = findViewById(R.id.Smoking_Text_NStep2);
        Listening2MusicCell = findViewById(R.id.Listening2Music_Text_NStep2);
        QualificationCell = findViewById(R.id.Qualification_Text_NStep2);
        WorkFieldCell = findViewById(R.id.WorkField_Text_NStep2);
        FinancialSituationCell = findViewById(R.id.FinancialSituation_Text_NStep2);
        AnnualFinancialCell = findViewById(R.id.AnnualFinancial_Text_NStep2);
        TypeOFMarriageCell = findViewById(R.id.TypeOFMarriage_Text_NStep2);
        MaritalStatusCell = findViewById(R.id.MaritalStatus_Text_NStep2);
        NumberOFChildrenCell = findViewById(R.id.NumberOFChildrenCell_Text_NStep2);
        DoWantChildrenCell = findViewById(R.id.DoWantChildrenCell_Text_NStep2);
        MarriageTypesWantedCell = findViewById(R.id.MarriageTypesWanted_Text_NStep2);

        DeenSection = findViewById(R.id.DeenSection);
        StudyWorkSection = findViewById(R.id.StudyWorkSection);
        MatStatus = findViewById(R.id.MatStatus);

        MoreAboutMeSection = findViewById(R.id.MoreAboutMe_Row1_NStep2);
        MpreAboutOtherSection = findViewById(R.id.MoreAboutOther_Row1_NStep2);

        CityNameCell = findViewById(R.id.CityName_Text_NStep2);
        NotSectionBar = findViewById(R.id.Notifications_Text_NStep2);

        //*************** ScrollView *********
        ScrollView01 = findViewById(R.id.ScrollView01);
        // Touching the scroll area moves focus to it, so a focused text box loses focus and its
        // listener closes the keyboard. Returning false lets the ScrollView still handle the
        // scroll.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();

                return false;
            }
        });

        //*************** Hide keyboard when text fields lose focus *********
        FullName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        MoreAboutMe.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        MoreAboutOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });
    }

    //function to PrepareAcceptedCountries
    public void PrepareAcceptedCountries(JSONObject obj_response) {
        JSONObject UserData = obj_response.optJSONObject("UserData");

        // Starts empty so that, without UserData, every check below treats the user as accepting
        // all countries.
        JSONArray AcceptedCountry = new JSONArray();
        if (UserData != null) {
            AcceptedCountry = UserData.optJSONArray("AcceptedCoun");
        }

        String SpenerTitle;

        // Id 0 is reserved for "all countries"; SendForm treats a selected id 0 as sending an
        // empty list.
        KeyPairBoolData AllCountriesItem = new KeyPairBoolData();
        AllCountriesItem.setId(0);
        AllCountriesItem.setName(getString(R.string.all_countries));

        // With no saved countries, "all" starts selected and the title reads "all countries";
        // otherwise the title reads "selected countries".
        if (AcceptedCountry.length() <= 0) {
            AllCountriesItem.setSelected(true);
            SpenerTitle = getString(R.string.all_countries);
        } else {
            SpenerTitle = getString(R.string.selected_countries);
        }
        // Added before any country, so it stays at index 0, which the selection listener relies
        // on.
        listArray1.add(AllCountriesItem);


        ArrayAdapter<String> adapterT = new ArrayAdapter<>(this, com.androidbuts.multispinnerfilter.R.layout.textview_for_spinner, new String[]{SpenerTitle});
        searchMultiSpinnerUnlimited.setAdapter(adapterT);

        // Each ListFlags element is an object of country id → name; a key that is not numeric
        // makes Long.parseLong throw NumberFormatException.
        JSONArray ListFlags = obj_response.optJSONArray("ListFlags");
        for (int j = 0; j < ListFlags.length(); j++) {
            JSONObject Obj = ListFlags.optJSONObject(j);

            Iterator<String> iter = Obj.keys();
            while (iter.hasNext()) {
                final KeyPairBoolData CountryItem = new KeyPairBoolData();
                String key = iter.next();
                CountryItem.setId(Long.parseLong(key));
                CountryItem.setName(Obj.optString(key));

                // The match is a text search in the array's JSON form. For example, ["3","7"]
                // contains "\"7\"", so id 7 is selected; a number 7 without quotes would not
                // match.
                if (AcceptedCountry.toString().contains("\"" + CountryItem.getId() + "\"")) {
                    CountryItem.setSelected(true);
                } else {
                    CountryItem.setSelected(false);
                }
                listArray1.add(CountryItem);

            }
        }

        // Prints only the count of saved countries to standard output.
        System.out.println("AcceptedCountry.toString() " + AcceptedCountry.length());
        // Also selects "all" when the saved list contains the string "0", in addition to the
        // empty-list case above.
        if (AcceptedCountry.length() <= 0 || AcceptedCountry.toString().contains("\"0\"")) {
            AllCountriesItem.setSelected(true);
        }
    }

    /**
     * Gathers every field into a map, stops at the first failed rule with a dialog, and only then
     * posts the map.
     */
    private void SendForm() {
        // Sends the chosen city's label, or the "not defined" text when no city value is set.
        String CityName_Text = CityName != null && CityName.SelectedValue != null && !CityName.SelectedValue.isEmpty() ? CityName.getSelectedItem().toString() : getString(R.string.not_definded);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("FullName", FullName.getText().toString());
        // The city is sent as value-label, for example "4-Name". A null SelectedValue becomes the
        // text "null".
        map.put("CityName", CityName.SelectedValue + "-" + CityName_Text);
        map.put("Length", Length.SelectedValue);
        map.put("Weight", Weight.SelectedValue);
        map.put("HairType", HairType.SelectedValue);
        map.put("HairColor", HairColor.SelectedValue);
        map.put("EyesColor", EyesColor.SelectedValue);
        map.put("SkinColor", SkinColor.SelectedValue);
        map.put("Health", Health.SelectedValue);
        map.put("DeenState", DeenState.SelectedValue);
        map.put("Prayer", Prayer.SelectedValue);
        map.put("Lehya", Lehya.SelectedValue);
        map.put("Veil", Veil.SelectedValue);
        map.put("Smoking", Smoking.SelectedValue);
        map.put("Listening2Music", Listening2Music.SelectedValue);
        map.put("Qualification", Qualification.SelectedValue);
        map.put("WorkField", WorkField.SelectedValue);
        map.put("FinancialSituation", FinancialSituation.SelectedValue);
        map.put("AnnualFinancial", AnnualFinancial.SelectedValue);
        map.put("MaritalStatus", MaritalStatus.SelectedValue);
        map.put("NumberOFChildren", NumberOFChildren.SelectedValue);
        map.put("DoWantChildren", DoWantChildren.SelectedValue);
        map.put("MoreAboutMe", MoreAboutMe.getText().toString());
        map.put("MoreAboutOther", MoreAboutOther.getText().toString());
        map.put("TypeOFMarriage", TypeOFMarriage.SelectedValue);
        map.put("Nationality", Nationality.SelectedValue);
        map.put("AcceptSMS", AcceptSMS.SelectedValue);
        map.put("EmailMeForNewUsers", EmailMeForNewUsers.SelectedValue);

        // Joins the ids of selected countries. If the "all" item (id 0) is selected, the text is
        // cleared and the loop stops, so "" stands for all countries.
        String AcceptedCounListText = "";
        for (int i = 0; i < listArray1.size(); i++) {
            if (listArray1.get(i).isSelected()) {
                AcceptedCounListText += listArray1.get(i).getId() + ",";

                if (listArray1.get(i).getId() == 0) {
                    AcceptedCounListText = "";
                    break;
                }
            }
        }

        // Drops the trailing comma, for example "3,7," becomes "3,7".
        if (AcceptedCounListText.endsWith(",")) {
            AcceptedCounListText = AcceptedCounListText.substring(0, AcceptedCounListText.length() - 1);
        }
        map.put("AcceptedCoun", AcceptedCounListText);

        // Joins the chosen marriage-type ids in the order they were switched on, for example
        // "5,2".
        String SelectedVaulesTo_TEST = "";
        for (int i = 0; i < MarriageTypesWantedSelectedArr.size(); i++) {
            SelectedVaulesTo_TEST += MarriageTypesWantedSelectedArr.get(i) + ",";
        }
        if (SelectedVaulesTo_TEST.endsWith(",")) {
            SelectedVaulesTo_TEST = SelectedVaulesTo_TEST.substring(0, SelectedVaulesTo_TEST.length() - 1);
        }
        map.put("MarriageTypesWanted", SelectedVaulesTo_TEST);

        // Every map entry is checked, and the first value of "-1", or an empty Nationality, opens
        // one error dialog and ends SendForm without sending.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry != null && entry.getValue() != null && (entry.getValue().equals("-1") || (entry.getKey().equals("Nationality") && entry.getValue().isEmpty()))) {

                AlertDialog.Builder builder = new AlertDialog.Builder(NStep2.this, R.style.DialogCM);
                LayoutInflater inflater = LayoutInflater.from(NStep2.this);
                View dialogLayout = inflater.inflate(R.layout.alert_dialog, null, false);

                // The dialog layout's root is itself a TextView, so the inflated view is cast and
                // its text set directly.
                TextView title_txt = (TextView) dialogLayout;
                builder.setTitle(R.string.error);
                title_txt.setText(R.string.important_field_select);
                builder.setView(dialogLayout);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // On OK, the fields are tested in a fixed order and the view scrolls to
                        // the first failing one, which is marked with setSpinnerError. If the "-1"
                        // came from a field not in this chain, nothing scrolls.
                        if (Nationality.SelectedValue.equals("")) {
                            ScrollView01.scrollTo(0, (int) Nationality.getY());
                        } else if (HairColor.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) HairColorCell.getY());
                            HairColor.setSpinnerError();
                        } else if (HairType.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) HairTypeCell.getY());
                            HairType.setSpinnerError();
                        } else if (EyesColor.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) EyesColorCell.getY());
                            EyesColor.setSpinnerError();
                        } else if (SkinColor.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) SkinColorCell.getY());
                            SkinColor.setSpinnerError();
                        } else if (Health.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) HealthCell.getY());
                            Health.setSpinnerError();
                        } else if (DeenState.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) DeenStateCell.getY());
                            DeenState.setSpinnerError();
                        } else if (Prayer.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) PrayerCell.getY());
                            Prayer.setSpinnerError();
                        } else if (Lehya.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) LehyaCell.getY());
                            Lehya.setSpinnerError();
                        } else if (Veil.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) VeilCell.getY());
                            Veil.setSpinnerError();
                        } else if (Smoking.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) SmokingCell.getY());
                            Smoking.setSpinnerError();
                        } else if (Listening2Music.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) Listening2MusicCell.getY());
                            Listening2Music.setSpinnerError();
                        } else if (Qualification.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) QualificationCell.getY());
                            Qualification.setSpinnerError();
                        } else if (WorkField.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) WorkFieldCell.getY());
                            WorkField.setSpinnerError();
                        } else if (FinancialSituation.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) FinancialSituationCell.getY());
                            FinancialSituation.setSpinnerError();
                        } else if (AnnualFinancial.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) AnnualFinancialCell.getY());
                            AnnualFinancial.setSpinnerError();
                        } else if (MaritalStatus.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) MaritalStatusCell.getY());
                            MaritalStatus.setSpinnerError();
                        } else if (TypeOFMarriage.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) TypeOFMarriageCell.getY());
                            TypeOFMarriage.setSpinnerError();
                        } else if (DoWantChildren.SelectedValue.equals("-1")) {
                            ScrollView01.scrollTo(0, (int) DoWantChildrenCell.getY());
                            DoWantChildren.setSpinnerError();
                        }
                    }
                });

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();

                return;
            }
        }

        // Applies only while the marriage-type row is shown. The scroll is posted 100 ms later so
        // that it runs after the current layout work.
        if (!(MarriageTypesWantedCellIsHiddenCheck) && SelectedVaulesTo_TEST.isEmpty()) {
            ScrollView01.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScrollView01.scrollTo(0, (int) MatStatus.getY());
                }
            }, 100);

            AlertDialog.Builder builder = new AlertDialog.Builder(NStep2.this, R.style.DialogCM);
            LayoutInflater inflater = LayoutInflater.from(NStep2.this);
            View dialogLayout = inflater.inflate(R.layout.alert_dialog, null, false);

            TextView title_txt = (TextView) dialogLayout;
            builder.setTitle(R.string.error);
            title_txt.setText(R.string.should_select_marriage_type);
            builder.setView(dialogLayout);
            // The OK button only closes the dialog; the scroll is already queued.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

            return;
        }

        // Same request as in onCreate, but now carrying the form map, so the server stores the
        // values.
        final UsersModel UModelClass = new UsersModel(this);
        LAC.LoadingShow(true, false);
        UModelClass.NUserStep2(map, new ServerCallback() {
            @Override
            public void onSuccess(String Response, JSONObject obj_Response) {
                LAC.LoadingHide();

                // Without the Callable, this check closes nothing here; a failed check just stops
                // handling the reply.
                if (!GenModelClass.KeepLoginedCheck(Response, NStep2.this, obj_Response))
                    return;

                // In the edit flow the server's Result text is shown as a long, centred toast, but
                // only when it is not empty.
                if (ComeFromStep1 == 0 && !obj_Response.optString("Result").isEmpty()) {
                    toast = Toast.makeText(NStep2.this, obj_Response.optString("Result"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (ComeFromStep1 == 1) {
                    // If the default user type has AdsRewarded_AddProfileIMG "1", two preference
                    // entries are set: the alert flag to "1" and its counter to "0".
                    if (gnClass.UserTypeDefault().optString("AdsRewarded_AddProfileIMG").equals("1")) {
                        MyPreferenceManager.putString(NStep2.this, "AddProfileIMGAlert", "1");
                        MyPreferenceManager.putString(NStep2.this, "AddProfileIMGAlertTimes", "0");
                    }
                    // GoAddTalkout "1" opens TalkoutEdit marked as coming from registration; any
                    // other value goes to Start.
                    if (obj_Response.optString("GoAddTalkout").equals("1")) {
                        Intent intent = new Intent(MyApplication.getContext(), TalkoutEdit.class);
                        intent.putExtra("ComeFromReg", "1");
                        startActivity(intent);
                    } else {
                        //Send user to home
                        Intent intent = new Intent(NStep2.this, Start.class);
                        intent.putExtra("RefresbToken", "1");
                        // With FLAG_ACTIVITY_CLEAR_TOP, if Start is already in the task, the
                        // activities above it are closed.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it follows the same
            // registration-flow rule.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In the registration flow back presses do nothing, so the user can leave only by saving.
        if (ComeFromStep1 == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the saved toast stops a long result message from staying on screen after the
        // activity is gone.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context before any resources load, so getString calls here
        // use the app's chosen language.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
