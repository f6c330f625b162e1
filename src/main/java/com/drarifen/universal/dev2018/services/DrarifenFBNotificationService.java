/*
 * Receives Firebase Cloud Messaging messages and turns each into a local notification through
 * DrarifenNotifyHelper. A message whose click action is set and differs from
 * dev2018_open_notifications gets a notification carrying an intent with that action. Any other
 * message raises a generic New Message notification, raises the stored unseen count and posts the
 * new count on EventBus. An exception while handling a message is logged and dropped.
 */
package com.drarifen.universal.dev2018.services;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class DrarifenFBNotificationService extends FirebaseMessagingService {

    /**
     * Static counter pre-incremented per notification, so ids run 101102, 101103 and so on; it
     * restarts from 101101 with the process, so ids can repeat across restarts.
     */
    private static int NotID = 101101;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try{
            /**
             * Create a new helper instance
             */
            DrarifenNotifyHelper.init(getApplicationContext());
            // getNotification is null for data-only messages; the next call then throws and the
            // catch below logs it, so nothing is shown.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            /**
             * Check the notification action here
             */
            String clickAction = notification.getClickAction();
            if(!SabianUtilities.IsStringEmpty(clickAction) && !clickAction.equals("dev2018_open_notifications")){
                int notif_id = ++NotID;
                String notif_title = notification.getTitle();
                String notif_content = notification.getBody();
                // A missing title or body is replaced with New Notification so neither field shows
                // blank.
                if(SabianUtilities.IsStringEmpty(notif_title))notif_title = "New Notification";
                if(SabianUtilities.IsStringEmpty(notif_content))notif_content = "New Notification";
                // The click action string becomes the intent's action, resolved when the
                // notification is tapped.
                final Intent notificationIntent = new Intent(clickAction);
                /**
                 * Now pump this in the notification helper
                 */
                DrarifenNotifyHelper.notify(notif_id,notif_title,notif_content,true,true,notificationIntent);
            }else{
                defaultNotificationHandler(remoteMessage);

            }

        }catch(Exception e){
            SabianUtilities.WriteLog("Could not send firebase event " + e.getMessage());
        }
    }

    private  void defaultNotificationHandler(RemoteMessage remoteMessage){
        DrarifenHelper.initPreferences(getApplicationContext());
        DrarifenHelper.addUnseenNotification(1);
        int notif_id = ++NotID;
        String from = remoteMessage.getFrom();
        String msg_id = remoteMessage.getMessageId();
        SabianUtilities.WriteLog("New Notification From: " + from + " with ID " + msg_id);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        notification.getClickAction();
        String content = notification.getBody();
        // The title is fixed; only the body comes from the message, and this notify overload takes
        // no intent.
        DrarifenNotifyHelper.notify(notif_id,"New Message",content,true,true);
        int unseenMessages = DrarifenHelper.getUnseenMessages();
        SabianUtilities.WriteLog("Raising a notif event with " + unseenMessages + " counters");
        // Subscribers on the default EventBus get the unseen count read after the
        // addUnseenNotification call above.
        DrarifenNotEvent event = new DrarifenNotEvent(unseenMessages);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a non-ongoing foreground notification on the service channel under id 909.
     */
    private void startForeGround(){

        String channelId = DrarifenNotifyHelper.createNotificationChannelForService(getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId)
                .setContentTitle("Drarifen Loading")
                .setContentText("Downloading online content")
                .setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                .setOngoing(false);

        Notification notification = builder.build();
        startForeground(909 , notification);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification on Android 8.0 (API 26) and newer before teardown.
        if (requiresForeground()) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    private boolean requiresForeground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


}
