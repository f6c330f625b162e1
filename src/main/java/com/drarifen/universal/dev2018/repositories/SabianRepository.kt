/*
 * Base class that stores the context, sets up preferences and caches the current user for its
 * subclasses.
 */
package com.drarifen.universal.dev2018.repositories

import android.content.Context
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.structures.SabianUser

abstract class SabianRepository protected constructor(context: Context) {
    var context: Context
        protected set
    protected var currentUser: SabianUser? = null

    init {
        this.context = context
        DrarifenHelper.initPreferences(context)
        // Read once here, so later changes to the current user are not picked up.
        currentUser = DrarifenHelper.getCurrentUser()
    }
}
