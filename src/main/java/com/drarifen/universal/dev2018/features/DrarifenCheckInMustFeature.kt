/*
 * Blocks the surveys entry of the navigation menu until the user has a current check-in. init
 * stores the context, maps the navigation-menu publisher to one NavigationMenuObserver,
 * initialises it and subscribes it. deInit walks the same map to unsubscribe. On a click event the
 * observer checks the user's latest attendance and writes its decision into the payload's
 * isCanProceed. A refused click shows an alert whose Check In button opens check-in in place, or
 * restarts at HomeActivity.
 */
package com.drarifen.universal.dev2018.features

import android.content.Context
import android.content.Intent
import android.view.View

import com.drarifen.universal.dev2018.activities.AttendanceActivity
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionNavigationMenu
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.HorizontalMenuItem
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

class DrarifenCheckInMustFeature {
    companion object {
        @JvmStatic
        fun init(context: Context) {
            DrarifenCheckInMustFeature.context = context

            // A new map is built on every init, so deInit unsubscribes the observers created by
            // the most recent init call.
            observersList = LinkedHashMap()
            observersList!!.put(ActionHelpers.getActionNavigationMenu(), arrayOf(NavigationMenuObserver()))

            this.observersList?.forEach {
                val publisher = it.key
                it.value.forEach {
                    // Each observer gets the context before it subscribes, so it is ready before
                    // any event reaches it.
                    it.init(context)
                    publisher.addObserver(it)
                }
            }
            SabianUtilities.WriteLog("The MUST_CHECK_IN_FEATURE feature has been initialized")
        }

        @JvmStatic
        fun deInit(context: Context) {
            ActionHelpers.getActionInflaterMenuLoad().deleteObserver(NavigationMenuObserver())

            this.observersList?.forEach {
                val publisher = it.key
                it.value.forEach {
                    it.deInit(context)
                    publisher.deleteObserver(it)
                }
            }
        }

        private var context: Context? = null
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null
    }

//    ===========================================================================================================================
//  MARK: - OBSERVERS -
//    ===========================================================================================================================

    class NavigationMenuObserver : SabianObserver() {
        private var payload: ActionNavigationMenu.Payload? = null
        private var user: SabianUser? = null

        override fun update(o: Observable?, arg: Any?) {
            this.user = DrarifenHelper.getCurrentUser()
            // An arg that is null or not an ActionNavigationMenu.Payload throws at this cast
            // instead of being ignored.
            this.payload = arg as ActionNavigationMenu.Payload

            when (payload?.actionType) {
                ActionNavigationMenu.ACTION_CLICK -> this.handleClickHandler()
                else -> {
                }
            }
        }

        /** Blocks the surveys menu item until the user has checked in. **/
        private fun handleClickHandler() {
            // Acts only while the click is still allowed, so a refusal already made stays in
            // place; a null isCanProceed throws.
            if (this.payload?.isCanProceed!!) {
                // The match relies on HorizontalMenuItem equality with an item built from
                // menu_surveys; every other item is let through.
                if (this.payload?.menuItem!! == HorizontalMenuItem("menu_surveys")) {
                    /**This is the only menu item this feature is concerned with.**/

                    if (this.userHasNoCurrentCheckIn()) {
                        // Set before the alert appears, so the click is refused whatever the user
                        // then picks in the dialog.
                        this.payload?.isCanProceed = false
                        SabianUtilities.showAlert(this.payload?.activity, "Check In To Proceed", "Please check in to proceed with the reports", "Check In",
                                View.OnClickListener {
                                    if (this.payload?.activity is AttendanceActivity) {
                                        (this.payload?.activity as AttendanceActivity).showCheckIn()
                                    } else {
                                        // Outside AttendanceActivity, HomeActivity is started with
                                        // showCheckIn set, and the current activity is finished.
                                        val launchIntent = Intent(this.payload?.activity, HomeActivity::class.java)
                                        launchIntent.putExtra("showCheckIn", true)
                                        launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

                                        this.payload?.activity?.startActivity(launchIntent)
                                        this.payload?.activity?.finish()
                                    }
                                }, "Cancel", View.OnClickListener { })
                    } else {
                        this.payload?.isCanProceed = true
                    }
                } else {
                    this.payload?.isCanProceed = true
                }
            }
        }

        private fun userHasNoCurrentCheckIn(): Boolean {
            if (this.user == null) {
                return true
            }
            // Preferences are set up from the application context, and the user is read again, so
            // attendances come from this fresh user rather than the cached field.
            DrarifenHelper.initPreferences(this.payload?.activity?.applicationContext)
            val user = DrarifenHelper.getCurrentUser()

            val attendance = user.getAttendances(this.payload?.activity, true)
                    ?: return false

            if (attendance.isEmpty()) {
                return false
            } else {
                // Only the first attendance entry is inspected: a checkType of 1 lets the click
                // through, and any other value blocks it.
                if (attendance[0].checkType == 1) {
                    return false
                }
            }

            return true
        }

        override fun getID(): String {
            return "AK_CNO_MENU_OBSERVER"
        }
    }
}
