/*
 * Shows a scrolling grid of user cards fetched page by page from the server, with a right-side
 * drawer that picks which list to load. Each load goes through LoadDataFromServer: a first-page
 * load empties DataArray and the ID list and bumps a load counter, a paging load appends, and the
 * reply fills DataArray, which the adapter reads directly. Paging starts from the scroll listener
 * or from a local broadcast, and both share flag_loading so only one page request runs at a time.
 * Card clicks open the profile or message screens, and paging values and the sorted ID list are
 * shared through the MyProperties singleton.
 */
package com.dratebex.zawagapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.MainUserCellData;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPage extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mRecyclerView;
    private TextView emptyView;
    /**
     * Server-ordered user IDs for everything loaded since the last first-page load; each page
     * appends to it, and a first-page load replaces it with a new empty list.
     */
    public ArrayList <Integer> ShowedIDsSorted=new ArrayList<>();
    private GridLayoutManager mLayoutManager;
    private ImageView  ProfileIMGBlur;
    private RecyclerView.Adapter mAdapter;
    /**
     * The same list object is handed to the adapter in onViewCreated, so it must be changed in
     * place and followed by a notify call, never reassigned.
     */
    private ArrayList<MainUserCellData> DataArray=new ArrayList<>();
    private FrameLayout rl;
    private LoadingAnimation LAC;
    private  GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    private  InterstitialAd mInterstitialAd;
    private RelativeLayout BannerAddViewHolder;
    /**
     * Handles "ActionFromProfile" broadcasts while registered; the "msg" extra picks the action
     * and "pos" is parsed as an int only for the scroll-to-position action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("msg");
            String pos = intent.getStringExtra("pos");

            if (message.equals("ActionsFromProfileContoller")) {
                ActionsFromProfileContoller(Integer.parseInt(pos));
            } else if (message.equals("ActionsFromProfileControllerGetMore")) {
                ActionsFromProfileControllerGetMore();
            }else if(message.equals("MINMIZEAPP")) {
                // The back-style "MINMIZEAPP" message first closes an open right drawer; only when
                // it is already closed does the whole task move to the back.
                if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    mDrawerLayout.closeDrawers();
                }else {
                    getActivity().moveTaskToBack(true);
                }
            }
            Log.d("receiver", "Got message: " + message + pos);
        }
    };

    public MainPage() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainPage.
     */
    public static MainPage newInstance(String param1, String param2) {
        MainPage fragment = new MainPage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a Bundle both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }



    @Override
    public void onDestroy() {
        // Unregisters here as well, so the receiver does not outlive the fragment even if the
        // visibility hint never turned false.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_main_page, container, false);
        return view;
    }

    /**
     * Forwards to the host only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context _context) {
        System.out.println("onAttach");
        super.onAttach(_context);
        // gnClass is built here, so every later step that uses it, from onViewCreated to the click
        // handlers, relies on onAttach having run first.
        mContext = _context;
        gnClass = new GeneralFunctions(mContext);
        gnClass.SetContext(mContext);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attachment fail with a RuntimeException.
        if(_context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener) _context;
        }else {
            throw new RuntimeException(_context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context and listener here means code that still runs after detach finds
        // them null.
        mContext=null;
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getView().setBackgroundColor(getResources().getColor(R.color.MainPageBackground));
        // Captured as final so the click handlers below can vibrate on each press.
        final Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        rl=getView().findViewById(R.id.MainPage_Fragment);
        LAC= LoadingAnimation.getInstance(rl);
        GenModelClass=new GeneralModel(mContext);

        Button SearchBtn=getView().findViewById(R.id.SearchIcon_MainPage);
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // When gnClass.PreventDubelClick() returns true the press is ignored after the
                // vibration, so repeated taps open at most one search screen.
                if(gnClass.PreventDubelClick())return;
                Intent intent = new Intent(mContext, SearchFast.class);
                startActivity(intent);
            }
        });
        // The banner is placed inside rl, and the returned holder is kept because the scroll
        // listener hides and shows it during paging.
        BannerAddViewHolder=gnClass.AddBannerAdMob(rl);
        gnClass.AddInterstitialAdMob();
        // When the banner holder carries the "AA" tag, this button and the menu button below get a
        // 270-pixel bottom margin (setMargins takes pixels) while their other margins are kept.
        if(BannerAddViewHolder.getTag()=="AA") {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) SearchBtn.getLayoutParams();
            DisplayMetrics displayMetrics =  getContext().getResources().getDisplayMetrics();
            int bottomMargin =270;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            SearchBtn.setLayoutParams(params);
        }

        Button moreB=getView().findViewById(R.id.MenuBTN_MainPage);
        if(BannerAddViewHolder.getTag()=="AA") {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) moreB.getLayoutParams();
            int bottomMargin =270;
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            moreB.setLayoutParams(params);
        }

        moreB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                if(gnClass.PreventDubelClick())return;
                // Relies on PrepareRightMenu, called later in this method, having set
                // mDrawerLayout before any press can arrive.
                mDrawerLayout.openDrawer(Gravity.RIGHT);

            }
        });
        emptyView = view.findViewById(R.id.empty_MainPage);
        mRecyclerView = getView().findViewById(R.id.RecyclerView_MainPage);
        mRecyclerView.setHasFixedSize(true);

        // The column count comes from a dimension resource read as text: a value of "2.0" gives
        // two columns, any other value gives one.
        String rateLayoutFileInTheRecycle = mContext.getResources().getString(R.dimen.blocksnumberinonecolumn);
        int DefaultColumnNum=1;
        if(rateLayoutFileInTheRecycle.equals("2.0") ){
            DefaultColumnNum=2;
        }

        mLayoutManager = new GridLayoutManager(mContext, DefaultColumnNum);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter shares DataArray, so positions reported by clicks index straight into it;
        // action 2 is the like button, 3 the message button, anything else opens the profile.
        mAdapter = new Myadapter(DataArray, new ClickListener() {
            @Override
            public void onPositionClicked(int position,int action) {
                if(action==2){ // Like btn
                    // The row view is looked up by adapter position, so the like action works on
                    // the card currently laid out at that position.
                    Button LikeBTN= mRecyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.LikeButton_MainUserCell);
                    gnClass.LikeAction(LikeBTN,DataArray.get(position).UserID);
                }else if(action==3){// SendPM btn

                    vibe.vibrate(100);
                    Intent MSGView = new Intent(mContext, MSGView.class);
                    MSGView.putExtra("UserID",DataArray.get(position).UserID);
                    MSGView.putExtra("UserName",DataArray.get(position).TheUserName);
                    MSGView.putExtra("ComeFrom","MainPage");
                    MSGView.putExtra("IsUserOnline","0");
                    startActivity(MSGView);
                    // The interstitial ad is requested right after the message screen starts.
                    gnClass.ShowAdInterstitial();

                }
                else {
                    Intent intent = new Intent(mContext, Profile.class);
                    View sharedView = mRecyclerView.getLayoutManager().findViewByPosition(position);
                    // The profile screen opens with a shared-element transition on the card image,
                    // so nothing happens when the row at this position is not laid out.
                    if(sharedView == null){return;}
                    sharedView=sharedView.findViewById(R.id.ProfileIMG_MainUserCell);
                    intent.putExtra("CallFrom","MainPage");
                    intent.putExtra("Passed_ProfileIMG",DataArray.get(position).TheIMG);
                    intent.putExtra("Passed_UserName",DataArray.get(position).TheUserName);
                    intent.putExtra("UserID",DataArray.get(position).UserID);
                    // The current sorted ID list is published to the singleton just before the
                    // profile screen starts, so it holds the list as it is at click time.
                    MyProperties.getInstance().ShowedIDsSorted=ShowedIDsSorted;
                    ActivityOptionsCompat options =  ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            sharedView,
                            "ProfileIMG");
                    startActivity(intent, options.toBundle());
                    gnClass.ShowAdInterstitial();
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Scroll-driven paging is wired before the first load so that reaching the end of the
        // first page can request the next one.
        mRecyclerView.addOnScrollListener(ActionsForScroll);
        // Must run before anything touches mDrawerLayout, because this is where it is assigned.
        PrepareRightMenu();
        // The initial load uses list code "0", the same code the suggested-users menu item sends,
        // and stores it as the saved default.
        LoadDataFromServer("0","0",0);



        SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefresh_MainPage);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshAction();
                // The pull indicator is stopped at once; the loading animation started by
                // LoadDataFromServer shows progress instead.
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Clears the two per-page caches in the singleton and reloads the first page with code "-1",
     * which skips writing the saved default, so the list shown stays the one last chosen.
     */
    void RefreshAction(){
        System.out.println("RefreshAction");
        MyProperties.getInstance().NeedToRefreshForLikes_MainPage=new SparseArray();
        MyProperties.getInstance().NeedToRefreshFor_SendPMIDs=new SparseArray();
        LoadDataFromServer("-1","0",0);
    }
    /**
     * Sets the drawer reference and decides which optional menu items are shown from the server
     * config and the user's info, then maps each menu item to a list code.
     */
    private void PrepareRightMenu(){
        mDrawerLayout=getView().findViewById(R.id.drawer_layout);
        NavigationView navigationView = getView().findViewById(R.id.nav_view);
        try {
            // The first optional item is shown when MainPage_MysiarShowLink is "1", "2" or "3", or
            // the user's Sex is "1" or "2"; otherwise it is hidden.
            if(gnClass.Config().getString("MainPage_MysiarShowLink").equals("1") || gnClass.Config().getString("MainPage_MysiarShowLink").equals("2")
                    || gnClass.UserInfo().getString("Sex").equals("1") || gnClass.Config().getString("MainPage_MysiarShowLink").equals("3") ||
                    gnClass.UserInfo().getString("Sex").equals("2")
            ){
                navigationView.getMenu().findItem(R.id.Msyar_MenuMainPage).setVisible(true);
            }else {
                navigationView.getMenu().findItem(R.id.Msyar_MenuMainPage).setVisible(false);
            }

            if(gnClass.Config().getString("MainPage_T3ddShowLink").equals("1")  || gnClass.Config().getString("MainPage_T3ddShowLink").equals("2")
                    || gnClass.UserInfo().getString("Sex").equals("1") || gnClass.Config().getString("MainPage_T3ddShowLink").equals("3") ||
                    gnClass.UserInfo().getString("Sex").equals("2")
            ){
                navigationView.getMenu().findItem(R.id.T3dd_MenuMainPage).setVisible(true);
            }else {
                navigationView.getMenu().findItem(R.id.T3dd_MenuMainPage).setVisible(false);
            }

            // The TalkOut item needs both the ExtraModules TalkOut switch and
            // MainPage_TalkoutShowLink set to "1".
            if(gnClass.Config().getJSONObject("ExtraModules").getString("TalkOut").equals("1") && gnClass.Config().getString("MainPage_TalkoutShowLink").equals("1") ){
                navigationView.getMenu().findItem(R.id.TalkoutUsers_MenuMainPage).setVisible(true);
            }else {
                navigationView.getMenu().findItem(R.id.TalkoutUsers_MenuMainPage).setVisible(false);
            }
        } catch (JSONException e) {
            // A missing config or user key stops the checks at that point, leaving this and any
            // later items at their layout visibility.
            e.printStackTrace();
        }


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each item marks itself checked and closes the drawer before starting a fresh
                // first-page load with its list code, "0" through "7" in menu order.
                menuItem.setChecked(true);
                mDrawerLayout.closeDrawers();
                int id = menuItem.getItemId();
                if (id == R.id.SugUsers_MenuMainPage) {
                    LoadDataFromServer("0","0",0);
                } else if (id == R.id.NewUsers_MenuMainPage) {
                    LoadDataFromServer("1","0",0);
                } else if (id == R.id.NewusersFromCountry_MenuMainPage) {
                    LoadDataFromServer("2","0",0);
                } else if (id == R.id.LastUsers_MenuMainPage) {
                    LoadDataFromServer("3","0",0);
                }
                else if(id == R.id.LastUsersCountry_MenuMainPage){
                    LoadDataFromServer("4","0",0);
                }
                else if(id == R.id.Msyar_MenuMainPage){
                    LoadDataFromServer("5","0",0);

                }
                else if(id == R.id.T3dd_MenuMainPage){
                    LoadDataFromServer("6","0",0);
                }
                else if(id == R.id.TalkoutUsers_MenuMainPage){
                    LoadDataFromServer("7","0",0);
                }
                return true;
            }
        });
    }
    /**
     * True while a page request is pending; the scroll listener and
     * ActionsFromProfileControllerGetMore both check it so only one paging load is started at a
     * time.
     */
    private Boolean flag_loading = false;
    private int FirstPageLoads = 0;
    /**
     * MainPageDefault is the list code ("-1" keeps the saved one), Start is "0" for a first page
     * and "1" for the next page, and ActionFromProfile of 1 republishes the ID list when the reply
     * arrives.
     */
    public void LoadDataFromServer(String MainPageDefault,String Start,int ActionFromProfile){
        emptyView.setVisibility(View.GONE);
        // Every caller here passes the literal "0" for a first page, which takes this branch: the
        // counter rises and the list, IDs and paging values start over.
        if(Start=="0") {
            FirstPageLoads++;

            // Paging values start from "1" and "0" here; each successful reply overwrites them
            // with the server's IMGsFirst and Edge.
            MyProperties.getInstance().MainPage_IMGsFirst = "1";
            MyProperties.getInstance().MainPage_Edge = "0";
            // New lists are created rather than cleared, so any list earlier handed to
            // MyProperties keeps its old contents.
            MyProperties.getInstance().ShowedIDsSorted=new ArrayList<Integer>();
            ShowedIDsSorted= new ArrayList<Integer>();
            // Empties DataArray in place, keeping the adapter's reference to it valid.
            DataArray.removeAll(DataArray);
            mAdapter.notifyDataSetChanged();
            // A first page and a next page show the loading animation with different flag pairs.
            LAC.LoadingShow(true,false);
        }else {
            LAC.LoadingShow(false,true);
        }

        // Code "-1" leaves the saved default alone; any other code is written to preferences
        // before the request.
        if(MainPageDefault != "-1"){
            MyPreferenceManager.putString(mContext, "MainPage_Default", MainPageDefault);

        }
        // Captures the counter at request time; for example, the first load sets it to 1, picking
        // a menu item before that reply arrives raises it to 2, and the reply tagged 1 is then
        // dropped; a paging load does not change the counter, so it matches unless a first-page
        // load came after it.
        final int Load = FirstPageLoads;
        UsersModel _UsersModel = new UsersModel(getActivity());
        _UsersModel.MainPageUsers(new ServerCallback() {
            @Override
            public void onSuccess(String result, JSONObject jsonObj) {
                // A reply to a load that a later first-page load has replaced is dropped, so its
                // rows, IDs and paging values don't reach the new list.
                if(Load != FirstPageLoads) return;
                LAC.LoadingHide();
                // When the login check fails, the method returns before any parsing, so
                // flag_loading stays set.
                if (!GenModelClass.KeepLoginedCheck(result, getActivity(), jsonObj)) {
                    return;
                }
                // The socket connection is requested again on every accepted reply.
                Socketio.getInstance().ConnectSocketio(true);
                // A JSONException ends parsing quietly; rows already added stay in DataArray, but
                // the adapter is not notified.
                try {

                    MyProperties.getInstance().MainPage_IMGsFirst = jsonObj.getString("IMGsFirst");
                    MyProperties.getInstance().MainPage_Edge = jsonObj.getString("Edge");
                    JSONArray jsonArray = jsonObj.getJSONArray("Data");
                    int ShowedIDsSortedLenght= jsonObj.getJSONArray("ShowedIDsSorted").length();
                    JSONArray mArray = jsonObj.getJSONArray("ShowedIDsSorted");

                    // Each page's IDs are appended, so after two pages of 20 the list holds 40 IDs
                    // in server order.
                    if(mArray!=null && ShowedIDsSortedLenght>0) {
                        for (int i = 0; i < ShowedIDsSortedLenght; i++) {
                            ShowedIDsSorted.add(mArray.getInt(i));
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        MainUserCellData MUC= new MainUserCellData();
                        MUC.UserID=obj.optString("id");
                        MUC.TheIMG=obj.optString("ProfileImage");
                        MUC.TheLikeICON=obj.optString("InHisFav");
                        // Age and CountryID are joined with a space; for example, "30" and 5 give
                        // "30 5". A row without CountryID gives "30 ".
                        MUC.TheAge=obj.optString("Age") + " " + obj.optString("CountryID");
                        MUC.TheMarriageType=obj.optString("MarriageTypesWanted");
                        MUC.TheUserName=obj.optString("UserName");
                        MUC.TypeIcon=obj.optString("TypeIcon");
                        MUC.Talkout=obj.optJSONObject("Talkout");
                        MUC.SendPMIcon=obj.optString("SendPMIcon");

                        DataArray.add(MUC);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty message appears only for a first page that returns no rows; an
                    // empty next page shows nothing new.
                    if(Start.equals("0") && DataArray.isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // The paging flag is cleared only when the reply has rows, so after an empty
                    // page it stays set and scrolling starts no more requests until a later reply
                    // brings rows.
                    if (jsonArray.length() > 0) {
                        flag_loading = false;

                    }
                    if(ActionFromProfile==1){
                        MyProperties.getInstance().ShowedIDsSorted=ShowedIDsSorted;
                    }
                } catch (JSONException e) {}
            }
        });
    }
    /**
     * Scrolls the grid to a position sent from the profile screen, ignoring 0, negative values and
     * positions at or beyond the item count.
     */
    public void ActionsFromProfileContoller(int FinishID) {
        if (FinishID <= 0) {
            return;
        }
        if (FinishID >= mAdapter.getItemCount()) {
            return;
        }


        // Scrolls only when the item is not fully visible; for example, with positions 4 to 9
        // fully visible, position 12 is scrolled into place with a 20-pixel offset, while 6 causes
        // no scroll.
        if (FinishID < mLayoutManager.findFirstCompletelyVisibleItemPosition() || FinishID > mLayoutManager.findLastCompletelyVisibleItemPosition()) {
            mLayoutManager.scrollToPositionWithOffset(FinishID,20);
        }
    }
    public void ActionsFromProfileControllerGetMore() {
        // Uses the same flag as the scroll listener, so a broadcast and a scroll cannot both start
        // a next-page request.
        if (!flag_loading) {
            flag_loading = true;

            LoadDataFromServer("-1","1",0);

        }
    }
    private RecyclerView.OnScrollListener ActionsForScroll=new RecyclerView.OnScrollListener() {
        int visibleItemCount,totalItemCount,pastVisiblesItems;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolling can trigger paging.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!flag_loading) {
                    // Loads more once the last item is on screen; for example, 6 attached children
                    // starting at position 14 of 20 gives 14 + 6 = 20, which reaches the total.
                    if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount )) {
                        flag_loading = true;
                        Log.v("MainPage", "Last Item Wow !");
                        // The banner is hidden while a next page loads and shown again on later
                        // scrolls that do not reach the end.
                        BannerAddViewHolder.setVisibility(View.GONE);
                        LoadDataFromServer("-1","1",0);

                    }else {
                        BannerAddViewHolder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Binds each MainUserCellData to one of two card layouts and reports clicks as (position,
     * action) through the shared ClickListener.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {

        private ArrayList<MainUserCellData> mDataList;
        private final ClickListener listener;

        public Myadapter(ArrayList<MainUserCellData> mDataset, ClickListener listener) {
            mDataList=mDataset;
            this.listener = listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // View type 1 (a non-default image) uses main_user_cell2; type 2 uses main_user_cell.
            if (viewType == 1) {
                v = LayoutInflater.from(mContext).inflate(R.layout.main_user_cell2, parent, false);
            }else {
                v = LayoutInflater.from(mContext).inflate(R.layout.main_user_cell, parent, false);
            }

            MyViewHolder vh = new MyViewHolder(v,listener);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.Username.setText(mDataList.get(position).TheUserName);
            holder.MarrTypes.setText(mDataList.get(position).TheMarriageType);
            holder.Age.setText(mDataList.get(position).TheAge);
            // Online state and registration or last-login text are always hidden in this list.
            holder.IsOnline.setVisibility(View.GONE);
            holder.RegORLastLogin.setVisibility(View.GONE);
            // The server sends only the hex part of an HTML character reference; prefixing "&#x"
            // and decoding it with Html.fromHtml turns it into the single character shown on the
            // button.
            holder.LikeButton.setText(Html.fromHtml("&#x" + mDataList.get(position).TheLikeICON).toString());
            holder.SendPMButton.setText(Html.fromHtml("&#x" + mDataList.get(position).SendPMIcon).toString());

            gnClass.ProfileIMG(mDataList.get(position).TheIMG,holder.IMG,holder.ProfileIMGBlur);
            // optString returns an empty string for a missing key, so a row without a type icon
            // hides the image rather than loading nothing.
            if (!mDataList.get(position).TypeIcon.isEmpty()) {
                holder.TypeIcon.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(mDataList.get(position).TypeIcon)
                        .centerInside()
                        .into(holder.TypeIcon);

            } else holder.TypeIcon.setVisibility(View.GONE);


            // Talkout is null when the row has no object under that key, which hides the field.
            if(mDataList.get(position).Talkout!=null) {
                holder.Talkout.setVisibility(View.VISIBLE);
                String Icon1 = "";
                if (mDataList.get(position).Talkout.optString("Email").equals("1"))
                    Icon1 = "@";


                String Icon2 = "";
                if (mDataList.get(position).Talkout.optString("Mobile").equals("1"))
                    Icon2 = Html.fromHtml("&#xf10b").toString();

                String Icon3 = "";
                if (mDataList.get(position).Talkout.optString("Facebook").equals("1"))
                    Icon3 = Html.fromHtml("&#xf082").toString();

                String Icon4 = "";
                if (mDataList.get(position).Talkout.optString("Twitter").equals("1"))
                    Icon4 = Html.fromHtml("&#xf099").toString();


                String Icon5 = "";
                if (mDataList.get(position).Talkout.optString("BBM").equals("1"))
                    Icon5 = "BB";
                // The five parts are always joined with single spaces, even when empty; for
                // example, only the first and fourth flags set gives "@", three spaces, the fourth
                // glyph and a trailing space.
                holder.Talkout.setText(Icon1+" "+Icon2+" "+Icon3+" "+Icon4+" "+Icon5);
            }else holder.Talkout.setVisibility(View.GONE);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataList.size();
        }
        @Override
        public int getItemViewType(int position) {
            // default avatars (man.png / woman.png) use the other cell layout
            String TheImage=mDataList.get(position).TheIMG.toLowerCase();
            // Any image path containing "man.png", in any letter case, counts as a default avatar
            // and gets view type 2.
            if (TheImage.contains("woman.png") || TheImage.contains("man.png")){
                return 2;
            }else return 1;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView Username,MarrTypes,Age,IsOnline,Talkout,RegORLastLogin;
            Button LikeButton,SendPMButton,GoProfileBTN;
            ImageView IMG,TypeIcon,ProfileIMGBlur;


            /**
             * Held weakly; it stays reachable while the adapter lives, because the adapter's
             * listener field keeps a strong reference.
             */
            private WeakReference<ClickListener> listenerRef;

            public MyViewHolder(View v, ClickListener listener) {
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
                TypeIcon=v.findViewById(R.id.TypeIcon_MainUserCell);
                IsOnline=v.findViewById(R.id.IsOnline_MainUserCell);
                RegORLastLogin=v.findViewById(R.id.RegORLastLogin_MainUserCell);
                ProfileIMGBlur=v.findViewById(R.id.ProfileIMGBlur_MainUserCell);


                // Only these three buttons report clicks; a tap elsewhere on the card does
                // nothing.
                LikeButton.setOnClickListener(this);
                SendPMButton.setOnClickListener(this);
                GoProfileBTN.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                // Views are matched by ID: the like button reports action 2, the message button 3,
                // and the go-to-profile button falls through to 1.
                if(v.getId() == LikeButton.getId()){
                    listenerRef.get().onPositionClicked(getAdapterPosition(),2);
                }else if(v.getId() == SendPMButton.getId()){
                    listenerRef.get().onPositionClicked(getAdapterPosition(),3);
                }else listenerRef.get().onPositionClicked(getAdapterPosition(),1);


            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainPage", "OnResume");
        // Each time the page resumes, the row list, layout manager and grid are handed to gnClass
        // for the like and send-message caches.
        gnClass.SetLikeFromCache(DataArray,mLayoutManager,mRecyclerView);
        gnClass.SetSendICONFromCache(DataArray,mLayoutManager,mRecyclerView);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Receiver registration follows visibility, so broadcasts are handled only while this page
        // is shown. The pager may set the hint before it adds the page, while getActivity() is
        // still null, so the application context reaches the broadcast manager.
        if (isVisibleToUser) {
            System.out.println("MainPage setUserVisibleHint Visible");
                LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mMessageReceiver,new IntentFilter("ActionFromProfile"));

        } else {
            System.out.println("MainPage setUserVisibleHint not Visible");

                LocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mMessageReceiver);

        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
