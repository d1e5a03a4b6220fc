/*
 * Paged list of success stories, each shown as one line of text. ReloadData("1") clears DataArray
 * and fetches the first page through MyMenuModel.StoriesIndex. Each reply appends its Result
 * strings and stores the server's NextNum, which the scroll listener sends back when the user
 * scrolls down to the last row. flag_loading is shared by the listener and the reply handler and
 * blocks a further page request while it is true. The add button opens AddStory or UpgradeMain,
 * depending on the WrtieSuccStory value of the user type.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stoires extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The scroll listener sets this true when it asks for a page. Only a reply that brought at
     * least one story resets it, so an empty page, a reply rejected by KeepLoginedCheck or an
     * unreadable Result leaves it true and no further pages are requested.
     */
    private Boolean flag_loading = false;
    /**
     * Page token from the last reply, sent back unchanged on the next scroll request; a value of
     * "1" makes ReloadData clear the list first.
     */
    private String NextNum;
    /**
     * Myadapter holds this same list object, so appending here and then calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private ArrayList<String> DataArray = new ArrayList<String>();
    private LoadingAnimation LAC;
    private ConstraintLayout rl;
    private TextView emptyView;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoires);
        mRecyclerView = findViewById(R.id.Stories_recycler);
        mRecyclerView.setHasFixedSize(true);


        //ToolBar
        new GeneralFunctions().CustomToolBar(Stoires.this,getString(R.string.success_stories));
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        emptyView = findViewById(R.id.empty_Story);

        GenModelClass = new GeneralModel(this);
        gnClass = new GeneralFunctions(this);

        rl = findViewById(R.id.StoryConstrint);
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));

        LAC = LoadingAnimation.getInstance(rl);

        mRecyclerView.addOnScrollListener(ActionsForScroll);

        mAdapter = new Myadapter(DataArray);
        mRecyclerView.setAdapter(mAdapter);

        final Button AddStory = findViewById(R.id.AddStory_Stories);
        AddStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gnClass.PreventDubelClick()){
                    return;
                }
                // Only the exact string "1" opens AddStory; a missing key gives an empty string
                // and sends the user to UpgradeMain.
                if(gnClass.UserTypeDefault().optString("WrtieSuccStory").equals("1")){
                    Intent intent = new Intent(Stoires.this, AddStory.class);
                    Stoires.this.startActivity(intent);
                }else{
                    Intent intent = new Intent(Stoires.this, UpgradeMain.class);
                    Stoires.this.startActivity(intent);
                }
            }
        });

        ReloadData("1");
    }

    /**
     * Acts only on downward scrolls, when the visible rows reach the end of the list. For example,
     * 5 visible rows starting at position 15 of 20 gives 5 + 15 >= 20, so the next page is
     * requested once. With flag_loading then true, further scrolling requests nothing until a
     * reply resets it.
     */
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {
        int visibleItemCount,totalItemCount,pastVisiblesItems;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!flag_loading) {
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount){
                        flag_loading = true;
                        Log.v("ViewMyPage", "Last Item Wow !");
                        ReloadData(NextNum);
                    }
                }
            }
        }
    };

    /**
     * The parameter shadows the field. Inside the reply handler, NextNum still means the page that
     * was requested, while the new token is written through Stoires.this. Page "1" calls
     * LoadingShow(true,false) and empties the list at once; any other page calls
     * LoadingShow(false,true) and keeps the existing rows.
     */
    void ReloadData(String NextNum){
        emptyView.setVisibility(View.GONE);
        if(NextNum.equals("1")){
            LAC.LoadingShow(true,false);
            DataArray.removeAll(DataArray);
            mAdapter.notifyDataSetChanged();
        }else{
            LAC.LoadingShow(false,true);
        }

        new MyMenuModel(this).StoriesIndex(NextNum, new ServerCallback() {
            @Override
            public void onSuccess(final String result, final JSONObject response) {
                LAC.LoadingHide();

                if (!GenModelClass.KeepLoginedCheck(result, getParent(), response)) {
                    gnClass.UpgradeByAdsRewardedPoints(Stoires.this, response);
                    return;
                }

                try {
                    // getJSONArray throws when Result is missing or is not an array; the catch
                    // then leaves the list, the stored NextNum and flag_loading unchanged.
                    JSONArray Data = response.getJSONArray("Result");
                    for (int i = 0; i < Data.length(); i++) {
                        DataArray.add(Data.getString(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    Stoires.this.NextNum = response.optString("NextNum");
                    // The empty-state text appears only when page "1" was requested and the list
                    // is still empty; an empty later page keeps the existing rows and shows no
                    // message.
                    if (NextNum.equals("1") && DataArray.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (Data.length() > 0) {
                        flag_loading = false;
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }


    /**
     * Binds each string to TXT_Stories in a stories_cell row. It keeps the list it was given
     * rather than a copy, so it shows every change made to DataArray once notified.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
        private ArrayList<String> mDataList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView TXT;
            public MyViewHolder(View view) {
                super(view);

                TXT = view.findViewById(R.id.TXT_Stories);

            }
        }

        public Myadapter(ArrayList<String> myDataList) {
            mDataList = myDataList;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_cell, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.TXT.setText(mDataList.get(position));
        }
        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }


}
