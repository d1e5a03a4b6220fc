/*
 * Entry screen that either forwards a returning user to BaseTabBar or shows the login and
 * new-account buttons. onCreate hides the action bar, sets IsPassThrowStartClass in MyProperties,
 * and wires the language button. The decision itself runs in onResume, so it is made again each
 * time the screen returns to the front. The forward carries extras built from the launching
 * intent: a target key derived from its link by AccessAPPByURI, and notification fields copied
 * from its bundle.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;

public class Start extends AppCompatActivity {

    public Bundle ReceivedExtra;
    private Button Language;
    private GeneralFunctions gnClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Start", "onCreate");
        setContentView(R.layout.activity_start);

        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        MyProperties.getInstance().IsPassThrowStartClass = true;

        Language = findViewById(R.id.ChangeLang);
        gnClass = new GeneralFunctions(this);

        final Context ctx = this;
        Language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LocaleHelper().ListLangPopup(ctx);
            }});
    }

    /**
     * Both navigation methods clear LoginOutNow first, so on a later onResume this screen can
     * again forward to BaseTabBar once the stored data exists.
     */
    public void GoLogin(View view) {
        MyProperties.getInstance().LoginOutNow = false;
        Intent intent = new Intent(Start.this, Login.class);
        startActivity(intent);
    }

    public void GoNewUser(View view) {
        MyProperties.getInstance().LoginOutNow = false;
        Intent intent = new Intent(Start.this, NStep1.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        Log.i("Start", "onResume");
        super.onResume();
        ReceivedExtra = getIntent().getExtras();

        gnClass.haveNetworkConnection();

        // Forwarding needs LoginOutNow to be false and all three preference entries, UserInfo,
        // GeneralConfig and UsersTypesForChat, to exist. If any is missing, the login and
        // new-account buttons are made visible instead.
        if(!MyProperties.getInstance().LoginOutNow &&
                MyPreferenceManager.exists(Start.this, "UserInfo") &&
                MyPreferenceManager.exists(Start.this, "GeneralConfig") &&
                MyPreferenceManager.exists(Start.this, "UsersTypesForChat")){
            //Go HomeOrAnalysis App
            if(ReceivedExtra!=null && ReceivedExtra.get("RefresbToken")!=null && ReceivedExtra.get("RefresbToken").equals("1")) {
                // Runs only when the RefresbToken extra equals the string "1"; get returns an
                // Object, so a value stored as any other type never matches.
                SaveDeviceToken();
            }
            Intent intent = new Intent(Start.this, BaseTabBar.class);

            // The link extras are added before the notification extras, and the two sets use
            // different keys, so neither overwrites the other.
            AccessAPPByURI(intent);

            if(ReceivedExtra!=null && ReceivedExtra.getString("NotificationFrom")!=null && ReceivedExtra.getString("NotificationFrom").equals("1")) {
                // Runs only when NotificationFrom is "1". WhatHappend is then always copied, even
                // when null, while MSG and Title are copied only when present.
                intent.putExtra("NotificationFrom","1");
                intent.putExtra("WhatHappend", ReceivedExtra.getString("WhatHappend"));
                if(ReceivedExtra.getString("MSG") != null)
                    intent.putExtra("MSG", ReceivedExtra.getString("MSG"));
                if(ReceivedExtra.getString("Title") != null)
                    intent.putExtra("Title", ReceivedExtra.getString("Title"));
            }
            startActivity(intent);
        }else{
            Button Login = findViewById(R.id.LoginButton);
            Button NewAccount = findViewById(R.id.NewAccountButton);
            Login.setVisibility(View.VISIBLE);
            NewAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Start", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Start", "onPause");
    }

    private void SaveDeviceToken(){
        gnClass.TokenNotificationsAction();
    }

    /**
     * Maps the launching link to an ActivityForOpen key by plain substring tests, checked in order
     * so that the first match wins. For example, ".../Users/Profile/Home" contains "Home", so it
     * yields home_page before the profile test is reached. A launch with no link adds nothing, and
     * a link that matches no test still yields home_page. Only the profile branch can set
     * AdditionalData1.
     */
    private void AccessAPPByURI(Intent intent){
        Uri data = getIntent().getData();
        Log.i("TAG", "AccessAPPByURI       AccessAPPByURI");
        if (data == null)
            return;

        String MyURI = data.toString();
        String AdditionalData = "";
        String ActivityForOpen = "";
        if(MyURI.contains("Contactus/Index"))
            ActivityForOpen = "contact_us";
        else if(MyURI.contains("Users/Login") || MyURI.contains("Home")){
            ActivityForOpen = "home_page";
        }else if(MyURI.contains("Account/FavList/2")){
            // Only the literal "FavList/2" matches; other FavList numbers fall through to later
            // tests.
            ActivityForOpen = "me_in_his_fav";
        }else if(MyURI.contains("Users/Profile")){
            // profile id ends at the query string, or at the end of the link when there is none
            int ProfileEnd = MyURI.indexOf("?");
            if (ProfileEnd < 0)
                ProfileEnd = MyURI.length();
            // The offset 8 is the length of "Profile/". For example, ".../Users/Profile/123?x=1"
            // gives "123"; without "?" the id runs to the end of the link.
            // A link without "Profile/" names no id, so no profile is opened.
            if (MyURI.contains("Profile/"))
                AdditionalData = MyURI.substring(MyURI.indexOf("Profile/") + 8, ProfileEnd);
            ActivityForOpen = "user_profile";
        }else if(MyURI.contains("Users/UPGrade")){
            ActivityForOpen = "upgrade_page";
        }else if(MyURI.contains("Account/ViewMyPage")){
            ActivityForOpen = "view_my_page";
        }else if(MyURI.contains("Account/ChUserInfo")){
            ActivityForOpen = "profile_is_hidden";
        }else
            ActivityForOpen = "home_page";

        intent.putExtra("ActivityForOpen", ActivityForOpen);
        if(!AdditionalData.isEmpty()){
            intent.putExtra("AdditionalData1", AdditionalData);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }

}
