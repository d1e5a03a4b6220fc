/*
 * Lists the entries passed in the launching Intent as a JSON object of key-to-text pairs under
 * "TalkoutArrayToShow", titled with the "Username" extra, and copies an entry's text to the
 * clipboard when tapped. onCreate parses that object into ProfileTalkoutCellData rows, where each
 * key also names the drawable shown beside its row, then binds Myadapter to them. When no value is
 * non-empty it shows a prompt that opens UpgradeMain. A banner ad is added to the layout, and a
 * scroll listener hides it whenever the list's last item is on screen and shows it again
 * otherwise.
 */
package com.dratebex.zawagapp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.View.ProfileTalkoutCellData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Talkout extends AppCompatActivity {

    /**
     * Set to true by the parse loop on the first non-empty value and never reset afterwards.
     */
    boolean CanSee = false;
    private GeneralFunctions gnClass;
    private ConstraintLayout rl;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout BannerAddViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile__talkout);

        // The extras must carry "Username" and "TalkoutArrayToShow"; both are read without a null
        // check.
        Bundle extras = getIntent().getExtras();

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        GeneralFunctions tgnClass = new GeneralFunctions(this);
        tgnClass.CustomToolBar(this, getString(R.string.talkwith) + " " + extras.getString("Username"));

        mRecyclerView = findViewById(R.id.ProfileTalkout_RecyclerView);
        // Add The Listener For Scroll
        mRecyclerView.addOnScrollListener(ActionsForScroll);


        rl = findViewById(R.id.ConstraintLayoutProfileTalkout);
        gnClass = new GeneralFunctions(this);
        // The returned holder is the view the scroll listener shows and hides.
        BannerAddViewHolder = gnClass.AddBannerAdMob(rl);

        TextView Upgrade_TextView = findViewById(R.id.UpgradeNotification_ProfileTalkout);
        // Hidden by default; only the case where no value is non-empty shows it.
        Upgrade_TextView.setVisibility(View.GONE);

        ArrayList<ProfileTalkoutCellData> DataArray = new ArrayList<>();

        // A malformed text throws JSONException in the try below, which is logged, and the list
        // keeps whatever rows were added before the failure.
        String talkoutJson = (String) extras.get("TalkoutArrayToShow");
        System.out.println(talkoutJson);
        try {
            JSONObject json = new JSONObject(talkoutJson);
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // CanSee records that at least one value is non-empty. Each entry shows its own
                // value, or the hidden text when it is empty. For example,
                // {"a":"","b":"x","c":""} shows hidden, "x", then hidden.
                if (!((String) json.get(key)).isEmpty()) {
                    CanSee = true;
                }

                ProfileTalkoutCellData TC = new ProfileTalkoutCellData();
                // Each value is cast straight to String, so every value must be a JSON string; the
                // catch below only covers JSONException.
                if (!((String) json.get(key)).isEmpty()) {
                    TC.TheData = (String) json.get(key);
                } else {
                    TC.TheData = getString(R.string.hidden);
                }
                // The key is later looked up as a drawable name, so keys are expected to match
                // drawable resource names.
                TC.Icon = key;
                DataArray.add(TC);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // CanSee also stays false when the object has no keys or parsing failed before any
        // non-empty value, so the upgrade prompt shows then too.
        if (CanSee == false) {
            Upgrade_TextView.setVisibility(View.VISIBLE);
            Upgrade_TextView.setText(R.string.talkout_for_this_user_need_upgrade);
            Upgrade_TextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeated tap caught by PreventDubelClick does nothing.
                    if (gnClass.PreventDubelClick()) return;
                    Intent intent = new Intent(Profile_Talkout.this, UpgradeMain.class);
                    startActivity(intent);
                }
            });
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        mAdapter = new Profile_Talkout.Myadapter(DataArray);
        mRecyclerView.setAdapter(mAdapter);
    }

    // Hides the banner ad once the last item is visible
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {
        // Recomputed on every scroll callback; nothing carries over between calls.
        int visibleItemCount, totalItemCount, pastVisiblesItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

            // True when the last item is on screen: with 10 items, first visible position 6 and 4
            // children on screen, 6 + 4 >= 10 hides the banner; with first position 3, 3 + 4 < 10
            // keeps it shown.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                Log.v("MainPage", "Last Item Wow !");
                BannerAddViewHolder.setVisibility(View.GONE);
            } else {
                BannerAddViewHolder.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Copies the text the row shows, so an entry shown as hidden copies the hidden placeholder
     * text, then confirms with a short toast.
     */
    public void copyTo(TextView profileTalkData) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", profileTalkData.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(Profile_Talkout.this, getString(R.string.copied_sucess), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows each entry's text beside the drawable named by its key, with alternating row
     * backgrounds.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {


        private ArrayList<ProfileTalkoutCellData> mDataList;

        public Myadapter(ArrayList<ProfileTalkoutCellData> arr) {
            mDataList = arr;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public Profile_Talkout.Myadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_talkout_cell, parent, false);

            if (viewType == 1) {
                v.setBackgroundColor(getResources().getColor(R.color.LTDColor));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.RTDColor));
            }

            return new Profile_Talkout.Myadapter.MyViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            // Set Type 1 for LTD Item
            if (position % 2 == 0) {
                return 1;
            } else {
                return 2;
            }
        }


        @Override
        public void onBindViewHolder(final Profile_Talkout.Myadapter.MyViewHolder holder, int position) {

            holder.TheData.setText(mDataList.get(position).TheData);

            String uri = "drawable/" + mDataList.get(position).Icon;
            // getIdentifier returns 0 when no drawable has that name; the lookup is repeated on
            // every bind.
            int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
            holder.Icon.setImageResource(imageResource);

        }


        @Override
        public int getItemCount() {
            return mDataList.size();
        }


        // Provide a reference to the views for each data item
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView TheData;
            ImageView Icon;

            public MyViewHolder(View v) {
                super(v);

                TheData = v.findViewById(R.id.TheData_ProfileTalkout);

                Icon = v.findViewById(R.id.Icon_ProfileTalkout);

                // The row, its text and its icon each get a listener that copies the same text, so
                // a tap anywhere on the row copies it.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyTo(TheData);
                    }
                });

                TheData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyTo(TheData);
                    }
                });

                Icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyTo(TheData);
                    }
                });

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's resources, including the toolbar title and the hidden text, come from
        // the context LocaleHelper.onCreate returns.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
