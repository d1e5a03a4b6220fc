/*
 * Shows the first page of the second registration step, where the user enters a full name,
 * nationality and city. On start it asks the server through UsersModel.NUserStep2 for option lists
 * and stored values. It then fills the form from a draft saved locally under "RegDataStep2" when
 * one exists, or else from the server's UserData. Sending checks the fields, merges them into that
 * draft, leaves the server response on MyApplication and opens NStep2P2, which reads both back.
 * Skipping or pressing back saves the draft as it stands and returns to Start.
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
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class NStep2P1 extends AppCompatActivity {
    private ScrollView ScrollView01;
    private Button SendBTN, SKP;
    private Context ctx;
    private EditText FullName;
    private CustomSearchableSpinner CityName, Nationality;
    /**
     * MSGsResponse stays null until a server answer passes KeepLoginedCheck, and SendForm relies
     * on that to tell a loaded form from an unloaded one. UserData is the draft object that
     * FormDataSent writes into and saves.
     */
    private JSONObject MSGsResponse, UserData;

    private ConstraintLayout rl;
    /**
     * Loading overlay tied to the root layout rl; it is shown for the server request and hidden
     * first thing in its success callback.
     */
    private LoadingAnimation LAC;

    private TableRow FullNameCell, CityNameCell;
    /**
     * Extras of the starting intent; SendForm passes ComeFromStep1 on to the next page only when
     * it is "1".
     */
    public Bundle ReceivedExtra;
    GeneralFunctions gnClass;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p1);



        ctx = this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);
        ReceivedExtra = getIntent().getExtras();

        System.out.println(ReceivedExtra.getString("ComeFromStep1"));



        rl = findViewById(R.id.NUser2P1_HolderConstraint);
        LAC = LoadingAnimation.getInstance(rl);

        ScrollView01 = findViewById(R.id.ScrollView01);
        // Touching the scroll area moves focus away from the current field, so an open EditText
        // loses focus and its listener hides the keyboard; returning false lets the ScrollView
        // still scroll.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        FullName = findViewById(R.id.FullName_Value_NStep2);
        Nationality = findViewById(R.id.Nationality_Value_NStep2);
        CityName = findViewById(R.id.CityName_Value_NStep2);



        FullName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                System.out.println("FullName Not Selected");
                // The keyboard is hidden only when focus is lost; gaining focus leaves it as it
                // is.
                if(!b) {
                    gnClass.hideKeyboard(view);
                }
            }
        });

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
                AlertBeforeExit();
            }
        });


        FullNameCell = findViewById(R.id.FullName_Text_NStep2);
        CityNameCell = findViewById(R.id.CityName_Text_NStep2);

        UsersModel UModelClass = new UsersModel(this);
        // The request is sent with an empty parameter map.
        HashMap<String, String> MapData = new HashMap<>();
        LAC.LoadingShow(true, false);
        UModelClass.NUserStep2(MapData, new ServerCallback() {
            @Override
            public void onSuccess(String ResultType, JSONObject MSGsResponse1) {
                LAC.LoadingHide();

                // KeepLoginedCheck decides from the result type and response whether filling may
                // go on. A false result stops here, leaving MSGsResponse null, and the Callable it
                // receives closes this activity when called.
                if (!GenModelClass.KeepLoginedCheck(ResultType, NStep2P1.this, MSGsResponse1, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        finish();
                        return null;
                    }
                })){
                    return;
                }


                MSGsResponse = MSGsResponse1;
                UserData = new JSONObject();
                // A saved draft wins over the server's UserData, so values saved earlier by
                // FormDataSent come back. If the draft fails to parse, UserData keeps the empty
                // object created just above.
                if (MyPreferenceManager.getString(ctx, "RegDataStep2") == null) {
                    UserData = MSGsResponse.optJSONObject("UserData");
                    if (UserData == null) {
                        UserData = new JSONObject();
                    }
                } else {
                    try {
                        UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                String Nationality_Value = "";

                if(UserData != null && !UserData.optString("CountryID").isEmpty()){
                    Nationality_Value = UserData.optString("CountryID");
                }

                // Nationality is read after CountryID, so when both are set it wins; for example
                // CountryID "5" and Nationality "9" preselect "9".
                if(UserData != null && !UserData.optString("Nationality").isEmpty()){
                    Nationality_Value = UserData.optString("Nationality");
                }

                Nationality.ToSelectDB(MSGsResponse1.optJSONArray("ListFlags"), Nationality_Value);

                // Only the exact string "1" hides the name row; any other value, including a
                // missing key, shows it filled from the draft.
                if (MSGsResponse1.optString("UsersHideFullName").equals("1")) {//Hide this item of form
                    FullNameCell.setVisibility(View.GONE);
                } else { //show value
                    if (UserData != null) {
                        FullName.setText(UserData.optString("FullName"));
                    }
                }

                String CityName_Value = "";
                if(UserData != null && !UserData.optString("CityName").isEmpty()){
                    CityName_Value = UserData.optString("CityName");
                }

                // With an empty city list the row is hidden and nothing is selected, which
                // SendForm accepts because it checks the city only when the list is non-empty.
                if(MSGsResponse1.optJSONArray("ListCities").length() <= 0){//Hide this item of form
                    CityNameCell.setVisibility(View.GONE);
                }else{//show value
                    CityName.ToSelectDB(MSGsResponse1.optJSONArray("ListCities"), CityName_Value);
                }
            }
        });
    }

    private void SendForm() {
        // A null response means sending before the form was loaded, and the page just closes.
        if (MSGsResponse == null) {
            finish();
            return;
        }

        // Blocks sending when the nationality is empty, when the name is blank while
        // UsersHideFullName is not "1" (the row is shown), or when cities were offered but none was chosen.
        if ((MSGsResponse != null && ((Nationality.SelectedValue.isEmpty()) || (MSGsResponse.optString("UsersHideFullName") != null && !MSGsResponse.optString("UsersHideFullName").equals("1") && FullName.getText().toString().trim().isEmpty()) || (MSGsResponse.optJSONArray("ListCities") != null && MSGsResponse.optJSONArray("ListCities").length() > 0 && CityName.SelectedValue.isEmpty())))){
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

                    // Only an empty nationality scrolls the page; for a blank name or a missing
                    // city the dialog simply closes.
                    if(Nationality.SelectedValue.equals("")){
                        ScrollView01.scrollTo(0, (int) Nationality.getY());
                    }
                }
            });

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.show();
            return;
        }else {
            // The draft is saved before navigation so NStep2P2 finds RegDataStep2; if saving fails
            // this page closes instead.
            if (FormDataSent()) {
                Intent intent = new Intent(MyApplication.getContext(), NStep2P2.class);
                if(ReceivedExtra != null && ReceivedExtra.getString("ComeFromStep1").equals("1")){
                    intent.putExtra("ComeFromStep1", "1");
                }
                ((MyApplication) getApplicationContext()).setBigData(MSGsResponse);
                startActivity(intent);
            } else {
                finish();
            }
        }


    }

    private boolean FormDataSent() {
        // The city label is the spinner's selected item text when a value is chosen, else the
        // not_definded string. For example a SelectedValue "7" whose item reads "X" is stored as
        // "7-X", and no choice stores "-" followed by that string.
        final String CityNameName = CityName != null && CityName.SelectedValue != null && !CityName.SelectedValue.isEmpty() ? CityName.getSelectedItem().toString() : getString(R.string.not_definded);

        if (UserData == null) {
            finish();
            return false;
        } else {
            try {
                UserData.put("FullName", FullName.getText().toString());
                UserData.put("CityName", CityName.SelectedValue + "-" + CityNameName);
                UserData.put("Nationality", Nationality.SelectedValue);

                // The whole draft, including keys other pages wrote, is saved back as one JSON
                // string under the key both pages read in onCreate.
                MyPreferenceManager.putString(ctx, "RegDataStep2", UserData.toString());
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private void AlertBeforeExit() {
        // The draft is saved whatever the fields hold and the result is ignored, so leaving never
        // waits on validation. CLEAR_TOP reuses a Start already in the task and closes the pages
        // above it.
        FormDataSent();
        Intent mainIntent = new Intent(ctx, Start.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    // Hide the keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into v's parent coordinates, the same space as getLeft
            // and getTop. For example, with v at left 20 and on-screen x 50, a touch at raw x 40
            // gives x = 10, left of 20, so the keyboard is hidden.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                GeneralFunctions.hideSoftKeyboard(NStep2P1.this);
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it saves and returns to Start the same way as the skip button.
        AlertBeforeExit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this page's resources use the locale it
        // supplies.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
