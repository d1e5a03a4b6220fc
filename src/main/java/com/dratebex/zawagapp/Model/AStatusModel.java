/*
 * Sends account-status requests to the server: resending an activation email, confirming a mobile
 * token and reactivating the account. Each method packs its arguments into a string map, passes it
 * to a new GeneralModel with a fixed /API path, and forwards the reply's result and info unchanged
 * to the caller's callback. Mobile confirmation also needs the email stored in the user info that
 * GeneralFunctions exposes.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class AStatusModel {

    Context ctx;
    /**
     * Helper built in the constructor from the same context; ConfirmMobileNum reads the stored
     * user record from it.
     */
    GeneralFunctions gnClass;

    public AStatusModel(Context mctx) {
        this.ctx = mctx;
        this.gnClass = new GeneralFunctions(ctx);
        // The returned user info is discarded here; ConfirmMobileNum calls UserInfo() again when
        // it needs the email.
        this.gnClass.UserInfo();
    }

    public void ReSendEMailActive(String Email, ServerCallback callbacktomain) {
        Log.i("AStatusModel", "ReSendEMailActive");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Email", Email);

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/ReSendActiveEmail", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    public void ConfirmMobileNum(String NumConfirm, ServerCallback callbacktomain) {
        Log.i("AStatusModel", "ConfirmMobileNum");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("RegMobileToken", NumConfirm);
        // optString returns an empty string when the user record has no Email key, so the request
        // is still sent, with an empty Email value.
        InfoMap.put("Email", this.gnClass.UserInfo().optString("Email"));

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/ConfirmMobile", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    public void ReActiveMyAccount(ServerCallback callbacktomain) {
        Log.i("AStatusModel", "ReActiveMyAccount");
        // The map stays empty, so this request carries no parameters from this method.
        HashMap<String, String> InfoMap = new HashMap<String, String>();

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/ReActiveMyAccount", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }
}
