/*
 * Handles main activity load events only when the activity is the Launcher. It first initialises
 * the app preferences from that activity's application context, then stops early when no user is
 * logged in.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import android.content.Context
import com.drarifen.universal.dev2018.activities.Launcher
import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import java.util.Observable

class MainActivityLoadObserver : SabianObserver() {

    private var payload: ActionMainActivityLoad.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        // arg must be an ActionMainActivityLoad.Payload; any other type makes this cast throw.
        payload = arg as ActionMainActivityLoad.Payload
        if (payload?.activity !is Launcher) {
            return
        }

        DrarifenHelper.initPreferences(payload?.activity?.applicationContext)

        if (!DrarifenHelper.userIsLoggedIn()) return


        payload?.launchType
    }

    private fun registerNotifierAlarm() {

    }

    override fun getID(): String = "ANG_MAIN_ACTIVITY_OBSERVER"
}
