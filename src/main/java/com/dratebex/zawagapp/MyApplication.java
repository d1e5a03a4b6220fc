/*
 * Sets up process-wide state before any screen runs: MultiDex, a process lifecycle observer, a
 * default cookie store and the emoji provider. It also keeps a static application context and one
 * JSONObject slot that callers set and read back.
 */
package com.dratebex.zawagapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.dratebex.zawagapp.LibsG.General.AppLifecycleListener;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;

public class MyApplication extends Application{
    private static Context mContext;
    private String TAG = "MyApplication";
    private JSONObject PassBigData = null;


    public JSONObject getBigData(){
        return PassBigData;
    }

    public void setBigData(JSONObject dataJSON){
        PassBigData = dataJSON;
    }


    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        MultiDex.install(this); // only for drawex 65K library tricks
    }

    @Override
    public void onCreate() {
        super.onCreate();


        mContext = getApplicationContext();
        Log.i(TAG, "OnCleate");


        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(getApplicationContext()));

        // Every java.net HTTP connection in the process now stores and resends cookies, accepting
        // all of them.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        EmojiManager.install(new GoogleEmojiProvider());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext(){
        return mContext;
    }
}
