/*
 * Holds one lazily created MyProperties object whose public fields every screen reads and writes
 * directly, as app configuration and as hand-off state between screens. Nothing here is saved, so
 * every value is back to its initial one below after the process restarts.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.util.SparseArray;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide settings and screen-to-screen state. Every field is public and mutable; the
 * initial values below are the ones the screens expect before the server has answered.
 */
public class MyProperties {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static MyProperties mInstance = null;

    /* ---------- Server ---------- */
    // Scheme and host of the server, without a port or trailing slash. Socketio appends ":3000".
    public String BaseURLOnly = "http://localhost";
    // Root of the API and of every relative URL the screens open (BaseURL + "/API/...").
    public String BaseURL = BaseURLOnly + ":8080";
    // Query string appended to every API path; LocaleHelper replaces both language fields.
    public String DefaultLang = "?Wlang=ar";
    /**
     * Holds the same language code as DefaultLang without the query syntax, so both must be
     * written together.
     */
    public String DefaultLang2Letter = "ar";
    // "0" no store, "1" Google Play, "2" Huawei AppGallery, "3" Amazon; this build is Google Play.
    public String Store = "1";
    // Version sent with every request and compared, dots removed, with Config Android_Version.
    public String AppVersion = "1.0";
    // Base64 RSA public key of the Play Console listing, used to check purchase signatures.
    // Empty: the server checks the signed data instead.
    public String Android_HashPublicKey = "";
    // Empty means AdMob is not set up in this build, so no banner is added.
    public String AdMobGoogle_AdMobGoogleAppID = "";
    // "1" asks the server to treat the next request as the app waking up.
    public String AppWakeup = "1";
    // Session id of the socket connection, filled from the login response or the preferences.
    public String SID = "";

    /* ---------- Social login ---------- */
    public boolean FacebookAvailable = false;
    public boolean TwitterAvailable = true;
    public boolean GoogleSignINAvailable = true;
    public boolean InstgramAvailable = true;

    /* ---------- Cached server data (null until loaded; GeneralFunctions reloads them) ---------- */
    public JSONObject ConfigVar = null;
    public JSONObject UserInfoVar = null;
    public JSONObject UserTypeDefaultVar = null;
    public JSONObject UsersTypesForChatVar = null;

    /* ---------- Badges (integer text) ---------- */
    public String BadgeNumNewMSGs = "0";
    public String BadgeNumNewNotifications = "0";
    public String BadgeNumNewChats = "0";

    /* ---------- App state ---------- */
    public boolean AppInForeground = false;
    public boolean IsPassThrowStartClass = false;
    public boolean LoginOutNow = false;
    public boolean IsNewLaunchingOrAppRefreshFORMainPage_Default = true;
    public boolean IsThereAlertOpen = false;
    public boolean BackToRootAfterPOPUP = false;
    public boolean DisableBackBTN = false;
    public boolean clearMyProfileIMG = false;
    public boolean RefreshTOPChatNewNumber = false;
    public boolean MessagesAllNeedReload = false;
    public boolean ListMembersFragmentVisible = false;
    public boolean ShowSliderOnUpgradeMainPage = true;
    public int TryFixSessionErrorCount = 0;
    public int AdMobInterstitalCount = 0;
    // User id of the open chat screen, 0 when none is open.
    public int MSGViewCurrentOpenUserID = 0;
    // Tab selected when the tab bar opens: 0 my account, 1 my list, 2 messages, 3 online, 4 main.
    public int MainPage_TabNum = 4;
    // "0" nothing to do; otherwise the menu or list action to run after a notification.
    public String MyMenuAfterNotificationJOB = "0";
    // Text of the talkout confirmation notice; empty when nothing needs confirming.
    public String NeedConfirmTalkout = "";
    // "Inbox" or "Outbox".
    public String MessagesAll_JOBIS = "Inbox";
    public String MainPage_Edge = "0";
    public String MainPage_IMGsFirst = "1";

    /* ---------- Lists shared between the list screens and Profile ---------- */
    public ArrayList<Integer> ShowedIDsSorted = new ArrayList<Integer>();
    // user id -> icon code of a like changed since the list was loaded
    public SparseArray<String> NeedToRefreshForLikes_MainPage = new SparseArray<String>();
    // user id -> icon code of a message sent since the list was loaded
    public SparseArray<String> NeedToRefreshFor_SendPMIDs = new SparseArray<String>();

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private MyProperties() {
    }

    /**
     * synchronized keeps two threads that call for the first time together from each building an
     * instance; once set, mInstance is never cleared here.
     */
    public static synchronized MyProperties getInstance() {
        if (mInstance == null) {
            mInstance = new MyProperties();
        }
        return mInstance;
    }
}
