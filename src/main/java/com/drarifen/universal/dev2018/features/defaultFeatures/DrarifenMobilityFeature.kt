/*
 * Registers a user feature whose init and de-init actions attach observers to, and detach them
 * from, the attendance, navigation-menu and user-data-load broadcasters. When user data loads, one
 * observer rebuilds the user's stored region client from the home summary. Another alerts a
 * fixed-mobility user who has no region, and its Close button finishes the activity. On menu
 * clicks and attendance actions, observers set the payload's isCanProceed to false to block the
 * action: for a fixed-mobility user with no region, for a user outside the geo fence, and for a
 * repeat daily check-in. The companion's context and observersList are shared, so load must run
 * before init, and init must run before deInit.
 */
package com.drarifen.universal.dev2018.features.defaultFeatures

import com.drarifen.universal.dev2018.structures.SabianAttendance
import android.content.Context
import android.content.Intent
import android.view.View
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.maps.LocationMapActivity
import com.drarifen.universal.dev2018.broadcasters.ActionAttendance
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionNavigationMenu
import com.drarifen.universal.dev2018.broadcasters.ActionUserDataLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.registerDefaultUserFeature
import com.drarifen.universal.dev2018.models.HorizontalMenuItem
import com.drarifen.universal.dev2018.structures.SabianRegionClient
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

@Suppress("UNCHECKED_CAST")
class  DrarifenMobilityFeature {
    companion object {
        private var context: Context? = null
        /**
         * Keys are the broadcasters and values are the observers each one receives. The linked map
         * keeps insertion order, so observers are initialised and removed in the order they are
         * listed in init.
         */
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null
        private const val DRARIFEN_GEO_FEATURE = "DrarifenGeoFeature"

        /**
         * The context is stored before registering because init and deInit later hand it to every
         * observer.
         */
        fun load(context: Context) {
            DrarifenMobilityFeature.context = context
            register()
        }

        private fun register() {
            // The safe calls mean that if registerDefaultUserFeature returns null, neither init
            // nor deInit is attached, and no observers are ever registered.
            registerDefaultUserFeature(DRARIFEN_GEO_FEATURE, "FEATURE DRARIFEN MOBILITY")?.setInitAtion { init() }?.setDeInitAtion { deInit() }
        }

        internal fun init() {
            // A new map replaces any earlier one, so deInit only sees the observers created by the
            // latest init.
            observersList = linkedMapOf()
            observersList!![ActionHelpers.getActionAttendance()] = arrayOf<SabianObserver>(DrarifenAttendanceLoad())
            observersList!![ActionHelpers.getActionNavigationMenu()] = arrayOf<SabianObserver>(NavigationMenuDetector())
            // User data load gets two observers, and DrarifenUserLoad is initialised and added
            // before EmployeesCheckRegionDataLoad.
            observersList!![ActionHelpers.getActionUserDataLoad()] = arrayOf<SabianObserver>(DrarifenUserLoad(), EmployeesCheckRegionDataLoad())
            observersList!!.let {
                for (entry in it) {
                    for (observer in entry.value) {
                        // Each observer receives the stored context before it is added, so it is
                        // already initialised when first notified.
                        observer.init(context)
                        entry.key.addObserver(observer)
                    }
                }
            }
        }

        /**
         * Requires init to have run first, since observersList!! throws while the map is still
         * null. The map is not cleared afterwards.
         */
        internal fun deInit() {
            observersList!!.let {
                for (entry in it) {
                    for (observer in entry.value) {
                        observer.deInit(context)
                        entry.key.deleteObserver(observer)
                    }
                }
            }
        }

        /**
         * Values above 1000 m are shown in kilometres. For example, 2500 m gives 2.5 > 1, so the
         * result is roundTo(2.5, 1000.0) plus " Kilometers". Exactly 1000 m gives 1, which is not
         * > 1, so it stays in " Meters".
         */
        fun getDistanceDescription(distanceInMeters: Float, roundTo: Double = 1000.0): String {
            return if ((distanceInMeters / 1000) > 1) SabianUtilities.roundTo((distanceInMeters / 1000).toDouble(), roundTo) + " Kilometers" else SabianUtilities.roundTo(distanceInMeters.toDouble(), roundTo) + " Meters"
        }
    }

    /**
     * The fields are overwritten on every notification, so they only describe the most recent menu
     * event.
     */
    class NavigationMenuDetector() : SabianObserver() {
        private var user: SabianUser? = null
        private var payload: ActionNavigationMenu.Payload? = null
        private var region: SabianRegionClient? = null
        private var geoFenceInfo: SabianRegionClient.GeoFenceInfo? = null
        /**
         * Starts true and is only set false inside userIsInBound when region is null. Nothing
         * resets it afterwards.
         */
        private var userHasRegion = true

        override fun update(o: Observable?, arg: Any?) {
            user = DrarifenHelper.getCurrentUser()
            // arg must be a non-null ActionNavigationMenu.Payload, otherwise the cast throws.
            payload = arg as ActionNavigationMenu.Payload
            // 102 is the menu click action
            if (payload?.actionType == ActionNavigationMenu.ACTION_CLICK) {
                handleClickHandler()
            }
        }

        private fun handleClickHandler() {
            // Only acts if an earlier check has not already blocked the click. The !! throws if
            // payload or its flag is null.
            if (payload?.isCanProceed!!) {

                // The region client is looked up again on every click rather than cached between
                // events.
                region = user?.getRegionClient(payload?.activity)

                // With no region, only fixed-mobility users are blocked. Other users return here
                // with the click still allowed and no bounds check.
                if (region == null) {
                    if (user != null && user?.mobility == SabianUser.MOBILITY_FIXED) {
                        SabianUtilities.showAlert(payload?.activity,
                                payload?.activity?.getString(R.string.no_region_assigned_error_title),
                                payload?.activity?.getString(R.string.no_region_assigned_error_description),
                                "Close", null, null, null)
                        payload?.isCanProceed = false
                    }
                    return
                }
                // Only the surveys menu item is bound-checked, by equality with a
                // HorizontalMenuItem built from "menu_surveys". Because region is non-null here,
                // userIsInBound returns region.isUserBound for fixed users and true for everyone
                // else.
                if (payload?.menuItem!!.equals(HorizontalMenuItem("menu_surveys")) && !userIsInBound()) {
                    if (userHasRegion)
                        // The message is filled with the region name, the fence radius and the
                        // user's distance, each formatted by getDistanceDescription. The first
                        // button opens LocationMapActivity so the user can see where they are.
                        SabianUtilities.showAlert(payload?.activity,
                                payload?.activity?.getString(R.string.out_of_bounds_error_title),
                                String.format(payload?.activity?.getString(R.string.out_of_bounds_error_description_with_geoinfo)!!, region!!.name, getDistanceDescription(region!!.geoFenceInfo.getRadiusCover(false)), getDistanceDescription(region!!.geoFenceInfo.getUserDistance(false))),
                                "Current Location", View.OnClickListener {
                            payload?.activity?.startActivity(Intent(payload?.activity, LocationMapActivity::class.java))
                        }, "Close", null)
                    else
                        SabianUtilities.showAlert(payload?.activity,
                                payload?.activity?.getString(R.string.no_region_assigned_error_title),
                                payload?.activity?.getString(R.string.no_region_assigned_error_description),
                                "Close", null, null, null)
                   // Blocks navigation for the out-of-bounds case in both alert branches.
                   payload?.isCanProceed = false
                }
            }
        }

        /**
         * Users whose mobility is not fixed always count as in bound. Fixed users take
         * region.isUserBound and also cache the geo fence info.
         */
        private fun userIsInBound(): Boolean {
            var userInBoundValue = true
            if (user != null && user?.mobility == SabianUser.MOBILITY_FIXED) {
                if (region != null) {
                    userInBoundValue = region!!.isUserBound
                    geoFenceInfo = region!!.geoFenceInfo
                } else {
                    userInBoundValue = false
                    userHasRegion = false
                }
            }
            return userInBoundValue
        }

        override fun getID(): String {
            return "NavigationLoadMobilityListener"
        }
    }

    class EmployeesCheckRegionDataLoad() : SabianObserver() {
        private var user: SabianUser? = null

        override fun update(o: Observable?, arg: Any?) {
            // The payload is read from the observable o, not from arg. Any other broadcaster type
            // makes the cast throw.
            val payload = (o as ActionUserDataLoad).payload
            user = payload?.homeSummaryData?.user

            // A null user yields null mobility, which is not MOBILITY_FIXED, so that case also
            // logs and returns.
            if (user?.mobility != SabianUser.MOBILITY_FIXED) {
                SabianUtilities.WriteLog("AMF : The user's mobility is ${user?.mobility} so no need to validate")
                return
            }
            // A fixed-mobility user with a region client needs no alert.
            if (user?.getRegionClient(payload?.activity) != null)
                return
            // The alert is posted through runOnUiThread. Its Close button finishes the activity,
            // so the user cannot stay on that screen without a region.
            payload?.activity?.runOnUiThread {
                SabianUtilities.showAlert(payload?.activity,
                        payload?.activity?.getString(R.string.no_region_assigned_error_title),
                        payload?.activity?.getString(R.string.no_region_assigned_error_description),
                        "Close", View.OnClickListener {
                    payload?.activity?.finish()
                }, null, null)
            }
        }

        override fun getID(): String {
            return "EmployeesDataLoadGeoFenceListener"
        }
    }

    class DrarifenUserLoad() : SabianObserver() {


        private var payload: ActionUserDataLoad.Payload? = null

        override fun update(o: Observable?, arg: Any?) {
            // Like EmployeesCheckRegionDataLoad, this casts the observable o, so it only works for
            // ActionUserDataLoad.
            payload = (o as ActionUserDataLoad).payload
            loadRegions()
        }

        private fun loadRegions() {
            try {
                val data = payload?.homeSummaryData
                if (payload?.homeSummaryData?.user != null)
                    // The user's existing region client is cleared before the new region is
                    // created. When data.region is null, only this clear step runs.
                    payload?.homeSummaryData?.user!!.clearRegionClient(payload?.activity)
                val region = data?.region
                if (region == null)
                    SabianUtilities.WriteLog("AMF : The region is null thus no geo fence needed")
                else
                    region.clearAndCreate(payload?.activity)
                // This is logged after the null-region case too, since it sits outside the
                // if/else.
                SabianUtilities.WriteLog("AMF : The region has been loaded successfully")
            } catch (ex: Exception) {
                SabianUtilities.WriteLog("AMF : Could not store the region ${ex.message}")
            }

        }

        override fun getID(): String {
            return "EmployeesLoadGeoFenceListener"
        }
    }

    class DrarifenAttendanceLoad() : SabianObserver() {
        private var payload: ActionAttendance.Payload? = null
        private var currentUser: SabianUser? = null

        override fun update(o: Observable?, arg: Any?) {
            payload = (o as ActionAttendance).payload
            // Validation applies only before submission. The !! on both flags throws if payload or
            // the flag is null.
            if (payload?.isAfterSubmission!!)
                return
            if (!payload?.isCanProceed!!)
                return

            currentUser = DrarifenHelper.getCurrentUser()

            // The geo fence check runs first, then the daily check-in limit. Each returns early
            // once isCanProceed is false, so at most one alert is shown per attempt.
            validateGeoFence()
            validateOnlyCheckInOfTheDay()
        }

        private fun validateGeoFence() {
            if (!payload?.isCanProceed!!)
                return
            if (currentUser == null) {
                SabianUtilities.WriteLog("AMF : No geo fence validation since current user is null")
                return
            }
            val region: SabianRegionClient? = currentUser!!.getRegionClient(payload?.activity)
            // With no region client, only fixed-mobility users are blocked. The log line is
            // written in both cases.
            if (region == null) {
                if (currentUser!!.mobility == SabianUser.MOBILITY_FIXED) {
                    SabianUtilities.showAlert(payload?.activity,
                            payload?.activity?.getString(R.string.no_region_assigned_error_title),
                            payload?.activity?.getString(R.string.no_region_assigned_error_description),
                            "Close", null, null, null)
                    payload?.isCanProceed = false
                }
                SabianUtilities.WriteLog("AMF : No geo fence validation since region client is null")
                return
            }
            // An inactive geo fence allows the attendance action wherever the user is.
            if (!region.isGeoFenceActive) {
                SabianUtilities.WriteLog("AMF : No geo fence validation since geo fence is inactive")
                return
            }
            // The out-of-bounds alert matches the one in NavigationMenuDetector, with the same
            // region name, radius and distance values.
            if (!region.isUserBound) {
                SabianUtilities.showAlert(payload?.activity,
                        payload?.activity?.getString(R.string.out_of_bounds_error_title),
                        String.format(payload?.activity?.getString(R.string.out_of_bounds_error_description_with_geoinfo)!!, region.name, getDistanceDescription(region.geoFenceInfo.getRadiusCover(false)), getDistanceDescription(region.geoFenceInfo.getUserDistance(false))),
                        "Current Location", View.OnClickListener {
                    payload?.activity?.startActivity(Intent(payload?.activity, LocationMapActivity::class.java))
                }, "Close", null)
                payload?.isCanProceed = false
                return
            }
            SabianUtilities.WriteLog("AMF : The user is within bounds yo")
        }

        private fun validateOnlyCheckInOfTheDay() {

            if (!payload?.isCanProceed!!)
                return
            // Only check-in attendance of users with mobility 2 is limited to once a day
            if (payload?.attendanceType == SabianAttendance.TYPE_CHECK_IN) {
                if (currentUser?.mobility == SabianUser.MOBILITY_ONCE) {
                    DrarifenHelper.initPreferences(payload?.activity?.applicationContext)
                    // Counts this user's attendance rows with Status "1" whose CheckTime falls on
                    // the current date. SQLite's date('now') is in UTC, so "today" follows the UTC
                    // day.
                    val cursor = DrarifenDatabase.getInstance(payload?.activity?.applicationContext).writableDatabase.rawQuery("SELECT COUNT(*) FROM Dev2018_Attendance WHERE Status=? AND UserID=? AND date(CheckTime) = date('now')", arrayOf("1", currentUser?.userID))
                    // An empty cursor counts as zero. For example, two earlier check-ins today
                    // give checkInCount 2, which is > 0, so the check-in is blocked.
                    val checkInCount = if (cursor.count <= 0) 0 else {
                        cursor.moveToFirst()
                        cursor.getInt(0)
                    }
                    // The cursor is closed before any alert is shown, whatever the count.
                    cursor.close()
                    if (checkInCount > 0) {
                        SabianUtilities.showAlert(payload?.activity,
                                payload?.activity?.getString(R.string.check_in_once_error_title),
                                payload?.activity?.getString(R.string.check_in_once_error_message),
                                "Close", null, null, null)
                        payload?.isCanProceed = false
                    }
                    // Returning here skips the log line below, so it is only written for users
                    // whose mobility is not MOBILITY_ONCE.
                    return
                }
                SabianUtilities.WriteLog("AMF : No need for check in once since user's mobility is ${currentUser?.mobility}")
            }
        }

        override fun getID(): String {
            return "EmployeesLoadMobilityAttendanceListener"
        }


    }

}
