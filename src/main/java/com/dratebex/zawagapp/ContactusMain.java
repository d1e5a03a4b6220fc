/*
 * Builds a help screen that lists the ways to reach support. The Q&A and online-support rows
 * appear only when the config's ExtraModules flags are "1", while the send-message rows always
 * open the email form. On creation the screen asks the server whether support is online, and the
 * reply recolours the support row and sets IsOnlineSupport. SupportOnlineAC later reads that flag
 * to choose between a web support session and the email form. A language button opens a picker,
 * and attachBaseContext wraps the context through LocaleHelper so the chosen locale applies.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.Model.UpgradeModel;

import org.json.JSONObject;

public class ContactusMain extends AppCompatActivity {
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    Button QAIcon,QATXT,SupportOnlineICON,SupportOnlineTXT,ButtonsDet;
    private Button Language;
    private TextView VersionNumber;
    private ConstraintLayout rl;
    /**
     * Starts false, so a tap that comes before the server reply, or after an offline reply, goes
     * to the email form.
     */
    private Boolean IsOnlineSupport=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus_main);

        gnClass = new GeneralFunctions(this);
        gnClass.CustomToolBar(this,getString(R.string.need_help_mymenu));
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Held as a final local so the anonymous language listener can pass the activity itself,
        // not the listener, to the popup.
        final ContactusMain ctx=ContactusMain.this;
        QAIcon=findViewById(R.id.QAIcon);
        QATXT=findViewById(R.id.QATXT);
        SupportOnlineICON=findViewById(R.id.SupportIcon);
        SupportOnlineTXT=findViewById(R.id.SupportTXT);

        //Language
        Language=findViewById(R.id.ChangeLang);
        Language.setText(R.string.languageWord);

        VersionNumber=findViewById(R.id.VersionNumber);


        //QA
        if(gnClass.Config().optJSONObject("ExtraModules")!=null&&gnClass.Config().optJSONObject("ExtraModules").optString("QandA").equals("1")) {
            QATXT.setVisibility(View.VISIBLE);
            QAIcon.setVisibility(View.VISIBLE);
        }else {
            QATXT.setVisibility(View.GONE);
            QAIcon.setVisibility(View.GONE);
        }

        //Support Online
        if(gnClass.Config().optJSONObject("ExtraModules")!=null&&gnClass.Config().optJSONObject("ExtraModules").optString("Support").equals("1")) {
            SupportOnlineICON.setVisibility(View.VISIBLE);
            SupportOnlineTXT.setVisibility(View.VISIBLE);
        }else {
            SupportOnlineICON.setVisibility(View.GONE);
            SupportOnlineTXT.setVisibility(View.GONE);
        }

        VersionNumber.setText(MyProperties.getInstance().AppVersion);

        Button SendPMICON=findViewById(R.id.SendPMIcon_Contactus);
        Button SendPMTXT=findViewById(R.id.SendPMTXT_Contactus);
        SendPMICON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PreventDubelClick returns true the handler ends before any screen is
                // started.
                if (gnClass.PreventDubelClick())
                    return;

                Intent i = new Intent(ContactusMain.this, ContactusSendEM.class);
                startActivity(i);
            }
        });
        SendPMTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                Intent i = new Intent(ContactusMain.this, ContactusSendEM.class);
                startActivity(i);
            }
        });

        QATXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick())
                    return;

                Intent i = new Intent(MyApplication.getContext(), WebViewBrowser.class);
                // The extra is a relative path with the current DefaultLang appended, so a
                // DefaultLang of "en" gives "/API/QandAen".
                i.putExtra("URL", "/API/QandA" + MyProperties.getInstance().DefaultLang);
                startActivity(i);
            }
        });
        QAIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gnClass.PreventDubelClick())
                    return;

                Intent i = new Intent(MyApplication.getContext(), WebViewBrowser.class);
                i.putExtra("URL", "/API/QandA" + MyProperties.getInstance().DefaultLang);
                startActivity(i);
            }
        });

        SupportOnlineTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                // The route taken depends on IsOnlineSupport as last set by the status callback.
                SupportOnlineAC();
            }
        });

        SupportOnlineICON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick())
                    return;

                SupportOnlineAC();
            }
        });

        //Set Language
        Language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LocaleHelper().ListLangPopup(ctx);
            }
        });


        GenModelClass=new GeneralModel(this);
        gnClass=new GeneralFunctions(this);
        MyMenuModel MenuModelClass=new MyMenuModel(this);

        // The request is asynchronous; until onSuccess runs, the support row keeps its default
        // text and colour and IsOnlineSupport stays false.
        MenuModelClass.IsSupportOnline(new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject extraData) {
                // KeepLoginedCheck sees the raw result first; when it returns false the screen is
                // left unchanged.
                if(!GenModelClass.KeepLoginedCheck(result,getParent(),extraData))
                    return;

                // Only ISOnline equal to "1" counts as online; both support views then turn green
                // (#00ff00) and the text changes to support_is_online.
                if(extraData.optString("ISOnline").equals("1")){

                    SupportOnlineTXT.setText(R.string.support_is_online);
                    SupportOnlineICON.setTextColor(Color.parseColor("#00ff00"));
                    SupportOnlineTXT.setTextColor(Color.parseColor("#00ff00"));
                    IsOnlineSupport=true;
                }else {
                    IsOnlineSupport=false;
                }
            }
        });
    }

    /**
     * Falls back to the email form when support is not known to be online; otherwise fetches a
     * token and opens the web support page with it.
     */
    private void SupportOnlineAC(){
        if(!IsOnlineSupport){
            Intent i = new Intent(ContactusMain.this, ContactusSendEM.class);
            startActivity(i);
            return;
        }

        UpgradeModel UpModel=new UpgradeModel(this);
        UpModel.GetUpgradeToken(new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject extraData) {

                Intent i = new Intent(MyApplication.getContext(), WebViewBrowser.class);
                // RandToken is passed as UPToken, so a token "abc" gives
                // "/API/SupportOnline/?UPToken=abc&ByDevice=3".
                i.putExtra("URL", "/API/SupportOnline/?UPToken="+extraData.optString("RandToken")+"&ByDevice=3");
                startActivity(i);
            }
        });


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //Back To Menu
        if (id == android.R.id.home) {
            // The up arrow acts as back; true is returned for every item, so the selection is
            // treated as handled whatever its id.
            onBackPressed();
        }
        return true;
    }

    /*
   Ini Language
    */
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so strings and layouts load through the
        // locale-wrapped context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
