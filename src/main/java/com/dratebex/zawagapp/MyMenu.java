/*
 * Runs the signed-in user's menu screen: a greeting, the profile picture, rows that open other
 * screens, the stop-account and logout flows, and follow-up jobs queued in
 * MyProperties.MyMenuAfterNotificationJOB. State is shared through the MyProperties singleton and
 * the gnClass.UserInfo() JSON, which the image flows change and save under the "UserInfo"
 * preference key. onAttach must run first because it sets mContext and gnClass and registers the
 * image picker; onViewCreated binds views and runs onResumeJOB once, after which onResume and
 * setUserVisibleHint repeat it. An image is added by tapping the avatar, opening AddPhotoInfo for
 * a result, launching the picker from onActivityResult, and uploading the decoded bitmap in
 * UpLoadIMGProfile.
 */
package com.dratebex.zawagapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyPreferenceManager;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.model.Image;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMenu extends Fragment {


    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Becomes true the first time onViewCreated runs. onResume and setUserVisibleHint call
     * onResumeJOB only when it is true, so that job never touches view fields before they are
     * bound.
     */
    private boolean SetFirstLoadOnceAtLeast = false;
    private String mParam1;
    private String mParam2;

    /**
     * Host context saved in onAttach. WhereAddIMG, GoWhoFavMe and GoMyList cast it to an Activity
     * type.
     */
    private Context mContext;
    /**
     * The host cast in onAttach and cleared in onDetach; onButtonPressed forwards to it only while
     * it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Taken from the MyMenu_Container layout in onViewCreated; UpLoadIMGProfile shows it while the
     * upload runs and hides it in the server callback.
     */
    private LoadingAnimation LAC; //Loading Animation Class
    private ConstraintLayout rl;
    private GeneralFunctions gnClass ;
    private MyMenuModel MyMenuModelClass;
    private  GeneralModel GenModelClass;
    private Button GoToMyProfile;
    private CircleImageView AddProfileIMG;
    private Button CameraBTN;
    private Vibrator vibe;
    /**
     * Request code that WhereAddIMG passes to startActivityForResult; onActivityResult acts only
     * on a result carrying this same code.
     */
    private int RESULT_FROM_ADD_PROFILE_PHOTO = 0;
    /**
     * Sent with each upload. onActivityResult overwrites it from the HideIMG extra on every
     * RESULT_OK, so a cancelled AddPhotoInfo screen leaves the previous choice in place.
     */
    private String AddProfileIMGParam_HideIMG = "1"; //1 No , 2 Yes
    private Button NotificationsBTN;
    private TableRow TalkoutAlertCell_MyMenu;
    private TextView TalkoutAlertTXT_MyMenu;
    private TableRow UpgradeCell;

    /**
     * Registered in onAttach, before the fragment is started, and launched from onActivityResult
     * once AddPhotoInfo returns RESULT_OK.
     */
    private ImagePickerLauncher launcherImagePickUP; //image picker

    public MyMenu() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyMenu.
     */
    public static MyMenu newInstance(String param1, String param2) {
        MyMenu fragment = new MyMenu();
        // The arguments Bundle is kept by the fragment framework, so onCreate can read both
        // strings again after the fragment is recreated.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_menu, container, false);
    }

    /**
     * Passes the Uri to the host only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Built here and not in onViewCreated, because the picker callback and every later method
        // call gnClass and onAttach runs first.
        gnClass = new GeneralFunctions(mContext);
        gnClass.SetContext(mContext);

        // Attaching to a host that does not implement OnFragmentInteractionListener throws a
        // RuntimeException, which stops the fragment from attaching.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        //image picker: upload each picked image as profile image
        launcherImagePickUP = ImagePickerLauncherKt.registerImagePicker(this, this::getContext, images -> {
            // Each picked file is decoded and passed to UpLoadIMGProfile; the picker runs in
            // SINGLE mode, so the list normally holds one image. Any Exception thrown while
            // decoding or starting the upload shows the image_size_big toast. The lambda returns
            // null because the Kotlin callback expects a Unit result.
            for (Image image : images) {
                try {
                    Bitmap IMGProfile = BitmapFactory.decodeFile(image.getPath());
                    UpLoadIMGProfile(IMGProfile);
                }catch (Exception ex){
                    Toast toast = Toast.makeText(mContext, R.string.image_size_big, Toast.LENGTH_LONG);
                    // Gravity.CENTER with zero offsets puts the toast in the middle of the screen
                    // instead of its default position.
                    toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                }
            } return null;
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed cannot reach a host the fragment has left.
        mListener = null;
    }

    /**
     * Refresh work shared by onViewCreated, onResume and setUserVisibleHint. It runs any queued
     * notification job, recolors the notification button, applies a pending profile-image clear,
     * redraws the avatar from UserInfo, and sets the Talkout and Upgrade rows from Config. It
     * reads view fields, so it must not run before onViewCreated has bound them.
     */
    public void onResumeJOB(){
        System.out.println("MyMenu onResumeJOB");
        OpenActivityByNotification();
        NotificaionButtonColor();
        // The flag is reset before the clear so the clear happens once per request. The empty
        // names are set only in the in-memory UserInfo; nothing here writes them to preferences.
        if(MyProperties.getInstance().clearMyProfileIMG) { //make AddProfileIMG = ""
            System.out.println("onResume clearMyProfileIMG==true");
            MyProperties.getInstance().clearMyProfileIMG = false;
            try {
                gnClass.UserInfo().put("ProfileImage", "");
                gnClass.UserInfo().put("ProfileImageHidden", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sex "1" picks Man.png and any other value, including "2" or a missing key (optString
            // gives ""), picks Woman.png.
            String SexMenDefaultIMG = "Man.png";
            if (gnClass.UserInfo().optString("Sex").equals("1")) {
                SexMenDefaultIMG = "Man.png";
            } else {
                SexMenDefaultIMG = "Woman.png";
            }
            gnClass.ProfileIMG(SexMenDefaultIMG,AddProfileIMG);
        }

        // After a clear, ProfileImage is empty, so RefreshProfileIMG also falls back to the
        // default image by sex.
        RefreshProfileIMG();
        // The Talkout alert row is shown or hidden only when Config has ExtraModules with TalkOut
        // "1"; otherwise its visibility stays as the layout set it.
        if(gnClass.Config().optJSONObject("ExtraModules") != null
                && gnClass.Config().optJSONObject("ExtraModules").optString("TalkOut").equals("1")) {
            // Any non-empty NeedConfirmTalkout string is shown as-is in the alert row.
            if(MyProperties.getInstance().NeedConfirmTalkout.isEmpty()){
                System.out.println("Res NeedConfirmTalkout isEmpty ");
                TalkoutAlertCell_MyMenu.setVisibility(View.GONE);
            }else{
                TalkoutAlertCell_MyMenu.setVisibility(View.VISIBLE);
                TalkoutAlertTXT_MyMenu.setText(MyProperties.getInstance().NeedConfirmTalkout);
            }
        }
        // Only the exact value "0" hides the row. Nothing in this class makes it visible again, so
        // it stays hidden for the life of this view.
        if(gnClass.Config().optString("CanUpgrade").equals("0")){
            UpgradeCell.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View lookups come first because the listeners set below and the onResumeJOB call at the
        // end all use these fields.
        GenModelClass = new GeneralModel(mContext);
        AddProfileIMG = view.findViewById(R.id.HeadView_MyProfile);
        CameraBTN = view.findViewById(R.id.CameraBTN);
        TalkoutAlertCell_MyMenu = view.findViewById(R.id.TalkoutAlertCell_MyMenu);
        TalkoutAlertTXT_MyMenu = view.findViewById(R.id.TalkoutAlertTXT_MyMenu);
        UpgradeCell  = view.findViewById(R.id.Upgrade_MyMenu);
        NotificationsBTN = view.findViewById(R.id.NotificationsBTN);
        //Vibration
        vibe = (Vibrator)  mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A tap on the Talkout alert cell takes the same gated path as the Talkout menu row.
        TalkoutAlertCell_MyMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored whenever gnClass.PreventDubelClick() returns true. The same
                // guard opens the other tap handlers here.
                if(gnClass.PreventDubelClick()){ return; }
                vibe.vibrate(100);
                TalkoutAlertButton();
            }
        });
        // getView() returns the view that onCreateView returned, so this is the same tree as the
        // view parameter.
        rl = getView().findViewById(R.id.MyMenu_Container);
        LAC = LoadingAnimation.getInstance(rl);
        MyMenuModelClass = new MyMenuModel(mContext);
        GoToMyProfile = view.findViewById(R.id.MyMenu_GoToMyProfile);
        // The hidden image name wins over the public one when it is non-empty. The value is
        // captured once per view creation, so later uploads do not change what the profile button
        // passes on.
        String ProfileMAINIMG = "";
        if(gnClass.UserInfo() != null) {
            if (gnClass.UserInfo().optString("ProfileImageHidden").isEmpty()) {
                ProfileMAINIMG = gnClass.UserInfo().optString("ProfileImage");
            } else {
                ProfileMAINIMG = gnClass.UserInfo().optString("ProfileImageHidden");
            }
            // Greeting text: hello_space, the UserName from UserInfo, then show_your_data, joined
            // with single spaces.
            GoToMyProfile.setText(getString(R.string.hello_space) + " " + gnClass.UserInfo().optString("UserName") + " " + getString(R.string.show_your_data));
        }
        final String ProfileMAINIMG_v = ProfileMAINIMG;
        GoToMyProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gnClass.PreventDubelClick()){ return; }
                vibe.vibrate(100);
                // Opens Profile with CallFrom "MyMenu", the image name captured above and the
                // user's own id read fresh from UserInfo.
                Intent HI = new Intent(getContext(), Profile.class);
                HI.putExtra("CallFrom","MyMenu");
                HI.putExtra("Passed_ProfileIMG",ProfileMAINIMG_v);
                HI.putExtra("UserID", gnClass.UserInfo().optString("id"));
                startActivity(HI);
            }
        });

        //default IMG

        if(gnClass.UserInfo() != null) {
            // Sex "2" gets the woman placeholder and anything else the man placeholder. This local
            // drawable shows until onResumeJOB loads the image through gnClass.ProfileIMG.
            if (gnClass.UserInfo().optString("Sex").equals("2")){
                AddProfileIMG.setImageResource(R.drawable.womaniconprofile);
            }else{
                AddProfileIMG.setImageResource(R.drawable.maniconprofile);
            }
        }
        PrepareClicksLinks(view);
        CameraBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button delegates to the avatar, so both taps share the double-tap
                // guard, the vibration and the add/delete dialog.
                AddProfileIMG.performClick();
            }
        });
        AddProfileIMG.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gnClass.PreventDubelClick()){ return; }
                vibe.vibrate(100);
                // The dialog built in ProfileIMGAddOrChange needs getContext(), which is valid
                // only while the fragment is added.
                if(!isAdded()){ return; }
                ProfileIMGAddOrChange();
            }
        });

        // Runs onResumeJOB only on the first onViewCreated. The flag is then true, so the onResume
        // that follows in the lifecycle runs it again.
        if(!SetFirstLoadOnceAtLeast) {
            SetFirstLoadOnceAtLeast = true;
            System.out.println("SetFirstLoadOnceAtLeast True");
            onResumeJOB();
        }

        NotificationButtonListener();
    }

    /**
     * Opens AddPhotoInfo with JOB "AddProfilePhoto" and waits for its result in onActivityResult.
     * It returns early when mContext is null or the fragment is no longer added.
     */
    private void WhereAddIMG(){ //Open AddPhotoInfo before picking the image
        FragmentActivity hostActivity = (FragmentActivity) mContext;
        if(hostActivity == null){ return; }
        if(!isAdded()){ return; }
        Intent HI = new Intent(getContext(), AddPhotoInfo.class);
        HI.putExtra("JOB","AddProfilePhoto");
        startActivityForResult(HI,RESULT_FROM_ADD_PROFILE_PHOTO);
    }

    //image picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only this fragment's request code and only RESULT_OK; on cancel no picker opens
        // and AddProfileIMGParam_HideIMG keeps its last value.
        if (requestCode == RESULT_FROM_ADD_PROFILE_PHOTO) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // HideIMG defaults to false, so a result with no extra uploads with "1". true maps
                // to "2" and false to "1".
                boolean HideIMG = data.getBooleanExtra("HideIMG",false);
                if(HideIMG) {
                    AddProfileIMGParam_HideIMG = "2";
                }else {
                    AddProfileIMGParam_HideIMG = "1";
                }
                // Single-selection mode, so the callback registered in onAttach gets one image per
                // pick.
                ImagePickerConfig config = new ImagePickerConfig();
                config.setMode(ImagePickerMode.SINGLE);
                config.setImageTitle(getString(R.string.choose_img));
                config.setDoneButtonText(getString(R.string.done));
                launcherImagePickUP.launch(config);

            }
        }

        // super gets every result, handled or not, so other request codes still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds all eight menu rows to the one rowClick listener, which tells them apart by view id.
     */
    private void PrepareClicksLinks(View v) {
        //WhatWantToEdit
        TableRow EditMyInfo_MyMenu = v.findViewById(R.id.EditMyInfo_MyMenu);
        EditMyInfo_MyMenu.setOnClickListener(rowClick);
        //Upgrade
        TableRow Upgrade_MyMenu = v.findViewById(R.id.Upgrade_MyMenu);
        Upgrade_MyMenu.setOnClickListener(rowClick);
        //TalkOut
        TableRow Talkout_MyMenu = v.findViewById(R.id.Talkout_MyMenu);
        Talkout_MyMenu.setOnClickListener(rowClick);
        //Album_Photo Alboum_MyMenu
        TableRow Alboum_MyMenu = v.findViewById(R.id.Alboum_MyMenu);
        Alboum_MyMenu.setOnClickListener(rowClick);
        //Succ Stories
        TableRow SuccStories_MyMenu = v.findViewById(R.id.SuccStories_MyMenu);
        SuccStories_MyMenu.setOnClickListener(rowClick);
        //Stop my Account
        TableRow StopMyAccount_MyMenu = v.findViewById(R.id.StopMyAccount_MyMenu);
        StopMyAccount_MyMenu.setOnClickListener(rowClick);
        //Contact us
        TableRow Contactus_MyMenu = v.findViewById(R.id.Contactus_MyMenu);
        Contactus_MyMenu.setOnClickListener(rowClick);
        //Logout
        TableRow Logout_MyMenu = v.findViewById(R.id.Logout_MyMenu);
        Logout_MyMenu.setOnClickListener(rowClick);
    }

    /**
     * One listener for all menu rows. After the double-tap guard and a 100 ms vibration, it
     * branches on the tapped row's id.
     */
    private final OnClickListener rowClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(gnClass.PreventDubelClick()){ return; }
            vibe.vibrate(100);
            int id = v.getId(); // R.id values are not constants: an if/else chain in place of a switch
            if (id == R.id.EditMyInfo_MyMenu) {
                    WhatWantToEdit();
            } else if (id == R.id.Upgrade_MyMenu) {
                    // HideAlert 1 marks a normal menu visit; the gated features in this class pass
                    // 0 when they send the user to upgrade.
                    GoUpgrade(1); //Normal Click
            } else if (id == R.id.Talkout_MyMenu) {
                        TalkoutAlertButton();
            } else if (id == R.id.Alboum_MyMenu) {
                    Intent GoAlboum = new Intent(getContext(), MyMenu_Album.class);
                    startActivity(GoAlboum);
            } else if (id == R.id.SuccStories_MyMenu) {
                    Intent HI = new Intent(getContext(), Stoires.class);
                    startActivity(HI);
            } else if (id == R.id.StopMyAccount_MyMenu) {
                    GoToStopMyAccount();
            } else if (id == R.id.Contactus_MyMenu) {
                    Intent HI2 = new Intent(getContext(), ContactusMain.class);
                    startActivity(HI2);
            } else if (id == R.id.Logout_MyMenu) {
                    LogoutAction();
            }
        }
    };

    /**
     * Offers three edit targets; which values 0, 1 and 2 follow the order of the item array.
     */
    public void WhatWantToEdit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.what_do_you_want_to_edit);
        builder.setItems(new String[] {getString(R.string.login_data_and_age), getString(R.string.personal_specifications), getString(R.string.notificaions_mymenu)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               switch (which) {
                   case 0:
                       Intent HI1 = new Intent(getContext(), NStep1.class);
                       startActivity(HI1);
                       break;
                   case 1:
                       // Only the exact string "0" sends the user to NStep2P1 with ComeFromStep1
                       // "1". A missing Length key gives "", which opens NStep2.
                       if (gnClass.UserInfo().optString("Length").equals("0")) { //no personal specifications yet
                           Intent HI2 = new Intent(getContext(), NStep2P1.class);
                           HI2.putExtra("ComeFromStep1", "1");
                           startActivity(HI2);
                       } else {
                           Intent HI3 = new Intent(getContext(), NStep2.class);
                           startActivity(HI3);
                       }
                       break;
                   case 2:
                       Intent HI4 = new Intent(getContext(), NotificationsEdit.class);
                       startActivity(HI4);
                       break;
               }
            }
        });
        builder.create().show();
    }

    /**
     * HideAlertVal goes into the intent as an int extra: 1 from the Upgrade row and 0 when a
     * feature check or server reply sends the user here.
     */
    void GoUpgrade(int HideAlertVal){
        Intent HI = new Intent(getContext(), UpgradeMain.class);
        HI.putExtra("HideAlert",HideAlertVal);
        startActivity(HI);
    }

    /**
     * Reads the LoginToken preference before CommonLogout runs, then opens Start and finally tells
     * the server with that token. The server reply is only logged, and any exception from the
     * notify call is swallowed, so logout on the device never depends on it.
     */
    public void LogoutAction(){
            String FCMToken = MyPreferenceManager.getString(getContext(), "LoginToken");
            GenModelClass.CommonLogout();
            //Open Start Page
            Intent intent = new Intent(getContext(), Start.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing Start instance in
            // the task instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            //Notify server
            try {
                // Uses getActivity() as the model context; the call sits in a try block, so a
                // failure here does not undo the local logout.
                new UsersModel(getActivity()).Logout(1, FCMToken,new ServerCallback() {
                    @Override
                    public void onSuccess(String Status, final JSONObject json) {System.out.println("Logout Done Succ");}
                });
            }catch (Exception ex){}
    }

    /**
     * Uploads only if the user type allows AdsRewarded_AddProfileIMG ("1") or reward points are
     * available for it; otherwise it opens the upgrade screen with HideAlert 0. This repeats the
     * check made in ProfileIMGAddOrChange, because the upload runs later from the picker callback.
     */
    void UpLoadIMGProfile(Bitmap IMG) {
        if(!gnClass.UserTypeDefault().optString("AdsRewarded_AddProfileIMG").equals("1") && !gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForAddProfileIMG")){
            GoUpgrade(0); return;
        }
        // IsThereAlertOpen stays true for the whole upload and is reset to false on both the
        // rejected and the accepted reply paths.
        MyProperties.getInstance().IsThereAlertOpen = true;
        // The 60 timeout is set before the loader is shown so it applies to this upload.
        LAC.SetTimeout(60);
        LAC.LoadingShow(true, false);
        MyMenuModelClass.UploadIMGProfile(IMG, AddProfileIMGParam_HideIMG, new ServerCallback() {
            @Override
            public void onSuccess(final String Status, final JSONObject json) {
                LAC.LoadingHide();
                //check Authorization
                boolean isLogined = GenModelClass.KeepLoginedCheck(Status, getActivity(), json);
                if (!isLogined) {
                    MyProperties.getInstance().IsThereAlertOpen = false;
                    //Points
                    if(!json.optString("NeedMorePointsToAccess").isEmpty()){
                        Intent HUOP = new Intent(getContext(), UpgradeAdsRewarded.class);
                        startActivity(HUOP);
                        return;
                    }
                    if(json.optString("ShowUpgradePage").equals("1")){ GoUpgrade(0); }
                    return;
                }
                String NewProfileImageHidden = json.optString("NewProfileImageHidden");
                MyProperties.getInstance().IsThereAlertOpen = false;
                // With no hidden name, the just-picked bitmap is shown directly. With a hidden
                // name such as "a.jpg", the blurred copy at BaseURL +
                // "/Public/Files/Images/Blur/IMGsProfile/Medium/a.jpg" is loaded instead.
                if(NewProfileImageHidden.isEmpty()) {
                   AddProfileIMG.setImageBitmap(IMG);
                }else{
                     String IMGURL = "/Public/Files/Images/Blur/IMGsProfile/Medium/"+NewProfileImageHidden;
                    String ImageUrl = MyProperties.getInstance().BaseURL+IMGURL;
                    gnClass.ProfileIMG(ImageUrl,AddProfileIMG);
                }
                // Both new names go into UserInfo and the whole JSON is saved under "UserInfo", so
                // RefreshProfileIMG and later launches use the new image.
                try {
                    gnClass.UserInfo().put("ProfileImage",json.optString("NewProfileImage"));
                    gnClass.UserInfo().put("ProfileImageHidden",NewProfileImageHidden);
                    MyPreferenceManager.putString(mContext, "UserInfo", gnClass.UserInfo().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Open Alert Mode
                if (Status.equals("1")) {
                    // A dialog with the server's Result text appears only for Status "1" and only
                    // while attached; exceptions while building it are ignored.
                    try{
                        if(!isAdded()){ return; }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.DialogCM);
                        // Add custom view
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        TextView RSTXT = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                        RSTXT.setText(json.optString("Result"));
                        builder.setView(RSTXT);
                        builder.setTitle("");
                        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int sumthin) {
                                //DO nothing
                            }
                        });
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }catch (Exception ex){}
                }
            }
        });
    }

    /**
     * Opens TalkoutEdit when the user type grants AdsRewarded_AddToOutTalk ("1") or reward points
     * cover AdsRewardedPointsForAddTalkout; otherwise it opens the upgrade screen.
     */
    public void TalkoutAlertButton(){
        if(gnClass.UserTypeDefault().optString("AdsRewarded_AddToOutTalk").equals("1")) {
            Intent HI_TalkOut = new Intent(getContext(), TalkoutEdit.class);
            startActivity(HI_TalkOut);
        }else if(gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForAddTalkout")) {
            Intent HI_TalkOut = new Intent(getContext(), TalkoutEdit.class);
            startActivity(HI_TalkOut);
        }else{
            GoUpgrade(0); return; //Open Upgrade
        }
    }

    /**
     * Uses the same two-step gate as TalkoutAlertButton. On success it stores job "4" in
     * MyProperties and moves the host's viewpager to index 1; the page shown there is expected to
     * read that job.
     */
    public void GoWhoFavMe(){
        // mContext is null before onAttach, and the method returns early in that case.
        Activity activity = (Activity) this.mContext;
        if(activity == null){ return; }
        if(gnClass.UserTypeDefault().optString("AdsRewarded_WhoLikeProfile").equals("1")){
            ViewPager viewPager = activity.findViewById(R.id.viewpager);
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "4";
            viewPager.setCurrentItem(1);
        }else if(gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForViewWhoFavMe")) {
            ViewPager viewPager = activity.findViewById(R.id.viewpager);
            MyProperties.getInstance().MyMenuAfterNotificationJOB = "4";
            viewPager.setCurrentItem(1);
        }else{
            GoUpgrade(0); return; //Open Upgrade
        }
    }

    /**
     * Stores ListNumber as the pending job, then switches the host viewpager to index 1, the same
     * page GoWhoFavMe uses.
     */
    private void GoMyList(String ListNumber){
        Activity activity = (Activity) this.mContext;
        if(activity == null){ return; }
        ViewPager viewPager = activity.findViewById(R.id.viewpager);
        MyProperties.getInstance().MyMenuAfterNotificationJOB = ListNumber;
        viewPager.setCurrentItem(1);
    }

    /**
     * A three-button dialog: write a success story (AddStory), stop the account, or back. Stopping
     * sends StopMyAccount(""). A reply with Status "1" and a non-empty Result opens a second
     * dialog: with a special offer the user can view it or confirm through StopMyAccount("1"),
     * which then logs out; without one, OK logs out.
     */
    private void GoToStopMyAccount(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.DialogCM);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView RSTXT = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
        RSTXT.setText(R.string.write_story_before_stop);
        builder.setView(RSTXT);
        builder.setTitle(R.string.are_you_sure_stopaccount); //Set Title on top of the Alert Meaasge
        builder.setPositiveButton(R.string.want_write_success_story, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int available) {
                Intent HI = new Intent(getContext(), AddStory.class);
                startActivity(HI);
            }
        });
        builder.setNegativeButton(R.string.yes_stop_account, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int available) {
                MyMenuModelClass.StopMyAccount("", new ServerCallback() {
                    @Override
                    public void onSuccess(String Status, final JSONObject json) {
                        //check Authorization
                        boolean isLogined = GenModelClass.KeepLoginedCheck(Status, getActivity(), json);
                        if (!isLogined) {
                            return;
                        }
                        if(!isAdded()){ return; }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.DialogCM);
                        String StatusMsg = "";
                        // Add custom view
                        if (Status.equals("1") && json.optString("Result").isEmpty()) { return; }
                        if (Status.equals("1") && json.optString("Result").isEmpty() == false) { //Done Result
                            // StatusMsg stays empty whatever the branch, so the second dialog has
                            // a blank title.
                            if (Status.equals("1")) {  StatusMsg = "";  }
                            LayoutInflater inflater = LayoutInflater.from(getContext());
                            TextView RSTXT = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                            RSTXT.setText(json.optString("Result"));
                            builder.setView(RSTXT);
                            builder.setTitle(StatusMsg);
                            //check SpecialOfferUpgrade
                            if (!json.optString("SpecialOfferUpgrade").isEmpty()) { //Has SpecialOffer

                                builder.setPositiveButton(R.string.view_sp_offer_before_stop, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int available) {
                                        Intent HI = new Intent(getContext(), UpgradeMain.class);
                                        HI.putExtra("ComeFromOfferStopMyAccount", "STP");
                                        startActivity(HI);
                                    }
                                });
                                // The confirming call passes "1". Logout happens only after this
                                // second reply passes KeepLoginedCheck and the fragment is still
                                // added.
                                builder.setNegativeButton(R.string.dont_want_stopaccount, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int available) {
                                        //Confirm stopping the account, then logout
                                        MyMenuModelClass.StopMyAccount("1", new ServerCallback() {
                                            @Override
                                            public void onSuccess(String Status, final JSONObject json) {
                                                //check Authorization
                                                boolean isLogined = GenModelClass.KeepLoginedCheck(Status, getActivity(), json);
                                                if (!isLogined) {  return;  }
                                                if(!isAdded()){ return; }
                                                LogoutAction();
                                            }
                                        });
                                    }
                                });
                            }else{ //No SpecialOffer
                                System.out.println("StopMyAccount Clicked");
                                // Without a special offer, dismissing the result with OK logs the
                                // user out directly.
                                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        LogoutAction();
                                    }
                                });
                            }
                            builder.show();
                        }
                    }
                });
            }
        });
        // The neutral back button closes the dialog with no further action.
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int available) {
                //Dont do anything
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Called by the view pager when this page becomes visible or hidden. On visible it recolors
     * the notification button, and it runs onResumeJOB only after the first onViewCreated, since
     * the view fields are null before that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("MyMenu setUserVisibleHint");
        if(!isVisibleToUser) {
            // Fragment is out of view
            System.out.println("MyMenu setUserVisibleHint not Visible");
        }else{
            System.out.println("IS SetFirstLoadOnceAtLeast"+SetFirstLoadOnceAtLeast);
            NotificaionButtonColor();
            if(SetFirstLoadOnceAtLeast){  onResumeJOB();}
        }
    }

    @Override
    public void onResume() { super.onResume();
        System.out.println("MyMenu onResume");
        if(SetFirstLoadOnceAtLeast) {  onResumeJOB();}
    }

    /**
     * "0" means no pending job. Work is posted through a Handler so it runs after the current
     * lifecycle call returns. The job is read and reset to "0" before dispatch, so each job runs
     * once. Integer.parseInt throws NumberFormatException on a non-numeric value, and any other
     * number is cleared without action.
     */
    public void OpenActivityByNotification(){
        if(MyProperties.getInstance().MyMenuAfterNotificationJOB.equals("0")){
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int MyMenuAfterNotificationJOB = Integer.parseInt(MyProperties.getInstance().MyMenuAfterNotificationJOB);
                MyProperties.getInstance().MyMenuAfterNotificationJOB = "0";
                if(MyMenuAfterNotificationJOB == 2){ //2 UPGRADE
                    GoUpgrade(0);
                }else if(MyMenuAfterNotificationJOB == 4){ //4 WhoFavMe
                    GoWhoFavMe();
                }else if(MyMenuAfterNotificationJOB == 106){ //106 GoToMyProfile
                    // performClick goes through GoToMyProfile's own listener, so the double-tap
                    // guard and the Profile extras apply as for a real tap.
                    GoToMyProfile.performClick();
                }else if(MyMenuAfterNotificationJOB == 107) { //107 WhereAddIMG
                    WhereAddIMG();
                }else if(MyMenuAfterNotificationJOB == 1112) { //1112 NStep1
                    Intent HI = new Intent(getContext(), NStep1.class);
                    startActivity(HI);
                }else if(MyMenuAfterNotificationJOB == 1114){
                    // Codes 1114 and 1115 are passed on unchanged as the job that GoMyList stores
                    // before switching pages.
                    GoMyList("1114");
                }else if(MyMenuAfterNotificationJOB == 1115){
                    GoMyList("1115");
                }
            }
        });
    }

    //Notification Button
    private void NotificationButtonListener(){
        // Opens NotificationsShow on each tap; there is no PreventDubelClick guard here, unlike
        // the menu rows.
        NotificationsBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent HI = new Intent(getContext(), NotificationsShow.class);
                startActivity(HI);
            }
        });
    }

    /**
     * The button is null until onViewCreated binds it, and setUserVisibleHint can call this
     * earlier. A badge value of "0" gives the inactive color; any other string, such as "3", gives
     * the active one.
     */
    public void NotificaionButtonColor() {
        if (NotificationsBTN == null) {
            return;
        }
        if (!MyProperties.getInstance().BadgeNumNewNotifications.equals("0")) {
            NotificationsBTN.setTextColor(getResources().getColor(R.color.MyMenuNotificationBTN_Active));
        } else {
            NotificationsBTN.setTextColor(getResources().getColor(R.color.MyMenuNotificationBTN_NotActive));
        }
    }

    /**
     * Returns early with no UserInfo. An empty ProfileImage picks the default by sex: "1" gives
     * Man.png, anything else Woman.png. Otherwise a non-empty hidden name such as "h.jpg" loads
     * BaseURL + "/Public/Files/Images/Blur/IMGsProfile/Medium/h.jpg", and with no hidden name the
     * public name such as "p.jpg" loads ".../Images/IMGsProfile/Medium/p.jpg".
     */
    private void RefreshProfileIMG(){
        if(gnClass.UserInfo() == null){return;}
        if (gnClass.UserInfo().optString("ProfileImage").isEmpty()) {
            //Use Default img

            String SexMenDefaultIMG = "Man.png";
            if (gnClass.UserInfo().optString("Sex").equals("1")) {
                SexMenDefaultIMG = "Man.png";
            } else {
                SexMenDefaultIMG = "Woman.png";
            }
            gnClass.ProfileIMG(SexMenDefaultIMG,AddProfileIMG);
        }else{
            String IMGURL = "";
            if (gnClass.UserInfo().optString("ProfileImageHidden").isEmpty()) {
                IMGURL = "/Public/Files/Images/IMGsProfile/Medium/"+gnClass.UserInfo().optString("ProfileImage");
            }else{
                 IMGURL = "/Public/Files/Images/Blur/IMGsProfile/Medium/"+gnClass.UserInfo().optString("ProfileImageHidden");
            }
            String ImageUrl = MyProperties.getInstance().BaseURL+IMGURL;
            gnClass.ProfileIMG(ImageUrl,AddProfileIMG);
        }
    }

    /**
     * The dialog always offers Add. Delete appears only when ProfileImage is non-empty, and "show
     * to all" only when ProfileImageHidden is non-empty, so a user with no photo sees Add alone.
     */
    private void ProfileIMGAddOrChange(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.DialogCM);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView RSTXT = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
        RSTXT.setText(R.string.what_to_do);
        builder.setView(RSTXT);
        builder.setTitle(R.string.add_delete_profile_photo);
        builder.setPositiveButton(R.string.add_image, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int available) {
                //to Add Photo
                //Check is can Add and if not upgrade
                if (!gnClass.UserTypeDefault().optString("AdsRewarded_AddProfileIMG").equals("1") && !gnClass.UpgradeByAdsRewardedPointsIsAviliable("AdsRewardedPointsForAddProfileIMG")) {
                    GoUpgrade(0);
                    return;
                }
                WhereAddIMG();
            }
        });
        if (!gnClass.UserInfo().optString("ProfileImage").isEmpty()) {
            // Asks the server to delete the photo; local state changes only after the reply passes
            // KeepLoginedCheck.
            builder.setNeutralButton(R.string.delete_photo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int available) {
                    //Delete Photo
                    MyMenuModelClass.DeleteAProfileIMG(
                        new ServerCallback() {
                            @Override
                            public void onSuccess(String Status, final JSONObject json) {
                                //check Authorization
                                boolean isLogined = GenModelClass.KeepLoginedCheck(Status, getActivity(), json);
                                if (!isLogined) {  return; }
                                try {
                                    // Clears both names, saves UserInfo to preferences, then shows
                                    // the default image by sex, "1" giving Man.png and anything
                                    // else Woman.png.
                                    gnClass.UserInfo().put("ProfileImage","");
                                    gnClass.UserInfo().put("ProfileImageHidden","");
                                    MyPreferenceManager.putString(mContext, "UserInfo", gnClass.UserInfo().toString());
                                    String SexMenDefaultIMG = "Man.png";
                                    if (gnClass.UserInfo().optString("Sex").equals("1")) {SexMenDefaultIMG = "Man.png";}else{SexMenDefaultIMG = "Woman.png";}
                                    gnClass.ProfileIMG(SexMenDefaultIMG,AddProfileIMG);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }
            });
        }
        if (!gnClass.UserInfo().optString("ProfileImageHidden").isEmpty()) {
            // Asks the server to make the hidden photo public. On success the hidden name is
            // cleared and saved, and RefreshProfileIMG then loads the public, non-blurred URL.
            builder.setNegativeButton(R.string.show_my_img_all, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    //Change Hidden IMG to Public IMG
                    MyMenuModelClass.IMGProfileHiddenDel(new ServerCallback() {
                        @Override
                        public void onSuccess(String Status, final JSONObject json) {
                            //check Authorization
                            boolean isLogined = GenModelClass.KeepLoginedCheck(Status, getActivity(), json);
                            if (!isLogined) {
                                return;
                            }
                            try {
                                gnClass.UserInfo().put("ProfileImageHidden", "");
                                MyPreferenceManager.putString(mContext, "UserInfo", gnClass.UserInfo().toString());
                                RefreshProfileIMG();
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                    });
                }
            });
        }
        // setCanceledOnTouchOutside is called on the dialog that show() returns, so a tap outside
        // the dialog closes it.
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Contract the host activity must implement, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
