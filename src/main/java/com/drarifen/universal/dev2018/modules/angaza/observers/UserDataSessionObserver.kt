/*
 * On a login broadcast, runs AngazaDBHelper.phoebeV4Upgrade on the writable database from the
 * application context. update must store the payload before load runs, because load reads the
 * context from that field. Other session actions are ignored.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.modules.angaza.AngazaDBHelper

import java.util.Observable

class UserDataSessionObserver internal constructor() : SabianObserver() {
    private var payload: ActionUserSession.Payload? = null

    override fun getID(): String {
        return "ANG_DATABASE_LOGIN_OBSERVER"
    }

    private var hasLoaded: Boolean = false

    override fun update(observable: Observable?, o: Any?) {
        val payload = o as ActionUserSession.Payload
        this.payload = payload
        when (payload.action) {
            ActionUserSession.ACTION_LOGIN -> load()
        }
    }

    private fun load() {
        // Null when no payload has been stored or it has no context, and passed on to getInstance
        // as is.
        val context: Context? = payload?.context?.applicationContext

        val database = DrarifenDatabase.getInstance(context)
        AngazaDBHelper.phoebeV4Upgrade(database.writableDatabase, false)

        hasLoaded = true
    }
}
