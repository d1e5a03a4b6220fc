/*
 * Connects MSGView to one conversation over the shared Socket.io socket. The constructor registers
 * four event handlers, EmitSendToGetMSGsFirstLoad pages through history, and SendChatAction sends
 * live and always hands the message to MSGView for storage. DeleteSocketListeners ends the session
 * for good. Handlers drop payloads about other members, then post to the main thread, where they
 * check the activity is alive and call MSGView to add rows, set read marks or show typing.
 * WaitingForMSGs and FirstLoadMSGsDone decide which page replies are used and when the
 * conversation is marked read.
 */
package com.dratebex.zawagapp.LibsG.NodeJS.Chat;

/*
 * Socket.io events of one open conversation (the shared socket of Socketio):
 *   emit   ChatGetMSGs          {WithUserID, Limit}             a page of older messages; Limit is
 *                                                               the offset MSGView keeps (0 first)
 *   listen ChatMSGs             {WithUserID, MSGs:[{ID, FromID, ToID, MSGBody, Subject, Attachment,
 *                                ReadStatus, SentDate, IsChat}], NextLimit?, IsLastPage?,
 *                                WithUserName?, WithProfileImage?, IbannedHim?, YesAdmin?, Error?}
 *   emit   ChatSendMSG          {ToID, MSG, SeenID, SentDate}   live delivery of a message I send;
 *                                                               MSGView stores it through
 *                                                               /API/SendChatMSG (UserAjaxToSendPM)
 *   listen ListenTONewMSGsChat  one message {ID, FromID, ToID, MSGBody, ...} (OnlineUsers_JS
 *                                listens to it too, so only this class's own handler is removed)
 *   emit   ChatWriting          {ToID, Status:"on"|"off"}
 *   listen ChatWritingNow       {FromID, Status}
 *   emit   ChatReadMSGs         {WithUserID}                    I have read the conversation
 *   listen ChatMSGsRead         {ByUserID}                      the other side read my messages
 */

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.NodeJS.Socketio;
import com.dratebex.zawagapp.MSGView;
import com.dratebex.zawagapp.View.MSGViewCellData;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live chat of MSGView with one member. Socket callbacks arrive off the UI thread; everything
 * that touches MSGView is posted to the main thread.
 */
public class Chat_JS {

    private String TAG = "Chat_JS";
    private Context ctx;
    private MSGView MSGViewHolder;
    /**
     * Static: shared by all instances, and each constructor reassigns it from Socketio.
     */
    private static Socket mSocket;
    private String WithUserID;
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread in the order posted.
     */
    private Handler MainHandler = new Handler(Looper.getMainLooper());

    // Set once the first page of a (re)load has been shown. MSGView clears it to reload from the
    // first page.
    public boolean FirstLoadMSGsDone = false;

    // A page was asked for and has not arrived yet; replies nobody asked for are dropped.
    private boolean WaitingForMSGs = false;
    /**
     * The Limit of the outstanding request, used to work out the next offset when the reply has no
     * NextLimit.
     */
    private int RequestedLimit = 0;
    /**
     * Once true, AddSocketListeners does nothing; only the constructor sets it false.
     */
    private boolean ListenersDeleted = false;

    public Chat_JS(Context c, String withUserID) {
        ctx = c;
        // The Context must be the MSGView activity itself, or this cast throws ClassCastException.
        MSGViewHolder = (MSGView) c;
        WithUserID = withUserID;
        mSocket = Socketio.getInstance().GetmSocket();

        ListenersDeleted = false;
        AddSocketListeners();
    }

    /**
     * Asks for a page of messages older than the LimitE messages already shown (0: the newest
     * page). The first page of an opening also clears this member's new-chat count.
     */
    public void EmitSendToGetMSGsFirstLoad(int LimitE) {
        AddSocketListeners();

        // Only the first request of a load clears the counts; paging to older messages later
        // leaves them.
        if (!FirstLoadMSGsDone) {
            ClearNewChatsNum();
        }

        if (!mSocket.connected()) {
            // The emit below is buffered until the socket is connected
            Socketio.getInstance().ConnectSocketio(false);
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("WithUserID", WithUserID);
            obj.put("Limit", LimitE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before the emit, so a quick reply is not dropped; the first reply to arrive clears
        // the flag, so only one page is accepted per request.
        WaitingForMSGs = true;
        RequestedLimit = LimitE;
        Log.i(TAG, "ChatGetMSGs " + obj);
        mSocket.emit("ChatGetMSGs", obj);
    }

    /**
     * MSGView has already added the row (with SeenID) to its list. The message goes live to the
     * other member when chat is allowed for me, and MSGView then stores it through the API;
     * Sending "false" makes MSGView mark the row with the upgrade sign.
     */
    public void SendChatAction(String ToID, String MSG, String SeenID, long unixTime) {
        AddSocketListeners();

        // Decided once and passed to MSGView as "true" or "false", so the live emit and the stored
        // row agree.
        boolean CanChat = ChatAllowed();
        if (CanChat) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("ToID", ToID);
                obj.put("MSG", MSG);
                obj.put("SeenID", SeenID);
                obj.put("SentDate", unixTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSocket.emit("ChatSendMSG", obj);
        }

        // Runs whether or not the live emit happened, so every message is stored through the API.
        MSGViewHolder.UserAjaxToSendPM(ToID, MSG, SeenID, String.valueOf(CanChat));
    }

    public void Socketio_EmitChatwriting(String ToID, String Status) {
        // A typing state is only worth sending now; it is not buffered for later
        if (!mSocket.connected()) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("ToID", ToID);
            obj.put("Status", Status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("ChatWriting", obj);
    }

    /**
     * Tells the server (and so the other member) that I have read the conversation.
     */
    public void SendReadStatusChange(String withUserID) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("WithUserID", withUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("ChatReadMSGs", obj);
        // The inbox shows this conversation as unread until it reloads
        MyProperties.getInstance().MessagesAllNeedReload = true;
    }

    /**
     * Removes this class's handlers only: ListenTONewMSGsChat is shared with OnlineUsers_JS.
     */
    public void DeleteSocketListeners() {
        // Setting the flag first stops later requests' AddSocketListeners calls from putting the
        // handlers back; clearing WaitingForMSGs drops a page already posted to the main thread.
        ListenersDeleted = true;
        WaitingForMSGs = false;
        // off with the listener object removes only this instance's handler, leaving other
        // registrations of the same event.
        mSocket.off("ChatMSGs", ListenMSGs);
        mSocket.off("ListenTONewMSGsChat", ListenNewMSG);
        mSocket.off("ChatWritingNow", ListenWriting);
        mSocket.off("ChatMSGsRead", ListenRead);
    }

    /**
     * Registers the handlers that are not registered. OnlineUsers_JS removes every
     * ListenTONewMSGsChat handler when it registers its own, so this runs again before each
     * request.
     */
    private void AddSocketListeners() {
        if (ListenersDeleted) {
            return;
        }
        AddIfMissing("ChatMSGs", ListenMSGs);
        AddIfMissing("ListenTONewMSGsChat", ListenNewMSG);
        AddIfMissing("ChatWritingNow", ListenWriting);
        AddIfMissing("ChatMSGsRead", ListenRead);
    }

    private void AddIfMissing(String Event, Emitter.Listener Listener) {
        // Compared by identity with the handler fields, so calling AddSocketListeners repeatedly
        // never registers a handler twice.
        if (!mSocket.listeners(Event).contains(Listener)) {
            mSocket.on(Event, Listener);
        }
    }

    /**
     * Clears this member's new-chat count: the counts, then the OnlineUsers row and the badge
     * through the tab bar (ClearNewChatsNumOnOnlineUsersTAB with UserID as an int).
     */
    private void ClearNewChatsNum() {
        // Counts are cleared even when the id is not numeric; only the tab-bar broadcast needs the
        // int.
        OnlineNumbers_JS.getInstance().ClearNewMSGsNumbers(WithUserID);
        int UserIDInt;
        try {
            UserIDInt = Integer.parseInt(WithUserID);
        } catch (NumberFormatException e) {
            return;
        }
        Intent intent = new Intent("MultiJobsForTabBar");
        intent.putExtra("ClearNewChatsNumOnOnlineUsersTAB", "1");
        intent.putExtra("UserID", UserIDInt);
        // LocalBroadcastManager keeps the broadcast inside the app and delivers it on the main
        // thread.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Same rule as MSGView's ChatPerm: the site's Chat module and my member type both allow chat.
     */
    private boolean ChatAllowed() {
        // Reads the cached Config and UserTypeDefault through GeneralFunctions; any missing piece
        // counts as chat not allowed.
        GeneralFunctions gnClass = new GeneralFunctions(ctx);
        JSONObject Config = gnClass.Config();
        JSONObject UserTypeDefault = gnClass.UserTypeDefault();
        if (Config == null || UserTypeDefault == null || Config.optJSONObject("ExtraModules") == null) {
            return false;
        }
        // optString gives "" for a missing key, so only an explicit "1" in both places allows
        // chat.
        return Config.optJSONObject("ExtraModules").optString("Chat").equals("1")
                && UserTypeDefault.optString("Chat").equals("1");
    }

    private boolean ViewGone() {
        // Checked inside every posted Runnable, because the activity can finish between the socket
        // callback and the post running.
        return MSGViewHolder.isFinishing() || MSGViewHolder.isDestroyed();
    }

    private boolean IsThisChat(String UserID) {
        // Plain string comparison, so "12" and "012" differ, and a null WithUserID matches
        // nothing.
        return WithUserID != null && WithUserID.equals(UserID);
    }

    /**
     * A page of messages. The rows are put oldest first, each one prepended, so the page ends up
     * above the rows already shown in time order.
     */
    private Emitter.Listener ListenMSGs = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Only a JSONObject payload is read; any other argument is ignored.
            if (args.length <= 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            final JSONObject Data = (JSONObject) args[0];
            // A reply with no WithUserID is still accepted and relies on WaitingForMSGs; one
            // naming another member is ignored.
            if (Data.has("WithUserID") && !IsThisChat(Data.optString("WithUserID"))) {
                return;
            }
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread after earlier posted work, so a reply after
                    // DeleteSocketListeners, or a second reply to one request, is dropped.
                    if (!WaitingForMSGs || ViewGone()) {
                        return;
                    }
                    WaitingForMSGs = false;

                    ArrayList<JSONObject> Rows = SortedMSGs(Data.optJSONArray("MSGs"));
                    // Rows are oldest first and each AddRecivedMSG(..., true) puts its row on top,
                    // so walking from the newest leaves the oldest on top: rows at 10, 20, 30 are
                    // added as 30, 20, 10 and end as 10, 20, 30.
                    for (int i = Rows.size() - 1; i >= 0; i--) {
                        MSGViewHolder.AddRecivedMSG(Rows.get(i), true);
                    }

                    int Count = Rows.size();
                    // Server values win; otherwise the offset grows by the rows received, e.g.
                    // RequestedLimit 20 with 15 rows gives NextLimit 35, and an empty page counts
                    // as the last.
                    int NextLimit = Data.has("NextLimit") ? Data.optInt("NextLimit") : RequestedLimit + Count;
                    int IsLastPage = Data.has("IsLastPage") ? Data.optInt("IsLastPage") : (Count == 0 ? 1 : 0);

                    // Member details come with some replies only; an empty WithUserName means
                    // there is nothing to apply.
                    if (!Data.optString("WithUserName").isEmpty()) {
                        MSGViewHolder.AssignUserSomeData(Data);
                    }

                    MSGViewHolder.FinishLoadingData(Count, IsLastPage, NextLimit);

                    // Only the first page scrolls to the bottom and marks the conversation read;
                    // older pages do neither.
                    if (!FirstLoadMSGsDone) {
                        FirstLoadMSGsDone = true;
                        MSGViewHolder.GoBottomTableList();
                        if (!MSGViewHolder.StopSendReadStatusHeShowingProfile) {
                            SendReadStatusChange(WithUserID);
                        }
                    }

                    // The error is shown after the rows and the loading state are handled, so a
                    // partial page still appears.
                    if (!Data.optString("Error").isEmpty()) {
                        MSGViewHolder.ShowAlertBox(Data.optString("Error"));
                    }
                }
            });
        }
    };

    /**
     * A new message. Only the member of this chat is handled here; OnlineUsers_JS counts the
     * others.
     */
    private Emitter.Listener ListenNewMSG = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length <= 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            final JSONObject Data = (JSONObject) args[0];
            // A payload from any other sender is left to the other listeners of this event.
            if (!IsThisChat(Data.optString("FromID"))) {
                return;
            }
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ViewGone()) {
                        return;
                    }
                    JSONObject Row = Normalize(Data);
                    String ID = Row.optString("id");
                    // Duplicates are found by id among rows already shown; an id of "" or "0" is
                    // never treated as a duplicate.
                    if (!ID.isEmpty() && !ID.equals("0")) {
                        for (MSGViewCellData Shown : MSGViewHolder.mMessageList) {
                            if (ID.equals(Shown.ID)) {
                                return; // already shown
                            }
                        }
                    }

                    // The false flag separates a live message from the history rows added with
                    // true.
                    MSGViewHolder.AddRecivedMSG(Row, false);
                    MSGViewHolder.notifyDataSetChangedFromSocket();
                    MSGViewHolder.FinishMYNewSingleMSG();

                    // Read at once only when the chat is on screen
                    if (MSGViewHolder.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                            && !MSGViewHolder.StopSendReadStatusHeShowingProfile) {
                        // Reached only in the foreground; a message that arrives while the chat is
                        // paused is not marked read here.
                        SendReadStatusChange(WithUserID);
                    }
                }
            });
        }
    };

    private Emitter.Listener ListenWriting = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length <= 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject Data = (JSONObject) args[0];
            String Status = Data.optString("Status");
            int FromID = Data.optInt("FromID", 0);
            // MSGView drops other members and posts to the UI thread itself
            MSGViewHolder.Socketio_IsTypingShow(Status, FromID);
        }
    };

    /**
     * The other member read the conversation: my sent rows turn to read ("1").
     */
    private Emitter.Listener ListenRead = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length <= 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject Data = (JSONObject) args[0];
            if (!IsThisChat(Data.optString("ByUserID"))) {
                return;
            }
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ViewGone()) {
                        return;
                    }
                    // Rows from the other member are skipped; every other row with ReadStatus "2"
                    // or empty is switched to "1" by its index i, so the list must keep its order
                    // during the loop.
                    for (int i = 0; i < MSGViewHolder.mMessageList.size(); i++) {
                        MSGViewCellData Row = MSGViewHolder.mMessageList.get(i);
                        if (IsThisChat(Row.FromID)) {
                            continue; // the other member's message
                        }
                        if ("2".equals(Row.ReadStatus) || "".equals(Row.ReadStatus)) {
                            MSGViewHolder.SentStatusTranslateFromNodeDircet("1", i);
                        }
                    }
                }
            });
        }
    };

    /**
     * The messages of a page as MSGView reads them, oldest first.
     */
    private ArrayList<JSONObject> SortedMSGs(JSONArray MSGs) {
        ArrayList<JSONObject> Rows = new ArrayList<>();
        if (MSGs == null) {
            return Rows;
        }
        for (int i = 0; i < MSGs.length(); i++) {
            JSONObject One = MSGs.optJSONObject(i);
            if (One != null) {
                // Missing or non-object entries are skipped; each kept entry is a normalized copy,
                // so the payload itself is not changed.
                Rows.add(Normalize(One));
            }
        }
        Collections.sort(Rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // SentDate first, then id, both as numbers: two rows with SentDate 100 and ids 8
                // and 5 come out 5, 8; optLong parses the seconds string Normalize wrote.
                int c = Long.compare(a.optLong("SentDate"), b.optLong("SentDate"));
                if (c != 0) {
                    return c;
                }
                return Long.compare(a.optLong("id"), b.optLong("id"));
            }
        });
        return Rows;
    }

    /**
     * Copies a message into the keys AddRecivedMSG reads: "id" (from ID), "AttachedFile" (from
     * Attachment) and SentDate as unix seconds.
     */
    private JSONObject Normalize(JSONObject In) {
        JSONObject Out;
        try {
            // Round-tripping through toString gives a separate object, so the puts below leave the
            // caller's JSON untouched.
            Out = new JSONObject(In.toString());
            // Existing lowercase keys win; the other-named values are copied only when missing.
            if (!Out.has("id") && Out.has("ID")) {
                Out.put("id", Out.opt("ID"));
            }
            if (!Out.has("AttachedFile") && Out.has("Attachment")) {
                Out.put("AttachedFile", Out.opt("Attachment"));
            }
            long SentDate = Out.optLong("SentDate", 0);
            // Missing or non-positive dates become now; values above 100000000000 are read as
            // milliseconds, e.g. 250000000000 becomes 250000000.
            if (SentDate <= 0) {
                SentDate = System.currentTimeMillis() / 1000L;
            } else if (SentDate > 100000000000L) {
                SentDate = SentDate / 1000L; // milliseconds
            }
            Out.put("SentDate", String.valueOf(SentDate));
        } catch (JSONException e) {
            // On a JSON failure the original, unnormalized object is returned.
            return In;
        }
        return Out;
    }
}
