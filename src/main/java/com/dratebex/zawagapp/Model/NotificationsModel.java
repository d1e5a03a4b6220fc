/*
 * Fetches the latest notification and submits changes to the notification settings. Each method
 * makes a single GeneralModel call and passes onSuccess's result and info straight back to the
 * caller's callback.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationsModel {
    Context ctx;

    public NotificationsModel(Context mctx){
        this.ctx = mctx;
    }

    /**
     * The map stays empty, so this request carries no parameters.
     */
    public void GetLastNotification( ServerCallback callbacktomain) {
        Log.i("UserModel", "GetLastNotification");
        HashMap<String, String> InfoMap = new HashMap<String, String>();

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/Client_GetNewNotification", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * The settings map comes from the caller and is sent without additions, so its keys alone
     * decide what changes.
     */
    public void EditNotification(HashMap InfoMap, ServerCallback callbacktomain) {
        Log.i("UserModel", "EditNotification");
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/Client_ChNotifications", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }
}
