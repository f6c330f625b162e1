/*
 * Runs once when the process starts and sets up shared helpers in a fixed order: crash reporting,
 * logging, notifications, action broadcasters, options, user features, the database helper, system
 * setup and async answer loading. It then fires the application-load action, schedules the daily
 * notification alarms and listens for connectivity changes. A nested observer adds a menu entry
 * that opens the local database viewer; it is attached only when IS_DEV_MODE is true.
 */
package com.drarifen.universal.dev2018.operations

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.MenuItem
import androidx.multidex.MultiDexApplication
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.DrarifenConfig
import com.drarifen.universal.dev2018.DatabaseManager
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDBHelper
import com.drarifen.universal.dev2018.helpers.UniqueAnswersHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.services.DrarifenAlarmHelper
import com.drarifen.universal.dev2018.services.DrarifenNotifyHelper
import com.drarifen.universal.dev2018.services.receivers.DrarifenNetReceiver
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.common.base.Joiner
import com.rohitss.uceh.UCEHandler
import java.util.Observable

class DrarifenApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        /**
         * Crash log setup
         */
        UCEHandler.Builder(this)
                .addCommaSeparatedEmailAddresses(Joiner.on(",").join(DrarifenConfig.FEEDBACK_EMAILS))
                .build()

        // we want logs when its a dev version
        SabianUtilities.setIsLogActive(IS_DEV_MODE)

        DrarifenNotifyHelper.init(applicationContext)
        ActionHelpers.init(true)
        // The local database viewer is a developer menu item.
        if (IS_DEV_MODE) ActionHelpers.getActionInflaterMenuLoad().addObserver(MenuLoader())
        NortatraOptions.init(applicationContext)
        UserFeatureHelper.init(applicationContext, true)
        // set up db helper
        DrarifenDBHelper.init(applicationContext)
        NortatraSystem.init(applicationContext)
        UniqueAnswersHelper.initAsync(applicationContext)
        // Fired only after all the init calls above have run.
        ActionHelpers.getActionApplicationLoad().trigger(this)

        /* Alarm helper */
        DrarifenAlarmHelper.init(applicationContext, true)
        // startNotifyAlarm uses the context stored by init on the line above, so the two must stay
        // in this order.
        DrarifenAlarmHelper.startNotifyAlarm()
        // From Android 7 connectivity changes reach only receivers registered at run time
        registerReceiver(DrarifenNetReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Reacts to menu-load actions: one action type adds the entry and another opens the viewer
     * when that entry is chosen.
     */
    private class MenuLoader : SabianObserver() {

        override fun update(o: Observable, arg: Any) {
            // The cast payload is kept in a field and overwritten on every update; a null arg
            // leaves it null and both branches are skipped.
            payload = arg as ActionInflaterMenuLoad.Payload?
            if (payload != null && payload!!.actionType == 101) {
                // Arguments are group 0, item id 2000 and order 4; the id must match the one
                // checked in the 102 branch.
                val historyMenuItem = payload?.menu?.add(0, 2000, 4, "Local Database")
                historyMenuItem?.setIcon(R.drawable.ic_access_time_black_24dp)
                historyMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
            }
            if (payload != null && payload!!.actionType == 102) {
                // Only the item added above, with id 2000, opens the viewer; other items are
                // ignored.
                if (payload!!.menuItem != null && payload!!.menuItem!!.itemId == 2000) {
                    if (payload!!.activity != null) {
                        val mIntent = Intent(payload!!.activity, DatabaseManager::class.java)
                        payload!!.activity!!.startActivity(mIntent)
                    }
                }
            }
        }

        /**
         * Returns the JVM name of the nested class, DrarifenApplication$MenuLoader.
         */
        override fun getID(): String {
            return this.javaClass.name
        }

        private var payload: ActionInflaterMenuLoad.Payload? = null
    }

    companion object {
        /**
         * A const, so the dev-only branches are fixed at compile time.
         */
        const val IS_DEV_MODE  = false
    }
}
