package com.drarifen.universal.dev2018.modules.toyota.structures.models

import com.drarifen.universal.dev2018.structures.SabianBase
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.annotations.SerializedName

/**
 * A Toyota client (a due-date record) as it travels as JSON: in the data download, as the
 * ToyotaClient submission param and as the offline action FollowUpClient. The keys are those of
 * SyncJsonReminders, and the table's column names where SyncJsonReminders has none.
 */
class DueDateModel : SabianBase() {
    /**
     * Fields without SerializedName use their own names as JSON keys.
     */
    var QuestionID: Long = 0
    var QuestionTitle: String? = null
    var RespondentID: Long = 0
    @SerializedName("RespondentName") var respondentName: String? = null
    @SerializedName("ReminderDate") var reminderDate: String? = null
    @SerializedName("ReminderDueDays") var durationDays: Int = 0
    @SerializedName("Telephone") var telephone: String? = null
    @SerializedName("Location") var location: String? = null
    @SerializedName("DealStatus") var status: String? = null
    @SerializedName("Extras") var extras: String? = null
    @SerializedName("CompanyID") var companyID: Long = 0
    @SerializedName("UserID") var userID: Long = 0
    /**
     * Starts true, and is only false when the JSON sets it.
     */
    @SerializedName("IsFromLocal") var isFromLocal: Boolean = true
    /**
     * The done survey IDs are held as one string, not as a list.
     */
    @SerializedName("DoneQuestionIDs") var doneSurveyIDs: String? = null
    var doneTimeLineQuestions: LongArray? = null
    @SerializedName("SurveyID") var surveyID: Long? = null
    /**
     * Starts at -1, not 0, when no user is assigned.
     */
    var assignedUserID: Long = -1
    var previousTelephone: String? = null

    /**
     * Keys follow the SerializedName annotations above.
     */
    fun toJson(): String = SabianUtilities.GetStandardGson().toJson(this)
}
