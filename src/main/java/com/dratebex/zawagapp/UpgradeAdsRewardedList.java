/*
 * Shows the point value the cached config holds for each listed action, and the member's current
 * point balance fetched from the server. Each value is the config string followed by a space and
 * the AdsRewardedTitle text, so a key holding "5" with a title of "pts" reads "5 pts"; a missing
 * key leaves only the space and the title. The balance keeps its layout text until the server
 * answers.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UpgradeModel;

import org.json.JSONObject;

public class UpgradeAdsRewardedList extends AppCompatActivity {

    private TextView Balance;

    private GeneralModel GenModelClass;

    GeneralFunctions gnClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_ads_rewarded_list);

        GenModelClass = new GeneralModel(this);
        gnClass = new GeneralFunctions(this);

        // The toolbar title is the system string followed directly by AdsRewardedTitle, with no
        // space added.
        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.system) + this.gnClass.Config().optString("AdsRewardedTitle"));
        getSupportActionBar().show();

        //Make Back to the prev menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Hide the title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Get the balance
        Balance = findViewById(R.id.Balance);

        //Access the config
        TextView	AdsRewardedForWatchAd = findViewById(R.id.AdsRewardedForWatchAd),

                AdsRewardedPointsForSendMSG = findViewById(R.id.AdsRewardedPointsForSendMSG),

                AdsRewardedPointsForSendSMS = findViewById(R.id.AdsRewardedPointsForSendSMS),

                AdsRewardedPointsForAddTalkout = findViewById(R.id.AdsRewardedPointsForAddTalkout),

                AdsRewardedPointsForAddProfileIMG = findViewById(R.id.AdsRewardedPointsForAddProfileIMG),

                AdsRewardedPointsForAddAlboumIMG = findViewById(R.id.AdsRewardedPointsForAddAlboumIMG),

                AdsRewardedPointsForViewWhoFavMe = findViewById(R.id.AdsRewardedPointsForViewWhoFavMe),

                AdsRewardedPointsForViewMyPage = findViewById(R.id.AdsRewardedPointsForViewMyPage),

                AdsRewardedPointsForViewUserInfoForTalkout = findViewById(R.id.AdsRewardedPointsForViewUserInfoForTalkout);

        //So we can only access these pages if config is active
        if(this.gnClass.Config().optString("AdsRewardedStatus").equals("0"))finish();


        //Fill the data
        AdsRewardedForWatchAd.setText(this.gnClass.Config().optString("AdsRewardedForWatchAd") +" "+this.gnClass.Config().optString("AdsRewardedTitle"));
        AdsRewardedPointsForSendMSG.setText(this.gnClass.Config().optString("AdsRewardedPointsForSendMSG") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForSendSMS.setText(this.gnClass.Config().optString("AdsRewardedPointsForSendSMS") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForAddTalkout.setText(this.gnClass.Config().optString("AdsRewardedPointsForAddTalkout") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForAddProfileIMG.setText(this.gnClass.Config().optString("AdsRewardedPointsForAddProfileIMG") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForAddAlboumIMG.setText(this.gnClass.Config().optString("AdsRewardedPointsForAddAlboumIMG") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForViewWhoFavMe.setText(this.gnClass.Config().optString("AdsRewardedPointsForViewWhoFavMe") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForViewMyPage.setText(this.gnClass.Config().optString("AdsRewardedPointsForViewMyPage") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));
        AdsRewardedPointsForViewUserInfoForTalkout.setText(this.gnClass.Config().optString("AdsRewardedPointsForViewUserInfoForTalkout") +" "+this.gnClass.Config().optString(("AdsRewardedTitle")));

        //Get the balance from the server
        UpgradeModel upgradeModel = new UpgradeModel(this);
        // The request is asynchronous, and Balance is only written in onSuccess.
        upgradeModel.AdsRewardedBalance(new ServerCallback() {
            @Override
            public void onSuccess(String ServerUrl, JSONObject dataResponse) {

                // A false KeepLoginedCheck leaves Balance unchanged.
                if(!GenModelClass.KeepLoginedCheck(ServerUrl,getParent(),dataResponse))return;

                //Fill data
                Balance.setText(dataResponse.optString("PointsBalance")+" "+gnClass.Config().optString("AdsRewardedTitle"));

            }
        });

    }//end method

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
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleHelper.onCreate returns, so the resources
        // this screen loads come from that context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
