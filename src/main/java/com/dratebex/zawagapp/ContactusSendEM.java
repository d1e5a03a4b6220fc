/*
 * Collects a support message made of sender name, email, title and body, and posts it to the
 * server. The name and email are prefilled from the stored user info, and the title comes from an
 * optional DefaultTitle extra. SendEM requires all four fields to be non-empty, shows a loading
 * overlay and sends them through MyMenuModel. A non-empty Result hides the form and shows that
 * text in a dialog whose OK returns to Start. dispatchTouchEvent hides the keyboard when a touch
 * lands outside the focused text field.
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
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactusSendEM extends AppCompatActivity {
    /**
     * Null when the activity is started without extras, as ContactusMain starts it.
     */
    public Bundle ReceivedExtra;
    private GeneralModel GenModelClass;
    private LoadingAnimation LAC;
    private GeneralFunctions gnClass;
    private EditText SenderName,SenderEmail,Title,Msg;
    private Button SendIT;
    private ConstraintLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus_send_em);

        ReceivedExtra = getIntent().getExtras();
        SenderName=findViewById(R.id.SenderName_ContactusSendPM);
        SenderEmail=findViewById(R.id.SenderEmail_ContactusSendPM);
        Title=findViewById(R.id.TitleMSG_ContactusSendPM);
        Msg=findViewById(R.id.Msg_ContactusSendPM);
        SendIT=findViewById(R.id.SendPMButton_ContactusSendPM);
        GenModelClass=new GeneralModel(this);
        gnClass=new GeneralFunctions(this);
        rl=findViewById(R.id.ContactusSendPMConst) ;
        // The overlay is tied to the root layout, so rl has to be looked up before this call.
        LAC=LoadingAnimation.getInstance(rl);

        // Only a DefaultTitle in the extras sets the title; otherwise it starts empty.
        if(ReceivedExtra!=null){
            if(ReceivedExtra.get("DefaultTitle")!=null)
                Title.setText(ReceivedExtra.getString("DefaultTitle"));
        }


        SendIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                SendEM();
            }
        });

        // optString gives "" for a missing key, which leaves the field empty, and SendEM then
        // refuses to send.
        SenderName.setText(gnClass.UserInfo().optString("UserName"));
        SenderEmail.setText(gnClass.UserInfo().optString("Email"));

        GeneralFunctions geaf = new GeneralFunctions(this);
        geaf.CustomToolBar(this,getString(R.string.send_support_email));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    void SendEM(){
        // An empty string in any one of the four fields shows the error dialog and returns before
        // any request is built.
        if(SenderName.getText().toString().isEmpty()||SenderEmail.getText().toString().isEmpty()||
                Title.getText().toString().isEmpty()||Msg.getText().toString().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogCM);
            TextView msg = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_dialog, null, false);
            builder.setTitle(R.string.error);
            msg.setText(R.string.all_fileds_needed);
            builder.setView(msg);
            // OK only dismisses the dialog, and the entered text stays for correction.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
            return;
        }

        // The map keys are the parameter names handed to MyMenuModel.ContactusSendEM.
        HashMap<String,String> params = new HashMap<>();
        params.put("SenderName", SenderName.getText().toString());
        params.put("SenderEmail", SenderEmail.getText().toString());
        params.put("Title", Title.getText().toString());
        params.put("Msg", Msg.getText().toString());

        // The callback hides the overlay as its first step, so it is cleared whether or not the
        // login check passes.
        LAC.LoadingShow(true,false);
        MyMenuModel MenuModelClass=new MyMenuModel(this);
        MenuModelClass.ContactusSendEM(params,new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject extraData) {
                LAC.LoadingHide();
                if(!GenModelClass.KeepLoginedCheck(result,getParent(),extraData))
                    return;

                // Success is judged only by a non-empty Result; an empty one leaves the form
                // visible and editable for another try.
                if(!extraData.optString("Result").isEmpty()){
                    SenderEmail.setVisibility(View.GONE);
                    SenderName.setVisibility(View.GONE);
                    Title.setVisibility(View.GONE);
                    Msg.setVisibility(View.GONE);
                    SendIT.setVisibility(View.GONE);
                    try {
                        // The reply can arrive after the user has left, so no dialog is built once
                        // the activity is finishing; exceptions while building it are swallowed.
                        if(!ContactusSendEM.this.isFinishing()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ContactusSendEM.this, R.style.DialogCM);
                            final TextView msg=(TextView) LayoutInflater.from(ContactusSendEM.this).inflate(R.layout.alert_dialog, null,false);
                            builder.setTitle(R.string.done);
                            msg.setText(extraData.optString("Result"));
                            builder.setView(msg);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(ContactusSendEM.this, Start.class);
                                    // With CLEAR_TOP, if Start is already in the back stack, the
                                    // activities above it, this one included, are finished.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            });
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = this.getCurrentFocus();
        // Acts only on up or move events while an EditText outside the android.webkit classes
        // holds focus.
        if (view != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText && !view.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the parent's coordinates; with the view's left at
            // 20 and its screen x at 50, a raw x of 40 gives 40+20-50=10, which is left of 20, so
            // the keyboard is hidden.
            float x = event.getRawX() + view.getLeft() - scrcoords[0];
            float y = event.getRawY() + view.getTop() - scrcoords[1];

            if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom())
                 GeneralFunctions.hideSoftKeyboard(this);
        }
        // The event always goes on to normal dispatch, so hiding the keyboard never consumes the
        // touch.
        return super.dispatchTouchEvent( event );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //Back To Menu
        if (id== android.R.id.home) {
            // As in ContactusMain, the up arrow acts as back and every item reports handled.
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the LocaleHelper-wrapped context before onCreate so the form loads in the chosen
        // language.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
