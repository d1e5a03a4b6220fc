/*
 * Runs one registration step that gathers two yes/no notification choices and two free-text
 * fields, then submits the saved step data to the server. onCreate reads limits and flags from the
 * application-wide data returned by getBigData(). It also restores earlier answers from the
 * "RegDataStep2" preference into UserData, and FormDataSent later writes the form values back into
 * that same object. SendForm persists the merged JSON, flattens it into a string map and posts it
 * through UsersModel.NUserStep2. On success it removes the saved data and the application-wide
 * data, updates the cached user info and chooses where to go next from ComeFromStep1.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NStep2P6 extends AppCompatActivity {
    public Bundle ReceivedExtra;
    GeneralFunctions gnClass;
    private ConstraintLayout rl;
    private Context ctx;
    private LoadingAnimation LAC;
    private Toast toast;
    private CustomSpinner AcceptSMS, EmailMeForNewUsers;
    private EditText MoreAboutMe, MoreAboutOther;
    private JSONObject MSGsResponse;
    private Button SendBTN, SKP;
    private ScrollView ScrollView01;
    private TableRow AcceptSMSCell, EmailMeForNewUsersCell, MoreAboutMeSection, MpreAboutOtherSection, NotSectionBar;
    /**
     * Both limits are replaced in onCreate by optInt, which yields 0 when the key is missing, so
     * the value 100 only stands until that point.
     */
    private int UsersMaxAboutMeNum = 100, UsersMaxAboutOtherNum = 100;
    /**
     * Set to 1 only when the "ComeFromStep1" extra is the string "1". After a successful send it
     * decides between closing this screen and moving on to another one.
     */
    private int ComeFromStep1 = 0;

    /**
     * Stays null on the branches of onCreate that finish early. FormDataSent puts into it, so it
     * must be set before the send button can be used.
     */
    private JSONObject UserData;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nstep2_p6);

        ctx = this;
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);

        ReceivedExtra = getIntent().getExtras();

        rl = findViewById(R.id.NUser2P6_HolderConstraint);
        LAC = LoadingAnimation.getInstance(rl);

        ScrollView01 = findViewById(R.id.ScrollView01);
        // Taking focus on touch moves focus off the edit fields while scrolling. Returning false
        // leaves the event unconsumed, so the ScrollView still scrolls.
        ScrollView01.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        if (ReceivedExtra != null && ReceivedExtra.containsKey("ComeFromStep1")) {
            // Only a String value of "1" counts; any other value keeps ComeFromStep1 at 0.
            if (ReceivedExtra.getString("ComeFromStep1").equals("1"))
                ComeFromStep1 = 1;
        }

        AcceptSMS = findViewById(R.id.AcceptSMS_Value_NStep2);
        EmailMeForNewUsers = findViewById(R.id.EmailMeForNewUsers_Value_NStep2);
        AcceptSMSCell = findViewById(R.id.AcceptSMS_Text_NStep2);
        EmailMeForNewUsersCell = findViewById(R.id.EmailMeForNewUsers_Text_NStep2);
        MoreAboutOther = findViewById(R.id.MoreAboutOther_Value_NStep2);
        MoreAboutMe = findViewById(R.id.MoreAboutMe_Value_NStep2);
        MoreAboutMeSection = findViewById(R.id.MoreAboutMe_Row1_NStep2);
        MpreAboutOtherSection = findViewById(R.id.MoreAboutOther_Row1_NStep2);
        NotSectionBar = findViewById(R.id.Notifications_Text_NStep2);

        SendBTN = findViewById(R.id.sendBTN_NStep);

        SendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When PreventDubelClick() returns true the tap is dropped, so rapid taps cannot
                // start two submissions.
                if (gnClass.PreventDubelClick())
                    return;
                SendForm();
            }
        });


        MSGsResponse = ((MyApplication) this.getApplicationContext()).getBigData();
        if (MSGsResponse == null) {
            // Without the application-wide data there are no limits or flags to apply, so the
            // screen closes before anything is shown.
            finish();
        } else {
            if (MyPreferenceManager.getString(ctx, "RegDataStep2") == null) {
                // No saved registration data: restart from the start screen
                Intent resultIntent = new Intent(ctx, Start.class);
                resultIntent.putExtra("RefresbToken", "1");
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Start in the
                // task instead of stacking a second copy.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(resultIntent);
                finish();
            } else {

                UserData = new JSONObject();
                try {
                    // If parsing throws, UserData keeps the empty object created just above.
                    // optString then returns "" for both fields, so the text boxes open empty.
                    UserData = new JSONObject(MyPreferenceManager.getString(ctx, "RegDataStep2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (UserData != null) {
                    MoreAboutMe.setText(UserData.optString("MoreAboutMe"));
                    MoreAboutOther.setText(UserData.optString("MoreAboutOther"));
                }

                // A missing key gives 0 here, and that 0 goes straight into the length filters
                // below.
                UsersMaxAboutOtherNum = MSGsResponse.optInt("UsersMaxAboutOtherNum");
                UsersMaxAboutMeNum = MSGsResponse.optInt("UsersMaxAboutMeNum");
                System.out.println("UsersMaxAboutOtherNum" + UsersMaxAboutOtherNum + "  " + UsersMaxAboutMeNum);

                // The filters are set after the saved text was restored, so they limit new typing
                // and pasting but do not trim text that is already there.
                MoreAboutOther.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UsersMaxAboutOtherNum)});
                MoreAboutMe.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UsersMaxAboutMeNum)});


                String AcceptSMSval = "1";
                // With BeforeUpdateLen above 0, the saved AcceptSMS value is used and the whole
                // notifications block is hidden. For example, a saved "0" is passed to the spinner
                // while the rows stay out of view. Otherwise AcceptSMS starts at "1", only its row
                // follows ShowAcceptSMS, and the email row stays visible.
                if (UserData != null && MSGsResponse.optInt("BeforeUpdateLen") > 0) {
                    AcceptSMSval = UserData.optString("AcceptSMS");
                    AcceptSMSCell.setVisibility(View.GONE);
                    EmailMeForNewUsersCell.setVisibility(View.GONE);
                    NotSectionBar.setVisibility(View.GONE);
                } else {
                    if (MSGsResponse.optString("ShowAcceptSMS").equals("0")) {
                        AcceptSMSCell.setVisibility(View.GONE);
                    } else {
                        AcceptSMSCell.setVisibility(View.VISIBLE);
                    }
                }


                try {
                    // Each spinner gets an array holding one object. Its keys "1" and "0" are the
                    // values, its values are the localized yes/no labels, and the second argument
                    // to ToSelect is the chosen key.
                    JSONObject AcceptSMSOBJ = new JSONObject();
                    AcceptSMSOBJ.put("1", getString(R.string.yes));
                    AcceptSMSOBJ.put("0", getString(R.string.no));
                    JSONArray AcceptSMSArray = new JSONArray();
                    AcceptSMSArray.put(AcceptSMSOBJ);
                    AcceptSMS.ToSelect(AcceptSMSArray, AcceptSMSval);

                    JSONObject EmailMeForNewUsersOBJ = new JSONObject();
                    EmailMeForNewUsersOBJ.put("1", getString(R.string.yes));
                    EmailMeForNewUsersOBJ.put("0", getString(R.string.no));
                    JSONArray EmailMeForNewUsersArray = new JSONArray();
                    EmailMeForNewUsersArray.put(EmailMeForNewUsersOBJ);
                    // The email choice is always passed "1", whatever was saved earlier.
                    EmailMeForNewUsers.ToSelect(EmailMeForNewUsersArray, "1");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Saves the form first and submits only if that succeeds. If FormDataSent returns false the
     * screen simply closes and nothing is sent.
     */
    private void SendForm() {

        if (FormDataSent()) {

            UsersModel UserModelClass = new UsersModel(NStep2P6.this);
            // The loading overlay is hidden only inside onSuccess.
            LAC.LoadingShow(true, false);

            String regData = MyPreferenceManager.getString(ctx, "RegDataStep2");

            HashMap<String, String> Data = new HashMap<>();
            try {
                // Re-reads the JSON that FormDataSent has just stored. getString turns each value
                // into text, so the map holds every key of the step as a string. On a parse error
                // the map may be partly filled and is still sent.
                JSONObject jsonObject = new JSONObject(regData);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Data.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            UserModelClass.NUserStep2(Data, new ServerCallback() {
                @Override
                public void onSuccess(String No, JSONObject response) {
                    // Removing the saved data first means that a later visit to this screen
                    // without new data is sent back to Start.
                    MyPreferenceManager.remove(ctx, "RegDataStep2");


                    LAC.LoadingHide();

                    ((MyApplication) getApplicationContext()).setBigData(null);

                    // When the check fails, the method stops here, but the saved data and the
                    // application-wide data have already been cleared.
                    if (!GenModelClass.KeepLoginedCheck(No, NStep2P6.this, response)) {
                        return;
                    }
                    try {
                        // The cached "Length" takes the length that was sent.
                        gnClass.UserInfo().put("Length", Data.get("Length"));
                        // If "Status" is missing, response.get throws and the exception is caught.
                        // The "Length" put just above has still taken effect.
                        gnClass.UserInfo().put("Status", response.get("Status"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //RESULTS
                    if (ComeFromStep1 == 0 && !response.optString("Result").isEmpty()) {
                        finish();
                    } else if (ComeFromStep1 == 1) {
                        // Flag the add-profile-image alert when the user type enables it
                        if (gnClass.UserTypeDefault().optString("AdsRewarded_AddProfileIMG").equals("1")) {
                            MyPreferenceManager.putString(ctx, "AddProfileIMGAlert", "1");
                            // Setting the alert flag also resets its counter to "0".
                            MyPreferenceManager.putString(ctx, "AddProfileIMGAlertTimes", "0");
                        }


                        // A "GoAddTalkout" of "1" opens TalkoutEdit marked as coming from
                        // registration. Any other value returns to Start with the same clear-top
                        // flag used in onCreate.
                        if (response.optString("GoAddTalkout").equals("1")) {
                            Intent resultIntent = new Intent(MyApplication.getContext(), TalkoutEdit.class);
                            resultIntent.putExtra("ComeFromReg", "1");
                            startActivity(resultIntent);
                        } else {
                            Intent resultIntent = new Intent(ctx, Start.class);
                            resultIntent.putExtra("RefresbToken", "1");
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(resultIntent);
                        }
                    }
                }
            });

        } else {
            finish();
        }
    }


    /**
     * Writes the two spinner values and the two text fields into UserData and stores the result
     * under "RegDataStep2". It returns true once stored and false only if a put throws.
     */
    private boolean FormDataSent() {
        try {
            UserData.put("AcceptSMS", AcceptSMS.SelectedValue);
            UserData.put("EmailMeForNewUsers", EmailMeForNewUsers.SelectedValue);
            UserData.put("MoreAboutMe", MoreAboutMe.getText().toString());
            UserData.put("MoreAboutOther", MoreAboutOther.getText().toString());

            MyPreferenceManager.putString(ctx, "RegDataStep2", UserData.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    //For Hide Keybord
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Hide the keyboard when touching outside the focused EditText
        View v = getCurrentFocus();
        // Reacts only to up and move events while an EditText that is not a WebView field has
        // focus.
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                    v instanceof EditText &&
                        !v.getClass().getName().startsWith("android.webkit."))
            {
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                // This maps the touch into the coordinate space of v's parent so it can be
                // compared with v's bounds. Example: v's left edge is on screen at 100, with
                // getLeft() = 20 and getRight() = 220. A touch at rawX 350 gives x = 350 + 20 -
                // 100 = 270, which is beyond 220, so the keyboard is hidden.
                float x = event.getRawX() + v.getLeft() - scrcoords[0];
                float y = event.getRawY() + v.getTop() - scrcoords[1];

                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                    GeneralFunctions.hideSoftKeyboard(NStep2P6.this);
            }
        // The event is always passed on, so hiding the keyboard never swallows a touch.
        return super.dispatchTouchEvent( event );
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onCreate, so resources are resolved from
        // the context it returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
