/*
 * Lets the user confirm a mobile number by typing a numeric code, and request a new code with a
 * 60-second wait between requests. onCreate fills in the number from gnClass.UserInfo(), wires the
 * submit and edit buttons, and calls DisableResendBTN, so a countdown starts as soon as the screen
 * opens. SendFormAction checks the code locally before passing it to
 * AStatusModel.ConfirmMobileNum, and a non-empty Result leads back to Start. The counter and
 * timerTest fields are shared by the Timer ticks, which hop to the UI thread through
 * updateCounter, and by the resend click path, which reads both to decide whether a new request is
 * allowed.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.AStatusModel;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AstatusConfirmMobile extends AppCompatActivity {

    private EditText MobileToken;
    private TextView MobileNumber;
    private Button ResendBTN;
    private ConstraintLayout rl;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    private Context ctx;
    /**
     * Read in ResendBTN for ReSendCodeOptionsAvailable; it is assigned in onCreate, so the resend
     * flow relies on onCreate having run first.
     */
    public Bundle ReceivedExtra;
    private LoadingAnimation LAC;
    /**
     * Set by startTimer and cleared by stopTimerTest; a non-null value means a countdown is
     * scheduled.
     */
    private Timer timerTest;
    private Button EditNum;
    /**
     * Seconds left before another resend is allowed; startTimer sets it to 60 and each
     * updateCounter tick lowers it by one.
     */
    private int counter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astatus_confirm_mobile);

        gnClass = new GeneralFunctions(AstatusConfirmMobile.this);
        ctx = AstatusConfirmMobile.this;
        GeneralFunctions generalFunctions = new GeneralFunctions();
        generalFunctions.CustomToolBar(this, getString(R.string.confirm_mobile_number_title));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rl = findViewById(R.id.ConstraintLayoutConfirmMobile);
        int colorCode = getResources().getColor(R.color.BackgroundGeneral);
        rl.setBackgroundColor(colorCode);
        // The overlay is tied to the root layout; it is shown around each server call and hidden
        // again in the callbacks.
        LAC = LoadingAnimation.getInstance(rl);

        MobileNumber = findViewById(R.id.MobileNumber);
        MobileToken  = findViewById(R.id.MobileToken);//EditText
        Button SendForm = findViewById(R.id.SendForm);
        SendForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick()) { return; }

                SendFormAction();
            }
        });
        ResendBTN = findViewById(R.id.ReSendBtn);
        // optString yields an empty string rather than null when the cached info has no Mobile
        // key.
        String Mobile = gnClass.UserInfo().optString("Mobile");
        MobileNumber.setText(Mobile);
        GenModelClass = new GeneralModel(AstatusConfirmMobile.this);
        ReceivedExtra = getIntent().getExtras();

        // Starting the countdown here means the resend button begins greyed out for 60 seconds
        // every time the screen opens.
        DisableResendBTN();
        EditNumPrepare();
    }

    /**
     * The edit button's label becomes add_mobile_num when no number is cached. A click stores
     * UpdateMobBTNiv in MyProperties, then broadcasts MultiJobsForTabBar locally with ChangeTabBar
     * "0", then closes this screen.
     */
    void EditNumPrepare()
    {
        EditNum = findViewById(R.id.EditNum);
        EditNum.setText(R.string.update);

        String UpdateMobBTNiv = "1112";
        if (gnClass.UserInfo().optString("Mobile").isEmpty()) {
            EditNum.setText(R.string.add_mobile_num);
        }
        EditNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick()) { return; }

                MyProperties.getInstance().MyMenuAfterNotificationJOB = UpdateMobBTNiv;
                Intent intent = new Intent("MultiJobsForTabBar");
                intent.putExtra("ChangeTabBar", "0");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * Trims the typed code and runs it through arabicToDecimal, then rejects it locally if it is
     * empty or has any non-digit. For example, " 12a4 " trims to "12a4", fails isDigitsOnly, and
     * shows the activation_code_wrong dialog without sending anything.
     */
    void SendFormAction()
    {
        String Token = MobileToken.getText().toString().trim();
        Token = GeneralFunctions.arabicToDecimal(Token);

        boolean isValid = !Token.isEmpty() && TextUtils.isDigitsOnly(Token);
        if(!isValid)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(AstatusConfirmMobile.this,R.style.DialogCM);
            LayoutInflater Inflater = LayoutInflater.from(AstatusConfirmMobile.this);
            TextView BodyText = (TextView)  Inflater.inflate(R.layout.alert_dialog, null,false);
            builder.setTitle(R.string.error);
            BodyText.setText(R.string.activation_code_wrong);
            builder.setView(BodyText);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }});
            builder.show();

            return;
        }

        // The overlay stays up until the server callback hides it.
        LAC.LoadingShow(true,false);
        AStatusModel AM = new AStatusModel(AstatusConfirmMobile.this);
        AM.ConfirmMobileNum(Token, new ServerCallback(){
            public void onSuccess(String status, JSONObject jResultobj){

                LAC.LoadingHide();
                // When KeepLoginedCheck returns false the rest of the callback is skipped.
                if (!GenModelClass.KeepLoginedCheck(status,AstatusConfirmMobile.this.getParent(),jResultobj)){ return; }

                // Only a non-empty Result gives feedback; any other response just leaves the
                // screen with the overlay hidden.
                if (!jResultobj.optString("Result").isEmpty()) {

                    try{
                        // Avoids showing a dialog for a screen that is already closing when the
                        // response arrives.
                        if(!isFinishing())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AstatusConfirmMobile.this,R.style.DialogCM);
                            LayoutInflater Inflater = LayoutInflater.from(AstatusConfirmMobile.this);
                            TextView BodyText = (TextView)  Inflater.inflate(R.layout.alert_dialog, null,false);
                            builder.setTitle(R.string.done);
                            BodyText.setText(jResultobj.optString("Result"));
                            builder.setView(BodyText);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(MyApplication.getContext(), Start.class);
                                    // If Start is already in the task, CLEAR_TOP closes the
                                    // screens above it, this one included.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }});
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();
                        }
                    }catch(Exception ee){  }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up in the toolbar behaves like Back, and every item is reported as handled by returning
        // true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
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
            // Converts the raw screen touch into the field's parent coordinates so it can be
            // compared with getLeft/getRight/getTop/getBottom. With the field at screen x 100 and
            // left 20, a touch at raw x 90 gives x = 90 + 20 - 100 = 10, which is less than 20, so
            // it counts as outside.
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch lands outside the focused field
            if (x < w.getLeft() || x > w.getRight() || y < w.getTop() || y > w.getBottom()) {
                GeneralFunctions.hideSoftKeyboard(AstatusConfirmMobile.this);
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }
    /**
     * Greys out the button and restarts the countdown unless one is already running. The click
     * listener stays attached, and ResendBTN() itself ignores clicks while the countdown runs.
     */
    private void DisableResendBTN()
    {
        // startTimer runs before the label is set, so a fresh countdown shows 60 at once; if one
        // is already running, the label shows the current count instead.
        startTimer();
        ResendBTN.setText(getString(R.string.resendit)+" "+counter);
        ResendBTN.setBackgroundColor(getResources().getColor(R.color.DisabledBK));
        ResendBTN.setTextColor(getResources().getColor(R.color.DisabledColor));
        ResendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick()) { return; }

                ResendBTN();
            }
        });
    }
    public void ResendBTN()
    {
        // A countdown is still running (at zero until its last tick), so the click does nothing.
        if(counter >= 1 || timerTest != null){ return; }
        Log.i("ResendBTN", "Re send clicked");

        // The choice dialog is built and shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CharSequence[] options = {getString(R.string.by_call),getString(R.string.by_whatsapp),getString(R.string.by_sms)};

                // All three delivery methods are offered only when the extra equals "1"; a missing
                // or different value leaves just SMS.
                if(ReceivedExtra.getString("ReSendCodeOptionsAvailable") == null ||
                        !ReceivedExtra.getString("ReSendCodeOptionsAvailable").equals("1")){
                    options = new String[]{getString(R.string.by_sms)};
                }


                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                builder.setTitle(R.string.how_we_send_secret_code);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        // Picking any method restarts the countdown before the request goes out,
                        // so requests stay at least 60 seconds apart.
                        DisableResendBTN();
                        switch (position) {
                            case 0: AskServer("call"); break;
                            case 1: AskServer("whatsapp"); break;
                            case 2: AskServer("sms"); break;
                        }
                    }
                });
                // Back closes the dialog without starting a countdown or sending a request.
                builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Runs once per tick, and the label shows the value before it is decremented. A countdown from
     * 60 therefore shows 60, 59, down to 1 over the first 60 ticks. On the 61st tick counter is 0,
     * so the timer is cancelled and the active colours and plain label come back.
     */
    private void updateCounter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(counter > 0 ){
                    ResendBTN.setText(getString(R.string.resendit)+" "+counter);
                    counter--;
                }else if(counter == 0){
                    stopTimerTest();
                    ResendBTN.setBackgroundColor(getResources().getColor(R.color.ActiveBTNBK));
                    ResendBTN.setTextColor(getResources().getColor(R.color.ActiveBTNColor));
                    ResendBTN.setText(getString(R.string.resendit));
                }
            }
        });

    }
    private void startTimer() {

        // Does nothing while a countdown exists, so repeated calls never stack timers or reset the
        // count.
        if(timerTest != null) { return; }

        counter = 60;
        timerTest = new Timer();
        // The first tick comes after one second, then one each second. Timer runs the task on its
        // own thread, which is why updateCounter posts its work to the UI thread.
        timerTest.scheduleAtFixedRate(new TimerTask() {
            public void run() {

                updateCounter();
            }
        }, 1000, 1000);

    }
    /**
     * Cancelling and nulling together let ResendBTN and startTimer see that no countdown is
     * active.
     */
    private void stopTimerTest() {

        if(timerTest != null) {
            timerTest.cancel();
            timerTest = null;
        }

    }

    /**
     * Asks UsersModel.ResendMobileCode to send a new code by the given method ("call", "whatsapp"
     * or "sms"), with the overlay shown until the callback. Any non-empty Result is then shown in
     * an untitled dialog on the UI thread.
     */
    public void AskServer(String BySoWhat)
    {

        UsersModel Um = new UsersModel(AstatusConfirmMobile.this);
        LAC.LoadingShow(true,false);
        Um.ResendMobileCode(BySoWhat, new ServerCallback(){
            @Override
            public void onSuccess(final String status, final JSONObject jResponse){

                LAC.LoadingHide();
                if (!GenModelClass.KeepLoginedCheck(status,AstatusConfirmMobile.this.getParent(),jResponse)){ return; }
                runOnUiThread(() -> {

                    if (!jResponse.optString("Result").isEmpty()) {

                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                        builder.setTitle("").setMessage(jResponse.optString("Result")).setPositiveButton(R.string.ok, (dialog, which) -> {});
                        builder.create().show();
                    }
                });
            }});
    }

    @Override
    protected void onDestroy() {
        // The countdown's timer thread ends with the screen.
        stopTimerTest();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resources for this screen are then read through the context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }
}
