/*
 * Wires three resource observers to their observables and keeps the pairings in a companion map.
 * init stores the context and builds one map entry per observable, each holding a single observer.
 * It then gives every observer the context before registering it. deInit walks the same map in the
 * same order, releasing each observer and unregistering it. init must run before deInit, since
 * deInit does nothing while the map is still null.
 */
package com.drarifen.universal.dev2018.modules.resources

import android.content.Context
import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.ActionUserDataLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.resources.observers.DataDownloadObserver
import com.drarifen.universal.dev2018.modules.resources.observers.MenuInflaterLoadObserver
import com.drarifen.universal.dev2018.modules.resources.observers.UserDataLoadObserver

class DrarifenResourcesFeature {
    companion object {

        private var context: Context? = null
        /**
         * Insertion-ordered, so observers are set up and torn down with menu loading first, then
         * data download, then user data loading.
         */
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic fun init(context: Context) {
            this.context = context
            initObservers(context)
        }

        /**
         * Passes the given context to each observer's deInit, not the context stored by init.
         */
        @JvmStatic fun deInit(context: Context) {
            deInitObservers(context)
        }

        @JvmStatic private fun initObservers(context: Context) {
            // A new map on each init; pairs from an earlier init are no longer reachable by
            // deInit.
            observersList = LinkedHashMap()

            val actionInflaterMenuLoad: ActionInflaterMenuLoad = ActionHelpers.getActionInflaterMenuLoad()
            observersList!![actionInflaterMenuLoad] = arrayOf(
                MenuInflaterLoadObserver()
            )

            val actionDataDownload: ActionDataDownload = ActionHelpers.getActionDataDownload()
            observersList!![actionDataDownload] = arrayOf(
                DataDownloadObserver()
            )

            val actionUserDataLoad: ActionUserDataLoad = ActionHelpers.getActionUserDataLoad()
            observersList!![actionUserDataLoad] = arrayOf(
                UserDataLoadObserver()
            )

            // Each observer is initialised with the context before it is added to its observable.
            observersList?.let {
                it.forEach { (key, observers) ->
                    observers.forEach {
                        it.init(context)
                        key.addObserver(it)
                    }
                }
            }
        }

        /**
         * The map is left in place, so calling deInit twice releases and unregisters the same
         * observers again.
         */
        @JvmStatic private fun deInitObservers(context: Context) {
            observersList?.let {
                it.forEach { (key, observers) ->
                    observers.forEach {
                        it.deInit(context)
                        key.deleteObserver(it)
                    }
                }
            }
        }
    }
}
