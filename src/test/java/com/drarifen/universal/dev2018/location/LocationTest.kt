/*
 * Checks location tracking under Robolectric. The Places shadow replaces Geocoder.getFromLocation
 * for every test in the class, and home is built logged in. The geo service that home starts is
 * then run from its own Intent. Fixes go in through AttendanceTest.fix and are read back from
 * DrarifenHelper's stored coordinates, from an observer on ActionLocationChange, and from home's
 * user item. The other tests cover the service's stop intent and the map screen opened from home's
 * user card.
 */
package com.drarifen.universal.dev2018.location

import android.location.Address
import android.view.View
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.maps.LocationMapActivity
import android.location.Geocoder
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.adapters.home.models.HomeUserItem
import com.drarifen.universal.dev2018.attendance.AttendanceTest
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionLocationChange
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.DrarifenGeoService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale
import java.util.Observable

/** Location tracking: home starts the geo service, and a fix reaches the stored coordinates and home's place. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationTest.Places::class])
class LocationTest {

    /** The host's reverse geocoder, which Robolectric leaves empty: it names one place. */
    @Implements(Geocoder::class)
    class Places {
        /**
         * Returns one address whatever the coordinates and max are. Home is expected to show
         * featureName and locality joined by a comma, "Westlands,Nairobi".
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
                listOf(Address(Locale.ENGLISH).apply { featureName = "Westlands"; locality = "Nairobi" })
    }

    @Test
    fun aFixReachesTheStoredCoordinatesAndHomesPlace() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        // Drains the started services until the geo service's Intent appears, then builds and
        // starts the service from it.
        val started = generateSequence { shadowOf(home.application).nextStartedService }
                .first { it.component?.className == DrarifenGeoService::class.java.name }
        val service = Robolectric.buildService(DrarifenGeoService::class.java, started).create().startCommand(0, 1)
        var triggered: ActionLocationChange.Payload? = null
        // The observer keeps only the last payload it is given.
        ActionHelpers.getActionLocationChange().addObserver(object : SabianObserver() {
            override fun update(o: Observable?, arg: Any?) { triggered = arg as ActionLocationChange.Payload }
            override fun getID() = "LocationTest"
        })

        AttendanceTest.fix(home, -1.2635, 36.8025)
        // The fix must reach both the stored coordinate map and the payload sent to observers. The
        // 1e-9 delta allows for double rounding.
        assertEquals(-1.2635, DrarifenHelper.getCurrentCoordinates()!!["latitude"]!!, 1e-9)
        assertEquals(36.8025, triggered!!.longitude, 1e-9)
        // The place is resolved after the fix, so the test waits until home's first content item
        // holds the shadow's address.
        StandIn.waitFor("home's place") { (home.content[0] as HomeUserItem).location == "Westlands,Nairobi" }
        service.destroy()
    }

    @Test
    fun theNotificationsStopActionStopsTheGeoService() {
        StandIn.logIn()
        val controller = Robolectric.buildService(DrarifenGeoService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        // onStartCommand is called directly with the stop intent, and the shadow then records that
        // the service stopped itself.
        service.onStartCommand(DrarifenGeoService.getStopIntent(service), 0, 2)
        assertEquals(true, shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun homesViewMapOpensTheLocationMap() {
        val home = AttendanceTest.home()
        home.findViewById<View>(R.id.btn_HolderHomeUserButton).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(LocationMapActivity::class.java.name, intent.component?.className)
        // The map itself is Google Play services', which Robolectric has not: the screen's own code runs around it.
        val map = Robolectric.buildActivity(LocationMapActivity::class.java, intent).setup().get()
        // A fix delivered to the map activity must make its btn_MeArea button visible.
        AttendanceTest.fix(map, -1.2640, 36.8030)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.btn_MeArea).visibility)
    }
}
