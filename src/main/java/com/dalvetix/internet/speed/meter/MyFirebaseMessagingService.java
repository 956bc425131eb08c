/*
 * Turns incoming Firebase Cloud Messaging notification messages into a local notification that
 * opens SpalshActivity. onMessageReceived logs the sender, skips messages without a notification
 * part, and passes the body, title and data map to showNotification. showNotification picks the
 * extras for the launch intent from the data map, wraps it in a PendingIntent and posts the
 * notification.
 */
package com.dalvetix.internet.speed.meter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // A data-only message has no notification part, so there is no title or body to show.
        if (remoteMessage.getNotification() == null) return;
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        //Calling method to generate notification
        showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(), remoteMessage.getData());
    }

    /**
     * Arguments arrive as (body, title, data), and the builder takes its title from the second and
     * its text from the first, so the notification shows the remote title as title and the body as
     * text.
     */
    private void showNotification(String title, String message, Map myMap) {
        Intent intent;
        // AppLink wins over Package when both keys exist; only the AppLink intent adds SINGLE_TOP,
        // so an existing SpalshActivity on top receives the link through onNewIntent instead of
        // being recreated.
        if (myMap.containsKey("AppLink")) {
            intent = new Intent(this, SpalshActivity.class);
            intent.putExtra("AppLink", myMap.get("AppLink").toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (myMap.containsKey("Package")) {
            intent = new Intent(this, SpalshActivity.class);
            intent.putExtra("Package", myMap.get("Package").toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, SpalshActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Fixed request code 1 with FLAG_UPDATE_CURRENT: each new notification's extras replace
        // those in the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        //Setting up Notification
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message)
                .setContentText(title)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each message replaces the previous notification; setAutoCancel(false)
        // keeps it shown after it is tapped.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
