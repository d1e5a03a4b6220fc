/*
 * Shows a paged grid of user search results loaded from the server, using search parameters passed
 * in the "POSTData" intent extra as a flat key/value string. onCreate parses that string into a
 * map, builds the RecyclerView with its grid manager, adapter and scroll listener, then requests
 * page "1". LoadDataFromServer clears everything on page "1", appends rows from "Result",
 * accumulates the "ShowedIDsSorted" IDs and stores "NextNum" for the next request. flag_loading
 * gates paging: it is set before a paging request and cleared only when a response brings rows. A
 * local broadcast named "ActionFromProfile" lets another screen scroll this list or ask for more
 * rows, while the accumulated ID list is handed over through the MyProperties singleton.
 */
package com.dratebex.zawagapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.SearchModel;
import com.dratebex.zawagapp.View.MainUserCellData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends AppCompatActivity {
    /**
     * Extras of the launching intent; onCreate requires a "POSTData" string here, since a missing
     * key gives null and the following replace call throws.
     */
    public Bundle ReceivedExtra;
    private ConstraintLayout rl;
    private GeneralModel GenModelClass;
    private GeneralFunctions gnClass;
    private TextView emptyView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    LoadingAnimation LAC;
    private RelativeLayout BannerAddViewHolder;
    /**
     * Server-ordered user IDs accumulated across all loaded pages; replaced by a new list on page
     * "1" and published to MyProperties before a profile is opened.
     */
    public  ArrayList<Integer> ShowedIDsSorted = new ArrayList<>() ;
    private boolean FinshLoadFirstTime = false ;
    /**
     * Backing list handed by reference to the adapter, so it is only mutated in place and the
     * adapter is told through notifyDataSetChanged.
     */
    private ArrayList<MainUserCellData> DataArray = new ArrayList<>() ;
    /**
     * Page token for the next request, overwritten from the "NextNum" field of each successful
     * response; the first request uses "1".
     */
    private String NextNum = "1";
    boolean NoNeedForScroll = false ;
    boolean loadingData = true ;
    /**
     * Search parameters reused unchanged for every page and also read by the adapter for the "Ord"
     * key.
     */
    private HashMap<String,String> POSTData = new HashMap<>();

    /**
     * True while a paging request is outstanding; both the scroll listener and
     * ActionsFromProfileControllerGetMore check it so they don't send duplicate requests.
     */
    private Boolean flag_loading = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Registered here and unregistered in onDestroy, so messages are handled only while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("ActionFromProfile"));

        GenModelClass = new GeneralModel(SearchResult.this);
        // rl is assigned inside this call, which must come before the background colour is set on
        // it on the next line.
        LAC = LoadingAnimation.getInstance(rl = findViewById(R.id.SearchResultPAGE));
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));
        gnClass = new GeneralFunctions(this);
        gnClass.CustomToolBar(this ,getString(R.string.search_result));
        // The returned banner holder is later hidden or shown by the scroll listener.
        BannerAddViewHolder = gnClass.AddBannerAdMob(rl);
        gnClass.AddInterstitialAdMob();


        ReceivedExtra = getIntent().getExtras();

        String TheParams = ReceivedExtra.getString("POSTData");
        HashMap<String,String> MyHash = new HashMap<>();
        // Strips braces, splits pairs on commas and each pair on its first colon, then drops
        // quotes; for example {"Ord":"1","Age":"30"} becomes Ord=1 and Age=30. Values must contain
        // no commas or colons, and a pair without a colon throws ArrayIndexOutOfBoundsException.
        String[] TheParamsArr = TheParams.replace("}","").replace("{","").split(",");

        for (int i = 0 ; i < TheParamsArr.length  ; i++){
            String[] temp = TheParamsArr[i].split(":");
            MyHash.put(temp[0].replace("\"",""),temp[1].replace("\"",""));
        }
        POSTData = MyHash ;



        emptyView = findViewById(R.id.empty_SearchResult);
        mRecyclerView = findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView

        mRecyclerView.setHasFixedSize(true);

        // use a grid layout manager with one or two columns
        int blocksNumberinonecolumn = 1;
        // The dimension resource is read as a string; only the exact text "2.0" gives a two-column
        // grid, any other value keeps one column.
        String BlocksNumber = getResources().getString(R.dimen.blocksnumberinonecolumn);
        if (BlocksNumber.equals("2.0")){
            blocksNumberinonecolumn = 2;
        }
        mLayoutManager = new GridLayoutManager(this,blocksNumberinonecolumn);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new Myadapter(DataArray,
                new ClickListener() {

                    @Override
                    public void onPositionClicked(int position, int action) {
                        // Action codes come from MyViewHolder.onClick: 2 for the like button, 3
                        // for the message button, and 1 (the else branch) for the profile button.
                        if (action == 2){
                            // findViewByPosition returns a view only for a laid-out item; the
                            // tapped cell is on screen, so its Like button can be passed to
                            // LikeAction.
                            View ElementView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                            Button  LikeButton  = ElementView.findViewById(R.id.LikeButton_MainUserCell);
                            gnClass.LikeAction(LikeButton,DataArray.get(position).UserID);
                        }else if (action == 3) {
                            final Intent MSGView = new Intent(SearchResult.this, MSGView.class);
                            MSGView.putExtra("UserID", DataArray.get(position).UserID);
                            MSGView.putExtra("UserName", DataArray.get(position).TheUserName);
                            MSGView.putExtra("ComeFrom", "MainPage");
                            MSGView.putExtra("IsUserOnline", "0");
                            startActivity(MSGView);
                            gnClass.ShowAdInterstitial();
                        }else{
                            final Intent ProfileView = new Intent(SearchResult.this, Profile.class);
                            View ElementView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                            ImageView IMG = ElementView.findViewById(R.id.ProfileIMG_MainUserCell);
                            ProfileView.putExtra("CallFrom", "MainPage");
                            ProfileView.putExtra("Passed_ProfileIMG", DataArray.get(position).TheIMG);
                            ProfileView.putExtra("Passed_UserName", DataArray.get(position).TheUserName);
                            ProfileView.putExtra("UserID", DataArray.get(position).UserID);
                            // Publishes the IDs loaded so far to the MyProperties singleton before
                            // Profile starts.
                            MyProperties.getInstance().ShowedIDsSorted = ShowedIDsSorted ;
                            // Shared-element transition that pairs the cell's image with the name
                            // "ProfileIMG".
                            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(SearchResult.this, IMG, "ProfileIMG");
                            startActivity(ProfileView, compat.toBundle());
                            gnClass.ShowAdInterstitial();
                        }
                    }

                });


        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(ActionsForScroll);
        // Initial request for the first page; 0 means the ID list is not republished after
        // loading.
        LoadDataFromServer("1",0);

    }


    private RecyclerView.OnScrollListener ActionsForScroll = new  RecyclerView.OnScrollListener(){
        int visibleItemCount;
        int totalItemCount;
        int pastVisiblesItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) can trigger paging; upward scrolls leave the
            // banner state unchanged.
            if (dy > 0){
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!flag_loading){
                    // load the next page once the last item is reached
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount){
                        flag_loading = true ;
                        Log.v("MainPage","Last Item Wow !");
                        //Do pagination.. i.e. fetch new data
                        BannerAddViewHolder.setVisibility(View.GONE);
                        LoadDataFromServer(NextNum,1);
                    }else{
                        BannerAddViewHolder.setVisibility(View.VISIBLE);
                    }
                }

            }

        }
    };


    /**
     * The NextNum parameter shadows the field of the same name; the callback reads the parameter
     * to learn which page was requested and writes the field explicitly through SearchResult.this.
     */
    public void LoadDataFromServer(final String NextNum,int ActionFromProfile){
        emptyView.setVisibility(View.GONE);
        // Page "1" is a fresh search: it shows the full loader and clears the ID lists and rows;
        // later pages show the loader with its second flag set and keep existing rows.
        if (NextNum.equals("1")){
            LAC.LoadingShow(true,false);
            MyProperties.getInstance().ShowedIDsSorted = new ArrayList<>() ;
            ShowedIDsSorted = new ArrayList<>() ;
            // removeAll on the list itself empties it while keeping the same instance the adapter
            // holds.
            DataArray.removeAll(DataArray);
            mAdapter.notifyDataSetChanged();
        }else{
            LAC.LoadingShow(true,true);
        }

        SearchModel SearchModelClass = new SearchModel(this);
        SearchModelClass.GetSearchResult(POSTData, NextNum, new ServerCallback() {
            @Override
            public void onSuccess(String result ,JSONObject ServerResponse) {
                LAC.LoadingHide();
                // When KeepLoginedCheck returns false the screen either opens UpgradeMain, if the
                // response has a non-empty "NeedUpgrade", or closes itself; optString returns an
                // empty string, not null, for a missing key.
                if (!GenModelClass.KeepLoginedCheck(result, getParent(),ServerResponse) ) {
                    if (ServerResponse.optString("NeedUpgrade") != null && !ServerResponse.optString("NeedUpgrade").isEmpty() ){
                        Intent upgradeMain = new Intent(SearchResult.this, UpgradeMain.class);
                        startActivity(upgradeMain);
                    }else{
                        finish();
                    }
                    return;
                }
                try {
                    JSONArray MyDataObj = ServerResponse.getJSONArray("Result");
                    // getJSONArray throws JSONException if "ShowedIDsSorted" is missing, which
                    // jumps to the empty catch and skips the rest of the parsing, including the
                    // flag reset.
                    int ShowedIDsSortedSize = ServerResponse.getJSONArray("ShowedIDsSorted").length();
                    JSONArray ShowedIDsSortedInside = ServerResponse.getJSONArray("ShowedIDsSorted");
                    if (ShowedIDsSortedInside != null && ShowedIDsSortedSize > 0){
                        for (int k = 0 ; k < ShowedIDsSortedSize ; k++){
                            ShowedIDsSorted.add(ShowedIDsSortedInside.getInt(k)) ;
                        }
                    }


                    // "Ord" equal to "1" selects each row's "RegDate" field, otherwise
                    // "LastLogin"; the adapter picks the matching label with the same test.
                    String TimeDateLoginShow = "LastLogin";
                    if (POSTData.get("Ord") != null){
                        String POSTDataType = POSTData.get("Ord") ;
                        if (POSTDataType.equals("1")){
                            TimeDateLoginShow = "RegDate";
                        }
                    }

                    for (int i = 0; i < MyDataObj.length(); ++i) {
                        JSONObject rec = null;
                        rec = MyDataObj.getJSONObject(i);
                        MainUserCellData mybox = new MainUserCellData();
                        mybox.UserID = rec.optString("id");
                        mybox.TheIMG = rec.optString("ProfileImage");
                        mybox.TheLikeICON = rec.optString("InHisFav");
                        // Unlike optString, get throws JSONException when "Flag" is absent, ending
                        // the loop through the catch after earlier rows were added but before
                        // notifyDataSetChanged runs.
                        mybox.TheAge = rec.optString("Age") +" " + rec.get("Flag");
                        mybox.TheMarriageType = rec.optString("MarriageTypesWanted");
                        mybox.TheUserName = rec.optString("UserName");
                        mybox.TypeIcon = rec.optString("TypeIcon");
                        mybox.IsOnline = rec.optString("IsOnline");
                        mybox.Talkout =  rec.optJSONObject("TalkOut");
                        // Removes every parenthesised segment with a non-greedy match, so "3 days
                        // (Mon)" becomes "3 days ".
                        mybox.TimeLoginORReg = rec.optString(TimeDateLoginShow).replaceAll("\\(.*?\\)","");
                        mybox.SendPMIcon = rec.optString("SendPMIcon");
                        DataArray.add(mybox);
                    }
                    mAdapter.notifyDataSetChanged();
                    // A response without "NextNum" stores an empty string, which is then sent as
                    // the token on the next paging request.
                    SearchResult.this.NextNum = ServerResponse.optString("NextNum");

                    // Tests the requested page, not the new token, so the empty message can appear
                    // only after a fresh search.
                    if (NextNum.equals("1")){
                        if (DataArray.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    // An empty page leaves flag_loading true, so neither scrolling nor the
                    // broadcast triggers further requests after the results run out; a
                    // JSONException leaves it true as well.
                    if (MyDataObj.length()>0){
                        flag_loading = false;
                    }
                    // The scroll listener passes 1, so after each scrolled page the updated ID
                    // list is published again.
                    if (ActionFromProfile == 1){
                        MyProperties.getInstance().ShowedIDsSorted =  SearchResult.this.ShowedIDsSorted;
                    }

                } catch (JSONException ignored) {
                }

            }
        });
    }




    // Scroll the list to the given position if it is not fully visible
    public void ActionsFromProfileContoller(int position){
        // Positions from 0 up are valid adapter positions, but this check acts only on positions
        // above 0 and below the item count.
        if (position > 0 && position < mAdapter.getItemCount()){
            // Scrolls only when the item lies outside the fully visible range, placing it 20
            // pixels from the top.
            if (position < mLayoutManager.findFirstCompletelyVisibleItemPosition() || position > mLayoutManager.findLastCompletelyVisibleItemPosition()){
                mLayoutManager.scrollToPositionWithOffset(position, 20);
            }
        }
    }

    /**
     * Broadcast counterpart of the scroll listener's paging, guarded by the same flag; it passes
     * 0, so the ID list is not republished afterwards.
     */
    public void ActionsFromProfileControllerGetMore(){
        if (!flag_loading){
            flag_loading =true ;
            LoadDataFromServer(NextNum,0);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        Log.i("SearchResult" , "OnResume");
        // On return from other screens, GeneralFunctions refreshes the like and message icons of
        // the loaded rows from its cache.
        gnClass.SetLikeFromCache(DataArray,mLayoutManager,mRecyclerView);
        gnClass.SetSendICONFromCache(DataArray,mLayoutManager,mRecyclerView);
    }

    /**
     * The toolbar home arrow acts as back; true is returned for every item, so no other handler
     * sees the selection.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("msg");
            // "pos" is parsed as an integer only for the scroll message; "msg" must be present
            // because equals is called on it.
            String LastPosition = intent.getStringExtra("pos");
            if ( message.equals("ActionsFromProfileContoller")){
                ActionsFromProfileContoller(Integer.parseInt(LastPosition));
            }else if (message.equals("ActionsFromProfileControllerGetMore")){
                ActionsFromProfileControllerGetMore();
            }
            Log.d("receiver", "Got message: " + message + LastPosition);
        }
    };


    /**
     * Adapter over the shared DataArray that reports taps back through the ClickListener with an
     * action code.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder>{

        @Override
        public int getItemViewType(int position) {
            // Default man/woman images use main_user_cell (2), real photos main_user_cell2 (1)
            String TMPData = mDataList.get(position).TheIMG.toLowerCase();
            // The list holds lowercased image URLs. Since "woman.png" also contains "man.png", the
            // second test alone matches both default images; for example ".../Woman.png" gives
            // type 2 and a real photo URL gives type 1.
            if (TMPData.contains("woman.png") || TMPData.contains("man.png")){
                return 2;
            }else{
                return 1;
            }

        }
        private ArrayList<MainUserCellData> mDataList;
        private final ClickListener listener;
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Held weakly by each holder; the adapter's final listener field keeps a strong
             * reference for as long as the adapter exists.
             */
            private WeakReference<ClickListener> listenerRef;
            TextView Username;
            TextView MarrTypes;
            TextView Age;
            TextView IsOnline;
            TextView RegORLastLogin;
            Button LikeButton;
            Button SendPMButton;
            ImageView IMG;
            ImageView TypeIcon;
            ImageView ProfileIMGBlur;
            Button GoProfileBTN;
            TextView Talkout;

            public MyViewHolder(View v,ClickListener listener) {
                super(v);
                listenerRef = new WeakReference<>(listener);
                Username = v.findViewById(R.id.Username_MainUserCell);
                MarrTypes = v.findViewById(R.id.MarrTypes_MainUserCell);
                Age = v.findViewById(R.id.Age_MainUserCell);
                LikeButton = v.findViewById(R.id.LikeButton_MainUserCell);
                SendPMButton = v.findViewById(R.id.SendPMButton_MainUserCell);
                IMG = v.findViewById(R.id.ProfileIMG_MainUserCell);
                GoProfileBTN = v.findViewById(R.id.GoProfile_MainUserCell);
                Talkout = v.findViewById(R.id.Talkout_MainUserCell);
                TypeIcon = v.findViewById(R.id.TypeIcon_MainUserCell);
                IsOnline = v.findViewById(R.id.IsOnline_MainUserCell);
                ProfileIMGBlur = v.findViewById(R.id.ProfileIMGBlur_MainUserCell);
                RegORLastLogin = v.findViewById(R.id.RegORLastLogin_MainUserCell);

                LikeButton.setOnClickListener(this);
                SendPMButton.setOnClickListener(this);
                GoProfileBTN.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Returns early when gnClass.PreventDubelClick() reports true, so that tap does
                // nothing.
                if(gnClass.PreventDubelClick()){
                    return;
                }
                // Compares view IDs to map the tapped button to an action code; any view other
                // than Like or SendPM, in practice GoProfileBTN, maps to 1.
                if ( v.getId() == LikeButton.getId()){
                    listenerRef.get().onPositionClicked(getAdapterPosition(),2);
                }else if(v.getId() == SendPMButton.getId()) {
                    listenerRef.get().onPositionClicked(getAdapterPosition(),3);
                }else{
                    listenerRef.get().onPositionClicked(getAdapterPosition(),1);
                }
            }
        }
        public Myadapter(ArrayList<MainUserCellData> myDataset , ClickListener listener) {
            mDataList = myDataset;
            this.listener = listener;

        }

        @Override
        public Myadapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            // create a new view
            View LiView = null ;

            // Type 1 (real photo) inflates main_user_cell2; type 2 (default image) inflates
            // main_user_cell.
            if (viewType == 1){
                LiView = LayoutInflater.from(SearchResult.this).inflate(R.layout.main_user_cell2, parent, false);

            }else{
                LiView = LayoutInflater.from(SearchResult.this).inflate(R.layout.main_user_cell, parent, false);
            }

            MyViewHolder vh = new MyViewHolder(LiView,listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.Username.setText(mDataList.get(position).TheUserName);
            holder.MarrTypes.setText(mDataList.get(position).TheMarriageType);
            holder.Age.setText(mDataList.get(position).TheAge);
            String TimeDateLoginShow = "";
            // Only "1" means online and colours the label green; every other value, including
            // empty, sets black, which also resets recycled holders.
            if (mDataList.get(position).IsOnline.equals("1")){
                holder.IsOnline.setTextColor(Color.parseColor("#008000"));
            }else{
                holder.IsOnline.setTextColor(Color.parseColor("#000000"));
            }

            // The label is recomputed per bind from the same "Ord" rule that chose the date field
            // when the rows were parsed.
            TimeDateLoginShow = getString(R.string.last_visit);
            if (POSTData.get("Ord") != null){
                String POSTDataType = POSTData.get("Ord") ;
                if (POSTDataType.equals("1")){
                    TimeDateLoginShow = getString(R.string.reg_txt_n);
                }
            }

            holder.RegORLastLogin.setVisibility(View.VISIBLE);
            holder.RegORLastLogin.setText(TimeDateLoginShow + " " + mDataList.get(position).TimeLoginORReg);
            // The stored value is a hex code point; prefixing "&#x" and passing it through
            // Html.fromHtml turns, for example, "f10b" into the single character U+F10B.
            holder.LikeButton.setText(Html.fromHtml("&#x" + mDataList.get(position).TheLikeICON).toString());
            holder.SendPMButton.setText(Html.fromHtml("&#x" + mDataList.get(position).SendPMIcon).toString());
            gnClass.ProfileIMG(mDataList.get(position).TheIMG ,holder.IMG ,holder.ProfileIMGBlur);


            // Visibility is set in both branches because holders are recycled and may still carry
            // an earlier row's icon.
            if (!mDataList.get(position).TypeIcon.isEmpty()){
                holder.TypeIcon.setVisibility(View.VISIBLE);
                GlideApp
                        .with(SearchResult.this)
                        .load(mDataList.get(position).TypeIcon)
                        .centerInside()
                        .into(holder.TypeIcon);
            }else{
                holder.TypeIcon.setVisibility(View.GONE);
            }



            // optJSONObject stored null when "TalkOut" was missing or not an object, and such rows
            // hide the contact line.
            if (mDataList.get(position).Talkout != null  ){
                holder.Talkout.setVisibility(View.VISIBLE);
                System.out.println(mDataList.get(position).Talkout);
                String Email = "";
                String Mobile = "";
                String Facebook = "";
                String Twitter = "";
                String BBM = "";

                // Each contact flag equal to "1" contributes one symbol; the others stay empty,
                // while the separating spaces are always kept.
                if (mDataList.get(position).Talkout.optString("Email").equals("1")){
                    Email = "@";
                }

                if (mDataList.get(position).Talkout.optString("Mobile").equals("1")){
                    Mobile =  Html.fromHtml("&#xf10b").toString();
                }

                if (mDataList.get(position).Talkout.optString("Facebook").equals("1")){
                    Facebook = Html.fromHtml("&#xf082").toString();
                }

                if (mDataList.get(position).Talkout.optString("Twitter").equals("1")){
                    Twitter = Html.fromHtml("&#xf099").toString();

                }

                if (mDataList.get(position).Talkout.optString("BBM").equals("1")){
                    BBM = "BB";
                }


                System.out.println(mDataList.get(position).Talkout);
                // Joined in a fixed order (email, mobile, Facebook, Twitter, BBM), so with only
                // Email and BBM set the text is "@" and "BB" separated by four spaces.
                holder.Talkout.setText(Email + " " + Mobile + " " + Facebook + " " + Twitter + " " +BBM);
            }else{
                holder.Talkout.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // and strings follow the locale that helper chooses.
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }
}
