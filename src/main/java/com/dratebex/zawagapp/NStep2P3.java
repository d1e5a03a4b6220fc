/*
 * Collects six answers, keyed DeenState, Prayer, Veil, Lehya, Smoking and Listening2Music, as one
 * screen of a multi-screen registration flow, each answer shown as a CustomSpinner inside a
 * TableRow. onCreate reads the option lists from the application-wide JSON held by MyApplication
 * and the partly filled record saved under the preference key "RegDataStep2". It hides each row
 * whose options key is missing or empty and preselects saved answers. SendForm requires a choice
 * in every visible row, then FormDataSent merges the answers back into the same record and the
 * flow moves to NStep2P4 or NStep2P5. The skip button saves the same way and returns to Start.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.Model.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NStep2P3 extends AppCompatActivity {
    GeneralFunctions gnClass;

    private Context ctx;

    /**
     * Application-wide JSON from MyApplication.getBigData(). Each option list is read from it
     * under the same key the answer is stored under, and an empty or absent key hides that row.
     */
    private JSONObject MSGsResponse;

    private ConstraintLayout rl;

    private TableRow DeenStateCell, PrayerCell, VeilCell, LehyaCell, SmokingCell, Listening2MusicCell;

    private CustomSpinner DeenState, Prayer,Veil,Lehya,Smoking,Listening2Music;
    private Button SendBTN;
    private Button SKP;
    private ScrollView ScrollView01;

    private GeneralModel GenModelClass;

    /**
     * Registration record parsed from the "RegDataStep2" preference. This screen adds its own keys
     * and writes the whole object back, so keys written by other screens that share the record are
     * kept.
     */
    private JSONObject UserData;

    /**
     * Launch extras. Only "ComeFromStep1" is read, and SendForm forwards it to the next screen
     * when it equals "1".
     */
    public Bundle ReceivedExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p3);

        ctx = this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);

        ReceivedExtra = getIntent().getExtras();
        if (ReceivedExtra != null) {
            System.out.println(ReceivedExtra.getString("ComeFromStep1"));
        }

        rl = findViewById(R.id.NUser2P1_HolderConstraint);

        ScrollView01 = findViewById(R.id.ScrollView01);
        // Pulls focus to the scroll view when the form is touched. Returning false leaves the
        // event unconsumed, so scrolling still works.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        DeenStateCell = findViewById(R.id.DeenState_Text_NStep2);
        PrayerCell = findViewById(R.id.Prayer_Text_NStep2);
        VeilCell = findViewById(R.id.Veil_Text_NStep2);
        LehyaCell = findViewById(R.id.Lehya_Text_NStep2);
        SmokingCell = findViewById(R.id.Smoking_Text_NStep2);
        Listening2MusicCell = findViewById(R.id.Listening2Music_Text_NStep2);

        DeenState = findViewById(R.id.DeenState_Value_NStep2);
        Prayer = findViewById(R.id.Prayer_Value_NStep2);
        Veil = findViewById(R.id.Veil_Value_NStep2);
        Lehya = findViewById(R.id.Lehya_Value_NStep2);
        Smoking = findViewById(R.id.Smoking_Value_NStep2);
        Listening2Music = findViewById(R.id.Listening2Music_Value_NStep2);

        SendBTN = findViewById(R.id.sendBTN_NStep);
        SendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PreventDubelClick returning true drops this tap, so a quick second tap does not
                // run SendForm twice.
                if (gnClass.PreventDubelClick()) {
                    return;
                }

                SendForm();
            }
        });

        SKP = findViewById(R.id.SKP);
        SKP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the current selections, "-1" values included, before leaving, so a skip
                // keeps what was chosen. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above
                // an existing Start.
                FormDataSent();
                Intent mainIntent=new Intent(ctx, Start.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });

        MSGsResponse = ((MyApplication) getApplicationContext()).getBigData();

        // Without the option data no row can be filled, so the screen closes.
        if (MSGsResponse == null) {
            finish();
            return;
        }


        // With no saved record there is nothing to merge into. Start is opened with the
        // "RefresbToken" extra and onCreate stops here, so UserData stays null and no spinner is
        // filled.
        if (MyPreferenceManager.getString(ctx, "RegDataStep2") == null) {
            Intent myIntent = new Intent(ctx, Start.class);
            myIntent.putExtra("RefresbToken", "1");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            return;

        }

        // This empty object is kept if the stored text fails to parse, so the lookups below and
        // FormDataSent still have an object to work on.
        UserData = new JSONObject();

        try {
            UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every field follows the same pattern: take the saved answer, or "" when absent, as the
        // preselection, then either hide the row or fill the spinner. For example, a saved
        // {"Prayer":"3"} with a non-empty "Prayer" option array leads to Prayer.ToSelectDB(array,
        // "3").
        String SettedDeenState = "";
        if(UserData!=null) {
            if (!UserData.optString("DeenState").isEmpty()){
                SettedDeenState = UserData.optString("DeenState");
            }
        }

        // optString returns "" for a missing key, so an option payload without "DeenState" hides
        // the row, and SendForm then skips its check.
        if (MSGsResponse.optString("DeenState").isEmpty()) {
            DeenStateCell.setVisibility(View.GONE);
        } else {
            DeenState.ToSelectDB(MSGsResponse.optJSONArray("DeenState"), SettedDeenState);
        }

        String SettedPrayer = "";
        if(UserData!=null) {
            if (!UserData.optString("Prayer").isEmpty()){
                SettedPrayer = UserData.optString("Prayer");
            }
        }

        if (MSGsResponse.optString("Prayer").isEmpty()) {
            PrayerCell.setVisibility(View.GONE);
        } else {
            Prayer.ToSelectDB(MSGsResponse.optJSONArray("Prayer"), SettedPrayer);
        }

        String SettedLehya = "";
        if(UserData!=null) {
            if (!UserData.optString("Lehya").isEmpty()){
                SettedLehya = UserData.optString("Lehya");
            }
        }

        if (MSGsResponse.optString("Lehya").isEmpty()) {
            LehyaCell.setVisibility(View.GONE);
        } else {
            Lehya.ToSelectDB(MSGsResponse.optJSONArray("Lehya"), SettedLehya);
        }

        String SettedVeil = "";
        if(UserData!=null) {
            if (!UserData.optString("Veil").isEmpty()){
                SettedVeil = UserData.optString("Veil");
            }
        }

        if (MSGsResponse.optString("Veil").isEmpty()) {
            VeilCell.setVisibility(View.GONE);
        } else {
            Veil.ToSelectDB(MSGsResponse.optJSONArray("Veil"), SettedVeil);
        }

        String SettedSmoking = "";
        if(UserData!=null) {
            if (!UserData.optString("Smoking").isEmpty()){
                SettedSmoking = UserData.optString("Smoking");
            }
        }

        if (MSGsResponse.optString("Smoking").isEmpty()) {
            SmokingCell.setVisibility(View.GONE);
        } else {
            Smoking.ToSelectDB(MSGsResponse.optJSONArray("Smoking"), SettedSmoking);
        }

        String SettedListening2Music = "";
        if(UserData!=null) {
            if (!UserData.optString("Listening2Music").isEmpty()){
                SettedListening2Music = UserData.optString("Listening2Music");
            }
        }

        if (MSGsResponse.optString("Listening2Music").isEmpty()) {
            Listening2MusicCell.setVisibility(View.GONE);
        } else {
            Listening2Music.ToSelectDB(MSGsResponse.optJSONArray("Listening2Music"), SettedListening2Music);
        }

    }

    /**
     * Validates with an else-if chain, so each tap flags only the first visible spinner still at
     * "-1". The order is DeenState, Prayer, Lehya, Veil, Smoking, Listening2Music, which differs
     * from the fill order in onCreate.
     */
    private void SendForm() {
        boolean ShowAlert = false;
        if(DeenStateCell.getVisibility()==View.VISIBLE && DeenState.SelectedValue.equals("-1")){
            DeenState.setSpinnerError();
            ShowAlert = true;
        }else if(PrayerCell.getVisibility()==View.VISIBLE && Prayer.SelectedValue.equals("-1")){
            Prayer.setSpinnerError();
            ShowAlert = true;
        }else if(LehyaCell.getVisibility()==View.VISIBLE && Lehya.SelectedValue.equals("-1")){
            Lehya.setSpinnerError();
            ShowAlert = true;
        }else if(VeilCell.getVisibility()==View.VISIBLE && Veil.SelectedValue.equals("-1")){
            Veil.setSpinnerError();
            ShowAlert = true;
        }else if(SmokingCell.getVisibility()==View.VISIBLE && Smoking.SelectedValue.equals("-1")){
            Smoking.setSpinnerError();
            ShowAlert = true;
        }else if(Listening2MusicCell.getVisibility()==View.VISIBLE && Listening2Music.SelectedValue.equals("-1")){
            Listening2Music.setSpinnerError();
            ShowAlert=true;
        }

        // An unfilled visible field stops here with an error dialog, and nothing is saved.
        if (ShowAlert) {

           AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.DialogCM);
            final TextView alert_dialog_body = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null, false);

            dialog.setTitle(R.string.error);

            alert_dialog_body.setText(R.string.important_field_select);

            dialog.setView(alert_dialog_body);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Brings the form back to the top after OK so the flagged spinner can be
                    // found.
                    ScrollView01.scrollTo(0, 0);
                }
            });

            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
            return;
        }

        // NStep2P5 is chosen when all four keys that NStep2P4 shows are empty in the option data,
        // because that screen would hide every row. Otherwise NStep2P4 is chosen. If saving fails,
        // this screen just closes.
        if(FormDataSent()){
            Intent myIntent=null;
            if(MSGsResponse.optString("Qualification").isEmpty() && MSGsResponse.optString("WorkField").isEmpty()
            && MSGsResponse.optString("FinancialSituation").isEmpty() && MSGsResponse.optString("AnnualFinancial").isEmpty()){
                myIntent = new Intent(MyApplication.getContext(), NStep2P5.class);
            }else{
                myIntent = new Intent(MyApplication.getContext(), NStep2P4.class);
            }

            // Passes the "ComeFromStep1" marker on only when it arrived as "1".
            if (ReceivedExtra != null && ReceivedExtra.containsKey("ComeFromStep1") && ReceivedExtra.getString("ComeFromStep1").equals("1")) {
                myIntent.putExtra("ComeFromStep1", "1");
            }
            startActivity(myIntent);
        }else{
            finish();
        }
    }

    /**
     * Writes all six spinner values, including rows hidden in onCreate, into UserData and stores
     * the whole record under "RegDataStep2". Returns true once stored, or false if a put throws
     * JSONException.
     */
    private boolean FormDataSent(){
        boolean Stat = false;
        System.out.println("UserData " + UserData);
        try {
            UserData.put("DeenState", DeenState.SelectedValue);
            UserData.put("Prayer", Prayer.SelectedValue);
            UserData.put("Lehya", Lehya.SelectedValue);
            UserData.put("Veil", Veil.SelectedValue);
            UserData.put("Smoking", Smoking.SelectedValue);
            UserData.put("Listening2Music", Listening2Music.SelectedValue);

            MyPreferenceManager.putString(ctx, "RegDataStep2", UserData.toString());

            Stat = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Stat;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper.onCreate before the activity is built, so
        // resources this screen loads come from the returned context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

}
