/*
 * Collects a user name and a captcha answer, sends them through UsersModel.RestPass and shows the
 * server's reply. Glide loads the captcha image from the server's base URL with a fresh random
 * sid, and loads it the same way again when the reply carries CapachaError. Each reply first goes
 * through GeneralModel.KeepLoginedCheck. Only when that check returns true is the Result text
 * shown, and dismissing that dialog closes the activity. Touches outside the focused text field
 * hide the soft keyboard, and the toolbar's up button acts as back.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class RestPassword extends AppCompatActivity {
    private EditText UserName;
    private EditText Capacha;
    private ImageView CapIMG;
    private Button ButtonSend;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    /**
     * LAC is the loading overlay bound to the PasswordRestConst layout. It is shown just before
     * the request and hidden as the first step of the reply callback.
     */
    private LoadingAnimation LAC;
    private ConstraintLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest_password);
        ButtonSend = findViewById(R.id.ButtonSend);
        Capacha = findViewById(R.id.Capacha);
        UserName = findViewById(R.id.UserName);
        CapIMG = findViewById(R.id.CapIMG);
        gnClass = new GeneralFunctions(this);
        GenModelClass = new GeneralModel(this);
        gnClass.CustomToolBar(this, this.getString(R.string.send_req));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        rl = findViewById(R.id.PasswordRestConst);
        LAC = LoadingAnimation.getInstance(rl);
        // The sid is a new random UUID on each load, so every request URL differs and Glide cannot
        // reuse an earlier captcha from its cache.
        GlideApp
                .with(this)
                .load(MyProperties.getInstance().BaseURL + "/Apps/Libs/SecurImage/securimage_show.php?sid=" + UUID.randomUUID().toString())
                .centerInside()
                .into(CapIMG);
        ButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PreventDubelClick returns true the tap is ignored, so a quick second tap
                // does not send a second request.
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                GoStep2();
            }
        });
    }

    private void GoStep2() {
        GeneralFunctions.hideSoftKeyboard(RestPassword.this);
        // Both fields are trimmed before the length check, so input of only spaces counts as empty
        // and no request is sent. The alert's OK handler does nothing beyond closing it. The call
        // below still sends the untrimmed text.
        if (UserName.getText().toString().trim().length() == 0 || Capacha.getText().toString().trim().length() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestPassword.this, R.style.DialogCM);
            TextView tv = (TextView) LayoutInflater.from(RestPassword.this).inflate(R.layout.alert_dialog, null, false);
            alertDialog.setTitle(R.string.error);
            tv.setText(R.string.all_fileds_needed);
            alertDialog.setView(tv);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();
            return;
        }
        UsersModel UserModelClass = new UsersModel(RestPassword.this);
        // The overlay stays up until the callback runs, and it is hidden there before any other
        // branch.
        LAC.LoadingShow(true, false);
        UserModelClass.RestPass(UserName.getText().toString(), Capacha.getText().toString(), new ServerCallback() {
            @Override
            public void onSuccess(String result, final JSONObject MSGsResponse) {
                LAC.LoadingHide();
                // When KeepLoginedCheck returns false the callback stops here. The Callable given
                // to it reloads the captcha and clears the answer when CapachaError is non-empty,
                // and closes the activity when ISSocialUser is non-empty.
                if (!GenModelClass.KeepLoginedCheck(result, RestPassword.this, MSGsResponse, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (MSGsResponse.optString("CapachaError") != null && !MSGsResponse.optString("CapachaError").isEmpty()) {
                            // The image is cleared before the new load starts, so the rejected
                            // captcha does not stay on screen while the replacement downloads.
                            CapIMG.setImageResource(0);
                            CapIMG.setImageDrawable(null);
                            CapIMG.setImageURI(null);
                            GlideApp
                                    .with(RestPassword.this)
                                    .load(MyProperties.getInstance().BaseURL + "/Apps/Libs/SecurImage/securimage_show.php?sid=" + UUID.randomUUID().toString())
                                    .centerInside()
                                    .into(CapIMG);
                            Capacha.setText("");
                        }
                        if (MSGsResponse.optString("ISSocialUser") != null && !MSGsResponse.optString("ISSocialUser").isEmpty()) {
                            finish();
                        }
                        return null;
                    }
                })) {
                    return;
                }
                // A missing or empty Result shows nothing. Otherwise its text becomes the dialog
                // body, and OK closes the activity.
                if (!MSGsResponse.optString("Result").isEmpty()) {
                    try {
                        // No dialog is built once the activity is finishing, and any exception
                        // while building or showing it is swallowed.
                        if (!isFinishing()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestPassword.this, R.style.DialogCM);
                            TextView tv = (TextView) LayoutInflater.from(RestPassword.this).inflate(R.layout.alert_dialog, null, false);
                            alertDialog.setTitle("");
                            tv.setText(MSGsResponse.optString("Result"));
                            alertDialog.setView(tv);
                            alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only EditText focus outside android.webkit classes is handled, on ACTION_UP or
        // ACTION_MOVE, and the event is always passed on to super.
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // This maps the raw screen touch into the view's parent coordinates. Example: view at
            // screen x 100 with left 20, touch at raw x 50 gives 50 + 20 - 100 = -30, which is
            // below left, so the keyboard hides.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                GeneralFunctions.hideSoftKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, whether or not it was the home button.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleHelper.onCreate replaces the base before the activity
        // attaches, so resources come from that context.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
