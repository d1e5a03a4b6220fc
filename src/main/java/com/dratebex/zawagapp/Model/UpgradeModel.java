/*
 * Builds requests for account-upgrade and rewarded-ad endpoints and passes them to the server
 * layer. Each method fills a string map of parameters and hands it, with a fixed endpoint path, to
 * a newly created GeneralModel. The URL and JSON root from its onSuccess go straight to the
 * caller's callback. The context given to the constructor is shared by every GeneralModel created
 * here and by the GeneralFunctions helper that supplies user info for the token request.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class UpgradeModel {

    /**
     * Context kept for the life of the model; each request builds its GeneralModel from it.
     */
    Context ctx;
    GeneralFunctions gnClass;

    public UpgradeModel(Context ctx) {
        this.ctx = ctx;
        gnClass = new GeneralFunctions(ctx);
    }

    public void GetUpgradeToken(final ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "GetUpgradeToken");

        HashMap<String, String> prms = new HashMap<>();
        // Data is the user id and LastLogin joined with no separator, so id 42 and LastLogin abc
        // give 42abc; org.json optString returns an empty string for a missing key, so a missing
        // field simply drops out.
        prms.put("Data", gnClass.UserInfo().optString("id") + gnClass.UserInfo().optString("LastLogin"));

        new GeneralModel(ctx).CallAPI("/API/UPGradeGetToken", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }


    public void MainUpgrade(String strcomefrom, final ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "MainUpgrade");

        HashMap<String, String> prms = new HashMap<>();
        prms.put("ComeFrom", strcomefrom);

        new GeneralModel(ctx).CallAPI("/API/Client_UPGrade/3", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }

    /**
     * The caller builds the whole parameter map, and it is sent to CallAPI exactly as given.
     */
    public void AdnroidCheckAndUpgrade(HashMap<String, String> prms, final ServerCallback callbacktomain) {
        Log.i("MyMenuUpgrade", "AdnroidCheckAndUpgrade");
        new GeneralModel(ctx).CallAPI("/API/Client_AdnroidCheckAndUpgrade", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }

    public void AdsGetRewarded(final ServerCallback callbacktomain) {
        Log.i("MyMenuUpgrade", "AdsGetRewarded");

        GeneralModel generalM = new GeneralModel(ctx);

        HashMap<String, String> prms = new HashMap<>();

        // A freshly generated random UUID is made on every call, so each reward request sends its
        // own KeyRandomly value.
        String UUIDStr = UUID.randomUUID().toString();
        prms.put("KeyRandomly", UUIDStr);


        generalM.CallAPI("/API/Client_AddToAdsRewardedPoints", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }


    public void AdsRewardedBalance(final ServerCallback callbacktomain) {
        Log.i("MyMenuUpgrade", "AdsRewardedBalance");

        GeneralModel generalM = new GeneralModel(ctx);

        // The balance request sends an empty parameter map.
        HashMap<String, String> prms = new HashMap<>();

        generalM.CallAPI("/API/Client_AdsRewardedPointsBalance", prms,
                new ServerCallback() {
                    @Override
                    public void onSuccess(String Url, JSONObject jsonRoot) {
                        callbacktomain.onSuccess(Url, jsonRoot);
                    }
                });
    }

}
