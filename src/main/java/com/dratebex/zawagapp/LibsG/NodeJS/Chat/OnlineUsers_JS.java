package com.dratebex.zawagapp.LibsG.NodeJS.Chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.NodeJS.CommonFunctions_JS;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.OnlineUsers;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUsers_JS {

    private String TAG = "OnlineUsers_JS";
    public Context ctx = null;
    private static Socket mSocket;
    private JSONArray UsersOnlineReleated = new JSONArray();
    private boolean AllOnlineUsersFirstReturn = false;//This First to act as Initializing also to Reload   to limit REFRESH NUMBER TO 1 Only
    private int UsersOnlineStartFromID = 0, NumOnline = 0;
    private boolean MoreOnlineAvailable = false;
    private OnlineUsers OtherClassHolder;

    public OnlineUsers_JS(Context c, OnlineUsers OtherClasst) {
        ctx = c;
        OtherClassHolder = OtherClasst;
        mSocket = Socketio.getInstance().GetmSocket();

        Afterinit();


        UsersOnlineReleated = new JSONArray();
        AllOnlineUsersFirstReturn = false;
        UsersOnlineStartFromID = 0;
        NumOnline = 0;
    }


    public void Afterinit() {

        //Methods
        ListenAllOnlineUsers();

        ListenNumberOfOnline();

        ListenTONUMNewChats();

        ListenAddNewLoginUser();

        ListenLogout();

        ListenTONewSingleMSG();

        new CommonFunctions_JS(ctx);


    }

    private void ListenCheckAndClear(String Action) {
        if (mSocket.hasListeners(Action)) {
            mSocket.off(Action);
        }
    }


    private void ListenAllOnlineUsers() {
        ListenCheckAndClear("AllOnlineUsers");
        mSocket.on("AllOnlineUsers", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println("onAllOnlineUsers Emitter.Listener() ");
                        if (args.length <= 0) {
                            return;
                        }

                        JSONArray Users = (JSONArray) args[0];

                        JSONArray UsersOnlineIDs = new JSONArray();
                        int UsersOnlineStartFromIDEm = (int) args[2];
                        if (args[1] instanceof JSONArray) {
                            UsersOnlineIDs = (JSONArray) args[1];
                        }


                        UsersOnlineStartFromID = UsersOnlineStartFromIDEm;

                        if (!AllOnlineUsersFirstReturn) {
                            AllOnlineUsersFirstReturn = true;

                            int NumOnlineEm = (int) args[3];
                            UsersOnlineReleated = UsersOnlineIDs;
                            if (NumOnlineEm > 0) {
                                OtherClassHolder.UpdateNumberOnline(NumOnlineEm);
                            }

                        }


                        OtherClassHolder.ReloadDataFunc(false, args);

                        if (Users.length() >= 200) {
                            MoreOnlineAvailable = true;
                        } else {
                            MoreOnlineAvailable = false;
                        }


                        //Handling both NumOnline/Numnew Reload together
                        LetNumArriveAfterTime();


                    }
                });
            }
        });

    }

    public void LoadMoreOnlineUsers() {
        if (MoreOnlineAvailable) {
            Log.i(TAG, "LoadMoreOnlineUsers");
            mSocket.emit("AllOnlineUsers", UsersOnlineReleated, UsersOnlineStartFromID);
        }
    }


    //Listen to New Chats Numbers
    public void ListenTONUMNewChats() {
        ListenCheckAndClear("ListenTONUMNewChats");
        Log.i(TAG, "ListenTONUMNewChats");

        mSocket.on("ListenTONUMNewChats", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {

                if (args.length <= 0) {
                    return;
                }
                try {
                    JSONObject ReceivedData = (JSONObject) args[0];
                    JSONObject ReturnedDataNCBUNO = ReceivedData.getJSONObject("NumCNBUNO");
                    JSONObject ReturnedDataNCUO = ReceivedData.getJSONObject("NumCNUO");


                    OnlineNumbers_JS.getInstance().NumbersNewChatsArrivedUNO = ReturnedDataNCBUNO;
                    OnlineNumbers_JS.getInstance().SetNewMSGsNumbers(ReturnedDataNCUO, false);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void LetNumArriveAfterTime() {
        Log.i(TAG, "LetNumArriveAfterTime");
        // to give time for both On-line and Num-New to return
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                OnlineNumbers_JS.getInstance().LetNumNewChatsArrive(ctx, OtherClassHolder);

            }
        }, 150);
    }

    private Emitter.Listener ListenNumberOnlineL = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length <= 0) {
                return;
            }

            int NumOnline = (int) args[0];

            OtherClassHolder.UpdateNumberOnline(NumOnline);

        }
    };

    private void ListenNumberOfOnline() {
        ListenCheckAndClear("ListenNumberOfOnline");
        Log.i(TAG, "ListenNumberOfOnline");


        mSocket.on("ListenNumberOfOnline", ListenNumberOnlineL);

    }


    private void ListenAddNewLoginUser() {

        ListenCheckAndClear("AddNewToOnlineUsers");
        Log.i(TAG, "ListenAddNewLoginUser");

        mSocket.on("AddNewToOnlineUsers", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("AddNewToOnlineUsers  new Emitter.Listener");
                        if (args == null || args.length <= 0) {
                            return;
                        }
                        try {
                            JSONObject result = (JSONObject) args[0];

                            Log.i(TAG, "ListenAddNewLoginUser  Emitter.Listener");

                            if (result != null) {
                                String UserID = "";
                                JSONObject JUSERLOGIN = new JSONObject();

                                Iterator<String> iter = result.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    JSONObject value = result.getJSONObject(key);

                                    UserID = key;
                                    JUSERLOGIN = value;

                                }

                                //Show notification for the newly logged in user
                                ShowNotifiNewUserLogin(UserID);


                                JSONArray NewUserArrayJS = new JSONArray();
                                NewUserArrayJS.put(JUSERLOGIN);

                                //Load New Item into List
                                OtherClassHolder.ReloadDataFunc(true, NewUserArrayJS);


                                //Set this new User Login to check if have unchecked Chats
                                if (OnlineNumbers_JS.getInstance().NumbersNewChatsArrived.optInt(UserID) == 0) {
                                    if (OnlineNumbers_JS.getInstance().NumbersNewChatsArrivedUNO.optInt(UserID) != 0) {
                                        OnlineNumbers_JS.getInstance().SetNewMSGsNumbersFromNotOnlineArray(UserID);
                                    }
                                }

                                OnlineNumbers_JS.getInstance().LetNumNewChatsArrive(ctx, OtherClassHolder);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().log("Error record enter " + Arrays.toString(args));
                        }

                    }
                });

            }
        });

    }


    //Notification well go up and disappear
    private int ShowNotifiNewUserLogin(String ID) {
        //This Return Position of User
        int Position = 0;//counter that return position index in array
        boolean UserFound = false;

        int size = OtherClassHolder.DataArray.size();
        for (int i = 0; i < size; i++) {
            if (OtherClassHolder.DataArray.get(i).UserID.equals(ID)) {
                UserFound = true;
                break;
            }
            Position++;
        }

        if (!UserFound) {//User ID Not Found
            if (OtherClassHolder.DownArrowOnlineUsers.getVisibility() == View.VISIBLE) //Showing Just For First one
            {
                OtherClassHolder.ShowNotificaionNewUserLogin(-1);
                return 0;
            } else {
                OtherClassHolder.ShowNotificaionNewUserLogin(Position);
            }
        }


        return Position;
    }


    private void ListenLogout() {
        ListenCheckAndClear("ConfirmUsersLogout");
        mSocket.on("ConfirmUsersLogout", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {

                ((Activity) ctx).runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       //Check for new Chats if No it work the same
                                                       // IF User have Number > 0 then update local number to 0 and count total
                                                       //to pass the number to update overview number

                                                       if (args.length <= 0) {
                                                           return;
                                                       }

                                                       try {

                                                           JSONArray UserIDs = (JSONArray) args[0];
                                                           // to parse json data

                                                           System.out.println("UsersIDs  " + UserIDs);

                                                           for (int i = 0; i < UserIDs.length(); i++) {

                                                               int UserID = UserIDs.getInt(i);

                                                               for (int j = UsersOnlineReleated.length() - 1; j >= 0; j--) {
                                                                   if (UsersOnlineReleated.optInt(j) == UserID) {
                                                                       UsersOnlineReleated.remove(j);
                                                                   }
                                                               }

                                                               OtherClassHolder.DeleteUserFromChatList(String.valueOf(UserID));
                                                               System.out.println("UserID  " + UserID);
                                                               String StrUserId = String.valueOf(UserID);

                                                               if (OnlineNumbers_JS.getInstance().NumbersNewChatsArrived.optInt(StrUserId) != 0) {
                                                                   // User who logout have new messages for me
                                                                   Log.i(TAG, "User Who logout was haveing new chats for me");
                                                                   OnlineNumbers_JS.getInstance().ClearNewMSGsNumbersVirtual(StrUserId);

                                                                   OnlineNumbers_JS.getInstance().ClearNewMSGsNumbers(StrUserId);
                                                                   MyProperties.getInstance().MessagesAllNeedReload = true;
                                                               }
                                                           }

                                                           OnlineNumbers_JS.getInstance().LetNumNewChatsArrive(ctx, OtherClassHolder);//Handling number of new chats
                                                       } catch (JSONException e) {
                                                           // JSON error
                                                           e.printStackTrace();
                                                       }

                                                   }
                                               }
                );
            }
        });
    }

    public void ListenTONewSingleMSG() {
        ListenCheckAndClear("ListenTONewMSGsChat");
        Log.i(TAG, "ListenTONewSingleMSG");
        mSocket.on("ListenTONewMSGsChat", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length <= 0) {
                            return;
                        }

                        try {
                            Log.i(TAG, "ListenTONewSingleMSG MSG Received");
                            JSONObject jobjMSGsC = (JSONObject) args[0];
                            int MSGFROMID = Integer.parseInt(jobjMSGsC.getString("FromID"));
                            if (MSGFROMID == 0 || MyProperties.getInstance().MSGViewCurrentOpenUserID != MSGFROMID) {

                                OnlineNumbers_JS.getInstance().SetNewMSGsNumbers(jobjMSGsC.getString("FromID"), true);
                                OnlineNumbers_JS.getInstance().LetNumNewChatsArrive(ctx, OtherClassHolder);
                            }

                            OtherClassHolder.MoveOnlineUserToTOP(jobjMSGsC.getString("FromID"));
                            OtherClassHolder.StartBeep(MSGFROMID);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }


                    }

                });
            }
        });
    }

}
