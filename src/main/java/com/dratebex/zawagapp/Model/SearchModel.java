/*
 * Backs the search screen with three requests. Start calls SearchStart with no parameters,
 * GetCities asks for the cities under a chosen id, and GetSearchResult sends the filters with a
 * page value. Each call builds a map, posts it through a new GeneralModel and relays the reply
 * unchanged.
 */
package com.dratebex.zawagapp.Model;

import android.content.Context;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.ServerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SearchModel {
    Context ctx;

    public SearchModel(Context mctx){
        this.ctx = mctx;
    }

    public void Start(ServerCallback callbacktomain) {
        Log.i("SearchModel", "Start");
        HashMap<String, String> InfoMap = new HashMap<String, String>();

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/SearchStart", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    public void GetCities(String ID, ServerCallback callbacktomain) {
        Log.i("SearchModel", "GetCities");
        HashMap<String, String> InfoMap = new HashMap<String, String>();
        // The chosen id is sent under the key CID.
        InfoMap.put("CID", ID);

        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/SearchCities", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }

    /**
     * Filters are copied first and Num is written last, so a Num key inside FilterData is
     * overwritten. For example, filters {Age:30, Num:5} with Num "2" send Age=30 and Num=2.
     * FilterData must not be null, since size() is called on it; an empty map adds nothing.
     */
    public void GetSearchResult(HashMap<String, String> FilterData,String Num, ServerCallback callbacktomain) {
        Log.i("SearchModel", "GetSearchResult");
        HashMap<String, String> InfoMap = new HashMap<String, String>();

        if (FilterData.size() > 0) {InfoMap.putAll(FilterData);}
        InfoMap.put("Num", Num);
        GeneralModel generalModel = new GeneralModel(ctx);
        generalModel.CallAPI("/API/SearchGetResult", InfoMap, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject info) {
                callbacktomain.onSuccess(result, info);
            }
        });
    }
}
