/*
 * Hosts the app's five-page tab screen and ties it to local broadcasts, a repeating timer and
 * server calls. onCreate builds the ViewPager and TabLayout with custom tab views, routes any
 * launch extras to a notification alert or a chosen page, and registers a receiver on
 * "MultiJobsForTabBar" whose extras each select one action: refresh badges, switch tabs, control
 * the timer, update the online-users page or force a logout. Badge counts and many flags live in
 * the shared MyProperties singleton and in stored preferences, not in this activity. The timer,
 * started when the app returns from the background, pings the socket each minute and keeps the
 * user online every tenth minute. Returning after more than an hour, or with cached config
 * missing, restarts from Start instead, and each resume checks stored flags for a token refresh or
 * an update prompt.
 */
package com.dratebex.zawagapp;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.NodeJS.Chat.OnlineNumbers_JS;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.android.material.tabs.TabLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Page indices used throughout follow the title order built in SetBaseTab: 0 my account, 1 my
 * list, 2 messages, 3 online, 4 main page; each fragment listener is served by the one empty
 * onFragmentInteraction below.
 */
public class BaseTabBar extends AppCompatActivity implements MainPage.OnFragmentInteractionListener, OnlineUsers.OnFragmentInteractionListener, MessagesAll.OnFragmentInteractionListener, MyMenu.OnFragmentInteractionListener, ListMembers.OnFragmentInteractionListener {

    private TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Launch extras, kept after SetBaseTab reads them so AccessAPPByURI can route on them; null
     * when the activity starts without extras.
     */
    public Bundle ReceivedExtra;
    private TextView TitleTab;
    private TextView IconTab;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Built during construction, so it is bound to the UI thread's looper; timer ticks post
     * through it to run their work there.
     */
    private Handler handler = new Handler();
    private GeneralFunctions gnClass;
    private Boolean NotRestTimer = false;
    /**
     * Position last reported by onTabSelected; RefreshTheTwoBadge reads it to decide whether the
     * visible page must be told about new items.
     */
    private int selectedIndex;
    /**
     * The update popup currently attached, held here so its later button can remove it from the
     * content view.
     */
    private ConstraintLayout layoutADV;
    /**
     * One-based count of minute ticks since the last ten-minute action; it runs from 1 to 10 and
     * goes back to 1 when the ten-minute work fires or a running timer stops.
     */
    private int Timer10MinsCount = 1;
    private String TAG = "BaseTabBar";
    /**
     * Page indices used by AccessAPPByURI when a launch extra names a destination: 4 is the main
     * page, 1 and 0 the pages at those tab positions.
     */
    private int MAINPAGE_TAG = 4;
    private int MYMENU_TAG = 1;
    private int MYSETTING_TAG = 0;

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BaseTabBar", "onCreate");
        gnClass = new GeneralFunctions(this);
        getWindow().setStatusBarColor(getResources().getColor(R.color.StatusBarBackground,getTheme()));
        setContentView(R.layout.activity_base_tab_bar);
        // Must run before RefreshTheTwoBadge, which finds each badge inside the custom tab views
        // created here.
        SetBaseTab();
        // Registered for the activity's whole life, including while it is stopped; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MultiJobsForTabBar"));
        // An F of 0 keeps the chats badge hidden at launch; only the broadcast paths pass 1 to
        // show it.
        RefreshTheTwoBadge(0);
    }

    @Override
    protected void onDestroy() {
        Log.i("BaseTabBar", "onDestroy");
        // Stops the timer and removes the receiver registered in onCreate, so neither outlives the
        // activity.
        stopTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Syncs the badges on tabs 0, 2 and 3 with counts held as strings in MyProperties. A count
     * shows only when it is non-null, non-empty and parses above zero, e.g. "3" shows "3" while
     * "0" or "" blanks and hides the badge. When the tab for a positive count is the selected one,
     * that page is also called: tab 0 recolors its notification button, tab 2 reloads its inbox.
     */
    private void RefreshTheTwoBadge(int F) {
        String BadgeNumNewMSGs = MyProperties.getInstance().BadgeNumNewMSGs;
        String BadgeNumNewNotifications = MyProperties.getInstance().BadgeNumNewNotifications;
        String BadgeNumNewChats = MyProperties.getInstance().BadgeNumNewChats;
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        TextView textView_ForNotification = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.badge);
        TextView textView_ForMessages = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.badge);
        TextView textView_ForChats = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.badge);
        if (BadgeNumNewNotifications != null && !BadgeNumNewNotifications.isEmpty() && Integer.parseInt(BadgeNumNewNotifications) > 0) {
            textView_ForNotification.setVisibility(View.VISIBLE);
            textView_ForNotification.setText(BadgeNumNewNotifications);
            if(selectedIndex == 0){
                // Page 0 is fetched through the adapter and cast to MyMenu, so the cast holds only
                // while that adapter keeps MyMenu at position 0.
                MyMenu Actionfragment_My_Menu = (MyMenu) viewPager.getAdapter().instantiateItem(viewPager, 0);
                Actionfragment_My_Menu.NotificaionButtonColor();
            }
        } else {
            textView_ForNotification.setText("");
            textView_ForNotification.setVisibility(View.INVISIBLE);
        }


        if (BadgeNumNewMSGs != null && !BadgeNumNewMSGs.isEmpty() && Integer.parseInt(BadgeNumNewMSGs) > 0) {
            textView_ForMessages.setVisibility(View.VISIBLE);
            textView_ForMessages.setText(BadgeNumNewMSGs);
            if(selectedIndex == 2){
                MessagesAll Actionfragment_MessagesAll = (MessagesAll) viewPager.getAdapter().instantiateItem(viewPager, selectedIndex);
                Actionfragment_MessagesAll.RecallInbox();
            }
        } else {
            textView_ForMessages.setText("");
            textView_ForMessages.setVisibility(View.INVISIBLE);
        }

        // Unlike the other two badges this one also needs F equal to 1, so a call with 0 clears it
        // even when chats are pending.
        if (F == 1 && BadgeNumNewChats != null && !BadgeNumNewChats.isEmpty() && Integer.parseInt(BadgeNumNewChats) > 0) {
            textView_ForChats.setText(BadgeNumNewChats);
            textView_ForChats.setVisibility(View.VISIBLE);
        } else {
            textView_ForChats.setText("");
            textView_ForChats.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Extras are tested in a fixed order and only the first one present is acted on, so an intent
     * carrying both "StopTimer" and "RestartTimer" only stops the timer.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            if (intent.hasExtra("ComeFromBackGround")) {
                Log.i("BaseTabBar", "ComeFromBackGround");
                // Starting is a no-op if the timer already runs; RefreshApp then either restarts
                // the app or reconnects the socket.
                startTimer();
                RefreshApp();
            } else if (intent.hasExtra("Update3BadgeNum")) {
                Log.i("BaseTabBar", "Update3BadgeNum");
                // This and the "WithoutRestartTimer" case do the same thing here: both refresh all
                // three badges with chats included.
                RefreshTheTwoBadge(1);
            } else if (intent.hasExtra("Update3BadgeNumWithoutRestartTimer")) {
                RefreshTheTwoBadge(1);
            } else if (intent.hasExtra("ForceLogout")) {
                GeneralModel GSmodel = new GeneralModel(BaseTabBar.this);
                // Read before CommonLogout runs, so Logout receives the token stored at the moment
                // of the forced logout.
                String SelfUserID = MyPreferenceManager.getString(BaseTabBar.this, "LoginToken");
                GSmodel.CommonLogout();
                UsersModel myDetailsInstance = new UsersModel(BaseTabBar.this);
                myDetailsInstance.Logout(1, SelfUserID, new ServerCallback() {
                    @Override
                    public void onSuccess(String response, JSONObject TheJsonObject) {
                        Intent mainIntent = new Intent(BaseTabBar.this, Start.class);
                        // CLEAR_TOP removes any activities above an existing Start in the back
                        // stack before showing it.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseTabBar.this.startActivity(mainIntent);
                        System.out.println("Logout Done Succ");
                    }
                });
                System.out.println("BaseTabBar DoMultiJobs() ForceLogout");
            } else if (intent.hasExtra("StopTimer")) {
                stopTimer();
            } else if (intent.hasExtra("RestartTimer")) {
                restTimer();
            } else if (intent.hasExtra("ChangeTabBar")) {
                // The tab index arrives as a string extra and goes through Integer.parseInt, so it
                // must be a plain decimal; the page changes without the slide animation.
                viewPager.setCurrentItem(Integer.parseInt(intent.getStringExtra("ChangeTabBar")), false);
            } else if (intent.hasExtra("ConnectScoketioRetry")) {
                ConnectToScoketioRetry();
            } else if (intent.hasExtra("ReorderOnlineUsers")) {
                // Page 3 is the online-users page; the user id is read as a string here but as an
                // int, defaulting to 0, in the next case.
                OnlineUsers Actionfragment_OnlineUser = (OnlineUsers) viewPager.getAdapter().instantiateItem(viewPager, 3);
                Actionfragment_OnlineUser.MoveOnlineUserToTOP(intent.getStringExtra("UserID"));
            } else if (intent.hasExtra("ClearNewChatsNumOnOnlineUsersTAB")) {
                OnlineUsers Actionfragment_OnlineUser = (OnlineUsers) viewPager.getAdapter().instantiateItem(viewPager, 3);
                Actionfragment_OnlineUser.ClearNewChatsNumOnOnlineUsersTAB(intent.getIntExtra("UserID", 0), true);
                // A one-shot flag: it is cleared before the chat count request, so later
                // broadcasts skip that request until the flag is raised again.
                if (MyProperties.getInstance().RefreshTOPChatNewNumber) {
                    MyProperties.getInstance().RefreshTOPChatNewNumber = false;
                    OnlineNumbers_JS.getInstance().LetNumNewChatsArrive(context, Actionfragment_OnlineUser);
                }
            }
        }
    };

    /**
     * Builds the five pages and their tabs, wires tab colors and reselect refreshes, selects the
     * starting tab, then acts on launch extras.
     */
    private void SetBaseTab() {
        viewPager = findViewById(R.id.viewpager);
        // Keep the other four tab pages alive next to the current one
        viewPager.setOffscreenPageLimit(4);
        final SwipTabClass adapter = new SwipTabClass(this,getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        final String[] Tab_Titles = new String[]{getString(R.string.myaccount), getString(R.string.my_list), getString(R.string.messages), getString(R.string.online),getString(R.string.mainpage)};
        final String[] Tab_Icon = new String[]{"\uf5fd", "\uf0c0", "\uf0e0", "\uf2ce","\uf015"};
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates one tab per adapter page, and the loop below indexes the five
        // titles and icons by tab position, so the page count has to match them.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // Inflated with no parent because TabLayout attaches it as the tab's custom view;
            // every tab starts in the unselected color.
            View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView T_TT = tabView.findViewById(R.id.custom_tab_textView_count);
            T_TT.setText(Tab_Titles[i]);
            T_TT.setTextColor(ContextCompat.getColor(this, R.color.TabBarIconColorBeforeSelected));
            TextView textView_icon = tabView.findViewById(R.id.tab_icon);
            textView_icon.setTextColor(ContextCompat.getColor(this, R.color.TabBarIconColorBeforeSelected));
            textView_icon.setText(Tab_Icon[i]);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView T_TT = view.findViewById(R.id.custom_tab_textView_count);
                T_TT.setTextColor(ContextCompat.getColor(BaseTabBar.this, R.color.TabBarIconColorSelected));
                TextView textView_icon = view.findViewById(R.id.tab_icon);
                textView_icon.setTextColor(ContextCompat.getColor(BaseTabBar.this, R.color.TabBarIconColorSelected));
                // Only this callback changes selectedIndex, so it always holds the most recently
                // selected position.
                selectedIndex = tab.getPosition();
                Log.i("TAG", "onTabSelected: " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView T_TT = view.findViewById(R.id.custom_tab_textView_count);
                T_TT.setTextColor(ContextCompat.getColor(BaseTabBar.this, R.color.TabBarIconColorBeforeSelected));
                TextView textView_icon = view.findViewById(R.id.tab_icon);
                textView_icon.setTextColor(ContextCompat.getColor(BaseTabBar.this, R.color.TabBarIconColorBeforeSelected));
                Log.i("TAG", "onTabUnselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("TAG", "onTabReselected: " + tab.getPosition());
                // Tapping the current tab again asks that page to reload; pages 0 and 3 do
                // nothing.
                if (tab.getPosition() == 4) {
                    MainPage Actionfragment = (MainPage) adapter.instantiateItem(viewPager, tab.getPosition());
                    Actionfragment.RefreshAction();
                } else if (tab.getPosition() == 3) {
                    // The online users tab does nothing on reselect
                } else if (tab.getPosition() == 2) {
                    MessagesAll Actionfragment = (MessagesAll) adapter.instantiateItem(viewPager, tab.getPosition());
                    Actionfragment.RefreshAction();
                } else if (tab.getPosition() == 1) {
                    ListMembers Actionfragment = (ListMembers) adapter.instantiateItem(viewPager, tab.getPosition());
                    Actionfragment.RefreshAction();
                }
            }
        });




        // Selected after the listener is attached so onTabSelected colors the starting tab and
        // records selectedIndex; MainPage_TabNum must be a valid tab index or getTabAt returns
        // null.
        tabLayout.getTabAt(MyProperties.getInstance().MainPage_TabNum).select();

        ReceivedExtra = getIntent().getExtras();
        if (ReceivedExtra != null) {
            // A launch from a notification opens the alert screen on top, copying WhatHappend
            // always and MSG and Title only when present.
            if (ReceivedExtra.getString("NotificationFrom") != null) {
                Intent intent = new Intent(this, NotificationAlert.class);
                intent.putExtra("WhatHappend", ReceivedExtra.getString("WhatHappend"));
                if(ReceivedExtra.getString("MSG") != null){
                    intent.putExtra("MSG", ReceivedExtra.getString("MSG"));
                }
                if(ReceivedExtra.getString("Title") != null){
                    intent.putExtra("Title", ReceivedExtra.getString("Title"));
                }
                startActivity(intent);
            }



        }
        // Runs after ReceivedExtra is set, since it routes on its "ActivityForOpen" value.
        AccessAPPByURI();


    }
    @Override
    public void onBackPressed() {
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // Back first jumps to the last tab, the main page; only from there does it broadcast
        // MINMIZEAPP, and super is never called, so back never finishes this activity.
        if (viewPager.getCurrentItem() != tabLayout.getTabCount() - 1) {
            viewPager.setCurrentItem(tabLayout.getTabCount() - 1, false);
        } else if (viewPager.getCurrentItem() == tabLayout.getTabCount() - 1) {
            Intent intent = new Intent("ActionFromProfile");
            intent.putExtra("msg", "MINMIZEAPP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        }
    }

    /**
     * The tick counter resets only when a timer existed; setting timer to null is what lets
     * startTimer build a new one.
     */
    private void stopTimer() {
        System.out.println("stopTimer");
        if (timer != null) {
            Timer10MinsCount = 1;
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startTimer() {
        // Returns early while a timer exists, so repeated calls keep a single schedule.
        if (timer != null) {
            return;
        }
        Log.i("Timer", "Start");
        timer = new Timer();
        //set a new Timer
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread; posting through handler moves the
                // socket emit, the server call and the counter update onto the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Log.i("BaseTabBar", "Timer Called evey 1 Min");
                            TimerFunction1Min();

                            // With the count starting at 1, ticks 1 to 9 raise it to 10, and the
                            // tenth tick, ten minutes after start, runs the ten-minute work and
                            // resets it; the next run is on tick 20.
                            if(Timer10MinsCount >= 10){
                                TimerFunction10Mins();
                                Timer10MinsCount =1;
                                Log.i("BaseTabBar", "Timer Called evey 10 Mintues");
                            }else{
                                Timer10MinsCount++;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // First run one minute after scheduling, then every 60000 ms.
        timer.schedule(timerTask, 60000, 60000);
    }

    private void restTimer() {
        Log.i("Timer", "RestTimer");
        // Set here as well because stopTimer resets it only when a timer was running.
        Timer10MinsCount = 1;
        stopTimer();
        startTimer();
    }
    /**
     * Asks the server to keep the user marked online; KeepLoginedCheck inspects the response and
     * nothing further happens on success.
     */
    private void TimerFunction10Mins() {
        System.out.println("TimerFunction 10 mins");
        UsersModel myDetailsInstance = new UsersModel(this);
        myDetailsInstance.KeepUserOnline(new ServerCallback() {
            @Override
            public void onSuccess(String response, JSONObject TheJsonObject) {
                GeneralModel GSmodel = new GeneralModel(BaseTabBar.this);
                if (!GSmodel.KeepLoginedCheck(response, null, TheJsonObject)) {
                    return;
                }
            }
        });
    }

    private void TimerFunction1Min() {
        // Emits "RefreshLastUSEOnline" with "1" on the shared socket once a minute.
        Socketio.getInstance().GetmSocket().emit("RefreshLastUSEOnline", "1");
    }

    /**
     * Decides, on return from the background, whether to restart from Start or only reconnect.
     * ForceRefresh is set when any cached Config, UserTypeDefault or UserInfo is null. The stored
     * time is in seconds; a gap over 3600 restarts, e.g. stored 1000 and now 4700 gives 1100 >
     * 1000, while now 4500 gives 900 and only reconnects.
     */
    public void RefreshApp() {
        Log.i("BaseTabBar", "RefreshApp");
        boolean ForceRefresh = false;
        if (gnClass.Config() == null || gnClass.UserTypeDefault() == null || gnClass.UserInfo() == null) {
            ForceRefresh = true;
        }
        // With no stored background time nothing happens, even when ForceRefresh is true.
        if (MyPreferenceManager.getString(BaseTabBar.this, "TimeForGoBackground") == null) return;
        String TimeForGoBackground = MyPreferenceManager.getString(BaseTabBar.this, "TimeForGoBackground");
        if (ForceRefresh || !TimeForGoBackground.isEmpty()) {
            Long TheTimeNow = System.currentTimeMillis() / 1000;
            Long GTfromString = Long.valueOf(TimeForGoBackground).longValue();
            Log.i("BaseTabBar", "RefreshApp  " + ForceRefresh);
            if (ForceRefresh || (TheTimeNow - 3600) > GTfromString) {
                Log.i("BaseTabBar ", "(ForceRefresh==true");

                ViewGroup cc = findViewById(android.R.id.content);
                // Hidden first, so the tab pages stay invisible while Start replaces this task.
                cc.setVisibility(View.GONE);
                MyProperties.getInstance().IsNewLaunchingOrAppRefreshFORMainPage_Default = true;

                Log.i("Timer", "20passed");
                Intent mainIntent = new Intent(BaseTabBar.this, Start.class);
                // Both shared SparseArrays are replaced with empty ones before the restart.
                MyProperties.getInstance().NeedToRefreshFor_SendPMIDs = new SparseArray<String>();
                MyProperties.getInstance().NeedToRefreshForLikes_MainPage = new SparseArray<String>();

                // NEW_TASK with CLEAR_TASK clears the whole task, this activity included, so Start
                // becomes its only activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);

            } else {
                Log.i("BaseTabBar ", "(ForceRefresh==false");
                ConnectToScoketioRetry();
            }
        }
    }

    /**
     * Sends a server request first; only if its response passes KeepLoginedCheck does it reset the
     * session error count, flag the online-users page to reset, reconnect the socket and request
     * all online users, in that order.
     */
    public void ConnectToScoketioRetry() {
        Log.i("BaseTabBar ", "ConnectToScoketioRetry");
        final UsersModel myDetailsInstance = new UsersModel(this);
        myDetailsInstance.AddDeleteFav("0", new ServerCallback() {
            @Override
            public void onSuccess(String response, JSONObject TheJsonObject) {
                GeneralModel GSmodel = new GeneralModel(BaseTabBar.this);
                if (!GSmodel.KeepLoginedCheck(response, null, TheJsonObject)) {
                    return;
                }
                MyProperties.getInstance().TryFixSessionErrorCount = 0;
                OnlineUsers Actionfragment_OnlineUser = (OnlineUsers) viewPager.getAdapter().instantiateItem(viewPager, 3);
                Actionfragment_OnlineUser.RestOnlineUsers = true;
                Socketio.getInstance().ConnectSocketio(false);
                Actionfragment_OnlineUser.Socketio_CallAllOnlineUsers();


            }
        });

    }
    @Override
    protected void attachBaseContext(Context base) {
        // Every resource this activity loads, tab titles included, resolves through the context
        // LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("BaseTabBar Resume");

        // Runs on every resume; each action inside is gated by a stored flag equal to "1".
        AppLifeCycleDailyActions();

    }

    private void AppLifeCycleDailyActions() {
        // The flag goes back to "0" before acting, so the token refresh runs once per time the
        // flag is raised.
        if(MyPreferenceManager.getString(this, "RefreshNotificationDeviceToken") != null && MyPreferenceManager.getString(this, "RefreshNotificationDeviceToken").equals("1")){
            System.out.println("Notify for Refresh Notification token");
            MyPreferenceManager.putString(this, "RefreshNotificationDeviceToken", "0");
            gnClass.TokenNotificationsAction();
        }
        // Not cleared here; AppNeedUpdate clears it unless an update is needed, so the prompt
        // returns on each resume until the app is current.
        if(MyPreferenceManager.getString(this, "CheckCurrentVersion") != null && MyPreferenceManager.getString(this, "CheckCurrentVersion").equals("1")){
            AppNeedUpdate();
        }
        if(MyPreferenceManager.getString(this, "ShowRateTheAPP") != null && MyPreferenceManager.getString(this, "ShowRateTheAPP").equals("1")){
            MyPreferenceManager.putString(this, "ShowRateTheAPP", "0");
        }
    }
    /**
     * Shows a full-screen prompt when the server's Android_Version is newer than AppVersion, and
     * IsThereAlertOpen keeps a second prompt from stacking on later resumes. A missing or empty
     * server version, or an app already current, clears the check flag and the postponement count.
     */
    private void AppNeedUpdate() {
        if(MyProperties.getInstance().IsThereAlertOpen){
            return;
        }else if(gnClass.Config() == null || gnClass.Config().optString("Android_Version") == null || gnClass.Config().optString("Android_Version").isEmpty()){
            MyPreferenceManager.putString(this, "CheckCurrentVersion", "0");
            MyPreferenceManager.remove(this, "CheckCurrentVersion_DelayTimes");
            return;
        }else if(IsNewerVersion(gnClass.Config().optString("Android_Version"), MyProperties.getInstance().AppVersion)){
            MyProperties.getInstance().IsThereAlertOpen = true;
            final ViewGroup rootLayout = findViewById(android.R.id.content);
            LayoutInflater myInflater = LayoutInflater.from(this);
            layoutADV = (ConstraintLayout) myInflater.inflate(R.layout.activity_upgrade_rewards_popup, null, false);
            TextView TheMSG = layoutADV.findViewById(R.id.TheMSG_POP);
            TheMSG.setText(R.string.version_need_update);
            // Match parent both ways so the popup covers the whole content view.
            layoutADV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            Button BTN1_POP = layoutADV.findViewById(R.id.BTN1_POP);
            BTN1_POP.setText("تحديث التطبيق الأن");
            BTN1_POP.setOnClickListener(
                    new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the download page built from BaseURLOnly in an external
                            // viewer; with no app to handle it the click does nothing, and the
                            // prompt stays in place either way.
                            String args = MyProperties.getInstance().BaseURLOnly +"/APPsMobile/DAPPDetect?Android_byapp";
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args)));
                            } catch (ActivityNotFoundException anfe) {
                            }
                        }
                    });
            // Added as the first child, then brought to the front so it draws above the tab screen
            // and gets touches first.
            rootLayout.addView(layoutADV, 0);
            rootLayout.bringChildToFront(layoutADV);
            Button BTN2_pop = layoutADV.findViewById(R.id.BTN2_POP);
            // Counts go 1, 2, 3 with each postponement; after the sixth, the stored 6 exceeds 5
            // and later prompts offer only the update button.
            if(MyPreferenceManager.getString(this, "CheckCurrentVersion_DelayTimes") != null && Integer.parseInt(MyPreferenceManager.getString(this, "CheckCurrentVersion_DelayTimes"))   > 5){
                BTN2_pop.setVisibility(View.GONE);

            }else{
                BTN2_pop.setText(R.string.will_doit_later);
                BTN2_pop.setOnClickListener(
                        new Button.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the open-alert flag so the next resume can show the
                                // prompt again, then raises the stored postponement count by one,
                                // starting it at 1.
                                MyProperties.getInstance().IsThereAlertOpen = false;
                                if(MyPreferenceManager.getString(BaseTabBar.this, "CheckCurrentVersion_DelayTimes") != null){
                                    int FC = Integer.parseInt(MyPreferenceManager.getString(BaseTabBar.this, "CheckCurrentVersion_DelayTimes"));
                                    MyPreferenceManager.putString(BaseTabBar.this, "CheckCurrentVersion_DelayTimes",String.valueOf(FC+1));
                                }else{
                                    MyPreferenceManager.putString(BaseTabBar.this, "CheckCurrentVersion_DelayTimes","1");
                                }
                                rootLayout.removeView(layoutADV);
                            }
                        });
            }
        }else{
            MyPreferenceManager.putString(this, "CheckCurrentVersion", "0");
            MyPreferenceManager.remove(this, "CheckCurrentVersion_DelayTimes");
        }
    }

    // Compares dotted versions part by part, a missing part counting as 0: "1.10" is newer than
    // "1.9", and "2.0" than "1.10".
    private static boolean IsNewerVersion(String Server, String App) {
        String[] S = Server.split("\\."), A = App.split("\\.");
        for (int i = 0; i < Math.max(S.length, A.length); i++) {
            int Diff = (i < S.length ? Integer.parseInt(S[i]) : 0) - (i < A.length ? Integer.parseInt(A[i]) : 0);
            if (Diff != 0) return Diff > 0;
        }
        // Equal versions are not newer: "1.0" against "1" gives differences 0 and 0 and returns
        // false.
        return false;
    }

    /**
     * Routes the "ActivityForOpen" launch extra to a tab and, for some values, a screen opened
     * over it; unknown values do nothing.
     */
    private void AccessAPPByURI() {
        if(ReceivedExtra != null && ReceivedExtra.getString("ActivityForOpen") != null){
            String ActivityForOpen = ReceivedExtra.getString("ActivityForOpen");
            Log.i(TAG, "AccessAPPByURI   " + ActivityForOpen);
            if(ActivityForOpen.equals("home_page")){
                viewPager.setCurrentItem(MAINPAGE_TAG, false);
            }else if(ActivityForOpen.equals("contact_us")){
                Log.i(TAG, "contact_us1111111   " + ActivityForOpen);
                viewPager.setCurrentItem(MYSETTING_TAG, false);
                startActivity(new Intent(BaseTabBar.this , ContactusMain.class));
            }else if(ActivityForOpen.equals("me_in_his_fav")){
                // The menu job code is stored in MyProperties before the page switch: "4" here,
                // "99" for view_my_page.
                MyProperties.getInstance().MyMenuAfterNotificationJOB = "4";
                viewPager.setCurrentItem(MYMENU_TAG, false);
            }else if(ActivityForOpen.equals("view_my_page")){
                MyProperties.getInstance().MyMenuAfterNotificationJOB = "99";
                viewPager.setCurrentItem(MYMENU_TAG, false);
            }else if(ActivityForOpen.equals("user_profile")){
                // Opens the profile only when AdditionalData1 carries the user id; the name and
                // image extras are fixed values.
                if(ReceivedExtra.getString("AdditionalData1") != null){
                    Log.i(TAG, "user_profile is open     " + ReceivedExtra.getString("AdditionalData1"));
                    viewPager.setCurrentItem(MAINPAGE_TAG, false);
                    Intent Profile = new Intent(this, Profile.class);
                    Profile.putExtra("CallFrom", "MainPage");
                    Profile.putExtra("UserID", ReceivedExtra.getString("AdditionalData1"));
                    Profile.putExtra("Passed_UserName", "Username");
                    Profile.putExtra("Passed_ProfileIMG",  "");
                    startActivity(Profile);
                }
            }else if(ActivityForOpen.equals("upgrade_page")){

                viewPager.setCurrentItem(MYSETTING_TAG, false);
                startActivity(new Intent(BaseTabBar.this , UpgradeMain.class));
            }else if(ActivityForOpen.equals("profile_is_hidden")){
                viewPager.setCurrentItem(MYSETTING_TAG, false);
                // A UserInfo Length of "0" opens NStep2P1 marked as coming from step 1; any other
                // value opens NStep2.
                if (gnClass.UserInfo().optString("Length").equals("0")) {
                    Intent NStep2P1 = new Intent(BaseTabBar.this, NStep2P1.class);
                    NStep2P1.putExtra("ComeFromStep1","1");
                    startActivity(NStep2P1);
                } else {
                    startActivity(new Intent(BaseTabBar.this, NStep2.class));
                }
            }

        }
    }


}
