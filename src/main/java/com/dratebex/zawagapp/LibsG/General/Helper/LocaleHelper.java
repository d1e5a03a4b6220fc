/*
 * Keeps the app's language in one SharedPreferences key and applies it in three places: the JVM
 * default Locale, the context's resource configuration, and two MyProperties fields used by API
 * requests. The onCreate variants read the stored code, falling back to the device language or a
 * caller default, and pass it to setLocale. setLocale persists it, updates MyProperties, then
 * returns the context to use. ListLangPopup is the interactive path: it applies the picked
 * language, reports it to the server through UsersModel, and restarts at Start.
 */
package com.dratebex.zawagapp.LibsG.General.Helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.Start;

import java.util.Locale;

import org.json.JSONObject;

public class LocaleHelper {
    /**
     * Preference key shared by getPersistedData and persist; changing it makes previously saved
     * choices unreadable.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Returns a context to use instead of the one passed in; the stored code wins, otherwise the
     * device's current default language is applied.
     */
    public static Context onCreate(Context context) {
        String lang = getLanguage(context);
        if (lang.isEmpty()) lang = getPersistedData(context, Locale.getDefault().getLanguage());
        return setLocale(context, lang);
    }

    /**
     * The stored value still wins over the argument: stored "fr" with default "en" yields "fr";
     * with nothing stored it yields "en".
     */
    public static Context onCreate(Context context, String defaultLanguage) {
        String lang = getPersistedData(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static String getLanguage(Context context) {
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    /**
     * Persisting first means any later getLanguage call already sees the new code; the return
     * value is whatever updateResources gives back.
     */
    public static Context setLocale(Context context, String language) {
        persist(context, language);
        setLangAPI(language);
        return updateResources(context, language);
    }



    /**
     * Writes the code in two forms, e.g. "en" gives DefaultLang2Letter "en" and DefaultLang
     * "?Wlang=en"; Socketio reads the two-letter form for its query.
     */
    private static void setLangAPI(String lang){
        MyProperties.getInstance().DefaultLang2Letter=lang;
        MyProperties.getInstance().DefaultLang="?Wlang="+lang;
    }

    /**
     * The success callback is empty, so the server call's result has no effect on local state.
     */
    private static void setLangDatabase(String lang, Context ctx){
        System.out.println("language setLangDatabase  " +lang);
        UsersModel Model = new UsersModel(ctx);
        Model.ChangeLang(lang, new ServerCallback() {
            @Override
            public void onSuccess(String status, JSONObject data) {} });
    }

    /**
     * Returns defaultLanguage only when the key has never been written.
     */
    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(SELECTED_LANGUAGE, language);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following read sees the new value.
        editor.apply();
    }

    /**
     * Also changes the JVM-wide default Locale. Both branches return the legacy method's result:
     * the same context, with its Resources configuration changed in place.
     */
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResourcesLocale(context, locale);
            return updateResourcesLocaleLegacy(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }


    /**
     * Parallel arrays: the dialog's which index selects the code and title at the same position,
     * so both must keep the same length and order.
     */
    String[] lang2Letters ={"ar","en","fr"};
    CharSequence[] langTitle ={"العربية","English","Français"};

    /**
     * ctx must be an Activity, because it is cast to reach runOnUiThread. Choosing an item applies
     * the language and restarts; the back button only dismisses.
     */
    public void ListLangPopup(Context ctx){
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle( R.string.languageWord );
                builder.setItems(langTitle, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        LocaleHelper.setLocale(ctx, lang2Letters[which]);
                        LocaleHelper.setLangAPI(lang2Letters[which]);
                        LocaleHelper.setLangDatabase(lang2Letters[which],ctx);

                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Start
                        // instance, so the screens are rebuilt in the new language.
                        Intent intent = new Intent(ctx, Start.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ctx.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { } });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }




    /**
     * Sets the locale on the configuration object held by the context's resources, then builds a
     * separate context from it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Assigns the deprecated locale field and pushes it into the existing Resources through
     * updateConfiguration, so the context passed in is returned.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
