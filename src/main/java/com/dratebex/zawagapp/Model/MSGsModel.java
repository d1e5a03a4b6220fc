/*
 * Wraps the chat endpoints: loading a conversation page, sending text or an image attachment,
 * polling for new messages, deleting one or all messages, listing conversations and sending an
 * SMS. Every method either builds a parameter map or takes one from the caller. It hands that map
 * to a new GeneralModel with an /API path and relays onSuccess's result and info unchanged to
 * callbacktomain. Only the context is kept between calls, so the methods carry no state from one
 * call to the next and can be called in any order.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class MSGsModel {

    /**
     * Context handed to every GeneralModel this class creates; it is the only state kept.
     */
    Context ctx;

    public MSGsModel(Context mctx){
        this.ctx = mctx;
    }

    /**
     * The partner id is sent under the key UserID, not ToID. Both ints become decimal strings, so
     * ToID 42 and NextLimit 20 are sent as "42" and "20".
     */
    public void ViewMSGs(int ToID, int NextLimit, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "View MSGs Model");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("UserID", String.valueOf(ToID));
        InfoMap.put("NextLimit", String.valueOf(NextLimit));
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/ViewMSGs", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * IsOnline is forwarded verbatim under IsUserOnline, and the message text goes under TBdy.
     */
    public void SendMSG(int ToID , String Msg,String IsOnline, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "SendMSG");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("ToID", String.valueOf(ToID));
        InfoMap.put("TBdy", Msg);
        InfoMap.put("IsUserOnline", IsOnline);
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/SendChatMSG", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * The sender id goes out under the key FrmID, as a decimal string.
     */
    public void GetNewChatMSGs(int FomID, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "GetNewChatMSGs");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("FrmID", String.valueOf(FomID));
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/Client_ChatGetMSGs", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    public void DeleteOneMSG(String MSGID, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "DeleteOneMSG");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("DeleteMSGID", MSGID);
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/Client_DeleteMSG", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * UsersIDs is passed through as one string value; any list formatting is up to the caller.
     */
    public void DeleteAllMSGs(String UsersIDs, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "DeleteAllMSGs");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("UsersIDs", UsersIDs);
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/DeleteAllMSGs", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * The caller chooses the endpoint: MethodName "X" calls "/API/X", so one method serves every
     * list path that takes a Num value.
     */
    public void MSGsList(int Num,String MethodName, ServerCallback callbacktomain) {
        Log.i("ViewMSGsModel", "MSGsList");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Num", String.valueOf(Num));
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/"+MethodName, InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * The caller's map is sent as is, with no keys added; it is a raw HashMap, so its key and
     * value types are not checked here.
     */
    public void SendSMS(HashMap MapData, ServerCallback callbacktomain) {
        Log.i("MSGsModel", "SendSMS");

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/Client_SendSMS", MapData, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Uses CallAPIWithFile so the bitmap travels together with the ToID field; ToID is already a
     * string here, unlike the int ids in the other methods.
     */
    public void SendAttachment(String ToID , Bitmap bitmap, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "UploadIMGProfile");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("ToID", ToID);

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPIWithFile("/API/Client_SendAttachmentFile", InfoMap,bitmap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


}
