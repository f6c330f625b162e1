/*
 * Stores and reads reminder rows in the Dev2018_QuestionReminders table for a question due date,
 * through a database helper that initElements fetches at construction and again in create. The
 * public fields mirror the table's columns: getInsertUpdateParams turns them into ContentValues
 * for writes, and getDetails fills them back from a row joined with Dev2018_QuestionDueDates, also
 * loading a SabianQuestionDueDate. storeDueDateReminders first clears a due date's rows. It then
 * calls addReminder once per upcoming day, and each call overwrites this object's dueDateID,
 * reminderDate, nextReminderDate and DBID. create, update, getDetails and delete key on _id, so
 * DBID must be set before calling them.
 */
package com.drarifen.universal.dev2018.modules.toyota.structures

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException

import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import org.joda.time.LocalDate

/**
 * Question reminder for a question due date.
 */
class SabianQuestionReminder(context: Context) {
    /**
     * The row's _id, which create, update, getDetails and delete match on; addReminder sets it
     * from the inserted row.
     */
    var DBID:Long = 0
    var dueDate: SabianQuestionDueDate?=null
    var dueDateID:Long = 0
    var reminderDate:String? = null
    var nextReminderDate:String? = null
    /**
     * Written by getInsertUpdateParams but never put by addReminder, so rows made there take the
     * table's default for ReminderCount.
     */
    var reminderCount:Int? = 0
    @Transient private var reminderDateTime: LocalDate? = null
    @Transient private var nextReminderDateTime: LocalDate? = null

    @Transient private var sdb: DrarifenDatabase? = null
    @Transient private var context: Context? = context
    /**
     * DBID is not included, so the table assigns _id on insert and an update never changes it.
     */
    fun getInsertUpdateParams(): ContentValues {
        val values = ContentValues()
        values.put("ReminderDate", this.reminderDate)
        values.put("DueDateID", this.dueDateID)
        values.put("NextReminderDate", this.nextReminderDate)
        values.put("ReminderCount", this.reminderCount)
        return values
    }

    /**
     * Sets sdb before any method runs; every method reaches the database only through sdb.
     */
    init {
            // database connection
            initElements()
        }
    /**
     * Setters return this for chaining, e.g.
     * reminder.setDueDateID(5).setReminderDate(d).create(false, false).
     */
    fun setDueDateID(dueDateID:Long):SabianQuestionReminder{
        this.dueDateID = dueDateID
        return this}
    fun setReminderDate(reminderDate:String):SabianQuestionReminder{
        this.reminderDate = reminderDate
        return this}
    fun setNextReminderDate(nextReminderDate:String):SabianQuestionReminder{
        this.nextReminderDate = nextReminderDate
        return this}

    /**
     * Creates a reminder
     * @param checkIfExists - Checks if the _id already exists - if so, rejects the insertion
     * @param updateIfExists - Updates the record if it exists
     */
    fun create(checkIfExists:Boolean,updateIfExists:Boolean){
        initElements()
        try {
         val db = sdb?.writableDatabase
            // With checkIfExists false this always inserts, and a clashing insert throws
            // SQLException, which the catch turns into a DB_ERROR_CODE SabianException.
            if (checkIfExists){
                if (DatabaseUtils.queryNumEntries(db, "Dev2018_QuestionReminders", "_id=?", arrayOf("" + DBID.toString())) > 0) {
                    if (updateIfExists){
                        db?.update("Dev2018_QuestionReminders", getInsertUpdateParams(), "_id=?", arrayOf("" + DBID.toString()))
                        return}
                    else
                        throw SabianException("Question already exists", SabianException.USER_ERROR_CODE)}
                }
            // The new row id is discarded, so DBID keeps its old value here, unlike in
            // addReminder.
            db?.insertOrThrow("Dev2018_QuestionReminders", null, getInsertUpdateParams())
        }
        catch(se: SQLException) {
            se.printStackTrace()
            throw SabianException(se.message, SabianException.DB_ERROR_CODE)
        }
    }
    /**
     * Updates a question reminder
     * @param values - Optional Values to be updated (default = getInsertUpdateParams())
     */
    fun update(values:ContentValues? = null){
        // Passing a partial ContentValues changes only those columns; null falls back to every
        // field from getInsertUpdateParams.
        val db = sdb?.writableDatabase
        try {
            val c = DatabaseUtils.queryNumEntries(db, "Dev2018_QuestionReminders", "_id=?", arrayOf("" + DBID.toString()))

            if (c > 0) {
                // updates only if it's existing
                db?.update("Dev2018_QuestionReminders", values?:getInsertUpdateParams(), "_id=?", arrayOf(DBID.toString()))
            }
            else
                throw SabianException("Question does not exist", SabianException.USER_ERROR_CODE)
        }
        catch(se: SQLException) {
            se.printStackTrace()
            throw SabianException(se.message, SabianException.DB_ERROR_CODE)
        }
    }

    /**
     * Retrieve question reminder details based on ID
     */
    fun getDetails(){
        val db = sdb?.writableDatabase
        val c = DatabaseUtils.queryNumEntries(db, "Dev2018_QuestionReminders", "_id=?", arrayOf("" + DBID.toString()))
        var cr: Cursor? = null

        // Counting first turns a missing row into a USER_ERROR_CODE exception, which is also why
        // moveToFirst's result can go unchecked below.
        if (c <= 0)
            throw SabianException("Question does not exist", SabianException.USER_ERROR_CODE)
        val args = arrayOf<String>(DBID.toString())
        // Both tables have ReminderDate and _id columns, so the reminder's own date is selected
        // again under the alias QrReminderDate.
        cr = db?.rawQuery("select qr.*, qr.ReminderDate as QrReminderDate, qd.QuestionName,qd.RespondentName,qd.ReminderDueDays,qd.QuestionID,qd.ReminderDate,qd.Extras," +
                "qd.SurveyID,qd.DoneQuestionIDs,qd._id,qd.Telephone,qd.Location,qd.IsFromLocal,qd.UserID,qd.DealStatus" +
                " from Dev2018_QuestionReminders qr inner join Dev2018_QuestionDueDates qd on qr.DueDateID = qd._id " +
                " where qr._id=?", args)
        cr?.moveToFirst()
        // getDetails(cr) reads DBID and reminderDate from column names the joined tables share, so
        // afterwards DBID is restored from the saved id and reminderDate from the alias.
        val id = DBID
        getDetails(cr)
        DBID = id
        reminderDate = cr?.getString(cr.getColumnIndex("QrReminderDate"))
    }
    /**
     * Retrieve question reminder details based on a cursor (normally based on joined record)
     */
    fun getDetails(cr:  Cursor?){
        // Reads the row the cursor already points at; positioning it is the caller's job, and a
        // null cursor ends in a NullPointerException at the !! on the next line.
        nextReminderDate = cr?.getString(cr.getColumnIndex("NextReminderDate"))
        dueDateID = cr?.getLong(cr.getColumnIndex("DueDateID"))!!
        reminderDate = cr?.getString(cr.getColumnIndex("ReminderDate"))
        reminderCount = cr?.getInt(cr.getColumnIndex("ReminderCount"))
        DBID = cr?.getLong(cr.getColumnIndex("_id"))!!
        // The due date is read from the same cursor row, so the cursor must carry the due-date
        // columns as well as the reminder's.
        val dd = SabianQuestionDueDate(context!!)
        dueDate = dd
        dd.getDetails(cr)
    }

    /**
     * Deletes a question reminder
     */
    fun delete(){
            val db = sdb?.writableDatabase
            db?.let {
                try {
                    // No existence check: an unknown DBID deletes nothing and raises no error.
                    db.delete("Dev2018_QuestionReminders", "_id=?", arrayOf(DBID.toString()))
                }
                catch(se: SQLException) {
                    se.printStackTrace()
                    throw SabianException(se.message, SabianException.DB_ERROR_CODE)
                }
            }
    }

    /**
     * Add reminders into queue
     * @param dueDate - Due date of question to be reminded of
     * @param nextDate - Next date to send reminder
     * @param updateIfExists - Update the existing reminder of the due date (default = false)
     */
    fun addReminder(dueDate:SabianQuestionDueDate,nextDate:String?,updateIfExists:Boolean = false){
        try {
            val db = sdb?.writableDatabase
            // Matches on DueDateID, not _id, so the update below changes every reminder row of
            // that due date.
            val c = DatabaseUtils.queryNumEntries(db, "Dev2018_QuestionReminders", "DueDateID=?", arrayOf("" + dueDate.DBID.toString()))
            val values = ContentValues()
            dueDateID = dueDate.DBID
            values.put("DueDateID", dueDateID)
            // A due date without a reminder date stores an empty string rather than null.
            reminderDate = dueDate.getReminderLocalDate()?.toString()?:""
            values.put("ReminderDate", reminderDate)
            // With a null nextDate the column is left out: the table default applies on insert,
            // the row keeps its value on update, and the field keeps its previous value.
            if (nextDate !=  null){
                nextReminderDate= nextDate
                values.put("NextReminderDate",nextDate)
            }

            // Only an existing row plus updateIfExists true leads to an update, which leaves DBID
            // unchanged; every other case inserts and sets DBID to the new row id.
            if ( c > 0 && updateIfExists == true){
                db?.update("Dev2018_QuestionReminders",values,"DueDateID=?", arrayOf("" + dueDate.DBID.toString()))
            }
            else
                DBID = db?.insertOrThrow("Dev2018_QuestionReminders",null,values)!!


        }
        catch(se: SQLException) {
            SabianUtilities.WriteLog("Could not store reminder ${se.message}")
            se.printStackTrace()
            throw SabianException(se.message, SabianException.DB_ERROR_CODE)
        }

    }

    private fun initElements() {
        sdb = DrarifenDatabase.getInstance(context)
    }

    fun getReminderDateTime():LocalDate?{
        if (SabianUtilities.IsStringEmpty(reminderDate))
            return null

        // LocalDate.parse expects ISO yyyy-MM-dd text, which is what LocalDate.toString writes in
        // addReminder; other text throws IllegalArgumentException.
        val date = LocalDate.parse(reminderDate)
        reminderDateTime = date
        return reminderDateTime
    }

    fun getNextReminderDateTime():LocalDate?{
        if (SabianUtilities.IsStringEmpty(nextReminderDate))
            return null

        val date = LocalDate.parse(nextReminderDate)
        nextReminderDateTime = date
        return nextReminderDateTime
    }

    /**
     * Stores a reminder for each day of the due date's duration, counting back from its reminder date,
     * skipping days already past
     * @param dueDate - Due date object to derive dates from
     */
    fun storeDueDateReminders(dueDate: SabianQuestionDueDate) {
        // Example: durationDays 3 and r equal to tomorrow give candidates r, r-1, r-2 and r-3 from
        // the inclusive loop; only tomorrow and today pass the check, so two rows are inserted.
        val r = dueDate.getReminderLocalDate()
        val today = LocalDate.now()
        if (r == null){
            SabianUtilities.WriteLog("Could not add to reminder queue since local date is empty")
            return
        }

        // The due date's earlier reminders are replaced by these.
        sdb?.writableDatabase?.delete("Dev2018_QuestionReminders", "DueDateID=?", arrayOf(dueDate.DBID.toString()))
        // A null durationDays throws here, after the delete has already run; a negative value
        // makes the range empty, so no rows are added.
        dueDate.durationDays!!.let {
            for (x in 0..it){
                val nextDate = r.minusDays(x)
                if (nextDate.isAfter(today) || nextDate == today){
                    // Reusing this means the fields end up describing the last row inserted, which
                    // is the earliest date not before today, since the dates move backwards as x
                    // grows.
                    val sqReminder = this
                    // Each date gets a row of its own.
                    sqReminder.addReminder(dueDate,nextDate.toString(),false)
                }
            }
        }

    }



}
