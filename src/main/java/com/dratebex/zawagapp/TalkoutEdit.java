/*
 * Loads the signed-in user's contact channel settings from the server, shows a switch row and an
 * input row for each channel, and posts the edited values back. onCreate binds every view, hides
 * all rows and the save button, then calls LoadAction. Its reply goes to DoJOB, which keeps the
 * server flags in InfoMain, fills the inputs, sets the switches and decides which rows and alerts
 * are visible. Switch changes arrive in onCheckedChanged, which only starts a reload until the
 * first reply has been applied. Save turns each switch into "1" or "0", adds the typed values,
 * sends them with ISPOST and redraws the form from the reply through DoJOB; a "ComeFromReg" extra
 * of "1" puts the screen into registration mode, where back is ignored and a finished save leads
 * to the Start activity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The activity is itself the checked-change listener for the channel switches, so every toggle
 * runs through onCheckedChanged, keyed on the view id, including toggles made in code by DoJOB
 * through setChecked.
 */
public class TalkoutEdit extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extras read once in onCreate; null when the activity starts without extras, which
     * leaves registration mode off.
     */
    public Bundle ReceivedExtra;
    GeneralFunctions gnClass;
    /**
     * The "Info" object of the last applied server reply. It stays null until DoJOB first runs,
     * and onCheckedChanged tests it before doing anything else.
     */
    private JSONObject InfoMain;
    /**
     * 1 in registration mode and 0 otherwise. It is set only in onCreate and read by the mobile
     * confirmation launch, the save flow and the back handling.
     */
    private int ComeFromReg;
    private String WhatsAppAvailableVar = "0";
    private String ViberAvailableVar = "0";
    private String TangoAvailableVar = "0";
    TextView EmailInput, MobileInput, FacebookInput, TwitterInput, InstagramInput, SkypeInput, YahooInput, BBMInput, KIKInput,AlertTXT,AlertTXT2;
    /**
     * Row1 of each channel is shown when the server flag for that channel is "1". Row2 follows the
     * channel switch and holds the input. Mobile_Row3 to Mobile_Row6 are the extra availability
     * rows under the mobile number, and each has its own server flag.
     */
    TableRow Email_Row1, Email_Row2, Mobile_Row1, Mobile_Row2, Mobile_Row3,Mobile_Row4,Mobile_Row5,Mobile_Row6, Facebook_Row1, Facebook_Row2, Twitter_Row1, Twitter_Row2,
            Instagram_Row1, Instagram_Row2, Skype_Row1, Skype_Row2, Yahoo_Row1, Yahoo_Row2, BBM_Row1, BBM_Row2, Kik_Row1, Kik_Row2,AlertCell,AlertCell2;
    private SwitchCompat ShowEmailIB, ShowMobileIB, WhatsAppAvailableIB,ViberAvailableIB,TangoAvailableIB,WeChatIB, ShowFacebookIB, ShowTwitterIB, ShowInstagramIB, ShowSkypeIB, ShowYahooIB, ShowBBMIB, ShowKikIB;
    private ScrollView viewScroll;
    private LoadingAnimation LAC;
    private ConstraintLayout rl;
    private String MobileIS;
    private Button SaveBTN;
    private String WeChatVar="0";
    /**
     * Copied from every reply in DoJOB and forwarded unchanged to the mobile confirmation screen.
     * optString yields "" for a missing key, so the field is non-null once a reply has been
     * applied.
     */
    private String ReSendCodeOptionsAvailable;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talkout_edit);
        new GeneralFunctions().CustomToolBar(this, getString(R.string.talkout_mymenu));
        rl = findViewById(R.id.TalkoutEdit);
        // One loading overlay on the root layout is shown before each request and hidden first
        // thing in that request's callback.
        LAC = LoadingAnimation.getInstance(rl);
        GenModelClass = new GeneralModel(TalkoutEdit.this);
        this.gnClass = new GeneralFunctions(TalkoutEdit.this);

        // Read before any view is wired because the registration-mode branch below depends on it.
        ReceivedExtra = getIntent().getExtras();

        AlertCell = findViewById(R.id.AlertCell_TalkEdit);
        AlertCell2 = findViewById(R.id.AlertCell2_TalkEdit);
        AlertTXT = findViewById(R.id.AlertTXT_TalkEdit);
        AlertTXT2 = findViewById(R.id.AlertTXT2_TalkEdit);

        final ScrollView viewsHld = findViewById(R.id.ScrollView_EditTalkout);
        this.viewScroll = viewsHld;
        // Touching the scroll area clears focus from whichever input holds it. That fires the
        // input's focus listener and hides the keyboard. Returning false leaves the touch to the
        // ScrollView, so scrolling still works.
        viewsHld.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                viewsHld.clearFocus();
                return false;
            }
        });

        Facebook_Row1 = findViewById(R.id.Facebook_R1_EditTalkout);
        Facebook_Row2 = findViewById(R.id.Facebook_R2_EditTalkout);
        FacebookInput = findViewById(R.id.FacebookInput_EditTalkout);
        ShowFacebookIB = findViewById(R.id.ShowFacebookIB_EditTalkout);
        ShowFacebookIB.setOnCheckedChangeListener(this);

        Email_Row1 = findViewById(R.id.Email_R1_EditTalkout);
        Email_Row2 = findViewById(R.id.Email_R2_EditTalkout);
        EmailInput = findViewById(R.id.EmailInput_EditTalkout);
        ShowEmailIB = findViewById(R.id.ShowEmailIB_EditTalkout);
        ShowEmailIB.setOnCheckedChangeListener(this);

        Mobile_Row1 = findViewById(R.id.Mobile_R1_EditTalkout);
        Mobile_Row2 = findViewById(R.id.Mobile_R2_EditTalkout);
        MobileInput = findViewById(R.id.MobileInput_EditTalkout);
        ShowMobileIB = findViewById(R.id.ShowMobileIB_EditTalkout);
        ShowMobileIB.setOnCheckedChangeListener(this);
        Mobile_Row3 = findViewById(R.id.WhatsApp_R1_EditTalkout);
        Mobile_Row4 = findViewById(R.id.Viber_R1_EditTalkout);
        Mobile_Row5 = findViewById(R.id.Tango_R1_EditTalkout);
        Mobile_Row6 = findViewById(R.id.WeChatIB_R1_EditTalkout);

        Twitter_Row1 = findViewById(R.id.Twitter_R1_EditTalkout);
        Twitter_Row2 = findViewById(R.id.Twitter_R2_EditTalkout);
        TwitterInput = findViewById(R.id.TwitterInput_EditTalkout);
        ShowTwitterIB = findViewById(R.id.ShowTwitterIB_EditTalkout);
        ShowTwitterIB.setOnCheckedChangeListener(this);

        Instagram_Row1 = findViewById(R.id.Instagram_R1_EditTalkout);
        Instagram_Row2 = findViewById(R.id.Instagram_R2_EditTalkout);
        InstagramInput = findViewById(R.id.InstagramInput_EditTalkout);
        ShowInstagramIB = findViewById(R.id.ShowInstagramIB_EditTalkout);
        ShowInstagramIB.setOnCheckedChangeListener(this);

        Skype_Row1 = findViewById(R.id.Skype_R1_EditTalkout);
        Skype_Row2 = findViewById(R.id.Skype_R2_EditTalkout);
        SkypeInput = findViewById(R.id.SkypeInput_EditTalkout);
        ShowSkypeIB = findViewById(R.id.ShowSkypeIB_EditTalkout);
        ShowSkypeIB.setOnCheckedChangeListener(this);

        Yahoo_Row1 = findViewById(R.id.Yahoo_R1_EditTalkout);
        Yahoo_Row2 = findViewById(R.id.Yahoo_R2_EditTalkout);
        YahooInput = findViewById(R.id.YahooInput_EditTalkout);
        ShowYahooIB = findViewById(R.id.ShowYahooIB_EditTalkout);
        ShowYahooIB.setOnCheckedChangeListener(this);

        BBM_Row1 = findViewById(R.id.BBM_R1_EditTalkout);
        BBM_Row2 = findViewById(R.id.BBM_R2_EditTalkout);
        BBMInput = findViewById(R.id.BBMInput_EditTalkout);
        ShowBBMIB = findViewById(R.id.ShowBBMIB_EditTalkout);
        ShowBBMIB.setOnCheckedChangeListener(this);

        Kik_Row1 = findViewById(R.id.Kik_R1_EditTalkout);
        Kik_Row2 = findViewById(R.id.Kik_R2_EditTalkout);
        KIKInput = findViewById(R.id.KIKInput_EditTalkout);
        ShowKikIB = findViewById(R.id.ShowKikIB_EditTalkout);
        ShowKikIB.setOnCheckedChangeListener(this);

        WhatsAppAvailableIB = findViewById(R.id.WhatsAppAvailableIB);
        ViberAvailableIB = findViewById(R.id.ViberAvailableIB);
        TangoAvailableIB = findViewById(R.id.TangoAvailable);
        WeChatIB = findViewById(R.id.WeChatIB);

        // Every channel row starts hidden so nothing shows before the server says which channels
        // are enabled; DoJOB reveals the rows.
        Email_Row1.setVisibility(View.GONE);
        Email_Row2.setVisibility(View.GONE);

        Mobile_Row1.setVisibility(View.GONE);
        Mobile_Row2.setVisibility(View.GONE);
        Mobile_Row3.setVisibility(View.GONE);
        Mobile_Row4.setVisibility(View.GONE);
        Mobile_Row5.setVisibility(View.GONE);
        Mobile_Row6.setVisibility(View.GONE);

        Facebook_Row1.setVisibility(View.GONE);
        Facebook_Row2.setVisibility(View.GONE);
        Twitter_Row1.setVisibility(View.GONE);
        Twitter_Row2.setVisibility(View.GONE);
        Instagram_Row1.setVisibility(View.GONE);
        Instagram_Row2.setVisibility(View.GONE);
        Skype_Row1.setVisibility(View.GONE);
        Skype_Row2.setVisibility(View.GONE);
        Yahoo_Row1.setVisibility(View.GONE);
        Yahoo_Row2.setVisibility(View.GONE);
        BBM_Row1.setVisibility(View.GONE);
        BBM_Row2.setVisibility(View.GONE);
        Kik_Row1.setVisibility(View.GONE);
        Kik_Row2.setVisibility(View.GONE);

        this.SaveBTN = findViewById(R.id.SendBTN_EditTalkout);

        // Kept hidden until DoJOB has applied a reply, so Save can only run once the switches
        // reflect server data.
        SaveBTN.setVisibility(View.GONE);
        // Registration mode is entered only when the extra equals "1". The action bar shows in
        // both modes, but the up arrow is left out in registration mode, which matches
        // onBackPressed ignoring back there.
        if (this.ReceivedExtra != null && this.ReceivedExtra.getString("ComeFromReg").equals("1")) {
            this.ComeFromReg = 1;
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Each input hides the soft keyboard when it loses focus, so tapping the scroll area or
        // another control closes the keyboard.
        EmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        MobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        SkypeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        YahooInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        BBMInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        KIKInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        FacebookInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        TwitterInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        InstagramInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    gnClass.hideKeyboard(v);
                }
            }
        });

        // Tapping the email alert reloads the settings. When PreventDubelClick returns true the
        // tap is dropped, and the same guard fronts the other two click handlers.
        AlertCell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gnClass.PreventDubelClick()){return;}

                LoadAction();
            }
        });


        // Opens the mobile confirmation screen. It passes registration mode, the resend options
        // when known, and the number currently typed in the input rather than the stored one.
        AlertCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gnClass.PreventDubelClick()){return;}

                Intent intent = new Intent(MyApplication.getContext(), TalkoutEditConfirmMobile.class);
                if (ComeFromReg == 1) {
                    intent.putExtra("ComeFromReg","1");
                }
                if (ReSendCodeOptionsAvailable != null){
                    intent.putExtra("ReSendCodeOptionsAvailable",ReSendCodeOptionsAvailable);
                }
                intent.putExtra("MobileTalkout",MobileInput.getText().toString());
                startActivity(intent);
            }
        });

        this.SaveBTN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(gnClass.PreventDubelClick()){return;}

                Save();
            }
        });

        // In registration mode the save button's label is replaced with a fixed text instead of
        // the layout's label.
        if (ComeFromReg == 1){
            this.SaveBTN.setText("حفظ وإكمال التسجيل");
        }

        // First load. Until its reply reaches DoJOB, InfoMain is null and no channel rows are
        // visible.
        LoadAction();
    }

    /**
     * Fetches the current settings by sending an empty map through the same
     * MyMenuModel.TalkOutEdit call that Save uses with ISPOST "1". On reply the overlay hides
     * first. When KeepLoginedCheck returns false, the reply is handed to
     * UpgradeByAdsRewardedPoints and handling stops; the callable given to KeepLoginedCheck
     * finishes this activity if it is invoked. Otherwise DoJOB applies the reply.
     */
    public void LoadAction(){
        this.LAC.LoadingShow(true,false);
        new MyMenuModel(TalkoutEdit.this).TalkOutEdit(new HashMap<>(), new ServerCallback() {
            @Override
            public void onSuccess(String callBackStatus, JSONObject callBackResponseObj) {
                LAC.LoadingHide();
                if(!GenModelClass.KeepLoginedCheck(callBackStatus,TalkoutEdit.this,callBackResponseObj,new Callable<Void>(){
                    @Override
                    public Void call() throws Exception {
                        TalkoutEdit.this.finish();
                        return null;
                    }
                })){ gnClass.UpgradeByAdsRewardedPoints(TalkoutEdit.this,callBackResponseObj); return; }

                DoJOB(callBackResponseObj);
            }
        });
    }

    /**
     * Handles a switch toggle by matching its view id. For a channel switch, turning it on shows
     * its input row, focuses the input and asks for the keyboard. Turning it off hides the row,
     * clears the input for most channels, and hides the keyboard.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the first reply there are no server flags to consult, so a toggle only starts a
        // reload. The switch keeps its new state until DoJOB overwrites it.
        if (this.InfoMain == null) { LoadAction(); return;}

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int i = buttonView.getId();
        if (i == R.id.ShowFacebookIB_EditTalkout) {
            if (isChecked) {
                Facebook_Row2.setVisibility(View.VISIBLE);

                FacebookInput.requestFocus();
                imm.showSoftInput(FacebookInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                Facebook_Row2.setVisibility(View.GONE);
                try {
                    // getCurrentFocus() returns null when no view has focus. The empty catch
                    // absorbs the resulting exception, so hiding the keyboard can never interrupt
                    // the toggle.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowEmailIB_EditTalkout) {
            if (isChecked) {
                Email_Row2.setVisibility(View.VISIBLE);

                // Turning email on with an empty input prefills the account email from UserInfo.
                // DoJOB puts the stored address in before checking the switch, so a saved address
                // is kept.
                if (EmailInput.getText().toString().isEmpty()){
                    EmailInput.setText(gnClass.UserInfo().optString("Email"));
                }

                EmailInput.requestFocus();
                imm.showSoftInput(EmailInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                // Unchecking clears the address, so a later Save sends ShowEmail "0" with an empty
                // Email.
                EmailInput.setText("");
                Email_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowMobileIB_EditTalkout) {
            if (isChecked) {
                // Same prefill rule as for email, using the account mobile from UserInfo.
                if (MobileInput.getText().toString().isEmpty()){
                    MobileInput.setText(gnClass.UserInfo().optString("Mobile"));
                }

                Mobile_Row2.setVisibility(View.VISIBLE);
                // Each extra availability row appears only when its own server flag is "1". For
                // example, with the WhatsApp, Viber, Tango and WeChat flags set to "1", "0", "1",
                // "0", rows 3 and 5 are shown and rows 4 and 6 stay as they were.
                if (this.InfoMain.optString("TalkOutShowWhatsApp").equals("1")) {
                    Mobile_Row3.setVisibility(View.VISIBLE);
                }
                if (this.InfoMain.optString("TalkOutShowViber").equals("1")) {
                    Mobile_Row4.setVisibility(View.VISIBLE);
                }
                if (this.InfoMain.optString("TalkOutShowTango").equals("1")) {
                    Mobile_Row5.setVisibility(View.VISIBLE);
                }
                if (this.InfoMain.optString("TalkOutShowWeChat").equals("1")) {
                    Mobile_Row6.setVisibility(View.VISIBLE);
                }

                MobileInput.requestFocus();
                imm.showSoftInput(MobileInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                // Turning mobile off hides the number row and clears the number. Extra rows are
                // hidden here only when their flag is "1", because DoJOB already keeps the rows
                // with other flags hidden.
                Mobile_Row2.setVisibility(View.GONE);
                MobileInput.setText("");
                if (this.InfoMain.optString("TalkOutShowWhatsApp").equals("1")) {
                    Mobile_Row3.setVisibility(View.GONE);
                }
                if (this.InfoMain.optString("TalkOutShowViber").equals("1")) {
                    Mobile_Row4.setVisibility(View.GONE);
                }
                if (this.InfoMain.optString("TalkOutShowTango").equals("1")) {
                    Mobile_Row5.setVisibility(View.GONE);
                }
                if (this.InfoMain.optString("TalkOutShowWeChat").equals("1")) {
                    Mobile_Row6.setVisibility(View.GONE);
                }
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.WhatsAppAvailableIB) {
            if (isChecked) {
                this.ViberAvailableVar = "1";
            }else {
                this.ViberAvailableVar = "0";
            }
        }else if (i == R.id.ViberAvailableIB) {
            if (isChecked) {
                this.WhatsAppAvailableVar = "1";
            }else {
                this.WhatsAppAvailableVar = "0";
            }
        }else if (i == R.id.TangoAvailable) {
            if (isChecked) {
                this.TangoAvailableVar = "1";
            }else{
                this.TangoAvailableVar = "0";
            }
        }
        else if (i == R.id.WeChatIB) {
            if (isChecked) {
                this.WeChatVar = "1";
            }else {
                this.WeChatVar = "0";
            }
        }else if (i == R.id.ShowTwitterIB_EditTalkout) {
            if (isChecked) {
                Twitter_Row2.setVisibility(View.VISIBLE);

                TwitterInput.requestFocus();
                imm.showSoftInput(TwitterInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                TwitterInput.setText("");
                Twitter_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowInstagramIB_EditTalkout) {
            if (isChecked) {
                Instagram_Row2.setVisibility(View.VISIBLE);

                InstagramInput.requestFocus();
                imm.showSoftInput(InstagramInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                InstagramInput.setText("");
                Instagram_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowSkypeIB_EditTalkout) {
            if (isChecked) {
                Skype_Row2.setVisibility(View.VISIBLE);

                SkypeInput.requestFocus();
                imm.showSoftInput(SkypeInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                SkypeInput.setText("");
                Skype_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowYahooIB_EditTalkout) {
            if (isChecked) {
                Yahoo_Row2.setVisibility(View.VISIBLE);

                YahooInput.requestFocus();
                imm.showSoftInput(YahooInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                YahooInput.setText("");
                Yahoo_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowBBMIB_EditTalkout) {
            if (isChecked) {
                BBM_Row2.setVisibility(View.VISIBLE);

                BBMInput.requestFocus();
                imm.showSoftInput(BBMInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                BBMInput.setText("");
                BBM_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }else if (i == R.id.ShowKikIB_EditTalkout) {
            if (isChecked) {
                Kik_Row2.setVisibility(View.VISIBLE);

                KIKInput.requestFocus();
                imm.showSoftInput(KIKInput, InputMethodManager.SHOW_IMPLICIT);
            }else {
                KIKInput.setText("");
                Kik_Row2.setVisibility(View.GONE);
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){}
            }
        }
    }

    /**
     * Applies a server reply. It stores Info as InfoMain, sets the two confirmation alerts, fills
     * inputs and switches from Row, then sets row visibility from the Info flags. Both "Info" and
     * "Row" are dereferenced without a null check, so every reply passed in must contain both
     * objects.
     */
    public void DoJOB(JSONObject callBackResponseObj) {

        JSONObject Info = callBackResponseObj.optJSONObject("Info");
        JSONObject Row = callBackResponseObj.optJSONObject("Row");

        // Assigned before any setChecked call below. Each change fires onCheckedChanged, which
        // would otherwise start another load instead of showing the rows.
        this.InfoMain = Info;
        ReSendCodeOptionsAvailable = callBackResponseObj.optString("ReSendCodeOptionsAvailable");

        // The mobile alert shows only when all four conditions hold: confirmation is required, the
        // mobile is unconfirmed, and both a number and a token exist. For example,
        // TalkOutConfirmMobile "1", MobileConfirmed "0", Mobile "0500" and any non-empty
        // MobileToken show the alert with "0500" appended; an empty token hides it.
        if (Info.optString("TalkOutConfirmMobile").equals("1") && Row.optString("MobileConfirmed").equals("0") && !Row.optString("Mobile").isEmpty() && !Row.optString("MobileToken").isEmpty()){
            AlertCell.setVisibility(View.VISIBLE);
            AlertTXT.setText(getString(R.string.your_mobile_not_publish)+" "+Row.optString("Mobile"));
        }else{
            AlertCell.setVisibility(View.GONE);
        }

        // The same four-part test for email. When it fails, the shared NeedConfirmTalkout property
        // is cleared, and onResume reads that property to hide the mobile alert.
        if (Info.optString("TalkOutConfirmEmail").equals("1") && Row.optString("EmailConfirmed").equals("0") && !Row.optString("Email").isEmpty() && !Row.optString("EmailToken").isEmpty()){
            AlertCell2.setVisibility(View.VISIBLE);
            AlertTXT2.setText(Row.optString("Email")+getString(R.string.email_confirm_desc));
        }else{
                MyProperties.getInstance().NeedConfirmTalkout ="";
                AlertCell2.setVisibility(View.GONE);
        }

        // The text goes in before the switch is checked, so the email handler finds a non-empty
        // input and skips the account prefill. setChecked fires the handler only when the state
        // actually changes.
        if (!Row.optString("Email").isEmpty()) {
            this.EmailInput.setText(Row.optString("Email"));
            this.ShowEmailIB.setChecked(true);
        } else {
            this.ShowEmailIB.setChecked(false);
        }
        // An empty stored number turns the switch off, and the handler then also clears the input
        // and hides the mobile rows.
        if (!Row.optString("Mobile").isEmpty()) {
            this.MobileInput.setText(Row.optString("Mobile"));
        } else {
            this.ShowMobileIB.setChecked(false);
        }

        // As with email, the number is written before ShowMobileIB is checked, so the handler
        // keeps it instead of prefilling the account mobile.
        if (!Row.optString("Mobile").isEmpty()) {
            this.MobileInput.setText(Row.optString("Mobile"));
            this.ShowMobileIB.setChecked(true);
        }
        this.MobileIS = Row.optString("Mobile");
        // Any value other than "0" turns the availability switch on. That includes the "" that
        // optString returns for a missing key, so an absent WhatsAppAvailable leaves the switch
        // checked.
        if (Row.optString("WhatsAppAvailable").equals("0")) {
            this.WhatsAppAvailableIB.setChecked(false);
        } else {
            this.WhatsAppAvailableIB.setChecked(true);
        }
        if (Row.optString("ViberAvailable").equals("0")) {
            this.ViberAvailableIB.setChecked(false);
        } else {
            this.ViberAvailableIB.setChecked(true);
        }
        if (Row.optString("TangoAvailable").equals("0")) {
            this.TangoAvailableIB.setChecked(false);
        } else {
            this.TangoAvailableIB.setChecked(true);
        }
        if (Row.optString("WeChat").equals("0")) {
            this.WeChatIB.setChecked(false);
        } else {
            this.WeChatIB.setChecked(true);
        }
        // For the handle channels, the switch is checked before the text is set. The handler
        // therefore shows and focuses the input first, and the input is filled right after. An
        // empty stored value turns the switch off, which hides the row and, for most channels,
        // clears the input.
        if (!Row.optString("Facebook").isEmpty()) {
            this.ShowFacebookIB.setChecked(true);
            this.FacebookInput.setText(Row.optString("Facebook"));
        } else {
            this.ShowFacebookIB.setChecked(false);
        }
        if (!Row.optString("Twitter").isEmpty()) {
            this.ShowTwitterIB.setChecked(true);
            this.TwitterInput.setText(Row.optString("Twitter"));
        } else {
            this.ShowTwitterIB.setChecked(false);
        }
        if (!Row.optString("Instagram").isEmpty()) {
            this.ShowInstagramIB.setChecked(true);
            this.InstagramInput.setText(Row.optString("Instagram"));
        } else {
            this.ShowInstagramIB.setChecked(false);
        }
        if (!Row.optString("Skype").isEmpty()) {
            this.ShowSkypeIB.setChecked(true);
            this.SkypeInput.setText(Row.optString("Skype"));
        } else {
            this.ShowSkypeIB.setChecked(false);
        }
        if (!Row.optString("Yahoo").isEmpty()) {
            this.ShowYahooIB.setChecked(true);
            this.YahooInput.setText(Row.optString("Yahoo"));
        } else {
            this.ShowYahooIB.setChecked(false);
        }
        if (!Row.optString("BBM").isEmpty()) {
            this.ShowBBMIB.setChecked(true);
            this.BBMInput.setText(Row.optString("BBM"));
        } else {
            this.ShowBBMIB.setChecked(false);
        }
        if (!Row.optString("Kik").isEmpty()) {
            this.ShowKikIB.setChecked(true);
            this.KIKInput.setText(Row.optString("Kik"));
        } else {
            this.ShowKikIB.setChecked(false);
        }
        // With the email channel enabled, registration mode first prefills an empty input with the
        // account email. The switch and input row then follow the input: an empty input, or a
        // stored Email of exactly "1", leaves them off; any other value turns them on.
        if (Info.optString("TalkOutShowEmail").equals("1")) {
            Email_Row2.setVisibility(View.VISIBLE);
            Email_Row1.setVisibility(View.VISIBLE);

            if (ComeFromReg == 1 && EmailInput.getText().toString().isEmpty()){
                EmailInput.setText(gnClass.UserInfo().optString("Email"));
            }

            if (Row.optString("Email").equals("1") || EmailInput.getText().toString().isEmpty()){
                ShowEmailIB.setChecked(false);
                Email_Row2.setVisibility(View.GONE);
            }else{
                ShowEmailIB.setChecked(true);
                Email_Row2.setVisibility(View.VISIBLE);
            }
        }
        // The save button becomes visible only here, after a reply has been applied.
        SaveBTN.setVisibility(View.VISIBLE);
        // All four extra rows are shown here and then trimmed by the per-flag checks below, which
        // must come after these lines to take effect. For example, with a number present and
        // TalkOutShowViber "0", Mobile_Row4 is shown here and hidden again further down.
        if (Info.optString("TalkOutShowMobile").equals("1")) {
            Mobile_Row2.setVisibility(View.VISIBLE);
            Mobile_Row1.setVisibility(View.VISIBLE);
            Mobile_Row3.setVisibility(View.VISIBLE);
            Mobile_Row4.setVisibility(View.VISIBLE);
            Mobile_Row5.setVisibility(View.VISIBLE);
            Mobile_Row6.setVisibility(View.VISIBLE);

            // In registration mode, a non-empty account mobile replaces whatever number Row
            // supplied.
            if (ComeFromReg == 1 && !gnClass.UserInfo().optString("Mobile").toString().isEmpty()){
                MobileInput.setText(gnClass.UserInfo().optString("Mobile"));
            }

            if (Row.optString("Mobile").equals("1") || MobileInput.getText().toString().isEmpty()){
                ShowMobileIB.setChecked(false);
                Mobile_Row2.setVisibility(View.GONE);
                Mobile_Row3.setVisibility(View.GONE);
                Mobile_Row4.setVisibility(View.GONE);
                Mobile_Row5.setVisibility(View.GONE);
                Mobile_Row6.setVisibility(View.GONE);
            }else{
                ShowMobileIB.setChecked(true);
                Mobile_Row2.setVisibility(View.VISIBLE);
                Mobile_Row3.setVisibility(View.VISIBLE);
                Mobile_Row4.setVisibility(View.VISIBLE);
                Mobile_Row5.setVisibility(View.VISIBLE);
                Mobile_Row6.setVisibility(View.VISIBLE);
            }
        }
        // These checks run whether or not the mobile channel is enabled, so an extra row stays
        // hidden unless its own flag is "1".
        if (!Info.optString("TalkOutShowWhatsApp").equals("1")) {
            Mobile_Row3.setVisibility(View.GONE);
        }
        if (!Info.optString("TalkOutShowViber").equals("1")) {
            Mobile_Row4.setVisibility(View.GONE);
        }
        if (!Info.optString("TalkOutShowTango").equals("1")) {
            Mobile_Row5.setVisibility(View.GONE);
        }
        if (!Info.optString("TalkOutShowWeChat").equals("1")) {
            Mobile_Row6.setVisibility(View.GONE);
        }
        // For each handle channel, the switch row shows when the flag is "1" and the input row
        // only when a stored value exists. A flag other than "1" leaves both rows as they were.
        if (Info.optString("TalkOutShowFacebook").equals("1")) {
            Facebook_Row2.setVisibility(View.VISIBLE);
            Facebook_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Facebook").isEmpty()){
                Facebook_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowTwiiter").equals("1")) {
            Twitter_Row2.setVisibility(View.VISIBLE);
            Twitter_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Twitter").isEmpty()){
                Twitter_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowInstagram").equals("1")) {
            Instagram_Row2.setVisibility(View.VISIBLE);
            Instagram_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Instagram").isEmpty()){
                Instagram_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowSkype").equals("1")) {
            Skype_Row2.setVisibility(View.VISIBLE);
            Skype_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Skype").isEmpty()){
                Skype_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowYahoo").equals("1")) {
            Yahoo_Row2.setVisibility(View.VISIBLE);
            Yahoo_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Yahoo").isEmpty()){
                Yahoo_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowBBM").equals("1")) {
            BBM_Row2.setVisibility(View.VISIBLE);
            BBM_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("BBM").isEmpty()){
                BBM_Row2.setVisibility(View.GONE);
            }
        }
        if (Info.optString("TalkOutShowKik").equals("1")) {
            Kik_Row2.setVisibility(View.VISIBLE);
            Kik_Row1.setVisibility(View.VISIBLE);
            if (Row.optString("Kik").isEmpty()){
                Kik_Row2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Collects every switch as "1" or "0" and the text of every input, including inputs of
     * switched-off channels, and posts them with ISPOST "1". The mobile text passes through
     * GeneralFunctions.arabicToDecimal first; all other texts are sent as typed.
     */
    private void Save() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("ISPOST", "1");
        data.put("ShowEmail", this.ShowEmailIB.isChecked() ? "1" : "0");
        data.put("Email", this.EmailInput.getText().toString());
        data.put("ShowMobile", this.ShowMobileIB.isChecked() ? "1" : "0");
        data.put("Mobile", GeneralFunctions.arabicToDecimal(this.MobileInput.getText().toString()));
        data.put("WhatsAppAvailable", this.WhatsAppAvailableIB.isChecked() ? "1" : "0");
        data.put("ViberAvailable", this.ViberAvailableIB.isChecked() ? "1" : "0");
        data.put("TangoAvailable", this.TangoAvailableIB.isChecked() ? "1" : "0");
        data.put("WeChat", this.WeChatIB.isChecked() ? "1" : "0");
        data.put("ShowFacebook", this.ShowFacebookIB.isChecked() ? "1" : "0");
        data.put("Facebook", this.FacebookInput.getText().toString());
        data.put("ShowTwitter", this.ShowTwitterIB.isChecked() ? "1" : "0");
        data.put("Twitter", this.TwitterInput.getText().toString());
        data.put("ShowInstagram", this.ShowInstagramIB.isChecked() ? "1" : "0");
        data.put("Instagram", this.InstagramInput.getText().toString());
        data.put("ShowSkype", this.ShowSkypeIB.isChecked() ? "1" : "0");
        data.put("Skype", this.SkypeInput.getText().toString());
        data.put("ShowYahoo", this.ShowYahooIB.isChecked() ? "1" : "0");
        data.put("Yahoo", this.YahooInput.getText().toString());
        data.put("ShowBBM", this.ShowBBMIB.isChecked() ? "1" : "0");
        data.put("BBM", this.BBMInput.getText().toString());
        data.put("ShowKik", this.ShowKikIB.isChecked() ? "1" : "0");
        data.put("Kik", this.KIKInput.getText().toString());

        // When the reply arrives the overlay hides, and a false KeepLoginedCheck ends handling. A
        // non-empty Result is shown in a dialog, then the form is refreshed from the reply. An
        // empty Result refreshes the form at once and, in registration mode, goes to Start.
        this.LAC.LoadingShow(true,false);
        new MyMenuModel(TalkoutEdit.this).TalkOutEdit(data, new ServerCallback() {
            @Override
            public void onSuccess(String callBackStatus, JSONObject callBackResponseObj) {
                LAC.LoadingHide();
                if(!GenModelClass.KeepLoginedCheck(callBackStatus,TalkoutEdit.this,callBackResponseObj)){return;}

                if (!callBackResponseObj.optString("Result").isEmpty()) {
                    try {
                    // If the activity is already finishing, no dialog is built: it opens Start
                    // with CLEAR_TOP and returns without refreshing the form.
                    if (isFinishing()){
                        Intent intent = new Intent(MyApplication.getContext(), Start.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(TalkoutEdit.this,
                            R.style.DialogCM);

                    // The dialog body is a TextView inflated from alert_dialog and filled with the
                    // Result text.
                    TextView input = (TextView) LayoutInflater.from(TalkoutEdit.this).inflate(R.layout.alert_dialog, null, false);
                    builder.setTitle(R.string.clarification);
                    input.setText(callBackResponseObj.optString("Result"));
                    builder.setView(input);
                    System.out.println("Come From "+ ComeFromReg);
                    // Only registration mode gets the positive button. It brings Start to the top,
                    // then opens a new TalkoutEdit outside registration mode that carries the
                    // current number.
                    if (ComeFromReg == 1){
                        builder.setPositiveButton(R.string.confirm_owner, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent2 = new Intent(MyApplication.getContext(), Start.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent2);

                                System.out.println("TOP Called");

                                Intent intent = new Intent(MyApplication.getContext(), TalkoutEdit.class);
                                intent.putExtra("ComeFromReg", "0");
                                intent.putExtra("MobileTalkout",MobileInput.getText().toString());
                                startActivity(intent);
                            }
                        });
                    }
                    // The negative button is labeled for deferral in registration mode and there
                    // also returns to Start. Outside registration mode it only closes the dialog.
                    builder.setNegativeButton(ComeFromReg == 1 ? getString(R.string.later_will_do) : getString(R.string.ok),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (ComeFromReg == 1){
                                Intent intent = new Intent(MyApplication.getContext(), Start.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                    }catch (Exception e){}

                    // An exception while building or showing the dialog is swallowed above, so the
                    // form is still refreshed from the reply and scrolled back to the top.
                    DoJOB(callBackResponseObj);
                    viewScroll.smoothScrollTo(0, 0);
                }else{
                    // The reply is applied even when it has no Result, so it must carry Info and
                    // Row just like the load reply.
                    DoJOB(callBackResponseObj);
                    if (callBackResponseObj.optString("Result").isEmpty() && ComeFromReg == 1){
                        Intent intent = new Intent(MyApplication.getContext(), Start.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * NeedConfirmTalkout is shared through MyProperties. When DoJOB or another screen has left it
     * empty, the mobile alert is hidden whenever this screen resumes.
     */
    public void onResume() {
        super.onResume();
        if (MyProperties.getInstance().NeedConfirmTalkout.isEmpty()){
            this.AlertCell.setVisibility(View.GONE);
        }
    }

    /**
     * The up arrow goes through onBackPressed, so registration mode blocks it as well. Every item
     * is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * In registration mode, back does nothing, so the user cannot back out of the screen.
     */
    public void onBackPressed() {
        if (ComeFromReg == 0){
            super.onBackPressed();
        }
    }

    /**
     * The base context is passed through LocaleHelper.onCreate before being attached, so this
     * activity resolves its resources and strings through the context that call returns.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
