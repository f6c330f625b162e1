/*
 * Keeps the payload of a global receivers load broadcast and logs its action type; the boot
 * receiver step it calls between the two has an empty body.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import com.drarifen.universal.dev2018.broadcasters.ActionGlobalReceiversLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

@Deprecated("No need to call any services as of yet")
class BroadcastersObserver : SabianObserver() {

    private var payload: ActionGlobalReceiversLoad.Payload? = null

    override fun getID(): String {
        return "TY_BROADCASTERS_OBSERVERS"
    }

    override fun update(o: Observable?, arg: Any?) {
        // arg must be a non-null Payload, or this cast throws before anything is logged.
        payload = arg as ActionGlobalReceiversLoad.Payload

        initBootReceiver()

        SabianUtilities.WriteLog("Toyota Received the broadcast for ${payload?.actionType}")
    }

    // Boot receiver setup is no longer done here
    private fun initBootReceiver() {
    }

}
