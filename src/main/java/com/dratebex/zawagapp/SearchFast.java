/*
 * Shows the fast search screen. It loads age and country choices from SearchModel.Start,
 * preselects the values last saved under FastSearchOptions, and opens SearchResult with the chosen
 * values. The search button writes that same preference, so choices carry over to the next visit.
 * The server reply is kept in PassedData. For users whose AdvancedSearch flag is "1", the
 * advanced-search button closes this screen if that reply has not arrived yet. Once it has
 * arrived, the reply is handed to the application object before SearchAdvanced starts. Other users
 * are sent to UpgradeMain instead.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dratebex.zawagapp.LibsG.General.CustomSearchableSpinner;
import com.dratebex.zawagapp.LibsG.General.CustomSpinner;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.SearchModel;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFast extends AppCompatActivity {
    public Bundle ReceivedExtra;
    private CustomSpinner SRAge;
    private CustomSearchableSpinner Country;
    private GeneralFunctions gnClass;
    /**
     * PassedData is null until the SearchModel reply arrives, and the advanced-search button
     * checks this.
     */
    private JSONObject PassedData;
    private LoadingAnimation LAC;
    private ConstraintLayout rl;
    private TextView ForSex;
    private GeneralModel GenModelClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fast);
        rl = findViewById(R.id.StartFastSearch);
        LAC = LoadingAnimation.getInstance(rl);
        GenModelClass = new GeneralModel(this);
        gnClass = new GeneralFunctions(this);
        ReceivedExtra = getIntent().getExtras();
        ForSex = findViewById(R.id.ForSex);
        new GeneralFunctions().CustomToolBar(this, getString(R.string.fast_search));
        Button GoAdvSearch = findViewById(R.id.GoAdvSearch);
        GoAdvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                // Only the exact string "1" grants advanced search. Any other value, or a missing
                // key, falls through to UpgradeMain.
                if (gnClass.UserTypeDefault().optString("AdvancedSearch").equals("1")) {
                    Intent intent = new Intent(SearchFast.this, SearchAdvanced.class);
                    // A tap made before the reply arrives closes the activity instead of opening
                    // SearchAdvanced.
                    if (PassedData == null) {
                        finish();
                        return;
                    }
                    // An empty reply object is not stored, so SearchAdvanced then starts without
                    // new data being set.
                    if (PassedData.length() > 0) {
                        ((MyApplication) getApplicationContext()).setBigData(PassedData);
                    }
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(SearchFast.this, UpgradeMain.class);
                startActivity(intent);
            }
        });
        Button DOSearch = findViewById(R.id.DOSearchBTN);
        DOSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                // FastSearch is always "1", and the two spinner selections are added under the
                // SRAge and CountryID keys.
                JSONObject DataSend = new JSONObject();
                try {
                    DataSend.put("FastSearch", "1");
                    DataSend.put("SRAge", SRAge.SelectedValue);
                    DataSend.put("CountryID", Country.SelectedValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same JSON string is both saved for preselection on the next visit and sent
                // as the POSTData extra.
                MyPreferenceManager.putString(SearchFast.this, "FastSearchOptions", DataSend.toString());
                Intent intent = new Intent(SearchFast.this, SearchResult.class);
                intent.putExtra("POSTData", DataSend.toString());
                startActivity(intent);
            }
        });
        Country = findViewById(R.id.Country);
        SRAge = findViewById(R.id.Age);
        // Sex "1" labels the search as for women. Any other value, including a missing one, labels
        // it as for men.
        if (gnClass.UserInfo().optString("Sex").equals("1")) {
            ForSex.setText(R.string.for_woman);
        } else {
            ForSex.setText(R.string.for_man);
        }
        SearchModel SearchModelClass = new SearchModel(SearchFast.this);
        // The overlay covers the screen until the options reply arrives, so the spinners are not
        // used while empty.
        LAC.LoadingShow(true, false);
        SearchModelClass.Start(new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject MSGsResponse) {
                LAC.LoadingHide();
                // When KeepLoginedCheck returns false the screen fills nothing. The Callable given
                // to it only closes the activity.
                if (!GenModelClass.KeepLoginedCheck(result, SearchFast.this, MSGsResponse, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        finish();
                        return null;
                    }
                })) {
                    return;
                }
                JSONArray FiltersItemsFull = MSGsResponse.optJSONArray("ListFlags");
                PassedData = MSGsResponse;
                // "0" is the preselection value used when no options were saved earlier.
                String SRAgeValue = "0", CountryValue = "0";
                // Saved options override the defaults. A key missing from the saved JSON gives an
                // empty string rather than "0".
                if (MyPreferenceManager.getString(SearchFast.this, "FastSearchOptions") != null) {
                    JSONObject dataHold = null;
                    try {
                        dataHold = new JSONObject(MyPreferenceManager.getString(SearchFast.this, "FastSearchOptions"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SRAgeValue = dataHold.optString("SRAge");
                    CountryValue = dataHold.optString("CountryID");
                }
                // Each spinner receives its list from the reply (ListFlags for countries, AgeFast
                // for ages) together with the value to select.
                Country.ToSelectDB(FiltersItemsFull, CountryValue);
                SRAge.ToSelectDB(MSGsResponse.optJSONArray("AgeFast"), SRAgeValue);
            }
        });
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
        // attaches.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
