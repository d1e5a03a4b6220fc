/*
 * Wraps one private SharedPreferences file that holds string settings. Every call finds the file
 * through getPreferences on the application context, so callers share no state of their own. Reads
 * are synchronous; writes use apply(), so a later read in the same process already sees them.
 */
package com.dratebex.zawagapp.LibsG.General;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's SharedPreferences file. Every method is static and takes any
 * Context of the app.
 *
 * The file is separate from the default preferences, where LocaleHelper keeps the chosen
 * language, so removeAllSharedPreferences (called on logout) does not reset the language.
 */
public class MyPreferenceManager {
    private static final String PREFS_NAME = "ZawagAppPreferences";

    private MyPreferenceManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        // Any Context resolves to the same file, because the name is fixed and MODE_PRIVATE keeps
        // it to this app.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean exists(Context context, String key) {
        // contains() is also true for a key whose value has another type, while getString then
        // returns null for it.
        return getPreferences(context).contains(key);
    }

    /**
     * Returns null when the key was never stored or has been removed.
     */
    public static String getString(Context context, String key) {
        try {
            return getPreferences(context).getString(key, null);
        } catch (ClassCastException e) {
            // A value of another type under this key is not a string setting.
            return null;
        }
    }

    /**
     * apply() updates the in-memory copy at once, so a following getString sees the new value;
     * the disk write happens in the background.
     */
    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void removeAllSharedPreferences(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
