/*
 * Collects the marriage and children answers of a registration step, then either moves on to the
 * next step or saves and returns to the start screen. onCreate reads the form options from the
 * application-wide response and the saved answers from the "RegDataStep2" preference. It builds
 * spinners, one switch per wanted marriage type, and a multi-select country list from them, hiding
 * any row whose options are missing. FormDataSent writes the current choices back into the same
 * JSON and preference. SendForm checks the required fields before it calls FormDataSent and opens
 * NStep2P6.
 */
package com.dratebex.zawagapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.Model.GeneralModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NStep2P5 extends AppCompatActivity {
    /**
     * Required single-choice fields; SendForm treats a SelectedValue of "-1" as nothing chosen.
     */
    private CustomSpinner TypeOFMarriage, MaritalStatus, NumberOFChildren, DoWantChildren;
    private MultiSpinnerSearch AcceptedCoun;
    private Button SendBTN,SKP;
    private GeneralModel GenModelClass;
    private ScrollView ScrollView01;
    private TableRow TypeOFMarriageCell,MaritalStatusCell,DoWantChildrenCell,NumberOFChildrenCell, AcceptedCounCell, MarriageTypesWantedCell;
    public Bundle ReceivedExtra;
    private Context ctx;
    /**
     * Rebuilt as "id," pairs each time the country selection callback fires.
     */
    private String SelectedCountries = "";
    /**
     * True when the response has no marriage-type options, so SendForm skips the at-least-one-type
     * check.
     */
    boolean MarriageTypesWantedCellIsHiddenCheck = false;
    /**
     * Tags (option keys) of the switched-on marriage types, in the order they were turned on.
     */
    private  List<String> MarriageTypesWantedSelectedArr = new ArrayList<>();
    private List<JSONArray> MaType = new ArrayList<>();
    /**
     * Backing list for the country spinner; index 0 is always the id 0 "all countries" entry added
     * first by PrepareAcceptedCountries.
     */
    private List<KeyPairBoolData> listArray1 = new ArrayList<>();
    private MultiSpinnerSearch searchMultiSpinnerUnlimited;
    /**
     * Comma-joined form of MarriageTypesWantedSelectedArr, rebuilt by FormDataSent and read by
     * SendForm afterwards.
     */
    private String MarriageTypesWantedSelectedArr_String = "";
    private ConstraintLayout rl;
    GeneralFunctions gnClass;
    /**
     * Option lists for the form, keyed by field name; each field's row is shown only when its key
     * has a non-empty value here.
     */
    private JSONObject MSGsResponse;
    /**
     * Saved answers of this step; FormDataSent updates it in place and writes it back to the same
     * preference key.
     */
    private JSONObject UserData;
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper so resources and getString calls below use its
        // locale.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p5);
        ctx = NStep2P5.this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);
        ReceivedExtra = getIntent().getExtras();

        rl = findViewById(R.id.NUser2P1_HolderConstraint);
        ScrollView01 = findViewById(R.id.ScrollView01);
        // Lets a touch on the scroll area take focus; returning false keeps normal scrolling and
        // child touch handling.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        TypeOFMarriage = findViewById(R.id.TypeOFMarriage_Value_NStep2);
        MaritalStatus = findViewById(R.id.MaritalStatus_Value_NStep2);
        NumberOFChildren = findViewById(R.id.NumberOFChildrenCell_Value_NStep2);
        DoWantChildren = findViewById(R.id.DoWantChildrenCell_Value_NStep2);
        TypeOFMarriageCell = findViewById(R.id.TypeOFMarriage_Text_NStep2);
        MaritalStatusCell = findViewById(R.id.MaritalStatus_Text_NStep2);
        NumberOFChildrenCell = findViewById(R.id.NumberOFChildrenCell_Text_NStep2);
        DoWantChildrenCell = findViewById(R.id.DoWantChildrenCell_Text_NStep2);
        MarriageTypesWantedCell = findViewById(R.id.MarriageTypesWanted_Text_NStep2);
        AcceptedCoun = findViewById(R.id.AllowedCountries_Value_NStep2);
        AcceptedCounCell = findViewById(R.id.AllowedCountries_Text_NStep2);
        SendBTN = findViewById(R.id.sendBTN_NStep);
        SendBTN.setOnClickListener(new setOnClickList());
        SKP = findViewById(R.id.SKP);
        SKP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip still saves whatever is currently entered, without the required-field
                // checks in SendForm.
                FormDataSent();
                Intent intent = new Intent(ctx, Start.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Same view as AcceptedCoun; it must be assigned before PrepareAcceptedCountries, which
        // sets its adapter.
        searchMultiSpinnerUnlimited = findViewById(R.id.AllowedCountries_Value_NStep2);
        LinearLayout MarriageTypesWantedHolder = findViewById(R.id.MarriageTypesWanted_Holder);
        MSGsResponse = ((MyApplication) getApplicationContext()).getBigData();
        //region checkPreferenceData
        if(MSGsResponse == null){
            finish();
            return;
        }
        // Without saved step data the user is sent back to Start with a refresh flag and this
        // screen is closed.
        if(MyPreferenceManager.getString(ctx, "RegDataStep2") == null){
            Intent intent = new Intent(ctx, Start.class);
            intent.putExtra("RefresbToken", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // Keeps UserData non-null if the saved string fails to parse, so later optString calls
        // return "" instead of throwing.
        UserData = new JSONObject();
        //endregion
        try {
            UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after UserData is loaded because it preselects countries from the saved
        // "AcceptedCoun" value.
        PrepareAcceptedCountries(MSGsResponse);
        // An absent saved value gives "", which is passed on as the preselected value.
        String ValTypeOFMarriage = (UserData !=null && !UserData.optString("TypeOFMarriage").isEmpty()) ? UserData.optString("TypeOFMarriage") : "";
        if(MSGsResponse.optString("TypeOFMarriage").isEmpty()){
            TypeOFMarriageCell.setVisibility(View.GONE);
        }else
            TypeOFMarriage.ToSelectDB(MSGsResponse.optJSONArray("TypeOFMarriage"), ValTypeOFMarriage);



        String ValMaritalStatus = (UserData !=null && !UserData.optString("MaritalStatus").isEmpty()) ? UserData.optString("MaritalStatus") : "";
        if(MSGsResponse.optString("MaritalStatus").isEmpty()){
            MaritalStatusCell.setVisibility(View.GONE);
        }else
            MaritalStatus.ToSelectDB(MSGsResponse.optJSONArray("MaritalStatus"), ValMaritalStatus);

        String ValDoWantChildren = "";
        if (UserData !=null && !UserData.optString("DoWantChildren").isEmpty()) {
            ValDoWantChildren = UserData.optString("DoWantChildren");
        }

        if(MSGsResponse.optString("DoWantChildren").isEmpty()){
            DoWantChildrenCell.setVisibility(View.GONE);
        }else
            DoWantChildren.ToSelectDB(
                    MSGsResponse.optJSONArray(
                            "DoWantChildren"), ValDoWantChildren);
        // Defaults to "0", the "do not have" entry built below, when nothing was saved.
        String ValNumberOFChildren =  (UserData !=null && !UserData.optString("NumberOFChildren").isEmpty()) ? UserData.optString("NumberOFChildren") : "0";
        JSONArray newJsonArray = new JSONArray();
        JSONObject jsonObject  = new JSONObject () ;
        // Builds one object with keys "0" to "15": key 0 maps to the no-children text, and key 3,
        // for example, to "3 " plus the kids text; it is wrapped in a one-element array for
        // ToSelect.
        for (int i = 0 ; i<=15 ; i++ ){
            try {
                if (i == 0)
                    jsonObject.put(String.valueOf(i), getString(R.string.do_not_have));
                else
                    jsonObject.put(String.valueOf(i),i+" "+getString(R.string.kids_space));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        newJsonArray.put(jsonObject);
        NumberOFChildren.ToSelect(newJsonArray, ValNumberOFChildren);


        String[]MarriageTypesWanted;

        // Saved types are a comma-joined key list, so "2,5" becomes ["2","5"] for the preselection
        // check below.
        MarriageTypesWanted = (UserData  != null ? UserData.optString("MarriageTypesWanted").split(",") : new String[0]);




        // No options, or an empty array, hides the section and turns off the required-type check
        // in SendForm.
        if (MSGsResponse.optJSONArray("MarriageTypesWanted") == null || MSGsResponse.optJSONArray("MarriageTypesWanted").length() <= 0) {
            MarriageTypesWantedCell.setVisibility(View.GONE);
            MarriageTypesWantedCellIsHiddenCheck = true;
        }else {
            MarriageTypesWantedCell.setVisibility(View.VISIBLE);
            MarriageTypesWantedCellIsHiddenCheck = false;

            JSONArray MaritalArr = MSGsResponse.optJSONArray("MarriageTypesWanted");


            for(int i = 0; i < MaritalArr.length(); i++) {
                @SuppressLint("InflateParams")
                View view = getLayoutInflater().inflate(R.layout.marriagetypeswanted_switch_nstep2, MarriageTypesWantedHolder,false);

                Switch simpleSwitch = view.findViewById(R.id.sdimpleSwitch);
                TextView SwitchTXT = view.findViewById(R.id.Switch_TXT);

                JSONObject InlineOBJ = MaritalArr.optJSONObject(i);
                // Each key sets the switch text and tag, so with several keys in one object the
                // last key read wins.
                Iterator<String> Keys = InlineOBJ.keys();
                while(Keys.hasNext()) {
                    String Key = Keys.next();
                    SwitchTXT.setText(InlineOBJ.optString(Key));
                    simpleSwitch.setTag(Key);
                    // The switch is checked before the listener is attached, so the listener does
                    // not fire here and the key is added by hand.
                    if (Arrays.asList(MarriageTypesWanted).contains(Key)) {
                        simpleSwitch.setChecked(true);
                        MarriageTypesWantedSelectedArr.add(Key);

                    }
                }

                simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            MarriageTypesWantedSelectedArr.add(String.valueOf(buttonView.getTag()));
                        }else{
                            // remove(Object) drops one matching entry per pass.
                            for(int i = 0; i < MarriageTypesWantedSelectedArr.size(); i++) {
                                MarriageTypesWantedSelectedArr.remove(String.valueOf(buttonView.getTag()));
                            }

                        }
                    }

                });

                MarriageTypesWantedHolder.addView(view);

            }


        }
        // A server flag of "1" hides the country row entirely.
        if (MSGsResponse.optString("UsersHideAcceptedCountries").equals("1")){
            AcceptedCounCell.setVisibility(View.GONE);
        }
        searchMultiSpinnerUnlimited.setItems(listArray1, new MultiSpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                // The title shows "all countries" when nothing is returned or when the first item,
                // the id 0 entry, is selected.
                String ResultTitle = (items.isEmpty() || items.get(0).isSelected())? getString(R.string.all_countries) : getString(R.string.selected_countries);

                // Replaces the adapter so the closed spinner shows a single summary title instead
                // of the chosen names.
                ArrayAdapter arrayAdapter = new ArrayAdapter(ctx, com.androidbuts.multispinnerfilter.R.layout.textview_for_spinner, new String[] {ResultTitle});
                searchMultiSpinnerUnlimited.setAdapter(arrayAdapter);
                SelectedCountries = "";
                for(int i=0; i<items.size(); i++){
                    if (items.get(i).isSelected()) {
                        SelectedCountries += items.get(i).getId() + ",";
                    }
                }

            }
        });




    }




    /**
     * Serialises the current form into UserData and saves it under "RegDataStep2"; it returns true
     * on success and false if a JSONException is thrown.
     */
    private boolean FormDataSent() {


        String ListFlagsAll = "";

        // Builds a quoted, comma-joined id list; for example, countries 12 and 40 selected give
        // "\"12\",\"40\"" once the trailing comma is cut.
        for (int i=0; i < listArray1.size(); i++) {
            if (listArray1.get(i).isSelected()) {
                ListFlagsAll +="\"" +listArray1.get(i).getId() + "\",";
                // id 0 is "all countries", which is stored as an empty list
                if(listArray1.get(i).getId()== 0){
                    ListFlagsAll = "";
                    break;
                }

            }
        }
        if (ListFlagsAll.endsWith(","))
            ListFlagsAll = ListFlagsAll.substring(0, ListFlagsAll.length()-1);

        MarriageTypesWantedSelectedArr_String = "";
        // Joins the switched-on type keys; ["2","5"] becomes "2,5", and no selection gives "".
        for(int i = 0; i < MarriageTypesWantedSelectedArr.size(); i++) {
            MarriageTypesWantedSelectedArr_String += MarriageTypesWantedSelectedArr.get(i) + ",";
        }

        if (MarriageTypesWantedSelectedArr_String.endsWith(","))
            MarriageTypesWantedSelectedArr_String = MarriageTypesWantedSelectedArr_String.substring(0, MarriageTypesWantedSelectedArr_String.length()-1);

        System.out.println("UserData "+UserData);

        try {

            UserData.put("AcceptedCoun" , ListFlagsAll);
            UserData.put("MarriageTypesWanted" , MarriageTypesWantedSelectedArr_String);
            // These store whatever each spinner currently holds, including "-1" when Skip saves an
            // unfilled field.
            UserData.put("TypeOFMarriage" , TypeOFMarriage.SelectedValue);
            UserData.put("DoWantChildren" , DoWantChildren.SelectedValue);
            UserData.put("NumberOFChildren" , NumberOFChildren.SelectedValue);
            UserData.put("MaritalStatus" , MaritalStatus.SelectedValue);
            MyPreferenceManager.putString(ctx,"RegDataStep2" , UserData.toString());

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }

    private class setOnClickList implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When the double-click guard returns true the click is ignored.
            if(gnClass.PreventDubelClick())
                return;
            SendForm();

        }
    }
    /**
     * Validates, saves, then opens the next step; it shows an error dialog and stops when a
     * required choice is missing.
     */
    private void SendForm(){
        boolean EmpError = false;
        // Only rows still visible are required, and the else-if chain flags just the first empty
        // one, in this order.
        if (TypeOFMarriageCell.getVisibility()==View.VISIBLE &&  TypeOFMarriage.SelectedValue.equals("-1")) {
            EmpError = true;
            TypeOFMarriage.setSpinnerError();
        }
        else if (DoWantChildrenCell.getVisibility()==View.VISIBLE &&  DoWantChildren.SelectedValue.equals("-1")) {
            EmpError = true;
            DoWantChildren.setSpinnerError();
        }
        else if (MaritalStatusCell.getVisibility()==View.VISIBLE &&  MaritalStatus.SelectedValue.equals("-1")) {
            EmpError = true;
            MaritalStatus.setSpinnerError();
        }
        if (EmpError == true) {


            AlertDialog.Builder builder = new AlertDialog.Builder( NStep2P5.this,R.style.DialogCM);

            @SuppressLint("InflateParams")
            TextView Title = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null,false);
            builder.setTitle(R.string.error);

            Title.setText(R.string.important_field_select);
            builder.setView(Title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Brings the user back to the top, where the required fields are.
                        ScrollView01.scrollTo(0, 0);

                    }
                });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

            return;
        }else {
            // Data is saved before the marriage-type check, so a failed check below still leaves
            // the other answers stored.
            if (FormDataSent()) {



                if(!MarriageTypesWantedCellIsHiddenCheck) {
                    // When the section is shown, at least one marriage type must be on.
                    if (MarriageTypesWantedSelectedArr_String.isEmpty()) {
                        // The scroll runs after a 100 ms delay rather than at once.
                        ScrollView01.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScrollView01.scrollTo(0, 0);
                            }
                        }, 100);

                        AlertDialog.Builder builder = new AlertDialog.Builder( NStep2P5.this,R.style.DialogCM);

                        @SuppressLint("InflateParams")
                        TextView Title = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null,false);
                        builder.setTitle(R.string.error);

                        Title.setText(R.string.should_select_marriage_type);
                        builder.setView(Title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();

                        return;
                    }
                }
                Intent intent = new Intent(MyApplication.getContext(), NStep2P6.class);
                // Passes the "ComeFromStep1" flag on to the next step only when it arrived here
                // with the value "1".
                if(ReceivedExtra != null && ReceivedExtra.containsKey("ComeFromStep1")&& ReceivedExtra.getString("ComeFromStep1").equals("1")){
                    intent.putExtra("ComeFromStep1","1");
                }
                startActivity(intent);
                return;
            }else{
                // Saving failed, so the screen is closed without moving on.
                finish();
            }

        }
    }
    /**
     * Fills listArray1 with an "all countries" entry followed by one entry per country, marking
     * those found in the saved list as selected. The ListFlags array must be present, and each of
     * its keys must parse as a long.
     */
    public void PrepareAcceptedCountries(JSONObject MSGsResponse) {


        // Expected in the quoted form FormDataSent writes, such as "\"12\",\"40\"".
        String AcceptedCountry = (UserData != null)? UserData.optString("AcceptedCoun"): "";
        System.out.println("AcceptedCountry "+AcceptedCountry);
        String Title;

        KeyPairBoolData AllCountriesItem = new KeyPairBoolData();
        AllCountriesItem.setId(0);
        AllCountriesItem.setName(getString(R.string.all_countries));

        // An empty saved value means no restriction, so the "all countries" entry starts selected.
        if (AcceptedCountry.isEmpty()) {
            AllCountriesItem.setSelected(true);
            Title = getString(R.string.all_countries);


        }else{
            Title = getString(R.string.selected_countries);
        }

        listArray1.add(AllCountriesItem);

        ArrayAdapter arrayAdapter = new ArrayAdapter(ctx, com.androidbuts.multispinnerfilter.R.layout.textview_for_spinner, new String[] {Title});
        // The closed spinner shows only this summary title until the user picks items.
        searchMultiSpinnerUnlimited.setAdapter(arrayAdapter);



        JSONArray ListFlags = MSGsResponse.optJSONArray("ListFlags");
        for (int i = 0; i < ListFlags.length(); i++){
            JSONObject InlineOBJ = ListFlags.optJSONObject(i);
            Iterator<String> Keys = InlineOBJ.keys();
            while(Keys.hasNext()) {
                String Key = Keys.next();
                KeyPairBoolData CountryItem = new KeyPairBoolData();
                // A key that is not numeric makes Long.parseLong throw NumberFormatException.
                long CountryID = Long.parseLong(Key);
                CountryItem.setId(CountryID);
                CountryItem.setName(InlineOBJ.optString(Key));


                // Matching with the surrounding quotes keeps id 12 from matching a saved
                // "\"120\"", because the closing quote must follow directly.
                if (AcceptedCountry.contains("\""+ CountryID + "\"")) {
                    System.out.println("CountryID "+ CountryID);
                    CountryItem.setSelected(true);
                }else
                    CountryItem.setSelected(false);


                listArray1.add(CountryItem);
            }
        }

        System.out.println("AcceptedCountry.toString() "+AcceptedCountry.length());
        // A saved value of one character or less, or one holding the quoted id 0, also selects the
        // "all countries" entry.
        if (AcceptedCountry.length() <= 1 ||  AcceptedCountry.contains("\"0\"")) {
            AllCountriesItem.setSelected(true);
        }
    }
}
