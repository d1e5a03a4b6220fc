/*
 * Collects a marriage story, asks the user to confirm that sending it also stops the account, and
 * then sends it to the server. If the response passes the login check, the stored login token is
 * read and the local logout runs. A server logout follows, and when it succeeds the app returns to
 * the Start screen. If the response fails the check, the screen either closes or, when the
 * response carries a NeedUpgrade value, opens the upgrade screen. Touches outside the focused text
 * field hide the keyboard.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.Model.UsersModel;

import org.json.JSONObject;

public class AddStory extends AppCompatActivity {
    private GeneralModel GenModelClass;
    private LoadingAnimation LAC;
    private Button SendBtn;
    private EditText WriteStoryFiled;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story);
        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.add_marriage_story));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.WriteStoryFiled = findViewById(R.id.StoryTXT_AddStory);
        this.GenModelClass = new GeneralModel(this);
        this.gnClass = new GeneralFunctions(this);
        this.rl = findViewById(R.id.AddStoryConstrint);
        this.LAC = LoadingAnimation.getInstance(this.rl);
        this.SendBtn = findViewById(R.id.SendBTN_AddStory);
        this.SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddStory.this.SendIT();
            }
        });
    }

    private void SendIT() {
        GeneralFunctions.hideSoftKeyboard(this);
        // The text is not trimmed, so spaces or newlines alone count as a story and pass this
        // check.
        if (this.WriteStoryFiled.getText().toString().isEmpty()) {
            AlertDialog.Builder dialogPlus = new AlertDialog.Builder(this, R.style.DialogCM);
            LayoutInflater factory = LayoutInflater.from(this);
            View dview = factory.inflate(R.layout.alert_dialog, null, false);
            dialogPlus.setTitle(R.string.error);
            ((TextView) dview).setText(R.string.all_fileds_needed);
            dialogPlus.setView(dview);
            // An empty listener is enough, because an AlertDialog button dismisses the dialog
            // after its listener runs.
            dialogPlus.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogPlus.setIcon(android.R.drawable.ic_dialog_alert);
            dialogPlus.show();
            // Returning here keeps the confirmation dialog below from appearing for empty input.
            return;
        }
        AlertDialog.Builder dialogPlus = new AlertDialog.Builder(this, R.style.DialogCM);
        LayoutInflater factory = LayoutInflater.from(this);
        View dview = factory.inflate(R.layout.alert_dialog, null, false);
        dialogPlus.setTitle(R.string.are_you_sure_stop_account);
        ((TextView) dview).setText(R.string.add_story_desc);
        dialogPlus.setView(dview);
        dialogPlus.setPositiveButton(R.string.add_stroy_and_stop_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddStory.this.LAC.LoadingShow(true, false);
                MyMenuModel menuModel = new MyMenuModel(AddStory.this);
                // The story text is read again at the moment the user confirms, not when the send
                // button was pressed.
                menuModel.AddStory(AddStory.this.WriteStoryFiled.getText().toString(), new ServerCallback() {
                    @Override
                    public void onSuccess(String responseString, JSONObject responseObj) {
                        AddStory.this.LAC.LoadingHide();
                        if (AddStory.this.GenModelClass.KeepLoginedCheck(responseString, AddStory.this.getParent(), responseObj)) {
                            // The token is captured before CommonLogout runs, whatever that call
                            // does to stored login data, so the server logout below still has it.
                            String LoginToken = MyPreferenceManager.getString(AddStory.this, "LoginToken");
                            AddStory.this.GenModelClass.CommonLogout();
                            UsersModel model = new UsersModel(AddStory.this);
                            // The server logout is chained inside the first callback, so it starts
                            // only after the story request has answered.
                            model.Logout(1, LoginToken, new ServerCallback() {
                                @Override
                                public void onSuccess(String responseString2, JSONObject responseObj2) {
                                    AddStory.this.LAC.LoadingHide();
                                    if (AddStory.this.GenModelClass.KeepLoginedCheck(responseString2, AddStory.this, responseObj2)) {
                                        Intent in = new Intent(AddStory.this, Start.class);
                                        // If Start is already in the task, the activities above it
                                        // are cleared instead of a new copy being stacked.
                                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        AddStory.this.startActivity(in);
                                        System.out.println("Logout Done Succ");
                                    }
                                }
                            });
                            return;
                        }
                        System.out.println("StatusResponse " + responseString + " " + responseObj);
                        // optString returns an empty string for a missing key, so a response
                        // without NeedUpgrade closes the screen. Any non-empty value opens
                        // UpgradeMain and leaves this activity in the back stack.
                        if (responseObj.optString("NeedUpgrade") == null || responseObj.optString("NeedUpgrade").isEmpty()) {
                            AddStory.this.finish();
                            return;
                        }
                        Intent in = new Intent(AddStory.this, UpgradeMain.class);
                        AddStory.this.startActivity(in);
                    }
                });
            }
        });
        dialogPlus.setNegativeButton(R.string.do_not_want_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogPlus.setIcon(android.R.drawable.ic_dialog_alert);
        dialogPlus.show();
    }

    // Hides the keyboard when a touch lands outside the focused text field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focusedView = getCurrentFocus();
        // Only ACTION_UP and ACTION_MOVE are checked. ACTION_DOWN and the rest pass
        // through untouched.
        if (focusedView != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            // If focus is on anything other than an EditText, the keyboard is left alone.
            if (!(focusedView instanceof EditText)) {
                return super.dispatchTouchEvent(ev);
            }
            if (focusedView.getClass().getName().startsWith("android.webkit.")) {
                return super.dispatchTouchEvent(ev);
            }
            int[] coords = new int[2];
            focusedView.getLocationOnScreen(coords);
            // Converts the raw screen coordinate into the focused view's parent coordinates so it
            // can be compared with getLeft through getBottom. Example: take a field with left 40
            // and right 300, drawn at screen x 40. A touch at raw x 10 gives 10 + 40 - 40 = 10,
            // which is below 40, so the keyboard is hidden. A touch at raw x 120 gives 120, which
            // stays inside.
            float eventXRelativeToView = (ev.getRawX() + focusedView.getLeft()) - coords[0];
            float eventYRelativeToView = (ev.getRawY() + focusedView.getTop()) - coords[1];
            if (eventXRelativeToView < focusedView.getLeft() || eventXRelativeToView > focusedView.getRight() || eventYRelativeToView < focusedView.getTop() || eventYRelativeToView > focusedView.getBottom()) {
                GeneralFunctions.hideSoftKeyboard(this);
            }
        }
        // The event is forwarded in every case, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back. Every item returns true, so each one counts as handled
        // here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before onCreate runs, so the strings used
        // for the toolbar and the dialogs come from that context.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
