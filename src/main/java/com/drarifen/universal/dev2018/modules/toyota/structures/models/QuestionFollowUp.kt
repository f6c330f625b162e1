package com.drarifen.universal.dev2018.modules.toyota.structures.models

import com.drarifen.universal.dev2018.structures.SabianBase
import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * One follow-up of a Toyota client: a follow-up survey, a call or a text ("followUp", "call",
 * "text"). Sent as ToyotaFollowUp or followUps, and queued as the offline action
 * ToyotaFollowUpAction.
 */
class QuestionFollowUp : SabianBase() {
    /**
     * Starts as an empty DueDateModel, so it is never null before a client is set. It is
     * serialized nested.
     */
    var client: DueDateModel = DueDateModel()
    var remarks: String? = null
    var date: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * One of "followUp", "call" or "text", defaulting to a follow-up survey.
     */
    var type: String = "followUp"
    var userID: Long = 0
    var companyID: Long = 0

    fun toJson(): String = SabianUtilities.GetStandardGson().toJson(this)
}
