/*
 * Starts, stops and checks the app's background services through plain Context.startService and
 * stopService calls. start acts only for a logged-in user, and it starts the notification and
 * follow-up services only when isServiceRunning, which scans the running services by class name,
 * finds no instance. Start failures are caught and logged in startService, while stopService lets
 * exceptions through.
 */
package com.drarifen.universal.dev2018.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.services.reminders.DrarifenReminderService;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class DrarifenServices {

    private static Context context;

    public static void start(Context context) {
        DrarifenServices.context = context;

        DrarifenHelper.initPreferences(context.getApplicationContext());
        // With no logged-in user nothing is started, though the final log line is still written.
        if (DrarifenHelper.userIsLoggedIn()) {

            // Start the notification service
            if (!isNotificationServiceRunning(context)) {
                startNotificationService(context);
            }

            // Start the follow up service
            if (!isFollowUpServiceRunning(context)) {
                startFollowUpService(context);
            }
        } else {
            SabianUtilities.WriteLog("No user initialized so no need for services");
        }

        SabianUtilities.WriteLog("Config services have been initialized");
    }

    public static void startNotificationService(Context context) {
        Intent intent = new Intent(context, DrarifenNotificationService.class);
        startService(context, intent);

        SabianUtilities.WriteLog("Drarifen notification service has been started");
    }

    public static void startFollowUpService(Context context) {
        Intent intent = new Intent(context, DrarifenReminderService.class);
        startService(context, intent);

        SabianUtilities.WriteLog("Drarifen follow up service has been started");
    }

    /**
     * startService can throw, for example IllegalStateException when an app in the background
     * starts a service on Android O and later; the service then does not run and only a log line
     * records it.
     */
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
            SabianUtilities.WriteLog("Drarifen service has been started");
        } catch (Exception ex) {
            SabianUtilities.WriteLog("Could not start the specified service " + ex.getMessage());
        }
    }

    public static void stopService(Context context, Intent intent) {
        context.stopService(intent);
        SabianUtilities.WriteLog("Drarifen service has been started");
    }

    public static void stopNotificationService(Context context) {
        Intent intent = new Intent(context, DrarifenNotificationService.class);
        context.stopService(intent);

        SabianUtilities.WriteLog("Drarifen notification service has been stopped");
    }

    public static void startGeoService(Context context) {
        Intent intent = new Intent(context, DrarifenGeoService.class);
        startService(context, intent);

        SabianUtilities.WriteLog("Geo service has been started");
    }

    public static void startOfflineSyncService(Context context) {
        Intent syncIntent = new Intent(context, DrarifenSyncService.class);
        syncIntent.setAction("OnlineUploadSync");
        startService(context, syncIntent);
    }

    public static void stopGeoService(Context context) {
        // Stopping goes through the intent DrarifenGeoService builds, not a plain class intent.
        Intent stopIntent = DrarifenGeoService.getStopIntent(context);
        stopService(context, stopIntent);
    }

    public static void stopFollowUpService(Context context) {
        Intent intent = new Intent(context, DrarifenReminderService.class);
        stopService(context, intent);

        SabianUtilities.WriteLog("Drarifen follow up service has been stopped");
    }

    public static boolean isNotificationServiceRunning(Context context) {
        return isServiceRunning(context, DrarifenNotificationService.class);
    }

    public static boolean isGeoServiceRunning(Context context) {
        return isServiceRunning(context, DrarifenGeoService.class);
    }

    public static boolean isFollowUpServiceRunning(Context context) {
        return isServiceRunning(context, DrarifenReminderService.class);
    }

    /**
     * Compares fully qualified class names; Integer.MAX_VALUE leaves the list uncapped. From
     * Android O on, getRunningServices reports only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also stops DrarifenSurveySync, which startAllServices does not start.
     */
    public static void stopAllServices(Context context) {
        stopNotificationService(context);
        stopGeoService(context);
        stopFollowUpService(context);

        stopService(context, new Intent(context, DrarifenSurveySync.class));
    }

    /**
     * Unlike start, this skips the login and running checks; startService on a running service
     * delivers another onStartCommand, which for the notification service reuses its existing
     * socket.
     */
    public static void startAllServices(Context context) {
        startNotificationService(context);
        startFollowUpService(context);
        startGeoService(context);
    }
}
