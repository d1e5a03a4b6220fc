/*
 * Handles a notification by switching the main tab bar. When the "MSG" extra is missing or empty,
 * it records the notification type in MyProperties and acts at once. When there is a message, it
 * shows a title and the message with a button that vibrates and then does the same.
 * NotificationAction finishes this activity and sends a local "MultiJobsForTabBar" broadcast that
 * carries the target tab in "ChangeTabBar". Back presses do nothing, so the button is the way out
 * when a message is shown.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;

public class NotificationAlert extends AppCompatActivity {

    public Bundle ReceivedExtra;
    private String MSG = "", Title = "", WhatHappend = "";
    private Vibrator vibe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_alert);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ReceivedExtra = getIntent().getExtras();
        // Without a type the notification opens the main page and sets no job ("0").
        WhatHappend = ReceivedExtra.getString("WhatHappend", "0");
        if (ReceivedExtra.getString("Title") != null)
            Title = ReceivedExtra.getString("Title");

        if (ReceivedExtra.getString("MSG") != null)
            MSG = ReceivedExtra.getString("MSG");


        // An empty message means no UI is shown.
        if (MSG.isEmpty()) {
            // The type is stored on the shared MyProperties instance before the broadcast, which
            // makes it available to whatever handles the tab switch.
            MyProperties.getInstance().MyMenuAfterNotificationJOB = WhatHappend;
            NotificationAction(WhatHappend);
        } else {
            new GeneralFunctions(this).CustomToolBar(this, getString(R.string.notifications));
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            TextView TitleText = findViewById(R.id.Title_NotAlert);
            TextView MSGText = findViewById(R.id.MSG_NotAlert);
            Button BTN = findViewById(R.id.BTN_NotAlert);

            TitleText.setText(Title);
            MSGText.setText(MSG);

            BTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Vibrates for 100 ms as tap feedback.
                    vibe.vibrate(100);
                    MyProperties.getInstance().MyMenuAfterNotificationJOB = WhatHappend;
                    NotificationAction(WhatHappend);
                }
            });
        }

    }
    /**
     * An empty type does nothing. Otherwise "1" gives tab "2" and "0" gives tab "4". The types
     * "2", "3" and "4", and any unknown type, give tab "0".
     */
    public void NotificationAction(String WhatHappend){
        if (!WhatHappend.isEmpty()){
            // Map the notification type to the tab bar index to switch to
            String Tabbar = "0";
            if (WhatHappend.equals("3"))
                Tabbar = "0";
            else if (WhatHappend.equals("0"))
                Tabbar = "4";
            else if (WhatHappend.equals("2"))
                Tabbar = "0";
            else if (WhatHappend.equals("1"))
                Tabbar = "2";
            else if (WhatHappend.equals("4"))
                Tabbar = "0";

            // The activity finishes first and then broadcasts the target tab to local receivers.
            finish();
            Intent intent = new Intent("MultiJobsForTabBar");
            intent.putExtra("ChangeTabBar", Tabbar);
            LocalBroadcastManager.getInstance(NotificationAlert.this).sendBroadcast(intent);
        }
    }

    // Back press is ignored
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources come from the context that LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
