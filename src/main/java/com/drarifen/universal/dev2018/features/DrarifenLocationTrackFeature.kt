/*
 * Subscribes two listeners through the init/deInit map pattern, one on the user session action and
 * one on the global receivers load action. Both lead into startTracking. It starts the geo service
 * only when a user is logged in, fine location is granted and the service is not already running.
 * Log out stops the service directly.
 */
package com.drarifen.universal.dev2018.features

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.drarifen.universal.dev2018.broadcasters.ActionGlobalReceiversLoad
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

import kotlin.jvm.JvmStatic

/**
 * LOCATION_TRACK_FEATURE: keeps the location tracking service running for the user. It starts at
 * log in and again whenever the alarm or network receivers run, and stops at log out.
 */
class DrarifenLocationTrackFeature {

    companion object {

        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {
            this.observersList = LinkedHashMap()
            // The map keeps insertion order, so the session listener is initialised and subscribed
            // before the receivers listener.
            this.observersList?.set(ActionHelpers.getActionUserSession(), arrayOf(UserSessionListener()))
            this.observersList?.set(ActionHelpers.getActionGlobalReceiversLoad(), arrayOf(BroadcasterLoadListener()))

            this.observersList?.forEach { (t, u) ->
                u.forEach {
                    it.init(context)
                    t.addObserver(it)
                }
            }
            SabianUtilities.WriteLog("The LOCATION_TRACK_FEATURE feature has been initialized")
        }

        @JvmStatic
        fun deInit(context: Context) {
            this.observersList?.forEach { (t, u) ->
                u.forEach {
                    it.deInit(context)
                    t.deleteObserver(it)
                }
            }
        }

        /**
         * Starts tracking for a logged-in user who has granted the location permission.
         */
        @JvmStatic
        fun startTracking(context: Context) {
            // Preferences are loaded first on every call, before the login check that follows.
            DrarifenHelper.initPreferences(context.applicationContext)
            if (!DrarifenHelper.userIsLoggedIn()) return
            // Without the permission it returns silently; nothing requests it here, so tracking
            // waits for the next login or receiver run after it is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
            // The running check stops each repeated receiver run from calling start again while
            // the service is up.
            if (!DrarifenServices.isGeoServiceRunning(context)) {
                DrarifenServices.startGeoService(context.applicationContext)
            }
        }
    }

    private class UserSessionListener : SabianObserver() {

        override fun update(o: Observable?, arg: Any?) {
            val payload = arg as ActionUserSession.Payload
            // Session actions other than login and logout fall through with no effect.
            when (payload.action) {
                ActionUserSession.ACTION_LOGIN -> startTracking(payload.context)
                // Stopping needs no login or permission check, unlike starting.
                ActionUserSession.ACTION_LOGOUT -> DrarifenServices.stopGeoService(payload.context)
            }
        }

        override fun getID(): String = "LTF_USER_SESSION_LISTENER"
    }

    private class BroadcasterLoadListener : SabianObserver() {

        override fun update(o: Observable?, arg: Any?) {
            // Every receivers-load event retries a start, and the checks in startTracking make
            // repeats do nothing once the service runs.
            startTracking((arg as ActionGlobalReceiversLoad.Payload).context)
        }

        override fun getID(): String = "LTF_BROADCASTERS_LISTENER"
    }
}
