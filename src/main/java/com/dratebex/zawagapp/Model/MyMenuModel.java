/*
 * Groups the requests behind the user's own menu: profile and album photos, account suspension,
 * contact-detail confirmation, favourite, visitor and banned lists, stories, support status and
 * the contact form. Each method fills a string map, picks an /API path and passes both to a new
 * GeneralModel. It uses CallAPIWithFile whenever a bitmap is uploaded. Replies are relayed
 * unchanged through onSuccess to callbacktomain. StopMyAccount, GetList and BannedUsers switch
 * keys or endpoints on string arguments, so callers shape those requests through empty, non-empty
 * or specific values.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class MyMenuModel {

    /**
     * Context handed to each GeneralModel; it is the only state the class keeps.
     */
    Context ctx;

    public MyMenuModel(Context mctx){
        this.ctx = mctx;
    }

    /**
     * HideIMG is sent beside the uploaded bitmap as a plain string, passed through unchanged.
     */
    public void UploadIMGProfile(Bitmap bitmap, String HideIMG, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "UploadIMGProfile");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("HideIMG", HideIMG);

        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPIWithFile("/API/Client_UPIMGProfile", InfoMap,bitmap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * No parameters are sent; the endpoint path alone identifies the action.
     */
    public void DeleteAProfileIMG( ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "DeleteAProfileIMG");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_IMGProfileDel", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    public void IMGProfileHiddenDel( ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "IMGProfileHiddenDel");
        HashMap<String, String> InfoMap = new HashMap<String, String>();

        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_IMGProfileHiddenDel", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Any non-empty IsTrue, even "0", adds Do=1, and an empty string sends an empty map. IsTrue
     * must not be null, because isEmpty() would throw.
     */
    public void StopMyAccount(String IsTrue, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "StopMyAccount");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        if (!IsTrue.isEmpty()){
            InfoMap.put("Do", "1");
        }
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_StopMyAccount", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * The caller's raw map is forwarded without added keys, so every field the edit sends comes
     * from the caller.
     */
    public void TalkOutEdit(HashMap InfoMap, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "TalkOutEdit");
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_TalkOutEdit", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Same pass-through pattern as TalkOutEdit: the caller's map reaches the endpoint untouched.
     */
    public void TalkoutConfirmMobile(HashMap InfoMap, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "TalkoutConfirmMobile");
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_MobileConfirm", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * MobileOrEmail goes under the key By, so the caller's string picks which contact the token is
     * resent by.
     */
    public void ReSendTalkoutMobileToken(String MobileOrEmail, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "ReSendTalkoutMobileToken");

        GeneralModel selectlangModel = new GeneralModel(ctx);
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("By", MobileOrEmail);
        selectlangModel.CallAPI("/API/Client_ReSendSMSConfirm", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Shares the Client_ViewAlbum path with AddPhotoAlbum; this call sends an empty map and no
     * file.
     */
    public void MyAlbum(ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "MyAlbum");
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_ViewAlbum", new HashMap<String, String>(), new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    public void DeleteAlbumIMG(String ID, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "DeleteAlbumIMG");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("ID", ID);

        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_IMGAlbumDel", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Reuses MyAlbum's path. What sets this request apart is the AddPhoto=1 flag together with
     * HideIMG and the uploaded bitmap.
     */
    public void AddPhotoAlbum(Bitmap bitmap, String HideIMG, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "AddPhotoAlbum");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("AddPhoto", "1");
        InfoMap.put("HideIMG", HideIMG);

        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPIWithFile("/API/Client_ViewAlbum", InfoMap,bitmap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * TheType picks both the endpoint and the My flag. "1" calls Client_FavList without My, "2"
     * calls Client_FavList with My=2, and "3" calls Client_PassedBy with My=2. Any other value
     * behaves like "2", and a null TheType throws at the first equals.
     */
    public void GetList(String Num, String TheType, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "GetList");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Num", Num);
        if (!TheType.equals("1")){
            InfoMap.put("My", "2");
        }

        String MethodName = "Client_FavList";
        if (TheType.equals("3")){ MethodName = "Client_PassedBy";}
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/"+MethodName, InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Num is passed straight through as a string; no parsing or range check happens here.
     */
    public void ViewMyPage(String Num, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "ViewMyPage");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Num", Num);
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_ViewMyPage", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * An empty Delete sends only the page number Num. A non-empty value adds Del; for example, Num
     * "1" and Delete "7" send Num=1 and Del=7. Delete must not be null.
     */
    public void BannedUsers(String Num, String Delete, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "BannedUsers");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Num", Num);
        if (!Delete.isEmpty()){
            InfoMap.put("Del", Delete);
        }
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_Banned", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Sends Num as given to the StoriesIndex path.
     */
    public void StoriesIndex(String Num, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "StoriesIndex");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("Num", Num);
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/StoriesIndex", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * TheText is sent verbatim; no length or emptiness check is made here.
     */
    public void AddStory(String TheText, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "AddStory");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        InfoMap.put("TheText", TheText);
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/Client_NewStory", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * No arguments are sent; the reply alone carries the support status back to the callback.
     */
    public void IsSupportOnline(ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "IsSupportOnline");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        GeneralModel selectlangModel = new GeneralModel(ctx);
        selectlangModel.CallAPI("/API/IsSupportOnline", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }


    /**
     * Like TalkOutEdit, forwards the caller's raw map unchanged.
     */
    public void ContactusSendEM(HashMap InfoMap, ServerCallback callbacktomain) {
        Log.i("MyMenuModel", "ContactusSendEM");
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/ContactusSendEM", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }





}
