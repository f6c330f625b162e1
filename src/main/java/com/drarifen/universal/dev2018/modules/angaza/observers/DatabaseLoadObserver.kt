/*
 * Runs the Angaza database upgrade steps V4, V5 and V6, in that order, in response to three
 * broadcasts: main activity load, database open or upgrade, and user session. update stores the
 * payload of the event that arrived and calls load. load runs on a background coroutine, applies
 * the upgrades for each payload that is set, then clears all three payloads. The companion flag
 * hasLoaded is shared by every instance; it gates only the main activity path, and deInit resets
 * it.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.Launcher
import com.drarifen.universal.dev2018.broadcasters.ActionDatabaseLoad
import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.modules.angaza.AngazaDBHelper
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DatabaseLoadObserver : SabianObserver() {

    /**
     * update writes these payloads on the caller's thread; the coroutine in load reads them and
     * then clears them.
     */
    private var databasePayload: ActionDatabaseLoad.Payload? = null
    private var mainActivityPayload: ActionMainActivityLoad.Payload? = null
    private var userPayload: ActionUserSession.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        if (o is ActionMainActivityLoad) {
            // The payload is stored even when no load follows, and it stays until the next load
            // clears it. A user-session load can then fall back to its activity for a context.
            this.mainActivityPayload = arg as ActionMainActivityLoad.Payload
            // Only a Launcher or HomeActivity triggers a load, and only once until deInit. For
            // example, a second Launcher load after hasLoaded is set stores the payload and does
            // nothing else.
            if (this.mainActivityPayload?.activity is Launcher && !hasLoaded) {
                load()
                return
            }
            if (this.mainActivityPayload?.activity is HomeActivity && !hasLoaded) {
                load()
                return
            }
        }

        // Database and user-session events load every time, whatever hasLoaded holds.
        if (o is ActionDatabaseLoad) {
            this.databasePayload = o.payload
            SabianUtilities.WriteLog("Loading from the database ")
            load()
        }

        if (o is ActionUserSession) {
            this.userPayload = o.payload
            load()
        }
    }

    private fun load() {
        // The work runs on Dispatchers.IO under GlobalScope, so update returns before the upgrades
        // finish, and the coroutine is not tied to any lifecycle.
        GlobalScope.launch(Dispatchers.IO) {


                if (this@DatabaseLoadObserver.mainActivityPayload != null) {

                    val v: SQLiteDatabase? =
                        DrarifenDatabase.getInstance(this@DatabaseLoadObserver.mainActivityPayload?.activity?.applicationContext).writableDatabase
                    // The main activity and user branches both pass false to the V4 step and true
                    // to V5 and V6. The database branch passes its own isUpgrade to all three.
                    AngazaDBHelper.phoebeV4Upgrade(v, false)
                    AngazaDBHelper.phoebeV5Upgrade(v, true)
                    AngazaDBHelper.phoebeV6Upgrade(v, true)

                    SabianUtilities.WriteLog("Payload received from main activity")
                    hasLoaded = true
                }

                // Reuses the SQLiteDatabase handed over by the open/upgrade event instead of
                // opening one through DrarifenDatabase.
                if (this@DatabaseLoadObserver.databasePayload != null) {
                    AngazaDBHelper.phoebeV4Upgrade(
                        this@DatabaseLoadObserver.databasePayload!!.sql,
                        this@DatabaseLoadObserver.databasePayload!!.isUpgrade
                    )
                    AngazaDBHelper.phoebeV5Upgrade(
                        this@DatabaseLoadObserver.databasePayload!!.sql,
                        this@DatabaseLoadObserver.databasePayload!!.isUpgrade
                    )
                    AngazaDBHelper.phoebeV6Upgrade(
                        this@DatabaseLoadObserver.databasePayload!!.sql,
                        this@DatabaseLoadObserver.databasePayload!!.isUpgrade
                    )
                    SabianUtilities.WriteLog("Payload received from database")
                    hasLoaded = true
                }

                if (this@DatabaseLoadObserver.userPayload != null) {
                    // This uses the user payload's own context, or mainActivityPayload's when the
                    // user payload has none.
                    val v: SQLiteDatabase? =
                        DrarifenDatabase.getInstance((this@DatabaseLoadObserver.userPayload?.context ?: this@DatabaseLoadObserver.mainActivityPayload?.activity)?.applicationContext).writableDatabase
                    AngazaDBHelper.phoebeV4Upgrade(v, false)
                    AngazaDBHelper.phoebeV5Upgrade(v, true)
                    AngazaDBHelper.phoebeV6Upgrade(v, true)
                    SabianUtilities.WriteLog("Payload received from user")
                    hasLoaded = true
                }

                // All payloads are cleared after one pass, so each stored event drives at most one
                // round of upgrades.
                this@DatabaseLoadObserver.databasePayload = null
                this@DatabaseLoadObserver.mainActivityPayload = null
                this@DatabaseLoadObserver.userPayload = null

        }
    }

    override fun deInit(context: Context?) {
        super.deInit(context)
        // Resetting the shared flag lets the next Launcher or HomeActivity load run the upgrades
        // again.
        hasLoaded = false
    }

    override fun getID(): String = "ANG_DATABASE_DETECTOR"

    companion object {
        private var hasLoaded = false
    }
}
