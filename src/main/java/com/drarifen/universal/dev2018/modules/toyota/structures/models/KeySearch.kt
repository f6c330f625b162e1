package com.drarifen.universal.dev2018.modules.toyota.structures.models

/**
 * Words that find Toyota surveys by name and their questions by title; a missing list falls back
 * to the defaults in Toyota.Surveys.
 */
class KeySearch {
    /**
     * A list absent from the download stays null, which triggers the fallback to the defaults.
     */
    var registrationSurvey: Array<String>? = null
    var followUpSurvey: Array<String>? = null
    var telephone: Array<String>? = null
    var remarks: Array<String>? = null
    var region: Array<String>? = null
    var status: Array<String>? = null
}
