/*
 * Callbacks a repository reports through: beforeLoad at request start, then successLoad or
 * errorLoad; successLoad's questions default to null, as after a submission.
 */
package com.drarifen.universal.dev2018.activities.surveys.repositories

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.structures.SabianException

interface RepositoryListener {
    fun beforeLoad()
    fun successLoad(questions: Array<DrarifenSurveyQuestion>? = null )
    fun errorLoad(title: String, throwable: SabianException)
}
