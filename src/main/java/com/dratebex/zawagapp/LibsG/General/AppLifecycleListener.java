/*
 * Reacts to the lifecycle events of the owner it is registered with to keep shared app state in
 * step. ON_CREATE and ON_START both lead to ActionONStartOrComeFromBackground. That method reloads
 * cached JSON config from preferences into MyProperties when needed, runs the time-gated jobs in
 * PeriodicActions and broadcasts ComeFromBackGround on "MultiJobsForTabBar". ON_STOP clears
 * AppInForeground, disconnects the socket, records the time in seconds and broadcasts StopTimer on
 * the same action. The periodic jobs only set preference flags for other code to act on.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.MyApplication;
import com.dratebex.zawagapp.Start;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class AppLifecycleListener implements LifecycleObserver {
    private Context ctx;
    /**
     * Set by onCreate so the ON_START that follows it skips a second startup run; that ON_START
     * clears it, so every later start runs the action.
     */
    private boolean CallDoneFromOnCreate = false;

    public AppLifecycleListener(Context context) {
        ctx = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Log.i("AppCy", "onCreate");
        MyProperties.getInstance().IsNewLaunchingOrAppRefreshFORMainPage_Default = true;
        CallDoneFromOnCreate = true;
        ActionONStartOrComeFromBackground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.i("AppCy", "Go Foreground");
        MyProperties.getInstance().AppInForeground = true;
        if (!CallDoneFromOnCreate) {
            ActionONStartOrComeFromBackground();
        } else {
            CallDoneFromOnCreate = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.i("AppCy", "Go Background");
        MyProperties.getInstance().AppInForeground = false;
        Socketio.getInstance();
        Socketio.disconnectit();
        // Seconds since the epoch, the same unit DailyFunctions stores and compares.
        String TimeNow = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i("TimeNow", TimeNow);
        MyPreferenceManager.putString(ctx, "TimeForGoBackground", TimeNow);
        Intent _intent = new Intent("MultiJobsForTabBar");
        _intent.putExtra("StopTimer", "1");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(_intent);
    }

    /**
     * Runs codeToRun at most once per period. The first call for a Key only stores the current
     * time; later calls run the job once more than hours*3600 seconds have passed. Example: hours
     * 24, stored 1000, now 88000 gives 87000 > 86400, so it runs and stores 88000. The time is
     * saved before running, so a job that throws is only logged and is not retried until the next
     * period.
     */
    private void DailyFunctions(String Key, long hours, Callable<Void> codeToRun) {
        if (MyPreferenceManager.getString(ctx, Key) == null || MyPreferenceManager.getString(ctx, Key).isEmpty()) {
            MyPreferenceManager.putString(ctx, Key, String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            // A stored value that is not a number throws here, outside the inner try, and reaches
            // the catch in ActionONStartOrComeFromBackground.
            Long ALong = Long.parseLong(MyPreferenceManager.getString(ctx, Key));
            Long diff = System.currentTimeMillis() / 1000;
            // This difference is in seconds, whatever its name says.
            Long DiffMinutes = (diff - ALong);
            if (DiffMinutes > (60L * 60 * hours)) {
                System.out.println("AfterHours Passed");
                MyPreferenceManager.putString(ctx, Key, String.valueOf(diff));
                try {
                    codeToRun.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets a flag only; nothing is checked here.
     */
    private void CheckCurrentVersion() {
        MyPreferenceManager.putString(ctx, "CheckCurrentVersion", "1");
    }

    /**
     * Sets AskForAddIMG only when both config flags are "1" and the user info has an empty
     * ProfileImage (no photo yet).
     */
    private void CheckHaveProfileIMG() {
        if (!MyProperties.getInstance().ConfigVar.optString("ASKForAddImageProfileDaily").equals("1")) {
            return;
        }
        if (!MyProperties.getInstance().UserTypeDefaultVar.optString("AdsRewarded_AddProfileIMG").equals("1")) {
            return;
        }
        if (MyProperties.getInstance().UserInfoVar != null && MyProperties.getInstance().UserInfoVar.optString("ProfileImage") != null && MyProperties.getInstance().UserInfoVar.optString("ProfileImage").isEmpty()) {
            MyPreferenceManager.putString(ctx, "AskForAddIMG", "1");
        }

    }

    private void RefreshNotificationDeviceToken() {
        MyPreferenceManager.putString(ctx, "RefreshNotificationDeviceToken", "1");
    }

    /**
     * Any exception while loading or running the periodic jobs logs the user out and reopens Start
     * with CLEAR_TOP and NEW_TASK. The broadcast at the end is sent either way.
     */
    private void ActionONStartOrComeFromBackground() {
        MyProperties.getInstance().AppWakeup = "1";
        try {
            if (MyProperties.getInstance().ConfigVar == null) {
                // Only GeneralConfig is checked for presence, yet all four JSON keys are parsed; a
                // missing or malformed one throws into the catch below.
                if (MyPreferenceManager.exists(ctx, "GeneralConfig")) {
                    MyProperties.getInstance().UserTypeDefaultVar = new JSONObject(MyPreferenceManager.getString(ctx, "UserTypeDefualts"));
                    MyProperties.getInstance().ConfigVar = new JSONObject(MyPreferenceManager.getString(ctx, "GeneralConfig"));
                    MyProperties.getInstance().UserInfoVar = new JSONObject(MyPreferenceManager.getString(ctx, "UserInfo"));
                    MyProperties.getInstance().UsersTypesForChatVar = new JSONObject(MyPreferenceManager.getString(ctx, "UsersTypesForChat"));
                    MyProperties.getInstance().SID = MyPreferenceManager.getString(ctx, "SID");
                }
            }
            PeriodicActions();
        } catch (Exception e) {
            new GeneralModel(ctx).CommonLogout();
            MyApplication.getContext().startActivity(new Intent(MyApplication.getContext(), Start.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            e.printStackTrace();
        }
        Intent _intent = new Intent("MultiJobsForTabBar");
        _intent.putExtra("ComeFromBackGround", "1");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(_intent);
    }

    private void PeriodicActions() {
        System.out.println("PeriodicActions Called");
        // Three independent gates, each with its own key: 24, 72 and 168 hours. The first run of
        // each only records the time.
        DailyFunctions("DailyFunctions", 24, () -> {
            System.out.println("1day");
            CheckCurrentVersion();
            RefreshNotificationDeviceToken();
            return null;
        });

        DailyFunctions("DailyFunctions_3Days", 24 * 3, () -> {
            System.out.println("3Days passed");
            CheckHaveProfileIMG();
            return null;
        });

        DailyFunctions("DailyFunctions_7Days", 24 * 7, () -> {
            System.out.println("7Days passed");
            RateTheAPPRemember();
            return null;
        });
    }

    /**
     * Resets HasShownRateTheAPP from "1" to "0" and bumps HasShownRateTheAPP_Times, but only while
     * that count is 0 or 1. A count of 0 becomes 1 and 1 becomes 2; from 2 on nothing changes, so
     * the reset happens at most twice.
     */
    private void RateTheAPPRemember() {
        int ShownCount = 0;
        if (MyPreferenceManager.exists(ctx, "HasShownRateTheAPP_Times")) {
            ShownCount = Integer.parseInt(MyPreferenceManager.getString(ctx, "HasShownRateTheAPP_Times"));
        }
        System.out.println("RateTheAPPRemember Called " + ShownCount);
        if (ShownCount <= 1) {
            if (MyPreferenceManager.getString(ctx, "HasShownRateTheAPP") != null) {
                if (MyPreferenceManager.getString(ctx, "HasShownRateTheAPP").equals("1")) {
                    MyPreferenceManager.putString(ctx, "HasShownRateTheAPP_Times", String.valueOf(ShownCount + 1));
                    MyPreferenceManager.putString(ctx, "HasShownRateTheAPP", "0");
                }
            }
        }
    }

}
