/*
 * Asks the user to confirm an email address: they can resend the confirmation mail, possibly to a
 * corrected address, or report that they clicked the link. On opening, and again on each confirm
 * click, it calls UsersModel.AddDeleteFav with "0". A status of exactly "ByEmail" keeps the user
 * here, and any other status sends them to Start. Resending checks the address locally, calls
 * AStatusModel.ReSendEMailActive, and updates and saves the cached user info when the server
 * returns NewEmail. Both status checks set MyProperties.AppWakeup to "1" before calling.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.AStatusModel;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AstatusConfrimEmail extends AppCompatActivity {

    private EditText Email;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    private LoadingAnimation LAC;
    private ConstraintLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astatus_confrim_email);

        gnClass = new GeneralFunctions(AstatusConfrimEmail.this);

        GeneralFunctions generalFunctions = new GeneralFunctions(this);
        generalFunctions.CustomToolBar(this,getString(R.string.email_confirm_title));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Email = findViewById(R.id.Email);
        Button ReSendEmail = findViewById(R.id.ReSendEmailConfirmBTN);
        Button ConfitmEmailReceive = findViewById(R.id.ConfitmEmailReceiveBTN);

        rl = findViewById(R.id.ConstraintLayoutConfirmEmail);
        int colorCode = getResources().getColor(R.color.MainPageBackground);
        rl.setBackgroundColor(colorCode);
        // The overlay is tied to the root layout and used by both server flows.
        LAC = LoadingAnimation.getInstance(rl);
        ReSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick()) { return; }

                ReSendEmail();
            }});
        ConfitmEmailReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (gnClass.PreventDubelClick()) { return; }
                // The overlay is shown here, and ConfitmEmail's callback hides it.
                LAC.LoadingShow(false,false);

                ConfitmEmail();
            }});
        // Because the status check runs once on open, a user whose status is no longer "ByEmail"
        // is sent to Start without pressing anything.
        MyProperties.getInstance().AppWakeup = "1";
        UsersModel Um = new UsersModel(AstatusConfrimEmail.this);
        Um.AddDeleteFav("0", new ServerCallback() {
            @Override
            public void onSuccess(final String StatusResponse, final JSONObject MSGsResponse) {

                if(!StatusResponse.equals("ByEmail")) {

                    Intent intent = new Intent(MyApplication.getContext(), Start.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }});

        // optString fills the field with an empty string rather than null when the cached info has
        // no Email.
        Email.setText(gnClass.UserInfo().optString("Email"));
        GenModelClass = new GeneralModel(AstatusConfrimEmail.this);
        gnClass = new GeneralFunctions(AstatusConfrimEmail.this);
    }
    /**
     * Rejects input that is empty or that Patterns.EMAIL_ADDRESS does not match in full. For
     * example, "abc" has no @, so the email_wrong dialog shows and no request is sent. A valid
     * address is sent as typed, so it may differ from the cached one.
     */
    void ReSendEmail()
    {

        String email = Email.getText().toString().trim();

        boolean isValid  =   (!TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if(!isValid)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(AstatusConfrimEmail.this,R.style.DialogCM);
            LayoutInflater Inflater = LayoutInflater.from(AstatusConfrimEmail.this);
            TextView BodyText = (TextView)  Inflater.inflate(R.layout.alert_dialog, null,false);
            builder.setTitle(R.string.error);
            BodyText.setText(R.string.email_wrong);
            builder.setView(BodyText);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {  } });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();

            return;
        }

        LAC.LoadingShow(true,false);
        AStatusModel AM = new AStatusModel(AstatusConfrimEmail.this);
        AM.ReSendEMailActive(email, new ServerCallback(){
            public void onSuccess(String status, JSONObject jResultobj){

                LAC.LoadingHide();
                if (!GenModelClass.KeepLoginedCheck(status,AstatusConfrimEmail.this.getParent(),jResultobj)){ return; }
                // Updating the in-memory user info and then writing it to preferences under
                // UserInfo lets the new address outlast this screen.
                if (!jResultobj.optString("NewEmail").isEmpty()) {
                    try {
                        gnClass.UserInfo().put("Email",jResultobj.optString("NewEmail"));

                    } catch (JSONException e) {
                        // The exception is only printed, and the save below still runs with
                        // whatever the object holds.
                        e.printStackTrace();
                    }
                    MyPreferenceManager.putString(AstatusConfrimEmail.this,"UserInfo", gnClass.UserInfo().toString());

                }
                // Result is handled separately from NewEmail, so a response can carry either one,
                // both or neither.
                if (!jResultobj.optString("Result").isEmpty()) {

                    try{
                        // Skips the dialog when the screen is already closing by the time the
                        // response arrives.
                        if(!isFinishing())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AstatusConfrimEmail.this,R.style.DialogCM);
                            LayoutInflater Inflater = LayoutInflater.from(AstatusConfrimEmail.this);
                            TextView BodyText = (TextView)  Inflater.inflate(R.layout.alert_dialog, null,false);
                            builder.setTitle(R.string.done);
                            BodyText.setText(jResultobj.optString("Result"));
                            builder.setView(BodyText);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {  } });
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();
                        }
                    }catch(Exception ee){  }
                }
            }
        });
    }
    /**
     * Repeats the status check from onCreate when the user says they clicked the link. Any status
     * other than "ByEmail" goes to Start with CLEAR_TOP. "ByEmail" keeps them here and shows a
     * long centred youdont_click_active_email_yet toast.
     */
    void ConfitmEmail()
    {
        MyProperties.getInstance().AppWakeup = "1";
        UsersModel Um = new UsersModel(AstatusConfrimEmail.this);
        Um.AddDeleteFav("0", new ServerCallback() {
            @Override
            public void onSuccess(final String StatusResponse, final JSONObject MSGsResponse) {
                // Hides the overlay shown by the click handler before either outcome.
                LAC.LoadingHide();
                System.out.println(" StatusResponse "+StatusResponse);
                System.out.println("MSGsResponse "+MSGsResponse);
                if(!StatusResponse.equals("ByEmail"))
                {
                    Intent intent = new Intent(MyApplication.getContext(), Start.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{

                   Toast tt =  Toast.makeText(MyApplication.getContext(), getString(R.string.youdont_click_active_email_yet), Toast.LENGTH_LONG);
                    tt.setGravity(Gravity.CENTER,0,0);
                    tt.show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View w = getCurrentFocus();
        if (w != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                w instanceof EditText &&
                !(w.getClass().getName().startsWith("android.webkit."))) {
            // As on the mobile screen, raw screen coordinates become the field's parent
            // coordinates before the bounds test that decides whether to hide the keyboard.
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch lands outside the focused field
            if (x < w.getLeft() || x > w.getRight() || y < w.getTop() || y > w.getBottom()) {
                GeneralFunctions.hideSoftKeyboard(AstatusConfrimEmail.this);
            }
        }
        // The touch always continues to normal dispatch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources are read through the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
