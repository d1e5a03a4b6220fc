/*
 * Runs a one-to-one chat screen with a single other user, whose id must arrive as the "UserID"
 * string extra. Message history is loaded page by page through Chat_JS, and older pages are
 * prepended to mMessageList, which the adapter shares. Typed messages are appended to that list at
 * once, before any server reply, and each carries a random SeenID. UserAjaxToSendPM later uses
 * that SeenID to find the row again and either update its status icon or remove it. Typing on/off
 * events go through three runnables on TimerHandler, and onStop/onResume clear and reload the list
 * after the activity has been in the background.
 */
package com.dratebex.zawagapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.Helper.LocaleHelper;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.LibsG.LoadingAnimation;
import com.dratebex.zawagapp.LibsG.NodeJS.Chat.Chat_JS;
import com.dratebex.zawagapp.Model.GeneralModel;
import com.dratebex.zawagapp.Model.MSGsModel;
import com.dratebex.zawagapp.Model.MyMenuModel;
import com.dratebex.zawagapp.Model.UsersModel;
import com.dratebex.zawagapp.View.MSGViewCellData;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.model.Image;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Callable;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

/**
 * Besides its own lifecycle code, the class exposes public callbacks (AddRecivedMSG,
 * FinishLoadingData, AssignUserSomeData, SentStatusTranslateFromNodeDircet, Socketio_IsTypingShow,
 * UserAjaxToSendPM and others) that feed server and socket results back into the list and header.
 */
public class MSGView extends AppCompatActivity {

    private MessageListAdapter mMessageAdapter;
    /**
     * The rows behind mMessageAdapter, oldest at index 0: history pages are inserted at the front
     * and new messages are appended at the end.
     */
    public ArrayList<MSGViewCellData> mMessageList;

    /**
     * Sent with each message only when ChatPerm is true; otherwise UserAjaxToSendPM sends an empty
     * string in its place.
     */
    private String IsUserOnline="0";
    private Boolean ChatPerm=false;
    /**
     * loadingData keeps ReloadData to one page request at a time and is cleared in
     * FinishLoadingData. FirstAutoScrollOnCreateDisabled makes the scroll listener ignore the
     * first onScrolled call.
     */
    private boolean loadingData=false,FirstAutoScrollOnCreateDisabled=false, Keyboardshown=false;
    private Handler handler;
    private String TheURL;
    private TimedCache mTimedCache;
    private ConstraintLayout rl;
    private EmojiPopup emojiPopup;

    public TextView IsTyping;
    private LinearLayoutManager mLayoutManager;
    public Bundle ReceivedExtra;
    private RecyclerView mMessageRecycler;
    private String ComeFrom,ProfileIMG_URL;
    private ImageButton HeadProfileIMG;
    private ImageView HeadProfileIMG_Background;
    private Button HeadUsername,SendBtn,AddFileBTN,More_MSGView;
    private EditText TheInput;
    private Vibrator vibe ;
    private String TAG = "MSGView";
    private Ringtone mpSoundSend;
    public int UserID;
    private Timer timer;

    /**
     * IsTypingStatus means "on" has been emitted for the current typing burst. timeoutsIsTyping
     * and Timer8SecondTyping record whether the 2-second and 8-second runnables have been
     * scheduled.
     */
    private boolean IsTypingStatus=false,timeoutsIsTyping=false,Timer8SecondTyping=false;
    Handler handlerHideLoadingBar;
    private Runnable myRunnableTyping=null,myRunnableTyping8Second=null;
    private Chat_JS Chat_JSClass;
    LoadingAnimation LAC;
    /**
     * IsBackFromBackground is set in onStop and consumed in onResume. DisableWritingScroll skips
     * one scroll-to-last-visible in the text watcher. AddFileBTNClicked keeps the image picker's
     * onStop from counting as going to the background.
     */
    private boolean IsBackFromBackground=false,DisableWritingScroll=false,IsScrollInBottom,CanAddAttachment=false,AddFileBTNClicked=false,IsTalkingWithAdmin=false,HasMoreThanNeeded=false;
    /**
     * "0" means the current user has not blocked this user. The value comes from
     * AssignUserSomeData and is flipped locally by the block/unblock menu button.
     */
    private String WithUserID,IbannedHim="0";
    private Runnable myRunnable10SecShowingIsTyping=null;
    /**
     * NoMoreMSGs holds the isLastPage value from FinishLoadingData, and 0 lets the scroll listener
     * request another page. GenNextLimit is the offset the server returned for that next page.
     */
    private int NoMoreMSGs,GenNextLimit;
    /**
     * Set while the profile screen is open so onResume can send a read-status change on return.
     */
    public boolean StopSendReadStatusHeShowingProfile=false;
    /**
     * The single handler that schedules every typing runnable, so removeCallbacks on it can cancel
     * any of them.
     */
    private Handler TimerHandler=new Handler();
    private GeneralFunctions gnClass;
    private GeneralModel GenModelClass;
    private Context ctx;
    private ImagePickerLauncher launcherImagePickUP;

    /**
     * Order matters here: the send button and text watcher are wired before Chat_JSClass exists.
     * Restoring a cached draft into TheInput therefore fires IsTypingHandler while Chat_JSClass is
     * still null, and its null guard skips emitting a typing event.
     */
    @Override
    protected void onCreate(Bundle BundleWE) {
        super.onCreate(BundleWE);
        setContentView(R.layout.activity_msgview);

        rl = findViewById(R.id.MSGsView_Parent);
        LAC = LoadingAnimation.getInstance(rl);

        ctx = MSGView.this;

        gnClass = new GeneralFunctions(this);

        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mMessageList = new ArrayList<>();
        handler = new Handler();

        Toolbar myToolbar = findViewById(R.id.toolbar_topMSGView);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        IsTyping = findViewById(R.id.IsTyping);
        IsTyping.setText("");

        GenModelClass = new GeneralModel(MSGView.this);


        ReceivedExtra = getIntent().getExtras();
        HeadProfileIMG = findViewById(R.id.ProfileICON_MSGView);
        HeadProfileIMG_Background = findViewById(R.id.ProfileICONBackground_MSGView);

        HeadUsername = findViewById(R.id.UserName_MSGView);

        SendBtn = findViewById(R.id.button_chatbox_send);
        AddFileBTN = findViewById(R.id.AddFileBTN);


        TheInput = findViewById(R.id.TheInput_chatbox);


        mMessageRecycler = findViewById(R.id.reyclerview_message_list);
        mMessageAdapter = new MessageListAdapter(this, mMessageList);
        mLayoutManager = new LinearLayoutManager(this);

        mMessageRecycler.setLayoutManager(mLayoutManager);

        mMessageRecycler.setAdapter(mMessageAdapter);
        mMessageRecycler.addOnScrollListener(ActionsForScroll);

        // start swip
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mMessageRecycler);
        // end of swip

        mpSoundSend= RingtoneManager.getRingtone(getApplicationContext(), Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.sendchat));

        //Check Passed Object Has Needed Params
        if(ReceivedExtra.getString("UserID")==null  || ReceivedExtra.getString("UserID").isEmpty()){
            finish();
            return;
        }

        // Sets up the send and typing listeners only after the UserID check, so a screen that is
        // about to finish never registers them.
        PrePareSendBTN();
        //End of Check Passed Object Has Needed Params

        try {

            if (getIntent().hasExtra("CanAddAttachment")) {
                CanAddAttachment = ReceivedExtra.getBoolean("CanAddAttachment");
            }

            // A UserID that is not an integer (for example "abc") throws here, and the screen
            // closes instead of opening a chat with a bad id.
            UserID=Integer.parseInt(ReceivedExtra.getString("UserID"));
        } catch (Exception e) {
            finish();
            return;
        }

        IsUserOnline = ReceivedExtra.getString("IsUserOnline");

        // Publishes which user's chat is open. onDestroy resets this to 0.
        MyProperties.getInstance().MSGViewCurrentOpenUserID=UserID;

        mTimedCache = TimedCache.getInstance(50,1800000L);

        // Without the Chat entry under ExtraModules in the config the screen cannot work, so it
        // closes.
        if(gnClass.Config()==null || gnClass.Config().optJSONObject("ExtraModules")==null || gnClass.Config().optJSONObject("ExtraModules").optString("Chat")==null){
            finish();
            return;
        }

        // Chat permission needs both the app-wide Chat module and the user's default type to have
        // Chat set to "1". If either is anything else, ChatPerm stays false.
        if (gnClass.Config().optJSONObject("ExtraModules").optString("Chat").equals("1") && gnClass.UserTypeDefault().optString("Chat").equals("1")) {
            ChatPerm = true;
        }

        // Restores the unsent draft that onDestroy stored under "TXTChat_U_" plus the user id.
        String TxtChat = (String) mTimedCache.get("TXTChat_U_"+UserID);

        if (TxtChat != null && !TxtChat.isEmpty()) {
            TheInput.setText(TxtChat);
        }

        GenNextLimit = 0;
        // The socket helper is bound to this chat partner's id. ReloadData then asks it for the
        // first page at offset 0.
        Chat_JSClass = new Chat_JS(ctx,ReceivedExtra.getString("UserID"));

        ReloadData(GenNextLimit);

        MoreActionBTNs();


        // Shows a placeholder picture chosen from the current user's own Sex field.
        // AssignUserSomeData later replaces it with the partner's real profile image.
        if(gnClass.UserInfo().optString("Sex").equals("2")){
            HeadProfileIMG.setImageResource(R.drawable.man);
            ProfileIMG_URL="man";
        }else{
            HeadProfileIMG.setImageResource(R.drawable.woman);
            ProfileIMG_URL="woman";
        }

        HeadProfileIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PreventDubelClick returns true for a repeated click, so a fast double tap opens
                // the profile only once.
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                GoProfile();
            }
        });

        HeadUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                GoProfile();
            }
        });


        HeadUsername.setText(ReceivedExtra.getString("UserName"));

        //IF Come From Chat Profile
        ComeFrom = ReceivedExtra.getString("ComeFrom");
        //End IF Come From Chat Profile

        PrepareIsTyping();

        // The emoji popup is attached to the root layout and types into TheInput. The input's
        // click listener dismisses it when the user taps back into the text box.
        emojiPopup = EmojiPopup.Builder.fromRootView(rl).build(TheInput);

        ImageView allEmojis = findViewById(R.id.ShowIcons);

        allEmojis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, " click");
                // Toggles visibility of the Popup.
                if(emojiPopup.isShowing())
                {
                    emojiPopup.dismiss();
                }
                else
                {
                    emojiPopup.toggle();
                }
            }
        });


        // for Actionbar
        getSupportActionBar().setElevation(10);
        // The picker launcher is registered during onCreate, before AttachFile can launch it.
        AddFilePrepare();

        AddFileBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachFile();
            }
        });

        // The attachment button becomes visible only when the caller passed CanAddAttachment as
        // true.
        if (CanAddAttachment) {
            AddFileBTN.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The picker's result callback first clears AddFileBTNClicked, so later onStop calls are again
     * treated as going to the background. It then decodes each picked file and hands it to
     * UpLoadIMGFile.
     */
    public void AddFilePrepare() {
        launcherImagePickUP = ImagePickerLauncherKt.registerImagePicker(
                this,
                () -> ctx,
                (callback) -> {
                    AddFileBTNClicked = false;
                    Bitmap bitmap;
                    for (Image image : callback) {
                        try {
                            // decodeFile can fail on large or unreadable files (out of memory, or
                            // a null bitmap). Each failure ends up in the "image too big" toast,
                            // and the remaining picked images are still tried.
                            bitmap = BitmapFactory.decodeFile(image.getPath());
                            if (bitmap == null)
                                throw new IllegalArgumentException("unreadable image");
                            UpLoadIMGFile(bitmap);
                        } catch (Exception | OutOfMemoryError e) {
                            Toast toast = Toast.makeText(ctx, R.string.image_size_big, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    return null;
                });
    }

    /**
     * AddFileBTNClicked is set before launching because the picker covers this screen and triggers
     * onStop. Without the flag, onStop would mark the screen as backgrounded and onResume would
     * clear and reload the whole conversation.
     */
    private void AttachFile() {
        AddFileBTNClicked = true;
        ImagePickerConfig config = new ImagePickerConfig();
        config.setMode(ImagePickerMode.SINGLE);

        config.setImageTitle("أختر الصورة");
        config.setDoneButtonText("تم");
        launcherImagePickUP.launch(config);
    }

    /**
     * Builds the "more" dialog with three buttons: delete the whole conversation, go back, and
     * block or unblock this user.
     */
    private void MoreActionBTNs() {
        More_MSGView = findViewById(R.id.More_MSGView);
        More_MSGView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (gnClass.PreventDubelClick()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MSGView.this,R.style.DialogCM);

                TextView textView = (TextView) LayoutInflater.from(MSGView.this).inflate(R.layout.alert_dialog, null, false);
                textView.setText(R.string.what_to_do);
                builder.setView(textView);

                builder.setPositiveButton(R.string.delete_conv_all, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MSGsModel MSGsModelClass = new MSGsModel(MSGView.this);

                        // On success the local list is emptied and MessagesAllNeedReload is
                        // raised, so the screen that lists conversations knows to reload.
                        MSGsModelClass.DeleteAllMSGs(String.valueOf(UserID), new ServerCallback() {
                            @Override
                            public void onSuccess(String Response, JSONObject ResponseObj) {

                                if (!GenModelClass.KeepLoginedCheck(Response,MSGView.this)) {
                                    return;
                                }

                                mMessageList.clear();
                                mMessageAdapter.notifyDataSetChanged();

                                MyProperties.getInstance().MessagesAllNeedReload=true;

                            }
                        });

                    }
                });

                builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                // The button label is chosen from IbannedHim when the dialog is built: "0" offers
                // blocking, any other value offers unblocking.
                builder.setNegativeButton((IbannedHim.equals("0")) ? getString(R.string.block_this_user_from_) : getString(R.string.unblock_this_user), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if(IbannedHim.equals("0")) {


                            // The flag is flipped before the server answers, so the next dialog
                            // shows the opposite action even if the request fails.
                            IbannedHim="1";
                            UsersModel UsersModelClass = new UsersModel(MSGView.this);

                            UsersModelClass.BlockUser(String.valueOf(UserID), new ServerCallback() {
                                @Override
                                public void onSuccess(String Response, JSONObject ResponseObj) {

                                    if (!GenModelClass.KeepLoginedCheck(Response,MSGView.this,ResponseObj)) {
                                        return;
                                    }

                                    try {
                                        // The success dialog is skipped if the activity is
                                        // finishing, because showing a dialog on a closing window
                                        // fails.
                                        if (!isFinishing()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MSGView.this,R.style.DialogCM);

                                            TextView textView = (TextView) LayoutInflater.from(MSGView.this).inflate(R.layout.alert_dialog, null, false);
                                            textView.setText(R.string.blocked_success_user);
                                            builder.setView(textView);
                                            builder.setTitle(R.string.done);
                                            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                                            builder.show();
                                        }
                                    } catch (Exception e) {
                                        return;
                                    }
                                }
                            });
                        }else {

                            IbannedHim="0";


                            // Unblocking shows the loading overlay, and the server callback hides
                            // it.
                            LAC.LoadingShow(true,false);


                            MyMenuModel MyMenuModelClass = new MyMenuModel(MSGView.this);

                            MyMenuModelClass.BannedUsers("1", String.valueOf(UserID), new ServerCallback() {
                                @Override
                                public void onSuccess(String Response, JSONObject ResponseObj) {

                                    LAC.LoadingHide();

                                    if (!GenModelClass.KeepLoginedCheck(Response, getParent(), ResponseObj)) {
                                        return;
                                    }

                                }
                            });


                        }




                    }
                });


                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();


            }
        });
    }

    /**
     * Wires the send button, the input's text watcher, the emoji-dismiss tap and the keyboard
     * visibility listener.
     */
    private void PrePareSendBTN() {


        SendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gnClass.PreventDubelClick()) {
                    return;
                }
                SendBtn();
            }
        });


        TheInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the send button, including text that is only spaces.
                // SendBtn trims the text and ignores such input.
                if(!s.toString().isEmpty()){
                    SendBtn.setEnabled(true);
                    SendBtn.setTextColor(getResources().getColor(R.color.SendButtonActive));

                }else{
                    SendBtn.setEnabled(false);
                    SendBtn.setTextColor(getResources().getColor(R.color.SendButtonNotActive));
                }


                // Keeps the conversation in view while typing. DisableWritingScroll is set by
                // SendBtn and UpLoadIMGFile so the input being cleared after a send does not
                // scroll again. The flag is reset right after, so it skips only one change.
                if(!DisableWritingScroll && mLayoutManager.findLastVisibleItemPosition()>-1) {
                    mLayoutManager.scrollToPosition(mLayoutManager.findLastVisibleItemPosition());
                }

                DisableWritingScroll=false;

                // Every text change, including clearing the box after a send, counts as typing
                // activity for the on/off events sent to the other user.
                IsTypingHandler();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        TheInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
            }
        });


        KeyboardVisibilityEvent.setEventListener(
                MSGView.this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        Keyboardshown=isOpen;
                        System.out.println(isOpen);
                        if(mLayoutManager.findLastCompletelyVisibleItemPosition() >= mMessageRecycler.getAdapter().getItemCount()) {
                            GoBottomTableList();
                        }
                        // Whenever the soft keyboard opens, the list jumps to the newest message
                        // so it is not hidden behind the keyboard.
                        if(isOpen) {
                            GoBottomTableList();
                        }

                    }

                });
    }


    /**
     * LimitE is the paging offset, 0 for the first page and later the NextLimit passed to
     * FinishLoadingData. While loadingData is true, further calls only show the loading overlay
     * and send no request. Nothing is emitted while IsBackFromBackground is true, which is why
     * onResume clears that flag before calling here.
     */
    private void ReloadData(int LimitE) {
        System.out.println("NextLimit Load" + GenNextLimit);
        LAC.LoadingShow(false,false);

        if(!loadingData) {

            loadingData = true;
            if(!IsBackFromBackground) {
                Chat_JSClass.EmitSendToGetMSGsFirstLoad(LimitE);
            }

        }

    }

    /**
     * The message is shown at once as an optimistic row. The real send is handed to Chat_JSClass,
     * and UserAjaxToSendPM later finds this row by its SeenID.
     */
    public void SendBtn(){

        // The vibration runs even when the input turns out to be blank.
        vibe.vibrate(100);
        if(TextUtils.isEmpty(TheInput.getText().toString().trim())){
            return;
        }

        // A sent message replaces any saved draft, so the draft entry for this user is dropped.
        if(mTimedCache.ifCacheExist("TXTChat_U_"+UserID)) {
            mTimedCache.remove("TXTChat_U_"+UserID);
        }

        mpSoundSend.play();
        String ToID=String.valueOf(UserID);

        String MSG=TheInput.getText().toString().trim();

        // A random client-side key for this message, taken as the hex of the random double's IEEE
        // 754 bits. For example, 0.5 gives the bits 0x3FE0000000000000, which becomes
        // "3fe0000000000000".
        String SeenID = Long.toHexString(Double.doubleToLongBits(Math.random()));

        // The timestamp is in whole seconds, so 1700000000123 ms becomes 1700000000.
        long unixTime = System.currentTimeMillis() / 1000L;

        Chat_JSClass.SendChatAction(ToID,MSG,  SeenID,unixTime);


        MSGViewCellData DataOBJ = new MSGViewCellData();

        // ID "0" marks a row the server has not numbered yet. The empty ReadStatus makes
        // SentStatusTranslate show its default icon.
        DataOBJ.ID = "0";
        DataOBJ.FromID = gnClass.UserInfo().optString("id");
        DataOBJ.Subject = "";
        DataOBJ.MSGBody = MSG;
        DataOBJ.SentDate = String.valueOf(System.currentTimeMillis() / 1000L);
        DataOBJ.ReadStatus = "";
        DataOBJ.IsChat = "1";
        DataOBJ.ToName = HeadUsername.getText().toString();
        DataOBJ.FromIsAdmin = "0";
        DataOBJ.SeenID = SeenID;
        DataOBJ.Attachment = "";

        // Add my own message to the list
        mMessageList.add(DataOBJ);
        mMessageAdapter.notifyItemInserted(mMessageList.size() - 1);


        GoBottomTableList();

        // Clearing the input below fires the text watcher, and this flag stops that change from
        // scrolling to the last visible row right after GoBottomTableList.
        DisableWritingScroll=true;

        // Then Clear Box
        TheInput.setText("");
        SendBtn.setEnabled(false);
        SendBtn.setTextColor(getResources().getColor(R.color.SendButtonNotActive));
    }


    /**
     * Scrolls to the last row only when the layout manager already knows about that many items.
     * With 10 rows, index 9 is used only if the layout manager's item count is above 9. This
     * avoids scrolling to a position the layout has not caught up with yet.
     */
    public  void GoBottomTableList(){
        System.out.println("GoBottomTableList();  "+mMessageAdapter.getItemCount()+"---"+mMessageList.size());
        if(mMessageAdapter.getItemCount()>0) {

            int index=mMessageList.size()-1;

            if(index>=0) {
                if(index < mLayoutManager.getItemCount()) {
                    mLayoutManager.scrollToPosition(index);
                }
            }



            IsScrollInBottom=true;
        }
    }

    /**
     * Clears the open-chat id, detaches the socket listeners and sends "off" so the other user's
     * typing indicator does not stay on. The draft is then saved so onCreate can restore it next
     * time.
     */
    @Override
    public void onDestroy() {

        MyProperties.getInstance().MSGViewCurrentOpenUserID=0;

        if(Chat_JSClass!=null) {
            Chat_JSClass.DeleteSocketListeners();
            Chat_JSClass.Socketio_EmitChatwriting(String.valueOf(UserID), "off");

        }

        if(!TheInput.getText().toString().isEmpty()) {
            mTimedCache.put("TXTChat_U_"+UserID,TheInput.getText().toString());
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    /**
     * After a real trip to the background, the list is thrown away and reloaded from offset 0
     * rather than merged. Returning from the profile screen instead only resends the read status.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.i(TAG, "onResume");
        Log.i(TAG, "IsBackFromBackground " + IsBackFromBackground);

        // we are Back From Background
        if (IsBackFromBackground) {

            mMessageList.clear();
            mMessageAdapter.notifyDataSetChanged();

            //Delay Enable scrolling
            Handler HandleDelayHasMoreThanNeeded = new Handler();
            // The two scroll flags are reset 200 ms later. The first onScrolled caused by the
            // reload is then ignored, and a list too short to scroll can again request more pages
            // from onScrollStateChanged.
            HandleDelayHasMoreThanNeeded.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HasMoreThanNeeded=false;
                    FirstAutoScrollOnCreateDisabled=false;
                }
            }, 200);


            // Tells Chat_JS the next result is a fresh first load. IsBackFromBackground is cleared
            // before ReloadData, because ReloadData sends nothing while it is true.
            Chat_JSClass.FirstLoadMSGsDone=false;
            GenNextLimit=0;
            IsBackFromBackground=false;
            ReloadData(GenNextLimit);
            StopSendReadStatusHeShowingProfile=false;

        }else if(StopSendReadStatusHeShowingProfile){
            StopSendReadStatusHeShowingProfile=false;
            Socketio_SendReadStatusChange(String.valueOf(UserID));
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop");

        // If This onStop from add file stop here
        if(AddFileBTNClicked) {
            return;
        }

        IsBackFromBackground=true;

        if(handlerHideLoadingBar != null) {
            handlerHideLoadingBar.removeCallbacks(null);
        }

    }

    /**
     * If this chat was opened from the profile screen, finishing returns to it instead of stacking
     * a second profile. Otherwise the flag makes onResume send the read status when the user comes
     * back.
     */
    public void GoProfile(){

        if(ComeFrom.equals("Profile")) {

            finish();

        }else{
            StopSendReadStatusHeShowingProfile=true;
            Intent intent = new Intent(MyApplication.getContext(), Profile.class);

            intent.putExtra("CallFrom", "MSGView");
            intent.putExtra("Passed_ProfileIMG", ProfileIMG_URL);
            intent.putExtra("Passed_UserName", HeadUsername.getText().toString());
            intent.putExtra("UserID", String.valueOf(UserID));

            startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        System.out.println("BackPressedTop");
        // The toolbar's up arrow acts like the back button, after hiding the soft keyboard.
        if (item.getItemId() == android.R.id.home) {
            GeneralFunctions.hideSoftKeyboard(MSGView.this);
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * MSGs Handler
     * */
    public void AddRecivedMSG(JSONObject DataObj, boolean AddToPostion){

        // Only fills the list. The caller must notify the adapter, as FinishLoadingData,
        // FinishMYNewSingleMSG or notifyDataSetChangedFromSocket do. With AddToPostion true the
        // row is a history row: it goes to index 0 and gets IsChat "0". Otherwise it is appended
        // and IsChat stays unset. Keys missing from the JSON become empty strings through
        // optString.
        MSGViewCellData DataOBJ = new MSGViewCellData();

        DataOBJ.ID = DataObj.optString("id");
        DataOBJ.FromID = DataObj.optString("FromID");
        DataOBJ.Subject = DataObj.optString("Subject");
        DataOBJ.MSGBody = DataObj.optString("MSGBody");
        DataOBJ.SentDate = DataObj.optString("SentDate");
        DataOBJ.ReadStatus = DataObj.optString("ReadStatus");
        DataOBJ.Attachment = DataObj.optString("AttachedFile");
        if(AddToPostion) {
            DataOBJ.IsChat = "0";
        }
        DataOBJ.ToName = HeadUsername.getText().toString();
        DataOBJ.FromIsAdmin = DataObj.optString("FromIsAdmin");
        if(DataObj.optString("SeenID")!=null) {
            DataOBJ.SeenID = DataObj.optString("SeenID");
        }

        if(AddToPostion) {
            mMessageList.add(0,DataOBJ);
        }else{
            mMessageList.add(DataOBJ);
        }

    }

    /**
     * Ends a history page that AddRecivedMSG has already prepended. isLastPage becomes NoMoreMSGs,
     * and NextLimit becomes the offset for the next ReloadData.
     */
    public void FinishLoadingData(int current_page_no_records,int isLastPage,int NextLimit){

        NoMoreMSGs=isLastPage;

        System.out.println("NoMoreMSGs  "+ NoMoreMSGs);

        GenNextLimit = NextLimit;

        System.out.println("GenNextLimit Load" + GenNextLimit);

        LAC.LoadingHide();

        // The new rows sit at the front, so positions 0 to current_page_no_records-1 are announced
        // as inserted.
        mMessageAdapter.notifyItemRangeInserted(0, current_page_no_records);

        // Puts the last row of the new page at the top. With 20 records, row 19 sits at the top,
        // rows 0 to 18 stay above it for scrolling up, and newer messages stay below.
        mLayoutManager.scrollToPositionWithOffset(current_page_no_records-1, 0);

        // Cleared last, so the scroll listener cannot request the next page until this one is on
        // screen.
        loadingData=false;


    }

    /**
     * Fills the header from the server's data for the chat partner. It also sets IbannedHim for
     * the block menu and tells the adapter whether the partner is an admin ("YesAdmin" equal to
     * "1").
     */
    public void AssignUserSomeData(JSONObject Data){

        HeadUsername.setText(Data.optString("WithUserName"));
        TheURL=Data.optString("WithProfileImage");
        ProfileIMG_URL=Data.optString("WithProfileImage");
        gnClass.ProfileIMG(Data.optString("WithProfileImage"),HeadProfileIMG,HeadProfileIMG_Background);
        WithUserID=Data.optString("WithUserID");
        IbannedHim=Data.optString("IbannedHim");
        IsTalkingWithAdmin=(Data.optString("YesAdmin").equals("1"))?true:false;
        mMessageAdapter.IsTalkingWithAdmin=IsTalkingWithAdmin;

    }

    /**
     * Called after a single new message has been put into the list. A new message ends the
     * partner's typing, so the indicator and its hide timer are cleared before the last row is
     * refreshed.
     */
    public void FinishMYNewSingleMSG(){

        IsTyping.setText("");

        TimerHandler.removeCallbacks(myRunnable10SecShowingIsTyping);

        mMessageAdapter.notifyItemChanged(mMessageList.size()-1);

        GoBottomTableList();

    }

    /*
    If View Visible We Send Change On it
    If Not Visible We Only Store The Status In The List
    * */
    public void SentStatusTranslateFromNodeDircet(String Status,int DayPOSITION){

        // A row that is only partly visible counts as off-screen here, so it only gets the stored
        // status. For example, with rows 5 to 12 fully visible, position 3 or 13 is only stored,
        // while position 8 also has its icon updated.
        Log.i(TAG, "SentStatusTranslateFromNodeDircet " + DayPOSITION);

        if(DayPOSITION<mLayoutManager.findFirstCompletelyVisibleItemPosition() || DayPOSITION>mLayoutManager.findLastCompletelyVisibleItemPosition()) {
            if(DayPOSITION>=0 && DayPOSITION<mMessageList.size()) {
                mMessageList.get(DayPOSITION).ReadStatus=Status;
            }
        }else{

            // The socket may still send while the list is empty
            if(DayPOSITION>=0 && (DayPOSITION<mMessageList.size()) && mMessageAdapter.getItemCount()>0) {
                mMessageList.get(DayPOSITION).ReadStatus = Status;

                try {
                    // findViewByPosition can return null for a row that is not laid out. The
                    // resulting exception is caught and the icon update is skipped, while the
                    // stored status is kept.
                    TextView view = mMessageRecycler.getLayoutManager().findViewByPosition(DayPOSITION).findViewById(R.id.IconStatus_MSGCell);
                    SentStatusTranslate(Status, view);
                }catch (Exception e){
                    return;
                }
            }

        }

    }

    /**
     * Runs on the UI thread because the callers include socket and server callbacks. The icon is
     * first reset to the default glyph and color, so an empty status, "NO" or an unknown value
     * shows the default. "1", "2", "3" and "0" each select their own glyph, with a color change
     * for "1", "2" and "0".
     */
    public void SentStatusTranslate(String SeenStatus, TextView IconStatus){

        runOnUiThread(new Runnable() {
            public void run() {

                System.out.println("SeenStatusSeenStatusSeenStatus "+SeenStatus);
                IconStatus.setText(Html.fromHtml("&#xf096"));
                IconStatus.setTextColor(Color.parseColor("#292929"));

                // Check if Not Sent Sign
                if(!SeenStatus.isEmpty() && !SeenStatus.equals("NO")) {

                    if (SeenStatus.equals("1")) {
                        IconStatus.setText(Html.fromHtml("&#xf046"));
                        IconStatus.setTextColor(Color.parseColor("#1da805"));
                    } else if (SeenStatus.equals("2")) {
                        IconStatus.setText(Html.fromHtml("&#xf046"));
                        IconStatus.setTextColor(Color.parseColor("#292929"));
                    }else if (SeenStatus.equals("3")) {
                        // upgrade sign
                        MessageListAdapter.ClickTOGoUpgrade=true;
                        IconStatus.setText(Html.fromHtml("&#xf128"));
                    } else if (SeenStatus.equals("0")){
                        IconStatus.setText(Html.fromHtml("&#xf00d"));
                        IconStatus.setTextColor(Color.parseColor("#FF0000"));
                    }

                }
            }
        });


    }

    /**
     * Adapter updates must run on the UI thread, and this wrapper lets socket code request a full
     * refresh.
     */
    public void notifyDataSetChangedFromSocket(){

        runOnUiThread(new Runnable() {
            public void run() {

                mMessageAdapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Socket Functions To Here For Send Inputs And Get Things Easy
     * */


    public void Socketio_SendReadStatusChange(String WithUserID){

        // Tells the other side that this chat has been read, through the socket helper.
        Chat_JSClass.SendReadStatusChange(WithUserID);

    }


    /**
     * Typing Functions Are Here
     * */
    private void PrepareIsTyping(){

        // Builds the runnables that IsTypingHandler and Socketio_IsTypingShow schedule on
        // TimerHandler. They capture ToID once, which works because UserID is fixed by the time
        // onCreate calls this.
        String ToID=String.valueOf(UserID);

        // While typing goes on for 8 seconds, this runs, sends "on" again and clears
        // Timer8SecondTyping. The next keystroke then schedules another 8-second repeat.
        myRunnableTyping8Second = new Runnable() {
            public void run() {
                Log.i(TAG, "Timer Action 8 sec");

                Chat_JSClass.Socketio_EmitChatwriting(ToID,"on");

                TimerHandler.removeCallbacks(myRunnableTyping8Second);
                Timer8SecondTyping=false;

            }
        };

        // Runs after 2 seconds without a keystroke: it sends "off", ends the burst so the next
        // keystroke sends "on" again, and cancels the pending 8-second repeat.
        myRunnableTyping =new Runnable() {
            public void run() {
                Log.i(TAG, "Timer 2sec Action");

                IsTypingStatus=false;
                Chat_JSClass.Socketio_EmitChatwriting(ToID,"off");

                TimerHandler.removeCallbacks(myRunnableTyping8Second);
                Timer8SecondTyping=false;

            }
        };

        /**
         * Hides the typing status if it was shown and no off action came in time
         * */

        myRunnable10SecShowingIsTyping = new Runnable() {
            public void run() {
                Log.i(TAG, "Timer 10sec Action");

                IsTyping.setText("");

            }
        };

    }//PrepareIsTyping

    /**
     * Called on each text change. Example: a first keystroke at t=0 sends "on" and schedules the
     * 2-second and 8-second runnables. A keystroke at t=1 moves the 2-second runnable to t=3. With
     * no more typing, "off" is sent at t=3 and the 8-second repeat is cancelled.
     */
    private void IsTypingHandler(){

        // Chat_JSClass is still null when a restored draft fires the text watcher during onCreate.
        if(Chat_JSClass == null) {
            return;
        }

        String ToID=String.valueOf(UserID);

        if(!IsTypingStatus) {
            IsTypingStatus=true;
            Chat_JSClass.Socketio_EmitChatwriting(ToID,"on");

        }else{
            //Reset Timer
            Log.i(TAG, "RestTimer 2sec");
            // removeCallbacks before postDelayed keeps only one pending idle timer, so the "off"
            // always comes 2 seconds after the latest keystroke.
            TimerHandler.removeCallbacks(myRunnableTyping);
            TimerHandler.postDelayed(myRunnableTyping, 2000);
        }

        if(!timeoutsIsTyping) {
            timeoutsIsTyping = true;
            TimerHandler.postDelayed(myRunnableTyping, 2000);
        }

        if(!Timer8SecondTyping) {
            Log.i(TAG, "Timer 8sec start");
            Timer8SecondTyping=true;
            TimerHandler.postDelayed(myRunnableTyping8Second, 8000);
        }

    }//IsTypingHandler

    /**
     * Handles the partner's typing events. args[0] must be the String "on" or "off", and args[1]
     * the sender's user id as an Integer. Events from any user other than the open chat's partner
     * are ignored.
     */
    public void Socketio_IsTypingShow(final Object... args) {

        final String StatusOfWriting;

        StatusOfWriting = (String) args[0];

        int UserIDFrom = (int) args[1];

        int LocalUserID=UserID;

        if (LocalUserID <= 0) {
            return;
        }


        if (LocalUserID != UserIDFrom) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set Typing Status Here
                if(StatusOfWriting.equals("on")){
                    IsTyping.setText(R.string.writing_now);
                    // Each "on" restarts the hide timer instead of adding a second one.
                    TimerHandler.removeCallbacks(myRunnable10SecShowingIsTyping);
                    TimerHandler.postDelayed(myRunnable10SecShowingIsTyping, 12000);
                }

                if(StatusOfWriting.equals("off")){

                    TimerHandler.removeCallbacks(myRunnable10SecShowingIsTyping);
                    IsTyping.setText("");

                }

            }
        });
    }//Socketio_IsTypingShow

    /**
     * Sends the message through MSGsModel and reconciles the optimistic row that SendBtn added,
     * matched by SeenID. Sending chooses the status shown: "false" or empty gives "3", anything
     * else gives "2".
     */
    public void UserAjaxToSendPM(final String ToID,String MSG,String SeenID,String Sending){

        System.out.println("UserAjaxToSendPM ");

        String IsOnlineGet=(ChatPerm) ? IsUserOnline : "";

        MSGsModel MSGsModelClass = new MSGsModel(MSGView.this);
        MSGsModelClass.SendMSG(UserID,MSG,IsOnlineGet,new ServerCallback() {
            @Override
            public void onSuccess(String Response, JSONObject ResponseObj) {

                // If the session check fails, the callable rolls back the row SendBtn appended
                // optimistically, found by its SeenID (gone if the list was cleared meanwhile).
                // After the rollback, the server may also ask for the rewarded or upgrade screen.
                if (!GenModelClass.KeepLoginedCheck(Response, MSGView.this, ResponseObj, new Callable<Void>() {
                    public Void call() throws Exception {

                        // Restore UI
                        int index = mMessageList.size()-1;
                        // Searching from the end finds the row quickly, since optimistic rows are
                        // appended.
                        while (index >= 0 && !SeenID.equals(mMessageList.get(index).SeenID))
                            index--;
                        if (index < 0)
                            return null;
                        // remove data from array list
                        mMessageList.remove(index);
                        // item that is removed will be animated
                        mMessageAdapter.notifyItemRemoved(index);
                        mMessageAdapter.notifyItemRangeChanged(index, mMessageList.size());

                        return null;
                    }
                })) {
                    // After a failed check, a non-empty NeedMorePointsToAccess opens the rewarded
                    // screen. Otherwise a ShowUpgradePage of "1" opens the upgrade screen.
                    if (!ResponseObj.optString("NeedMorePointsToAccess").isEmpty()) {
                        Intent intent = new Intent(MyApplication.getContext(), UpgradeAdsRewarded.class);
                        startActivity(intent);
                    }else if("1".equals(ResponseObj.optString("ShowUpgradePage"))) {
                        Intent intent = new Intent(MyApplication.getContext(), UpgradeMain.class);
                        startActivity(intent);
                    }
                    return;
                }


                int item=-1;
                // Rows without a SeenID, such as some history rows, are skipped. item stays -1 if
                // the message row has since been removed or the list cleared.
                for (int i = (mMessageList.size() - 1); i >= 0; i--) {

                    if( mMessageList.get(i).SeenID != null) {
                        if (mMessageList.get(i).SeenID.equals(SeenID)) {
                            item = i;
                            break;
                        }
                    }

                }

                String SeenStatus;
                if (Sending.equals("false") || Sending.isEmpty()) {
                    SeenStatus = "3"; // upgrade sign

                } else {
                    SeenStatus = "2";
                }

                // Update the status icon if the message view is visible
                if(item>=0 && (item<mMessageList.size()) && mMessageRecycler.getLayoutManager() != null && mMessageRecycler.getLayoutManager().findViewByPosition(item) != null) {
                    TextView view = mMessageRecycler.getLayoutManager().findViewByPosition(item).findViewById(R.id.IconStatus_MSGCell);

                    mMessageList.get(item).ReadStatus=SeenStatus;
                    SentStatusTranslate(SeenStatus, view);
                }

                // Send To Refresh Online Users
                Intent intent = new Intent("MultiJobsForTabBar");
                intent.putExtra("ReorderOnlineUsers", "1");
                intent.putExtra("UserID", ToID);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);



                // A list of at most one row means this was the first message in the conversation,
                // so this user's id is recorded in the shared refresh map.
                if(mMessageList.size()<=1) {
                    MyProperties.getInstance().NeedToRefreshFor_SendPMIDs.put(UserID, "f0e0");
                }

                try {
                    // The result dialog is skipped when the screen is closing or the server sends
                    // any non-empty HideResultMSG.
                    if (isFinishing() || !ResponseObj.optString("HideResultMSG").isEmpty()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MSGView.this, R.style.DialogCM);
                    TextView textView = (TextView) LayoutInflater.from(MSGView.this).inflate(R.layout.alert_dialog, null, false);
                    textView.setText(ResponseObj.optString("ResultMSG"));
                    builder.setView(textView);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }catch (WindowManager.BadTokenException e) {
                    return;
                }

            }
        });


    }


    /**
     * Can be called from any thread; the dialog is built on the UI thread and skipped if the
     * activity is finishing.
     */
    public void ShowAlertBox(final String MSG){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MSGView.this,R.style.DialogCM);

                        TextView textView = (TextView) LayoutInflater.from(MSGView.this).inflate(R.layout.alert_dialog, null, false);
                        textView.setText(MSG);
                        builder.setView(textView);
                        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    return;
                }
            }
        });


    }

    /*
    * Upload Image Inside Chat
    * */
    void UpLoadIMGFile(Bitmap Image) {

        // Shows a loading overlay with a 60 timeout while the image uploads. The callback hides it
        // whether the upload succeeded or failed.
        LAC.SetTimeout(60);
        LAC.LoadingShow(true,false);

        MSGsModel MSGsModelClass = new MSGsModel(MSGView.this);
        MSGsModelClass.SendAttachment(String.valueOf(UserID), Image, new ServerCallback() {
            @Override
            public void onSuccess(String Response, JSONObject ResponseObj) {

                LAC.LoadingHide();

                // On failure the server's "Print" text is shown in a dialog and no row is added.
                if (!GenModelClass.KeepLoginedCheck(Response, MSGView.this,ResponseObj)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.DialogCM);

                    TextView textView = (TextView) LayoutInflater.from(MSGView.this).inflate(R.layout.alert_dialog, null, false);
                    builder.setTitle("");
                    textView.setText(ResponseObj.optString("Print"));
                    builder.setView(textView);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {



                        }
                    });

                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();

                    return;
                }


                // The attachment row is added only after the server accepts the file. It gets its
                // own SeenID, a paperclip body, ReadStatus "2" and the attachment name the server
                // returned.
                String SeenID = Long.toHexString(Double.doubleToLongBits(Math.random()));


                MSGViewCellData DataOBJ = new MSGViewCellData();

                DataOBJ.ID = "0";
                DataOBJ.FromID = gnClass.UserInfo().optString("id");
                DataOBJ.Subject = "";
                DataOBJ.MSGBody = "📎";
                DataOBJ.SentDate = String.valueOf(System.currentTimeMillis() / 1000L);
                DataOBJ.ReadStatus = "2";
                DataOBJ.IsChat = "1";
                DataOBJ.ToName = HeadUsername.getText().toString();
                DataOBJ.FromIsAdmin = "0";
                DataOBJ.SeenID = SeenID;
                DataOBJ.Attachment = ResponseObj.optString("AttachName");

                mMessageList.add(DataOBJ);
                mMessageAdapter.notifyItemInserted(mMessageList.size() - 1);
                GoBottomTableList();

                DisableWritingScroll=true;
            }
        });

    }

    /**
     * Loads older pages when the user reaches the top. onScrolled covers lists long enough to
     * scroll, and onScrollStateChanged covers short ones.
     */
    private RecyclerView.OnScrollListener ActionsForScroll = new RecyclerView.OnScrollListener() {
        int firstVisibleItemIndex;

        @Override
        public void onScrolled(RecyclerView rv, int Newpos,int drag){

            // The first onScrolled call is swallowed because it comes from the list's own initial
            // positioning rather than the user. onResume re-arms this after a reload.
            if (!FirstAutoScrollOnCreateDisabled) {
                FirstAutoScrollOnCreateDisabled = true;
                return;
            }
            // Once a real scroll has happened, the list is known to be scrollable, which turns off
            // the short-list path in onScrollStateChanged.
            HasMoreThanNeeded=true;

            firstVisibleItemIndex  = mLayoutManager.findFirstVisibleItemPosition();


            // drag is the vertical delta, and a negative value means the user is moving up toward
            // older messages. Loading needs the first row visible, no request in flight, and
            // NoMoreMSGs equal to 0.
            if((firstVisibleItemIndex == 0) && !loadingData && drag < 0 && NoMoreMSGs==0){
                Log.d("ScrolledCalled","Reach First One To loadMore");
                ReloadData(GenNextLimit);
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {

            // For Open Emptys But Still Can Scroll
            if(!HasMoreThanNeeded && !loadingData && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && NoMoreMSGs==0){
                Log.d("ScrofflledCalled","First LoadMore Scroll NotEnabled");
                ReloadData(GenNextLimit);
            }
        }

    };

    /**
     * Swiping a message to the right deletes it on the server. Drag flags are declared in
     * getMovementFlags, but onMove returns false, so rows are never reordered.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
            // The position is captured before the request. The row is removed only after the
            // server confirms, and only if that index still exists then.
            final int position = viewHolder.getAdapterPosition();
            // The message's server id is sent. Optimistic rows carry ID "0" until a reload
            // replaces them.
            String MsgID=mMessageList.get(position).ID;

            MSGsModel MSGsModelClass = new MSGsModel(MSGView.this);
            MSGsModelClass.DeleteOneMSG(MsgID, new ServerCallback() {
                @Override
                public void onSuccess(String Response, JSONObject ResponseObj) {

                    //Update User Interface
                    if (!GenModelClass.KeepLoginedCheck(Response, MSGView.this, ResponseObj)) {
                        return;
                    }


                    Toast.makeText(MSGView.this, getString(R.string.delete_by_sucess), Toast.LENGTH_SHORT).show();


                    // The list may have shrunk while the request was running, for example after
                    // delete-all, so the index is checked again.
                    if(position < mMessageList.size()) {
                        mMessageList.remove(position);
                        // item that is removed will be animated
                        mMessageAdapter.notifyItemRemoved(position);
                        mMessageAdapter.notifyItemRangeChanged(position, mMessageList.size());
                    }

                }
            });


        }
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only right swipes are allowed, matching the background drawn from the left edge in
            // onChildDraw.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT);
        }


        // Draws the swipe feedback under the moving row: a red band from the row's left edge to
        // the current swipe offset dX, plus one glyph from the bundled icon font.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);


            ColorDrawable background = new ColorDrawable(Color.RED);
            background.setBounds(0, viewHolder.itemView.getTop(), (int) (viewHolder.itemView.getLeft() + dX), viewHolder.itemView.getBottom());
            background.draw(c);



            final Typeface face = Typeface.create(ResourcesCompat.getFont(MSGView.this, R.font.fontawesome), Typeface.NORMAL);

            Paint myPaint = new Paint();
            myPaint.setTypeface(face);
            myPaint.setColor(Color.RED);
            myPaint.setAntiAlias(true);
            myPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.TOPBarICONs));

            int xPos = 30;
            // The glyph is drawn 30 px from the left edge, at the vertical middle of the row. A
            // row with top 400 and height 120 puts it at y=460.
            int yPos = viewHolder.itemView.getTop() + viewHolder.itemView.getHeight() / 2;

            c.drawText(Html.fromHtml("&#xf1f8;").toString(), xPos, yPos, myPaint);


        }


    };

    /**
     * Every resource lookup on this screen goes through the wrapped context that LocaleHelper
     * returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        //Apply The New Language
        super.attachBaseContext(LocaleHelper.onCreate(base));
    }

}
