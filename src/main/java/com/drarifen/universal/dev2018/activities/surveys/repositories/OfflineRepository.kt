/*
 * Stores survey answers and questionnaires in the local SQLite database through DrarifenDBHelper
 * and reports back through repoListener. Each read or write runs in a GlobalScope coroutine on
 * Dispatchers.IO. submit writes a respondent's questions and deduplicated media IDs into either
 * the drafts table or the queued table, and a queued submit then clears that questionnaire's
 * drafts. load reads the draft first and falls back to the stored questionnaire. saveQuestions
 * stores the current questions as a questionnaire row, and deleteDrafts removes drafts and draft
 * media. beforeLoad fires on the caller's thread, while success and error callbacks arrive on an
 * IO thread.
 */
package com.drarifen.universal.dev2018.activities.surveys.repositories

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.util.Log

import com.drarifen.universal.dev2018.database.DrarifenDBHelper
import com.drarifen.universal.dev2018.models.DrarifenRespondent
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OfflineRepository : Repository {
    /**
     * Row _id of the stored questionnaire, set only when getQuestions reads the questions table;
     * stays -1 until then or when no row matches.
     */
    var localID: Long = -1
    /**
     * When true, submit writes to the drafts table, omits DateAdded and skips the draft cleanup.
     */
    private var asDraft = false

    /**
     * Reads the current user at construction; submit dereferences it with !!, so a null user makes
     * submit end in errorLoad with code 101.
     */
    constructor(context: Context, questionnaireID: Long) : super(context, questionnaireID) {
        currentUser = getCurrentUser(context)
        this.questionnaireID = questionnaireID
    }

    constructor(context: Context, questionnaireID: Long, isDraft: Boolean) : this(context, questionnaireID) {
        asDraft = isDraft
    }


    override fun submit(respondent: DrarifenRespondent) {
        if (repoListener != null) {
            repoListener!!.beforeLoad()
        }

        // submit returns before the insert happens, so callers must wait for successLoad or
        // errorLoad.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val gson = Gson()
                val questionsJson: String
                val dataTable: String

                dataTable = if (asDraft) "Dev2018_Drafts" else "Dev2018_QueuedQuestions"
                // Only submit calls init; getQuestions, saveQuestions and deleteDrafts go straight
                // to getSdb.
                DrarifenDBHelper.init(context)
                val sdb = DrarifenDBHelper.getSdb()
                val db = sdb.writableDatabase
                val presentDate = SabianUtilities.getCurrentDateString()
                // A questionnaire keeps a single draft, so the old one is replaced
                if (asDraft) {
                    db.delete("Dev2018_Drafts", "QuestionnaireID=?", arrayOf(questionnaireID.toString()))
                }
                // Serialized with a default Gson instance here, but getQuestions parses rows with
                // GetStandardGson.
                questionsJson = gson.toJson(respondent.questions)
                val cv = ContentValues()
                val attachedMedia = respondent.media
                // Deduplicates by ID and keeps first-seen order, e.g. media IDs 5, 7, 5 are stored
                // as [5, 7]; null media stores [].
                val mediaIDs = ArrayList<Long>()
                if (attachedMedia != null) {
                    for (media in attachedMedia) {
                        if (!mediaIDs.contains(media.ID)) {
                            mediaIDs.add(media.ID)
                        }
                    }
                }
                cv.put("QuestionnaireID", respondent.QuestionnaireID)
                cv.put("QuestionsData", questionsJson)
                cv.put("MediaData", SabianUtilities.GetStandardGson().toJson(mediaIDs))
                cv.put("UserID", currentUser!!.userID)
                if (!asDraft) {
                    cv.put("DateAdded", presentDate)
                }
                // insertOrThrow raises on any constraint or SQL error, which the catch turns into
                // errorLoad with code 101.
                db.insertOrThrow(dataTable, null, cv)
                if (repoListener != null) {
                    repoListener!!.successLoad()
                }

                // Cleanup runs in its own coroutine with no listener callbacks, after successLoad
                // has already fired.
                if (!asDraft) {
                    deleteDrafts(false)
                }
            } catch (e: Exception) {
                if (repoListener != null) {
                    repoListener!!.errorLoad("Internal Error", SabianException(e.message, 101))
                }
            }
        }
    }

    override fun load() {
        if (repoListener != null) {
            repoListener!!.beforeLoad()
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Prefer a saved draft, otherwise fall back to the stored questionnaire
                var questions = getQuestions(true)
                // A missing draft yields an empty array and triggers the fallback, but a failing
                // draft read throws and skips the fallback.
                if (questions.size < 1) {
                    questions = getQuestions(false)
                }
                // Kept on the repository before notifying, so a later saveQuestions serializes
                // these same questions.
                this@OfflineRepository.questions = questions
                if (repoListener != null) {
                    repoListener!!.successLoad(this@OfflineRepository.questions)
                }
            } catch (e: SabianException) {
                if (repoListener != null) {
                    repoListener!!.errorLoad("Internal Error", e)
                }
            }
        }
    }

    /**
     * Counts matching rows first, so a missing questionnaire returns an empty array without
     * opening a cursor. Only the row the cursor lands on first is parsed. JSON errors map to code
     * 103 and any other failure to 101, and the cursor is closed on every path.
     */
    @Throws(SabianException::class)
    @Synchronized
    fun getQuestions(loadFromDrafts: Boolean): Array<DrarifenSurveyQuestion> {
        val loadQuestionnaireSql: String
        val questionsJson: String
        val dataTable: String

        dataTable = if (loadFromDrafts) "Dev2018_Drafts" else "Dev2018_Questions"
        loadQuestionnaireSql = "select * from $dataTable where " + "QuestionnaireID" + "=?"
        val searchParam = arrayOf(questionnaireID.toString())
        var questions = emptyArray<DrarifenSurveyQuestion>()
        var cursor: Cursor? = null
        try {
            val sdb = DrarifenDBHelper.getSdb()
            val db = sdb.writableDatabase
            if (DatabaseUtils.queryNumEntries(db, dataTable, "QuestionnaireID" + "=?", searchParam) > 0) {
                cursor = db.rawQuery(loadQuestionnaireSql, searchParam)
                cursor!!.moveToFirst()
                questionsJson = cursor.getString(cursor.getColumnIndex("QuestionsData"))
                if (!loadFromDrafts) {
                    // Draft rows leave localID unchanged.
                    localID = cursor.getLong(cursor.getColumnIndex("_id"))
                }
                questions = SabianUtilities.GetStandardGson().fromJson(questionsJson, Array<DrarifenSurveyQuestion>::class.java)
            }
        } catch (e: JsonSyntaxException) {
            throw SabianException("Error Loading Survey. Please try again", 103)
        } catch (e: Exception) {
            throw SabianException("Error Loading Survey. Please try again", 101)
        } finally {
            cursor?.close()
        }
        return questions
    }

    /**
     * Each call inserts a new Dev2018_Questions row for this questionnaire; nothing is deleted
     * first.
     */
    fun saveQuestions() {
        if (repoListener != null) {
            repoListener!!.beforeLoad()
        }

        GlobalScope.launch(Dispatchers.IO) {
            val sdb = DrarifenDBHelper.getSdb()
            val db = sdb.writableDatabase
            val questionsJson = Gson().toJson(questions)

            val cv = ContentValues()
            cv.put("QuestionnaireID", questionnaireID)
            cv.put("QuestionsData", questionsJson)
            try {
                db.insertOrThrow("Dev2018_Questions", null, cv)
                Log.e("Dev2018_Questions", "Empty surveys have been saved")
                if (repoListener != null) {
                    repoListener!!.successLoad()
                }
            } catch (e: Exception) {
                Log.e("Dev2018_Questions", "Failed to add empty survey " + e.message)
                if (repoListener != null) {
                    repoListener!!.errorLoad("Failed to save empty survey", SabianException(e.message, -1))
                }
            }
        }
    }

    /**
     * isOutsideCall defaults to true; submit passes false, so its cleanup fires no second
     * beforeLoad, successLoad or errorLoad.
     */
    fun deleteDrafts(isOutsideCall: Boolean = true) {
        if (isOutsideCall && repoListener != null) {
            repoListener!!.beforeLoad()
        }

        GlobalScope.launch(Dispatchers.IO) {
            val sdb = DrarifenDBHelper.getSdb()
            val db = sdb.writableDatabase
            try {
                SabianUtilities.WriteLog("Clearing drafts for QS " + questionnaireID)
                // The two deletes are not in one transaction, so if the media delete fails, the
                // removed draft rows stay removed.
                db.delete("Dev2018_Drafts", "QuestionnaireID" + "=?", arrayOf(questionnaireID.toString()))
                // Only media rows flagged IsDraft = "1" for this questionnaire are removed.
                db.delete("Dev2018_Media", "QuestionnaireID" + "=? AND " + "IsDraft" + "=?", arrayOf(questionnaireID.toString(), "1"))
                SabianUtilities.WriteLog("Async drafts cleared")
                if (isOutsideCall && repoListener != null) {
                    repoListener!!.successLoad()
                }
            } catch (e: Exception) {
                SabianUtilities.WriteLog("Async drafts could not be cleared " + e.message)
                if (isOutsideCall && repoListener != null) {
                    repoListener!!.errorLoad("Internal Error", SabianException(e.message, 101))
                }
            }
        }
    }

}
