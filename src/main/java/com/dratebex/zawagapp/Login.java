/*
 * A login screen that signs in with typed credentials through UsersModel.Login, or through social
 * providers enabled by flags in MyProperties. Those providers are Twitter, Google Sign-In and an
 * Instgram flow run in WebViewBrowser. Each social path ends in ConfirmTokenSocial with a provider
 * id: "2", "3" or "4". On success both paths store the returned LoginToken in preferences and
 * start Start with FLAG_ACTIVITY_CLEAR_TOP. A suspended-account reply opens a dialog whose accept
 * button sets ReActive to "1" and retries the same path. onActivityResult routes the Google,
 * Twitter and Instgram results, and a shared LoadingAnimation overlay covers pending requests.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class Login extends AppCompatActivity {

    private EditText etUserName, etPassword;
    private AVLoadingIndicatorView ProBar;
    private ConstraintLayout rl;
    private GeneralFunctions gnClass;
    private Toast toast = null;
    private Button RestPassBTN;
    /**
     * Sent with every login request. It starts as "0" and becomes "1" once the user accepts the
     * reactivation dialog, and nothing in this class sets it back.
     */
    public String ReActive = "0";
    private int GoReg = 0;
    /**
     * These three fields remember the last suspended social login, so the reactivation dialog can
     * resend the same provider and token instead of the typed credentials.
     */
    private Boolean IsSocialReActive = false;
    private String SocialProviderID = "0";
    private String SocialToken = "";
    private TwitterLoginButton loginButtonTwitter;
    /**
     * Created in onCreate over the root layout. Both login paths show it before a request.
     */
    LoadingAnimation LAC;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources used by this activity are resolved through the context that
        // LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Twitter SDK is initialized only when the flag is set. The Twitter button setup and
        // onActivityResult check the same flag before using it.
        if(MyProperties.getInstance().TwitterAvailable) {
            TwitterConfig config = new TwitterConfig.Builder(this)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.CONSUMER_KEY), getString(R.string.CONSUMER_SECRET)))
                    .debug(false)
                    .build();

            Twitter.initialize(config);
        }
        this.getWindow().setStatusBarColor(getResources().getColor(R.color.StatusBarBackground, this.getTheme()));
        setContentView(R.layout.activity_login);

        this.gnClass = new GeneralFunctions(this);

        // region Knowing.How.To.Login
        final EditText ET = findViewById(R.id.Password);
        Button HATL = findViewById(R.id.NeedHelp);
        HATL.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // When PreventDubelClick returns true, the click is ignored.
                if (gnClass.PreventDubelClick())
                    return;
                String L = MyProperties.getInstance().DefaultLang;
                // The language code is appended directly after "SEmail" with no separator.
                Uri Wap = Uri.parse(MyProperties.getInstance().BaseURL + "/Contactus/SEmail" + L);
                Intent intent = new Intent(Intent.ACTION_VIEW, Wap);
                // If no app can handle the view intent, the click does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });
        // endregion

        // region RestPass
        RestPassBTN = findViewById(R.id.RestPassBTN);
        RestPassBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) return;

                Intent i = new Intent(MyApplication.getContext(), RestPassword.class);

                startActivity(i);
            }
        });
        // endregion

        this.etUserName = findViewById(R.id.UserName);
        this.etPassword = findViewById(R.id.Password);
        this.rl = findViewById(R.id.LoginConst);

        LAC = LoadingAnimation.getInstance(rl);

        ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the password keyboard submits the same way the login button
                // does, and returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginClick(v);
                    return true;
                }
                return false;
            }
        });


        //region loginButtonTwitter
        TextView tv = findViewById(R.id.textViewLoginByOtherWays);
        Button TBFB = findViewById(R.id.TwitterSignIN);

        if(MyProperties.getInstance().TwitterAvailable) {
            try {
                // This button is created in code and never added to the layout. TBFB forwards its
                // clicks to it through performClick.
                loginButtonTwitter = new TwitterLoginButton(this);
                loginButtonTwitter.setCallback(new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // The token and secret are joined as "token@secret" and sent with provider
                        // id "2".
                        String tk = result.data.getAuthToken().token + "@" + result.data.getAuthToken().secret;
                        ConfirmTokenSocial("2", tk);

                    }

                    @Override
                    public void failure(TwitterException exception) {

                    }
                });
            } catch ( Exception e) {

            }

            TBFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gnClass.PreventDubelClick()) return;
                    loginButtonTwitter.performClick();
                }
            });
        }
        //endregion

        // region GoogleSignInClient
        Button GGLFB = findViewById(R.id.GoogleSignIN);
        if(MyProperties.getInstance().GoogleSignINAvailable) {
            // Both an ID token and a server auth code are requested, but only the server auth code
            // is forwarded, in handleSignInResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.GoogleAPPID))
                    .requestServerAuthCode(getString(R.string.GoogleClientID), false)
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

            GGLFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gnClass.PreventDubelClick()) return;
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // Request code 9999 is the value onActivityResult tests for the Google result.
                    startActivityForResult(signInIntent, 9999);
                }
            });
        }
        //endregion

        //region ZawagInsta
        Button InstaFB = findViewById(R.id.InstgramSignIN);
        if(MyProperties.getInstance().InstgramAvailable) {

            InstaFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gnClass.PreventDubelClick()) return;
                    Intent i = new Intent(MyApplication.getContext(), WebViewBrowser.class);
                    // WebViewBrowser opens this path. Its result is recognised in onActivityResult
                    // by the ComeFromInstgramToken extra, not by request code 88.
                    i.putExtra("URL", "/LoginSocial/Login/4/1");
                    startActivityForResult(i, 88);
                }
            });
        }

        // Counts disabled providers. The "other ways" caption hides only when all four are off.
        // For example, with Facebook and Twitter off the count is 2 and the caption stays.
        int IconsHided = 0;
        if(!MyProperties.getInstance().FacebookAvailable) {
            IconsHided++; // the app has no Facebook button to hide
        }
        if(!MyProperties.getInstance().TwitterAvailable) {
            TBFB.setVisibility(View.GONE); IconsHided++;
        }
        if(!MyProperties.getInstance().GoogleSignINAvailable) {
            GGLFB.setVisibility(View.GONE); IconsHided++;
        }
        if(!MyProperties.getInstance().InstgramAvailable) {
            InstaFB.setVisibility(View.GONE); IconsHided++;
        }

        if(IconsHided == 4){
            tv.setVisibility(View.GONE);
        }
        //endregion
    }

    /**
     * Both fields are trimmed and a whitespace-only entry counts as empty, which shows an inline
     * error and stops. Otherwise the keyboard is hidden, the overlay is shown and the current
     * ReActive value is sent.
     */
    public void LoginClick(View v) {
        String UserName = etUserName.getText().toString().trim();
        String Password = etPassword.getText().toString().trim();

        if (UserName.trim().length() <= 0) {
            etUserName.setError(getString(R.string.you_have_write_username_or_email));
            return;
        }

        if (Password.trim().length() <= 0) {
            etPassword.setError(getString(R.string.you_have_write_pass));
            return;
        }

        GeneralFunctions.hideSoftKeyboard(Login.this);
        LAC.LoadingShow(true, false);


        new UsersModel(this).Login(UserName, Password, ReActive, new ServerCallback() {
            @Override
            public void onSuccess(String msg, JSONObject ALDATA) {
                System.out.println("MSGsResponseMSGsResponseMSGsResponse");
                System.out.println(ALDATA);
                // A msg of "1" means success. The overlay is left showing while Start opens, and
                // onStop hides it. The RefresbToken extra is set to "1".
                if (msg.equals("1")) {
                    MyProperties.getInstance().AppWakeup = "0";
                    MyPreferenceManager.putString(Login.this, "LoginToken", ALDATA.optJSONObject("UserInfo").optString("LoginToken"));
                    Intent i = new Intent(MyApplication.getContext(), Start.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("RefresbToken", "1");
                    startActivity(i);

                } else {
                    // On failure, the reply's Print text and AStatus field decide what the user
                    // sees.
                    LAC.LoadingHide();
                    String pro = ALDATA.optString("Print");
                    String acc = ALDATA.optString("AStatus");
                    if (acc.equals("YouStopIt") || acc.equals("YouStopItCannotActive")) {
                        // The popup's accept button retries these typed credentials, not an
                        // earlier social login.
                        IsSocialReActive = false;
                        ReActiveAccountPOPUP(pro);
                    } else {
                        // With no Print text but a non-empty msg, msg is shown in an alert whose
                        // callback does nothing. Otherwise the password is cleared and Print is
                        // shown as a centered toast 50 pixels down.
                        if (pro.isEmpty() && !msg.isEmpty()) {
                            new GeneralModel(Login.this).OnlyAlertError(msg, new JSONObject(), new Callable<Void>() {
                                @Override
                                public Void call() {
                                    return null;
                                }
                            });
                        } else {
                            etPassword.setText("");
                            toast = Toast.makeText(Login.this, pro, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 50);
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The alert_dialog layout's root must be a TextView for the cast to succeed. Accepting sets
     * ReActive to "1" and retries either the stored social token or the typed credentials, and
     * declining clears both fields. Any exception while building the dialog is caught and nothing
     * is shown.
     */
    private void ReActiveAccountPOPUP(String Message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Login.this, R.style.DialogCM);
            TextView PopUPText = (TextView) LayoutInflater.from(Login.this).inflate(R.layout.alert_dialog, null, false);
            PopUPText.setText(Message);
            alertDialogBuilder.setView(PopUPText);

            // set title
            alertDialogBuilder.setTitle(R.string.error);

            // set dialog message
            alertDialogBuilder
                    .setPositiveButton(R.string.active_and_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ReActive = "1";
                            if (IsSocialReActive) {
                                ConfirmTokenSocial(SocialProviderID, SocialToken);
                            } else {
                                // LoginClick does not read its View argument, so a new View is
                                // passed in.
                                LoginClick(new View(Login.this));
                            }
                        }
                    })
                    .setNegativeButton(R.string.dont_need, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            etPassword.setText("");
                            etUserName.setText("");
                        }
                    });

            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            // create and show alert dialog
            alertDialogBuilder.show();

        } catch (Exception e) {

        }
    }

    /**
     * Hides the keyboard when a touch-up or move falls outside the focused EditText, then always
     * passes the event on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // This converts screen coordinates into the view's parent coordinates. For example,
            // with left 20, screen x 100 and rawX 90, x is 90 + 20 - 100 = 10, which is less than
            // 20, so the touch is outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                GeneralFunctions.hideSoftKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replies other than "1", "GoReg" and a suspended status are not acted on here.
     */
    private void ConfirmTokenSocial(String ProviderID, String TheToken) {
        LAC.LoadingShow(true, false);

        new UsersModel(this).LoginBySocial(ProviderID, TheToken, ReActive, new ServerCallback() {
            @Override
            public void onSuccess(String msg, JSONObject ALDATA) {

                if (msg.equals("1")) {
                    MyProperties.getInstance().AppWakeup = "0";
                    MyPreferenceManager.putString(Login.this, "LoginToken", ALDATA.optJSONObject("UserInfo").optString("LoginToken"));
                    Intent i = new Intent(MyApplication.getContext(), Start.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("RefresbToken", "1");
                    startActivity(i);
                } else if (msg.equals("GoReg")) {
                    GoReg = 1;
                    Intent i = new Intent(MyApplication.getContext(), NStep1.class);
                    i.putExtra("IsSocialUser", "1");
                    startActivity(i);
                } else {
                    String pro = ALDATA.optString("Print");
                    String acc = ALDATA.optString("AStatus");
                    if (acc.equals("YouStopIt") || acc.equals("YouStopItCannotActive")) {
                        // The provider and token are stored before the dialog opens, because its
                        // accept button resends them.
                        SocialToken = TheToken;
                        SocialProviderID = ProviderID;
                        IsSocialReActive = true;
                        ReActiveAccountPOPUP(pro);
                    }
                }
            }
        });


    }

    private GoogleSignInClient mGoogleSignInClient;

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. In that case the
            // status code is only logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String TheToken = account.getServerAuthCode();
            ConfirmTokenSocial("3", TheToken);

        } catch (ApiException e) {
            Log.w("", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(MyProperties.getInstance().TwitterAvailable) {
            // Every result is forwarded to the Twitter button whenever Twitter is enabled.
            loginButtonTwitter.onActivityResult(requestCode, resultCode, data);
        }
        System.out.println("RET " + requestCode);
        if (requestCode == 9999) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // region ZawagInsta
        if (data != null) {

            String InstgramToken = data.getStringExtra("ComeFromInstgramToken");
            if (InstgramToken != null && !InstgramToken.isEmpty()) {
                System.out.println("ComeFromInstgramToken " + InstgramToken);
                ConfirmTokenSocial("4", InstgramToken);
            }
        }
        // endregion

    }

    @Override
    protected void onResume() {
        super.onResume();
        gnClass.haveNetworkConnection();

        // The loading overlay is hidden 5000 ms after each resume, whatever state the request is
        // in. The timer is cancelled once its one task has run, so its thread ends.
        final Timer HideTimer = new Timer();
        HideTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        LAC.LoadingHide();
                        HideTimer.cancel();

                    }
                }, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the overlay when the activity leaves the screen, including after a successful
        // login opens Start.
        LAC.LoadingHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending toast so it does not outlive the activity.
        if (toast != null) toast.cancel();
        if (ProBar != null) {
            LAC.LoadingHide();
        }

    }
}
