/*
 * Turns incoming Firebase Cloud Messaging messages into local broadcasts and notifications, and
 * saves each new registration token. onMessageReceived handles a message's notification payload
 * and its data payload separately, so one message can trigger both paths. The notification body is
 * sent as a local broadcast with action "pushNotification". The data payload is parsed as JSON and
 * shown as a notification that opens HomeActivity. New tokens are written to the "ah_firebase"
 * preferences under "regId" before being logged.
 */
package com.drarifen.universal.dev2018.services.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarifen.universal.dev2018.activities.HomeActivity;
import com.drarifen.universal.dev2018.services.DrarifenNotifyHelper;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** This class receives and handles firebase push notification on behalf of the app
 *
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Called by the Firebase library for each delivered message. Exceptions from parsing and
     * handling the data payload are caught and logged here, so they do not leave this method.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        //notification payload if any
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }
        //data payload
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message) {
        DrarifenNotifyHelper.init(getApplicationContext());
        // broadcast the push message
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            // Every key read below is required, because org.json's getJSONObject, getString and
            // getBoolean throw JSONException when a key is missing. That exception lands in the
            // catch below, and no notification is shown. The fields are read from a nested "data"
            // object, not from the top level.
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            // deforestation alerts carry their location between [[ and ]]
            Intent intent;
            // Only messages containing the exact text "Deforestration Alert" get a location extra.
            // For "Deforestration Alert [[Zone 4]]" the substring runs from two characters past
            // "[[" up to "]]", giving "Zone 4".
            if (message.contains("Deforestration Alert")) {
                String location = message.substring((message.indexOf(("[[")) + 2), message.indexOf("]]"));
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("location", location);
            } else {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
            }
            intent.putExtra("message", message);
            // check for image attachment
            if (TextUtils.isEmpty(imageUrl)) {
                showNotificationMessage(getApplicationContext(), title, message, timestamp, intent);
            } else {
                // image is present, show notification with image
                showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, intent, imageUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        DrarifenNotifyHelper.init(getApplicationContext());
        // Both show methods pass this same fixed ID, so every data message uses one notification
        // ID.
        int notificationID = 100900;
        DrarifenNotifyHelper.notify(notificationID, title, message, true, true, intent);
    }

    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        DrarifenNotifyHelper.init(getApplicationContext());
        DrarifenNotifyHelper.notify(100900, title, message, true, true, intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        storeRegIdInPref(token);
        SabianUtilities.WriteLog("The firebase token has been " + "registered as " + token);
    }

    private void storeRegIdInPref(String token) {
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the token is stored
        // before onNewToken logs it.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("ah_firebase", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.commit();
    }
}
