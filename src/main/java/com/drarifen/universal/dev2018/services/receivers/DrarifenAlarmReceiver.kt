/*
 * Handles an alarm broadcast by preparing preferences and the alarm helper with the application
 * context, starting the app's background services, and then announcing the event to global
 * listeners. onReceive fixes the order: setup first, then startServices, then startBroadcasters,
 * which fires an "ActionAlarmLoaded" payload only when a global-receivers-load action is
 * available.
 */
package com.drarifen.universal.dev2018.services.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.drarifen.universal.dev2018.broadcasters.ActionGlobalReceiversLoad
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.services.DrarifenAlarmHelper
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class DrarifenAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val NOTIFY_RECEIVER_ID = 6425610
    }

    override fun onReceive(context: Context, intent: Intent) {
        SabianUtilities.WriteLog("Drarifen : Initializing notifier helper")
        // The application context is passed instead of the receiver's context because it outlives
        // this short onReceive call.
        DrarifenHelper.initPreferences(context.applicationContext, true)
        DrarifenAlarmHelper.init(context.applicationContext)
        SabianUtilities.WriteLog("Drarifen : Alarm has been received")
        // Services are started before the load broadcast, so listeners of "ActionAlarmLoaded" run
        // after DrarifenServices.start has been called.
        this.startServices(context)

        /* Broadcast that the alarm receiver has been run */
        this.startBroadcasters(context)
    }

    private fun startServices(context: Context) {
        SabianUtilities.WriteLog("Drarifen starting needed services")
        DrarifenServices.start(context)
    }

    private fun startBroadcasters(context: Context) {
        // When no action object is returned, the broadcast is skipped rather than dereferencing
        // null.
        if (ActionHelpers.getActionGlobalReceiversLoad() != null) {
            ActionHelpers.getActionGlobalReceiversLoad().trigger(
                    ActionGlobalReceiversLoad
                            .Payload("ActionAlarmLoaded", context.applicationContext))
        }
    }
}
