package com.dratebex.zawagapp.LibsG.NodeJS.Chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.MyApplication;
import com.dratebex.zawagapp.OnlineUsers;
import com.dratebex.zawagapp.View.OnlineUsersCellData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide counts of new chat messages per member, {"<UserID>": count}.
 * NumbersNewChatsArrived holds the members who are online (shown on the OnlineUsers tab and summed
 * into the tab badge); NumbersNewChatsArrivedUNO holds the members who are not online, as the
 * server sent them, until they log in. The member whose chat is open (MSGViewCurrentOpenUserID)
 * never gets a count.
 */
public class OnlineNumbers_JS {
    private static OnlineNumbers_JS ClassHolder;
    private String TAG = "OnlineNumbers_JS";

    public JSONObject NumbersNewChatsArrived = new JSONObject();
    public JSONObject NumbersNewChatsArrivedUNO = new JSONObject();

    // Until the server has sent its own counts, the counts the online users list came with
    // ("Count" of each row) are taken in.
    private boolean NumbersFromServer = false;

    private OnlineNumbers_JS() {
    }

    public static synchronized OnlineNumbers_JS getInstance() {
        if (ClassHolder == null)
            ClassHolder = new OnlineNumbers_JS();

        return ClassHolder;
    }

    /**
     * Numbers is {"<UserID>": count}. With Add false the counts replace the ones held (the
     * server's full list), with Add true they are added to them.
     */
    public synchronized void SetNewMSGsNumbers(JSONObject Numbers, boolean Add) {
        if (!Add) {
            NumbersNewChatsArrived = new JSONObject();
            NumbersFromServer = true;
        }
        if (Numbers == null) {
            return;
        }
        Iterator<String> iter = Numbers.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int Num = Numbers.optInt(key);
            if (Num <= 0 || IsOpenChat(key)) {
                continue;
            }
            PutNum(NumbersNewChatsArrived, key, NumbersNewChatsArrived.optInt(key) + Num);
        }
    }

    /**
     * One new message from UserID: Add true counts it, Add false only makes sure the member shows
     * at least one new message.
     */
    public synchronized void SetNewMSGsNumbers(String UserID, boolean Add) {
        if (UserID == null || UserID.isEmpty() || IsOpenChat(UserID)) {
            return;
        }
        int Num = NumbersNewChatsArrived.optInt(UserID);
        PutNum(NumbersNewChatsArrived, UserID, Add ? Num + 1 : Math.max(Num, 1));
    }

    /**
     * A member who was not online logged in: the count kept for them moves to the online counts.
     */
    public synchronized void SetNewMSGsNumbersFromNotOnlineArray(String UserID) {
        if (UserID == null || NumbersNewChatsArrivedUNO == null) {
            return;
        }
        int Num = NumbersNewChatsArrivedUNO.optInt(UserID);
        NumbersNewChatsArrivedUNO.remove(UserID);
        if (Num <= 0 || IsOpenChat(UserID)) {
            return;
        }
        PutNum(NumbersNewChatsArrived, UserID, NumbersNewChatsArrived.optInt(UserID) + Num);
    }

    /**
     * Drops the member from the online counts only (the list and badge side). The badge keeps its
     * old number until LetNumNewChatsArrive runs.
     */
    public synchronized void ClearNewMSGsNumbersVirtual(String UserID) {
        if (UserID == null) {
            return;
        }
        NumbersNewChatsArrived.remove(UserID);
    }

    /**
     * The member's new messages are read (their chat was opened, or they left): drops them from
     * both counts and recomputes MyProperties.BadgeNumNewChats. RefreshTOPChatNewNumber is raised
     * so the tab bar redraws the badge when it clears the member's row.
     */
    public synchronized void ClearNewMSGsNumbers(String UserID) {
        if (UserID == null) {
            return;
        }
        boolean Changed = NumbersNewChatsArrived.remove(UserID) != null;
        if (NumbersNewChatsArrivedUNO != null && NumbersNewChatsArrivedUNO.remove(UserID) != null) {
            Changed = true;
        }
        MyProperties.getInstance().BadgeNumNewChats = String.valueOf(SumNum());
        if (Changed) {
            MyProperties.getInstance().RefreshTOPChatNewNumber = true;
        }
    }

    /**
     * Hands the counts to the OnlineUsers tab (NumNewMSGs of each row) and to the tab badge
     * (MyProperties.BadgeNumNewChats, then the "MultiJobsForTabBar" broadcast
     * Update3BadgeNumWithoutRestartTimer). Runs on the main thread.
     */
    public void LetNumNewChatsArrive(final Context ctx, final OnlineUsers OnlineUsersHolder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LetNumNewChatsArrive(ctx, OnlineUsersHolder);
                }
            });
            return;
        }

        synchronized (this) {
            int OpenChat = MyProperties.getInstance().MSGViewCurrentOpenUserID;
            if (OpenChat > 0) {
                NumbersNewChatsArrived.remove(String.valueOf(OpenChat));
            }

            if (OnlineUsersHolder != null && OnlineUsersHolder.DataArray != null) {
                ArrayList<OnlineUsersCellData> Rows = OnlineUsersHolder.DataArray;
                for (int i = 0; i < Rows.size(); i++) {
                    OnlineUsersCellData Row = Rows.get(i);
                    if (!NumbersFromServer && !NumbersNewChatsArrived.has(Row.UserID) && !IsOpenChat(Row.UserID)) {
                        int RowNum = ParseNum(Row.NumNewMSGs);
                        if (RowNum > 0) {
                            PutNum(NumbersNewChatsArrived, Row.UserID, RowNum);
                        }
                    }
                    int Num = NumbersNewChatsArrived.optInt(Row.UserID);
                    Row.NumNewMSGs = (Num > 0) ? String.valueOf(Num) : "";
                }
                if (OnlineUsersHolder.mRecyclerView != null && OnlineUsersHolder.mRecyclerView.getAdapter() != null) {
                    OnlineUsersHolder.mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            MyProperties.getInstance().BadgeNumNewChats = String.valueOf(SumNum());
        }
        Log.i(TAG, "LetNumNewChatsArrive " + MyProperties.getInstance().BadgeNumNewChats);

        Context BroadcastCtx = (ctx != null) ? ctx : MyApplication.getContext();
        if (BroadcastCtx == null) {
            return;
        }
        Intent intent = new Intent("MultiJobsForTabBar");
        intent.putExtra("Update3BadgeNumWithoutRestartTimer", "1");
        LocalBroadcastManager.getInstance(BroadcastCtx).sendBroadcast(intent);
    }

    private int SumNum() {
        int Sum = 0;
        Iterator<String> iter = NumbersNewChatsArrived.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!IsOpenChat(key)) {
                Sum += Math.max(NumbersNewChatsArrived.optInt(key), 0);
            }
        }
        return Sum;
    }

    private boolean IsOpenChat(String UserID) {
        int OpenChat = MyProperties.getInstance().MSGViewCurrentOpenUserID;
        return OpenChat > 0 && String.valueOf(OpenChat).equals(UserID);
    }

    private static int ParseNum(String Num) {
        try {
            return Integer.parseInt(Num.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void PutNum(JSONObject Numbers, String UserID, int Num) {
        try {
            Numbers.put(UserID, Num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
