/*
 * Tracks device location for subclasses and turns the latest coordinates into a short place
 * description. LocationUpdater drives a NortatraLocationGetter. Each fix it delivers is saved
 * through DrarifenHelper.storeCurrentCoordinates, and then GeoDescriptionGetterAsync reads those
 * saved coordinates back, reverse-geocodes them off the main thread and reports to
 * onLocationChangeListener. A LocationChangedEvent from the event bus also forwards coordinates,
 * but it triggers geocoding at most once per five-minute span. onCreate must run before the
 * updater starts, and onStop halts updates until startLocationUpdater or refreshLocationUpdater
 * runs again.
 */
package com.drarifen.universal.dev2018.activities

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import androidx.core.app.ActivityCompat

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.NortatraLocationGetter
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.structures.busevents.LocationChangedEvent
import com.drarifen.universal.dev2018.utilities.PhotoActivity
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.common.base.Joiner

import io.nlopez.smartlocation.OnReverseGeocodingListener
import io.nlopez.smartlocation.SmartLocation

import java.io.IOException
import java.util.Locale

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

abstract class LocationTrackActivity : PhotoActivity() {

    /**
     * Written on the background task's thread and read in onPostExecute. It stays null until a
     * lookup succeeds and keeps its old value when a later lookup fails.
     */
    var currentLocation: String? = null
    /**
     * Created lazily by startLocationUpdater. While it is null, initGeoService,
     * refreshLocationUpdater and onStop do nothing with it.
     */
    private var locationUpdater: LocationUpdater? = null
    /**
     * Every call site checks this for null, so leaving it unset simply drops the results.
     */
    protected var onLocationChangeListener: OnLocationListener? = null
    /**
     * Set in onCreate. LocationUpdater.start dereferences it with !!, so starting the updater
     * before onCreate throws.
     */
    private var per: NortatraPermissions? = null
    /**
     * Set when the activity is constructed, so event-driven geocoding waits until five minutes
     * after construction.
     */
    private var lastLocationUpdateTime = DateTime.now()
    /**
     * Minimum gap, in whole minutes, between event-triggered lookups.
     */
    private var timeSpanForLocationUpdate = 5

    protected var isUseForeGround = true
        private set

    /**
     * Every method has an empty default body, so implementers override only the callbacks they
     * need. The two decode callbacks arrive from onPostExecute on the main thread.
     */
    interface OnLocationListener {
        fun onLocationDecoded(location: String) {

        }

        fun onLocationDecodeFailed(e: Exception?) {

        }

        fun onLocationFailed(e: Exception?) {

        }

        fun onLocationChange(latitude: Double, longitude: Double) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        per = NortatraPermissions(this)
    }

    /**
     * Each call builds a new task instance, because an AsyncTask instance can be executed only
     * once.
     */
    protected fun getGeoDescriptionFromCoordinates() {
        GeoDescriptionGetterAsync().execute()
    }


    /**
     * Runs the parent's setup and then starts the updater if one exists. Without a prior
     * startLocationUpdater call, only the parent part runs.
     */
    override fun initGeoService() {
        super.initGeoService()
        locationUpdater?.start()
    }

    /**
     * The updater is built once and reused. start is reached twice here, directly and through
     * initGeoService, and both calls reuse the same getter.
     */
    fun startLocationUpdater() {
        if (locationUpdater == null)
            locationUpdater = LocationUpdater()
        locationUpdater?.start()

        initGeoService()
    }

    /**
     * Does nothing until startLocationUpdater has created the updater.
     */
    fun refreshLocationUpdater() {
        if (locationUpdater != null)
            locationUpdater!!.update()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Stops the getter before the parent's onStop. onStart does not resume it.
     */
    override fun onStop() {
        locationUpdater?.stop()
        super.onStop()
    }

    /**
     * Runs on the main thread. It forwards every event's coordinates to the listener, but it
     * geocodes only when the span has elapsed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationChangeEvent(event: LocationChangedEvent) {
        SabianUtilities.WriteLog("The location tracker has received a location change event")

        val current = DateTime.now()
        // Whole minutes since the last lookup, truncated by integer division: a gap of 299 seconds
        // gives 4, so a 5 minute span must fully elapse before geocoding again.
        val minuteSpan = (current.millis - lastLocationUpdateTime.millis) / 1000 / 60
        SabianUtilities.WriteLog("Current time " + lastLocationUpdateTime.toString() + " Last time " + current.toString() + " The minutes from last update time is " + minuteSpan)

        if (minuteSpan >= timeSpanForLocationUpdate) {
            getGeoDescriptionFromCoordinates()
            // The timestamp resets only when geocoding runs, so frequent events still trigger a
            // lookup once the span has elapsed.
            lastLocationUpdateTime = current
        }
        if (onLocationChangeListener != null)
            onLocationChangeListener!!.onLocationChange(event.latitude, event.longitude)
    }

    /**
     * Only the first grant result is examined. An empty array, as when the request is interrupted,
     * is ignored. A denial, with or without a rationale to show, ends in
     * noLocationPermissionAccessHandler.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val hasResult = grantResults.isNotEmpty()
        if (!hasResult) {
            return
        }

        val grantResult = grantResults[0]

        if (requestCode == NortatraPermissions.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                initGeoService()
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    noLocationPermissionAccessHandler()
                } else {
                    noLocationPermissionAccessHandler()
                }
            }
        }
    }

    /**
     * Reverse-geocodes the coordinates last saved in DrarifenHelper, not the updater's fields.
     * doInBackground sets currentLocation, hasSucceeded and exception, and onPostExecute reads
     * them on the main thread to choose the callback.
     */
    private inner class GeoDescriptionGetterAsync : AsyncTask<Void, Void, Void>() {
        private var latitude: Double = 0.toDouble()
        private var longitude: Double = 0.toDouble()
        private var exception: Exception? = null
        internal var hasSucceeded = false

        fun geoCodeFromLibrary() {
            val coordinates = DrarifenHelper.getCurrentCoordinates()
            var latitude = 0.0
            var longitude = 0.0
            if (coordinates != null) {
                latitude = coordinates["latitude"]!!
                longitude = coordinates["longitude"]!!
            }
            val location = Location("gps")
            location.latitude = latitude
            location.longitude = longitude

            SmartLocation.with(this@LocationTrackActivity).geocoding().reverse(location,
                    object : OnReverseGeocodingListener {
                        override fun onAddressResolved(location: Location, list: List<Address>?) {
                            if (list == null || list.isEmpty()) {
                                hasSucceeded = false
                                return
                            }

                            val grid = ArrayList<String?>()
                            val current = list.first()
                            grid.add(current.featureName)
                            grid.add(current.locality)
                            hasSucceeded = true

                            currentLocation = Joiner.on(",").join(grid)
                        }

                    })
        }

        override fun doInBackground(vararg voids: Void): Void? {

            // With no network, the task fails early and onLocationDecodeFailed receives this
            // exception.
            if (!SabianUtilities.IsNetworkOn(this@LocationTrackActivity)) {
                hasSucceeded = false
                exception = Exception("Could not decode location . No internet connection")
                SabianUtilities.WriteLog("No geo coordinates gotten cause of Exception " + exception!!)
                return null
            }

            try {
                val geoCoder = Geocoder(this@LocationTrackActivity, Locale.ENGLISH)
                val coordinates = DrarifenHelper.getCurrentCoordinates()
                // Returning here leaves hasSucceeded false and exception null, so the listener
                // receives onLocationDecodeFailed(null).
                if (coordinates == null) {
                    SabianUtilities.WriteLog("Coordinates are null bro")
                    return null
                }
                longitude = coordinates["longitude"]!!
                latitude = coordinates["latitude"]!!
                SabianUtilities.WriteLog("Getting geo coordinates description from $latitude : $longitude")

                // Asks for at most one address, with English names.
                val addressList = geoCoder.getFromLocation(latitude, longitude, 1)
                if (addressList == null || addressList.isEmpty()) {
                    SabianUtilities.WriteLog("No geo coordinates gotten cause its null or empty")
                    hasSucceeded = false
                    return null
                }

                // The description is "featureName,locality"; null parts are skipped by the joiner.
                val grid = ArrayList<String?>()
                val current = addressList.first()
                grid.add(current.featureName)
                grid.add(current.locality)
                hasSucceeded = true

                currentLocation = Joiner.on(",").skipNulls().join(grid)

            } catch (p: IOException) {
                hasSucceeded = false
                p.printStackTrace()
                SabianUtilities.WriteLog("No geo coordinates gotten cause of IOException " + p.message)
                exception = p
            } catch (e: Exception) {
                hasSucceeded = false
                e.printStackTrace()
                SabianUtilities.WriteLog("No geo coordinates gotten cause of Exception " + e.message)
                exception = e
            }

            return null
        }

        /**
         * The two checks exclude each other, so at most one callback fires. A null currentLocation
         * is passed as an empty string.
         */
        override fun onPostExecute(aVoid: Void?) {
            if (hasSucceeded && onLocationChangeListener != null) {
                onLocationChangeListener!!.onLocationDecoded(if (currentLocation == null) "" else currentLocation!!)
            }
            if (!hasSucceeded && onLocationChangeListener != null) {
                onLocationChangeListener!!.onLocationDecodeFailed(exception)
            }
        }
    }


    /**
     * Bridges the getter's callbacks to the activity: each fix is saved and geocoded, and each
     * failure is forwarded to the listener.
     */
    inner class LocationUpdater : NortatraLocationGetter.OnLocationListener {

        private var locationGetter: NortatraLocationGetter? = null
        private var latitude: Double = 0.toDouble()
        private var longitude: Double = 0.toDouble()

        /**
         * Requests a fresh location from an existing getter. Otherwise it falls back to start,
         * which also checks permission.
         */
        fun update() {
            if (locationGetter != null)
                locationGetter!!.getLocation()
            else
                start()
        }

        fun start() {
            // Without location permission, nothing is built or requested, and only a log line
            // records it.
            val check = per!!.hasPermissionForLocation()
            if (!check) {
                SabianUtilities.WriteLog("No permission found")
                return
            }

            val coordinates = DrarifenHelper.getCurrentCoordinates()
            if (coordinates != null) {
                latitude = coordinates["latitude"]!!
                longitude = coordinates["longitude"]!!
            }

            // The getter is configured once. Later calls reuse it and only request a location.
            if (locationGetter == null)
                locationGetter = NortatraLocationGetter(this@LocationTrackActivity).setIncludeLastKnownLocation(true)
                        .setIncludeLocationUpdater(true).setUseBothNetworkAndGps(true).setDistanceBetweenUpdates(2.0f)
                        .setTimeIntervalBetweenUpdates(6000).setOnLocationListener(this)
            if (locationGetter != null)
                locationGetter!!.getLocation()
        }

        /**
         * Logs the failure and passes the same exception on. The activity's listener gets
         * onLocationFailed, not onLocationDecodeFailed.
         */
        override fun onLocationFailed(exception: Exception) {
            Log.e("Dev2018_Loc", "Attendance home location failed " + exception.message)
            exception.printStackTrace()
            if (onLocationChangeListener != null) {
                onLocationChangeListener!!.onLocationFailed(exception)
            }
        }

        /**
         * Coordinates are stored before geocoding because the task reads them back from
         * DrarifenHelper. Unlike the event path, each fix geocodes immediately with no time check.
         */
        override fun onLocationChanged(latitude: Double, longitude: Double) {
            SabianUtilities.WriteLog("Location activity coordinates retrieved " + latitude + " " + longitude)

            this.latitude = latitude
            this.longitude = longitude

            DrarifenHelper.storeCurrentCoordinates(latitude, longitude)

            getGeoDescriptionFromCoordinates()
        }

        /**
         * Does nothing if start never built the getter, for example when permission was missing.
         */
        fun stop() {
            if (locationGetter != null)
                locationGetter!!.stopUpdates()
        }

    }
}
