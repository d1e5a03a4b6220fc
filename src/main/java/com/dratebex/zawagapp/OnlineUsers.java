/*
 * A fragment that shows the users currently online as a grid of cards, with a top bar that shows
 * the online count and flags newly logged-in users. Data enters through public methods such as
 * ReloadDataFunc, DeleteUserFromChatList, MoveOnlineUserToTOP and
 * ClearNewChatsNumOnOnlineUsersTAB. Each of these edits DataArray and then notifies mAdapter,
 * which reads the same list object. Scrolling to the end asks the OnlineUsers_JS helper for more
 * rows, and flag_loading blocks repeat requests until ReloadDataFunc clears it. Alert sounds and
 * the top-bar highlight depend on mute preferences and on the visibility recorded in
 * setUserVisibleHint. onAttach must run before onViewCreated because mContext is needed to build
 * every helper.
 */
package com.dratebex.zawagapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.ClickListener;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.NodeJS.Chat.OnlineUsers_JS;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.View.OnlineUsersCellData;

import de.hdodenhof.circleimageview.CircleImageView;

import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUsers extends Fragment {


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the fragment arguments in onCreate and not read anywhere else in this class.
     */
    private String mParam1;
    private String mParam2;

    public RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    public GridLayoutManager mLayoutManager;
    private boolean loadingData;
    /**
     * Guards against repeated load-more requests: it is set to true when the end of the list is
     * reached, and it returns to false only inside ReloadDataFunc, after a batch has been added or
     * a duplicate single user has been rejected.
     */
    private Boolean flag_loading = false;  // to load more
    private boolean FirstApper=true;
    private Handler handler = new Handler();
    private ConstraintLayout rl;
    private RelativeLayout BannerAddViewHolder;
    private Context mContext;
    private boolean ViewCreated = false;
    private GeneralModel GenModelClass;
    private boolean MustFireFirstCall=false;

    // For Mute In Case the user Disable it
    private String MuteNewLoginSound ;
    private String MuteNewChatSound ;

    // TOP Cell In Normal Slide ONLINE USERS
    private ConstraintLayout TOPCellOnlineUsers;
    private TextView OnlineUsers_TXTTOP;
    private int CountMSG;
    private TextView OnlineUsers_NumOnline;
    public ImageView DownArrowOnlineUsers;
    private Button MoreOptionsBTN ;

    // in General Functions
    private GeneralFunctions gnClass;
    private LoadingAnimation LAC;
    /**
     * The adapter holds this same list object, so every change made here shows on screen only
     * after a call to mAdapter.notifyDataSetChanged().
     */
    public ArrayList<OnlineUsersCellData> DataArray = new ArrayList<OnlineUsersCellData>(); //Array for loading Data
    private Socket mSocket=null;
    private boolean AllOnlineUsersLoadedOnce=false;
    private OnlineUsers_JS OnlineUsers_JS=null;
    /**
     * While true, the next ReloadDataFunc call empties the list before it adds its batch. The flag
     * then drops to false, so later batches are appended.
     */
    public boolean RestOnlineUsers = true;
    private Ringtone mpSoundRecive,mpSoundNewUserLogin;
    /**
     * Row index of the user who most recently logged in, set by ShowNotificaionNewUserLogin. A
     * value of 0 doubles as "nothing pending", so a new user at row 0 never triggers a scroll.
     */
    private int PositionNewUserLogin=0;//Index for New User Login
    private String TAG = "OnlineUsers";
    private boolean IsVisibleOnlineUsers=false;
    /**
     * Set on the first setUserVisibleHint call, whichever value it carries. Until then, new-login
     * alerts are ignored entirely.
     */
    private boolean ShownOnceAtLeast=false; //When App Start Must be on Online Users Tab


    //________________________________________________
    //  LOADING MORE ITEM [ Scrolling ] ListenerStart
    //________________________________________________
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {
        //onScrolled() method is executed only when when the screen scrolls to up or down.
        //  So, you should set only some conditions inside this method.
        int pastVisiblesItems,totalItemCount;
        int visibleItemCount;

        // Only downward scrolls are checked. The end counts as reached when the visible count plus
        // the first visible index covers the total. For example, 6 visible rows starting at index
        // 14 out of 20 gives 6 + 14 >= 20, which hides the banner and requests more rows once.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Note that: dy indicates whether you scroll down or scroll up,
            // if the value of dy is positive, you scroll down.
            // Otherwise, if the valur of dy is negative, you scroll up.
            if (dy > 0) { //check for scroll down
                visibleItemCount = mLayoutManager.getChildCount(); //Number of visiable items now
                totalItemCount = mLayoutManager.getItemCount(); // Number of items we loaded to show
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition(); //Number of starting visiable index

                if (!flag_loading) { //First Enter will be false
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        flag_loading = true;
                        Log.v("OnlineUsers", "Last Item Wow !");
                        BannerAddViewHolder.setVisibility(View.GONE);//Hide Banner

                        Socketio_LoadMoreOnlineUsers();
                    } else {
                        BannerAddViewHolder.setVisibility(View.VISIBLE); //Show Banner
                    }
                }
            }
        }
    };//SetOnScroll Listener


    /**
     * Standard fragment factory: the two strings travel in the arguments Bundle, so they survive
     * when the system recreates the fragment, and onCreate reads them back.
     */
    public static OnlineUsers newInstance(String param1, String param2) {
        OnlineUsers fragment = new OnlineUsers();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OnlineUsers() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate OnlineUsers");

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Wires the views, helpers, grid and adapter in order. mContext comes from onAttach, and the
     * scroll listeners use mLayoutManager and BannerAddViewHolder, which are both assigned here
     * before any scroll can happen.
     */
    @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            System.out.println("onViewCreated  OnlineUSers");

        mRecyclerView = view.findViewById(R.id.OnlineUser_RecyclerView);
        //___________________
        // TOP Cell In Order
        TOPCellOnlineUsers = view.findViewById(R.id.TOPCellOnlineUsers);
        OnlineUsers_TXTTOP = view.findViewById(R.id.OnlineUsers_TXTTOP); // TXT Here
        OnlineUsers_NumOnline = view.findViewById(R.id.OnlineUsers_NumOnline); // Number Online
        DownArrowOnlineUsers = view.findViewById(R.id.DownArrowOnlineUsers); // Down Arrow
        MoreOptionsBTN = view.findViewById(R.id.MoreOptions_OnlineUsers); // More Option
        //_
        TOPCellOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "TOP Cell Clicked");
                RestNormalTOPCell();
                // Tapping the highlighted top bar restores its normal look. If a new-login row is
                // pending and not fully on screen, the grid scrolls so that row sits at the top;
                // afterwards the pending index is cleared.
                if(PositionNewUserLogin>0) {
                    // ScollToID
                    if (PositionNewUserLogin < mLayoutManager.findFirstCompletelyVisibleItemPosition() ||
                            PositionNewUserLogin > mLayoutManager.findLastCompletelyVisibleItemPosition()) {
                        // If Not Visible this user to start scroll to till see him
                        mLayoutManager.scrollToPositionWithOffset(PositionNewUserLogin, 0);
                    }
                }
                PositionNewUserLogin=0;// Reset
            }
        });
        MoreOptionsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMoreOptionsMenu();
            }
        });
        //_

        //___________________
        ViewCreated = true;
        // The model and function helpers need mContext, so this step only works after onAttach has
        // stored it.
        GenModelClass = new GeneralModel(mContext);
        gnClass= new GeneralFunctions(mContext);
        gnClass.SetContext(mContext);
        rl = getView().findViewById(R.id.OnlineUser_Fragmentconstraint);
        LAC = LoadingAnimation.getInstance(rl);

        mRecyclerView.setHasFixedSize(true);

        // The banner holder returned here is what both scroll listeners show and hide, so it must
        // exist before scrolling begins.
        BannerAddViewHolder = gnClass.AddBannerAdMob(rl);

        //_______________
        // Show Interstitial
        gnClass.AddInterstitialAdMob();

        //_______________
        //  Recycler View
        //_______________

        //Banner Show,Hide
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the list can no longer move down (direction 1), the banner is hidden so it
                // does not cover the last row. Otherwise it stays visible.
                if (!recyclerView.canScrollVertically(1)) {
                    // the recycle view is scrolled to bottom
                    BannerAddViewHolder.setVisibility(View.GONE);
                }
                else{
                    BannerAddViewHolder.setVisibility(View.VISIBLE);
                }
            }
        });

        // Number of columns
        int NumberViewType=1;
        // The dimension resource is read as text. If it reads "2.0" the grid gets two columns, and
        // any other value keeps one.
        if(mContext.getResources().getString(R.dimen.blocksnumberinonecolumn).equals("2.0")){
            NumberViewType=2;
        }

        mLayoutManager = new GridLayoutManager(mContext, NumberViewType);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives DataArray itself, not a copy. Clicks pass through
        // gnClass.PreventDubelClick first, so rapid repeat taps are dropped before any navigation
        // starts.
        mAdapter = new Myadapter(DataArray, new ClickListener() {
            @Override
            public void onPositionClicked(int position,int TypeClick) {
                // called when the item is clicked
                if (gnClass.PreventDubelClick()) {
                    return;
                }

                // Type 1 comes from tapping the profile picture and opens the profile. Any other
                // type, which the holder sends as 2 from the chat button, goes to GoChat.
                if(TypeClick==1) {//Image Click
                    // Transfer data to Profile
                    GoProfile(position);
                }
                else{ //Chat Click
                    GoChat(position);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(ActionsForScroll);

        // Sound When New Chat Message Arrives
        mpSoundRecive = RingtoneManager.getRingtone(mContext, Uri.parse( "android.resource://"+ mContext.getPackageName() + "/"+ R.raw.recivechat));
        //_ New Login Alert
        mpSoundNewUserLogin = RingtoneManager.getRingtone(mContext, Uri.parse( "android.resource://"+ mContext.getPackageName() + "/"+ R.raw.new_login));

        // Global Class For Socketio
        OnlineUsers_JS= new OnlineUsers_JS(mContext,this);

        // The two ringtones above load raw sound resources through android.resource URIs built
        // from the package name. The helper created just before is needed later by
        // Socketio_LoadMoreOnlineUsers.
        Socketio_CallAllOnlineUsers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_users, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Stores the context that all helpers, dialogs and intents in this class use. A host that does
     * not implement OnFragmentInteractionListener makes attachment fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Content[0] must be a JSONArray of user objects. SingleAdd true means one new user is being
     * added live; false means a page of users is arriving.
     */
    public void ReloadDataFunc(boolean SingleAdd,Object... Content) {
        Log.d("OnlineUsers", "ReloadDataFunc , SingleAdd "+SingleAdd);
        JSONArray OnlineUsersArray = (JSONArray) Content[0];

        // Reset the list once before the first batch
        if(RestOnlineUsers){
            RestOnlineUsers=false;
            DataArray.clear();
            mAdapter.notifyDataSetChanged();
        }

        JSONObject CUSER=null;
        try {
        CountMSG=0;
        Boolean Checked=false;
        for (int i = 0; i < OnlineUsersArray.length(); i++) {
            CUSER = OnlineUsersArray.getJSONObject(i);
            // When a single user's id is already in the list, the method returns at once. Later
            // entries in the same array are then skipped and no notify is issued, but flag_loading
            // is still cleared.
            if(SingleAdd){
                //If single user is added in a loop after rest the data
                // Will add duplicated data
                //_Loop Inside list to check for duplicated user
                int FieldArraySize=DataArray.size();
                for(int x=0;x<FieldArraySize;x++) {
                    if (DataArray.get(x).UserID.equals(CUSER.optString("id"))) {
                        Log.i(TAG, "User Already Added to list");
                        flag_loading=false;
                        return;
                    }
                }
            }else{
                // Check If Last time returned at least 1 to refresh data
                // But If the First user in the new list comes and already in the old list
                // i will stop creating new list because first person will add and duplicate the old list
                int FieldArraySize=DataArray.size();
                // Only the first entry of a batch is compared, because Checked blocks later
                // checks. If that id already exists, the old list is dropped so the batch replaces
                // it. For example, A,B with incoming A,C becomes A,C, while incoming C,D gives
                // A,B,C,D.
                if(FieldArraySize >0 && !Checked) {
                    Checked=true;
                    //_Loop Inside list to check for same first duplicated user
                    for (int x = 0; x < FieldArraySize; x++) {
                        if (DataArray.get(x).UserID.equals(CUSER.optString("id"))) {
                            //First user in the list the same in new list that will duplicate the old list
                            RestOnlineUsers = false;
                            DataArray.clear();
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            // Picks the JSON field that holds the marriage-type text for the current two-letter
            // language. English and French have their own fields, and every other language uses
            // the base field.
            String MarraigeTypesField="MarriageTypesWanted";
            if(MyProperties.getInstance().DefaultLang2Letter.contains("en")){
                MarraigeTypesField="MarriageTypesWantedEnglish";
            }
            else if(MyProperties.getInstance().DefaultLang2Letter.contains("fr")){
                MarraigeTypesField="MarriageTypesWantedFrench";
            }

            String CountryFlag = CUSER.optString("FlagISOCode"); //Country Code
            String TheCountryFlag = "\u2691"; // Default Flag
            try {
                /**
                 * To Calculate The Flag Emoji
                 * Ascii for A 65
                 * Ascii for Regional indicator A 127462
                 * */
                int charCode1 = Character.codePointAt(CountryFlag, 0) - 65 + 0x1F1E6;
                // Turns a two-letter ISO code into a flag emoji by shifting each uppercase letter
                // into the regional-indicator range. For "US": U is 85, and 85 - 65 + 0x1F1E6
                // gives 0x1F1FA; S is 83, which gives 0x1F1F8. A code shorter than two characters
                // throws, and the default flag is kept.
                int charCode2 = Character.codePointAt(CountryFlag, 1) - 65 + 0x1F1E6;

                TheCountryFlag = new String(Character.toChars(charCode1))+new String(Character.toChars(charCode2));
            }
            catch (Exception ex){}

            // A hard-coded fallback unit used when the fragment has no context. Otherwise the
            // localized string resource replaces it.
            String Years ="سنة";
            if (mContext != null) {
                Years =  mContext.getString(R.string.year);
            }

            OnlineUsersCellData mData = new OnlineUsersCellData();
            mData.UserID = CUSER.optString("id");
            mData.TheIMG = CUSER.optString("ProfileImage");
            mData.TheAge = CUSER.optString("AgeForAPI") + " "+Years;

            mData.TheMarriageType = CUSER.optString(MarraigeTypesField);
            mData.TheUserName = CUSER.optString("UserName");
            mData.VIPIcon=CUSER.optString("TypeIconForAPI");
            mData.NumNewMSGs = CUSER.optString("Count");
            // Stores the chat-permission code worked out from both users' data. GoChat later reads
            // this code to decide between showing a message and opening the chat.
            mData.AllowChat = AllowChatFix(CUSER);
            mData.CountryFlag = TheCountryFlag;

            DataArray.add(mData);
        }
            // A single notify for the whole batch. It runs only when no JSONException is raised,
            // since the catch below swallows the error silently.
            mAdapter.notifyDataSetChanged();
            flag_loading = false;
            //_


        }
        catch (JSONException e) {}
    }//ReloadDataFunnction

    /**
     * Returns a code that is checked in this order, first match wins: "4" if the listed user is an
     * admin, "3" if the current user's Status is not "1", "2" if the current user's type maps to 0
     * in UsersTypesForChat, "1" if the listed user's type maps to 0, and "0" otherwise.
     */
    private String AllowChatFix(JSONObject CUSER){
        String AllowChat="";
        if(CUSER.optString("IsAdmin").equals("1")){
            AllowChat = "4";
        }
        else if(!gnClass.UserInfo().optString("Status").equals("1")){
            AllowChat = "3";
        }
        else if(gnClass.UsersTypesForChat().optInt(gnClass.UserInfo().optString("UserTypeID"))==0){
            AllowChat = "2";
        }
        else if(gnClass.UsersTypesForChat().optInt(CUSER.optString("UserTypeID"))==0){
            AllowChat = "1";
        }
        else{
            AllowChat = "0";
        }

        return AllowChat;
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy OnlineUsers");
        super.onDestroy();
    }



    /**
     * Does nothing unless the position is inside the list. If the Chat entry under ExtraModules in
     * the config is not "1", it opens the profile instead. Codes "2", "3", "4" and "5" show an
     * explanatory dialog; any other code opens the chat screen.
     */
    public void GoChat(int position){
        // If Data Exist User can Click on Cell
        if (DataArray.size() >0 && position<DataArray.size()) {

            //Modules
            if(gnClass.Config().optJSONObject("ExtraModules").optString("Chat").equals("1")) {

                if(position<0 || position>=DataArray.size()){
                    return;
                }

                String TheMSG="";
                String AllowChat = DataArray.get(position).AllowChat;
                if(AllowChat.equals("2")){
                    TheMSG = getString(R.string.cannt_chat_need_upgrade);
                }
                else if(AllowChat.equals("4")){
                    TheMSG = getString(R.string.chat_cannot_be_with_admins);
                }
                else if(AllowChat.equals("5")){
                    TheMSG = getString(R.string.user_not_online_now);
                }
                else if(AllowChat.equals("3")) {
                    // A Status of "5" gets the complete-registration message, and the dialog then
                    // offers a button to the registration step. Any other inactive status gets the
                    // account-not-active message.
                    if(gnClass.UserInfo().optString("Status").equals("5")) {
                        TheMSG = getString(R.string.cannot_chat_need_complete_reg);
                    }
                    else{
                        TheMSG = getString(R.string.account_not_active_so_cannot_chat);
                    }
                }

                if(!TheMSG.isEmpty()) {

                    //___________________
                    //     Show Alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogCM);
                    TextView TxTView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null, false);
                    TxTView.setText(TheMSG);
                    builder.setView(TxTView);
                    builder.setTitle(R.string.clarification);
                    // Only code "2" gets an upgrade button, and only the incomplete-registration
                    // case gets a details button. Every dialog also has an OK button that just
                    // closes it.
                    if(AllowChat.equals("2")) {
                        builder.setPositiveButton(R.string.want_upgrade, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (gnClass.PreventDubelClick()) {
                                    return;
                                }

                                Intent intent = new Intent(mContext, UpgradeMain.class);
                                startActivity(intent);
                            }
                        });
                    }
                    else if(AllowChat.equals("3") && gnClass.UserInfo().optString("Status").equals("5")){
                        builder.setPositiveButton(R.string.complete_my_details, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (gnClass.PreventDubelClick()) {
                                    return;
                                }

                                Intent intent = new Intent(mContext, NStep2P1.class);
                                intent.putExtra("ComeFromStep1","1");
                                startActivity(intent);
                            }
                        });
                    }

                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();

                }
                else{
                    //Open Chat
                    //Transfer Data
                    Intent intent = new Intent(mContext, MSGView.class);
                    // The chat screen receives the user's id and name, and is told the user is
                    // online and that the call came from this list.
                    intent.putExtra("UserID",DataArray.get(position).UserID);
                    intent.putExtra("UserName",DataArray.get(position).TheUserName);
                    intent.putExtra("ComeFrom","OnlineUsers");
                    intent.putExtra("IsUserOnline","1");
                    startActivity(intent);

                    // Show Interstitial
                    gnClass.ShowAdInterstitial();
                    //_______________
                }//Start Chat
            }
            else{
                // Chat is turned off in the config, so a tap on the chat button opens the profile
                // instead.
                GoProfile(position);
            }
        }
    }

    /**
     * Needs the row's view on screen, because its profile image is the shared element for the
     * transition. When findViewByPosition returns null, for example for position -1 or a row that
     * has not been laid out, nothing happens.
     */
    private void GoProfile(int position){
        Intent intent = new Intent(mContext, Profile.class);

        if(mRecyclerView.getLayoutManager().findViewByPosition(position)==null){
            return;
        }

        View ProfileIMG = mRecyclerView.getLayoutManager().findViewByPosition(position).findViewById(R.id.ProfileIMG_OnlineUsersCell);
        intent.putExtra("CallFrom", "OnlineUsers");
        intent.putExtra("Passed_ProfileIMG", DataArray.get(position).TheIMG);
        intent.putExtra("Passed_UserName", DataArray.get(position).TheUserName);
        intent.putExtra("UserID", DataArray.get(position).UserID);
        // The transition name "ProfileIMG" must match the name used by the target screen for the
        // animation to link the two images.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), ProfileIMG, "ProfileIMG").toBundle());
        // Show Interstitial
        gnClass.ShowAdInterstitial();
    }

    @Override
    public void onPause() {
        Log.e("DEBUG", "OnPause of HomeFragment");
        super.onPause();

    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume of OnlineUsers ");
        super.onResume();
    }

    /**
     * Records whether this tab is showing. ShownOnceAtLeast becomes true on any call, even one
     * with false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        IsVisibleOnlineUsers = isVisibleToUser;
        ShownOnceAtLeast=true;

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;


    /**
     * Binds OnlineUsersCellData rows to the online_user_cell layout, reading the list object it
     * was given, which here is DataArray.
     */
    public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {

        private ArrayList<OnlineUsersCellData> mDataList;
        private final ClickListener listener;
        // Constructor of the class
        public Myadapter(ArrayList<OnlineUsersCellData> mDataList, ClickListener listener) {
            this.mDataList = mDataList;
            this.listener = listener;
        }

        // get the size of the list
        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        // specify the row layout file and click for each row
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_user_cell, parent, false);
            return new MyViewHolder(view, listener);
        }

        // load data in each row element
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            holder.Username.setText(mDataList.get(position).TheUserName);
            holder.TheAge.setText(mDataList.get(position).TheAge);
            holder.TheMarriageType.setText(mDataList.get(position).TheMarriageType);
            // An empty icon URL hides the view. The view is set back to VISIBLE whenever a URL
            // exists, because recycled holders may arrive hidden.
            if(!mDataList.get(position).VIPIcon.isEmpty()) {
                holder.VIPIcon.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(mDataList.get(position).VIPIcon)
                        .centerInside().into(holder.VIPIcon);
            }
            else {
                holder.VIPIcon.setVisibility(View.GONE);
            }

            // Country Flag
            holder.CountryFlag.setText(mDataList.get(position).CountryFlag);
            //



            gnClass.ProfileIMG(mDataList.get(position).TheIMG,holder.TheIMG);

            // A count of "0" or "" hides the unread badge. Clearing functions rely on this by
            // setting the count to "" so the badge stays hidden on the next bind.
            if(mDataList.get(position).NumNewMSGs.equals("0") || mDataList.get(position).NumNewMSGs.equals("")){
                holder.NumNewMSGs.setText("");
                holder.NumNewMSGs.setVisibility(View.GONE);
            }
            else{
                holder.NumNewMSGs.setText(mDataList.get(position).NumNewMSGs);
                holder.NumNewMSGs.setVisibility(View.VISIBLE);
            }

        }


        // This Class used for ClickListene for recyclerview and initalization items views
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            // init the item view's
            CircleImageView TheIMG;
            TextView TheAge;
            TextView TheMarriageType;
            TextView Username;
            TextView IsOnline; // Online
            ImageView VIPIcon;
            TextView NumNewMSGs;
            Button StartChat;
            TextView CountryFlag; // Country Flag

            // constructor of the class
            public MyViewHolder(View itemView, ClickListener listener) {
                super(itemView);

                Username = itemView.findViewById(R.id.Username_OnlineUsersCell);
                TheIMG = itemView.findViewById(R.id.ProfileIMG_OnlineUsersCell);
                TheAge = itemView.findViewById(R.id.Age_OnlineUsersCell);
                TheMarriageType = itemView.findViewById(R.id.MarrTypes_OnlineUsersCell);
                IsOnline = itemView.findViewById(R.id.IsOnline_OnlineUsersCell);
                VIPIcon = itemView.findViewById(R.id.IsOnline_VIPIcon);
                NumNewMSGs = itemView.findViewById(R.id.NumNewMSGs_OnlineUsersCell);
                StartChat = itemView.findViewById(R.id.StartChat_OnlineUsersCell);
                CountryFlag = itemView.findViewById(R.id.CountryFlag);

                // The adapter's final listener field keeps a strong reference, so get() returns
                // the listener for as long as the adapter lives.
                this.listenerRef = new WeakReference<>(listener); // To not cause Leak
                TheIMG.setOnClickListener(this); // Region Clicked
                StartChat.setOnClickListener(this); //Start Chat Clicked


            }

            WeakReference<ClickListener> listenerRef;

            // react for the click on each row element
            public void onClick(View view) {
                // Only the chat button and the profile image have this listener. The chat button
                // reports type 2 and any other source reports type 1, each with the holder's
                // current adapter position.
                if (view.getId() == StartChat.getId()) {
                    listenerRef.get().onPositionClicked(getAdapterPosition(), 2);
                    // go 2 Chat

                }
                else{
                        listenerRef.get().onPositionClicked(getAdapterPosition(), 1);
                        // go 2 Profile

                    }

            }
        }
    }


    /**
     * Restores the top bar to its normal state. It is called once at the end of onViewCreated.
     */
    public void Socketio_CallAllOnlineUsers(){
        Log.i("OnlineUsers","Socketio_CallAllOnlineUsers()");

        //_
        // Change For New start
        RestNormalTOPCell();
        //_
    }

    /**
     * Relies on OnlineUsers_JS having been created in onViewCreated, since the field starts as
     * null.
     */
    public void Socketio_LoadMoreOnlineUsers(){
        OnlineUsers_JS.LoadMoreOnlineUsers();
    }

    /**
     * Does nothing before the first visibility hint. The sound plays only while the tab is visible
     * and the MuteNewLoginSound preference is missing or empty. The bar highlight still applies
     * when the tab is hidden, so the user can see it on returning.
     */
    public void ShowNotificaionNewUserLogin(int position){
        if(!ShownOnceAtLeast){
            return;
        }
        if (IsVisibleOnlineUsers) {
            if(mContext==null || MyPreferenceManager.getString(mContext,"MuteNewLoginSound")==null ){
                mpSoundNewUserLogin.play();
            }
            else if(MyPreferenceManager.getString(mContext,"MuteNewLoginSound").isEmpty() ){
                mpSoundNewUserLogin.play();
            }
        }

        // If User Not in any Tab or Online Tab , User Should see indicator of last user enter
        // UpdatePosition here
        if(position==-1|| TOPCellOnlineUsers==null){
            return;
        }
        // Position -1 or a missing top bar skips the highlight. Otherwise the index is stored for
        // the top-bar tap, and the bar switches to alert colour, new-login text and a down arrow
        // in place of the count.
        PositionNewUserLogin=position;
        TOPCellOnlineUsers.setBackgroundColor(mContext.getResources().getColor(R.color.OnlineUsers_NewLoginUserAlert));
        OnlineUsers_TXTTOP.setText(R.string.user_enter_now);
        OnlineUsers_NumOnline.setVisibility(View.GONE);
        DownArrowOnlineUsers.setVisibility(View.VISIBLE);
    }


    /**
     * Each view is null-checked, so this is harmless before onViewCreated has found the views. The
     * background step is skipped when mContext is null.
     */
    public void RestNormalTOPCell(){

        if(mContext!=null) { //Not Selected During Activity Destroy
            TOPCellOnlineUsers.setBackground(ContextCompat.getDrawable(mContext, R.drawable.top_cell_fragment_bk));
        }

        if(OnlineUsers_TXTTOP!=null) {
            OnlineUsers_TXTTOP.setText(R.string.online_users);
        }

        if(OnlineUsers_NumOnline!=null) {
            OnlineUsers_NumOnline.setVisibility(View.VISIBLE);
        }

        if(DownArrowOnlineUsers!=null) {
            DownArrowOnlineUsers.setVisibility(View.GONE);
        }

    }

    /**
     * Posts to the UI thread, so callers may run on any thread, but mContext must be an Activity
     * for the cast to work. 0 shows an empty label, anything above 100000 (such as 250000) shows
     * "+100000", and 42 shows "42".
     */
    public void UpdateNumberOnline(int NUM) {
        System.out.println("UpdateNumberOnline");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "UpdateNumberOnline "+ NUM);
                if (NUM==0){
                    OnlineUsers_NumOnline.setText("");
                }
                else if(NUM>100000){
                    OnlineUsers_NumOnline.setText("+100000");
                }
                else {
                    OnlineUsers_NumOnline.setText(String.valueOf(NUM));
                }
            }
        });
    }

    public void UpdateOnlineUsersNumber(){
    }


    /**
     * Searches for the first row whose UserID matches. Index then equals that row's position, and
     * an unknown id leaves the list untouched.
     */
    public void DeleteUserFromChatList(String FriendID){
        Log.i(TAG,"DeleteUserFromChatList");
        //Loop for check for item ID
        int SzeOfList = DataArray.size();
        boolean DeleteIt=false;
        int Index=0;
        for(int i=0; i<SzeOfList;i++){
            if(DataArray.get(i).UserID.equals(FriendID)){
                Log.i(TAG,"Founded Index");
                DeleteIt=true;
                break;
            }
            Index=Index+1;
        }
        if(DeleteIt) {
            // Runs before the removal, so the index it receives still refers to the list as it
            // was.
            NotifiNewUserLoginHideAfterLogout(Index);
            Log.i(TAG, "Must Removed");
            DataArray.remove(Index);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks at the row after the removed one. If there is none, or that row has an empty id, the
     * top bar goes back to normal. For example, removing index 2 from a list of 3 makes the index
     * 3, which is >= 3, so the bar resets.
     */
    public void NotifiNewUserLoginHideAfterLogout(int Index){
        // No next user, or the next one has no ID: reset the top cell
        if(++Index>=DataArray.size() || DataArray.get(Index).UserID.isEmpty()) {
            RestNormalTOPCell();
        }
    }

    /**
     * Moves the matching user to the top and scrolls there. A user already at index 0 and an
     * unknown id both leave Index at 0, so both return early without a notify. Moving D in A,B,C,D
     * gives D,A,B,C.
     */
    public void MoveOnlineUserToTOP(String FriendID) {
        //Loop for check for item ID
        int SzeOfList = DataArray.size();
        boolean CanMove = false;
        int Index = 0; // Furthest Index
        for (int i = 0; i < SzeOfList; i++) {
            if (DataArray.get(i).UserID.equals(FriendID)) {
                Log.i(TAG, "Founded Index");
                CanMove = true;
                Index = i;
                break;
            }
        }
        if(Index<=0){
            return;
        }

        System.out.println("IndexPositionIndexPositionIndexPosition " + Index);
        OnlineUsersCellData MovedData = DataArray.get(Index);
        if (CanMove) {

            //_
            DataArray.remove(Index);
            DataArray.add(0, MovedData);
            //
            mRecyclerView.scrollToPosition(0);
            //_

        }

        //_
        mAdapter.notifyDataSetChanged();
        //_
    }


    /**
     * No sound plays for the sender whose conversation is open now. Otherwise it plays unless the
     * MuteNewChatSound preference holds a non-empty value.
     */
    public void StartBeep(int senderid){
        if(MyProperties.getInstance().MSGViewCurrentOpenUserID!=senderid){
            if (mContext == null || MyPreferenceManager.getString(mContext, "MuteNewChatSound") == null) {
                //Here Error Sometime Player not ready
                mpSoundRecive.play();
            } else if (MyPreferenceManager.getString(mContext, "MuteNewChatSound").isEmpty()) {
                //Here Error Sometime Player not ready
                mpSoundRecive.play();
            }
        }
    }

    /**
     * Has two modes. With ItIsBySUS false, FriendID is treated as a row position whose view is
     * edited directly, so that row must be on screen. With true, it is a user id that is searched
     * for.
     */
    public void ClearNewChatsNumOnOnlineUsersTAB(int FriendID,Boolean ItIsBySUS){
        if(DataArray.size() <=0){
            return;
        }

        if(!ItIsBySUS) {
            TextView TxtNum = mRecyclerView.getLayoutManager().findViewByPosition(FriendID).findViewById(R.id.NumNewMSGs_OnlineUsersCell);
            TxtNum.setText("");
            TxtNum.setVisibility(View.GONE);
            DataArray.get(FriendID).NumNewMSGs="";
            return; // SHOULD EXIT
        }

        //Loop for check for item ID
        int SzeOfList = DataArray.size();
        String FriendIDStirng=String.valueOf(FriendID);
        System.out.println("Should delete");
        for(int i=0; i<SzeOfList;i++){
            System.out.println("loop");
            if(FriendIDStirng.equals(DataArray.get(i).UserID)){
                System.out.println("found "+i);
                if(DataArray.get(i).NumNewMSGs.isEmpty()) {
                    return;
                }
                System.out.println("Minus found " + i);
                //_
                // View Condition
                if((i>=mLayoutManager.findFirstCompletelyVisibleItemPosition()) && i<=mLayoutManager.findLastCompletelyVisibleItemPosition()){
                    // A fully visible row is cleared through the position mode, which updates both
                    // the visible badge and the data.
                    ClearNewChatsNumOnOnlineUsersTAB(i,false);
                }
                else{ //Means Will Be invisible During Scroll , Clear it to Make New Mobility for new Count
                    // For a row that is off screen, clearing the data is enough, because
                    // onBindViewHolder hides an empty count when the row comes back into view.
                    DataArray.get(i).NumNewMSGs="";
                }
                break;
            }
        }
    }


    //___________
    //    MoreOptions
    private void ShowMoreOptionsMenu(){
        // Offers two toggles in one dialog: the positive button for the new-login sound and the
        // negative button for the new-message sound. Each label shows the action that pressing it
        // will perform.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogCM);
        TextView TxTView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null, false);
        TxTView.setText("");
        builder.setView(TxTView);
        builder.setTitle(R.string.more_options);

        String StopLoginSound = getString(R.string.stop_newlogin_sound);
        // A missing preference is treated like "", which means the sound is on. "1" means muted.
        // The value is saved in a field so the click handler toggles based on the state the dialog
        // showed.
        MuteNewLoginSound=MyPreferenceManager.getString(mContext,"MuteNewLoginSound");
        if(MuteNewLoginSound==null) {
            MuteNewLoginSound="";
        }
        if(!MuteNewLoginSound.isEmpty()){
            StopLoginSound =  getString(R.string.active_new_userlogin);
        }
        builder.setPositiveButton(StopLoginSound, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!MuteNewLoginSound.isEmpty()){
                    MyPreferenceManager.putString(mContext,"MuteNewLoginSound","");
                }
                else{
                    MyPreferenceManager.putString(mContext,"MuteNewLoginSound", "1");
                }
            }
        });

        String MuteSound = getString(R.string.mute_sound_newmsg);
        MuteNewChatSound=MyPreferenceManager.getString(mContext,"MuteNewChatSound");
        if(MuteNewChatSound==null) {
            MuteNewChatSound="";
        }
        if(!MuteNewChatSound.isEmpty()){
            MuteSound =  getString(R.string.unmute_newmsg_arrive);
        }
        builder.setNegativeButton(MuteSound, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Flips the stored state: muted goes back to "", and unmuted is saved as "1".
                // StartBeep reads this preference the next time a message arrives.
                if(!MuteNewChatSound.isEmpty()){
                    MyPreferenceManager.putString(mContext,"MuteNewChatSound","");
                }
                else{
                    MyPreferenceManager.putString(mContext,"MuteNewChatSound", "1");
                }
            }
        });

        // The neutral button only closes the dialog and changes no preference.
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}
