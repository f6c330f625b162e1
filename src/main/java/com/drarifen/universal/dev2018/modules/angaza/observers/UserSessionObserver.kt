/*
 * Registers as ANG_LOGIN_OBSERVER for user session broadcasts. update casts the argument to a
 * session payload, which throws for other types, and reads its action.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver

import java.util.Observable

class UserSessionObserver : SabianObserver() {
    override fun update(o: Observable?, arg: Any?) {
        val payload = arg as ActionUserSession.Payload
        val action = payload.action
    }

    override fun getID(): String {
        return "ANG_LOGIN_OBSERVER"
    }
}
