/*
 * Turns each incoming Firebase data message into either an in-app alert or a system notification.
 * onMessageReceived pulls "body", "WhatHappend" and "LongTXT" out of the data map and passes them
 * to sendMyNotification. That method branches on the shared MyProperties flag AppInForeground. In
 * the foreground it opens NotificationAlert directly; in the background it posts a notification
 * whose tap opens Start or NotificationAlert, depending on IsPassThrowStartClass.
 * AppLifecycleListener sets AppInForeground on start and clears it on stop.
 */
package com.dratebex.zawagapp.LibsG.FCMNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.MyApplication;
import com.dratebex.zawagapp.NotificationAlert;
import com.dratebex.zawagapp.R;
import com.dratebex.zawagapp.Start;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        System.out.println("onMessageReceived");
        String WhatHappend = "";
        String MSG = "";
        // With an empty data map both strings stay "" and get("body") returns null, so the title
        // passed on is null.
        if (remoteMessage.getData().size() > 0) {
            WhatHappend = remoteMessage.getData().get("WhatHappend");
            // MSG stays "" unless "LongTXT" is present; that emptiness decides below whether an
            // alert is opened and whether the text extras are attached.
            if (remoteMessage.getData().get("LongTXT") != null) {
                MSG = remoteMessage.getData().get("LongTXT");
            }
        }
        sendMyNotification(remoteMessage.getData().get("body"), WhatHappend, MSG);
    }

    private void sendMyNotification(String Title, String WhatHappend, String MSG) {
        System.out.println("sendMyNotification");
        if (MyProperties.getInstance().AppInForeground) {
            // In the foreground a message without long text shows nothing at all.
            if (!MSG.isEmpty()) {
                Intent intent = new Intent(MyApplication.getContext(), NotificationAlert.class);
                intent.putExtra("WhatHappend", WhatHappend);
                intent.putExtra("Title", Title);
                intent.putExtra("MSG", MSG);
                // Needed because the activity is started from a service, which has no task of its
                // own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Intent intent = null;
            // Until the app has passed through Start, the tap goes to Start with NotificationFrom
            // "1"; after that it opens NotificationAlert directly.
            if (!MyProperties.getInstance().IsPassThrowStartClass) {
                intent = new Intent(this, Start.class);
                intent.putExtra("NotificationFrom", "1");
            } else {
                intent = new Intent(this, NotificationAlert.class);
            }
            intent.putExtra("WhatHappend", WhatHappend);
            if (!MSG.isEmpty()) {
                intent.putExtra("MSG", MSG);
                intent.putExtra("Title", Title);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // message overwrites the extras of the one before.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final String CHANEL_ID = "my_channel_id_01";
            // Channels exist only from Android O. Re-creating the same id on every message keeps a
            // single channel, and Android does not reset settings the user changed on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ID, "My Notifications", importance);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationChannel.setImportance(importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, CHANEL_ID)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.logoimg)
                    .setLargeIcon(BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), R.drawable.logocolored))
                    .setContentTitle("").setPriority(4).setContentText(Title);
            notificationBuilder.setContentIntent(pendingIntent);
            // The fixed id 1 makes each new notification replace the one already shown rather than
            // stack with it.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }
}
