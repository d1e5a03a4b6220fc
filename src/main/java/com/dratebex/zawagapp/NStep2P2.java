/*
 * Shows the second page of the second registration step, with spinners for height, weight, hair
 * type, hair colour, eye colour, skin colour and health. It takes the server response that
 * NStep2P1 left on MyApplication and the draft saved under "RegDataStep2". It closes, or returns
 * to Start, when either of these is missing. Height and weight lists are built here, and the other
 * lists come from the response, each row hidden when its key has no value. Sending checks the
 * fields, adds the seven values to the draft, saves it and opens NStep2P3 or NStep2P4 depending on
 * the user's Sex value and which response keys are empty. Skipping saves and returns to Start.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NStep2P2 extends AppCompatActivity {

    private ScrollView ScrollView01;
    private Button SendBTN, SKP;
    private Context ctx;

    /**
     * MSGsResponse is the response handed over by NStep2P1; UserData is the same draft, extended
     * here and saved again.
     */
    private JSONObject MSGsResponse, UserData;
    /**
     * SendForm treats a SelectedValue of "-1" as no choice on any of these spinners.
     */
    private CustomSpinner HairType, HairColor, EyesColor, SkinColor, Length, Weight, Health;
    /**
     * Rows for the server-fed lists; a hidden row also exempts its spinner from the checks in
     * SendForm. Length and Weight have no row and are always checked.
     */
    private TableRow HairTypeCell, HairColorCell, EyesColorCell, SkinColorCell, HealthCell;

    private ConstraintLayout rl;

    public Bundle ReceivedExtra;
    GeneralFunctions gnClass;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p2);


        ctx = this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);
        ReceivedExtra = getIntent().getExtras();

        System.out.println(ReceivedExtra.getString("ComeFromStep1"));


        rl = findViewById(R.id.NUser2P1_HolderConstraint);

        ScrollView01 = findViewById(R.id.ScrollView01);
        // Taking focus on touch makes an edited field lose it; returning false keeps scrolling
        // working.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        Length = findViewById(R.id.Length_Value_NStep2);
        Weight = findViewById(R.id.Weight_Value_NStep2);
        HairColor = findViewById(R.id.HairColor_Value_NStep2);
        HairType = findViewById(R.id.HairType_Value_NStep2);
        EyesColor = findViewById(R.id.EyesColor_Value_NStep2);
        SkinColor = findViewById(R.id.SkinColor_Value_NStep2);
        Health = findViewById(R.id.Health_Value_NStep2);

        HairColorCell = findViewById(R.id.HairColor_Text_NStep2);
        HairTypeCell = findViewById(R.id.HairType_Text_NStep2);
        EyesColorCell = findViewById(R.id.EyesColor_Text_NStep2);
        SkinColorCell = findViewById(R.id.SkinColor_Text_NStep2);
        HealthCell = findViewById(R.id.Health_Text_NStep2);

        SendBTN = findViewById(R.id.sendBTN_NStep);
        SendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PreventDubelClick returns true the tap is dropped and SendForm does not
                // run.
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                SendForm();
            }
        });

        SKP = findViewById(R.id.SKP);
        SKP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping saves the draft without any check, ignores the result and returns to
                // Start.
                FormDataSent();

                Intent mainIntent = new Intent(ctx, Start.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        });

        // NStep2P1 sets this through setBigData just before opening this page; without it there
        // are no lists to show, so the page closes.
        MSGsResponse = ((MyApplication) getApplicationContext()).getBigData();
        if (MSGsResponse == null) {
            finish();
            return;
        }
        // Without the first page's draft, this page goes to Start with the RefresbToken extra,
        // fills none of the spinners and closes.
        if (MyPreferenceManager.getString(ctx, "RegDataStep2") == null) {
            Intent intent = new Intent(ctx, Start.class);
            intent.putExtra("RefresbToken", "1");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // If parsing fails UserData keeps this empty object, and every field below falls back to
        // its default.
        UserData = new JSONObject();
        try {
            UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Height defaults to 160 unless the draft holds a Length.
        String Length_Value = "160";
        if (UserData != null && !UserData.optString("Length").isEmpty()) {
            Length_Value = UserData.optString("Length");
        }

        JSONArray LengthArray = new JSONArray();
        JSONObject LengthOBJ = new JSONObject();
        // Builds one JSONObject that maps each value from 120 to 250 (131 entries) to its label,
        // for example "170" to 170 followed by cm_space. ToSelect receives it as the only element
        // of an array.
        for (int i = 120; i <= 250; i++) {
            try {
                LengthOBJ.put(String.valueOf(i), i + getString(R.string.cm_space));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LengthArray.put(LengthOBJ);

        Length.ToSelect(LengthArray, Length_Value);


        String Weight_Value = "85";
        // Weight defaults to 85, or to 60 when the logged-in user's Sex is "2"; a saved Weight
        // overrides both.
        if (gnClass.UserInfo().optString("Sex").equals("2")) {
            Weight_Value = "60";
        }
        if (UserData != null && !UserData.optString("Weight").isEmpty()) {
            Weight_Value = UserData.optString("Weight");
        }

        JSONArray WeightArray = new JSONArray();
        JSONObject WeightOBJ = new JSONObject();
        // Same shape as the height list, covering 30 to 200 (171 entries) with the kg_space
        // suffix.
        for (int i = 30; i <= 200; i++) {
            try {
                WeightOBJ.put(String.valueOf(i), i + getString(R.string.kg_space));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WeightArray.put(WeightOBJ);

        Weight.ToSelect(WeightArray, Weight_Value);

        String HairType_Value = "";


        if (UserData != null && !UserData.optString("HairType").isEmpty()) {
            HairType_Value = UserData.optString("HairType");
        }
        // optString returns "" when the key is missing or holds an empty string, and that hides
        // the row. Any other value is read as a JSONArray for ToSelectDB with the saved choice
        // preselected. The four lists below follow the same pattern.
        if (MSGsResponse.optString("HairType").isEmpty()) {
            HairTypeCell.setVisibility(View.GONE);
        }else {
            HairType.ToSelectDB(MSGsResponse.optJSONArray("HairType"), HairType_Value);
        }

        String EyesColor_Value = "";
        if (UserData != null && !UserData.optString("EyesColor").isEmpty()) {
            EyesColor_Value = UserData.optString("EyesColor");
        }
        if (MSGsResponse.optString("EyesColor").isEmpty()) {
            EyesColorCell.setVisibility(View.GONE);
        }else {
            EyesColor.ToSelectDB(MSGsResponse.optJSONArray("EyesColor"), EyesColor_Value);
        }

        String SkinColor_Value = "";
        if (UserData != null && !UserData.optString("SkinColor").isEmpty()) {
            SkinColor_Value = UserData.optString("SkinColor");
        }
        if (MSGsResponse.optString("SkinColor").isEmpty()) {
            SkinColorCell.setVisibility(View.GONE);
        }else {
            SkinColor.ToSelectDB(MSGsResponse.optJSONArray("SkinColor"), SkinColor_Value);
        }


        String Health_Value = "";
        if (UserData != null && !UserData.optString("Health").isEmpty()) {
            Health_Value = UserData.optString("Health");
        }
        if (MSGsResponse.optString("Health").isEmpty()) {
            HealthCell.setVisibility(View.GONE);
        }else {
            Health.ToSelectDB(MSGsResponse.optJSONArray("Health"), Health_Value);
        }

        String HairColor_Value = "";
        if (UserData != null && !UserData.optString("HairColor").isEmpty()) {
            HairColor_Value = UserData.optString("HairColor");
        }
        if (MSGsResponse.optString("HairColor").isEmpty()) {
            HairColorCell.setVisibility(View.GONE);
        }else {
            HairColor.ToSelectDB(MSGsResponse.optJSONArray("HairColor"), HairColor_Value);
        }
    }

    private void SendForm() {
        // The checks form an else-if chain, so each tap marks at most one spinner. It marks the
        // first of hair colour, eye colour, skin colour, health, height, weight and hair type
        // whose value is "-1". Hidden rows are skipped, while height and weight are always
        // checked.
        boolean CantAdd = false;


        if(HairColorCell.getVisibility() == View.VISIBLE && HairColor.SelectedValue.equals("-1")) {
            CantAdd = true;
            HairColor.setSpinnerError();
        }else
        if(EyesColorCell.getVisibility() == View.VISIBLE && EyesColor.SelectedValue.equals("-1")) {
            CantAdd = true;
            EyesColor.setSpinnerError();
        }else
        if(SkinColorCell.getVisibility() == View.VISIBLE && SkinColor.SelectedValue.equals("-1")) {
            CantAdd = true;
            SkinColor.setSpinnerError();
        }else
        if(HealthCell.getVisibility() == View.VISIBLE && Health.SelectedValue.equals("-1")) {
            CantAdd = true;
            Health.setSpinnerError();
        }else
        if(Length.SelectedValue.equals("-1")) {
            CantAdd = true;
            Length.setSpinnerError();
        }else
        if(Weight.SelectedValue.equals("-1")) {
            CantAdd = true;
            Weight.setSpinnerError();
        }else
        if(HairTypeCell.getVisibility() == View.VISIBLE && HairType.SelectedValue.equals("-1")) {
            CantAdd = true;
            HairType.setSpinnerError();
        }

        if (CantAdd) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogCM);
            LayoutInflater li = LayoutInflater.from(ctx);
            View promptsView = li.inflate(R.layout.alert_dialog, null, false);

            alert.setTitle(R.string.error);

            TextView errormsg = (TextView) promptsView;
            errormsg.setText(getResources().getString(R.string.important_field_select));

            alert.setView(errormsg);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After the dialog the page scrolls to the top rather than to the marked
                    // spinner.
                    ScrollView01.scrollTo(0, 0);
                }
            });
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.show();
            return;
        }

        // The draft is saved before navigating so the next page can read it; a failed save closes
        // this page instead.
        if (FormDataSent()) {
            Intent intent;
            // NStep2P4 is chosen over NStep2P3 when certain keys are empty for the user's sex. Sex
            // "1" needs DeenState, Prayer and Lehya all empty, while Sex "2" needs Veil, Smoking
            // and Listening2Music empty, whatever DeenState and Prayer hold. For example, Sex "2"
            // with only DeenState present still goes to NStep2P4, and any other Sex value always
            // goes to NStep2P3.
            if ((MSGsResponse.optString("DeenState").isEmpty() && MSGsResponse.optString("Prayer").isEmpty() && (gnClass.UserInfo().optString("Sex").equals("1") && MSGsResponse.optString("Lehya").isEmpty())) || (gnClass.UserInfo().optString("Sex").equals("2") && MSGsResponse.optString("Veil").isEmpty() && MSGsResponse.optString("Smoking").isEmpty() && MSGsResponse.optString("Listening2Music").isEmpty())) {
                intent = new Intent(MyApplication.getContext(), NStep2P4.class);
            }else{
                intent = new Intent(MyApplication.getContext(), NStep2P3.class);
            }
            // containsKey keeps equals from being called on a null value when the extra is absent.
            if(ReceivedExtra != null && ReceivedExtra.containsKey("ComeFromStep1") && ReceivedExtra.getString("ComeFromStep1").equals("1")){
                intent.putExtra("ComeFromStep1", "1");
            }
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Writes all seven SelectedValue strings into the draft, hidden rows included, next to the
     * first page's keys, and saves the draft under RegDataStep2. It returns false only when a put
     * throws.
     */
    private boolean FormDataSent() {
        try {
            UserData.put("Length", Length.SelectedValue);
            UserData.put("Weight", Weight.SelectedValue);
            UserData.put("HairType", HairType.SelectedValue);
            UserData.put("HairColor", HairColor.SelectedValue);
            UserData.put("EyesColor", EyesColor.SelectedValue);
            UserData.put("SkinColor", SkinColor.SelectedValue);
            UserData.put("Health", Health.SelectedValue);
            MyPreferenceManager.putString(ctx, "RegDataStep2", UserData.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this page's resources use the locale it
        // supplies.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
