/*
 * Models one client's follow-up due date and keeps it in the SQLite table
 * Dev2018_QuestionDueDates, with conversion to and from DueDateModel and a JSON list of survey ids
 * already done for that client. Fields are filled through the chainable setters, fromModel or
 * getDetails(cursor), and are written back through getInsertUpdateParams by create,
 * registerOrUpdate or update. registerOrUpdate finds an existing row by telephone while DBID is
 * negative, or by row id otherwise, merges the stored values, appends the current surveyID to the
 * done list and, when the number changed, rewrites queued offline follow-ups. The sdb handle is
 * set by initElements, so update and getDetails rely on the constructor or an earlier create,
 * registerOrUpdate or exists call having set it. Instances also serve as ContactPerson entries for
 * contact display.
 */
package com.drarifen.universal.dev2018.modules.toyota.structures

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modals.ContactPersonModal
import com.drarifen.universal.dev2018.modules.toyota.Toyota
import com.drarifen.universal.dev2018.modules.toyota.helpers.ClientsHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.models.DueDateModel
import com.drarifen.universal.dev2018.modules.toyota.structures.models.QuestionFollowUp
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.Gson
import java.util.ArrayList
import java.util.LinkedHashMap
import org.joda.time.LocalDate

/**
 * The context is marked transient so that Java serialization and Gson skip it. Without a context,
 * the database handle is not resolved at construction.
 */
class SabianQuestionDueDate(@Transient private val context: Context? = null) : ContactPersonModal.ContactPerson {
    companion object {
        @JvmStatic
        fun getDueDateList(
            context: Context,
            user: SabianUser? = null,
            showDistinctPhones: Boolean = false
        ): ArrayList<SabianQuestionDueDate> {
            return ClientsHelper.getClients(context, user, showDistinctPhones)
        }

        @JvmStatic
        fun getDueDates(
            context: Context,
            user: SabianUser? = null
        ): LinkedHashMap<String, ArrayList<SabianQuestionDueDate>> = ClientsHelper.getDueDates(context, user)
    }

    var questionID: Long? = 0
    var questionTitle: String? = null
    var respondentID: Long? = 0
    var respondentName: String? = null
    var reminderDate: String? = null
    var durationDays: Int? = 0
    var telephone: String? = null
    var location: String? = null
    var status: String? = null
    var companyID: Long? = 0
    var userID: Long? = 0
    var extras: String? = null
    //If this is from local then it must have been collected locally and not synced
    var isFromLocal: Boolean = true
    /**
     * Holds the done survey ids as JSON array text and is stored in the DoneQuestionIDs column. An
     * empty string means that no survey is done yet.
     */
    var doneSurveyIDs: String = ""
    /**
     * This is the parsed form of doneSurveyIDs, rebuilt by getDoneFollowUpSurveys and extended by
     * addDoneFollowUpSurvey.
     */
    private var doneFollowUpSurveyIDs: Array<Long>? = null
    var doneFollowUpSurveys: ArrayList<SabianSurvey>? = null
        get() = doneFollowUpSurveyIDs?.let {
            SabianSurvey.getSurveys(it.toLongArray())
        } ?: arrayListOf()
    var surveyID: Long? = null
    private var sdb: DrarifenDatabase? = null
    /**
     * Holds the row id once the record is stored. A negative value means the record has no row yet
     * and is matched by telephone instead.
     */
    var DBID: Long = -1
    var assignedUserID: Long? = null
    var previousTelephone: String? = null

    init {
        // Negating the current timestamp gives unsaved instances created at different timestamps
        // distinct negative ids, so equals and hashCode tell them apart before insert.
        DBID = -1 * SabianUtilities.GetCurrentTimestamp()
        if (context != null) {
            initElements()
        }
    }

    //this is the local time
    private var reminderLocalDate: LocalDate? = null

    /**
     * Prefers a non-blank previousTelephone so that a record whose number is being changed is
     * still found by its old number. For example, previous "0700" with telephone "0711" gives
     * "0700", and a blank previous gives "0711".
     */
    private fun getUniqueTelephone(): String? {
        if (previousTelephone.isNullOrBlank()) return telephone
        return previousTelephone
    }

    private var uniqueTelephone: String? = null
    private var hasBeenAssigned: Boolean = false

    /**
     * Each setter returns this so that calls can be chained while a record is built.
     */
    fun setQuestionID(questionID: Long?): SabianQuestionDueDate {
        this.questionID = questionID
        return this
    }

    fun setRespondentName(respondentName: String?): SabianQuestionDueDate {
        this.respondentName = respondentName
        return this
    }

    /**
     * Keeps the raw text first, then tries a Joda ISO parse. On success it caches the LocalDate
     * and rewrites reminderDate in LocalDate.toString form. A null or unparsable value keeps the
     * raw text and leaves any earlier cached date in place.
     */
    fun setReminderDate(reminderDate: String?): SabianQuestionDueDate {
        this.reminderDate = reminderDate
        try {
            reminderDate?.let { d ->
                reminderLocalDate = LocalDate.parse(d)
                this.reminderDate = reminderLocalDate!!.toString()
            } ?: SabianUtilities.WriteLog("Reminder date is empty and cannot be used to get local reminder date")

        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not get local reminder date ${e.message}")
        }
        return this
    }

    fun setDurationDays(durationDays: Int?): SabianQuestionDueDate {
        this.durationDays = durationDays
        return this
    }

    fun setUserID(userID: Long?): SabianQuestionDueDate {
        this.userID = userID
        return this
    }

    fun setQuestionTitle(questionTitle: String?): SabianQuestionDueDate {
        this.questionTitle = questionTitle
        return this
    }

    fun setTelephone(telephone: String?): SabianQuestionDueDate {
        this.telephone = telephone
        return this
    }

    fun setPreviousTelephone(telephone: String?): SabianQuestionDueDate {
        this.previousTelephone = telephone
        return this
    }

    fun setLocation(location: String?): SabianQuestionDueDate {
        this.location = location
        return this
    }

    fun setStatus(status: String?): SabianQuestionDueDate {
        this.status = status
        return this
    }

    fun setHasBeenAssigned(assigned: Boolean) {
        hasBeenAssigned = assigned
    }

    /**
     * The result depends only on assignedUserID and not on the flag set above: null or -1 (the
     * unassigned marker used by toModel) gives false, and any id of 0 or more gives true.
     */
    fun getHasBeenAssigned(): Boolean {
        assignedUserID?.let {
            if (it > -1) return true
        }
        return false
    }

    /**
     * The DBID is not included, so writing these values never changes _id. RespondentID,
     * CompanyID, the assigned user and previousTelephone are also not written. IsFromLocal is
     * stored as 1 or 0.
     */
    fun getInsertUpdateParams(): ContentValues {
        val params = ContentValues()
        params.put("UserID", userID)
        params.put("QuestionID", questionID)
        params.put("RespondentName", respondentName)
        params.put("ReminderDate", reminderDate)
        params.put("ReminderDueDays", durationDays)
        params.put("QuestionName", questionTitle)
        params.put("Telephone", telephone)
        params.put("Location", location)
        params.put("Extras", extras)
        params.put("IsFromLocal", (if (isFromLocal) 1 else 0))
        params.put("SurveyID", surveyID)
        params.put("DoneQuestionIDs", doneSurveyIDs)
        params.put("DealStatus", status)

        return params
    }

    /**
     * Copies the model directly, so reminderDate skips the normalization in setReminderDate and
     * the DBID stays unchanged. A null done list becomes an empty string.
     */
    fun fromModel(model: DueDateModel): SabianQuestionDueDate {
        this.questionID = model.QuestionID
        this.questionTitle = model.QuestionTitle
        this.respondentID = model.RespondentID
        this.respondentName = model.respondentName
        this.reminderDate = model.reminderDate
        this.durationDays = model.durationDays
        this.telephone = model.telephone
        this.location = model.location
        this.status = model.status
        this.companyID = model.companyID
        this.userID = model.userID
        this.extras = model.extras
        this.isFromLocal = model.isFromLocal
        this.doneSurveyIDs = model.doneSurveyIDs ?: ""
        this.doneFollowUpSurveyIDs = model.doneTimeLineQuestions?.toTypedArray()
        this.surveyID = model.surveyID
        this.assignedUserID = model.assignedUserID
        this.previousTelephone = model.previousTelephone
        return this
    }

    /**
     * Null numeric fields become 0, except the assigned user, so a model always carries concrete
     * numbers.
     */
    fun toModel(): DueDateModel {
        val model = DueDateModel()
        model.QuestionID = questionID ?: 0L
        model.QuestionTitle = questionTitle
        model.RespondentID = respondentID ?: 0L
        model.respondentName = respondentName
        model.reminderDate = reminderDate
        model.durationDays = durationDays ?: 0
        model.telephone = telephone
        model.location = location
        model.status = status
        model.companyID = companyID ?: 0L
        model.userID = userID ?: 0L
        model.extras = extras
        model.isFromLocal = isFromLocal
        model.doneSurveyIDs = doneSurveyIDs
        model.doneTimeLineQuestions = doneFollowUpSurveyIDs?.toLongArray()
        model.surveyID = surveyID ?: 0L
        //an unassigned record is marked with -1
        model.assignedUserID = assignedUserID ?: -1L
        model.previousTelephone = previousTelephone
        return model
    }

    /**
     * Without checkIfExists this is a plain insert whose new row id replaces DBID. With it, a row
     * found by DBID is updated, or a USER_ERROR_CODE SabianException is raised when updateIfExists
     * is false. A missing row is inserted. SQL failures are rethrown as DB_ERROR_CODE.
     */
    fun create(checkIfExists: Boolean, updateIfExists: Boolean) {
        initElements()
        try {
            val db = sdb!!.writableDatabase
            if (!checkIfExists) {
                DBID = db.insertOrThrow(
                    "Dev2018_QuestionDueDates",
                    null,
                    getInsertUpdateParams()
                )
            } else {
                // The existence test uses the current DBID, so a negative unsaved id always falls
                // through to insert.
                if (DatabaseUtils.queryNumEntries(
                        db,
                        "Dev2018_QuestionDueDates",
                        "_id=?",
                        arrayOf("" + DBID.toString())
                    ) > 0
                ) {
                    if (updateIfExists) {
                        db.update(
                            "Dev2018_QuestionDueDates",
                            getInsertUpdateParams(),
                            "_id=?",
                            arrayOf("" + DBID.toString())
                        )
                    } else {
                        throw SabianException("Question already exists", SabianException.USER_ERROR_CODE)
                    }
                } else {
                    DBID = db.insertOrThrow(
                        "Dev2018_QuestionDueDates",
                        null,
                        getInsertUpdateParams()
                    )
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            throw SabianException(e.message, SabianException.DB_ERROR_CODE)
        }
    }

    /**
     * Needs a non-null context and surveyID, because it appends the current survey to
     * doneSurveyIDs. With updateToDB it writes only the DoneQuestionIDs column, without an
     * existence check.
     */
    private fun updateDoneFollowUps(updateToDB: Boolean = false) {
        //this is the only method that updates the done follow up surveys for a particular question
        registerCurrentSurveyAsDoneFollowUpSurvey(context!!)
        //update it to the database
        if (updateToDB) {
            update(ContentValues().apply {
                put("DoneQuestionIDs", doneSurveyIDs)
            }, false)
        }
        SabianUtilities.WriteLog("The question time lines have been updated")
    }

    /**
     * Inserts a new client, or merges into the stored one when updateIfCustomerIsFound is set.
     * Otherwise it raises "Records already exist". The done list is updated before each write so
     * that the written values include the current survey.
     */
    fun registerOrUpdate(updateIfCustomerIsFound: Boolean = false) {
        initElements()
        try {
            val db = sdb!!.writableDatabase
            // A negative DBID marks "locate by phone" instead of "locate by row id".
            val doesNotHaveDBID = DBID < 0L
            // The telephone lookup skips null and empty numbers, so a record with no number never
            // matches an existing row here.
            val exists = if (doesNotHaveDBID) {
                DatabaseUtils.queryNumEntries(
                    db,
                    "Dev2018_QuestionDueDates",
                    "Telephone=? AND Telephone IS NOT NULL AND Telephone != ''",
                    arrayOf(getUniqueTelephone())
                ) > 0
            } else {
                DatabaseUtils.queryNumEntries(
                    db,
                    "Dev2018_QuestionDueDates",
                    "_id=?",
                    arrayOf("$DBID")
                ) > 0
            }
            if (exists) {
                SabianUtilities.WriteLog("The registered phone has already been captured $telephone")
                if (updateIfCustomerIsFound) {
                    SabianUtilities.WriteLog("Attempting to update the new customer details with telephone $telephone and done question ids $doneSurveyIDs")
                    // The update path needs a number even when the row is matched by id, because
                    // the change test below compares against it.
                    val telephone = getUniqueTelephone()!!
                    val idToCheck = if (doesNotHaveDBID) {
                        telephone
                    } else {
                        DBID.toString()
                    }
                    val idToCheckInColName = if (doesNotHaveDBID) {
                        "Telephone"
                    } else {
                        "_id"
                    }
                    //we read the existing record
                    val cursor = db.rawQuery(
                        "SELECT _id,DoneQuestionIDs,DealStatus,Location,Telephone FROM Dev2018_QuestionDueDates WHERE $idToCheckInColName = ?",
                        arrayOf(idToCheck)
                    )
                    cursor.moveToFirst()
                    // Adopting the stored row id makes the db.update below target that row even
                    // when the lookup was by telephone.
                    this.DBID =
                        cursor.getLong(cursor.getColumnIndex("_id"))
                    // The stored done list replaces the in-memory one, so the survey appended next
                    // builds on the saved history.
                    this.doneSurveyIDs =
                        cursor.getString(cursor.getColumnIndex("DoneQuestionIDs")) ?: ""
                    // Stored status and location are used only when the new values are blank, so
                    // non-empty new values win.
                    if (SabianUtilities.IsStringEmpty(status)) this.status =
                        cursor.getString(cursor.getColumnIndex("DealStatus"))
                    if (SabianUtilities.IsStringEmpty(location)) this.location =
                        cursor.getString(cursor.getColumnIndex("Location"))
                    val oldTelephone = cursor.getString(cursor.getColumnIndex("Telephone"))
                    // The lookup number differs from telephone only when a non-blank
                    // previousTelephone was set. For example, previous "0700" with telephone
                    // "0711" counts as changed, so "0711" is saved. With no previous number, the
                    // stored number is kept.
                    val hasChangedTelephone = telephone != this.telephone
                    if (!hasChangedTelephone) this.telephone = oldTelephone
                    cursor.close()

                    // Must run before db.update so that getInsertUpdateParams carries the updated
                    // DoneQuestionIDs.
                    updateDoneFollowUps()
                    //we replace the old details with the new details but keep the old survey ids fueled on the customer by the agent
                    //note as much as we provide the db id incase one wants to replace using the db id, the insertupdate ignores the db id
                    db.update(
                        "Dev2018_QuestionDueDates",
                        getInsertUpdateParams(),
                        "_id=?",
                        arrayOf(DBID.toString())
                    )

                    //if the telephone is changed then we have to also update the offline details if already not completed
                    if (hasChangedTelephone) {
                        //if the offline survey exists then change the old telephone to the new telephone
                        updateOfflineFollowUps(
                            oldTelephone,
                            this.telephone!!
                        )
                    }
                } else {
                    throw SabianException(
                        "Records already exist",
                        "The customer with the telephone number has already been captured"
                    )
                }

            } else {
                // For a new client the survey is registered first, then a plain insert assigns the
                // real DBID.
                updateDoneFollowUps()
                create(false, false)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            throw SabianException(e.message, SabianException.DB_ERROR_CODE)
        }
    }

    /**
     * The telephone-only branch runs only when DBID is exactly -1. Any other id asks whether
     * another row holds the same number, which acts as a duplicate check. It uses telephone rather
     * than previousTelephone. SQL errors are logged and give false.
     */
    fun exists(): Boolean {
        val doesNotHaveDBID = DBID == -1L
        initElements()
        var exists = false
        try {
            val db = sdb!!.writableDatabase
            exists = if (doesNotHaveDBID) {
                DatabaseUtils.queryNumEntries(
                    db,
                    "Dev2018_QuestionDueDates",
                    "Telephone=? AND Telephone IS NOT NULL AND Telephone != ''",
                    arrayOf(telephone)
                ) > 0
            } else {
                DatabaseUtils.queryNumEntries(
                    db,
                    "Dev2018_QuestionDueDates",
                    "Telephone=? AND _id != ? AND Telephone IS NOT NULL",
                    arrayOf(telephone, DBID.toString())
                ) > 0
            }
        } catch (e: SQLException) {
            SabianUtilities.WriteLog("DueDateError ${e.message}")
            e.printStackTrace()
        }
        return exists
    }

    /**
     * Reads the queued "ToyotaFollowUpAction" offline entries, moves each entry whose client
     * number equals oldTelephone to newTelephone, and saves the queue back. It does nothing beyond
     * logging when the queue is absent or has no match.
     */
    private fun updateOfflineFollowUps(oldTelephone: String, newTelephone: String) {
        //TODO put the company into consideration
        DrarifenOfflineHelper.getOfflineActionData(
            "ToyotaFollowUpAction",
            Array<QuestionFollowUp>::class.java
        )?.let { followUps ->
            //TODO remember the telephone number might not have be the same so maybe we filter not based on telephone but on the latest survey id
            val matchingFollowUps =
                followUps.filter { followUp -> followUp.client?.telephone == oldTelephone }
            if (matchingFollowUps.isEmpty()) {
                SabianUtilities.WriteLog("TY No copy of offline follow up found for telephone $telephone")
                return
            }
            matchingFollowUps.forEach { f ->
                f.client.telephone = newTelephone
            }
            val newFollowUps =
                followUps.toMutableList().apply {
                    // Removal uses identity, so only the edited objects are taken out. They are
                    // then appended, which moves them to the end of the queue.
                    removeAll { f -> matchingFollowUps.any { m -> m === f } }
                    addAll(matchingFollowUps)
                }.toTypedArray()
            SabianUtilities.WriteLog("TY The new follow ups are ${SabianUtilities.GetStandardGson().toJson(newFollowUps)}")
            DrarifenOfflineHelper.updateOfflineAction(
                context,
                "ToyotaFollowUpAction",
                newFollowUps
            )
        } ?: SabianUtilities.WriteLog("TY No offline follow up found for telephone ${this.telephone}")

    }

    @JvmOverloads
    fun update(values: ContentValues? = null, checkIfExists: Boolean = true) {
        val db = sdb!!.writableDatabase
        try {
            if (checkIfExists) {
                if (DatabaseUtils.queryNumEntries(
                        db,
                        "Dev2018_QuestionDueDates",
                        "_id=?",
                        arrayOf("" + DBID.toString())
                    ) <= 0
                ) {
                    throw SabianException("Question does not exist", SabianException.USER_ERROR_CODE)
                }
            }

            db.update(
                "Dev2018_QuestionDueDates",
                values ?: getInsertUpdateParams(),
                "_id=?",
                arrayOf("" + DBID.toString())
            )
        } catch (e: SQLException) {
            e.printStackTrace()
            throw SabianException(e.message, SabianException.DB_ERROR_CODE)
        }
    }

    /**
     * Loads this record by DBID into the current fields. It raises USER_ERROR_CODE when no such
     * row exists, and the cursor is closed even if reading fails.
     */
    fun getDetails() {
        val db = sdb!!.writableDatabase
        if (DatabaseUtils.queryNumEntries(
                db,
                "Dev2018_QuestionDueDates",
                "_id=?",
                arrayOf("" + DBID.toString())
            ) > 0
        ) {
            val cursor =
                db.rawQuery(
                    "select * from Dev2018_QuestionDueDates where _id=?",
                    arrayOf("" + DBID.toString())
                )
            try {
                cursor.moveToFirst()
                getDetails(cursor)
            } finally {
                cursor.close()
            }
        } else {
            throw SabianException("Question due date does not exist with db id $DBID", SabianException.USER_ERROR_CODE)
        }
    }

    /**
     * The cursor must already be on a row holding every named column. RespondentID, CompanyID, the
     * assigned user and previousTelephone are not read from it.
     */
    fun getDetails(cursor: Cursor) {
        this.DBID = cursor.getLong(cursor.getColumnIndex("_id"))
        this.questionID = cursor.getLong(cursor.getColumnIndex("QuestionID"))
        this.respondentName =
            cursor.getString(cursor.getColumnIndex("RespondentName"))
        this.reminderDate = cursor.getString(cursor.getColumnIndex("ReminderDate"))
        this.durationDays = cursor.getInt(cursor.getColumnIndex("ReminderDueDays"))
        this.userID = cursor.getLong(cursor.getColumnIndex("UserID"))
        this.questionTitle =
            cursor.getString(cursor.getColumnIndex("QuestionName"))
        this.telephone = cursor.getString(cursor.getColumnIndex("Telephone"))
        this.location =
            cursor.getString(cursor.getColumnIndex("Location"))
        this.extras = cursor.getString(cursor.getColumnIndex("Extras"))
        this.isFromLocal =
            cursor.getInt(cursor.getColumnIndex("IsFromLocal")) == 1
        this.surveyID =
            cursor.getLong(cursor.getColumnIndex("SurveyID"))
        this.doneSurveyIDs =
            cursor.getString(cursor.getColumnIndex("DoneQuestionIDs")) ?: ""
        this.status =
            cursor.getString(cursor.getColumnIndex("DealStatus"))
        // Re-parses the loaded DoneQuestionIDs JSON so that the id array matches the row.
        getDoneFollowUpSurveys()
    }

    /**
     * Rebuilds the id array from doneSurveyIDs and returns null when the text is empty or fails to
     * parse. A successful parse is sorted descending, so "[3,10,7]" becomes [10,7,3].
     */
    private fun getDoneFollowUpSurveys(): Array<Long>? {
        doneFollowUpSurveyIDs = null
        if (SabianUtilities.IsStringEmpty(doneSurveyIDs))
            return doneFollowUpSurveyIDs
        try {
            doneFollowUpSurveyIDs = Gson().fromJson(doneSurveyIDs, Array<Long>::class.java)
            doneFollowUpSurveyIDs!!.sortDescending()
            SabianUtilities.WriteLog("TY : The done timeline survey ids are ${doneFollowUpSurveyIDs?.size}")
            return doneFollowUpSurveyIDs
        } catch (e: Exception) {
            e.printStackTrace()
            return doneFollowUpSurveyIDs
        }
    }

    /**
     * Requires surveyID to be set and registers it as done for this client.
     */
    fun registerCurrentSurveyAsDoneFollowUpSurvey(context: Context) {
        addDoneFollowUpSurvey(context, surveyID!!)
    }

    /**
     * Re-parses first so that the array reflects the current JSON. When the done count has reached
     * the number of surveys that need follow-ups, the list restarts empty. For example, with 3
     * such surveys and [9,8,7] done, adding 9 gives [9]. Otherwise a new id is appended after the
     * sorted ones, so [10,7,3] plus 5 gives [10,7,3,5], and a duplicate leaves the list as it was.
     * The result is written back to doneSurveyIDs as JSON.
     */
    fun addDoneFollowUpSurvey(context: Context, surveyID: Long) {

        //update the old ones that were registered
        getDoneFollowUpSurveys()

        doneFollowUpSurveyIDs?.let { currentIDs ->
            val totalFollowUpSurveys = Toyota.Surveys.getSurveysThatRequireFollowUps(context)
            if (currentIDs.size >= totalFollowUpSurveys.size) {
                doneFollowUpSurveyIDs = arrayOf()
                SabianUtilities.WriteLog("TY : The done surveys have reached the maximum. Will need to refresh the done surveys")
            }
            if (!doneFollowUpSurveyIDs!!.contains(surveyID)) {
                doneFollowUpSurveyIDs = doneFollowUpSurveyIDs!!.toMutableList().apply {
                    add(surveyID)
                }.toTypedArray()
                SabianUtilities.WriteLog("TY : Added done follow up survey id for the client with survey $surveyID. New list is ${SabianUtilities.GetStandardGson().toJson(doneFollowUpSurveyIDs)}")
            } else {
                SabianUtilities.WriteLog("TY : The follow up survey id for the client with survey $surveyID already existed")
            }
        } ?: run {
            doneFollowUpSurveyIDs = arrayOf(surveyID)
        }
        //update the done surveys
        doneSurveyIDs =
            SabianUtilities.GetStandardGson().toJson(doneFollowUpSurveyIDs)
        SabianUtilities.WriteLog("TY : New done list is $doneSurveyIDs")
    }

    private fun initElements() {
        sdb = DrarifenDatabase.getInstance(context)
    }

    /**
     * Parses lazily and caches only on success. A failed parse logs and returns null, and the next
     * call tries again.
     */
    fun getReminderLocalDate(): LocalDate? {
        if (reminderLocalDate == null) {
            reminderDate?.let { d ->
                try {
                    reminderLocalDate = LocalDate.parse(d)
                } catch (e: Exception) {
                    SabianUtilities.WriteLog("TY : The date cannot be converted ${e.message}")
                    e.printStackTrace()
                }
            }
        }
        return reminderLocalDate
    }

    private fun getReminderLocalDateStart(): LocalDate? {
        // Finds the start of the due window by subtracting durationDays, which must not be null.
        // For example, a reminder with durationDays 7 gives the date seven days earlier.
        return getReminderLocalDate()?.minusDays(durationDays!!)
    }

    override fun getContactName(): String = respondentName ?: "Unknown"

    override fun getContactTelephone(): String? = telephone

    /**
     * The greeting adds the respondent name when one is set, otherwise it reads "Hello there".
     */
    override fun getContactMessageText(): String = respondentName?.let { "Hello there $it" } ?: "Hello there"

    override fun getContactDescription(): String =
        "Location : ${if (SabianUtilities.IsStringEmpty(location)) "Unknown" else location}"

    override fun toString(): String {
        return "SabianQuestionDueDate(context=$context, QuestionID=$questionID, QuestionTitle=$questionTitle, RespondentID=$respondentID, respondentName=$respondentName, reminderDate=$reminderDate, durationDays=$durationDays, telephone=$telephone, location=$location, status=$status, companyID=$companyID, userID=$userID, extras=$extras, isFromLocal=$isFromLocal, doneSurveyIDs='$doneSurveyIDs', doneTimeLineQuestions=${doneFollowUpSurveyIDs?.contentToString()}, sdb=$sdb, DBID=$DBID, reminderLocalDate=$reminderLocalDate, surveyID=$surveyID)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Records are equal only when they are of the same class and share a DBID, whatever their
        // other fields.
        if (javaClass != other?.javaClass) return false

        other as SabianQuestionDueDate

        return DBID == other.DBID
    }

    override fun hashCode(): Int {
        // Hashes only DBID to stay consistent with equals.
        return DBID.hashCode()
    }


    /**
     * Lists the deal stages with their display names. The status field itself is a free string
     * stored in DealStatus.
     */
    enum class STATUS(val statusName: String) {
        COLD("Cold"), WARM("Warm"), HOT("Hot"), WON("Won"), LOST("Lost")
    }

}
