/*
 * Starts and stops a background work scheduler service in response to app-wide broadcasts. init
 * saves the context, builds an ordered map from four broadcasters to arrays of observers, then
 * initializes and registers each observer, while deInit walks the same map to deinitialize and
 * unregister them, so it does nothing unless init ran first. The service starts when the Launcher
 * is created for a logged-in user, on login, when the global receivers load, and after a check-in
 * is submitted. It stops on logout. The attendance observer can also refuse a check-in made after
 * the company's stop time by clearing the payload's canProceed flag.
 */
package com.drarifen.universal.dev2018.features.workScheduler

import android.content.Context
import android.content.Intent

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.Launcher
import com.drarifen.universal.dev2018.broadcasters.ActionAttendance
import com.drarifen.universal.dev2018.broadcasters.ActionGlobalReceiversLoad
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.services.DrarifenWorkSchedulerService
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

import kotlin.jvm.JvmStatic

class DrarifenWorkSchedulerFeature {

    companion object {

        /**
         * Set by init and later read by BroadcasterLoadListener, which has no context of its own
         * to start the service with.
         */
        private var context: Context? = null
        /**
         * A LinkedHashMap keeps insertion order, so observers are registered and later removed in
         * the same order; each call to init replaces the whole map with a new one.
         */
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {

            this.context = context
            this.observersList = LinkedHashMap()

            this.observersList?.set(ActionHelpers.getActionMainActivityLoad(), arrayOf(MainActivityLoadListener()))
            this.observersList?.set(ActionHelpers.getActionUserSession(), arrayOf(UserSessionListener()))
            this.observersList?.set(ActionHelpers.getActionGlobalReceiversLoad(), arrayOf(BroadcasterLoadListener()))
            this.observersList?.set(ActionHelpers.getActionAttendance(), arrayOf(UserAttendanceListener()))

            // Each observer receives init(context) before addObserver, so it is set up before any
            // notification can reach it.
            this.observersList?.forEach { (t, u) ->

                u.forEach {

                    it.init(context)
                    t.addObserver(it)
                }
            }

            SabianUtilities.WriteLog("The AUTO_CHECKOUT_FEATURE feature has been initialized")
        }

        @JvmStatic
        fun deInit(context: Context) {

            // The map holds the same instances that init added, so deleteObserver removes exactly
            // those objects; if init never ran, the map is null and the loop is skipped.
            this.observersList?.forEach { (t, u) ->

                u.forEach {

                    it.deInit(context)
                    t.deleteObserver(it)
                }
            }
        }

        /**
         * Starts the work scheduler service.
         */
        @JvmStatic
        fun startWorkSchedulerService(context: Context) {

            val startService = Intent(context.applicationContext, DrarifenWorkSchedulerService::class.java)
            DrarifenServices.startService(context, startService)
        }

        /**
         * Stops the work scheduler service.
         */
        @JvmStatic
        fun stopWorkSchedulerService(context: Context) {

            val stopSchedulerService = Intent(context.applicationContext, DrarifenWorkSchedulerService::class.java)
            DrarifenServices.stopService(context, stopSchedulerService)
        }
    }

    private class MainActivityLoadListener : SabianObserver() {

        private var payload: ActionMainActivityLoad.Payload? = null

        /**
         * Called when the broadcaster notifies its observers.
         *
         * @param observable the observable that sent this.
         * @param arg the payload sent to this observer in an Object format.
         */
        override fun update(observable: Observable?, arg: Any?) {

            this.payload = arg as ActionMainActivityLoad.Payload

            // Only the Launcher activity triggers the service; the other activities that send this
            // broadcast are ignored.
            if (payload?.activity is Launcher) {

                // Preferences are initialized from the activity's application context before the
                // login check below runs.
                DrarifenHelper.initPreferences(payload?.activity?.applicationContext)

                if (!DrarifenHelper.userIsLoggedIn()) return

                // Only the create launch type starts the service, so other launch types of the
                // Launcher do not start it again.
                if (payload != null && payload?.launchType == ActionMainActivityLoad.ACTIVITY_LOAD_CREATE) {

                    DrarifenWorkSchedulerFeature.startWorkSchedulerService(payload?.activity?.applicationContext!!)
                }
            }
        }

        override fun getID(): String = "AKD_AUTO_CHECKOUT_ACTIVITY_LOAD"
    }



    private class UserSessionListener : SabianObserver() {

        private var payload: ActionUserSession.Payload? = null

        /**
         * Called when the broadcaster notifies its observers.
         *
         * @param o the observable that sent this.
         * @param payload the payload sent to this observer in an Object format.
         */
        override fun update(o: Observable?, payload: Any?) {

            this.payload = payload as ActionUserSession.Payload

            // Any action other than login or logout reaches no branch and has no effect.
            when (this.payload!!.action) {

                /**
                 * Starts the work scheduler service.
                 */
                ActionUserSession.ACTION_LOGIN ->
                    startWorkSchedulerService(this.payload!!.context)

                /**
                 * Stops the work scheduler service.
                 */
                ActionUserSession.ACTION_LOGOUT ->
                    stopWorkSchedulerService(this.payload!!.context)
            }
        }

        override fun getID(): String = "AK_AUTO_CHECKOUT_USER_LOGOUT"
    }

    private class BroadcasterLoadListener : SabianObserver() {

        private var payload: ActionGlobalReceiversLoad.Payload? = null

        /**
         * Called when the broadcaster notifies its observers.
         *
         * @param o the observable that sent this.
         * @param arg the payload sent to this observer in an Object format.
         */
        override fun update(o: Observable?, arg: Any?) {

            // The payload is stored but not used; every broadcast from this broadcaster starts the
            // service with the context saved at init.
            this.payload = arg as ActionGlobalReceiversLoad.Payload
            this.initBootReceiver()
        }

        private fun initBootReceiver() =
                startWorkSchedulerService(context!!)

        override fun getID(): String = "AUCOUT_BROADCASTERS_OBSERVERS"
    }


    private class UserAttendanceListener : SabianObserver() {

        private var payload: ActionAttendance.Payload? = null

        /**
         * Called when the broadcaster notifies its observers.
         *
         * @param o the observable that sent this.
         * @param arg the payload sent to this observer in an Object format.
         */
        override fun update(o: Observable?, arg: Any?) {

            this.payload = arg as ActionAttendance.Payload

            // A payload that an earlier step has already refused is ignored completely, so it is
            // neither validated nor used to start the service.
            if (!payload!!.canProceed) return

            if (payload != null && payload!!.actionType == ActionAttendance.TYPE_ACTION_BEFORE_SUBMIT) {

                validateWorkingHours()
            }

            // The same payload could both be validated above and start the service here if it were
            // a before-submit action that was also flagged as after submission.
            if (payload?.isAfterSubmission!!) startSchedulerService()
        }

        private fun validateWorkingHours() {

            if (!DrarifenHelper.userIsLoggedIn()) return

            // Only check-ins are checked against working hours; check-outs and payloads without an
            // attendance return here.
            if (payload?.attendance?.isCheckIn != true) return

            DrarifenHelper.getCurrentUser()?.company?.let { company ->

                if (company.hasFixedWorkingHours) {

                    // Example: with a stop time of 17:00 and a current local time of 17:05, the
                    // alert shows "5:00 PM" and canProceed becomes false, which observers that
                    // test that flag then see.
                    val workingHours = company.getFlexibleStopTime(payload?.activity?.applicationContext)

                    if (workingHours != null && SabianUtilities.getCurrentTimeZoneDateTimeWithHoursAndMinutes().isAfter(workingHours)) {

                        SabianUtilities.showAlert(payload!!.activity, payload!!.activity!!.getString(R.string.past_working_hours_title),
                                java.lang.String.format(payload!!.activity!!.getString(R.string.past_working_hours_message), workingHours.toString("h:mm a")))

                        payload?.canProceed = false
                    }
                }
            }
        }

        private fun startSchedulerService() {

            // The service starts only for a logged-in user whose submitted attendance is a
            // check-in.
            if (!DrarifenHelper.userIsLoggedIn() || !payload!!.attendance.isCheckIn ) return

            startWorkSchedulerService(this.payload!!.activity.applicationContext)
        }

        override fun getID(): String = "WKSH_USER_ATTENDANCE_LISTENER"
    }
}
