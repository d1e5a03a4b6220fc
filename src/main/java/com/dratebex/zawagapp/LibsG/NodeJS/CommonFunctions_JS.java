/*
 * Registers three server-event handlers on the shared Socket.IO socket supplied by the Socketio
 * singleton. Constructing an instance fetches the socket and registers all three. Before each
 * registration, every existing listener for that event is removed, so a new instance replaces the
 * earlier handlers instead of adding to them. The handlers report back only through MyProperties
 * fields and local broadcasts with action "MultiJobsForTabBar", carrying an Update3BadgeNum or
 * ConnectScoketioRetry extra. Two handlers cast ctx to Activity to run on the UI thread.
 */
package com.dratebex.zawagapp.LibsG.NodeJS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.TimedCache;
import com.dratebex.zawagapp.R;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class CommonFunctions_JS {
    public Context ctx;
    /**
     * Static, so it is shared by all instances and reassigned by every constructor.
     */
    private static Socket mSocket;
    private String TAG = "CommonFunctions_JS";

    public CommonFunctions_JS(Context ctx) {
        this.ctx = ctx;
        // Creates the Socketio singleton and its socket on first use; listeners can be attached
        // before the socket has connected.
        mSocket = Socketio.getInstance().GetmSocket();
        AfterInit();
    }

    private void AfterInit() {
        ListenToRefreshNotification();
        ListenToRefreshConn();
        ListenToAlertErrorToClient();
    }


    /**
     * off(event) drops all listeners for that event, including any registered elsewhere.
     */
    private void ListenCheckAndClear(String strListener) {
        if (mSocket.hasListeners(strListener))
            mSocket.off(strListener);
    }



    /**
     * Expects a JSONObject whose TNNNotWMSGs and TNNMSGs values are stored as
     * BadgeNumNewNotifications and BadgeNumNewMSGs.
     */
    public void ListenToRefreshNotification() {

        final  String e = "ListenToRefreshNotification";
        ListenCheckAndClear(e);
        Log.i(TAG, e );
        mSocket.on(e, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args==null || args.length<=0) return;
                        Log.d(TAG, "run: "+e );
                        // A payload that is not a JSONObject throws ClassCastException here; the
                        // empty catch swallows it, so nothing is updated or broadcast.
                        try {
                            JSONObject o = (JSONObject) args[0];

                            String BadgeNumFromServer = o.optString("TNNNotWMSGs");
                            // The cache is cleared only for a non-empty value that differs from
                            // the stored one: stored "3", received "5" clears it; received "3" or
                            // "" does not.
                            if(!BadgeNumFromServer.isEmpty() && !BadgeNumFromServer.equals(MyProperties.getInstance().BadgeNumNewNotifications)){
                                // New notifications arrived, drop cached data
                                TimedCache.getInstance(50, 900000L).clear();
                            }


                            // optString returns "" for a missing key, so a missing count is stored
                            // as an empty string.
                            MyProperties.getInstance().BadgeNumNewNotifications = o.optString("TNNNotWMSGs");
                            MyProperties.getInstance().BadgeNumNewMSGs = o.optString("TNNMSGs");

                            Intent intent = new Intent("MultiJobsForTabBar");
                            intent.putExtra("Update3BadgeNum", "1");
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }


    /**
     * Runs on the socket's thread, without switching to the UI thread. The payload is not read,
     * but at least one argument is required. The socket is dropped here, and the broadcast asks a
     * receiver to reconnect.
     */
    public void ListenToRefreshConn() {

        final  String e = "ListenToRefreshConn";
        ListenCheckAndClear(e);
        Log.i(TAG, e );
        mSocket.on(e, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (args.length<=0) return;
                Log.i(TAG, e +" Emitter.Listener");
                MyProperties.getInstance().AppWakeup="1";
                Socketio.getInstance().disconnectit();
                Intent intent = new Intent("MultiJobsForTabBar");
                intent.putExtra("ConnectScoketioRetry", "1");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
            }
        });
    }





    /**
     * Allows a bounded number of silent reconnects before showing the server's message. Starting
     * from a count of 0, events at counts 0, 1 and 2 each reconnect and increment. The fourth
     * event finds 3 > 2 and shows a dialog instead. Only tapping OK resets the count to 0, so
     * every event until then shows a dialog.
     */
    public void ListenToAlertErrorToClient() {

        final  String e = "AlertErrorToClient";
        ListenCheckAndClear(e);
        Log.i(TAG, "ListenToAlertErrorToClient");
        mSocket.on(e, new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "ListenToAlertErrorToClient   Emitter.Listener");
                        if (args.length<=0) return;

                        if(MyProperties.getInstance().TryFixSessionErrorCount <= 2){
                            MyProperties.getInstance().TryFixSessionErrorCount++;

                            Log.i(TAG, "TryFixSessionErrorCount" );

                            MyProperties.getInstance().AppWakeup="1";
                            Socketio.getInstance().disconnectit();
                            Intent intent = new Intent("MultiJobsForTabBar");
                            intent.putExtra("ConnectScoketioRetry", "1");
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

                        }else{


                            try {
                                // No dialog is shown for a finishing Activity. Other exceptions,
                                // such as args[0] not being a String, are swallowed.
                                if (!((Activity) ctx).isFinishing()) {
                                    System.out.println("Show Error From Socketio");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.DialogCM);
                                    LayoutInflater inflater = LayoutInflater.from(ctx);
                                    // The cast requires the root of alert_dialog to be a TextView.
                                    @SuppressLint("InflateParams") TextView msg = (TextView) inflater.inflate(R.layout.alert_dialog, null, false);
                                    msg.setText((String) args[0]);
                                    builder.setView(msg);
                                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            MyProperties.getInstance().TryFixSessionErrorCount = 0;
                                        }
                                    });
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.show();

                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        });
    }


}
