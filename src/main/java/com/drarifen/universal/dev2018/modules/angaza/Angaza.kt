/*
 * init pairs seven of the app's actions with the observers each should carry. It then initialises
 * every observer with the context and subscribes it; deInit walks the same map to deinitialise and
 * unsubscribe each one. The map keeps insertion order, so the main activity load pair is handled
 * first and the reminder pair last.
 */
package com.drarifen.universal.dev2018.modules.angaza

import android.content.Context
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.DatabaseLoadObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.MainActivityLoadObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.MenuInflatorLoadObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.OfflineDataListDetector
import com.drarifen.universal.dev2018.modules.angaza.observers.OfflineDataSyncDetector
import com.drarifen.universal.dev2018.modules.angaza.observers.ReminderObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.UserDataSessionObserver
import com.drarifen.universal.dev2018.modules.angaza.observers.UserSessionObserver

/**
 * The Angaza (PAYG clients follow-up) user feature: init attaches its observers to the app's
 * actions, deInit detaches them.
 */
class Angaza {
    companion object {
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {
            // Three pairs hold a DatabaseLoadObserver. Within a pair, observers are handled in
            // array order, so on main activity load the database observer is subscribed before
            // MainActivityLoadObserver.
            observersList = linkedMapOf(
                    // Each action gets its own DatabaseLoadObserver instance, as in MTN.
                    Pair(ActionHelpers.getActionMainActivityLoad(), arrayOf(DatabaseLoadObserver(), MainActivityLoadObserver())),
                    Pair(ActionHelpers.getActionDatabaseLoad(), arrayOf<SabianObserver>(DatabaseLoadObserver())),
                    Pair(ActionHelpers.getActionUserSession(), arrayOf(DatabaseLoadObserver(), UserDataSessionObserver(), UserSessionObserver())),
                    Pair(ActionHelpers.getActionInflaterMenuLoad(), arrayOf<SabianObserver>(MenuInflatorLoadObserver())),
                    Pair(ActionHelpers.getActionOfflineDataListLoad(), arrayOf<SabianObserver>(OfflineDataListDetector())),
                    Pair(ActionHelpers.getActionOfflineDataSubmit(), arrayOf<SabianObserver>(OfflineDataSyncDetector())),
                    Pair(ActionHelpers.getActionReminder(), arrayOf<SabianObserver>(ReminderObserver())))
            // Each observer's init runs before addObserver, so no notification reaches an observer
            // that is not yet initialised.
            observersList?.forEach { (observable, observers) ->
                observers.forEach {
                    it.init(context)
                    observable.addObserver(it)
                }
            }
        }

        @JvmStatic
        fun deInit(context: Context) {
            // Uses the map of the last init; before any init it is null and nothing happens. Each
            // observer is deinitialised before it is removed.
            observersList?.forEach { (observable, observers) ->
                observers.forEach {
                    it.deInit(context)
                    observable.deleteObserver(it)
                }
            }
        }
    }
}
