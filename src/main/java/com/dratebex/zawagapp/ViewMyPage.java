/*
 * Shows who visited the user's page: two counters (visits by users and by non-users) and a paged
 * list of visitors, loaded through MyMenuModel.ViewMyPage. ReloadData("1") clears the list and
 * loads the first page, and scrolling to the end calls ReloadData with the NextNum token from the
 * last reply. Pull-to-refresh, onResume and an "ActionFromParentFragment" / "ReloadFromServer"
 * local broadcast all restart at page 1. CheckIfRated runs before each load and on attach and
 * resume; when it returns true no data is requested and RateAndGain switches the parent to its
 * first tab and opens Rateus. The scroll listener and the reply handler share flag_loading,
 * NextNum and FirstPageLoads, and the broadcast receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.dratebex.zawagapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.ViewMyPageCellData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMyPage extends Fragment {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ConstraintLayout rl;
    private TextView emptyView;
    private LoadingAnimation LAC;
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    /**
     * Page token from the latest reply, passed to the next scroll-triggered ReloadData. It is null
     * until a reply has been handled.
     */
    private String NextNum;
    /**
     * Set to true when scrolling requests the next page, and set back to false only when a reply
     * brings at least one row. After an empty page, scrolling stops asking for more.
     */
    private Boolean flag_loading = false;
    private ArrayList<ViewMyPageCellData> DataArray = new ArrayList<>();
    private TextView NumVisitorsLabel;
    private TextView NumUsersLabel;
    private String TAG = "ViewMyPage";
    /**
     * Counts first-page loads. Each request captures the value so that its reply can tell whether
     * a newer first-page load has replaced it.
     */
    private int FirstPageLoads = 0;

    public static ViewMyPage newInstance(String param1) {
        ViewMyPage fragment = new ViewMyPage();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_view_my_page, container, false);
    }

    private RelativeLayout BannerAddViewHolder;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        gnClass = new GeneralFunctions(mContext);
        Log.i(TAG,"onAttach");

        /********************* Rate And Gain *********************/
        RateAndGain();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public  void onViewCreated(View view, Bundle savedInstanceState) {

    emptyView = view.findViewById(R.id.empty_ViewMyPage);

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Prepare ///////////////////////////////////
    GenModelClass = new GeneralModel(mContext);
    rl = view.findViewById(R.id.ViewMyPageConstrint);
    rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));
    // The loading overlay is bound to the page's root layout and is shown and hidden by ReloadData
    // and its reply.
    LAC = LoadingAnimation.getInstance(rl);
    NumVisitorsLabel = view.findViewById(R.id.NumVisitorsLabel);
    NumUsersLabel = view.findViewById(R.id.NumVisitors);


    /***************** Add Ads *****************/
    gnClass = new GeneralFunctions(mContext);
    // The returned banner holder is hidden and shown again by the scroll listener.
    BannerAddViewHolder = gnClass.AddBannerAdMob(rl);



    mRecyclerView = view.findViewById(R.id.viewmypage_recycler);

    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    mRecyclerView.setHasFixedSize(true);

    // use a linear layout manager
    mLayoutManager = new LinearLayoutManager(mContext);
    mRecyclerView.setLayoutManager(mLayoutManager);

    // specify an adapter
    mAdapter = new Myadapter(DataArray);
    mRecyclerView.setAdapter(mAdapter);

    // When user come to end of scroll
    mRecyclerView.addOnScrollListener(ActionsForScroll);

    // This needs getView(), which returns non-null only once the view has been created, as it has
    // here.
    onRefreshPrepre();

}





    void ReloadData( final String NextNum ){

        emptyView.setVisibility(View.GONE);

            // When the user must rate the app first, nothing is requested and the current rows and
            // loading state stay as they are.
            if ( CheckIfRated() ){
                System.out.print("Free and not rated");
                return;
            }

            // "1" means the first page: the counter goes up, the list is emptied and the full
            // loading view is shown. Any other token keeps the rows and calls LoadingShow with its
            // second argument true.
            if(NextNum.equals("1")) {
                FirstPageLoads++;
                LAC.LoadingShow(false, false);
                DataArray.removeAll(DataArray);
                mAdapter.notifyDataSetChanged();

            }else {
                LAC.LoadingShow(false, true);
            }

            System.out.println("NextNum " + NextNum);
            // For example, two quick page-1 reloads capture Load 1 and 2; when the first reply
            // arrives, FirstPageLoads is 2, so that reply is dropped.
            final int Load = FirstPageLoads;
            MyMenuModel menumModelClass;
            menumModelClass = new MyMenuModel(mContext);
            menumModelClass.ViewMyPage(NextNum, new ServerCallback() {
                @Override
                public void onSuccess(String myResult, JSONObject response) {

                    // A reply to a load that a later first-page load has replaced is dropped, so
                    // overlapping reloads don't both add their rows.
                    if (Load != FirstPageLoads) {
                        return;
                    }
                    LAC.LoadingHide();
                    /*************************** Start - Check if the user is Logined **********************************/
                    if (!GenModelClass.KeepLoginedCheck(myResult, (Activity) mContext, response, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            return null;
                        }
                    })) {
                        /* START - Check Upgrade By Ads */
                        if (!gnClass.UpgradeByAdsRewardedPointsForFragment((Activity) mContext, response)) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.this_option_for_upgraded_only);
                        }
                        /* END - Check Upgrade By Ads */
                        return;
                    } else {

                        System.out.println("DataArray 1111111111");
                        // "Row" holds the two visit counters, which are refreshed on every page
                        // reply.
                        JSONObject getRow = response.optJSONObject("Row");

                        NumUsersLabel.setText(getRow.optString("NumVisitsByUsers"));
                        NumVisitorsLabel.setText(getRow.optString("NumVisitsByNoneUsers"));

                        JSONArray ResultArray = null;
                        try {
                            // getJSONArray throws when "Result" is missing. The empty catch then
                            // leaves the rows, NextNum and flag_loading as they were.
                            ResultArray = response.getJSONArray("Result");

                            for (int i = 0; i < ResultArray.length(); i++) {

                                JSONObject key = ResultArray.getJSONObject(i);
                                ViewMyPageCellData ViewMyPage_data = new ViewMyPageCellData();
                                ViewMyPage_data.ID = key.optString("id");
                                ViewMyPage_data.TheUserName = key.optString("UserName");
                                ViewMyPage_data.VisitTimes = key.optString("Counts");
                                ViewMyPage_data.LastVisitTime = key.optString("LastVisit");

                                DataArray.add(ViewMyPage_data);
                            }

                            mAdapter.notifyDataSetChanged();
                            // This updates the field that the scroll listener reads. Inside this
                            // callback, NextNum without the prefix still means the requested page.
                            ViewMyPage.this.NextNum = response.optString("NextNum");

                            // This checks the parameter, so the empty message shows only when the
                            // first page came back with no rows.
                            if (NextNum.equals("1") && DataArray.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            if (ResultArray.length() > 0) {
                                flag_loading = false;
                            }
                        } catch (JSONException e) {
                        }
                    }
                    /*************************** End - Check if the user is Logined **********************************/
                }

            });
    }



    public void GoProfile(String UserID,String Username) {

        // Profile is opened with a caller tag, the visitor's name, an empty image and the
        // visitor's id.
        Intent myIntent = new Intent(mContext, Profile.class);
        myIntent.putExtra("CallFrom", "ViewMyPage");
        myIntent.putExtra("Passed_UserName", Username);
        myIntent.putExtra("Passed_ProfileIMG", "");
        myIntent.putExtra("UserID", UserID);
        startActivity(myIntent);
    }


    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {

        //##set up my file for data binding
        private ArrayList<ViewMyPageCellData> mDataList;
        public Myadapter(ArrayList<ViewMyPageCellData> myDataList) {
            mDataList = myDataList;

        }

        //#set up the way of who to create each cell
        @Override
        public Myadapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewmypage_cell, parent , false);
            final Myadapter.MyViewHolder myViewHolder = new Myadapter.MyViewHolder(v);
            return myViewHolder;
        }

        //#each cell which should be included
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView TheUserName;
            TextView VisitTimes;
            TextView LastVisitTime;
            ConstraintLayout ViewPageCellHolder;
            public MyViewHolder(View itemView) {
                super(itemView);
                TheUserName = itemView.findViewById(R.id.TheUserName_viewmypagecell);
                VisitTimes  = itemView.findViewById(R.id.VisitTimes_viewmypagecell);
                LastVisitTime      = itemView.findViewById(R.id.LastVisitTime_viewmypagecell);
                ViewPageCellHolder = itemView.findViewById(R.id.ViewPageCellHolder);
            }

        }

        //# for each cell assign values based on the previous class MyViewHolder
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            holder.TheUserName.setText(mDataList.get(position).TheUserName);
            holder.VisitTimes.setText(mDataList.get(position).VisitTimes );
            holder.LastVisitTime.setText(mDataList.get(position).LastVisitTime);


            // The listener is rebuilt on every bind, with the position captured for this row.
            holder.ViewPageCellHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* Ignore repeated clicks */
                    if(  gnClass.PreventDubelClick()){
                        return;
                    }
                    // The onResume that follows the return from Profile sees this flag and skips
                    // the page-1 reload, so the list keeps its rows.
                    StopRefreshForAWhile = true;
                    GoProfile(mDataList.get(position).ID, mDataList.get(position).TheUserName);
                }
            });


        }

        //# size
        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }


    private RecyclerView.OnScrollListener ActionsForScroll  = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can trigger paging.
            if (dy > 0) {
                //check for scroll down
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!flag_loading) {
                    // For example, 5 visible children with the first at position 15 and 20 items
                    // gives 20 >= 20, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        flag_loading = true;
                        Log.v("ViewMyPage", "Last Item Wow !");

                        ReloadData(NextNum);
                        // The banner is hidden while the next page is requested and shown again on
                        // a downward scroll that is not at the end.
                        BannerAddViewHolder.setVisibility(View.GONE);
                    }else{
                        BannerAddViewHolder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // These are fields of the anonymous listener, overwritten on each downward scroll.
        int visibleItemCount, totalItemCount, pastVisiblesItems;
    };


    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is registered only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        Log.i(TAG,"onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the visibility check, so broadcasts still arrive even
        // when that check returns early.
        PrepareReceiver();

        //If this container if not on the screen
        if(!MyProperties.getInstance().ListMembersFragmentVisible){
            return;
        }

        if(mContext!=null){

            /********************* Rate And Gain *********************/
            RateAndGain();
        }

        Log.i(TAG,"onResume");
        // The flag is used up by one resume; the next resume reloads again.
        if( !StopRefreshForAWhile )  {
            ReloadData("1");
        }else{
            StopRefreshForAWhile = false;
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String MethodToCall = intent.getStringExtra("msg");
            String ClassID = intent.getStringExtra("pos");

            switch ( intent.getAction() ) {
                case "ActionFromParentFragment":

                    // The constants are on the left of equals, so missing extras give false
                    // instead of throwing.
                    if( "ReloadFromServer".equals(MethodToCall) ) {
                        if( "ViewMyPage".equals(ClassID) || "All".equals(ClassID))   {
                            ReloadData("1");
                        }
                    }
                    break;

            }
        }
    };

    private boolean StopRefreshForAWhile = false;


    private void PrepareReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionFromParentFragment");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, filter);
    }

    private void onRefreshPrepre() {

        final SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefresh_ViewMyPage);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ReloadData("1");
                // The swipe indicator is cleared at once, not when the reply arrives; the
                // LoadingAnimation overlay shows progress instead.
                pullToRefresh.setRefreshing(false);
            }
        });

    }




    /* Start - Rate Us */
    boolean CheckIfRated(){

        /**** Store ****/
        String CheckStore = MyProperties.getInstance().Store;
        // Store "0" never requires rating, so loads go ahead.
        if(CheckStore.equals("0")){
            return false;
        }


        // A true result needs four things together: the user's type is in the listed types,
        // free-service rating is "1", the default user type's IsPaid is "0", and the stored rating
        // flag is "0".
        String UserTypeID = gnClass.UserInfo().optString("UserTypeID");
        String HasDoneRatingTheAPP = MyPreferenceManager.getString(mContext, "HasDoneRatingTheAPP");
        // An unset preference counts as not yet rated.
        if( HasDoneRatingTheAPP == null ){
            HasDoneRatingTheAPP = "0";
        }

        // Every id in the list must be followed by a comma, including the last one. For example,
        // "2,5," matches UserTypeID "5", but "2,5" and "2,15," do not.
        if( ("," + gnClass.Config().optString("ASKForRateForThisUsersTypes")).contains(","+UserTypeID+",") == true && gnClass.Config().optString("ASKForRateUsForFreeService").equals("1") && gnClass.UserTypeDefault().optString("IsPaid").equals("0") &&  HasDoneRatingTheAPP.equals("0")){
            // True means the user has to rate before the page loads; the name reads the other way.
            return true;
        }else{
            return false;
        }
    }

    void RateAndGain(){
        if (CheckIfRated()) {

            /********************* Switch the parent to the first tab *********************/
            Intent intent = new Intent("ActionsForListMemebersFreg");
            intent.putExtra("msg", "ChangeTab");
            intent.putExtra("pos", "0");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            System.out.print("RateAndGain called");

            Intent myIntent = new Intent(mContext, Rateus.class);
            // Rateus receives "ComeFrom" set to "1".
            myIntent.putExtra("ComeFrom","1");
            startActivity(myIntent);
        }

    }
    /* End - Rate Us */


}
