/*
 * Loads details about a user to report and then submits the report. On open,
 * UsersModel.AlertAboutUser is called with only the UserID extra, and the reply fills in the user
 * name and the two violation spinners. The send button, guarded against double taps, calls the
 * same method again with the spinner selections and the free text. A non-empty Result in the reply
 * is shown in a dialog whose OK button closes the screen. The loading overlay is shown before each
 * request and hidden first thing in each callback.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AlertAboutUser extends AppCompatActivity {
    private GeneralModel GenModelClass;
    private LoadingAnimation LAC;
    private EditText MoreInfo;
    /**
     * Must hold a UserID string. Both requests read it, so the activity has to be started with
     * that extra.
     */
    public Bundle ReceivedExtra;
    private TextView Username;
    private CustomSpinner ViolationType;
    private CustomSpinner ViolationWhere;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_about_user);
        this.rl = findViewById(R.id.AlertAboutUserConstraint);
        this.LAC = LoadingAnimation.getInstance(this.rl);
        this.gnClass = new GeneralFunctions(this);
        this.GenModelClass = new GeneralModel(this);
        this.gnClass.CustomToolBar(this, getString(R.string.report_about_user));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.ReceivedExtra = getIntent().getExtras();
        this.Username = findViewById(R.id.Username_AlertAboutUser);
        this.ViolationWhere = findViewById(R.id.ViolationWhere);
        this.ViolationType = findViewById(R.id.ViolationType);
        this.MoreInfo = findViewById(R.id.MoreInfo_AlertAboutUser);
        ((Button) findViewById(R.id.Send_AlertAboutUser)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When PreventDubelClick returns true, the tap is dropped and no request is sent.
                if (AlertAboutUser.this.gnClass.PreventDubelClick()) {
                    return;
                }
                AlertAboutUser.this.SendForm();
            }
        });
        UsersModel model = new UsersModel(this);
        this.LAC.LoadingShow(true, false);
        // The first request sends only UserID. The send form adds ViolationWhere, ViolationType
        // and MoreInfo to the same call.
        HashMap<String, String> DataArr = new HashMap<>();
        DataArr.put("UserID", this.ReceivedExtra.getString("UserID"));
        model.AlertAboutUser(DataArr, new ServerCallback() {
            @Override
            public void onSuccess(String responseString, JSONObject responseObj) {
                AlertAboutUser.this.LAC.LoadingHide();
                // The Callable that finishes this screen is handed to KeepLoginedCheck, which
                // decides whether it runs. The fields are filled only when the check returns true.
                if (AlertAboutUser.this.GenModelClass.KeepLoginedCheck(responseString, AlertAboutUser.this, responseObj, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        AlertAboutUser.this.finish();
                        return null;
                    }
                })) {
                    // A reply that passes the check is expected to carry Data holding UserName,
                    // ViolationWhereList and ViolationTypeList.
                    JSONObject Data = responseObj.optJSONObject("Data");
                    AlertAboutUser.this.Username.setText(Data.optString("UserName"));
                    AlertAboutUser.this.ViolationWhere.ToSelect(Data.optJSONArray("ViolationWhereList"), "0");
                    AlertAboutUser.this.ViolationType.ToSelect(Data.optJSONArray("ViolationTypeList"), "0");
                }
            }
        });
    }

    private void SendForm() {
        UsersModel model = new UsersModel(this);
        this.LAC.LoadingShow(true, false);
        HashMap<String, String> dataArr = new HashMap<>();
        dataArr.put("UserID", this.ReceivedExtra.getString("UserID"));
        // Selections are taken at tap time. If the tap comes before the first reply has filled the
        // spinners, the SelectedValue they hold at that moment is sent.
        dataArr.put("ViolationWhere", this.ViolationWhere.SelectedValue);
        dataArr.put("ViolationType", this.ViolationType.SelectedValue);
        dataArr.put("MoreInfo", this.MoreInfo.getText().toString());
        model.AlertAboutUser(dataArr, new ServerCallback() {
            @Override
            public void onSuccess(String responseString, JSONObject responseObj) {
                AlertAboutUser.this.LAC.LoadingHide();
                // If the login check fails or Result is empty, no dialog appears and the screen
                // stays open with the overlay already hidden.
                if (AlertAboutUser.this.GenModelClass.KeepLoginedCheck(responseString, AlertAboutUser.this, responseObj) && !responseObj.optString("Result").isEmpty()) {
                    // Any exception from building or showing the dialog is caught and dropped, so
                    // a failure here leaves the screen open without a message.
                    try {
                        // The reply can arrive after the user has left. Showing a dialog on a
                        // finishing activity can fail because its window is going away.
                        if (!AlertAboutUser.this.isFinishing()) {
                            AlertDialog.Builder dialogPlus = new AlertDialog.Builder(AlertAboutUser.this, R.style.DialogCM);
                            LayoutInflater factory = LayoutInflater.from(AlertAboutUser.this);
                            View dview = factory.inflate(R.layout.alert_dialog, null, false);
                            dialogPlus.setTitle(R.string.done);
                            ((TextView) dview).setText(responseObj.optString("Result"));
                            dialogPlus.setView(dview);
                            dialogPlus.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The screen closes only through this button, after the user
                                    // has seen the server's message.
                                    AlertAboutUser.this.finish();
                                }
                            });
                            dialogPlus.setIcon(android.R.drawable.ic_dialog_alert);
                            dialogPlus.show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Hides the keyboard when a touch lands outside the focused text field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusedView = getCurrentFocus();
        // Only ACTION_UP and ACTION_MOVE can hide the keyboard.
        if (focusedView != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            // When focus is on a view other than an EditText, or on a class whose name starts with
            // android.webkit., the method returns early without touching the keyboard.
            if (!(focusedView instanceof EditText)) {
                return super.dispatchTouchEvent(ev);
            }
            if (focusedView.getClass().getName().startsWith("android.webkit.")) {
                return super.dispatchTouchEvent(ev);
            }
            int[] coords = new int[2];
            focusedView.getLocationOnScreen(coords);
            float eventXRelativeToView = (ev.getRawX() + focusedView.getLeft()) - coords[0];
            // Maps the raw touch onto the field's parent coordinates. Example: take a field with
            // top 100 and bottom 180 whose screen y is 260. A raw y of 300 gives 300 + 100 - 260 =
            // 140, which is inside. A raw y of 350 gives 190, past the bottom, so the keyboard is
            // hidden.
            float eventYRelativeToView = (ev.getRawY() + focusedView.getTop()) - coords[1];
            if (eventXRelativeToView < focusedView.getLeft() || eventXRelativeToView > focusedView.getRight() || eventYRelativeToView < focusedView.getTop() || eventYRelativeToView > focusedView.getBottom()) {
                GeneralFunctions.hideSoftKeyboard(this);
            }
        }
        // The touch is always passed on, and hiding the keyboard does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // LocaleHelper's context is attached before onCreate, so the toolbar title and the dialog
        // texts are resolved through it.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
