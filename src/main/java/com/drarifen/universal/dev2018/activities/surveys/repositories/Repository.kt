/*
 * Base for survey question sources: it keeps the context, listener, signed-in user, questionnaire
 * ID and loaded questions, and leaves load and submit to subclasses. Callers attach a listener and
 * then call load or submit; results come back only through that listener.
 */
package com.drarifen.universal.dev2018.activities.surveys.repositories

import android.content.Context

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.structures.SabianUser

abstract class Repository protected constructor(context: Context, questionnaireID: Long) {
    protected var context: Context = context
    protected var repoListener: RepositoryListener? = null
    protected var currentUser: SabianUser? = null
    protected var questionnaireID: Long = questionnaireID

    var questions: Array<DrarifenSurveyQuestion>? = null

    init {
        // Preferences are initialized before the current user is read from them.
        DrarifenHelper.initPreferences(context)
        this.currentUser = DrarifenHelper.getCurrentUser()
    }

    abstract fun load()

    abstract fun submit(respondent: DrarifenRespondent)

    /**
     * Returns this so the listener can be set in a chain before load or submit.
     */
    fun setRepoListener(listener: RepositoryListener): Repository {
        this.repoListener = listener
        return this
    }

    protected fun getCurrentUser(context: Context): SabianUser? {
        DrarifenHelper.initPreferences(context)
        return DrarifenHelper.getCurrentUser()
    }
}
