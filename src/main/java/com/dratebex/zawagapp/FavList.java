/*
 * Shows one server-side member list, chosen by Job, as a paged grid of user cards with like,
 * message and profile actions, pull-to-refresh and infinite scrolling. LoadDataFromServer is the
 * single entry point for data. Page "1" clears the shared DataArray and bumps a load counter so
 * that replies to older loads are dropped; any other page token appends rows. Scrolling, the
 * refresh gesture, onResume and local broadcasts all call it, and flag_loading keeps more than one
 * next-page request from starting. The inner adapter renders DataArray and sends button taps back
 * through a ClickListener that starts the like, message or profile action.
 */
package com.dratebex.zawagapp;

import android.app.Activity;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.View.MainUserCellData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose list state lives in its fields, so the adapter, scroll listener and broadcast
 * receiver all work on the same DataArray, NextNum and flags.
 */
public class FavList extends Fragment {
    private static final String TAG ="FavList" ;
    private Context mContext ;
    /**
     * The system uses this constructor when it recreates the fragment, and onCreate then restores
     * Job from the arguments bundle.
     */
    public FavList() {
        // Required empty public constructor
    }
    /**
     * Job is kept in the arguments too, so a fragment the system recreates through the empty
     * constructor reads it back in onCreate.
     */
    public FavList(String job) {
        this.Job = job ;
        setArguments(new Bundle());
        getArguments().putString("Job", job);
    }
    /**
     * Equivalent to calling the one-argument constructor; kept as the factory entry point.
     */
    public static FavList newInstance(String job) {
        FavList fragment = new FavList(job);
        return fragment;
    }
    private LoadingAnimation LAC ;
    private GeneralFunctions gnClass ;
    private GeneralModel GenModelClass ;
    private boolean FinshLoadFirstTime =false ;
    /**
     * This exact list object is handed to Myadapter, so it must be changed in place (add,
     * removeAll) and never reassigned, or the adapter would keep rendering the old list.
     */
    private ArrayList<MainUserCellData> DataArray =  new ArrayList<>();
    private ConstraintLayout rl ;
    private RecyclerView mRecyclerView;
    private TextView emptyView ;
    private RecyclerView.Adapter mAdapter;
    /**
     * Page token for the next request. "1" means the first page; after each successful reply it is
     * replaced with the reply's NextNum value.
     */
    private String NextNum="1" ;
    private String Job="1" ;
    public Bundle ReceivedExtra ;
    private GridLayoutManager mLayoutManager ;
    private HashMap<String,String> POSTData = new HashMap<>();
    private RelativeLayout BannerAddViewHolder ;
    /**
     * True while a next-page request is pending. It is cleared only when a reply brings at least
     * one row, so after an empty page no further next-page requests start.
     */
    private Boolean flag_loading = false ;
    private int FragmentPosition = 0 ;
    /**
     * Set before opening a message or profile screen so that the next onResume skips one reload
     * and the scroll position survives the round trip.
     */
    private boolean StopRefreshForAWhile = false ;
    /**
     * Generation counter for first-page loads; each callback compares its captured value with it
     * to find out whether it is stale.
     */
    private int FirstPageLoads = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the field's default of "1" when the arguments carry no Job.
        if (getArguments() != null) Job = getArguments().getString("Job", Job);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_fav_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context ;
        // The helper is built here and again in onViewCreated, so the one used by the adapter and
        // callbacks is the later instance.
        gnClass = new GeneralFunctions(mContext);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        GenModelClass = new GeneralModel(mContext);

        rl = view.findViewById(R.id.FavListConstraint);
        rl.setBackgroundColor(getResources().getColor(R.color.MainPageBackground));

        {// Loading Animation
            LAC = LoadingAnimation.getInstance(rl);

        }// Loading Animation

        {// Initialization Ads
            gnClass = new GeneralFunctions(mContext);
            gnClass.AddInterstitialAdMob();
            BannerAddViewHolder = gnClass.AddBannerAdMob(rl);
        }// Initialization Ads

        mRecyclerView = view.findViewById(R.id.my_recycler_view2);
        emptyView = view.findViewById(R.id.empty_FavList);
        mRecyclerView.setHasFixedSize(true);
        // The dimension resource is read as a string, so the span count depends on its text: "2.0"
        // gives a two-column grid, and any other text gives one column.
        String Blocksnumberinonecolumn = this.getResources().getString(R.dimen.blocksnumberinonecolumn);
        int SpanCount = 1 ;
        if(Blocksnumberinonecolumn.equals("2.0")){SpanCount=2;}
        mLayoutManager = new GridLayoutManager(mContext, SpanCount);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // ViewID comes from MyViewHolder.onClick: 2 for the like button, 3 for the message button,
        // and 1 for the profile button, which falls to the last branch.
        mAdapter = new Myadapter(DataArray, new ClickListener() {
            @Override
            public void onPositionClicked(int position,int ViewID) {
                if(ViewID==2){// Like action
                    RecyclerView recyclerView = mRecyclerView;
                    // findViewByPosition only finds cells that are laid out; this works because a
                    // tapped cell is on screen.
                    Button LikeButton_obj = recyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.LikeButton_MainUserCell);
                    gnClass.LikeAction(LikeButton_obj,DataArray.get(position).UserID);
                }
                else if(ViewID==3){// SendPM action
                    StopRefreshForAWhile=true ;
                    Intent I = new Intent(mContext, MSGView.class);
                    I.putExtra("UserID",DataArray.get(position).UserID);
                    I.putExtra("UserName",DataArray.get(position).TheUserName);
                    I.putExtra("ComeFrom", "FavList");
                    I.putExtra("IsUserOnline", "0");
                    startActivity(I);
                    gnClass.ShowAdInterstitial();
                }
                else{// Profile action
                    StopRefreshForAWhile=true ;
                    Intent I = new Intent(mContext, Profile.class);
                    View ProfileIMG_obj = mRecyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.ProfileIMG_MainUserCell);
                    I.putExtra("CallFrom", "FavList");
                    I.putExtra("Passed_ProfileIMG", DataArray.get(position).TheIMG);
                    I.putExtra("Passed_UserName", DataArray.get(position).TheUserName);
                    I.putExtra("UserID", DataArray.get(position).UserID);
                    // Shared-element transition on the profile image under the name "ProfileIMG";
                    // the cast requires the fragment to be attached to an Activity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, ProfileIMG_obj, "ProfileIMG");
                    //Start the Intent
                    startActivity(I, options.toBundle());
                    gnClass.ShowAdInterstitial();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(ActionsForScroll);
        // Must run after the view exists, because onRefreshPrepre looks the refresh layout up
        // through getView().
        onRefreshPrepre();
    }
    /**
     * Scrolls only when the target row is not fully visible. For example, with rows 4 to 7 fully
     * shown, position 10 is scrolled to 20 px below the top. Position 0 and out-of-range indexes
     * are ignored.
     */
    public void ActionsFromProfileContoller(int position) {
        if (position > 0 && position < mAdapter.getItemCount()) {
            if (position < mLayoutManager.findFirstCompletelyVisibleItemPosition() || position > mLayoutManager.findLastCompletelyVisibleItemPosition()) {
                mLayoutManager.scrollToPositionWithOffset(position, 20);
            }
        }
    }
    /**
     * Same guard as the scroll listener, so a request from the profile screen cannot overlap a
     * scroll-triggered page load.
     */
    public void ActionsFromProfileControllerGetMore() {
        if(!flag_loading){
            flag_loading=true ;
            LoadDataFromServer(NextNum);
        }
    }
    /**
     * First-page calls reset the list, the shared ShowedIDsSorted and the empty view before
     * requesting; next-page calls keep the rows and show the loader in its other mode. The reply
     * is parsed into DataArray, and NextNum and flag_loading are updated from it.
     */
    public void LoadDataFromServer(final String NextNum) {
        emptyView.setVisibility(View.GONE);
        if(NextNum.equals("1")){
            FirstPageLoads++ ;
            LAC.LoadingShow(false,false);
            MyProperties.getInstance().ShowedIDsSorted=new ArrayList<>() ;
            // removeAll with the list itself empties it in place, which the shared-reference rule
            // above depends on.
            DataArray.removeAll(DataArray);
            mAdapter.notifyDataSetChanged();
        }else{
            LAC.LoadingShow(false,true);
        }

        // Snapshot of the generation. If another page-"1" load starts before this reply arrives,
        // FirstPageLoads moves on and the reply is ignored.
        final int Load = FirstPageLoads ;
        MyMenuModel MMenuModelClass = new MyMenuModel(mContext);
        MMenuModelClass.GetList(NextNum, Job,new ServerCallback() {
            @Override
            public void onSuccess(String response,JSONObject responseObject) {
                // A reply to a load that a later first-page load has replaced is dropped, so its
                // rows and NextNum don't reach the new list.
                if(Load != FirstPageLoads){return;}
                LAC.LoadingHide();

                // When this check returns false, no rows are parsed. The upgrade helper runs
                // instead and, if it returns false, the empty view shows a fixed message.
                // flag_loading stays as it was.
                if (!GenModelClass.KeepLoginedCheck(response, (Activity) mContext,responseObject,new Callable<Void>() {
                    @Override
                    public Void call() throws Exception{
                        return null;
                    }
                })) {
                    boolean NeedToUgrade = gnClass.UpgradeByAdsRewardedPointsForFragment((Activity) mContext,responseObject  );
                    if(!NeedToUgrade){ emptyView.setVisibility(View.VISIBLE);     emptyView.setText("هذه الميزة متاحة فقط بعد ترقية العضوية ، اولا قم بترقية عضويتك من نافذة حسابي وثم ترقية العضوية ");}
                    return;
                }

                try {
                    JSONArray arr = responseObject.getJSONArray("Result");


                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        MainUserCellData _FiveItems = new MainUserCellData();

                        _FiveItems.UserID=obj.optString("UserID") ;
                        _FiveItems.TheIMG=obj.optString("ProfileImage") ;
                        _FiveItems.TheLikeICON=obj.optString("InHisFav") ;
                        // Age and flag are joined with one space, e.g. "30" and "X" become "30 X".
                        _FiveItems.TheAge=obj.optString("Age") +" "+ obj.optString("Flag");
                        _FiveItems.TheMarriageType=obj.optString("MarriageTypesWanted") ;
                        _FiveItems.TheUserName=obj.optString("UserName") ;
                        _FiveItems.TypeIcon=obj.optString("TypeIcon") ;
                        _FiveItems.IsOnline=obj.optString("IsOnline") ;
                        _FiveItems.Talkout=obj.optJSONObject("TalkOut");
                        String ResultUnicode = obj.optString("LastLogin");
                        // Strips every parenthesised part, non-greedy so that each pair is removed
                        // on its own: "2 days (a) ago (b)" becomes "2 days  ago ".
                        ResultUnicode = ResultUnicode.replaceAll("\\(.*?\\)", "");
                        _FiveItems.TimeLoginORReg=ResultUnicode ;
                        _FiveItems.SendPMIcon=obj.optString("SendPMIcon") ;

                        DataArray.add(_FiveItems);
                    }

                    mAdapter.notifyDataSetChanged();
                    // Assigns the field through FavList.this because the parameter NextNum shadows
                    // it. The check below still reads the parameter, i.e. which page was
                    // requested.
                    FavList.this.NextNum=responseObject.optString("NextNum") ;

                    // The empty view appears only when a first-page request produced no rows; an
                    // empty later page leaves the existing rows shown.
                    if(NextNum.equals("1")&&DataArray.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Paging is re-enabled only when rows arrived. An empty reply leaves
                    // flag_loading true, which stops further scroll-triggered loads.
                    if(arr.length()>0){
                        flag_loading=false ;
                    }


                } catch (JSONException ee) {}
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();


        Log.i(TAG, "onPause");
        // Pairs with PrepareReceiver in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "OnResume");

        PrepareReceiver();
        // The receiver is registered before this early return, so broadcasts still arrive even
        // when the reload and icon syncing are skipped.
        if(!MyProperties.getInstance().ListMembersFragmentVisible){return;}
        if(!StopRefreshForAWhile){
            LoadDataFromServer("1");
        }
        else{
            StopRefreshForAWhile=false ;
        }
        // Reapplies like and message icon states cached by the helper, so changes made on other
        // screens show without a reload.
        gnClass.SetLikeFromCache(DataArray,mLayoutManager,mRecyclerView);
        gnClass.SetSendICONFromCache(DataArray,mLayoutManager,mRecyclerView);

    }
    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart"+Job);
    }
    private void PrepareReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("ActionFromProfile");
        filter.addAction("ActionFromParentFragment");
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mMessageReceiver, filter);
    }
    /**
     * "ActionFromProfile" carries a method name in msg and a row index as a decimal string in pos.
     * "ActionFromParentFragment" asks for a reload whose target in pos must be "FavList" or "All".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String msg = intent.getStringExtra("msg");
            String pos = intent.getStringExtra("pos");
            String action = intent.getAction();
            switch (action) {
                case "ActionFromProfile":
                    if(msg.equals("ActionsFromProfileContoller")){ActionsFromProfileContoller( Integer.parseInt(pos));}
                    if(msg.equals("ActionsFromProfileControllerGetMore")){ActionsFromProfileControllerGetMore();}
                    break;
                case "ActionFromParentFragment":
                    // The constants are on the left of equals, so a missing msg or pos simply does
                    // not match here.
                    if( "ReloadFromServer".equals(msg) && ("FavList".equals(pos) || "All".equals(pos))  ){
                        LoadDataFromServer("1");
                    }
                    break;
                default:
            }
        }
    };
    private void onRefreshPrepre() {
        final  SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefresh_FavList);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadDataFromServer("1") ;
                // The swipe spinner is hidden at once; progress is shown by the loading animation
                // started inside LoadDataFromServer.
                pullToRefresh.setRefreshing(false);
            }
        });
    }
    /**
     * Loads the next page once the visible window reaches the end, on downward scrolls only.
     * Example: 6 visible children starting at index 14 with 20 items gives 6 + 14 >= 20, so
     * NextNum is requested.
     */
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {

        int visibleItemCount, totalItemCount, pastVisiblesItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0){//check for scroll down
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount =  mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!flag_loading) {
                    if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        flag_loading=true ;
                        Log.v("FavList","Last Item Wow !");
                        LoadDataFromServer(NextNum);
                        // The banner is hidden while a next page loads and shown again on later
                        // downward scrolls that are not at the end.
                        BannerAddViewHolder.setVisibility(View.GONE);
                    }
                    else{
                        BannerAddViewHolder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    /**
     * Renders the shared DataArray; its two view types pick between two cell layouts through
     * getItemViewType.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView Username, MarrTypes, Age, RegORLastLogin ,Talkout, IsOnline;
            ImageView IMG, TypeIcon,ProfileIMGBlur;
            Button LikeButton, SendPMButton,GoProfileBTN;
            /**
             * Weak reference to the listener; the adapter's own final field keeps a strong
             * reference to the same listener.
             */
            private WeakReference<ClickListener> listenerRef;

            public MyViewHolder(View view, ClickListener listener) {
                super(view);
                listenerRef = new WeakReference<>(listener);
                Username = view.findViewById(R.id.Username_MainUserCell);
                MarrTypes = view.findViewById(R.id.MarrTypes_MainUserCell);
                Age = view.findViewById(R.id.Age_MainUserCell);
                LikeButton = view.findViewById(R.id.LikeButton_MainUserCell);
                SendPMButton = view.findViewById(R.id.SendPMButton_MainUserCell);
                IMG = view.findViewById(R.id.ProfileIMG_MainUserCell);
                GoProfileBTN = view.findViewById(R.id.GoProfile_MainUserCell);
                Talkout = view.findViewById(R.id.Talkout_MainUserCell);
                TypeIcon = view.findViewById(R.id.TypeIcon_MainUserCell);
                IsOnline = view.findViewById(R.id.IsOnline_MainUserCell);
                ProfileIMGBlur = view.findViewById(R.id.ProfileIMGBlur_MainUserCell);
                RegORLastLogin = view.findViewById(R.id.RegORLastLogin_MainUserCell);
                LikeButton.setOnClickListener(this);
                SendPMButton.setOnClickListener(this);
                GoProfileBTN.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The helper's double-tap guard drops repeated taps before any action is sent.
                if(gnClass.PreventDubelClick() ){return;}

                if (v.getId() == LikeButton.getId()) {
                    listenerRef.get().onPositionClicked(getAdapterPosition(), 2);
                }
                else if (v.getId() == SendPMButton.getId()) {
                    listenerRef.get().onPositionClicked(getAdapterPosition(), 3);
                }
                else {
                    listenerRef.get().onPositionClicked(getAdapterPosition(), 1);
                }
            }
        }

        private ArrayList<MainUserCellData> mDataList;
        private final ClickListener listener;

        public Myadapter(ArrayList<MainUserCellData> mDataList,
                         ClickListener listener) {
            this.mDataList=mDataList ;
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view ;
            // View type 1, a row whose image is not a default avatar, uses main_user_cell2; type 2
            // uses main_user_cell.
            if(viewType==1){
                view = LayoutInflater.from(mContext).inflate(R.layout.main_user_cell2, parent, false);
            }
            else{
                view = LayoutInflater.from(mContext).inflate(R.layout.main_user_cell, parent, false);
            }
            return new MyViewHolder(view, this.listener);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.Username.setText(mDataList.get(position).TheUserName) ;
            holder.MarrTypes.setText(mDataList.get(position).TheMarriageType) ;
            holder.Age.setText(mDataList.get(position).TheAge);

            // An IsOnline value of exactly "1" colours the status green; anything else, including
            // an empty value, colours it black.
            if(mDataList.get(position).IsOnline.equals("1")){
                holder.IsOnline.setTextColor(Color.parseColor("#008000"));
            }else{
                holder.IsOnline.setTextColor(Color.parseColor("#000000"));
            }

            holder.RegORLastLogin.setVisibility(View.VISIBLE);
            holder.RegORLastLogin.setText("أخر زيارة "+mDataList.get(position).TimeLoginORReg);


            // Builds a hex character reference from the server code and lets Html.fromHtml turn it
            // into the button's glyph text.
            holder.LikeButton.setText(Html.fromHtml("&#x"+ mDataList.get(position).TheLikeICON  ).toString());
            holder.SendPMButton.setText(Html.fromHtml("&#x"+ mDataList.get(position).SendPMIcon  ).toString());
            gnClass.ProfileIMG(mDataList.get(position).TheIMG, holder.IMG, holder.ProfileIMGBlur);

            // Empty TypeIcon hides the badge; otherwise Glide loads the URL, tied to this
            // fragment's lifecycle.
            if(!mDataList.get(position).TypeIcon.isEmpty()){
                holder.TypeIcon.setVisibility(View.VISIBLE);
                GlideApp.with(FavList.this).load(mDataList.get(position).TypeIcon).centerInside().into(holder.TypeIcon);
            }else{
                holder.TypeIcon.setVisibility(View.GONE);
            }


            // Each flag equal to "1" adds a marker and any other value adds an empty string. The
            // five parts are always joined with single spaces, so with only Email set the text is
            // "@" followed by four spaces.
            if (mDataList.get(position).Talkout != null) {
                holder.Talkout.setVisibility(View.VISIBLE);
                System.out.println(mDataList.get(position).Talkout);
                String EmailSet = mDataList.get(position).Talkout.optString("Email");
                String MobileSet = mDataList.get(position).Talkout.optString("Mobile");
                String FacebookSet = mDataList.get(position).Talkout.optString("Facebook");
                String TwitterSet = mDataList.get(position).Talkout.optString("Twitter");
                String BBMSet = mDataList.get(position).Talkout.optString("BBM");


                if (EmailSet.equals("1"))
                    EmailSet = "@";
                else
                    EmailSet = "";

                if (MobileSet.equals("1"))
                    MobileSet = Html.fromHtml("&#xf10b").toString();
                else
                    MobileSet = "";

                if (FacebookSet.equals("1"))
                    FacebookSet = Html.fromHtml("&#xf082").toString();
                else
                    FacebookSet = "";

                if (TwitterSet.equals("1"))
                    TwitterSet = Html.fromHtml("&#xf099").toString();
                else
                    TwitterSet = "";

                if (BBMSet.equals("1"))
                    BBMSet = "BB";
                else
                    BBMSet = "";

                System.out.println(mDataList.get(position).Talkout);
                holder.Talkout.setText(EmailSet + " " + MobileSet + " " + FacebookSet + " " + TwitterSet + " " + BBMSet);
            }
            else{
                holder.Talkout.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            // Reads the shared list's size directly, so notifyDataSetChanged after any change to
            // DataArray is enough to refresh the grid.
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The match is done on the lowercased URL, so "Woman.PNG" counts too; "woman.png" also
            // contains "man.png".
            String IMG_Str = mDataList.get(position).TheIMG.toLowerCase();
            if(IMG_Str.contains("woman.png")||IMG_Str.contains("man.png")){
                return 2; // default avatar image
            }
            else {
                return 1;
            }
        }

    } // Here Finish Adapter
}
