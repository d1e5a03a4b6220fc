/*
 * Collects four answers, keyed Qualification, WorkField, FinancialSituation and AnnualFinancial,
 * with the same structure as NStep2P3. onCreate hides rows whose key is empty in the MyApplication
 * option data and preselects answers saved in the "RegDataStep2" record. SendForm requires a
 * choice in every visible row, and FormDataSent merges the four answers into that shared record. A
 * successful send always opens NStep2P5, while the skip button saves and returns to Start.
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

public class NStep2P4 extends AppCompatActivity {
    GeneralFunctions gnClass;

    private Context ctx;

    /**
     * Option data from MyApplication.getBigData(). Each spinner's array is read under the same key
     * its answer is saved under.
     */
    private JSONObject MSGsResponse;

    private ConstraintLayout rl;

    private TableRow QualificationCell, WorkFieldCell, FinancialSituationCell, AnnualFinancialCell;

    private CustomSpinner Qualification, WorkField,FinancialSituation,AnnualFinancial;
    private Button SendBTN;
    private Button SKP;
    private ScrollView ScrollView01;

    private GeneralModel GenModelClass;

    /**
     * Shared registration record from "RegDataStep2". Keys written by NStep2P3 stay in it because
     * this screen only adds its four keys before saving.
     */
    private JSONObject UserData;

    /**
     * Launch extras, from which only "ComeFromStep1" is read and forwarded.
     */
    public Bundle ReceivedExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p4);

        ctx = this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);

        ReceivedExtra = getIntent().getExtras();
        if (ReceivedExtra != null) {
            System.out.println(ReceivedExtra.getString("ComeFromStep1"));
        }

        rl = findViewById(R.id.NUser2P1_HolderConstraint);

        ScrollView01 = findViewById(R.id.ScrollView01);
        // Moves focus to the scroll view on touch. Returning false lets the scroll view still
        // handle the gesture.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });


        Qualification = findViewById(R.id.Qualification_Value_NStep2);
        WorkField = findViewById(R.id.WorkField_Value_NStep2);
        FinancialSituation = findViewById(R.id.FinancialSituation_Value_NStep2);
        AnnualFinancial = findViewById(R.id.AnnualFinancial_Value_NStep2);

        QualificationCell = findViewById(R.id.Qualification_Text_NStep2);
        WorkFieldCell = findViewById(R.id.WorkField_Text_NStep2);
        FinancialSituationCell = findViewById(R.id.FinancialSituation_Text_NStep2);
        AnnualFinancialCell = findViewById(R.id.AnnualFinancial_Text_NStep2);

        SendBTN = findViewById(R.id.sendBTN_NStep);
        SendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from PreventDubelClick means a repeated tap, which is ignored.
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

                // Stores whatever is selected, "-1" included, then returns to Start.
                // FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing Start.
                FormDataSent();
                Intent mainIntent=new Intent(ctx, Start.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });

        MSGsResponse = ((MyApplication) getApplicationContext()).getBigData();

        // No option data means no row can be built, so the screen closes.
        if (MSGsResponse == null) {
            finish();
            return;
        }

        // Without a saved record, Start is opened with "RefresbToken" and onCreate returns early,
        // leaving UserData null and the spinners unfilled.
        if (MyPreferenceManager.getString(ctx, "RegDataStep2") == null) {
            Intent myIntent = new Intent(ctx, Start.class);
            myIntent.putExtra("RefresbToken", "1");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            return;

        }

        // Fallback object used if the stored string is not valid JSON.
        UserData = new JSONObject();

        try {
            UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The saved answer, or "" when missing, becomes the preselection. For example, a stored
        // {"WorkField":"7"} makes WorkField.ToSelectDB receive "7".
        String SettedQualification = "";
        if(UserData!=null) {
            if (!UserData.optString("Qualification").isEmpty()){
                SettedQualification = UserData.optString("Qualification");
            }
        }

        // An absent or empty key hides the row and excludes it from validation. NStep2P3 only
        // routes here when at least one of these four keys is non-empty.
        if (MSGsResponse.optString("Qualification").isEmpty()) {
            QualificationCell.setVisibility(View.GONE);
        } else {
            Qualification.ToSelectDB(MSGsResponse.optJSONArray("Qualification"), SettedQualification);
        }

        String SettedWorkField = "";
        if(UserData!=null) {
            if (!UserData.optString("WorkField").isEmpty()){
                SettedWorkField = UserData.optString("WorkField");
            }
        }

        if (MSGsResponse.optString("WorkField").isEmpty()) {
            WorkFieldCell.setVisibility(View.GONE);
        } else {
            WorkField.ToSelectDB(MSGsResponse.optJSONArray("WorkField"), SettedWorkField);
        }

        String SettedFinancialSituation = "";
        if(UserData!=null) {
            if (!UserData.optString("FinancialSituation").isEmpty()){
                SettedFinancialSituation = UserData.optString("FinancialSituation");
            }
        }

        if (MSGsResponse.optString("FinancialSituation").isEmpty()) {
            FinancialSituationCell.setVisibility(View.GONE);
        } else {
            FinancialSituation.ToSelectDB(MSGsResponse.optJSONArray("FinancialSituation"), SettedFinancialSituation);
        }

        String SettedAnnualFinancial = "";
        if(UserData!=null) {
            if (!UserData.optString("AnnualFinancial").isEmpty()){
                SettedAnnualFinancial = UserData.optString("AnnualFinancial");
            }
        }

        if (MSGsResponse.optString("AnnualFinancial").isEmpty()) {
            AnnualFinancialCell.setVisibility(View.GONE);
        } else {
            AnnualFinancial.ToSelectDB(MSGsResponse.optJSONArray("AnnualFinancial"), SettedAnnualFinancial);
        }
    }

    /**
     * The else-if chain flags one missing field per tap, checked in the order Qualification,
     * WorkField, FinancialSituation, AnnualFinancial.
     */
    private void SendForm() {
        boolean ShowAlert = false;
        if(QualificationCell.getVisibility()==View.VISIBLE && Qualification.SelectedValue.equals("-1")){
            Qualification.setSpinnerError();
            ShowAlert = true;
        }else if(WorkFieldCell.getVisibility()==View.VISIBLE && WorkField.SelectedValue.equals("-1")){
            WorkField.setSpinnerError();
            ShowAlert = true;
        }else if(FinancialSituationCell.getVisibility()==View.VISIBLE && FinancialSituation.SelectedValue.equals("-1")){
            FinancialSituation.setSpinnerError();
            ShowAlert = true;
        }else if(AnnualFinancialCell.getVisibility()==View.VISIBLE && AnnualFinancial.SelectedValue.equals("-1")){
            AnnualFinancial.setSpinnerError();
            ShowAlert=true;
        }

        // Shows an error dialog and returns without saving when a visible field is unselected.
        if (ShowAlert) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.DialogCM);
            final TextView alert_dialog_body = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null, false);

            dialog.setTitle(R.string.error);

            alert_dialog_body.setText(R.string.important_field_select);

            dialog.setView(alert_dialog_body);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Scrolls back to the top once the dialog is confirmed.
                    ScrollView01.scrollTo(0, 0);
                }
            });

            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
            return;
        }

        // After a successful save the flow always continues to NStep2P5. A failed save closes this
        // screen instead.
        if(FormDataSent()){
            Intent myIntent = new Intent(MyApplication.getContext(), NStep2P5.class);

            // Forwards "ComeFromStep1" only when it was received with the value "1".
            if (ReceivedExtra != null && ReceivedExtra.containsKey("ComeFromStep1") && ReceivedExtra.getString("ComeFromStep1").equals("1")) {
                myIntent.putExtra("ComeFromStep1", "1");
            }
            startActivity(myIntent);
        }else{
            finish();
        }
    }

    /**
     * Puts the four spinner values, hidden rows included, into UserData and persists the full
     * record under "RegDataStep2". Returns true on success, or false if a put throws
     * JSONException.
     */
    private boolean FormDataSent(){
        boolean Stat = false;
        System.out.println("UserData " + UserData);
        try {
            UserData.put("AnnualFinancial", AnnualFinancial.SelectedValue);
            UserData.put("FinancialSituation", FinancialSituation.SelectedValue);
            UserData.put("Qualification", Qualification.SelectedValue);
            UserData.put("WorkField", WorkField.SelectedValue);

            MyPreferenceManager.putString(ctx, "RegDataStep2", UserData.toString());

            Stat = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Stat;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies LocaleHelper.onCreate to the base context so this screen resolves resources
        // through the returned context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

}
