/*
 * Runs location tracking as a foreground service: a start with no action creates one shared
 * NortatraLocationGetter that reports GPS fixes back to the service, and shows an ongoing
 * notification with a stop button. Each fix is saved through DrarifenHelper, posted on EventBus as
 * a LocationChangedEvent and, when one is registered, passed to the ActionLocationChange hook. The
 * stop button sends the service its own stop action, which ends it. onDestroy stops updates and
 * clears the getter so the next start builds a fresh one.
 */
package com.drarifen.universal.dev2018.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.broadcasters.ActionLocationChange;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.operations.NortatraLocationGetter;
import com.drarifen.universal.dev2018.structures.busevents.LocationChangedEvent;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import org.greenrobot.eventbus.EventBus;

public class DrarifenGeoService extends Service implements NortatraLocationGetter.OnLocationListener {


    /**
     * Our intent id
     */
    public static final int INTENT_TRACKING_SERVICE_NOTIFICATION = 6000;
    /**
     * Any intent carrying an action is treated as a command rather than a start; this is the only
     * action acted on.
     */
    public static final String INTENT_STOP_TRACKING_SERVICE = "drarifen_geo_stop";
    /**
     * Update throttles passed as is to the location getter: distance 2 and time 1000 * 6 = 6000.
     */
    public static final float MIN_DISTANCE = 2;
    public static final long MIN_TIME_INTERVAL = 1000 * 6;

    /**
     * Static so repeated start commands reuse one getter; only onDestroy resets it.
     */
    private static NortatraLocationGetter locationGetter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Any non-empty action returns START_NOT_STICKY without starting tracking; only the stop
        // action also ends the service.
        if(intent != null && !SabianUtilities.IsStringEmpty(intent.getAction())) {
            if(intent.getAction().equals(INTENT_STOP_TRACKING_SERVICE)){
                stopForeground(true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }else {
            // Also reached for a null intent, which Android delivers when it restarts a
            // START_STICKY service, so tracking resumes after a restart.
            initLocationTracker();
            /**
             * Show the foreground notification
             */
            String channelId = DrarifenNotifyHelper.createNotificationChannelForService(getApplicationContext());
            // Stop intent
            final PendingIntent stop_service_intent = PendingIntent.getService(
                    this,
                    0,
                    getStopIntent(getApplicationContext()),
                    0
            );
            // Ongoing and silent, with a stop action whose PendingIntent sends getStopIntent back
            // to this service.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSound((Uri) null)
                    .setContentTitle(getString(R.string.service_location_tracking_title))
                    .setContentText(getString(R.string.service_location_tracking_content))
                    .setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                    .setOngoing(true)
                    .addAction(
                            R.mipmap.ic_communication_stop_18,
                            getString(R.string.service_location_tracking_stop),
                            stop_service_intent
                    );

            Notification notification = builder.build();
            // Promotes the service to foreground under id 6000 before returning START_STICKY.
            startForeground(INTENT_TRACKING_SERVICE_NOTIFICATION, notification);
            return Service.START_STICKY;
        }
    }

    private void initLocationTracker(){
        // The guard keeps a second start command from creating another getter with another
        // listener.
        if(locationGetter == null){
            locationGetter = new NortatraLocationGetter(this);
            locationGetter.setOnlyUseGps(true);
            locationGetter.setDistanceBetweenUpdates(MIN_DISTANCE);
            locationGetter.setTimeIntervalBetweenUpdates(MIN_TIME_INTERVAL);
            locationGetter.setIncludeLocationUpdater(true);
            locationGetter.setOnLocationListener(this);
            // getLocation is called once, after every setting and the listener are in place.
            locationGetter.getLocation();
        }
    }


    /**
     * The intent that stops this service
     */
    public static Intent getStopIntent(Context context) {
        // Explicit intent to this service carrying the stop action, handled in onStartCommand.
        Intent intent = new Intent(context, DrarifenGeoService.class);
        intent.setAction(INTENT_STOP_TRACKING_SERVICE);
        return intent;
    }

    @Override
    public void onLocationFailed(Exception e) {
        SabianUtilities.WriteLog("Service : Failed to load location "+e.getMessage());
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {
        DrarifenHelper.storeCurrentCoordinates(latitude,longitude);
        LocationChangedEvent changedEvent = new LocationChangedEvent(latitude,longitude);
        EventBus.getDefault().post(changedEvent);
        SabianUtilities.WriteLog("Service : Current coordinates changed as latitude"+latitude+" longitude "+longitude);
        // The hook is optional; with none registered the fix is only stored, posted and logged.
        if(ActionHelpers.getActionLocationChange() != null){
            ActionHelpers.getActionLocationChange().trigger(
                    ActionLocationChange.payload()
                            .setGeoService(this)
                            .setLatitude(latitude)
                            .setLongitude(longitude)
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static lets a later start build a new getter through initLocationTracker.
        if(locationGetter != null){
            locationGetter.stopUpdates();
            locationGetter = null;
        }
    }
}
