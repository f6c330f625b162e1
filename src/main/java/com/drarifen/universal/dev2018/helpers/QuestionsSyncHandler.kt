/*
 * Rewrites the local question store from a HomeSummaryData snapshot. sync sets the shared
 * isSyncing flag and notifies the listener, then runs startSyncing either inline or on an IO
 * coroutine. startSyncing groups questions per questionnaire and adds respondent, photo and audio
 * questions for each survey. It saves each group as one Gson JSON row and moves unique answers
 * into their own table. Unique answers are emptied on the question objects while they are
 * serialized, then put back in a finally block that also clears isSyncing.
 */
package com.drarifen.universal.dev2018.helpers

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.HomeSummaryData
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.Gson

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class QuestionsSyncHandler(
    private var context: Context,
    private var data: HomeSummaryData,
    syncSQLiteDatabase: SQLiteDatabase? = null
) {

    private var onSyncListener: OnSyncListener? = null
    /**
     * Set only when sync runs on another thread; cancel uses it.
     */
    private var syncJob: Job? = null

    private var blockIfSyncing = true

    /**
     * Either the database passed in or the NortatraSystem one; all writes in startSyncing go through
     * it.
     */
    private var syncSQL: SQLiteDatabase? = null

    /**
     * Without a database argument, NortatraSystem is initialised with the context and its writable
     * database is used.
     */
    init {
        if (syncSQLiteDatabase == null) {
            NortatraSystem.init(context)
            syncSQL = NortatraSystem.getSdb().writableDatabase
        } else {
            syncSQL = syncSQLiteDatabase
        }
    }

    companion object {
        /**
         * Shared by every handler instance, so a sync in one handler blocks sync in all the others
         * until onAfter or cancel clears it.
         */
        @JvmStatic
        var isSyncing = false
    }

    interface OnSyncListener {
        fun onBefore()
        fun onDownloaded(question: Array<DrarifenSurveyQuestion>)
        fun onFailed(throwable: Throwable)
    }

    fun setOnSyncListener(onSyncListener: OnSyncListener): QuestionsSyncHandler {
        this.onSyncListener = onSyncListener
        return this
    }

    fun sync(runOnDifferentThread: Boolean = false) {
        // A second call made while syncing only logs and returns, and the listener hears nothing.
        if (isSyncing && blockIfSyncing) {
            SabianUtilities.WriteLog("The download is still in progress. Can't proceed")
            return
        }

        onBefore()

        // On the IO dispatcher, onDownloaded and onFailed are called from that background thread,
        // while onBefore has already run on the caller's thread.
        if (runOnDifferentThread) {
            syncJob = GlobalScope.launch(Dispatchers.IO) {
                startSyncing()
            }
        } else {
            startSyncing()
        }
    }

    /**
     * startSyncing has no suspension point, so cancelling stops only a job that has not started
     * yet. isSyncing is cleared either way, even if the work goes on.
     */
    fun cancel() {
        try {
            syncJob?.let {
                if (it.isActive) {
                    it.cancel()
                    SabianUtilities.WriteLog("The sync job has been cancelled")
                }
            }
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not cancel the sync job " + e.message)
        }

        isSyncing = false
    }

    private fun startSyncing() {
        // Each entry puts back one question's original UniqueAnswers; the entries run in reverse
        // order in the finally block.
        val restores = ArrayList<() -> Unit>()
        try {
            val questions = data.questions ?: arrayOf()

            //Work with the uniques
            val uniquesMain = LinkedHashMap<DrarifenSurveyQuestion, ArrayList<String>>()
            val uniquesSub = LinkedHashMap<DrarifenSurveyQuestion, ArrayList<String>>()


            //Load the questions per survey ID
            val questionsByQuestionnaire = LinkedHashMap<Long, ArrayList<DrarifenSurveyQuestion>>()

            for (question in questions) {

                // Answers are collected by map key, so equal questions that appear twice share one
                // list. The array is then emptied so the JSON written below carries no unique
                // answers.
                if (question.isUnique()) {

                    val mainAnswers = uniquesMain[question] ?: ArrayList()
                    mainAnswers.addAll(question.UniqueAnswers ?: arrayOf())
                    uniquesMain[question] = mainAnswers

                    val savedMain = question.UniqueAnswers
                    restores.add { question.UniqueAnswers = savedMain }
                    question.UniqueAnswers = arrayOf()
                }

                question.subQuestions?.let { subQuestions ->

                    for (subQuestion in subQuestions) {
                        if (subQuestion.isUnique()) {

                            val subAnswers = uniquesSub[subQuestion] ?: ArrayList()
                            subAnswers.addAll(subQuestion.UniqueAnswers ?: arrayOf())
                            uniquesSub[subQuestion] = subAnswers

                            val savedSub = subQuestion.UniqueAnswers
                            restores.add { subQuestion.UniqueAnswers = savedSub }
                            subQuestion.UniqueAnswers = arrayOf()
                        }
                    }

                }

                // Questions with the same QuestionnaireID keep their input order here; surveys
                // reorder their own lists below.
                val questionList = questionsByQuestionnaire[question.QuestionnaireID] ?: ArrayList<DrarifenSurveyQuestion>()
                questionList.add(question)
                questionsByQuestionnaire[question.QuestionnaireID] = questionList
            }

            //With this, lets add respondent as a question too
            data.surveys?.let { surveys ->
                for (survey in surveys) {
                    // A survey with no questions still gets a row holding the respondent question
                    // (if shown) and the photo and audio questions. Questions whose
                    // QuestionnaireID matches no survey are stored unsorted and without these
                    // extras.
                    val questionList = questionsByQuestionnaire[survey.ID] ?: ArrayList<DrarifenSurveyQuestion>()

                    if (questionList.size > 1) {
                        questionList.sortBy {
                            it.number
                        }
                    }

                    //Sort the subquestions also
                    for (questionData in questionList) {
                        questionData.subQuestions?.let {
                            if (it.size > 1) {
                                it.sortBy { qs ->
                                    qs.number
                                }
                            }
                        }

                    }

                    val finalList = ArrayList<DrarifenSurveyQuestion>()
                    // Resulting order: the respondent question first, then the survey's questions
                    // sorted by number, then the photo and audio questions last.
                    if (survey.showRespondent) {
                        SabianSurvey.addRespondentQuestion(finalList, survey.ID)
                    }

                    finalList.addAll(questionList)

                    //Now add another question moja for photo upload
                    SabianSurvey.addPhotoQuestion(finalList, survey.ID)
                    SabianSurvey.addAudioQuestion(finalList, survey.ID)

                    questionsByQuestionnaire[survey.ID] = finalList
                }

            }

            // The whole table is cleared before inserting, so questionnaires missing from this
            // snapshot are dropped.
            syncSQL?.delete(
                "Dev2018_Questions",
                null, null
            )

            for ((questionnaireID, questionsArray) in questionsByQuestionnaire) {

                // One row per questionnaire, with its whole list stored as a single JSON string.
                val dJson = Gson().toJson(questionsArray)

                val data = ContentValues()
                data.put("QuestionnaireID", questionnaireID)
                data.put("QuestionsData", dJson)

                syncSQL?.insertOrThrow(
                    "Dev2018_Questions",
                    null, data
                )
            }

            //Re structure the unique questions
            syncSQL?.delete(
                "Dev2018_UniqueQuestionAnswers",
                null, null
            )

            // One row per answer. IsSub 0 marks answers of top-level questions and IsSub 1 those
            // of sub-questions, and both are stored with IsOffline 0.
            for ((question, answers) in uniquesMain) {
                for (answer in answers) {
                    val data = ContentValues()
                    data.put("QuestionID", question.QuestionID)
                    data.put("SurveyID", question.QuestionnaireID)
                    data.put("Answer", answer)
                    data.put("IsOffline", 0)
                    data.put("IsSub", 0)

                    syncSQL?.insertOrThrow(
                        "Dev2018_UniqueQuestionAnswers",
                        null, data
                    )
                }
            }

            for ((question, answers) in uniquesSub) {
                for (answer in answers) {
                    val data = ContentValues()
                    data.put("QuestionID", question.QuestionID)
                    data.put("SurveyID", question.QuestionnaireID)
                    data.put("Answer", answer)
                    data.put("IsOffline", 0)
                    data.put("IsSub", 1)

                    syncSQL?.insertOrThrow(
                        "Dev2018_UniqueQuestionAnswers",
                        null, data
                    )
                }
            }

            //The operation at this level have succeeded

            //Load unique questions in memory
            GlobalScope.launch(Dispatchers.IO) {
                // Reloads the in-memory unique answers from the rows just written, without waiting
                // for it to finish.
                UniqueAnswersHelper.init(context, true)
            }

            SabianUtilities.WriteLog("Done storing questions found")

            // The listener gets the same question objects. Because this runs before the finally
            // block, their UniqueAnswers are still empty here.
            onSyncListener?.onDownloaded(questions)
        } catch (e: Exception) {
            // Any failure, including one from insertOrThrow, reaches the listener through
            // onFailed. Rows deleted or inserted before the failure stay as they are.
            SabianUtilities.WriteLog("SRVFB : Could not sync questions data " + e.message)
            e.printStackTrace()

            onSyncListener?.onFailed(e)
        } finally {
            // Reverse order matters when one question object occurs twice. Its second save
            // captured the already emptied array, so restoring that one first and the original
            // last leaves the original in place.
            restores.asReversed().forEach { it() }
            onAfter()
        }
    }

    private fun onBefore() {
        isSyncing = true
        onSyncListener?.onBefore()
    }

    private fun onAfter() {
        isSyncing = false
    }

}
