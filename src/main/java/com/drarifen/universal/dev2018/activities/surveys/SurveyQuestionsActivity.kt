/*
 * Abstract base for survey screens. It holds a nullable current survey and two late-initialized
 * views, a question container and its scroll view, which subclasses must assign before reading
 * them.
 */
package com.drarifen.universal.dev2018.activities.surveys

import android.widget.LinearLayout
import android.widget.ScrollView

import com.drarifen.universal.dev2018.activities.LocationTrackActivity
import com.drarifen.universal.dev2018.structures.SabianSurvey

abstract class SurveyQuestionsActivity : LocationTrackActivity() {

    var survey: SabianSurvey? = null
    lateinit var questionContainer: LinearLayout
    lateinit var scrollView: ScrollView

}
