/*
 * Lets photo questions in a loaded survey take media from the gallery. init subscribes one
 * PhotoGalleryObserver to the survey-load publisher, and deInit unsubscribes whatever the map
 * holds. On ACTION_BEFORE_DRAW the observer turns on isAllowMediaSelectionFromGallery for each
 * loaded question whose ControlType is Photo, then logs how many it changed.
 */
package com.drarifen.universal.dev2018.features

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.models.questions.BaseQuestion
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

class DrarifenPhotoGalleryFeature {
    companion object {
        fun init(context: Context) {
            SabianUtilities.WriteLog("AKPGF_ The photo gallery feature has been activated")
            // The map is keyed by publisher, so a repeated init replaces the stored observer array
            // instead of adding to it.
            observers[ActionHelpers.getActionSurveyLoad()] = arrayOf(PhotoGalleryObserver())

            observers.forEach {
                val publisher = it.key
                it.value.forEach {
                    it.init(context)
                    publisher.addObserver(it)
                }
            }
        }

        fun deInit(context: Context) {
            SabianUtilities.WriteLog("AKPGF_ The photo gallery feature has been de-activated")

            observers.forEach {
                val publisher = it.key
                it.value.forEach {
                    it.deInit(context)
                    publisher.deleteObserver(it)
                }
            }
        }

        private var observers: HashMap<SabianObservable, Array<SabianObserver>> = HashMap()
    }

//    ===========================================================================================================================
//  MARK: - INNER CLASSES -
//    ===========================================================================================================================

    class PhotoGalleryObserver : SabianObserver() {
        private var payload: ActionSurveyLoad.Payload? = null

        override fun update(o: Observable?, arg: Any?) {
            // An arg that is null or of another type throws at this cast.
            this.payload = arg as ActionSurveyLoad.Payload

            when (payload!!.loadType) {
                ActionSurveyLoad.ACTION_BEFORE_DRAW -> this.activateGalleryOption()
                else -> {
                }
            }
        }

        private fun activateGalleryOption() {
            val questions: ArrayList<BaseQuestion> = this.payload!!.loadedQuestionViews
            // The match is exact and case-sensitive. For example, with three questions of which
            // one is Photo, one flag is set and the log reports 1.
            val cameraControlTypeQuestions = questions.filter { it.question.ControlType == "Photo" }

            cameraControlTypeQuestions.forEach {
                // Questions are changed in place in the payload's list before the survey is drawn.
                it.question.isAllowMediaSelectionFromGallery = true
            }

            SabianUtilities.WriteLog("AKPG_ Activated gallery option for " + cameraControlTypeQuestions.size + " questions")
        }

        override fun getID(): String {
            // Returns the class description, so every instance of this observer has the same ID.
            return this.javaClass.toString()
        }
    }
}
