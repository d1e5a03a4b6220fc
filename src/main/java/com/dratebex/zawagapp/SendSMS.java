/*
 * Screen that sends a text message to one user, whose id arrives as the ToID extra. On open it
 * calls MSGsModel.SendSMS with only ToID and uses the reply to show the recipient's name and
 * remaining balance. Tapping Send runs GoStep2, which checks the body and calls the same method
 * again with both ToID and MSGBody. Each reply passes through GeneralModel.KeepLoginedCheck before
 * any view changes, and the loading overlay is shown before each request and hidden when its reply
 * arrives.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MSGsModel;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class SendSMS extends AppCompatActivity {

    private ConstraintLayout rl;
    private LoadingAnimation LAC;
    private EditText Body;
    Bundle ReceivedExtra;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);

        GenModelClass = new GeneralModel(this);
        gnClass = new GeneralFunctions(this);

        //ToolBar
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        new GeneralFunctions().CustomToolBar(SendSMS.this,getString(R.string.send_sms_to_user));

        // Both requests read ToID from this bundle, and getExtras returns null when the starting
        // intent carried no extras, so this screen must be opened with a ToID extra.
        ReceivedExtra = getIntent().getExtras();

        final TextView Username = findViewById(R.id.Username_SendSMS);
        final TextView Balance = findViewById(R.id.CurrentBalanceSMS);

        rl = findViewById(R.id.SendSMSConstrint);
        LAC = LoadingAnimation.getInstance(rl);

        Button Send = findViewById(R.id.SendSMSButton);
        Body = findViewById(R.id.Msg_SendSMS);

        //<editor-fold desc="Prepare Data genScrean">
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("ToID",ReceivedExtra.getString("ToID"));
        LAC.LoadingShow(true, false);
        new MSGsModel(this).SendSMS(data, new ServerCallback() {
            @Override
            public void onSuccess(final String result, final JSONObject response) {
                LAC.LoadingHide();

                // When KeepLoginedCheck returns false, the reply goes to
                // UpgradeByAdsRewardedPoints and the labels stay unfilled. The Callable given here
                // finishes the screen, while the send request in GoStep2 uses the overload without
                // one.
                if (!GenModelClass.KeepLoginedCheck(result, getParent(), response, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                })) {
                    gnClass.UpgradeByAdsRewardedPoints(SendSMS.this,response);
                    return;
                }
                Username.setText(response.optJSONObject("UserDet").optString("UserName"));
                // Balance shows MaxSMSSendNum as plain text; optString gives an empty string when
                // the key is absent.
                Balance.setText(response.optString("MaxSMSSendNum"));
            }
        });
        //</editor-fold>

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from PreventDubelClick drops this tap, so GoStep2 does not run for
                // it.
                if(gnClass.PreventDubelClick()){
                    return;
                }
                GoStep2();
            }});
    }

    /**
     * Checks the trimmed body, then sends it. An empty or whitespace-only body, such as "   ",
     * shows an error dialog whose OK button only closes it, and no request is made.
     */
    private void GoStep2(){

        String MSGBody = Body.getText().toString().trim();

        if(MSGBody.isEmpty()){
            AlertDialog.Builder IF = new AlertDialog.Builder(SendSMS.this,R.style.DialogCM);
            View view = LayoutInflater.from(SendSMS.this).inflate(R.layout.alert_dialog, null,
                    false);
            IF.setTitle(R.string.error);
            ((TextView)view).setText(R.string.all_fileds_needed);
            IF.setView(view);
            IF.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            IF.setIcon(android.R.drawable.ic_dialog_alert);
            IF.show();
            return;
        }
        GeneralFunctions.hideSoftKeyboard(SendSMS.this);

        //<editor-fold desc="Send Data to Server">
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("ToID",ReceivedExtra.getString("ToID"));
        // The body is read and trimmed again rather than reusing MSGBody; both give the same text,
        // since nothing runs between the two reads.
        data.put("MSGBody",Body.getText().toString().trim());
        LAC.LoadingShow(true, false);
        new MSGsModel(this).SendSMS(data, new ServerCallback() {
            @Override
            public void onSuccess(final String result, final JSONObject response) {
                LAC.LoadingHide();
                System.out.println(result+"==="+response);

                if (!GenModelClass.KeepLoginedCheck(result, getParent(), response)) {
                    gnClass.UpgradeByAdsRewardedPoints(SendSMS.this,response);
                    return;
                }

                // Only a non-empty Result string produces a dialog, and its OK button finishes the
                // screen. An empty Result leaves the user on the form with no message.
                if(!response.optString("Result").isEmpty()) {
                    try {
                        // The reply can arrive after the user has left, so no dialog is built for
                        // an activity that is already finishing. Any exception while building or
                        // showing it is caught and ignored.
                        if(!isFinishing()) {
                            AlertDialog.Builder IF = new AlertDialog.Builder(SendSMS.this,R.style.DialogCM);
                            View view = LayoutInflater.from(SendSMS.this).inflate(R.layout.alert_dialog, null, false);
                            IF.setTitle(R.string.done);
                            ((TextView) view).setText(response.optString("Result"));
                            IF.setView(view);
                            IF.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SendSMS.this.finish();
                                }
                            });
                            IF.setIcon(android.R.drawable.ic_dialog_alert);
                            IF.show();
                        }                    }catch (Exception e){}
                }
            }});
        //</editor-fold>
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar's up arrow is acted on, as Back. Every item, handled or not, returns
        // true, which marks the selection as consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here, before any resources are loaded, makes this activity
        // resolve its strings through the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }

}
