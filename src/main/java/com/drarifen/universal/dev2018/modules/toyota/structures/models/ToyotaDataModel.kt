package com.drarifen.universal.dev2018.modules.toyota.structures.models

import com.drarifen.universal.dev2018.structures.SabianUser

/**
 * The Toyota part of the data download response.
 */
class ToyotaDataModel {
    /**
     * Every field is nullable: keys missing from the download stay null, and readers must check
     * for that.
     */
    var keySearch: KeySearch? = null
    var followUpSurveys: Array<Long>? = null
    var assignmentSurveys: Array<Long>? = null
    var clients: Array<DueDateModel>? = null
    var users: Array<SabianUser>? = null
}
