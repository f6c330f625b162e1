/*
 * init builds a map from each observable action to its observers, initialises every observer with
 * the context and subscribes it. deInit walks the same map to undo both steps. The only pair here
 * is the attendance action with one photo-checking listener. That listener vetoes a submit by
 * clearing the shared payload's canProceed flag.
 */
package com.drarifen.universal.dev2018.features

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionAttendance
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

import kotlin.jvm.JvmStatic

/**
 * PHOTO_ATTENDANCE_FEATURE: a check-in or check-out must carry a photo. Before the submit, an
 * attendance with no photo is stopped and the user is told to take one.
 */
class DrarifenAttendancePhotoFeature {

    companion object {

        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {
            // init and deInit must be paired, because each init builds fresh listeners and deInit
            // reaches only those of the latest init.
            this.observersList = LinkedHashMap()
            this.observersList?.set(ActionHelpers.getActionAttendance(), arrayOf(AttendancePhotoListener()))

            this.observersList?.forEach { (t, u) ->
                u.forEach {
                    it.init(context)
                    t.addObserver(it)
                }
            }
            SabianUtilities.WriteLog("The PHOTO_ATTENDANCE_FEATURE feature has been initialized")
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
    }

    private class AttendancePhotoListener : SabianObserver() {

        override fun update(o: Observable?, arg: Any?) {
            val payload = arg as ActionAttendance.Payload
            // Acts only at the before-submit stage, and only while no earlier observer has already
            // stopped the action, so an action already stopped gets no second alert from here.
            if (!payload.canProceed || payload.actionType != ActionAttendance.TYPE_ACTION_BEFORE_SUBMIT) return

            if (SabianUtilities.IsStringEmpty(payload.attendance?.photo)) {
                SabianUtilities.showAlert(payload.activity, "Photo required",
                        "Please take a photo before you submit your attendance")
                // The stop travels back in the shared payload; showing the alert does not change
                // the flag by itself.
                payload.canProceed = false
            }
        }

        override fun getID(): String = "APF_ATTENDANCE_PHOTO_LISTENER"
    }
}
