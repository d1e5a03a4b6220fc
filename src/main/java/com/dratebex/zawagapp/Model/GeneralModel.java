/*
 * Sends requests to the server and turns the replies into a status string that drives what the
 * user sees next. CallAPI, CallAPIForNewUser and CallAPIWithFile each add device and session
 * fields to the caller's map and POST it to BaseURL + API name + DefaultLang through the shared
 * MySingleton queue. Each reports the outcome only through ServerCallback.onSuccess, as a status
 * plus the reply's MSGs object. The caller then passes that status to KeepLoginedCheck, which
 * returns true for "1" and otherwise shows a dialog, an overlay or a new screen, or logs out.
 * State is shared through the MyProperties singleton, chiefly the session objects,
 * IsThereAlertOpen and DisableBackBTN, and through the stored preferences.
 */
package com.dratebex.zawagapp.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dratebex.zawagapp.AstatusConfirmMobile;
import com.dratebex.zawagapp.AstatusConfrimEmail;
import com.dratebex.zawagapp.ContactusSendEM;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.LibsG.VolleyFiles.AppHelperVolley;
import com.dratebex.zawagapp.LibsG.VolleyFiles.CustomRequest;
import com.dratebex.zawagapp.LibsG.VolleyFiles.MySingleton;
import com.dratebex.zawagapp.LibsG.VolleyFiles.VolleyMultipartRequest;
import com.dratebex.zawagapp.MyApplication;
import com.dratebex.zawagapp.NStep2P1;
import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.Start;
import com.dratebex.zawagapp.UpgradeMain;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralModel {
    /**
     * Overlay view built by AlertAboutMoreINFO. It is a field so that the click handlers remove
     * the same view that was added. Each call replaces it with a freshly inflated layout.
     */
    private ConstraintLayout layoutADV;
    /**
     * Besides serving as a Context, this is cast to Activity in the dialog, overlay and finish
     * paths, so those paths need an Activity context.
     */
    Context ctx;

    public GeneralModel(Context ctx_) {
        this.ctx = ctx_;
    }

    /**
     * Mutates the caller's map in place. TokenUser is added only when the caller has not put one,
     * and a missing stored token is sent as an empty string. Both success and failure come back
     * through callbacktomain.onSuccess, never through a separate failure method.
     */
    public void CallAPI(String APIname_, HashMap datakey, ServerCallback callbacktomain){
        //TokenUser
        if(!datakey.containsKey("TokenUser")) {
            datakey.put("TokenUser",MyPreferenceManager.getString(ctx, "LoginToken") == null ?"" : MyPreferenceManager.getString(ctx, "LoginToken"));
        }
        // These fields are written on every call, so any value the caller put under these keys is
        // replaced.
        datakey.put("ByAppPOST","1");
        datakey.put("ByDevice","3");
        datakey.put("ByStore", MyProperties.getInstance().Store);
        datakey.put("UsingVersion", MyProperties.getInstance().AppVersion);
        datakey.put("AppWakeup", MyProperties.getInstance().AppWakeup);

            //JSON way
            CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,MyProperties.getInstance().BaseURL+APIname_+ MyProperties.getInstance().DefaultLang,datakey,
                    createRequestSuccessListener(callbacktomain),createRequestErrorListener(callbacktomain,APIname_));
            // Allows 30 seconds per attempt with one retry. DefaultRetryPolicy grows the timeout
            // by the backoff multiplier, so with the default multiplier of 1 the retry waits 30000
            // + 30000 = 60000 ms.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            //Adding request to the queue
            MySingleton.getInstance(ctx).addToRequestQueue(jsonObjReq);
    }

    /**
     * Reduces a reply to one status. Status "1" gives "1", or "GoReg" when HeISNotUser is "1".
     * Otherwise it gives "0" for a token error, then the AStatus value, then "2". Example: Status
     * "0" with MSGs {"AStatus":"ByMobile"} gives "ByMobile". A reply missing Status or MSGs throws
     * JSONException, which is only printed, and the callback is then never called.
     */
    private Response.Listener<JSONObject> createRequestSuccessListener(ServerCallback callbacktomain) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("Status").equals("1")) {
                        //variables
                        JSONObject MSGs = response.getJSONObject("MSGs");
                        //Code
                        Intent ilocalC = new Intent("MultiJobsForTabBar");
                        // Every successful reply tells MultiJobsForTabBar receivers to restart
                        // their timer, and this happens before the callback runs.
                        ilocalC.putExtra("RestartTimer", "1");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(ilocalC);

                        // The GoReg path skips ReturnDefaultsAPI, so nothing from this reply is
                        // stored.
                        if(MSGs.optString("HeISNotUser") != null && MSGs.optString("HeISNotUser").equals("1")){
                            callbacktomain.onSuccess("GoReg",MSGs);
                        }else{
                            // Session data is saved before the callback runs, so the callback
                            // already sees the refreshed MyProperties values.
                            ReturnDefaultsAPI(MSGs);
                            Log.i("GeneralModel", "Connect php success");
                            callbacktomain.onSuccess(response.getString("Status"),MSGs);
                        }

                    } else {
                        JSONObject MSGs = response.getJSONObject("MSGs");
                        // The token error is checked before AStatus. A reply carrying both is
                        // therefore reported as "0", which KeepLoginedCheck turns into a forced
                        // logout.
                        if(MSGs.has("TokenUser_Error") && MSGs.getString("TokenUser_Error").equals("1") ){
                            System.out.println("App Must Logout");
                            callbacktomain.onSuccess("0",MSGs);
                        }else if(MSGs.has("AStatus") && ! MSGs.getString("AStatus").isEmpty()){
                            callbacktomain.onSuccess(MSGs.getString("AStatus"),MSGs);
                        }else {
                            // alert failed 2
                            callbacktomain.onSuccess("2",MSGs);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
    /**
     * Reports a failed request as if it succeeded, with a message text as the status and an empty
     * JSONObject. No connection, network, auth failure and timeout errors use the internet-problem
     * text, and all other errors use connect_error. That text matches no known status, so
     * KeepLoginedCheck shows it in the retry alert.
     */
    private Response.ErrorListener createRequestErrorListener(ServerCallback callbacktomain, String APIname_) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MSGerror", String.valueOf(error));


                String MSG = ctx.getString(R.string.connect_error);
                String MSGForInternet = ctx.getString(R.string.internet_connect_problem);
                if(error instanceof NoConnectionError || error instanceof NetworkError || error instanceof AuthFailureError) {
                    MSG = MSGForInternet;
                }else if(error instanceof ParseError){
                    // A parse error on the Logout API alone is reported as "1", so callers handle
                    // it as success.
                    if(APIname_.equals("/API/Logout")){
                        MSG = "1";
                    }
                }else if (error instanceof TimeoutError) {
                    MSG = MSGForInternet;
                }

                callbacktomain.onSuccess(MSG,new JSONObject());
            }
        };
    }
    /**
     * Acts on session data only when the reply has SID. It keeps each object twice: as a string in
     * preferences and as a parsed object in the singleton. Because toString is called on each one,
     * a reply with SID must also carry UserInfo, UserTypeDefualts, GeneralConfig and
     * UsersTypesForChat objects.
     */
    private void ReturnDefaultsAPI(JSONObject response){
        if(response.has("SID")){
            System.out.println("After ");

            //DEFAULTS
            MyProperties.getInstance().AppWakeup = "0";

            // The else branch clears any old value, so a reply without ConfirmTalkout leaves
            // NeedConfirmTalkout as an empty string.
            if(response.has("ConfirmTalkout")) {
                MyProperties.getInstance().NeedConfirmTalkout = response.optString("ConfirmTalkout");
            }else{
                //clear any old value when the response has no ConfirmTalkout
                MyProperties.getInstance().NeedConfirmTalkout = "";
            }
            MyPreferenceManager.putString(ctx,"SID" , response.optString("SID"));
            MyPreferenceManager.putString(ctx,"UserInfo" , response.optJSONObject("UserInfo").toString());
            MyPreferenceManager.putString(ctx,"UserTypeDefualts" , response.optJSONObject("UserTypeDefualts").toString());
            MyPreferenceManager.putString(ctx,"GeneralConfig" , response.optJSONObject("GeneralConfig").toString());
            MyPreferenceManager.putString(ctx,"UsersTypesForChat" , response.optJSONObject("UsersTypesForChat").toString());

            MyProperties.getInstance().UserTypeDefaultVar = response.optJSONObject("UserTypeDefualts");
            MyProperties.getInstance().UserInfoVar = response.optJSONObject("UserInfo");
            MyProperties.getInstance().ConfigVar = response.optJSONObject("GeneralConfig");
            MyProperties.getInstance().UsersTypesForChatVar = response.optJSONObject("UsersTypesForChat");
            MyProperties.getInstance().SID = response.optString("SID");

            // Only the first SID reply after this flag is set writes MainPage_Default. The flag is
            // then cleared, so later replies leave the stored value alone.
            if(MyProperties.getInstance().IsNewLaunchingOrAppRefreshFORMainPage_Default){
            MyPreferenceManager.putString(ctx,"MainPage_Default" , response.optJSONObject("GeneralConfig").optString("MainPage_Default"));
            MyProperties.getInstance().IsNewLaunchingOrAppRefreshFORMainPage_Default = false;
            }

        }
        // Runs whether or not SID is present. It replaces the stored LoginToken with the one
        // inside UserInfo, so UserInfo must be present.
        if(response.has("ForceUpdateData")) {
            MyPreferenceManager.putString(ctx, "LoginToken", response.optJSONObject("UserInfo").optString("LoginToken"));
        }
    }

    // Handles the status code returned by the API; returns true only when the user may go on
    public Boolean KeepLoginedCheck(String AStatus_,Activity activity , JSONObject MSGs_, Callable<Void> FuncOnOK) {
        // Only "1" returns true. Every other status returns false after its side effects.
        if (AStatus_.equals("1")) {
            return true;
        } else {
            // "0" asks the MultiJobsForTabBar receivers to force a logout. Nothing is shown here.
            if (AStatus_.equals("0")) {
                Intent ilocal = new Intent("MultiJobsForTabBar");
                ilocal.putExtra("ForceLogout", "1");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(ilocal);

                return false;

            }
            else if (AStatus_.equals("WaitMoreInfo")) {
                // This branch has no return of its own. It shows the overlay and reaches the final
                // return false.
                AlertAboutMoreINFO(MSGs_.optString("Print"));
            } else if (AStatus_.equals("ByEmail")) {
                // The task is first cleared back to Start. The confirmation screen starts 200 ms
                // later, so it opens above Start.
                BackToROOT();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ctx, AstatusConfrimEmail.class);
                        ctx.startActivity(i);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }, 200);
                return false;
            } else if (AStatus_.equals("ByMobile")) {
                // Unlike the email path, the mobile path also blocks the back button.
                MyProperties.getInstance().DisableBackBTN = true;
                BackToROOT();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ctx, AstatusConfirmMobile.class);
                        System.out.println("ReSendCodeOptionsAvailable  ");
                        System.out.println(MSGs_.optString("ReSendCodeOptionsAvailable"));
                        // optString returns "" for a missing key, so the extra is always added, as
                        // "" when the server sent none.
                        if (MSGs_.optString("ReSendCodeOptionsAvailable") != null) {
                            i.putExtra("ReSendCodeOptionsAvailable", MSGs_.optString("ReSendCodeOptionsAvailable"));
                        }
                        ctx.startActivity(i);
                    }
                }, 200);
                return false;
            } else if (AStatus_.equals("ReActived")) {
                MyProperties.getInstance().DisableBackBTN = true;
                // Either button finishes the current activity. Only the confirm button re-enables
                // back, through AskConfirmation, or a dialog that cannot be shown.
                AskConfirmation(ctx.getString(R.string.continue_using), MSGs_.optString("Print"), new ServerCallback() {
                    @Override
                    public
                    void onSuccess(String result, JSONObject response) {
                        ((Activity) ctx).finish();
                    }
                });
                return false;
            } else if (AStatus_.equals("YouStopIt")) {
                // On confirm, the account is reactivated and the new status is fed back into
                // KeepLoginedCheck. "1" ends there, and any other status runs through this same
                // chain again. Declining logs the user out.
                AskConfirmation(ctx.getString(R.string.reactive_account), MSGs_.optString("Print"), new ServerCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject response_) {
                        if (result.equals("1")) {
                            AStatusModel sm = new AStatusModel(ctx);
                            sm.ReActiveMyAccount(new ServerCallback() {
                                @Override
                                public void onSuccess(String result, JSONObject response) {

                                    // This uses the three-argument overload, so the retry alert's
                                    // back button does nothing extra.
                                    KeepLoginedCheck((result), activity, response);

                                }
                            });
                        } else {
                            DoLogout();
                        }
                    }
                });
                return false;
            } else if (AStatus_.equals("YouStopItCannotActive") || AStatus_.equals("StopedByAdmin")) {
                AskConfirmation(ctx.getString(R.string.connect_admins), MSGs_.optString("Print"), new ServerCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject response) {

                        if (result.equals("1")) {
                            BackToROOT();
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(ctx, ContactusSendEM.class);
                                    ctx.startActivity(i);
                                }
                            }, 200);
                        } else {
                            DoLogout();
                        }
                    }
                });
                return false;
            } else if (AStatus_.equals("StopedByAdminForTime")) {


                // Confirming opens UpgradeMain above Start. Declining only finishes the current
                // activity: no logout, unlike the other decline paths.
                AskConfirmation(ctx.getString(R.string.upgrade_remove_ban), MSGs_.optString("Print"), new ServerCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject response_) {
                        if (result.equals("1")) {
                            BackToROOT();
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(ctx, UpgradeMain.class);
                                    ctx.startActivity(i);
                                }
                            }, 200);
                        } else {
                            ((Activity) ctx).finish();
                        }
                    }
                });
                return false;
            } else if (AStatus_.equals("2")) {
                OnlyAlertError(MSGs_.optString("Print"), MSGs_, FuncOnOK);
                return false;
            } else {
                AlertErrorWithReTry(AStatus_, activity, FuncOnOK);
                return false;
            }
        }
        return false;
    }
    /**
     * Same as the full check, with a FuncOnOK that does nothing.
     */
    public boolean  KeepLoginedCheck(String AStatus_,Activity activity , JSONObject MSGs_) {

        return KeepLoginedCheck(AStatus_ , activity , MSGs_ , new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });

    }
    /**
     * An empty MSGs makes every Print lookup return "", so any dialog reached from here shows
     * empty text.
     */
    public boolean  KeepLoginedCheck(String AStatus_,Activity activity) {

        return KeepLoginedCheck(AStatus_ , activity , new JSONObject(),new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });

    }

    /**
     * Only one alert is shown at a time. IsThereAlertOpen is set here and cleared by either
     * button, a cancel, or a failure to show the dialog. Try again recreates the activity when one
     * is given, and back runs FuncOnOK. The result is always false.
     */
    public boolean AlertErrorWithReTry(String ErrorMSG, Activity activity ,Callable<Void> FuncOnOK) {
        // The StopTimer broadcast is sent even when another alert is already open and this call
        // shows nothing.
        Intent ilocalC = new Intent("MultiJobsForTabBar");
        ilocalC.putExtra("StopTimer", "1");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(ilocalC);

        if (!MyProperties.getInstance().IsThereAlertOpen) {
            MyProperties.getInstance().IsThereAlertOpen = true;
            try {
                // Any exception while building or showing the dialog is caught below, and the flag
                // is reset there so later alerts are not blocked.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.DialogCM);
                TextView twe = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null, false);
                twe.setText(ErrorMSG);
                builder.setView(twe);
                builder.setTitle("");
// Set up the buttons
                builder.setPositiveButton(R.string.try_agin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyProperties.getInstance().IsThereAlertOpen = false;

                        // With no activity given, Try again only clears the flag and closes the
                        // dialog.
                        if (activity != null) {
                            activity.recreate();
                        }
                    }
                });
                builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyProperties.getInstance().IsThereAlertOpen = false;
                        try {
                            FuncOnOK.call();
                        } catch (Exception e) {
                            e.printStackTrace(); }
                    }
                });

                // Back or a tap outside cancels the dialog without a button; the flag is cleared
                // then too.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MyProperties.getInstance().IsThereAlertOpen = false;
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            } catch (Exception e) {
                MyProperties.getInstance().IsThereAlertOpen = false;
            }
        }
        return false;
    }


    /**
     * Nothing is shown when an alert is already open or MSGs has NeedUpgrade. In that case
     * FuncOnOK never runs either.
     */
    public void OnlyAlertError( String Print_,JSONObject MSGs_List,Callable<Void> FuncOnOK ){

        if(MyProperties.getInstance().IsThereAlertOpen == false && ! MSGs_List.has("NeedUpgrade"))
        {
            System.out.println("22");

            MyProperties.getInstance().IsThereAlertOpen = true;

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.DialogCM);

                TextView twe = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null,false);
                twe.setText(Print_);
                // The dialog cannot be cancelled, so once it shows, the OK button is the only path
                // that clears IsThereAlertOpen.
                builder.setCancelable(false);
                builder.setView(twe);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyProperties.getInstance().IsThereAlertOpen = false;

                        try {
                            FuncOnOK.call();
                        } catch (Exception e) {
                            e.printStackTrace(); }

                        // When ComeFromAStatus is "1", BackToRootAfterPOPUP is cleared before
                        // Start is brought forward, so the finish check below is skipped in that
                        // case.
                        if(MSGs_List.optString("ComeFromAStatus").equals("1")){
                            MyProperties.getInstance().BackToRootAfterPOPUP= false;
                            Intent intent = new Intent(MyApplication.getContext(), Start.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ctx.startActivity(intent);
                        }

                        // Outside the ComeFromAStatus case, the current activity is finished only
                        // when this singleton flag has been set elsewhere.
                        if(MyProperties.getInstance().BackToRootAfterPOPUP){
                            ((Activity) ctx).finish();
                        }

                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }catch(Exception e) {
                MyProperties.getInstance().IsThereAlertOpen = false;
            }
        }
    }

    /**
     * Shows a non-cancelable two-button dialog and reports "1" for confirm or "0" for decline,
     * always with a null response. It does not check or set IsThereAlertOpen. If the dialog cannot
     * be shown, the callback never runs and only DisableBackBTN is reset.
     */
    private void AskConfirmation(String ConfirmBTN_, String Print, ServerCallback callbacktomain){
        //The confirm button re-enables the back button
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.DialogCM);

            TextView twe = (TextView) LayoutInflater.from(ctx).inflate(R.layout.alert_dialog, null,false);
            twe.setText(Print);
            builder.setView(twe);
            builder.setCancelable(false);


            builder.setPositiveButton(ConfirmBTN_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyProperties.getInstance().DisableBackBTN = false;
                    callbacktomain.onSuccess("1",null);

                }
            });
            builder.setNegativeButton(R.string.dont_need, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callbacktomain.onSuccess("0",null);
                }
            });

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }catch(Exception e) {
            MyProperties.getInstance().DisableBackBTN = false;
        }



    }

    private void DoLogout(){
        // The token is read before CommonLogout wipes preferences, so the server logout still
        // receives the current token.
        String LoginTokenNow = MyPreferenceManager.getString(ctx,"LoginToken") ;
        CommonLogout();
        UsersModel um = new UsersModel(ctx);
        // Start is brought forward only inside this callback, whatever result the server logout
        // returns.
        um.Logout(1 , LoginTokenNow, new ServerCallback() { @Override public void onSuccess(String result, JSONObject response) {
        Intent intent = new Intent(MyApplication.getContext(), Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        System.out.println("Logout Done Succ");
        }});
    }

    /**
     * Clears local session state only, with no server request. It disconnects the socket, wipes
     * preferences, stops the tab-bar timer, nulls the cached session objects and resets the badge
     * counts to "0".
     */
    public void CommonLogout(){
        // Raises LoginOutNow before anything else is torn down.
        MyProperties.getInstance().LoginOutNow = true;
        Socketio.getInstance();
        Socketio.disconnectit();

        MyPreferenceManager.putString(ctx,"UserInfo" , "");
        MyPreferenceManager.putString(ctx,"SID" , "");
        MyPreferenceManager.putString(ctx,"LoginToken" , "");
        MyPreferenceManager.putString(ctx,"MuteNewLoginSound" , "");
        MyPreferenceManager.putString(ctx,"MuteNewChatSound" , "");

        // Preferences are wiped after the individual keys are blanked, and AdvSearchOptions is
        // removed explicitly as well.
        MyPreferenceManager.removeAllSharedPreferences(ctx);
        MyPreferenceManager.remove(ctx,"AdvSearchOptions");


        Intent ilocalC = new Intent("MultiJobsForTabBar");
        ilocalC.putExtra("StopTimer", "1");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(ilocalC);

        MyProperties.getInstance().UserTypeDefaultVar=null;MyProperties.getInstance().UserInfoVar=null;
        MyProperties.getInstance().ConfigVar=null;MyProperties.getInstance().UsersTypesForChatVar=null;

        MyProperties.getInstance().BadgeNumNewMSGs = "0";
        MyProperties.getInstance().BadgeNumNewChats = "0";
        MyProperties.getInstance().BadgeNumNewNotifications = "0";


    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing Start in the task. Without
     * FLAG_ACTIVITY_NEW_TASK, ctx must be an Activity for startActivity to succeed.
     */
    private void BackToROOT(){
        Intent intent = new Intent(ctx, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);

    }

    /**
     * Unlike CallAPI, a stored token always overwrites any TokenUser the caller put, and no
     * TokenUser is added when none is stored. Failures map only to "0" or "2", never to an AStatus
     * value. The success path sends no RestartTimer broadcast.
     */
    public void CallAPIForNewUser(String APIname_, HashMap datakey, ServerCallback callbacktomain){

        if(MyPreferenceManager.getString(ctx,"LoginToken") != null){
            datakey.put("TokenUser",MyPreferenceManager.getString(ctx,"LoginToken"));
        }
        datakey.put("ByAppPOST","1");
        datakey.put("ByDevice","3");
        datakey.put("ByStore", MyProperties.getInstance().Store);
        datakey.put("UsingVersion", MyProperties.getInstance().AppVersion);
        datakey.put("AppWakeup", MyProperties.getInstance().AppWakeup);

        //JSON way
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,MyProperties.getInstance().BaseURL+APIname_+MyProperties.getInstance().DefaultLang,datakey,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.getString("Status").equals("1")){
                        JSONObject MSGs = response.getJSONObject("MSGs");

                        // Session data is stored only when registration has completed, that is,
                        // when RegDone is "1".
                        if(MSGs.optString("RegDone")!= null && ! MSGs.optString("RegDone").isEmpty() && MSGs.optString("RegDone").equals("1")){
                            ReturnDefaultsAPI(MSGs);
                        }

                        // A changed password refreshes UserInfo in memory only. If UserInfo is
                        // missing, getJSONObject throws, the catch only prints, and the callback
                        // is skipped.
                        if(MSGs.optString("PassChanged").equals("1")) {
                            MyProperties.getInstance().UserInfoVar = MSGs.getJSONObject("UserInfo");
                        }


                        // Whenever UserInfo carries a LoginToken, it is written to preferences.
                        if(MSGs.optJSONObject("UserInfo") != null && MSGs.optJSONObject("UserInfo").has("LoginToken")) {
                            MyPreferenceManager.putString(ctx,"LoginToken" , MSGs.getJSONObject("UserInfo").getString("LoginToken"));
                        }
                        callbacktomain.onSuccess(response.getString("Status"),MSGs);


                    }else{
                        JSONObject MSGs = response.getJSONObject("MSGs");
                        if(MSGs.has("TokenUser_Error") && MSGs.getString("TokenUser_Error").equals("1") ){
                            callbacktomain.onSuccess("0",MSGs);
                        }else {
                            // alert failed 2
                            callbacktomain.onSuccess("2",MSGs);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },createRequestErrorListener(callbacktomain,APIname_));

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to the queue
        MySingleton.getInstance(ctx).addToRequestQueue(jsonObjReq);


    }

    /**
     * Shows a full-screen overlay inside the activity's content view rather than a dialog. It is
     * skipped while another alert is open. Both buttons remove the overlay and finish the
     * activity, and the add-info button also opens NStep2P1 with ComeFromStep1 "1".
     */
    private void AlertAboutMoreINFO(String Print_){
        System.out.println("AlertAboutMoreINFO");
        if(MyProperties.getInstance().IsThereAlertOpen == true){return;}
        GeneralFunctions.hideSoftKeyboard(((Activity)ctx));
        MyProperties.getInstance().IsThereAlertOpen = true;


        System.out.println("layoutADV  "+layoutADV);

        // Inflated without a parent, so the layout params set below decide the overlay's size.
        layoutADV = (ConstraintLayout)LayoutInflater.from(ctx).inflate(R.layout.addmoreinfoalert, null,false);


        layoutADV.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching also clears the flag when the activity is torn down with the overlay
                // still attached, so later alerts are not blocked.
                MyProperties.getInstance().IsThereAlertOpen = false;
                System.out.println("MyCustomView.onViewDetachedFromWindow");
            }
        });
        layoutADV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        final ViewGroup rl = ((Activity) ctx).findViewById(android.R.id.content);


        ((TextView)layoutADV.findViewById(R.id.textView10)).setText(Print_);

        layoutADV.findViewById(R.id.AddIMGC_AlertIMG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl.removeView(layoutADV);
                ((Activity) ctx).finish();
                Intent i = new Intent(ctx, NStep2P1.class);
                i.putExtra("ComeFromStep1","1");
                ctx.startActivity(i);
                MyProperties.getInstance().IsThereAlertOpen = false;
            }
        });
        rl.addView(layoutADV);
        rl.bringChildToFront(layoutADV);
        rl.requestFocus();
        rl.setFocusableInTouchMode(true);
        // The back key is consumed while the content view has focus, so the overlay can only be
        // left through its two buttons.
        rl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        layoutADV.findViewById(R.id.NOTNow_AlertIMG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl.removeView(layoutADV);
                ((Activity) ctx).finish();
                MyProperties.getInstance().IsThereAlertOpen = false;
            }
        });



    }

    private void textSendServer(final String APIname_, final HashMap datakey) {
        //تنبيه هام يجب الغاء طلب textSendServer فهي فعالة وتطلب  وتسبب طلب اي فانكشن مرتين ، يجب ايقافها بعد انتهاء التجريب
        System.out.println("!!!!!!!!!!!!!!!!!!!!!");
        System.out.println("تنبيه هام يجب الغاء طلب textSendServer فهي فعالة وتطلب  وتسبب طلب اي فانكشن مرتين ، يجب ايقافها بعد انتهاء التجريب ");

        StringRequest postRequest = new StringRequest(Request.Method.POST,MyProperties.getInstance().BaseURL+APIname_+MyProperties.getInstance().DefaultLang,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println(response);
                        Log.d("check","ok");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("check","fail");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return datakey;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };
        MySingleton.getInstance(ctx).addToRequestQueue(postRequest);
    }

    /**
     * Sends datakey as a multipart POST together with one image. Volley calls getParams while
     * building the body, so the session fields are added to datakey at send time rather than at
     * this call. Replies map to statuses the same way as in CallAPI, except that GoReg is never
     * produced and no RestartTimer broadcast is sent.
     */
    public  void CallAPIWithFile(final String APIname_, final HashMap datakey,final Bitmap BitmapValue ,ServerCallback callbacktomain){
        VolleyMultipartRequest mStringRequest=new VolleyMultipartRequest(Request.Method.POST,MyProperties.getInstance().BaseURL+APIname_+MyProperties.getInstance().DefaultLang,
                new Response.Listener<NetworkResponse>(){
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The body bytes are decoded with the platform default charset before JSON
                        // parsing.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject response_ = new JSONObject(resultResponse);

                            if(response_.getString("Status").equals("1")){
                                JSONObject MSGs = response_.getJSONObject("MSGs");

                                //حفظ الاعدادات دوماً عند رجوع لتسجيل الدخول..
                                ReturnDefaultsAPI(MSGs);

                                callbacktomain.onSuccess(response_.getString("Status"),MSGs);

                            }else{
                                JSONObject MSGs = response_.getJSONObject("MSGs");
                                if(MSGs.has("TokenUser_Error") && MSGs.getString("TokenUser_Error").equals("1") ){
                                    callbacktomain.onSuccess("0",MSGs);
                                }else if(MSGs.has("AStatus") && ! MSGs.getString("AStatus").isEmpty()){
                                    callbacktomain.onSuccess(MSGs.getString("AStatus"),MSGs);
                                }else {
                                    // alert failed 2
                                    callbacktomain.onSuccess("2",MSGs);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the logging below, the caller gets the same result as a failed CallAPI.
                NetworkResponse Res = error.networkResponse;
                if (Res==null){
                    if (error.getClass().equals(TimeoutError.class)) {

                    } else if (error.getClass().equals(NoConnectionError.class)) {

                    }
                }else{
                    String json = new String(Res.data);
                    try {
                        JSONObject jobj = new JSONObject(json);
                        String status = jobj.getString("status");
                        String message = jobj.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        int Rstatuscode = Res.statusCode;
                        if (Rstatuscode == 404 || Rstatuscode == 401 || Rstatuscode == 400) {

                        } else {

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Error","Unknown error");
                    }
                }

                error.printStackTrace();
                createRequestErrorListener(callbacktomain, APIname_).onErrorResponse(error);
            }
        }) {

            // Adding parameters to request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // TokenUser is always overwritten here, even with a null value when no token is
                // stored. AppWakeup is fixed at "0" rather than read from MyProperties.
                datakey.put("TokenUser",MyPreferenceManager.getString(ctx,"LoginToken"));
                datakey.put("ByAppPOST","1");
                datakey.put("ByDevice","3");
                datakey.put("ByStore", MyProperties.getInstance().Store);
                datakey.put("UsingVersion", MyProperties.getInstance().AppVersion);
                datakey.put("AppWakeup","0");

                params.putAll(datakey);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The image goes under the field IMGFile with the file name "gile" and an empty
                // content type. The bytes come from AppHelperVolley.
                params.put("IMGFile", new DataPart("gile" ,AppHelperVolley.getFileDataFrombitmap(ctx, BitmapValue),""));

                return params;
            }
        };
        // 60 seconds with zero retries: an upload is attempted only once.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(ctx).addToRequestQueue(mStringRequest);

    }





}
