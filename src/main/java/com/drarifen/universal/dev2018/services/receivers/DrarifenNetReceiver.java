package com.drarifen.universal.dev2018.services.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.OfflineActivity;
import com.drarifen.universal.dev2018.broadcasters.ActionGlobalReceiversLoad;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper;
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper;
import com.drarifen.universal.dev2018.services.DrarifenNotificationService;
import com.drarifen.universal.dev2018.services.DrarifenNotifyHelper;
import com.drarifen.universal.dev2018.services.DrarifenServices;
import com.drarifen.universal.dev2018.services.DrarifenSyncService;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.ArrayList;

/**
 * This Receiver gets triggered by network broadcasts. It (re)starts the Drarifen services and
 * syncs offline records when the internet is available.
 *
 */

public class DrarifenNetReceiver extends BroadcastReceiver {

    /**
     * Holds the context from the latest onReceive so automaticSync and notifyUnsynced can use it;
     * it is only valid during that call.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be assigned before automaticSync runs, since that method reads this field.
        this.context = context;
        // Ensure we can use notify helpers in any receiver without reinitializing
        DrarifenNotifyHelper.init(context);
        // DrarifenServices.start is called again further down, after the feature helpers are set up,
        // so services start both before and after UserFeatureHelper.init.
        DrarifenServices.start(context);

        //let's restart the notification pusher if anything happens
        if (DrarifenServices.isNotificationServiceRunning(context.getApplicationContext())) {
            // The restart intent is sent only when the notification service is already running; a
            // stopped service is not started from here.
            Intent serviceIntent = new Intent(context.getApplicationContext(), DrarifenNotificationService.class);
            serviceIntent.setAction(DrarifenNotificationService.INTENT_RESTART_PUSHER);
            DrarifenServices.startService(context.getApplicationContext(), serviceIntent);
        }

        // sync the offline records
        automaticSync();

        // Ensure user loads all active custom modules in the app by default
        ActionHelpers.init();
        // Feature helpers are initialised before the second start and before listeners are told
        // the net has loaded.
        UserFeatureHelper.init(context.getApplicationContext(), false);

        DrarifenServices.start(context);

        // Inform the listeners that the net details have been loaded, if the actionGlobalReceiversLoad is available
        if (ActionHelpers.getActionGlobalReceiversLoad() != null) {

            // Listeners get "ActionNetLoaded" with the application context only after sync and
            // feature init have been kicked off.
            ActionGlobalReceiversLoad.Payload payload = new ActionGlobalReceiversLoad.Payload(
                    "ActionNetLoaded", context.getApplicationContext());

            ActionHelpers.getActionGlobalReceiversLoad().trigger(payload);
        }

        SabianUtilities.WriteLog("Drarifen services have been initialized from net");
    }

    /**
     * Sync is attempted only when the network is on; preferences and the offline helper must be
     * initialised before sync() is called.
     */
    private void automaticSync() {
        // sync offline records only when the internet is available
        if (!SabianUtilities.IsNetworkOn(context)) {
            SabianUtilities.WriteLog("Drarifen No need to notify user of unsynced content. No internet available");
            return;
        }

        DrarifenHelper.initPreferences(context);
        DrarifenOfflineHelper.init(context);
        DrarifenOfflineHelper.sync();
    }

    /**
     * Shows a Yes/No notification offering to upload offline records. It returns early when
     * offline, logged out, with nothing offline, or while a sync is running.
     */
    private void notifyUnsynced() {
        // notify the user of unsynced data only when the internet is available
        if (!SabianUtilities.IsNetworkOn(context)) {
            SabianUtilities.WriteLog("Drarifen No need to notify user of unsynced content. No internet available");
            return;
        }

        DrarifenHelper.initPreferences(context);
        DrarifenOfflineHelper.init(context);

        if (!DrarifenHelper.userIsLoggedIn()) {
            SabianUtilities.WriteLog("Drarifen No need to notify user of unsynced since he or she is not logged in");
            return;
        }

        // do we have any offline action
        if (DrarifenOfflineHelper.getOfflineActionCount() <= 0) {
            SabianUtilities.WriteLog("Drarifen No need to notify user of unsynced since he or she does not have any offline records");
            return;
        }

        // do not notify when we are in the middle of syncing
        if (DrarifenSyncService.isSyncingToOnline()) {
            SabianUtilities.WriteLog("Drarifen No need to notify user of unsynced since the process is ongoing");
            return;
        }

        ArrayList<DrarifenNotifyHelper.NotificationAction> actions = new ArrayList<>();
        Intent confirmIntent = new Intent(context, DrarifenSyncService.class);
        confirmIntent.setAction("OnlineUploadSync");
        // Both PendingIntents use request code 0 but have different actions, so they stay distinct
        // and one does not replace the other.
        PendingIntent confirmPendingIntent = PendingIntent.getService(context, 0, confirmIntent, 0);
        actions.add(new DrarifenNotifyHelper.NotificationAction(R.mipmap.ic_refresh_18, "Yes", confirmPendingIntent));

        Intent cancelIntent = new Intent(context, DrarifenSyncService.class);
        cancelIntent.setAction("OnlineUploadSyncStop");
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, 0, cancelIntent, 0);
        actions.add(new DrarifenNotifyHelper.NotificationAction(R.mipmap.ic_cancel_36, "No", cancelPendingIntent));

        // A fixed notification ID, so repeated calls update a single notification.
        DrarifenNotifyHelper.notify(1090911029, context.getString(R.string.notification_sync_content),
                context.getString(R.string.notification_sync_content_message), OfflineActivity.class, actions, true);

        SabianUtilities.WriteLog("Just notified the user of unsynced offline records");
    }
}
