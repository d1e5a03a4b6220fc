/*
 * Shows and saves the user's notification settings. onCreate calls
 * NotificationsModel.EditNotification with an empty map, hides the SMS and SEO rows according to
 * server flags, and sets each switch from the returned "Row". SendForm sends every switch as "1"
 * or "0" through the same call. On success it writes the app-notification setting into the cached
 * user info, persists that info under "UserInfo" and shows the server's "Result" text. Switches
 * named DontSend* are shown inverted and turned back on the way out, so a stored value survives a
 * load and a save unchanged.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.NotificationsModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsEdit extends AppCompatActivity {
    private ConstraintLayout rl;
    private LoadingAnimation LAC;
    private Toast toast;
    private Button SendBTN_editNotif;
    private Switch EmailMeForNewUsers, AcceptSMS, DontSendAnyEmail, DontSendAnySMS, EmailMeForWhoVisitMyProfile, EmailMeWhenFavUserAddPhoto, DontSendAppNotification_Android;
    /**
     * These rows are hidden when the server does not report "1" for the matching feature flag.
     */
    private TableRow SMSCell1, SMSCell2, SeoCell1, SeoCell2, SeoCell3;

    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_edit);

        gnClass = new GeneralFunctions(this);

        new GeneralFunctions(this).CustomToolBar(this, getString(R.string.edit_notifications));

        rl = findViewById(R.id.Notifications_EditConstranint);
        LAC = LoadingAnimation.getInstance(rl);
        GenModelClass = new GeneralModel(this);

        SMSCell1 = findViewById(R.id.DontSendAnySMS_Row_EditNoti);
        SMSCell2 = findViewById(R.id.AcceptSMS_Row_EditNoti);

        SeoCell1 = findViewById(R.id.EmailMeForNewUsers_Row_EditNoti);
        SeoCell2 = findViewById(R.id.SeoCell2);
        SeoCell3 = findViewById(R.id.SeoCell3);

        EmailMeForWhoVisitMyProfile = findViewById(R.id.EmailMeForWhoVisitMyProfile);
        EmailMeWhenFavUserAddPhoto = findViewById(R.id.EmailMeWhenFavUserAddPhoto);

        DontSendAppNotification_Android = findViewById(R.id.DontSendAppNotification_Value_EditNoti);
        DontSendAnySMS = findViewById(R.id.DontSendAnySMS_Value_EditNoti);
        DontSendAnyEmail = findViewById(R.id.DontSendAnyEmail_Value_EditNoti);
        AcceptSMS = findViewById(R.id.AcceptSMS_Value_EditNoti);
        EmailMeForNewUsers = findViewById(R.id.EmailMeForNewUsers_Value_EditNoti);


        SendBTN_editNotif = findViewById(R.id.SendBTN_editNotif);
        SendBTN_editNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SendForm();
            }
        });

        // The overlay stays up until the load response arrives and is hidden before any other
        // handling.
        LAC.LoadingShow(true,false);
        NotificationsModel NotModelClass = new NotificationsModel(this);
        HashMap<String, String> Data = new HashMap<>();
        NotModelClass.EditNotification(Data, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject response) {
                LAC.LoadingHide();
                // The Callable passed here closes the screen. On a false result nothing else is
                // touched.
                if (!GenModelClass.KeepLoginedCheck(result,NotificationsEdit.this,response, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                })) { return; }

                // Any value other than "1", including a missing key, hides both SMS rows.
                if (!response.optString("SendSMS").equals("1")){
                    SMSCell1.setVisibility(View.GONE);
                    SMSCell2.setVisibility(View.GONE);
                }

                if (!response.optString("Seo").equals("1")){
                    SeoCell1.setVisibility(View.GONE);
                    SeoCell2.setVisibility(View.GONE);
                    SeoCell3.setVisibility(View.GONE);
                }
                // "Row" holds the stored settings as "1"/"0" strings.
                JSONObject userData = response.optJSONObject("Row");
                System.out.println("Row " + response);

                // Only "1" turns a switch on. A missing key gives "" and so leaves it off.
                if (userData.optString("EmailMeForNewUsers").equals("1"))
                    EmailMeForNewUsers.setChecked(true);
                else
                    EmailMeForNewUsers.setChecked(false);

                if (userData.optString("AcceptSMS").equals("1"))
                    AcceptSMS.setChecked(true);
                else
                    AcceptSMS.setChecked(false);

                if (userData.optString("EmailMeWhenFavUserAddPhoto").equals("1"))
                    EmailMeWhenFavUserAddPhoto.setChecked(true);
                else
                    EmailMeWhenFavUserAddPhoto.setChecked(false);

                if (userData.optString("EmailMeForWhoVisitMyProfile").equals("1"))
                    EmailMeForWhoVisitMyProfile.setChecked(true);
                else
                    EmailMeForWhoVisitMyProfile.setChecked(false);


                // "DontSend*" switches are shown inverted
                if (userData.optString("DontSendAnyEmail").equals("1"))
                    DontSendAnyEmail.setChecked(false);
                else
                    DontSendAnyEmail.setChecked(true);

                // Example: a stored value of "1" shows the switch off. SendForm turns an unchecked
                // switch back into "1", so the value is unchanged after a save.
                if (userData.optString("DontSendAppNotification_Android").equals("1"))
                    DontSendAppNotification_Android.setChecked(false);
                else
                    DontSendAppNotification_Android.setChecked(true);

                if (userData.optString("DontSendAnySMS").equals("1"))
                    DontSendAnySMS.setChecked(false);
                else
                    DontSendAnySMS.setChecked(true);


            }
        });

    }


    /**
     * Builds the full settings map from the current switch states. The positive switches send "1"
     * when checked, and the DontSend* switches send "0" when checked.
     */
    void SendForm(){
        LAC.LoadingShow(true,false);
        HashMap<String, String> Data = new HashMap<String, String>();
        Data.put("EmailMeForNewUsers", EmailMeForNewUsers.isChecked() ? "1" : "0");
        Data.put("AcceptSMS", AcceptSMS.isChecked() ? "1" : "0");
        Data.put("DontSendAnyEmail", DontSendAnyEmail.isChecked() ? "0" : "1");
        Data.put("DontSendAnySMS", DontSendAnySMS.isChecked() ? "0" : "1");
        Data.put("EmailMeForWhoVisitMyProfile", EmailMeForWhoVisitMyProfile.isChecked() ? "1" : "0");
        Data.put("EmailMeWhenFavUserAddPhoto", EmailMeWhenFavUserAddPhoto.isChecked() ? "1" : "0");
        Data.put("DontSendAppNotification_Android", DontSendAppNotification_Android.isChecked() ? "0" : "1");

        NotificationsModel NotModelClass = new NotificationsModel(this);
        NotModelClass.EditNotification(Data, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject response) {
                LAC.LoadingHide();
                if (!GenModelClass.KeepLoginedCheck(result, NotificationsEdit.this, response)) {
                    return;
                }

                try {
                    // Only this one setting is copied into the cached user info. If the put
                    // throws, the rest still runs and the cached info is saved as it is.
                    gnClass.UserInfo().put("DontSendAppNotification_Android", Data.get("DontSendAppNotification_Android"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Persists the whole cached user info, not just the changed key.
                MyPreferenceManager.putString(NotificationsEdit.this, "UserInfo", gnClass.UserInfo().toString());

                // The toast is kept in a field so that onDestroy can cancel it.
                toast = Toast.makeText(NotificationsEdit.this, response.optString("Result"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like back. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a toast that is still showing so it does not stay on screen after the activity
        // is gone.
        if (toast != null)
            toast.cancel();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources come from the context that LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
