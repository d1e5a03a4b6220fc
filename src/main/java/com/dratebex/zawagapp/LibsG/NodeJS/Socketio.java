/*
 * Holds one lazily created Socket.IO client for port 3000 of MyProperties.BaseURLOnly. The
 * constructor builds the connection query from the current language and SID, creates the socket
 * without connecting it, and adds connect and disconnect listeners. ConnectSocketio either
 * connects or, if already connected, only re-requests online users. Each successful connect runs
 * AfterConnect, which sends follow-up requests on the main thread.
 */
package com.dratebex.zawagapp.LibsG.NodeJS;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dratebex.zawagapp.LibsG.General.MyProperties;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class Socketio {
    private static Socketio ClassHolder;
    private static Socket mSocket;
    private boolean IsConnected = false;
    IO.Options options;

    Socketio() {

        options = new IO.Options();
        // Language and SID are read once here; ConnectSocketio rebuilds the same string before
        // each connect attempt.
        options.query = "Device=3" +
                "&Lang=" + MyProperties.getInstance().DefaultLang2Letter +
                "&IsGA=" + "0" +
                "&ForAPI=" + "1" +
                "&IsMobile=" + "1" +
                "&" +
                "&SID=" + MyProperties.getInstance().SID;
        // forceNew gives this socket its own connection rather than a shared one for the same URL;
        // reconnection lets the client retry automatically after a drop.
        options.forceNew = true;
        options.reconnection = true;

        try {
            mSocket = IO.socket(MyProperties.getInstance().BaseURLOnly + ":3000", options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        mSocket
                .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        System.out.println("Socketio Socket.EVENT_CONNECT, new Emitter.Listener()");
                        AfterConnect();

                    }

                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                System.out.println("Socketio EVENT_DISCONNECT");
            }

        });

    }

    /**
     * synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized Socketio getInstance() {
        if (ClassHolder == null)
            ClassHolder = new Socketio();

        return ClassHolder;
    }

    public Socket GetmSocket() {
        return mSocket;
    }


    /**
     * Waits 900 ms on the main looper, then sends AllOnlineUsers with the char '1'. It requests
     * GetFirstMSGs as well only when MSGViewCurrentOpenUserID is positive.
     */
    private void AfterConnect(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mSocket.emit("AllOnlineUsers", '1');

                if(MyProperties.getInstance().MSGViewCurrentOpenUserID > 0){
                    mSocket.emit("GetFirstMSGs", MyProperties.getInstance().MSGViewCurrentOpenUserID );
                }
            }
        }, 900);
    }


    /**
     * When already connected, this only re-requests online users if asked. Otherwise it sets
     * options.query with the current language and SID before connecting.
     */
    public synchronized void ConnectSocketio( boolean SendOnlineUsers) {
        Log.i("Socketio", "ConnectSocketio");
        // SendOnlineUsers matters only on this branch, because a fresh connection runs
        // AfterConnect, which already sends AllOnlineUsers.
        if (mSocket != null && mSocket.connected() ){
            if(SendOnlineUsers){
                mSocket.emit("AllOnlineUsers", '1');
            }

        }else{
            options.query = "Device=3&Lang=" + MyProperties.getInstance().DefaultLang2Letter + "&IsGA=0&ForAPI=1&IsMobile=1&&SID=" + MyProperties.getInstance().SID;
            mSocket.connect();
        }
    }



    /**
     * Does nothing when the socket is null or not connected. Listeners are not removed, so
     * registered handlers are still in place on the next connect.
     */
    public static void disconnectit() {
        Log.i("Socketio", "disconnectit");
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
    }


}
