/*
 * Shows one member's profile in a scrolling table under a collapsing header that holds a blurred
 * photo and an image slider, and lets the viewer step to the previous or next member of the list
 * this screen was opened from. CreateIT drives each load. It works out the neighbouring IDs from
 * ShowedIDsSorted and serves the current profile from the shared TimedCache under keys "U_<id>"
 * when it can; otherwise it asks UsersModel for it and caches every "U_" entry of the reply.
 * ProcessData then fills the views, hides rows for empty fields and wires the buttons through
 * PrePareBTNSActions, setSliderViews and GoLeftRightButtons. IsReCall separates the first load,
 * which looks up views and attaches listeners, from arrow-driven reloads, which undo what the
 * previous member changed; IsLoadingNow keeps loads from overlapping.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.LibsG.GlideApp;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.LibsG.ProfileAlbum.GlideImageLoadingService;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideChangeListener;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class Profile extends AppCompatActivity  {

    /**
     * Stores the member now on screen, which the arrows may have changed since the intent was
     * built, so that onCreate can reopen the same member after the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("UserID",UserID);
        savedInstanceState.putString("Passed_ProfileIMG",Passed_ProfileIMG);
    }

    private TableLayout TableLayoutHolder;
    private CoordinatorLayout.LayoutParams lp;
    FloatingActionButton LeftButton;
    FloatingActionButton RightButton;
    /**
     * Window of member IDs around the current one, keyed "0" for previous, "1" for current, "2"
     * for next, and "3" and "4" for the two after that. CreateIT fills it, copies it to
     * GroupIDsOrginal, then strips each entry whose profile is already cached, so what it sends to
     * the server is only the IDs still to fetch.
     */
    HashMap<String, Integer> GroupIDs = new HashMap<>();
    /**
     * Copy of the window taken before cached IDs are stripped. The arrow listeners read keys "0"
     * and "2" from here, so a neighbour whose profile was already cached still gets a target.
     */
    HashMap<String, Integer> GroupIDsOrginal = new HashMap<>();
    Slider slider;
    private Vibrator vibe;
    private TimedCache mTimedCache;
    /**
     * Ordered member IDs that the arrows walk through. When the caller is the main page this is
     * the same list object held by MyProperties, so IDs that page appends later are seen here. For
     * any other caller it starts empty, and CreateIT hides both arrows.
     */
    public ArrayList<Integer> ShowedIDsSorted;
    String UserNameString;
    private ScrollView layoutADV;
    private LoadingAnimation LAC;
    private Button SendPMIcon_Small;
    private Button AddFavIcon_Small;
    private Button SendSMSIcon_Small;
    private Button ChatIcon_Small;
    private NestedScrollView ScrollHolder;
    private RelativeLayout BannerAddViewHolder;
    FrameLayout PrevUserFrame_Profile;
    FrameLayout NextUserFrame_Profile;
    private TableRow RegDateCell;
    private Button BlockThisUser;
    private Button AlertAboutUser;
    private TextView UsersMarriageTypes;
    private TextView Weight;
    private TextView HairColor;
    private TextView EyesColor;
    private TextView SkinColor;
    private TextView Health;
    private TextView DeenState;
    private TextView Prayer;
    private TextView TitleVeilOrLehya;
    private TextView Veil;
    private TextView Length;
    private TextView Qualification;
    private TextView WorkField;
    private TextView FinancialSituation;
    private TextView AnnualFinancial;
    private TextView TypeOFMarriage;
    private TextView MaritalStatus;
    private TextView NumberOFChildren;
    private TextView DoWantChildren;
    private TextView MoreAboutMe;
    private TextView MoreAboutOther;
    private TextView DeenValue;
    private TextView Smoking;
    private TableRow VeilLehyaCell;
    private TableRow SmokingCell;
    private TableRow Listening2MusicCell;
    private TableRow QualificationCell;
    private TableRow WorkFieldCell;
    private TableRow FinancialSituationCell;
    private TableRow AnnualFinancialCell;
    private TableRow MatStatus;
    private TableRow TypeOFMarriageCell;
    private TableRow MaritalStatusCell;
    private TableRow NumberOFChildrenCell;
    private TableRow DoWantChildrenCell;
    private TableRow HairColorCell;
    private TableRow HairTypeCell;
    private TableRow EyesColorCell;
    private TableRow SkinColorCell;
    private TableRow HealthCell;
    private TableRow DeenStateCell;
    private TableRow PrayerCell;
    private TableRow MoreAboutMeCell;
    private TableRow MoreAboutOtherCell;
    private TableRow TalkoutTitleSection;
    private TableRow TalkoutCellContainer;
    private LinearLayout TalkoutCell;
    private TextView CountryLabel;
    private TextView ViewForAgeCountry;
    private TextView Nationality;
    private TextView CityName;
    private TextView LastLogin;
    private TextView RegDate;
    private TextView Username;
    private TextView Age;
    private TableRow StudyWorkSection;
    private TableRow DeenSection;
    private TableRow MoreAboutMeSection;
    private TableRow MpreAboutOtherSection;
    private TextView OnlineOfflineIcon;
    private TableRow TypeICONRow;
    private ImageView TypeICON;
    /**
     * Name of the screen that opened this one. It decides whether ShowedIDsSorted is shared,
     * whether list broadcasts are sent, and what SendPMAction does.
     */
    private String CallFrom;
    private TableRow MarriageTypesWantedCell;
    Button UnKonwnCountryBTN;
    private TableRow NotKnownCountryCell;
    private int TakoutIconsHW;
    private AppBarLayout AppBarProfile;
    String UnKnownCountry = "";
    ImageView ProfileIMGFromSegue;
    String Passed_ProfileIMG;
    /**
     * Image string passed in by the caller. On the first load setSliderViews blurs the first slide
     * into the header only when this is empty.
     */
    private String CatchedIMG;
    /**
     * False during the first load from onCreate. Both arrow listeners set it to true before
     * reloading, and nothing here sets it back, so view lookups and listener setup run once per
     * activity.
     */
    boolean IsReCall = false;
    private TableRow FirstCell;
    private TextView ProfileIMGTXTNotAllowed;
    public Bundle ReceivedExtra;
    JSONObject TalkoutArrayToShow=null;
    private GeneralModel GenModelClass;
    /**
     * "1" when the profile's OnlineOffline is "1", otherwise "0". It is passed to the message
     * screen in SendPMAction.
     */
    String IsUserOnline="0";
    /**
     * Raw chat-permission code from the profile. The chat button turns "1" to "5" into an
     * explanation dialog; any other value lets the chat open.
     */
    String AllowChat="0";
    /**
     * Member on screen. It is set from the intent, replaced by the saved state on recreation, and
     * moved by the arrow listeners before each CreateIT.
     */
    Integer UserID = 0;
    private ImageView ProfileBKHead;
    private boolean ReloadTable = false;
    /**
     * Slide URLs for the current member: the profile image first when present, then the album
     * entries. The slider adapter reads this list live, and CreateIT clears it on each reload.
     */
    ArrayList<String> IMGsURLs = new ArrayList<>();
    private ImagePopup imagePopup;
    /**
     * Unblurred version of the header image, or the default icon bitmap. onBackPressed puts it
     * back into the header.
     */
    private Bitmap ProfileBKHeadBackUP;
    private String AdsPointsToShowTalkoutInfo = "";
    /**
     * Set when CreateIT starts a load and cleared when ProcessData finishes or a server reply
     * brings no profile. The arrows ignore taps while it is set.
     */
    private boolean IsLoadingNow =  false;
    /**
     * Each member shown in this screen, once, in first-seen order. onPause reports the whole list.
     */
    private ArrayList<Integer> UsersIDsIPassedBy = new ArrayList<>();
    GeneralFunctions gnClass;
    /**
     * True while the header has the short 230dp height. ProcessData uses it to switch to the 450dp
     * height once an album turns up.
     */
    private Boolean AppBarProfileHasMinizedHeigh = false;
    /**
     * Records that the country button already has its listener, so reloads for later members
     * attach it at most once.
     */
    private boolean UnKonwnCountryClickActionSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Runs right after setContentView because the overlay it may add goes into the activity's
        // content view.
        ActionsAfterOpenProfile5Times();
        gnClass = new GeneralFunctions(this);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //1. initialize the vibrator service
        CoordinatorLayout mainLayout = findViewById(R.id.ProfileCoordinatorLayout);
        // The loading animation is bound to this coordinator layout; LoadingShow and LoadingHide
        // in CreateIT work on it.
        LAC = LoadingAnimation.getInstance(mainLayout);
        // The dimension in pixels, as the LayoutParams of IMGTalkout take them. For example, 48dp at
        // density 2.0 is 96 px.
        TakoutIconsHW = (int) getResources().getDimension(R.dimen.ProfileTalkout_ICONs_MainProfilePage);
        RegDateCell = findViewById(R.id.Profile_RegDateRow);
        slider = findViewById(R.id.banner_slider1);
        // The slider library gets its image loader here, before setSliderViews gives the slider an
        // adapter.
        Slider.init(new GlideImageLoadingService(this));

        TableLayoutHolder = findViewById(R.id.maintable);
        GenModelClass = new GeneralModel(this);
        gnClass.SetContext(this);
        gnClass.AddInterstitialAdMob();
        mTimedCache = TimedCache.getInstance(50, 900000L);


        // The intent must carry the "UserID" and "CallFrom" extras, because methods are called on
        // them directly. An empty UserID leaves UserID at 0.
        ReceivedExtra  = getIntent().getExtras();
        if (!ReceivedExtra.getString("UserID").isEmpty()) {
            UserID = Integer.parseInt(ReceivedExtra.getString("UserID"));
        }
        // A recreated activity shows the user it showed last, which the arrows may have changed.
        if (savedInstanceState != null) {
            UserID = savedInstanceState.getInt("UserID", UserID);
        }
        CatchedIMG = (String) ReceivedExtra.get("Passed_ProfileIMG");
        CallFrom = ReceivedExtra.getString("CallFrom");
        // Only the main page shares its ordered ID list. Every other caller gets an empty list, so
        // no neighbours exist.
        if(CallFrom.equals("MainPage")){
            ShowedIDsSorted = MyProperties.getInstance().ShowedIDsSorted;
        }else{
            ShowedIDsSorted = new ArrayList<>();
        }

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Views must be bound here, before the scroll listener below and CreateIT use them. The
        // header's layout params, which ProfileIMGHeaderPrepare resizes, are also taken here.
        PrepareLink2XML();
        BannerAddViewHolder = gnClass.AddBannerAdMob(mainLayout);

        // Hides the ad banner while the content is scrolled fully to the bottom and shows it
        // anywhere else. Nothing happens if no banner was added.
        ScrollHolder.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (BannerAddViewHolder == null)
                    return;

                // Bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, content 2400 px tall in a 1600 px viewport is at the bottom
                // at scrollY 800.
                if (scrollY == ( v.getChildAt( 0 ).getMeasuredHeight() - v.getMeasuredHeight() )) {
                    // scroll view is at bottom
                    Log.i("IS","BOTTOM SCROLL");
                    BannerAddViewHolder.setVisibility(View.GONE);
                } else {
                    BannerAddViewHolder.setVisibility(View.VISIBLE);
                }
            }
        });

        // On recreation the name passed by the caller is shown at once; ProcessData replaces it
        // when the profile arrives.
        if (savedInstanceState != null) {
            String Passed_UserName = (String) ReceivedExtra.get("Passed_UserName");
            Username.setText(Passed_UserName);
        }

        // CreateIT loads the first member, then RateApp counts this open toward the rating prompt.
        CreateIT();
        RateApp();
    }


    /**
     * Loads the member in UserID and sets up the neighbour window, the arrows and the header. A
     * cached profile is drawn at once, and then only uncached neighbours are fetched. Without a
     * cached profile, or for the viewer's own profile, the server is asked for the member and the
     * uncached neighbours together, and the table stays hidden until the reply arrives.
     */
    public void CreateIT(){
        // IsLoadingNow is cleared at the end of ProcessData, or when a server reply brings no
        // profile. Until then, further CreateIT calls return here without doing anything.
        if(IsLoadingNow)
            return;

        // Keeps the visited list free of duplicates, so stepping back and forth reports each
        // member once.
        if (!UsersIDsIPassedBy.contains(UserID)){
            UsersIDsIPassedBy.add(UserID);
        }

        IsLoadingNow = true;
        CoordinatorLayout mainLayout = findViewById(R.id.ProfileCoordinatorLayout);
        // The header is prepared before any profile data is read: from the passed image on the
        // first load, or from the cached profile on a reload.
        ProfileIMGHeaderPrepare();

        // Arrow views are looked up only on the first load. Reloads instead drop the previous
        // member's slide URLs.
        if(!IsReCall){
            LeftButton = findViewById(R.id.PrevUser_Profile);
            RightButton = findViewById(R.id.NextUser_Profile);
            PrevUserFrame_Profile = findViewById(R.id.PrevUserFrame_Profile);
            NextUserFrame_Profile = findViewById(R.id.NextUserFrame_Profile);
        }else {
            IMGsURLs.clear();
        }

        // An empty ID list hides both arrows and their frames. If UserID is missing from a
        // non-empty list, the loop below matches nothing, and the arrows keep their previous
        // state.
        int size = ShowedIDsSorted.size();
        if(size<=0){
            RightButton.setVisibility(View.GONE);
            LeftButton.setVisibility(View.GONE);
            PrevUserFrame_Profile.setVisibility(View.GONE);
            NextUserFrame_Profile.setVisibility(View.GONE);
        }
        // Builds the window around the member's index. Example: list [7, 12, 30, 45] with UserID
        // 12 at index 1 gives "0"=7, "1"=12, "2"=30 and "3"=45. Index 4 is past the end, so there
        // is no "4".
        for(int i=0;i<ShowedIDsSorted.size();i++){
            if(ShowedIDsSorted.get(i).intValue()==UserID.intValue()){
                int GetKey = i-1;
                // A previous member exists only when the index is above 0; otherwise the left
                // arrow and its frame are hidden.
                if(size>0 && GetKey>=0 && GetKey<size){
                    GroupIDs.put("0",ShowedIDsSorted.get(GetKey));
                    LeftButton.show();
                    LeftButton.setAlpha(0.4f);
                    PrevUserFrame_Profile.setVisibility(View.VISIBLE);
                }else{
                    LeftButton.setAlpha(0.4f);
                    LeftButton.hide();
                    PrevUserFrame_Profile.setVisibility(View.GONE);
                }
                GroupIDs.put("1",ShowedIDsSorted.get(i));
                int GetKey2 = i+1;
                if(size>0 && GetKey2>=0 && GetKey2<size){
                    GroupIDs.put("2",ShowedIDsSorted.get(GetKey2));
                    RightButton.show();
                    RightButton.setAlpha(0.4f);
                    NextUserFrame_Profile.setVisibility(View.VISIBLE);

                    // When the next member's profile is already cached, its profile image is
                    // fetched through Glide now and the bitmap is discarded. Only the fetch itself
                    // happens at this point.
                    if(mTimedCache.ifCacheExist("U_"+String.valueOf(GroupIDs.get("2")))){
                        JSONObject UserProfile = (JSONObject) mTimedCache.get("U_"+String.valueOf(GroupIDs.get("2")));
                        if(UserProfile!=null){
                            if(UserProfile.has("IsHaveProfileIMG")) {
                                String TED = UserProfile.optString("IsHaveProfileIMG");
                                if(TED!=null){
                                    GlideApp.with(this)
                                            .asBitmap()
                                            .load(TED)
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                }

                                                @Override
                                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                                }
                                            });
                                }
                            }
                        }
                    }
                }else{
                    RightButton.setAlpha(0.4f);
                    RightButton.hide();
                    NextUserFrame_Profile.setVisibility(View.GONE);
                }
                int GetKey3 = i+2;
                if(GetKey3>=0 && GetKey3<size) {
                    GroupIDs.put("3", ShowedIDsSorted.get(GetKey3));
                }
                int GetKey4 = i+3;
                if(GetKey4>=0 && GetKey4<size){
                    GroupIDs.put("4", ShowedIDsSorted.get(GetKey4));
                }

                // When i+3 reaches the list end, the caller is asked for more IDs. In the example
                // above, 1+3 = 4 equals size 4, so GetMorePrevController runs.
                if(GetKey4>=size){//if user run all the right one by one need at any time to prepare more
                    GetMorePrevController();
                }

                // Tells the calling list which position is on screen so it can keep in step.
                ScrollMainPageToCell(i);
                break;
            }
        }
        // Snapshot taken before pruning. The arrows need the neighbours' IDs even when their
        // profiles are cached.
        GroupIDsOrginal = new HashMap<>(GroupIDs);
        // Removes every ID whose profile is cached, so the requests below ask only for profiles
        // not yet held.
        Iterator it = GroupIDs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> pair = (Map.Entry)it.next();
            if(mTimedCache.ifCacheExist("U_"+pair.getValue())){
                it.remove(); // will delete exist cache
            }
        }

        // The cached path is taken only for another member's profile. The viewer's own profile
        // always goes to the server through the else branch.
        JSONObject UserProfile = (JSONObject) mTimedCache.get("U_"+String.valueOf(UserID));
        if(UserProfile!=null && !gnClass.UserInfo().optString("id").equals(String.valueOf(UserID))) {
            ProcessData(UserProfile);
            // A cached profile is drawn at once. When its cache time is more than 300000 ms (5
            // minutes) behind now, a refresh fetches the chat permission, online state and last
            // login.
            if(mTimedCache.getCacheTime("U_"+String.valueOf(UserID)) < (System.currentTimeMillis() - 300000L)) { //if cache older than 5 minutes
                final Integer RefreshedUserID = UserID;
                new UsersModel(this).ProfileRefresh(String.valueOf(UserID), new ServerCallback() {
                    @Override
                    public void onSuccess(String status, JSONObject json) {
                        if (!GenModelClass.KeepLoginedCheck(status, Profile.this, json)) {
                            return;
                        }
                        // The arrows moved on to another user meanwhile: the views and UserID are
                        // his now.
                        if (!RefreshedUserID.equals(UserID)) {
                            return;
                        }

                        try {
                            // The refreshed fields are written into the cached object and shown.
                            // The object is then stored again under "U_<id>", so the next visit
                            // sees them.
                            UserProfile.put("AllowChat",json.getString("AllowChat"));
                            UserProfile.put("OnlineOffline",json.getString("OnlineOffline"));
                            AllowChat = json.getString("AllowChat");
                            if (!UserProfile.getString("OnlineOffline").equals("1")) {
                                OnlineOfflineIcon.setTextColor(Color.parseColor("#C0C0C0"));
                                IsUserOnline = "0";
                            } else {
                                OnlineOfflineIcon.setTextColor(Color.parseColor("#008000"));
                                IsUserOnline = "1";
                            }

                            if (json.getString("LastLogin") != null) {
                                LastLogin.setText(json.getString("LastLogin"));
                                UserProfile.put("LastLogin", json.getString("LastLogin"));
                            }
                            mTimedCache.put("U_" + UserID, UserProfile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            // The neighbour request is sent only if the pruned window still holds a positive ID.
            boolean IsThereUserIDs2Get = false;
            for (Map.Entry<String, Integer> me : GroupIDs.entrySet()) {
                if(me.getValue() > 0){
                    IsThereUserIDs2Get = true;
                    break;
                }
            }

            // The reply only fills the cache for later arrow taps; nothing on screen is redrawn
            // from it.
            if(IsThereUserIDs2Get){//run ajax just if needed
                new UsersModel(this).Profile(String.valueOf(UserID), GroupIDs, "", new ServerCallback() {
                    @Override
                    public void onSuccess(String status, JSONObject json) {
                        if (!GenModelClass.KeepLoginedCheck(status, Profile.this, json)) {
                            return;
                        }

                        if (json != null) {
                            Iterator<String> keys = json.keys();
                            while(keys.hasNext()) {
                                String key = keys.next();
                                if(key.startsWith("U_")){
                                    try {
                                        mTimedCache.put(key,new JSONObject(json.optString(key)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }else {//if not exist the full profile then must go prepre it
            // Nothing usable is cached: the table is hidden and the spinner shown until the server
            // reply arrives.
            TableLayoutHolder.setVisibility(View.INVISIBLE);
            LAC.LoadingShow(true,false);
            new UsersModel(this).Profile(String.valueOf(UserID), GroupIDs,"", new ServerCallback() {
                @Override
                public void onSuccess(String status, JSONObject json) {
                    LAC.LoadingHide();
                    // The Callable finishes this screen when KeepLoginedCheck calls it. On a
                    // failed check, IsLoadingNow is cleared so later loads are not blocked.
                    if (!GenModelClass.KeepLoginedCheck(status, Profile.this, json, new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            finish();
                            return null;
                        }
                    })) {
                        IsLoadingNow = false;
                        return;
                    }
                    TableLayoutHolder.setVisibility(View.VISIBLE);

                    // Every "U_" entry of the reply is cached: the current member's profile and
                    // any neighbours sent along with it.
                    if (json != null) {
                        Iterator<String> keys = json.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            if(key.startsWith("U_")){
                                try {
                                    mTimedCache.put(key,new JSONObject(json.optString(key)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        // A missing "U_" entry makes this parse throw, and ProcessData is skipped;
                        // the loading state still ends, so later loads can run.
                        JSONObject UserProfile = new JSONObject(json.optString("U_"+UserID));
                        ProcessData(UserProfile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IsLoadingNow = false;
                    }
                }
            });
        }

        // Done only on the first load. The module settings and the label depend on the config and
        // the viewer, not on the member shown.
        if(!IsReCall){
            JSONObject GoodConfig = gnClass.Config();
            if(GoodConfig.optJSONObject("ExtraModules")!=null) {
                // A module counts as on only when its value is exactly "1"; any other value makes
                // the button invisible. Without an ExtraModules object, the config is logged to
                // Crashlytics and both buttons stay as they are.
                if (!GoodConfig.optJSONObject("ExtraModules").optString("SendSMS").equals("1")) {
                    SendSMSIcon_Small.setVisibility(View.INVISIBLE);
                }
                if (!GoodConfig.optJSONObject("ExtraModules").optString("Chat").equals("1")) {
                    ChatIcon_Small.setVisibility(View.INVISIBLE);
                }
            }else {
                FirebaseCrashlytics.getInstance().log(GoodConfig.toString());
            }

            // The row title follows the viewer's Sex: "1" shows the veil label and any other value
            // the beard label.
            if(gnClass.UserInfo().optString("Sex").equals("1")){
                TitleVeilOrLehya.setText(R.string.veil);
            }else {
                TitleVeilOrLehya.setText(R.string.beard);
            }
        }

    }

    /**
     * Binds every view field used elsewhere. It must run before CreateIT, ProfileIMGHeaderPrepare
     * or ProcessData touch them.
     */
    private void PrepareLink2XML() {
        AppBarProfile = findViewById(R.id.AppBarProfile);
        UnKonwnCountryBTN = findViewById(R.id.UnKonwnCountryBTN);
        Username = findViewById(R.id.Profile_UserName);
        Age = findViewById(R.id.Profile_Age);
        CountryLabel = findViewById(R.id.Profile_CountryValue);
        Nationality = findViewById(R.id.Profile_NationalityValue);
        CityName = findViewById(R.id.Profile_CityValue);
        UsersMarriageTypes = findViewById(R.id.Profile_MarriageTypesWantedValue);
        LastLogin = findViewById(R.id.Profile_LastLoginValue);
        RegDate = findViewById(R.id.Profile_RegDateValue);
        Length = findViewById(R.id.Profile_LengthValue);
        Weight = findViewById(R.id.Profile_WeightValue);
        HairColor = findViewById(R.id.Profile_HairColorValue);
        HairType = findViewById(R.id.Profile_HairTypeValue);
        EyesColor= findViewById(R.id.Profile_EyesColorValue);
        SkinColor= findViewById(R.id.Profile_SkinColorValue);
        Health= findViewById(R.id.Profile_HealthValue);
        DeenState= findViewById(R.id.Profile_DeenStateValue);
        Prayer= findViewById(R.id.Profile_PrayerValue);
        TitleVeilOrLehya= findViewById(R.id.Profile_TitleVeilOrLehyaRow);
        Veil= findViewById(R.id.Profile_VeilValue);
        Smoking= findViewById(R.id.Profile_SmokingValue);
        Listening2Music= findViewById(R.id.Profile_Listening2MusicValue);
        Qualification= findViewById(R.id.Profile_QualificationValue);
        WorkField= findViewById(R.id.Profile_WorkFieldValue);
        FinancialSituation= findViewById(R.id.Profile_FinancialSituationValue);
        AnnualFinancial= findViewById(R.id.Profile_AnnualFinancialValue);
        TypeOFMarriage= findViewById(R.id.Profile_TypeOFMarriageValue);
        MaritalStatus= findViewById(R.id.Profile_MaritalStatusValue);
        NumberOFChildren= findViewById(R.id.Profile_NumberOFChildrenValue);
        DoWantChildren= findViewById(R.id.Profile_DoWantChildrenValue);
        MoreAboutOther= findViewById(R.id.Profile_MoreAboutOtherValue);
        MoreAboutMe= findViewById(R.id.Profile_MoreAboutMeValue);
        DoWantChildren= findViewById(R.id.Profile_DoWantChildrenValue);
        DeenValue= findViewById(R.id.Profile_DeenValue);
        HairColorCell= findViewById(R.id.Profile_HairColorRow);
        HairTypeCell= findViewById(R.id.Profile_HairTypeRow);
        EyesColorCell= findViewById(R.id.Profile_EyesColorRow);
        SkinColorCell= findViewById(R.id.Profile_SkinColorRow);
        HealthCell= findViewById(R.id.Profile_HealthRow);
        DeenStateCell= findViewById(R.id.Profile_DeenStateRow);
        DeenRow= findViewById(R.id.Profile_DeenRow);
        PrayerCell= findViewById(R.id.Profile_PrayerRow);
        VeilLehyaCell= findViewById(R.id.Profile_VeilRow);
        SmokingCell= findViewById(R.id.Profile_SmokingRow);
        Listening2MusicCell= findViewById(R.id.Profile_Listening2MusicRow);
        QualificationCell= findViewById(R.id.Profile_QualificationRow);
        WorkFieldCell= findViewById(R.id.Profile_WorkFieldRow);
        FinancialSituationCell= findViewById(R.id.Profile_FinancialSituationRow);
        AnnualFinancialCell= findViewById(R.id.Profile_AnnualFinancialRow);
        TypeOFMarriageCell= findViewById(R.id.Profile_TypeOFMarriageRow);
        MaritalStatusCell= findViewById(R.id.Profile_MaritalStatusRow);
        NumberOFChildrenCell= findViewById(R.id.Profile_NumberOFChildrenRow);
        DoWantChildrenCell= findViewById(R.id.Profile_DoWantChildrenRow);
        MarriageTypesWantedCell= findViewById(R.id.Profile_MarriageTypesWantedRow);
        DeenSection= findViewById(R.id.Profile_DeenSection);
        StudyWorkSection= findViewById(R.id.Profile_StudyWorkSection);
        MatStatus= findViewById(R.id.Profile_MaritalStatusRow);
        MoreAboutMeSection= findViewById(R.id.Profile_MoreAboutMeRow);
        MoreAboutMeCell= findViewById(R.id.Profile_MoreAboutMeRow2);
        MpreAboutOtherSection= findViewById(R.id.Profile_MoreAboutOtherRow);
        MoreAboutOtherCell= findViewById(R.id.Profile_MoreAboutOtherRow2);
        TalkoutTitleSection= findViewById(R.id.Profile_TalkoutTitleSection);
        TalkoutCellContainer= findViewById(R.id.Profile_TalkoutRow);
        TalkoutCell= findViewById(R.id.Profile_TalkoutValue);
        NotKnownCountryCell= findViewById(R.id.Profile_NotKnownCountryCell);
        OnlineOfflineIcon= findViewById(R.id.Profile_OnlineOfflineIcon);
        SendPMIcon_Small = findViewById(R.id.SendPM_Profile);
        SendSMSIcon_Small = findViewById(R.id.SendSMS_Profile);
        ChatIcon_Small = findViewById(R.id.Chat_Profile);
        AddFavIcon_Small = findViewById(R.id.AddFav_Profile);
        BlockThisUser = findViewById(R.id.Profile_BlockThisUser);
        AlertAboutUser = findViewById(R.id.Profile_AlertAboutUser);
        TypeICONRow = findViewById(R.id.Profile_TypeICONRow);
        TypeICON = findViewById(R.id.Profile_TypeICON);
        ScrollHolder = findViewById(R.id.ScrollHolder_Profile);
        // This is the app bar's own layout params object. Later writes to lp.height therefore
        // resize the header.
        lp = (CoordinatorLayout.LayoutParams) AppBarProfile.getLayoutParams();
    }

    private TextView Listening2Music,HairType;
    private TableRow DeenRow;

    /**
     * The toolbar's home arrow is routed through onBackPressed, so it also restores the unblurred
     * header image.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed(); return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the header image and height for the member about to load. A blurred download is used
     * when a real image exists; otherwise a man or woman icon is chosen. It also installs, once,
     * the listener that fades the slider as the header collapses.
     */
    private void ProfileIMGHeaderPrepare() {
        if(!IsReCall)
            ProfileBKHead = findViewById(R.id.ProfileIMG_BlurBackgound);


        // The image string comes from the intent on the first load. On reloads it comes from the
        // cached profile's ProfileIMG, or from a default name chosen by the viewer's Sex when the
        // member is not cached.
        if(!IsReCall) {
            Passed_ProfileIMG = (String) ReceivedExtra.get("Passed_ProfileIMG");
        }else {
            JSONObject UserProfile = (JSONObject) mTimedCache.get("U_"+String.valueOf(UserID));
            if (UserProfile==null){
                if (gnClass.UserInfo().optString("Sex").equals("1")) {
                    Passed_ProfileIMG = "woman.png";
                } else{
                    Passed_ProfileIMG = "man.png";
                }
            }else {
                Passed_ProfileIMG = UserProfile.optString("ProfileIMG");
            }
        }

        // Shows or hides the hidden-photo notice before the string is lowercased below.
        ShowAlertForHiddenIMGs(Passed_ProfileIMG);

        // The "man.png" test also matches "woman.png", so both default images land here, and the
        // woman case is tested first inside. Example: "Woman.PNG" lowercases to "woman.png" and
        // gets the woman icon.
        if(Passed_ProfileIMG.toLowerCase().contains("man.png")){
            Passed_ProfileIMG = Passed_ProfileIMG.toLowerCase();
            AppBarProfileHasMinizedHeigh = true;
            // The short header height for default icons. 230dp at density 2.0 is 460 px.
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,230,getResources().getDisplayMetrics());
            if (Passed_ProfileIMG.contains("woman.png")) {
                ProfileBKHead.setImageResource(R.drawable.womaniconprofile);
                try{
                    ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.womaniconprofile);
                }catch (OutOfMemoryError e){
                }
            }else if (Passed_ProfileIMG.contains("man.png")) {
                ProfileBKHead.setImageResource(R.drawable.maniconprofile);
                try{
                    ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.maniconprofile);
                }catch (OutOfMemoryError e){
                }
            }
        }else{
            // Without a logged-in user id, the start screen is opened and no header image is set.
            if (gnClass.UserInfo() == null || gnClass.UserInfo().optString("id").isEmpty()){
                Intent intent = new Intent(this, Start.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }

            // Until a real image arrives, another member's header shows the default icon chosen by
            // the viewer's Sex: "1" gives the woman icon, anything else the man icon.
            if(UserID != Integer.parseInt(gnClass.UserInfo().optString("id"))){//not my account then default man/woman icon based on my sex
                if (gnClass.UserInfo().optString("Sex").equals("1")) {
                    ProfileBKHead.setImageResource(R.drawable.womaniconprofile);
                    try{
                        ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.womaniconprofile);
                    }catch (OutOfMemoryError e){
                    }
                }else{
                    ProfileBKHead.setImageResource(R.drawable.maniconprofile);
                    try{
                        ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.maniconprofile);
                    }catch (OutOfMemoryError e){
                    }
                }
            }else if(gnClass.UserInfo().optString("Sex").equals("2")){
                ProfileBKHead.setImageResource(R.drawable.womaniconprofile);
                try{
                    ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.womaniconprofile);
                }catch (OutOfMemoryError e){
                }
            }else {
                ProfileBKHead.setImageResource(R.drawable.maniconprofile);
                try{
                    ProfileBKHeadBackUP = BitmapFactory.decodeResource(getResources(),R.drawable.maniconprofile);
                }catch (OutOfMemoryError e){
                }
            }


            // An empty image string keeps the short header. Any other string gets the 450dp header
            // and is downloaded, with Glide caching the original data on disk.
            if(Passed_ProfileIMG.isEmpty()){
                AppBarProfileHasMinizedHeigh = true;
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,230,getResources().getDisplayMetrics());
            }else {
                AppBarProfileHasMinizedHeigh = false;
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,450,getResources().getDisplayMetrics());
                GlideApp.with(this).asBitmap().load(Passed_ProfileIMG).diskCacheStrategy(DiskCacheStrategy.DATA).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The header shows the blurred copy while tempbg and the back-press backup
                        // keep the sharp bitmap, so the popup and the back transition use the
                        // unblurred image.
                        tempbg = resource;
                        final_Bitmap = BlurImage(tempbg);
                        ProfileBKHead.setImageBitmap(final_Bitmap);
                        ProfileBKHeadBackUP = tempbg;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        }

        // Registered once. Once the header is scrolled more than 10 px, the top buttons show and
        // the slider fades in proportion to how far the header has collapsed.
        if(!IsReCall) {
            //This code to hide the TopButtons when the profile is not fullscreen mode
            View TOPButtonsContainer = findViewById(R.id.TOPButtonsContainer);
            AppBarProfile.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if(verticalOffset < -10){
                        TOPButtonsContainer.setVisibility(View.VISIBLE);
                        // Example: offset -150 with a total scroll range of 300 gives 0.5, so the
                        // slider's alpha is 1.0 - 0.5 = 0.5.
                        Float AlphaCalculations = Math.abs((float)verticalOffset/appBarLayout.getTotalScrollRange());
                        slider.setAlpha((float) (1.0-AlphaCalculations));
                    }else{
                        TOPButtonsContainer.setVisibility(View.GONE);
                        slider.setAlpha((float)1);
                    }
                }
            });
        }
    }

    /**
     * These fields are static, so every instance of this activity shares them. tempbg is the sharp
     * image used by the slide popup.
     */
    static Bitmap tempbg;
    static Bitmap final_Bitmap;

    /**
     * Returns a blurred copy scaled so its longer side is 700 px, keeping the aspect ratio.
     * Smaller images are scaled up to that size too. The input bitmap itself is not changed. Any
     * exception or OutOfMemoryError returns the input unblurred, so callers always get a bitmap to
     * show.
     */
    Bitmap BlurImage(Bitmap input)
    {
        try
        {
            int width = input.getWidth();
            int height = input.getHeight();
            int newWidth = 700;
            int newHeight = 700;
            if(width > height) {
                // Example: 1400x700 becomes 700x350. With 600x900 the height side is longer, so
                // width = 700*600/900 = 466 after integer division, giving 466x700.
                newHeight = 700 * height / width;
            } else {
                newWidth = 700 * width / height;
            }

            RenderScript rsScript = RenderScript.create(this);
            // With filter set to false, scaling does no bilinear filtering. The heavy blur below
            // hides the difference.
            Bitmap inputBitmap = Bitmap.createScaledBitmap(input, newWidth, newHeight, false);
            Allocation alloc = Allocation.createFromBitmap(rsScript, inputBitmap);

            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rsScript, Element.U8_4(rsScript));
            // The intrinsic accepts radii up to 25, so 21 is close to the strongest blur it
            // allows.
            theIntrinsic.setRadius(21.f);
            theIntrinsic.setInput(alloc);

            // Output goes to a second allocation of the same size; its result is then copied back
            // over the scaled bitmap, which becomes the return value.
            Allocation alloc2 = Allocation.createFromBitmap(rsScript, inputBitmap);
            theIntrinsic.forEach(alloc2);
            alloc2.copyTo(inputBitmap);
            rsScript.destroy();

            return inputBitmap;
        }
        catch (Exception | OutOfMemoryError e)
        {
            return input;
        }
    }

    /**
     * Fills every view from one profile object and decides which rows, sections and buttons stay
     * visible. On reloads it first restores everything the previous member may have hidden. It
     * then sets up the slider and the arrows and clears IsLoadingNow; after that it hides the
     * action buttons when the viewer is looking at their own profile.
     */
    private void ProcessData( JSONObject  UserProfile) {


        // The message button shows a single glyph built as a hexadecimal character reference from
        // an icon code. A code stored for this member in NeedToRefreshFor_SendPMIDs is applied
        // last and wins over the profile's SendPMIcon.
        if(UserProfile.optString("SendPMIcon").isEmpty()){
            if(MyProperties.getInstance().NeedToRefreshFor_SendPMIDs.get(UserID) != null) {
                SendPMIcon_Small.setText(Html.fromHtml("&#x" + MyProperties.getInstance().NeedToRefreshFor_SendPMIDs.get(UserID)));
            }else{
                SendPMIcon_Small.setText(Html.fromHtml("&#xf003").toString());
            }
        }else{
            SendPMIcon_Small.setText(Html.fromHtml("&#x" + UserProfile.optString("SendPMIcon")).toString());
        }

        if(MyProperties.getInstance().NeedToRefreshFor_SendPMIDs.get(UserID) != null) {
            SendPMIcon_Small.setText(Html.fromHtml("&#x" + MyProperties.getInstance().NeedToRefreshFor_SendPMIDs.get(UserID)));
        }

        // The name is kept for the message screen opened by SendPMAction.
        UserNameString = UserProfile.optString("UserName");

        // The profile image becomes the first slide, ahead of the album images.
        if(!UserProfile.optString("IsHaveProfileIMG").isEmpty()){
            IMGsURLs.add(UserProfile.optString("IsHaveProfileIMG"));
        }


        // Reload only: rows, sections and buttons hidden for the previous member are made visible
        // again, so the checks below start from a fully shown table.
        if(IsReCall){
            TypeICONRow.setVisibility(View.GONE);
            TalkoutCell.setVisibility(View.GONE);
            TalkoutCellContainer.setVisibility(View.GONE);
            TalkoutTitleSection.setVisibility(View.GONE);
            MoreAboutMeSection.setVisibility(View.VISIBLE);
            MoreAboutMe.setVisibility(View.VISIBLE);
            MpreAboutOtherSection.setVisibility(View.VISIBLE);
            MoreAboutOther.setVisibility(View.VISIBLE);
            // The chat icon comes back only if the config's Chat module, checked in CreateIT, is on.
            JSONObject ExtraModules = gnClass.Config().optJSONObject("ExtraModules");
            ChatIcon_Small.setVisibility(ExtraModules == null || ExtraModules.optString("Chat").equals("1") ? View.VISIBLE : View.INVISIBLE);
            NotKnownCountryCell.setVisibility(View.GONE);
            SendSMSIcon_Small.setVisibility(View.VISIBLE);
            MoreAboutMeCell.setVisibility(View.VISIBLE);
            MoreAboutOtherCell.setVisibility(View.VISIBLE);
            for (View row : new View[]{MarriageTypesWantedCell, HairColorCell, HairTypeCell, EyesColorCell, SkinColorCell, HealthCell,
                    DeenStateCell, PrayerCell, SmokingCell, Listening2MusicCell, DeenSection, QualificationCell, WorkFieldCell,
                    FinancialSituationCell, AnnualFinancialCell, StudyWorkSection, TypeOFMarriageCell, MaritalStatusCell, VeilLehyaCell, DeenRow}) {
                row.setVisibility(View.VISIBLE);
            }
            ReloadTable = true;
            // Removes the previous member's talkout icons before this profile's icons are added.
            TalkoutCell.removeAllViews();//means clear
        }


        // Each album entry adds one slide, using Href when it is non-empty and IMG otherwise.
        // Example: {"IMG":"a","Href":""} adds "a".
        if(UserProfile.optJSONArray("AlbumIMGs")!=null){
            JSONArray AlbumIMGs = UserProfile.optJSONArray("AlbumIMGs");
            for (int i = 0; i < AlbumIMGs.length(); i++) {
                JSONObject row = AlbumIMGs.optJSONObject(i);
                if(row.optString("Href").isEmpty()){
                    IMGsURLs.add(row.optString("IMG"));
                }else{
                    IMGsURLs.add(row.optString("Href"));
                }
            }
            // A non-empty album switches a short header to the tall 450dp one.
            if (AlbumIMGs.length()>0 && AppBarProfileHasMinizedHeigh) {
                AppBarProfileHasMinizedHeigh = false;
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,450,getResources().getDisplayMetrics());
            }
        }


        if (!UserProfile.optString("OnlineOffline").equals("1")){
            OnlineOfflineIcon.setTextColor(Color.parseColor("#C0C0C0"));
            IsUserOnline = "0";
        }else{
            OnlineOfflineIcon.setTextColor(Color.parseColor("#008000"));
            IsUserOnline = "1";
        }

        // The type icon row is shown only when the profile names a TypeIcon. Otherwise it keeps
        // its state, which a reload resets to hidden.
        if(!UserProfile.optString("TypeIcon").isEmpty()){
            TypeICONRow.setVisibility(View.VISIBLE);
            GlideApp.with(getApplicationContext()).load(UserProfile.optString("TypeIcon")).centerCrop().into(TypeICON);
        }

        // The talkout rows are visible only when TalkOutCond exists and ConTalkoutStatus is "1".
        // The icons below are still added whenever TalkOutCond exists.
        TalkoutArrayToShow = UserProfile.optJSONObject("TalkOutCond");
        if(TalkoutArrayToShow!=null && UserProfile.optString("ConTalkoutStatus").equals("1")) {
            TalkoutCell.setVisibility(View.VISIBLE);
            TalkoutCellContainer.setVisibility(View.VISIBLE);
            TalkoutTitleSection.setVisibility(View.VISIBLE);
            ReloadTable = true;
        }else{
            TalkoutCell.setVisibility(View.GONE);
            TalkoutCellContainer.setVisibility(View.GONE);
            TalkoutTitleSection.setVisibility(View.GONE);
        }

        if( TalkoutArrayToShow != null){
            Iterator<String> iter = TalkoutArrayToShow.keys();
            while (iter.hasNext()) {
                String CurrentKey = iter.next();
                TalkoutArrayToShow.optString(CurrentKey);
                IMGTalkout(CurrentKey);
            }
        }

        // Every field is written even if its row is hidden below, so a row shown again on a later
        // load never shows stale text.
        CountryLabel.setText(UserProfile.optString("CountryName"));
        Age.setText(UserProfile.optString("Age"));
        Username.setText(UserProfile.optString("UserName"));
        Nationality.setText(UserProfile.optString("NationalityName"));
        CityName.setText(UserProfile.optString("CityName"));
        UsersMarriageTypes.setText(UserProfile.optString("MarriageTypesWanted"));
        LastLogin.setText(UserProfile.optString("LastLogin"));
        RegDate.setText(UserProfile.optString("RegDate"));
        Length.setText(UserProfile.optString("Length"));
        Weight.setText(UserProfile.optString("Weight"));
        HairColor.setText(UserProfile.optString("HairColor"));
        HairType.setText(UserProfile.optString("HairType"));
        EyesColor.setText(UserProfile.optString("EyesColor"));
        SkinColor.setText(UserProfile.optString("SkinColor"));
        Health.setText(UserProfile.optString("Health"));
        DeenState.setText(UserProfile.optString("DeenState"));
        Prayer.setText(UserProfile.optString("Prayer"));
        Veil.setText(UserProfile.optString("Veil"));
        Smoking.setText(UserProfile.optString("Smoking"));
        Listening2Music.setText(UserProfile.optString("Listening2Music"));
        Qualification.setText(UserProfile.optString("Qualification"));
        WorkField.setText(UserProfile.optString("WorkField"));
        FinancialSituation.setText(UserProfile.optString("FinancialSituation"));
        AnnualFinancial.setText(UserProfile.optString("AnnualFinancial"));
        TypeOFMarriage.setText(UserProfile.optString("TypeOFMarriage"));
        MaritalStatus.setText(UserProfile.optString("MaritalStatus"));
        NumberOFChildren.setText(UserProfile.optString("NumberOFChildren"));
        DoWantChildren.setText(UserProfile.optString("DoWantChildren"));
        MoreAboutMe.setText(UserProfile.optString("MoreAboutMe"));
        MoreAboutOther.setText(UserProfile.optString("MoreAboutOther"));
        DeenValue.setText(UserProfile.optString("UsersReligion"));

        // Rows are hidden for empty fields only when the profile asks for it with
        // Need2CheckForHidden "1". Otherwise empty rows stay on screen.
        if(UserProfile.optString("Need2CheckForHidden").equals("1")) {
            if (UserProfile.optString("MarriageTypesWanted").isEmpty()) {
                MarriageTypesWantedCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("HairColor").isEmpty()) {
                HairColorCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("HairType").isEmpty()) {
                HairTypeCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("EyesColor").isEmpty()) {
                EyesColorCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("SkinColor").isEmpty()) {
                SkinColorCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("Health").isEmpty()) {
                HealthCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            // The religion section title is hidden only when all four religion rows are empty. One
            // non-empty field, such as Prayer, keeps the section.
            Boolean IsAtLeastOneReginCellVisible = false;
            if (UserProfile.optString("DeenState").isEmpty()) {
                DeenStateCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneReginCellVisible = true;
            }
            if (UserProfile.optString("Prayer").isEmpty()) {
                PrayerCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneReginCellVisible = true;
            }
            if (UserProfile.optString("Smoking").isEmpty()) {
                SmokingCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneReginCellVisible = true;
            }
            if (UserProfile.optString("Listening2Music").isEmpty()) {
                Listening2MusicCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneReginCellVisible = true;
            }
            if(IsAtLeastOneReginCellVisible == false){
                DeenSection.setVisibility(View.GONE);
            }
            // The same rule applies to the study and work section: it is hidden only when
            // qualification, work field and both financial fields are all empty.
            Boolean IsAtLeastOneJobCellVisible = false;
            if (UserProfile.optString("Qualification").isEmpty()) {
                QualificationCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneJobCellVisible = true;
            }
            if (UserProfile.optString("WorkField").isEmpty()) {
                WorkFieldCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneJobCellVisible = true;
            }
            if (UserProfile.optString("FinancialSituation").isEmpty()) {
                FinancialSituationCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneJobCellVisible = true;
            }
            if (UserProfile.optString("AnnualFinancial").isEmpty()) {
                AnnualFinancialCell.setVisibility(View.GONE);
                ReloadTable = true;
            }else{
                IsAtLeastOneJobCellVisible = true;
            }
            if(IsAtLeastOneJobCellVisible == false){
                StudyWorkSection.setVisibility(View.GONE);
            }
            if (UserProfile.optString("TypeOFMarriage").isEmpty()) {
                TypeOFMarriageCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
            if (UserProfile.optString("MaritalStatus").isEmpty()) {
                MaritalStatusCell.setVisibility(View.GONE);
                ReloadTable = true;
            }
        }
        // RegDateHide "1" hides the registration date row; any other value shows it again, which
        // undoes a hide left by an earlier member.
        if (!UserProfile.optString("RegDateHide").isEmpty() && UserProfile.optString("RegDateHide").equals("1")) {
            RegDateCell.setVisibility(View.GONE);
            ReloadTable = true;

        }else{
            RegDateCell.setVisibility(View.VISIBLE);
            ReloadTable = true;
        }

        // Each free-text block has a title row, the text view and a cell. All three are hidden
        // together when the text is empty.
        if (UserProfile.optString("MoreAboutMe").isEmpty()) {
            MoreAboutMeSection.setVisibility(View.GONE);
            MoreAboutMe.setVisibility(View.GONE);
            MoreAboutMeCell.setVisibility(View.GONE);
            ReloadTable = true;
        }
        if (UserProfile.optString("MoreAboutOther").isEmpty()) {
            MpreAboutOtherSection.setVisibility(View.GONE);
            MoreAboutOther.setVisibility(View.GONE);
            MoreAboutOtherCell.setVisibility(View.GONE);
            ReloadTable = true;
        }

        // Which field counts depends on the viewer's Sex: with "1" the row is hidden when Veil is
        // empty, with "2" when Lehya is empty.
        if (gnClass.UserInfo().optString("Sex").equals("1") && UserProfile.optString("Veil").isEmpty()) {
            VeilLehyaCell.setVisibility(View.GONE);
            ReloadTable = true;
        }
        if (gnClass.UserInfo().optString("Sex").equals("2") && UserProfile.optString("Lehya").isEmpty()) {
            VeilLehyaCell.setVisibility(View.GONE);
            ReloadTable = true;
        }

        // "NO" hides the chat button entirely. Other codes keep it and are explained when it is
        // tapped.
        if (UserProfile.optString("AllowChat").equals("NO")) {
            ChatIcon_Small.setVisibility(View.GONE);
            ReloadTable = true;
        }
        AllowChat = UserProfile.optString("AllowChat");

        // The SMS icon stays visible only if the SendSMS module is "1" in the config and the
        // profile's SendSMS is also "1". A config without ExtraModules switches no module off, as
        // in CreateIT.
        if(!((gnClass.Config().optJSONObject("ExtraModules") == null || gnClass.Config().optJSONObject("ExtraModules").optString("SendSMS").equals("1")) && UserProfile.optString("SendSMS").equals("1"))) {
            SendSMSIcon_Small.setVisibility(View.INVISIBLE);
        }


        if (UserProfile.optString("UsersReligion").isEmpty()) {
            DeenRow.setVisibility(View.GONE);
            ReloadTable = true;
        }

        //AddFavIcon_Small
        System.out.println("NeedToRefreshForLikes_MainPage"+MyProperties.getInstance().NeedToRefreshForLikes_MainPage);
        // The favourite button's glyph comes from a code stored for this member in
        // NeedToRefreshForLikes_MainPage when present, otherwise from the profile's InHisFav.
        if(MyProperties.getInstance().NeedToRefreshForLikes_MainPage.get(UserID) == null) {
            AddFavIcon_Small.setText(Html.fromHtml("&#x" + UserProfile.optString("InHisFav")));
        }else{
            AddFavIcon_Small.setText(Html.fromHtml("&#x" + MyProperties.getInstance().NeedToRefreshForLikes_MainPage.get(UserID)));
        }

        // Buttons, slider and arrows are set up before IsLoadingNow is cleared, so an arrow tap
        // can't start a reload half-way through this setup.
        PrePareBTNSActions(UserProfile);

        setSliderViews();
        GoLeftRightButtons();
        IsLoadingNow=false;
        // For the viewer's own profile, every action button is hidden. This runs after all other
        // visibility changes, so it has the final word.
        if(gnClass.UserInfo().optString("id").equals(String.valueOf(UserID))) {
            System.out.println("Hide");
            SendPMIcon_Small.setVisibility(View.GONE);
            SendSMSIcon_Small.setVisibility(View.GONE);
            ChatIcon_Small.setVisibility(View.GONE);
            AddFavIcon_Small.setVisibility(View.GONE);
            BlockThisUser.setVisibility(View.GONE);
            AlertAboutUser.setVisibility(View.GONE);
        }
    }


    /**
     * Points the slider at IMGsURLs and sets its click and change handlers. A slide change blurs
     * that slide's image into the header. On the first load without a passed image, it also blurs
     * the first slide into a tall header.
     */
    private void setSliderViews() {
        // The full-screen popup is created once, on the first load. Its settings persist across
        // reloads.
        if(!IsReCall) {
            imagePopup = new ImagePopup(this);
            imagePopup.setBackgroundColor(Color.BLACK);  // Optional
            imagePopup.setFullScreen(true); // Optional
            imagePopup.setImageOnClickClose(true);
        }
        slider.setAdapter(new SliderAdapter() {
            @Override
            public int getItemCount() { return IMGsURLs.size(); }

            @Override
            public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
                viewHolder.bindImageSlide(IMGsURLs.get(position));
            }
        });

        // An indicator size of 0 leaves no page dots visible.
        slider.setIndicatorSize(0);
        slider.setOnSlideClickListener(new OnSlideClickListener() {
            @Override
            public void onSlideClick(int position) {
                // Until some image has loaded into tempbg, a tap on a slide does nothing.
                if(tempbg==null)
                    return;
                imagePopup.initiatePopup(new BitmapDrawable(getResources(), tempbg));
                imagePopup.viewPopup();
            }
        });

        slider.setSlideChangeListener(new OnSlideChangeListener() {
            @Override
            public void onSlideChange(int currentSlide) {
                if(IMGsURLs.size()<=0)
                    return;
                // Loads through the application context so the request is not tied to this
                // activity's lifecycle. The decoded resource is cached on disk, and the sharp
                // bitmap is kept in tempbg for the popup.
                Glide.with(MyApplication.getContext()).asBitmap().load(IMGsURLs.get(currentSlide)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,@Nullable Transition<? super Bitmap> transition) {
                        ProfileBKHead.setImageBitmap(BlurImage(resource));
                        tempbg = resource;
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}
                });
            }
        });

        // Only on the first load, only when the caller passed no image, and only when at least one
        // slide exists.
        if(!IsReCall && CatchedIMG.isEmpty() && IMGsURLs.size()>0) {
            AppBarProfileHasMinizedHeigh = false;
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, getResources().getDisplayMetrics());
            Glide.with(MyApplication.getContext()).asBitmap().load(IMGsURLs.get(0)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ProfileBKHead.setImageBitmap(BlurImage(resource));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }


    /**
     * Adds one square icon of TakoutIconsHW pixels to the talkout row, using the drawable whose
     * resource name equals the key. Example: key "abc" looks up "drawable/abc". getIdentifier
     * returns 0 when no such drawable exists.
     */
    private void IMGTalkout(Object TONameNAme) {
        String IconName = "drawable/" + TONameNAme;
        int resID = getResources().getIdentifier(IconName, "drawable", getPackageName());
        ImageView WantedIMG = new ImageView(this);
        WantedIMG.setImageResource(resID);
        WantedIMG.setLayoutParams(new LinearLayout.LayoutParams(TakoutIconsHW,TakoutIconsHW));
        TalkoutCell.addView(WantedIMG);
    }


    /**
     * Opens the talkout details screen. When every option value is empty and the viewer can spend
     * rewarded-ad points, the profile is first requested again with the points flag. The returned
     * TalkOutCond then replaces the empty one before the screen opens.
     */
    private void CallTalkoutIfNeeded(){
        boolean IsAtleastOneOptionIsOn = false;
        if( TalkoutArrayToShow != null){
            Iterator<String> iter = TalkoutArrayToShow.keys();
            while (iter.hasNext()) {//one by one option going to follow
                String CurrentKey = iter.next();
                if(!TalkoutArrayToShow.optString(CurrentKey).isEmpty()){
                    IsAtleastOneOptionIsOn = true;
                }
            }
        }

        // The paid request is sent only when no option has a value and
        // UpgradeByAdsRewardedPointsIsAviliable returns true for the talkout key. Otherwise the
        // current data is shown as is.
        if(IsAtleastOneOptionIsOn==false && gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForViewUserInfoForTalkout")) {
            AdsPointsToShowTalkoutInfo = "1";

            HashMap<String, Integer> dataRewarded = new HashMap<>();
            // Only the current member is requested, under key "0".
            dataRewarded.put("0", UserID);

            CoordinatorLayout mainLayout = findViewById(R.id.ProfileCoordinatorLayout);

            // The flag keeps the error alert away from this request; it is reset once the reply is handled.
            MyProperties.getInstance().IsThereAlertOpen = true;
            LAC.LoadingShow(true, false);
            new UsersModel(this).Profile(String.valueOf(UserID), dataRewarded, AdsPointsToShowTalkoutInfo, new ServerCallback() {
                @Override
                public void onSuccess(String status, JSONObject json) {
                    LAC.LoadingHide();
                    if (!GenModelClass.KeepLoginedCheck(status, Profile.this, json)) {
                        MyProperties.getInstance().IsThereAlertOpen = false;
                        // When the check fails and the reply carries NeedMorePointsToAccess, the
                        // viewer is sent to the rewarded-upgrade screen instead.
                        if (!json.optString("NeedMorePointsToAccess").isEmpty()) {
                            Intent intent = new Intent(MyApplication.getContext(), UpgradeAdsRewarded.class);
                            startActivity(intent);
                        } else {
                            LAC.LoadingHide();
                        }
                        return;
                    }
                    MyProperties.getInstance().IsThereAlertOpen = false;

                    if (json != null) {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.startsWith("U_")) {
                                try {
                                    mTimedCache.put(key, new JSONObject(json.optString(key)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A reply without the member's "U_" entry makes the parse throw, and no screen
                    // opens.
                    try {
                        JSONObject newUserProfile = new JSONObject(json.optString("U_" + UserID));
                        TalkoutArrayToShow = newUserProfile.optJSONObject("TalkOutCond");
                        Intent intent = new Intent(MyApplication.getContext(), Profile_Talkout.class);
                        intent.putExtra("TalkoutArrayToShow", TalkoutArrayToShow.toString());
                        intent.putExtra("Username", Username.getText().toString());
                        startActivity(intent);
                        gnClass.ShowAdInterstitial();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // The talkout row is made visible only when TalkOutCond is present, which is what lets
            // this path use it directly.
            Intent intent = new Intent(MyApplication.getContext(), Profile_Talkout.class);
            intent.putExtra("TalkoutArrayToShow", TalkoutArrayToShow.toString());
            intent.putExtra("Username", Username.getText().toString());
            startActivity(intent);
            gnClass.ShowAdInterstitial();
        }

    }

    @Override
    public void onBackPressed() {
        ProfileBKHead.setImageBitmap(ProfileBKHeadBackUP);//make small clear for back
        super.onBackPressed();
    }

    /**
     * Sets the country button's text on every load. The click listeners are attached only on the
     * first load; they read UserID, AllowChat and UnKnownCountry when clicked, so they act on
     * whichever member is on screen after the arrows move.
     */
    private void PrePareBTNSActions(JSONObject UserProfile) {
        if(!UserProfile.optString("CountryNameByLastLoginIP").isEmpty()) {
            NotKnownCountryCell.setVisibility(View.VISIBLE);
            UnKnownCountry = UserProfile.optString("CountryNameByLastLoginIP");
            UnKonwnCountryBTN.setText(UnKnownCountry);

            // The country listener is attached on the first load, or on the first reload that
            // brings a last-login country if the first member had none.
            if(!IsReCall || !UnKonwnCountryClickActionSet) {
                UnKonwnCountryClickActionSet = true;
                UnKonwnCountryBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each handler first asks PreventDubelClick; when it returns true, the tap
                        // is dropped.
                        if (gnClass.PreventDubelClick()) {
                            return;
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this, R.style.DialogCM);
                        LayoutInflater inflater = LayoutInflater.from(Profile.this);
                        TextView ResultView = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                        ResultView.setText(UnKnownCountry + "\n\n" + getString(R.string.not_from_known_country));

                        alertDialogBuilder.setView(ResultView);
                        alertDialogBuilder.setTitle(R.string.alert_title_about_ip);
                        alertDialogBuilder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.show();
                    }
                });
            }
        }

        if(!IsReCall) {
            TalkoutCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    CallTalkoutIfNeeded();
                }
            });


            AlertAboutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    Intent intent = new Intent(MyApplication.getContext(), AlertAboutUser.class);
                    // The report screen receives the member's ID as a string.
                    intent.putExtra("UserID", String.valueOf(UserID));
                    startActivity(intent);
                }
            });

            BlockThisUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    new UsersModel(Profile.this).BlockUser(String.valueOf(UserID), new ServerCallback() {
                        @Override
                        public void onSuccess(String status, JSONObject json) {
                            if (!GenModelClass.KeepLoginedCheck(status, Profile.this, json)) {
                                return;
                            }

                            try {
                                // The confirmation dialog is built only while the activity is not
                                // finishing. Exceptions from building it are swallowed.
                                if (!isFinishing()) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this, R.style.DialogCM);
                                    LayoutInflater inflater = LayoutInflater.from(Profile.this);
                                    TextView ResultView = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                                    ResultView.setText(R.string.blocked_success);

                                    alertDialogBuilder.setView(ResultView);
                                    alertDialogBuilder.setTitle(R.string.done);
                                    alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    });
                                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                    alertDialogBuilder.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });

            SendPMIcon_Small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    SendPMAction();
                }
            });

            AddFavIcon_Small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    gnClass.LikeAction(AddFavIcon_Small,String.valueOf(UserID));
                }
            });
            ChatIcon_Small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    // Reason codes: "1" not allowed by that member, "2" upgrade needed, "3"
                    // account incomplete, "4" admin account, "5" not online. Any other value,
                    // including an empty one, leaves the message empty.
                    String ReasonNumberNOTAllowed = AllowChat;

                    JSONObject MyUserTypeDefault = gnClass.UserTypeDefault();
                    // A viewer whose user type has Chat "0" is sent to the upgrade screen before
                    // the member's own code is looked at.
                    if (MyUserTypeDefault.optString("Chat").equals("0")){
                        Intent intent = new Intent(MyApplication.getContext(), UpgradeMain.class);
                        startActivity(intent);
                        return;
                    }


                    String NotAllowMSG = "";
                    if ("1".equals(ReasonNumberNOTAllowed)) {
                        NotAllowMSG = getString(R.string.can_not_chat_with_user_not_allowed_for_him);
                    } else if ("2".equals(ReasonNumberNOTAllowed)) {
                        NotAllowMSG = getString(R.string.cannt_chat_need_upgrade);
                    } else if (ReasonNumberNOTAllowed.equals("4")) {
                        NotAllowMSG = getString(R.string.chat_cannot_be_with_admins);
                    } else if (ReasonNumberNOTAllowed.equals("5")) {
                        NotAllowMSG = getString(R.string.user_not_online_now);
                    } else if (ReasonNumberNOTAllowed.equals("3")) {
                        NotAllowMSG = getString(R.string.can_not_chat_with_user_his_account_not_complete);
                    }

                    if (!NotAllowMSG.isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this, R.style.DialogCM);
                        LayoutInflater inflater = LayoutInflater.from(Profile.this);
                        TextView ResultView = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                        ResultView.setText(NotAllowMSG);

                        alertDialogBuilder.setView(ResultView);
                        alertDialogBuilder.setTitle(R.string.clarification);
                        alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.show();
                    } else {
                        // No reason message means chat is allowed, and the conversation opens
                        // through SendPMAction.
                        SendPMAction();
                    }
                }
            });

            SendSMSIcon_Small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (gnClass.PreventDubelClick()) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;

                    // With AdsRewarded_SendSMS "0", the SMS screen opens only if rewarded points
                    // are available for it, and the upgrade screen opens otherwise. Any other
                    // value opens the SMS screen directly.
                    if(gnClass.UserTypeDefault().optString("AdsRewarded_SendSMS").equals("0")){
                        if(gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForSendSMS")) {
                            Intent intent = new Intent(MyApplication.getContext(), SendSMS.class);
                            intent.putExtra("ToID", String.valueOf(UserID));
                            startActivity(intent);
                            gnClass.ShowAdInterstitial();
                        }else {
                            Intent intent = new Intent(MyApplication.getContext(), UpgradeMain.class);
                            startActivity(intent);
                        }
                    }else {
                        Intent intent = new Intent(MyApplication.getContext(), SendSMS.class);
                        intent.putExtra("ToID", String.valueOf(UserID));
                        startActivity(intent);
                        gnClass.ShowAdInterstitial();
                    }
                }
            });
        }
    }

    /**
     * Attaches the arrow listeners once, on the first load. Each tap moves UserID to the neighbour
     * stored in GroupIDsOrginal, marks the load as a reload and calls CreateIT. It also plays a
     * slide animation and refreshes the ads.
     */
    public void GoLeftRightButtons() {

        if(IsReCall) {
            return;
        }


            CoordinatorLayout mainLayout = findViewById(R.id.ProfileCoordinatorLayout);
            RightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While a profile is still loading, the tap is dropped: CreateIT would not
                    // load the new UserID.
                    if (gnClass.PreventDubelClick() || IsLoadingNow) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    RateApp();
                    // The view is scrolled to the top and the header expanded before the reload,
                    // so the next member starts from the top.
                    ScrollHolder.scrollTo(0,0);
                    if(AppBarProfile != null){
                        AppBarProfile.setExpanded(true);
                    }

                    // IsReCall must be set before CreateIT so the reload resets the previous
                    // member's views and skips the first-load setup.
                    IsReCall = true;

                    // Without a next neighbour UserID stays the same, and CreateIT reloads the
                    // member already shown.
                    if (GroupIDsOrginal.get("2") != null) {
                        UserID = GroupIDsOrginal.get("2");
                    }
                    CreateIT();


                    LinearLayout CoverAnimationLayout = findViewById(R.id.CoverAnimation);
                    CoverAnimationLayout.setVisibility(View.VISIBLE);
                    CoverAnimationLayout.startAnimation(AnimationUtils.loadAnimation(Profile.this, R.anim.rtl_slide));
                    CoverAnimationLayout.setVisibility(View.INVISIBLE);

                    gnClass.RefreshAdMob();
                    gnClass.ShowAdInterstitial();
                }
            });


            LeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // While a profile is still loading, the tap is dropped: CreateIT would not
                    // load the new UserID.
                    if (gnClass.PreventDubelClick() || IsLoadingNow) {
                        return;
                    }

                    vibe.vibrate(100); //2. vibrate for 100 milliseconds;
                    RateApp();
                    ScrollHolder.scrollTo(0,0);
                    if(AppBarProfile != null){
                        AppBarProfile.setExpanded(true);
                    }
                    IsReCall=true;
                    // The left arrow mirrors the right one, using key "0" and the left-to-right
                    // animation.
                    if (GroupIDsOrginal.get("0") != null) {
                        UserID = GroupIDsOrginal.get("0");
                    }
                    CreateIT();
                    LinearLayout CoverAnimationLayout = findViewById(R.id.CoverAnimation);
                    CoverAnimationLayout.setVisibility(View.VISIBLE);
                    CoverAnimationLayout.startAnimation(AnimationUtils.loadAnimation(Profile.this, R.anim.ltr_slide));
                    CoverAnimationLayout.setVisibility(View.INVISIBLE);

                    gnClass.RefreshAdMob();
                    gnClass.ShowAdInterstitial();
                }
            });
    }


    /**
     * Tells the calling list which index is now shown, through a local broadcast
     * "ActionFromProfile" with the position as a string. Example: index 3 is sent as "3". Only the
     * main page, search results and favourites list are notified.
     */
    private void ScrollMainPageToCell(int Pos) {

        if(!CallFrom.equals("MainPage") && !CallFrom.equals("SearchResult") && !CallFrom.equals("FavList") ){
            return;
        }

        Intent pagerintent = new Intent("ActionFromProfile");
        pagerintent.putExtra("msg", "ActionsFromProfileContoller");
        pagerintent.putExtra("pos", Integer.toString(Pos));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pagerintent);
    }


    /**
     * Asks the calling list, through the same broadcast action with a different msg value, to load
     * more IDs. Only the same three callers are notified.
     */
    private void GetMorePrevController() {
        if(!CallFrom.equals("MainPage") && !CallFrom.equals("SearchResult") && !CallFrom.equals("FavList") ){
            return;
        }

        Intent pagerintent = new Intent("ActionFromProfile");
        pagerintent.putExtra("msg", "ActionsFromProfileControllerGetMore");
        LocalBroadcastManager.getInstance(this).sendBroadcast(pagerintent);
    }

    /**
     * Opens a conversation with the current member. When this screen was opened from the message
     * view, it just finishes to go back there; before that it asks the socket for the first
     * messages of the chat that was open, when its ID is above 0.
     */
    private void SendPMAction() {
        System.out.println("SendPMAction");
        if(CallFrom.equals("MSGView")) {
            if(MyProperties.getInstance().MSGViewCurrentOpenUserID > 0){
                //open rooms for currently opened chat on another page
                Socketio.getInstance().GetmSocket().emit("GetFirstMSGs", MyProperties.getInstance().MSGViewCurrentOpenUserID);
            }
            finish();
        }else {
            // The message screen receives the member's ID, name and online flag, with "Profile" as
            // its origin.
            Intent intent = new Intent(MyApplication.getContext(), MSGView.class);
            intent.putExtra("UserID", String.valueOf(UserID));
            intent.putExtra("UserName", UserNameString);
            intent.putExtra("ComeFrom", "Profile");
            intent.putExtra("IsUserOnline", IsUserOnline);
            startActivity(intent);
            gnClass.ShowAdInterstitial();
        }
    }


    /**
     * Each time the screen pauses, all members seen so far are reported as one comma-separated
     * string. Example: the list [12, 30] becomes "12, 30" once the brackets are stripped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        new UsersModel(Profile.this).AddVisitFromProfile(UsersIDsIPassedBy.toString().replace("[", "").replace("]", ""), new ServerCallback() {
            @Override
            public void onSuccess(String status, JSONObject json) {

            }
        });
    }

    /**
     * Shows the notice that the photo is hidden when the image string contains "Blur", and hides
     * it otherwise, including for null. bringToFront keeps the notice above the header image.
     */
    private void ShowAlertForHiddenIMGs(String TEDProfieIMG) {

        ProfileIMGTXTNotAllowed = findViewById(R.id.ProfileIMGTXTNotAllowed);
        ProfileIMGTXTNotAllowed.bringToFront();

        System.out.println("IMGSrcIMGSrcIMGSrc  "+TEDProfieIMG);
        if(TEDProfieIMG != null && TEDProfieIMG.contains("Blur")){
            ProfileIMGTXTNotAllowed.setVisibility(View.VISIBLE);
        }else{
            ProfileIMGTXTNotAllowed.setVisibility(View.GONE);
        }
    }

    /**
     * Counts profile openings in preferences and shows the add-photo overlay every fifth time.
     * Trace: an absent or zero count is stored as 1; later opens store 2, 3, 4 and 5. The open
     * that finds 5 shows the overlay and resets the count to 1, so the next overlay comes five
     * opens later.
     */
    private void ActionsAfterOpenProfile5Times() {

        int CountProfilePageOpend = 0;

        if(MyPreferenceManager.exists(this, "CountProfilePageOpend")){
            CountProfilePageOpend = Integer.parseInt(MyPreferenceManager.getString(this, "CountProfilePageOpend"));
        }

        if(CountProfilePageOpend!=0) {//has value more than 0 then passed first save
            if (CountProfilePageOpend >= 5) {
                System.out.print("Passed 5 profiles");
                AddProfileIMGAlert();
                MyPreferenceManager.putString(this, "CountProfilePageOpend", "1");
                return;
            }
            CountProfilePageOpend=CountProfilePageOpend+1;
            MyPreferenceManager.putString(this, "CountProfilePageOpend",String.valueOf(CountProfilePageOpend));
        }else{
            MyPreferenceManager.putString(this, "CountProfilePageOpend","1");
        }
    }

    /**
     * Shows the add-photo overlay only when the "AskForAddIMG" preference is "1". It writes "0"
     * first, so the overlay appears once until that preference is set to "1" again.
     */
    void AddProfileIMGAlert(){

        if(MyPreferenceManager.getString(this, "AskForAddIMG")!=null && MyPreferenceManager.getString(this, "AskForAddIMG").equals("1")) {
            MyPreferenceManager.putString(this, "AskForAddIMG", "0");

            // The overlay is inflated on its own and added to the content root, covering the whole
            // screen.
            layoutADV = (ScrollView) LayoutInflater.from(this).inflate(R.layout.addprofileimgalert, null, false);

            layoutADV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            ViewGroup rl = findViewById(android.R.id.content);

            Button AddIMGC_AlertIMG = layoutADV.findViewById(R.id.AddIMGC_AlertIMG);
            AddIMGC_AlertIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing to add a photo removes the overlay, closes this screen, stores job
                    // "107" and broadcasts a tab change to tab "0".
                    rl.removeView(layoutADV);
                    finish();
                    MyProperties.getInstance().MyMenuAfterNotificationJOB = "107";
                    Intent pagerintent = new Intent("MultiJobsForTabBar");
                    pagerintent.putExtra("ChangeTabBar", "0");
                    LocalBroadcastManager.getInstance(Profile.this).sendBroadcast(pagerintent);
                }
            });

            rl.addView(layoutADV);
            rl.bringChildToFront(layoutADV);

            Button NOTNow_AlertIMG = layoutADV.findViewById(R.id.NOTNow_AlertIMG);
            NOTNow_AlertIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Not now" only removes the overlay; the one-shot flag already stays "0".
                    rl.removeView(layoutADV);
                }
            });
        }
    }



    /**
     * Wraps the base context through LocaleHelper before the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onCreate(newBase));
    }


    /**
     * Counts profile views toward the rating prompt, called once at creation and on each arrow
     * tap. The count runs only when the store setting is not "0" and the viewer's type is in the
     * configured list. The viewer must also be on a paid type, or the config must not restrict the
     * prompt to free users. Finally, the prompt must never have been shown or completed.
     */
    private void RateApp(){

        if (MyProperties.getInstance().Store.equals("0")){
            return;
        }


        String UserTypeID = gnClass.UserInfo().optString("UserTypeID");
        String HasShownRateTheAPP = MyPreferenceManager.getString(Profile.this, "HasShownRateTheAPP");
        String HasDoneRatingTheAPP = MyPreferenceManager.getString(Profile.this, "HasDoneRatingTheAPP");
        // Missing preferences count as "0", meaning the prompt has not been shown or done.
        if(HasDoneRatingTheAPP==null){
            HasDoneRatingTheAPP = "0";
        }
        if(HasShownRateTheAPP==null){
            HasShownRateTheAPP = "0";
        }
        // The type list is matched with a comma on each side. For the list "2,5," and UserTypeID
        // "5", ",5," is found in ",2,5,", but not in ",2,15,". An entry must be followed by a
        // comma to match.
        if(("," + gnClass.Config().optString("ASKForRateForThisUsersTypes")).contains("," + UserTypeID + ",")
                && (gnClass.Config().optString("ASKForRateUsForFreeService").equals("0") || gnClass.UserTypeDefault().optString("IsPaid").equals("1"))
                && HasShownRateTheAPP.equals("0")
                && HasDoneRatingTheAPP.equals("0")) {
            // The stored count rises by one per call. Example: a stored 29 becomes 30, which opens
            // the rating screen and resets the count to "0"; below 30 the new count is just
            // stored.
            int CountProfileViewsForRate = 0;

            if(MyPreferenceManager.exists(this, "CountProfileViewsForRate")){
                CountProfileViewsForRate = Integer.parseInt(MyPreferenceManager.getString(this, "CountProfileViewsForRate"));
            }

            CountProfileViewsForRate++;
            if(CountProfileViewsForRate >= 30) {
                System.out.println("Rate us popup");
                Intent intent = new Intent(this, Rateus.class);
                intent.putExtra("ComeFrom", "0");
                startActivity(intent);
                MyPreferenceManager.putString(this, "CountProfileViewsForRate", "0");
                return;
            } else {
                MyPreferenceManager.putString(this, "CountProfileViewsForRate",String.valueOf(CountProfileViewsForRate));
            }
        }
    }
}
