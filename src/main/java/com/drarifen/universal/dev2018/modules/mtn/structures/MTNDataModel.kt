package com.drarifen.universal.dev2018.modules.mtn.structures

/**
 * The MTN part of the data download response.
 */
class MTNDataModel {
    /**
     * Each part stays null when the response lacks that key.
     */
    var keySearches: QuestionKeySearch? = null
    var retailSurveyIDs: Array<Long>? = null
    var mustFillQuestions: Array<String>? = null
    var mtnSettings: MTNSettings? = null
    var customers: Array<MTNCustomer>? = null
}
