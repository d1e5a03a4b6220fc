/*
 * Confirms a changed mobile number with a code the member types in, and lets them ask for the code
 * again after a countdown. onCreate reads the number and flags from the intent extras, wires the
 * send button to SendForm, starts the resend countdown and sets up the edit-number button.
 * startTimer, updateCounter and stopTimerTest share counter and timerTest: a background Timer
 * ticks once a second, and each tick is moved to the UI thread, where it updates the resend button
 * and finally re-enables it. A resend opens a picker for the delivery method, restarts the
 * countdown and calls AskServer, and the server's answers to both requests are shown in dialogs.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TalkoutEditConfirmMobile extends AppCompatActivity {

    /**
     * Root layout of the screen; it gets the background colour and is handed to LoadingAnimation.
     */
    private ConstraintLayout rl;

    private GeneralModel GenModelClass;

    private Button ResendBTN,EditNum;

    /**
     * Null when the screen was started without extras, which is why every read of it below checks
     * for null first.
     */
    public Bundle ReceivedExtra;//Save extras data

    private Context ctx;
    private EditText MobileToken;

    /**
     * Non-null exactly while a countdown runs. startTimer refuses to start a second one while it
     * is set, and ResendBTN refuses to open the picker.
     */
    private Timer timerTest;

    private LoadingAnimation LAC;

    GeneralFunctions gnClass;

    /**
     * Holds the MobileTalkout extra, or null without extras; onCreate stores it and shows it in
     * the same step.
     */
    String MobileTalkout;
    /**
     * Stays "0" unless the ComeFromReg extra is exactly "1".
     */
    String ComeFromReg = "0";

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talkout_edit_confirm_mobile);

        // Kept so that the resend picker, built inside a Runnable, can use the activity as its
        // context.
        ctx = this;
        // Class
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);

        //Set background color
        rl = findViewById(R.id.TalkoutEditConfirmMobile_Constraint);
        rl.setBackgroundColor(getResources().getColor(R.color.BackgroundGeneral));

        // SendForm and AskServer use this LoadingAnimation instance to show the loader while a
        // request runs and to hide it when the answer arrives.
        LAC = LoadingAnimation.getInstance(rl);

        //Get extras
        ReceivedExtra = getIntent().getExtras();

        TextView	MobileToShow = findViewById(R.id.MobileNUM);

        //To Token
        MobileToken = findViewById(R.id.MobileToken);

        // The nested checks avoid a NullPointerException when the extras or the key are missing;
        // any other value keeps the default "0".
        if(ReceivedExtra != null)
            if(ReceivedExtra.getString("ComeFromReg") != null)
                if(ReceivedExtra.getString("ComeFromReg").equals("1"))
                    ComeFromReg = "1";

        //Show the mobile number
        MobileToShow.setText((MobileTalkout = ReceivedExtra != null ? ReceivedExtra.getString("MobileTalkout") : null));

        //Action bar change Title
        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.confirm_mobile_number_title));
        getSupportActionBar().show();

        //Make Back to the prev menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Send Form
        Button SendForm = findViewById(R.id.SendForm);
        SendForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from PreventDubelClick drops the tap before any request is made.
                if (gnClass.PreventDubelClick())
                    return;

                SendForm();
            }
        });

        //Resend Button
        ResendBTN = findViewById(R.id.ReSendBtnTalkout);

        //Start the resend countdown
        DisableResendBTN();

        EditNumPrepare();

    }//end method

    //Send Process
    void SendForm() {

        //Run the loader
        LAC.LoadingShow(true,false);

        //Send
        HashMap<String, String> myData = new HashMap<>();

        //Add data
        myData.put("MobileToken", MobileToken.getText().toString().trim());

        // The server gets only the trimmed text of the code field; an empty field is still sent as
        // an empty string.
        MyMenuModel myMenuModel = new MyMenuModel(this);
        myMenuModel.TalkoutConfirmMobile(myData, new ServerCallback() {
            @Override
            public void onSuccess(String ServerUrl, JSONObject dataResponse) {

                LAC.LoadingHide();
                // When KeepLoginedCheck returns false, the answer is dropped, with the loader
                // already hidden.
                if(!GenModelClass.KeepLoginedCheck(ServerUrl,TalkoutEditConfirmMobile.this,dataResponse))return;

                // An empty or missing Result shows nothing and keeps the member on this screen to
                // try again.
                if (!dataResponse.optString("Result").isEmpty()) {
                    try {
                        // No dialog is built once the activity is finishing, since a dialog needs
                        // a live window to attach to.
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TalkoutEditConfirmMobile.this, R.style.DialogCM);

                            final TextView input = (TextView)LayoutInflater.from(TalkoutEditConfirmMobile.this).inflate(R.layout.alert_dialog, null, false);

                            builder.setTitle(R.string.confirmed);;

                            input.setText(dataResponse.optString("Result"));

                            builder.setView(input);

                            // Set up the buttons
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only this OK button clears the shared NeedConfirmTalkout
                                    // value. Dismissing the dialog any other way leaves the value
                                    // set and the screen open.
                                    MyProperties.getInstance().NeedConfirmTalkout = "";
                                    finish();

                                }
                            });

                            builder.setIcon(android.R.drawable.ic_dialog_alert);

                            builder.show();
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }//end method

    //Activate the back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }//end switch statement

        // Every item is reported as handled; only Up does anything.
        return true;
    }//end method

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard is hidden when a touch moves or lifts outside the focused EditText. WebKit
        // views are left out.
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // x and y turn the raw screen point into the coordinates of the view's parent so they
            // can be compared with its edges. For example, a view at left 40 whose screen x is
            // also 40 turns a touch at rawX 10 into x = 10 + 40 - 40 = 10, which is less than 40,
            // so the keyboard is hidden.
            float  x = event.getRawX() + v.getLeft() - scrcoords[0];
            float  y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                GeneralFunctions.hideSoftKeyboard(this);
        }//end if statement
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(event);
    }//end method

    //DisableResendBTN
    private void DisableResendBTN(){
        //Start Timer to count
        startTimer();
        // When no countdown was running, startTimer has just set counter to 60, so the label
        // starts at 60. This label is a literal string, while later ticks build it from
        // R.string.resendit.
        ResendBTN.setText("إعادة إرسال " + counter);
        // Only the colours show the disabled state; clicks still reach ResendBTN, which filters
        // them through counter and timerTest.
        ResendBTN.setBackgroundColor(getResources().getColor(R.color.DisabledBK));
        ResendBTN.setTextColor(getResources().getColor(R.color.DisabledColor));
        // The listener is replaced on every call; it adds only the PreventDubelClick check in
        // front of ResendBTN.
        ResendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                ResendBTN();
            }
        });
    }

    //ResendBTN Click
    public void ResendBTN() {
        // Taps are ignored while the countdown runs (at zero until its last tick).
        if(counter >= 1 || timerTest != null)return;
        Log.i("ResendBTN","Re send clicked");

        //In UI thead Start-----------------------------------------
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CharSequence[] items = {getString(R.string.by_call),getString(R.string.by_whatsapp),getString(R.string.by_sms)};

                // All three methods are offered only when the ReSendCodeOptionsAvailable extra is
                // exactly "1"; otherwise the list holds just the SMS entry.
                final CharSequence[] itemsFinal = ReceivedExtra != null && ReceivedExtra.getString("ReSendCodeOptionsAvailable") != null
                        && ReceivedExtra.getString("ReSendCodeOptionsAvailable").equals("1") ? items : new String[]{getString(R.string.by_sms)};

                final androidx.appcompat.app.AlertDialog.Builder tDialog = new androidx.appcompat.app.AlertDialog.Builder(ctx);
                tDialog.setTitle(R.string.how_we_send_secret_code);
                tDialog.setItems(itemsFinal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The countdown restarts as soon as a method is picked, before the
                        // server's answer and whatever that answer is. Because timerTest is null
                        // at this point, startTimer really does start a new countdown.
                        DisableResendBTN();
                        // The type string sent to AskServer is chosen from the position of the
                        // tapped item in itemsFinal.
                        switch (item){
                            case 0 :
                                AskServer("call");
                                break;

                            case 1 :
                                AskServer("whatsapp");
                                break;

                            case 2 :
                                AskServer("sms");
                                break;
                        }
                    }
                });
                // Back only closes the picker; no countdown starts.
                tDialog.setNegativeButton(R.string.back,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Close dialog
                    }
                });
                androidx.appcompat.app.AlertDialog alert = tDialog.create();
                alert.show();
            }
        });
        //In UI thead End-----------------------------------------
    }



    //Counter
    private int counter = 0;
    /**
     * Runs on the Timer thread and moves the work to the UI thread, where counter is read and
     * changed. Trace: after startTimer sets 60, the first tick shows 60 and leaves 59. The
     * sixtieth tick shows 1 and leaves 0, and the sixty-first tick stops the timer and restores
     * the active look, about 61 seconds after the start.
     */
    private void updateCounter() {

        //In UI thead Start-----------------------------------------
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(counter > 0){
                    ResendBTN.setText(getString(R.string.resendit) + " "+counter);
                    counter--;
                }else if(counter == 0){
                    stopTimerTest();
                    ResendBTN.setBackgroundColor(getResources().getColor(R.color.ActiveBTNBK));
                    ResendBTN.setTextColor(getResources().getColor(R.color.ActiveBTNColor));
                    ResendBTN.setText(getString(R.string.resendit));
                }
            }
        });
        //In UI thead End-----------------------------------------
    }//end method

    //Start Timer here
    private void startTimer() {
        // Only one countdown runs at a time: a call while one is running changes nothing, not even
        // counter.
        if(timerTest != null)return;

        counter = 60;
        timerTest = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                updateCounter();
            }
        };
        // The first tick comes after 1000 ms and then one every 1000 ms. The task runs on the
        // Timer's own thread, which is why updateCounter switches to the UI thread.
        timerTest.scheduleAtFixedRate(timerTask, 1000, 1000);
    }

    //Destroy the timer
    private void stopTimerTest() {
        if(timerTest != null) {
            timerTest.cancel();
            // Setting the field back to null lets startTimer begin a new countdown and lets
            // ResendBTN open the picker again.
            timerTest = null;
        }
    }

    //Ask server
    public void AskServer(String type){
        UsersModel dbClass = new UsersModel(this);

        //Run the loader
        LAC.LoadingShow(true,false);

        //Ask the server to resend the token
        MyMenuModel myMenuModel = new MyMenuModel(this);
        // type is the picked method, one of "call", "whatsapp" or "sms".
        myMenuModel.ReSendTalkoutMobileToken(type, new ServerCallback() {
            @Override
            public void onSuccess(String ServerUrl, JSONObject dataResponse) {

                LAC.LoadingHide();

                // Same gate as in SendForm: a false check ends the handling with the loader
                // already hidden.
                if(!GenModelClass.KeepLoginedCheck(ServerUrl,TalkoutEditConfirmMobile.this,dataResponse))return;

                if(!dataResponse.optString("Result").isEmpty()){
                    try{
                        if(!isFinishing()) {
                            // The dialog is built on the UI thread from inside the server
                            // callback.
                            TalkoutEditConfirmMobile.this.runOnUiThread(()-> {
                                AlertDialog.Builder builder = new AlertDialog.Builder(TalkoutEditConfirmMobile.this, R.style.DialogCM);
                                final TextView input = (TextView) LayoutInflater.from(TalkoutEditConfirmMobile.this).inflate(R.layout.alert_dialog, null, false);

                                // The dialog has an empty title, and its OK button only closes it,
                                // so the countdown and the screen stay as they are.
                                builder.setTitle("");;

                                input.setText(dataResponse.optString("Result"));

                                builder.setView(input);

                                // Set up the buttons
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });

                                builder.setIcon(android.R.drawable.ic_dialog_alert);

                                builder.show();

                            });
                        }
                    }catch (Exception ignored){ }
                }
            }
        });
    }//end method

    //Edit Prepare Num
    void EditNumPrepare(){
        EditNum = findViewById(R.id.EditNum);
        EditNum.setText(R.string.update);

        // The label changes to add_mobile_num when the stored user info has a missing or empty
        // Mobile; otherwise it stays update.
        if(gnClass.UserInfo().optString("Mobile").isEmpty()){
            EditNum.setText(R.string.add_mobile_num);
        }

        EditNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                // Editing is done by closing this screen and going back to the one below it; no
                // result is passed back.
                finish();
            }
        });
    }//end method

    @Override
    protected void onDestroy() {
        // The countdown's timer thread ends with the screen.
        stopTimerTest();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleHelper.onCreate returns, so the resources
        // this screen loads come from that context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

}
