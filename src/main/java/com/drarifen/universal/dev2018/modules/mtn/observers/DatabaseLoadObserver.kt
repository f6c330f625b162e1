/*
 * Runs the MTN database upgrade on a background IO coroutine in response to three broadcasts: main
 * activity load, database load and user session. update stores the payload from whichever
 * observable fired. load then calls phoebeV9Upgrade once for each stored payload, sets the shared
 * hasLoaded flag and clears all three payloads. A main activity load starts an upgrade only while
 * hasLoaded is false, and deInit clears the flag so a later activity load runs it again.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import android.content.Context
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.Launcher
import com.drarifen.universal.dev2018.broadcasters.ActionDatabaseLoad
import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.modules.mtn.database.MTNDatabaseHelper
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DatabaseLoadObserver : SabianObserver() {

    /**
     * Each payload stays set until the next load run consumes it and clears it.
     */
    private var databasePayload: ActionDatabaseLoad.Payload? = null
    private var mainActivityPayload: ActionMainActivityLoad.Payload? = null
    private var userPayload: ActionUserSession.Payload? = null

    companion object {
        /**
         * Lives in the companion object, so every instance shares it. It gates only the main
         * activity branch; database and user session broadcasts load regardless.
         */
        var hasLoaded = false
    }


    override fun update(observable: Observable?, data: Any?) {

        when (observable) {

            is ActionMainActivityLoad -> {
                // The data argument must be an ActionMainActivityLoad.Payload, or the cast throws.
                mainActivityPayload = data as ActionMainActivityLoad.Payload

                // Launcher and HomeActivity take the same path. Any other activity only stores its
                // payload, which a later load picks up.
                if (mainActivityPayload?.activity is Launcher && !hasLoaded) {
                    load()
                } else if (mainActivityPayload?.activity is HomeActivity && !hasLoaded) {
                    load()
                }

            }

            is ActionDatabaseLoad -> {
                // Reads the payload from the observable itself rather than from the data argument.
                databasePayload = observable.payload
                load()
            }

            is ActionUserSession -> {
                userPayload = observable.payload
                load()
            }

        }
    }

    private fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            mainActivityPayload?.apply {
                // Opens the writable database through the application context of the stored
                // activity.
                DrarifenDatabase.getInstance(activity?.applicationContext).writableDatabase
                    .apply {
                        MTNDatabaseHelper.phoebeV9Upgrade(this, false)
                        SabianUtilities.WriteLog("MTN : Database payload received from main activity")
                        hasLoaded = true
                    }
            }

            databasePayload?.apply {
                // This path passes the broadcast's own sql handle and upgrade flag. The other two
                // paths always pass false.
                MTNDatabaseHelper.phoebeV9Upgrade(this.sql, this.isUpgrade)
                SabianUtilities.WriteLog("MTN : Database payload received from database")
                hasLoaded = true
            }

            userPayload?.apply {
                // Takes its context from the main activity payload, so it passes null when none is
                // stored.
                DrarifenDatabase.getInstance(mainActivityPayload?.activity?.applicationContext).writableDatabase
                    .apply {
                        MTNDatabaseHelper.phoebeV9Upgrade(this, false)
                        SabianUtilities.WriteLog("MTN : Database payload received from user session")
                        hasLoaded = true
                    }
            }

            // Clearing all three means a later broadcast does not re-run the upgrade for payloads
            // already handled.
            databasePayload = null
            mainActivityPayload = null
            userPayload = null

        }
    }

    override fun deInit(context: Context?) {
        super.deInit(context)
        // Resetting the flag lets the next main activity load trigger the upgrade again.
        hasLoaded = false
    }

    override fun getID(): String = "RETAIL_DATABASE_DETECTOR"

}
