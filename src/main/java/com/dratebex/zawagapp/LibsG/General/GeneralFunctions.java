/*
 * Shared screen helpers that work through a Context held by each instance, which most methods
 * need, so it must be given by the constructor or SetContext first. Config, UserInfo,
 * UserTypeDefault and UsersTypesForChat return session JSON kept on the MyProperties singleton.
 * When it is absent they restore it from MyPreferenceManager, or else log out, open Start and
 * return an empty object. The ad, upgrade and rewarded-points helpers act on that config.
 * LikeAction records like changes in MyProperties and TimedCache for SetLikeFromCache to replay on
 * list rows. Photos load through Glide, with bundled drawables for default images and a
 * RenderScript blur for backgrounds.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.MyApplication;
import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.Start;
import com.dratebex.zawagapp.UpgradeAdsRewarded;
import com.dratebex.zawagapp.UpgradeMain;
import com.dratebex.zawagapp.View.MainUserCellData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own ctx, cached placeholder colours, banner AdView and last-click time,
 * so the double-click guard and RefreshAdMob only see what happened on that same instance.
 */
public class GeneralFunctions {

    /**
     * Replaces the context used by every later call. An instance built with the no-argument
     * constructor needs this before any method that touches ctx, and CheckisDestroyed treats a
     * null ctx as destroyed.
     */
    public void SetContext(Context ctx) {
        this.ctx = ctx;
    }

    public GeneralFunctions() {
    }
    public GeneralFunctions(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Built lazily on the first getRandomDrawbleColor call from the ten MP colour resources and
     * then reused, so the same ColorDrawable objects serve as placeholders for many images.
     */
    private ColorDrawable[] vibrantLightColorList = null;

    //GetRandomDrawbleColor
    public ColorDrawable getRandomDrawbleColor() {
        if(vibrantLightColorList == null){
            vibrantLightColorList = new ColorDrawable[10];
            vibrantLightColorList[0] = new ColorDrawable(ctx.getResources().getColor(R.color.MP1));
            vibrantLightColorList[1] = new ColorDrawable(ctx.getResources().getColor(R.color.MP2));
            vibrantLightColorList[2] = new ColorDrawable(ctx.getResources().getColor(R.color.MP3));
            vibrantLightColorList[3] = new ColorDrawable(ctx.getResources().getColor(R.color.MP4));
            vibrantLightColorList[4] = new ColorDrawable(ctx.getResources().getColor(R.color.MP5));
            vibrantLightColorList[5] = new ColorDrawable(ctx.getResources().getColor(R.color.MP6));
            vibrantLightColorList[6] = new ColorDrawable(ctx.getResources().getColor(R.color.MP7));
            vibrantLightColorList[7] = new ColorDrawable(ctx.getResources().getColor(R.color.MP8));
            vibrantLightColorList[8] = new ColorDrawable(ctx.getResources().getColor(R.color.MP9));
            vibrantLightColorList[9] = new ColorDrawable(ctx.getResources().getColor(R.color.MP10));
        }
        // A fresh Random is created per call, and the index falls in 0 to 9, the array length.
        int index = new Random().nextInt(vibrantLightColorList.length);
        return vibrantLightColorList[index];
    }

    public Context ctx;
    //ProfileIMG
    public void ProfileIMG(String TheURL  , ImageView IMGHolder) {
        // A recycled holder may still be loading the previous user's photo; that load is cancelled.
        if (!CheckisDestroyed()) GlideApp.with(ctx).clear(IMGHolder);
        // "woman.png" is tested first because any URL containing "woman.png" also contains
        // "man.png"; in the reverse order a woman default would get the man drawable.
        if (TheURL.toLowerCase().contains("woman.png")) {
            IMGHolder.setImageResource(R.drawable.woman);
        } else if (TheURL.toLowerCase().contains("man.png")) {
            IMGHolder.setImageResource(R.drawable.man);
        }else{
            try {
                // Glide.with refuses a destroyed activity, so the network load is skipped once the
                // screen has gone; the default-image branches above need no such check.
                if(CheckisDestroyed())
                    return;

                // Clearing the resource, drawable and URI drops the previous image, so the random
                // placeholder shows instead of a stale photo while the new one loads.
                IMGHolder.setImageResource(0);
                IMGHolder.setImageDrawable(null);
                IMGHolder.setImageURI(null);
                GlideApp.with(ctx).load(TheURL)
                        .fitCenter()
                        .placeholder(getRandomDrawbleColor())
                        .into(IMGHolder);

            }catch (Exception e) {

            }
        }
    }
    //ProfileIMG with blurred background
    public void ProfileIMG(String TheURL  , ImageView IMGHolder , ImageView Background) {
        // Same default-image rule as the single-view overload, and for those URLs the Background
        // view is left unchanged. This overload neither cancels an earlier load nor checks whether
        // the screen is destroyed.
        if (TheURL.toLowerCase().contains("woman.png")) {
            IMGHolder.setImageResource(R.drawable.woman);
        } else if (TheURL.toLowerCase().contains("man.png")) {
            IMGHolder.setImageResource(R.drawable.man);
        }else{

            // The background shows a random colour until the bitmap arrives and replaces it with a
            // blurred copy.
            Background.setImageDrawable(getRandomDrawbleColor());
            IMGHolder.setImageResource(0);
            IMGHolder.setImageDrawable(null);
            IMGHolder.setImageURI(null);
            // The tag records which URL this holder expects, so a holder reused for another URL
            // ignores a late result for this one.
            IMGHolder.setTag(TheURL);
            try {
                GlideApp.with(ctx).asBitmap().load(TheURL).placeholder(getRandomDrawbleColor()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The photo and its blur are applied only when the holder still carries
                        // this call's URL object; both come from the same decoded bitmap.
                        if((String)IMGHolder.getTag() == TheURL) {
                            IMGHolder.setImageBitmap(resource);
                            Background.setImageBitmap(BlurImage(resource));
                        }
                    }
                    // Nothing is released here, so the views keep showing the last bitmap after
                    // the request is cleared.
                    @Override
                    public void onLoadCleared(Drawable imgblur) {

                    }
                });
            }catch (Exception e) {

            }
        }
    }

    //LikeAction
    private Ringtone mpSound;
    /**
     * Updates the button at once and confirms with the server afterwards. The text toggles between
     * the private-use characters U+F08A and U+F004, with a 100 ms vibration and a sound. If the
     * server reply fails KeepLoginedCheck, the original text is restored.
     */
    public void LikeAction(Button BTN , String UserID) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        // One-element arrays let the anonymous callback read values fixed before the request;
        // DefaultStatus holds the text from before the toggle.
        final CharSequence[] DefaultStatus = {BTN.getText()};
        final String[] TheStatus = new String[1];
        // Any text other than U+F08A counts as the liked state, so a button showing U+F004, or
        // anything else, is switched to U+F08A.
        if (BTN.getText().toString().equals(Html.fromHtml("&#xf08a").toString())) {
            TheStatus[0] = "f004";
            BTN.setText(Html.fromHtml("&#xf004"));
            mpSound = RingtoneManager.getRingtone(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.addfav));
            mpSound.play();
        }else{
            TheStatus[0] = "f08a";
            BTN.setText(Html.fromHtml("&#xf08a"));
            mpSound = RingtoneManager.getRingtone(ctx, Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.deletefav));
            mpSound.play();
        }
        UsersModel user = new UsersModel(ctx);
        // AddDeleteFav receives only the user ID and not the new local status.
        user.AddDeleteFav(UserID, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject obj) {
                if(!new GeneralModel(ctx).KeepLoginedCheck(result, null,obj)) {
                    BTN.setText(DefaultStatus[0]);
                }
            }
        });
        // Recorded by user ID for SetLikeFromCache to replay on the main list before the server
        // has answered. The stored value is the bare hex code, for example "f004", which
        // SetLikeFromCache turns back into "&#xf004". UserID must be numeric or parseInt throws,
        // after the request has already been sent.
        MyProperties.getInstance().NeedToRefreshForLikes_MainPage.put(Integer.parseInt(UserID), TheStatus[0]);
        // Called with 50 and 15 * 60000L, which is 900000 milliseconds. Only an entry already
        // cached under "U_" plus the ID is updated, with InHisFav set to the new code; nothing is
        // added when the entry is absent.
        TimedCache cache = TimedCache.getInstance(50, 15 * 60000L);
        JSONObject UserObject = (JSONObject) cache.get("U_" + UserID);
        if (UserObject != null) {
            try {
                UserObject.put("InHisFav", TheStatus[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cache.put("U_" + UserID, UserObject);
        }
    }

    //CustomToolBar
    public void CustomToolBar(AppCompatActivity act, String Title) {
        act.getSupportActionBar().setDisplayShowCustomEnabled(true);
        View newV = LayoutInflater.from(act).inflate(R.layout.titlebar, null);
        TextView title = newV.findViewById(R.id.toolbarText);
        title.setText(Title);
        act.getSupportActionBar().setCustomView(newV);
        act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //SetLikeFromCache
    public void SetLikeFromCache(ArrayList<MainUserCellData> data, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        SparseArray<String> NeedRefreshLikes = MyProperties.getInstance().NeedToRefreshForLikes_MainPage;
        for (int i = 0; i < NeedRefreshLikes.size(); i++) {
            int key = NeedRefreshLikes.keyAt(i);
            String TheValue = NeedRefreshLikes.get(key);
            // ItemCount advances with RI, so it equals the adapter position of the matching row
            // and can be compared with layout manager positions.
            int ItemCount = 0;
            for (int RI = 0; RI < data.size(); RI++) {
                // Each UserID must parse as an integer, or a NumberFormatException stops the whole
                // replay.
                if (Integer.parseInt(data.get(RI).UserID) == key) {
                    if (ItemCount >= layoutManager.findFirstCompletelyVisibleItemPosition() && ItemCount <= layoutManager.findLastCompletelyVisibleItemPosition()) {
                        //Find Like
                        View itemView = recyclerView.getLayoutManager().findViewByPosition(ItemCount);
                        Button LikeButton = itemView.findViewById(R.id.LikeButton_MainUserCell);
                        LikeButton.setText(Html.fromHtml("&#x" + TheValue));
                    } else {
                        data.get(ItemCount).TheLikeICON = TheValue;
                    }
                    // Only the first row for a given user is updated.
                    break;
                }
                ItemCount++;
            }
        }
    }

    //SetSendICONFromCache
    public void SetSendICONFromCache(ArrayList<MainUserCellData> data, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        SparseArray<String> NeedRefreshSendIcons = MyProperties.getInstance().NeedToRefreshFor_SendPMIDs;
        for (int i = 0; i < NeedRefreshSendIcons.size(); i++) {
            int key = NeedRefreshSendIcons.keyAt(i);
            String TheValue = NeedRefreshSendIcons.get(key);
            int ItemCount = 0;
            for (int RI = 0; RI < data.size(); RI++) {
                if (Integer.parseInt(data.get(RI).UserID) == key) {
                    if (ItemCount >= layoutManager.findFirstCompletelyVisibleItemPosition() && ItemCount <= layoutManager.findLastCompletelyVisibleItemPosition()) {
                        //Find send button
                        View itemView = recyclerView.getLayoutManager().findViewByPosition(ItemCount);
                        Button SendPMButton = itemView.findViewById(R.id.SendPMButton_MainUserCell);
                        SendPMButton.setText(Html.fromHtml("&#x" + TheValue));
                    } else {
                        data.get(ItemCount).SendPMIcon = "f0e0";
                    }
                    break;
                }
                ItemCount++;
            }
        }
    }

    //UpgradeByAdsRewardedPointsIsAviliable
    public boolean UpgradeByAdsRewardedPointsIsAviliable(String When) {
        int NeedPoints = 0;
        try {
            NeedPoints = Integer.parseInt(Config().optString(When));
        } catch (NumberFormatException e) {
            return false;
        }
        return !Config().optString("AdsRewardedStatus").equals("0") && NeedPoints > 0;
    }


    //UpgradeByAdsRewardedPoints
    public void UpgradeByAdsRewardedPoints(Activity act, JSONObject obj) {
        if (!obj.optString("NeedMorePointsToAccess").isEmpty()) {
            Intent up = new Intent(act, UpgradeAdsRewarded.class);
            act.finish();
            act.startActivity(up);
            return;
        }
        if (!obj.optString("NeedUpgrade").isEmpty() || !obj.optString("ShowUpgradePage").isEmpty()) {
            Intent up = new Intent(act, UpgradeMain.class);
            act.finish();
            act.startActivity(up);
            return;
        }
        MyProperties.getInstance().BackToRootAfterPOPUP = true;
    }

    //UpgradeByAdsRewardedPointsForFragment
    public boolean UpgradeByAdsRewardedPointsForFragment(Activity act, JSONObject obj) {
        if (!obj.optString("NeedMorePointsToAccess").isEmpty()) {
            Intent up = new Intent(act, UpgradeAdsRewarded.class);
            act.startActivity(up);
            return false;
        }
        if (!obj.optString("NeedUpgrade").isEmpty() || !obj.optString("ShowUpgradePage").isEmpty()) {
            return false;
        }
        MyProperties.getInstance().BackToRootAfterPOPUP = true;
        return true;
    }
    //Hide keyboard for the focused view of an activity
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println("KEYBoard Error " + e);
            //It's fine if Keyboard was already Closed
        }
    }
    //Hide keyboard for a given view
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            //It's fine if Keyboard was already Closed
        }
    }

    /**
     * Converts Arabic-Indic digits U+0660 to U+0669 and Extended Arabic-Indic digits U+06F0 to
     * U+06F9 into ASCII '0' to '9'. Every other character and the length stay unchanged, and a
     * null value throws.
     */
    public static String arabicToDecimal(String value) {
        char[] chars = new char[value.length()];
        for(int i=0;i<value.length();i++) {
            char ch = value.charAt(i);
            // Subtracting the block start minus '0' maps each digit to its ASCII form: U+0663
            // minus (0x0660 - 0x30) gives 0x33, which is '3'. The compound assignment narrows the
            // result back to char.
            if(ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if(ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }


    /**
     * Holds the last banner created by AddBannerAdMob so RefreshAdMob can request a new ad; it
     * stays null when no banner was added.
     */
    public AdView adView;
    /**
     * A banner is built only when three things hold: the MyProperties app ID is non-empty, the
     * config has a non-"0" AdMobGoogle_AdMobGoogleAppID, and AdMobGoogleBottomAdsEnable is "1".
     * Otherwise an empty RelativeLayout is returned that is not attached to MainLayout.
     */
    public RelativeLayout AddBannerAdMob(ViewGroup MainLayout) {
        //AD
        if (!MyProperties.getInstance().AdMobGoogle_AdMobGoogleAppID.isEmpty()) {
            if (Config() != null && Config().has("AdMobGoogle_AdMobGoogleAppID")&& !Config().optString("AdMobGoogle_AdMobGoogleAppID").equals("0")) {
                if (Config().optString("AdMobGoogleBottomAdsEnable").equals("1")){
                    adView  = new AdView(MyApplication.getContext());
                    // Size code "1" gives BANNER, "2" gives LARGE_BANNER, and any other value,
                    // including a missing key, gives SMART_BANNER.
                    if (Config().optString("AdMobGoogleUnitID_AdBanner_Size").equals("1"))
                        adView.setAdSize(AdSize.BANNER);
                    else if (Config().optString("AdMobGoogleUnitID_AdBanner_Size").equals("2"))
                        adView.setAdSize(AdSize.LARGE_BANNER);
                    else
                        adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(Config().optString("AdMobGoogle_AdMobGoogleUnitID_AdBanner"));

                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The wrapper tagged "AA" is attached to MainLayout first; the ad is then
                    // placed at its bottom centre and the request starts.
                    RelativeLayout layout = new RelativeLayout(ctx);
                    layout.setTag("AA");
                    MainLayout.addView(layout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    layout.addView(adView, params);
                    adView.loadAd(adRequest);
                    return layout;
                }
            }
        }
        return new RelativeLayout(ctx);
    }
    public void RefreshAdMob() {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    private InterstitialAd mInterstitialAd ;
    public InterstitialAd AddInterstitialAdMob() {
        if (Config() != null && !Config().optString("AdMobGoogle_AdMobGoogleAppID").equals("0")&& Config().optString("AdMobGoogleFullAdsTimerEnable").equals("1") && !Config().optString("AdMobGoogle_UnitID_Interstitial").isEmpty()) {
            //no need inital AddInterstitialAdMob
        }
        return mInterstitialAd;
    }

    //Counts interstitial ad opportunities
    public void ShowAdInterstitial() {
        if (!Config().optString("AdMobGoogle_AdMobGoogleAppID").equals("0") && Config().optString("AdMobGoogleFullAdsTimerEnable").equals("1") && !Config().optString("AdMobGoogle_UnitID_Interstitial").isEmpty()) {
            // The shared counter stops at 4: a value of 3 becomes 4, and 4 stays 4. No ad is shown
            // by this method.
            if (MyProperties.getInstance().AdMobInterstitalCount < 4) {
                MyProperties.getInstance().AdMobInterstitalCount = MyProperties.getInstance().AdMobInterstitalCount + 1;
            }
        }
    }

    //TokenNotificationsAction
    public void TokenNotificationsAction() {

        // Fetches the messaging token asynchronously and sends it to the server through
        // SaveDeviceToken. A failed task or a null token sends nothing, and the server's reply is
        // ignored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            // Get the token
            if (task.getResult() != null) {
                String token = task.getResult();
                Log.e("newToken", token);
                UsersModel user = new UsersModel(ctx);
                user.SaveDeviceToken(token, new ServerCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject obj) {

                    }
                });
            }

        });
    }

    //haveNetworkConnection
    public boolean haveNetworkConnection() {
        // Only connected networks whose type name is WIFI or MOBILE count; other types do not.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
                haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                haveConnectedMobile = true;
        }

        // When offline, an error alert is shown and false is returned at once. The callable passed
        // to the alert runs the check again, so if GeneralModel calls it while still offline,
        // another alert appears.
        if (!(haveConnectedWifi || haveConnectedMobile)) {
            new GeneralModel(ctx).OnlyAlertError("لايوجد لديك إتصال بالإنترنت ، الرجاء التأكد من إتصالك بالإنترنت اولا قبل المتابعة", new JSONObject(), new Callable<Void>() {
                @Override
                public Void call() {
                    haveNetworkConnection();
                    return null;
                }
            });
            return false;
        }
        return true;
    }
    //PreventDubelClick

    private long mLastClickTime = 0;

    /**
     * Returns true for a call within 800 ms of the last accepted one. Only accepted calls move
     * mLastClickTime, so taps at 1000, 1500 and 1900 ms give false, true, false, since 1900 - 1000
     * = 900.
     */
    public boolean PreventDubelClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 800) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    //BlurImage
    public Bitmap BlurImage(Bitmap image) {
        RenderScript rs = null;
        try {

            int IMAGEWidth = image.getWidth();
            int IMAGEHeight = image.getHeight();
            //Scale the longer side to 700 keeping the aspect ratio
            int WidthNew = 700;
            int HeightNew = 700;
            // Example: 1400 x 1000 becomes 700 x 500, and 600 x 900 becomes 466 x 700 by integer
            // division. A square image takes the else branch and becomes 700 x 700, and smaller
            // images are enlarged.
            if (IMAGEWidth > IMAGEHeight) {
                HeightNew = (HeightNew * IMAGEHeight) / IMAGEWidth;
            } else {
                WidthNew = (WidthNew * IMAGEWidth) / IMAGEHeight;
            }
            rs = RenderScript.create(ctx);
            Bitmap scaled = Bitmap.createScaledBitmap(image, WidthNew, HeightNew, false);
            final Allocation input = Allocation.createFromBitmap(rs, scaled);
            // Input and output both wrap the scaled bitmap, and the blurred output is copied back
            // into it. The returned bitmap is therefore the scaled one, and the bitmap passed in
            // is not written to.
            final Allocation output = Allocation.createFromBitmap(rs, scaled);
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii only up to 25.
            script.setRadius(21f);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(scaled);
            rs.destroy();
            return scaled;
        } catch (final Exception e) {
            // Any failure, including running out of memory, returns the original bitmap instead of
            // a blurred one, and releases the RenderScript context.
            if (rs != null) rs.destroy();
            return image;
        } catch (OutOfMemoryError e) {
            if (rs != null) rs.destroy();
            return image;
        }
    }

    //CheckisDestroyed
    private boolean CheckisDestroyed() {
        // A null context counts as destroyed and an Application as never destroyed. For activities
        // the method asks isDestroyed, and any other context counts as alive.
        Context ctx = this.ctx;
        if(ctx == null)
            return true;
        if(!(ctx instanceof Application)) {
            if(ctx instanceof FragmentActivity) {
                if (((FragmentActivity) ctx).isDestroyed()) {
                    return true;
                }
            }else
            if(ctx instanceof Activity) {
                if (((Activity) ctx).isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    //CheckIFVarNotEmpty
    public boolean CheckIFVarNotEmpty(){
        // Restoring starts only when one of these three core objects is missing;
        // UsersTypesForChatVar is not part of the test.
        if(MyProperties.getInstance().ConfigVar == null || MyProperties.getInstance().UserTypeDefaultVar == null || MyProperties.getInstance().UserInfoVar == null) {
            // The presence of GeneralConfig is taken to mean all five stored values exist. A
            // missing or malformed one throws into the catch, possibly after earlier fields were
            // already replaced, and then falls through to logout.
            if (MyPreferenceManager.exists(ctx, "GeneralConfig")) {
                try {
                    System.out.println("AXDGB");
                    FirebaseCrashlytics.getInstance().log("CheckIfConfigExists enter");
                    MyProperties.getInstance().UserTypeDefaultVar = new JSONObject(MyPreferenceManager.getString(ctx, "UserTypeDefualts"));
                    MyProperties.getInstance().ConfigVar = new JSONObject(MyPreferenceManager.getString(ctx, "GeneralConfig"));
                    MyProperties.getInstance().UserInfoVar = new JSONObject(MyPreferenceManager.getString(ctx, "UserInfo"));
                    MyProperties.getInstance().UsersTypesForChatVar = new JSONObject(MyPreferenceManager.getString(ctx, "UsersTypesForChat"));
                    MyProperties.getInstance().SID = MyPreferenceManager.getString(ctx, "SID");
                    return true;
                } catch (final Exception e) {
                    FirebaseCrashlytics.getInstance().log("CheckIfConfigExists erorr");
                }
            }

            // With no restorable config, the user is logged out and sent to Start, and false makes
            // the getters below return an empty object.
            new GeneralModel(ctx).CommonLogout();
            Intent i = new Intent(ctx, Start.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(i);
            return false;
        }
        return true;
    }

    //UserTypeDefault
    public JSONObject UserTypeDefault() {
        if (CheckIFVarNotEmpty()) {
            return MyProperties.getInstance().UserTypeDefaultVar;
        }
        return new JSONObject();
    }
    //Config
    public JSONObject Config() {
        // Every call repeats the session check, so an expression that calls Config() several
        // times, as elsewhere in this class, checks several times.
        if (CheckIFVarNotEmpty()) {
            return MyProperties.getInstance().ConfigVar;
        }
        return new JSONObject();
    }

    //UserInfo
    public JSONObject UserInfo() {
        if (CheckIFVarNotEmpty()) {
            return MyProperties.getInstance().UserInfoVar;
        }
        return new JSONObject();
    }

    //UsersTypesForChat
    public JSONObject UsersTypesForChat() {
        if (CheckIFVarNotEmpty()) {
            return MyProperties.getInstance().UsersTypesForChatVar;
        }
        return new JSONObject();
    }
}
