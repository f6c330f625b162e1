/*
 * Finds survey questions by matching their titles against key words, and attaches the supervisor's
 * observers to their observables. The nested Questions object loads a QuestionKeySearch from a
 * stored option as JSON and caches it, falling back to built-in default employee keys when none
 * can be loaded. Title matching is whole-word and case-insensitive, and the first question whose
 * title holds any key wins. init registers each observer with its observable in map order and
 * deInit removes those same instances, so init has to run before deInit can do anything.
 */
package com.drarifen.universal.dev2018.modules.supervisor

import android.content.Context

import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse
import com.drarifen.universal.dev2018.modules.supervisor.observers.AttendanceObserver
import com.drarifen.universal.dev2018.modules.supervisor.observers.DataDownloadObserver
import com.drarifen.universal.dev2018.modules.supervisor.observers.EmployeeSurveySessionObserver
import com.drarifen.universal.dev2018.modules.supervisor.structures.QuestionKeySearch
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.regex.Pattern

class Supervisor {

    class Questions {

        companion object {

            @JvmStatic
            private var context: Context? = null

            @JvmStatic
            fun init(context: Context) {
                this.context = context
                // Forces a reload so an earlier cached value is dropped; the context must be
                // stored first because the load passes it to NortatraOptions.init.
                getQuestionKeySearch(refresh = true)
            }

            @JvmStatic
            private var keySearches: QuestionKeySearch? = null

            @JvmStatic
            fun getQuestionKeySearch(refresh: Boolean = false): QuestionKeySearch? {
                if (refresh)
                    keySearches = null
                if (keySearches != null)
                    return keySearches
                NortatraOptions.init(context)
                val keySearchesString = NortatraOptions.getOption("SUPERVISOR_QKS_OPTION")
                if (keySearchesString != null) {
                    try {
                        keySearches = SabianUtilities.GetStandardGson().fromJson(keySearchesString, QuestionKeySearch::class.java)
                    } catch (e: java.lang.Exception) {
                        SabianUtilities.WriteLog("SUPR Invalid question key search string $keySearchesString")
                    }
                    return keySearches
                } else
                    SabianUtilities.WriteLog("SUPR The invalid question key does not exist")
                return null
            }

            /**
             * Lets the caller pick one key list out of the loaded QuestionKeySearch through
             * shouldReturn, or get ss back when nothing could be loaded.
             */
            @JvmStatic
            private fun getKeySearches(shouldReturn: (qkls: QuestionKeySearch) -> Array<String>, ss: Array<String>)
                    : Array<String> {
                val qkls = getQuestionKeySearch()
                if (qkls != null)
                    return shouldReturn(qkls)
                return ss
            }

            @JvmStatic
            fun getEmployeeKeySearch(): Array<String> {
                // The defaults are used only when getQuestionKeySearch returns null.
                val ss = QuestionKeySearch.DEFAULT_EMPLOYEE_KEY_SEARCHES
                return getKeySearches({ it.employee }, ss)
            }

            @JvmStatic
            fun getAnswerFromQuestions(
                    questions: ArrayList<DrarifenSurveyQuestion>,
                    keySearches: Array<String>,
                    default: String = "Unknown"
            ): String {
                var keyQuestion: DrarifenSurveyQuestion? = null
                for (question in questions) {
                    var isRelevant = false
                    for (keySearch in keySearches) {
                        // The key goes into the regex unescaped, so it is read as a pattern; with
                        // word boundaries on both sides, a key like name matches "Employee Name?"
                        // but not "Surname".
                        isRelevant = Pattern.compile(
                                ".*\\b$keySearch\\b.*",
                                Pattern.CASE_INSENSITIVE
                        )
                                .matcher(question.title).matches()
                        // Stops at the first matching key, since one match is enough to pick the
                        // question.
                        if (isRelevant)
                            break
                    }
                    if (isRelevant) {
                        keyQuestion = question
                        break
                    }
                }

                // Gives default when no title matched, or when the matched question has no
                // response or no answer.
                val keyResponse: DrarifenSurveyResponse? = keyQuestion?.response
                return keyResponse?.answer ?: default
            }

            /**
             * For the array of DrarifenSurveyQuestion, retrieve the key question based on
             * the key search pattern
             */
            @JvmStatic
            fun getQuestionFromQuestions(
                    questions: Array<DrarifenSurveyQuestion>,
                    keySearches: Array<String>
            ): DrarifenSurveyQuestion? {
                // Uses the same matching as getAnswerFromQuestions, but returns the first matching
                // question itself, or null when none matches or questions is empty.
                for (question in questions) {
                    var isRelevant = false
                    for (keySearch in keySearches) {
                        isRelevant = Pattern.compile(
                                ".*\\b$keySearch\\b.*",
                                Pattern.CASE_INSENSITIVE
                        )
                                .matcher(question.title).matches()
                        if (isRelevant)
                            break
                    }
                    if (isRelevant)
                        return question
                }
                return null
            }

            @JvmStatic
            fun getEmployeeQuestion(questions: Array<DrarifenSurveyQuestion>): DrarifenSurveyQuestion? {
                return getQuestionFromQuestions(questions, getEmployeeKeySearch())
            }
        }
    }

    companion object {

        @JvmStatic
        private var context: Context? = null

        /**
         * Kept so deInitObservers can remove exactly the observer instances that initObservers
         * added.
         */
        @JvmStatic
        private var observersList: LinkedHashMap<SabianObservable, Array<SabianObserver>>? = null

        @JvmStatic
        fun init(context: Context) {
            this.context = context
            initObservers(context)
        }

        @JvmStatic
        fun deInit(context: Context) {
            deInitObservers(context)
        }

        @JvmStatic
        private fun initObservers(context: Context) {
            // Each call builds new observer instances in a new map.
            observersList = LinkedHashMap()
            observersList!![ActionHelpers.getActionDataDownload()] = arrayOf<SabianObserver>(DataDownloadObserver())
            observersList!![ActionHelpers.getActionAttendance()] = arrayOf<SabianObserver>(AttendanceObserver())
            observersList!![ActionHelpers.getActionSurveyLoad()] = arrayOf<SabianObserver>(EmployeeSurveySessionObserver())

            observersList?.forEach {
                val observable = it.key
                it.value.forEach {
                    // The observer gets the context before it is added, so it is ready by the time
                    // the observable can notify it.
                    it.init(context)
                    observable.addObserver(it)
                }
            }
        }

        @JvmStatic
        private fun deInitObservers(context: Context) {
            // Does nothing if init never ran, because the map is still null.
            observersList?.forEach {
                val observable = it.key
                it.value.forEach {
                    it.deInit(context)
                    observable.deleteObserver(it)
                }
            }
        }
    }
}
