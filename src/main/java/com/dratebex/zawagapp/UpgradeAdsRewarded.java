/*
 * Lets the member earn points by watching rewarded video ads and, when the server config allows
 * it, opens the paid upgrade screen. onCreate starts loading an ad. The watch button lays a popup
 * with an explanation over the screen: its OK button plays the loaded ad through AdsShowVideo, and
 * its cancel button removes the popup and opens UpgradeAdsRewardedList. rewardedAd and AdLoaded
 * are shared between the load callback and AdsShowVideo. A reward reported by the ad SDK makes
 * AdsGetRewarded notify the server, and a sound and confetti follow.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UpgradeModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class UpgradeAdsRewarded extends AppCompatActivity {

    private Button  UpgradeButton,WatchAdsBTN;

    private RewardedAd rewardedAd;

    /**
     * Set to true only by a successful load and back to false when an ad is shown; AdsShowVideo
     * checks it.
     */
    private Boolean AdLoaded = false;

    private Ringtone mpSoundRecive;
    GeneralFunctions gnClass;

    private KonfettiView viewKonfetti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_ads_rewarded);

        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.upgrade_account));
        getSupportActionBar().show();

        //Make Back to the prev menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Hide the title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        gnClass = new GeneralFunctions(this);

        UpgradeButton = findViewById(R.id.UpgradeBTN);
        WatchAdsBTN = findViewById(R.id.WatchAdsBTN);


        //Show the upgrade button if the config allows upgrading
        if(gnClass.Config().optString("CanUpgrade").equals("1"))
            UpgradeButton.setVisibility(View.VISIBLE);

        WatchAdsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoAdsRewarded();
            }
        });

        UpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the upgrade page
                Intent UpgradeMain = new Intent(MyApplication.getContext(),UpgradeMain.class);
                startActivity(UpgradeMain);
            }
        });

        //Prepare the ads
        WatchAdsBTN.setText(getString(R.string.view_and_gain) + gnClass.Config().optString("AdsRewardedTitle"));
        // Loading starts at once so that an ad may be ready by the time the member taps OK in the
        // popup.
        createAndLoadRewardedAd();

        viewKonfetti = findViewById(R.id.viewKonfetti);

        // The gain sound is looked up once from the app's raw resource and played again for each
        // reward.
        mpSoundRecive = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" +  R.raw.adsgainsound));

    }//end method

    /**
     * linear is the screen's root, and layoutADV is the latest popup laid over it; GoTableList
     * uses both.
     */
    private ConstraintLayout linear,layoutADV;

    /**
     * Each call inflates a fresh popup and adds it on top, and layoutADV then points at this
     * newest one.
     */
    private void GoAdsRewarded(){

       layoutADV = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.activity_upgrade_rewards_popup, null, false);
        TextView DataMSG = layoutADV.findViewById(R.id.TheMSG_POP);

        // The message is assembled from string resources and the config values AdsRewardedTitle
        // and AdsRewardedForWatchAd.
        DataMSG.setText(getString(R.string.by_view_video_will_get)+"  "+gnClass.Config().optString("AdsRewardedTitle")+getString(R.string.by_every_ad_you_watch)+" "+gnClass.Config().optString("AdsRewardedForWatchAd")+" "+gnClass.Config().optString("AdsRewardedTitle")+"\n\n"+getString(R.string.by_view_more_will_get_more));

        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutADV.setLayoutParams(newParams);

        linear = findViewById(R.id.UpgradeAdsRewardedCons);

        Button OKBTN = layoutADV.findViewById(R.id.BTN1_POP);
        OKBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK starts the ad but leaves the popup in place.
                AdsShowVideo();
            }
        });

        linear.addView(layoutADV);
        linear.bringChildToFront(layoutADV);


        Button CancelBTN = layoutADV.findViewById(R.id.BTN2_POP);
        CancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoTableList();
            }
        });

    }

    private void GoTableList(){
        // Only the popup that layoutADV references is removed before the list screen opens.
        linear.removeView(layoutADV);
        startActivity(new Intent(MyApplication.getContext(),UpgradeAdsRewardedList.class));
    }


    /**
     * When no ad has loaded yet, the tap does nothing and no message is shown.
     */
    private void AdsShowVideo() {
        if (AdLoaded) {
            // An ad shows once, so the next one is loaded as soon as this one is shown.
            AdLoaded = false;
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdsGetRewarded();
                }
            });
            createAndLoadRewardedAd();
        }
    }

    public RewardedAd createAndLoadRewardedAd() {
       // The ad unit id comes from the server config. Only the success callback is handled, so a
       // failed load leaves AdLoaded false.
       RewardedAd.load(this, gnClass.Config().optString("AdMobGoogle_UnitID_Rewarded"), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
           @Override
           public void onAdLoaded(RewardedAd ad) {
               rewardedAd = ad;
               AdLoaded = true;
           }
       });
       // RewardedAd.load is asynchronous, so this returns the ad held before the call (null the
       // first time), not the one being loaded.
       return rewardedAd;
    }

    /**
     * The watched ad is counted by the server (/API/Client_AddToAdsRewardedPoints), then the
     * member hears the gain sound and sees the confetti.
     */
    private void AdsGetRewarded() {
        new UpgradeModel(this).AdsGetRewarded(new ServerCallback() {
            @Override
            public void onSuccess(String Status, JSONObject Response) {
                // Sound and confetti follow only when KeepLoginedCheck accepts the server's
                // answer.
                if (!new GeneralModel(UpgradeAdsRewarded.this).KeepLoginedCheck(Status, UpgradeAdsRewarded.this, Response)) return;
                mpSoundRecive.play();
                viewKonfetti.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA).setDirection(0.0, 359.0).setSpeed(1f, 5f)
                        .setFadeOutEnabled(true).setTimeToLive(2000L).addShapes(Shape.RECT, Shape.CIRCLE).addSizes(new Size(12, 5f))
                        .setPosition(-50f, viewKonfetti.getWidth() + 50f, -50f, -50f).streamFor(300, 5000L);
            }
        });
    }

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
