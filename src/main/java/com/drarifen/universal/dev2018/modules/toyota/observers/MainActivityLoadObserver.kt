/*
 * When a Launcher activity is created with a user logged in, it calls a service setup step whose
 * body is empty; other activities, launch types or logged-out states do nothing. Preferences are
 * initialised from the activity's application context before the login check.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import com.drarifen.universal.dev2018.activities.Launcher
import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import java.util.Observable

@Deprecated("Main function of this observer is obsolete", replaceWith = ReplaceWith(""))
class MainActivityLoadObserver : SabianObserver() {

    private var payload: ActionMainActivityLoad.Payload? = null

    override fun getID(): String {
        return "TY_MAIN_ACTIVITY_OBSERVER"
    }

    override fun update(o: Observable?, arg: Any?) {

        // arg must be a non-null Payload, or this cast throws.
        payload = arg as ActionMainActivityLoad.Payload
        DrarifenHelper.initPreferences(payload?.activity?.applicationContext)

        if (payload?.activity is Launcher) {
            if (DrarifenHelper.userIsLoggedIn()) {

                if (payload != null && payload?.launchType == ActionMainActivityLoad.ACTIVITY_LOAD_CREATE) {
                    initServices()
                }

            }
        }

    }

    private fun initServices() {
    }

}
