/*
 * Shows a paged list of banned users, loaded from the server through MyMenuModel.BannedUsers,
 * where each row offers a profile link and a delete button. onViewCreated builds the RecyclerView
 * with an adapter that holds the same DataArray object, so every load or removal changes that list
 * and then notifies the adapter. ReloadData("1") clears the list and starts again from the first
 * page. The scroll listener asks for the page named by the last reply's NextNum when the bottom is
 * reached, and flag_loading blocks more requests until a page with rows arrives. onResume
 * registers a local broadcast receiver and reloads the first page, and onPause unregisters the
 * receiver.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.BannedUsersCellData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannedUsers extends Fragment{

    private ConstraintLayout rl;
    private LoadingAnimation LAC;
    private TextView emptyView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set by the scroll listener before it requests a page, and cleared only when a reply carries
     * at least one row, so a page with no rows stops further paging.
     */
    private Boolean flag_loading = false;
    private Context mContext;
    private ArrayList<BannedUsersCellData> DataArray = new ArrayList<>();
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    /**
     * Page token from the latest successful list reply; it is sent back to get the next page and
     * is also sent with delete requests.
     */
    private String NextNum;
    private String TAG = "BannedUsers";
    /**
     * Set when a profile is opened, so the onResume that follows the return keeps the list as it
     * is; onResume then clears it.
     */
    private boolean StopRefreshForAWhile = false;
    /**
     * Counts first-page loads, and each reply is checked against the count taken when its request
     * was made. For example, two quick reloads raise it to 2, so the reply to the first one, which
     * took 1, is ignored.
     */
    private int FirstPageLoads = 0;

    /**
     * param1 is not used, and the fragment is returned without arguments.
     */
    public static BannedUsers newInstance(String param1) {
        BannedUsers fragment = new BannedUsers();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_banned_users, container,
                false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // onViewCreated builds gnClass again, so the instance made here only serves until the view
        // exists.
        gnClass = new GeneralFunctions(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mRecyclerView = view.findViewById(R.id.BannededUsers_recycler);
        mRecyclerView.setHasFixedSize(true);
        emptyView = view.findViewById(R.id.empty_BannedUsers);
        GenModelClass = new GeneralModel(mContext);
        gnClass = new GeneralFunctions(mContext);
        rl = view.findViewById(R.id.BannedUsersConstrint);
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));
        LAC = LoadingAnimation.getInstance(rl);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps this same list object, so the changes ReloadData and DeleteFromList
        // make to DataArray show up after notifyDataSetChanged.
        mAdapter = new Myadapter(DataArray);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(ActionsForScroll);

    }

    /**
     * The value "1" means the first page: the load count goes up and the list is emptied first.
     * Any other value appends the next page, using a different LoadingShow flag.
     */
    void ReloadData(String NextNum){

        emptyView.setVisibility(View.GONE);
        if(NextNum.equals("1")) {
            FirstPageLoads++;
            LAC.LoadingShow(false,false);
            // Emptying the list and notifying right away keeps the RecyclerView from binding
            // positions that no longer exist while the request is in progress.
            DataArray.removeAll(DataArray);
            mAdapter.notifyDataSetChanged();
        }else{
            LAC.LoadingShow(false,true);
        }

        final int Load = FirstPageLoads;
        MyMenuModel MenuModelClass = new MyMenuModel(mContext);
        MenuModelClass.BannedUsers(NextNum, "", new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject json) {

                // A reply to a load that a later first-page load has replaced is dropped.
                if(Load != FirstPageLoads) return;
                LAC.LoadingHide();
                // When KeepLoginedCheck rejects the reply, nothing is added. If
                // UpgradeByAdsRewardedPointsForFragment also returns false, the empty view shows a
                // fixed notice instead of the list.
                if(!GenModelClass.KeepLoginedCheck(result,getActivity(),json,()-> {return null;})){

                    if(!gnClass.UpgradeByAdsRewardedPointsForFragment((Activity)mContext,json)) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("هذه الميزة متاحة فقط بعد ترقية العضوية ، اولا قم بترقية عضويتك من نافذة حسابي وثم ترقية العضوية ");
                    }

                    return;
                }


                //======================

                json.optJSONObject("Row");
                try {

                    // Each element of Result becomes one row. ID and UserID both come from
                    // BandedID, and ID is the value that the profile and delete actions use.
                    JSONArray Result = json.getJSONArray("Result");
                    for (int x = 0; x < Result.length(); x++) {
                        final JSONObject data = Result.getJSONObject(x);

                        BannedUsersCellData Reps = new BannedUsersCellData();
                        Reps.ID = data.optString("BandedID");
                        Reps.UserName = data.optString("UserName");
                        Reps.UserID = data.optString("BandedID");
                        Reps.AddDate = data.optString("AddDate");

                        DataArray.add(Reps);
                    }

                    mAdapter.notifyDataSetChanged();
                    // The NextNum parameter hides the field, so the field is set through
                    // BannedUsers.this. The check on the next line still sees the page that was
                    // just requested.
                    BannedUsers.this.NextNum = json.optString("NextNum");
                    if(NextNum.equals("1") && DataArray.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // A reply with no rows leaves flag_loading set, so scrolling asks for nothing
                    // more until a first-page reload.
                    if(Result.length() > 0){
                        flag_loading = false;
                    }
                } catch (JSONException e) {

                }
            }
        });

    }

    /**
     * Opens the Profile activity for the given user, with CallFrom set to "ViewMyPage" and an
     * empty image value.
     */
    public void GoProfile(String UserID,String UserName) {
        Intent intent = new Intent(mContext, Profile.class);
        intent.putExtra("CallFrom", "ViewMyPage");
        intent.putExtra("Passed_UserName", UserName);
        intent.putExtra("Passed_ProfileIMG", "");
        intent.putExtra("UserID", UserID);
        startActivity(intent);
    }

    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {

        private ArrayList<BannedUsersCellData> mDataList;
        @Override
        public Myadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banneded_cell, parent, false);
            final MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        public Myadapter(ArrayList<BannedUsersCellData> itemsList) {
            mDataList = itemsList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView AddDate;
            Button DeleteBtn;
            Button GoProfileBtn;

            public MyViewHolder(View itemView) {
                super(itemView);
                AddDate = itemView.findViewById(R.id.AddDate_BannededCell);
                DeleteBtn = itemView.findViewById(R.id.DeleteBtn_BannededCell);
                GoProfileBtn = itemView.findViewById(R.id.UserName_BannededCell);
            }
        }

        /**
         * Both click listeners use the position given at bind time to find the row's ID and name.
         */
        @Override
        public void onBindViewHolder(Myadapter.MyViewHolder holder, final int position) {

            holder.AddDate.setText(mDataList.get(position).AddDate);
            holder.GoProfileBtn.setText(mDataList.get(position).UserName);

            holder.GoProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When PreventDubelClick returns true, the click is ignored.
                    if (gnClass.PreventDubelClick())  return;
                    // Set before the activity starts, so the onResume that runs on return sees it.
                    StopRefreshForAWhile = true;
                    GoProfile(mDataList.get(position).ID,mDataList.get(position).UserName);
                }
            });

            holder.DeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gnClass.PreventDubelClick())  return;
                    DeleteFromList(mDataList.get(position).ID,position);
                }

            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    /**
     * Sends the current NextNum and the row's BandID to the same BannedUsers call. When the reply
     * passes KeepLoginedCheck, only that row is removed from the list; the list is not reloaded.
     */
    private void DeleteFromList(String BandID,int index){
        LAC.LoadingShow(true,false);
        MyMenuModel MenuModelClass = new MyMenuModel(mContext);
        MenuModelClass.BannedUsers(NextNum, BandID, new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject json) {

                LAC.LoadingHide();
                if(!GenModelClass.KeepLoginedCheck(result,getActivity(),json)){
                    return;
                }

                // The row is removed by index, so index must still point to the same entry when
                // the reply arrives.
                DataArray.remove(index);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {

        int visibleItemCount,
                totalItemCount,
                pastVisiblesItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked, because a new page is needed only at the bottom.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!flag_loading) {
                    // For example, 8 visible items starting at position 12 out of 20 in total
                    // gives 8 + 12 >= 20, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        flag_loading = true;
                        Log.v("ViewMyPage", "Last Item Wow !");
                        ReloadData(NextNum);

                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only gets broadcasts while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        PrepareReceiver();
        // The receiver is registered before this check, so a broadcast can still reload the list
        // when ListMembersFragmentVisible is false.
        if(!MyProperties.getInstance().ListMembersFragmentVisible){
            return;
        }
        Log.i(TAG, "onResume");
        // A normal resume reloads the first page. A resume right after opening a profile only
        // clears the flag.
        if(!StopRefreshForAWhile){
            ReloadData("1");
        }else{
            StopRefreshForAWhile = false;
        }


    }

    private void PrepareReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionFromParentFragment");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Reacts to local broadcasts from the parent: a "msg" of "ReloadFromServer" with "pos" set to
     * "BannedUsers" or "All" reloads the first page. The equals calls are made on the string
     * literals, so missing extras simply match nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("msg");
            String pos = intent.getStringExtra("pos");
            String Action = intent.getAction();
            switch (Action) {
                case "ActionFromParentFragment" :
                    if("ReloadFromServer".equals(message) && ("BannedUsers".equals(pos) || "All".equals(pos))){
                        ReloadData("1");
                    }
                    break;

            }
        }
    };

}
