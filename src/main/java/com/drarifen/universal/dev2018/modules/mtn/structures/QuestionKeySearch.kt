package com.drarifen.universal.dev2018.modules.mtn.structures

/**
 * Words that find, by title, the retail survey question of each customer field.
 */
class QuestionKeySearch {
    /**
     * Each list starts empty, so a key missing from the JSON leaves an empty list rather than
     * null.
     */
    var registrationStatus: Array<String> = arrayOf()
    var retailerName: Array<String> = arrayOf()
    var businessName: Array<String> = arrayOf()
    var businessType: Array<String> = arrayOf()
    var address: Array<String> = arrayOf()
    var town: Array<String> = arrayOf()
    var contacts: Array<String> = arrayOf()
    var topit: Array<String> = arrayOf()
    var momo: Array<String> = arrayOf()
    var deviceTag: Array<String> = arrayOf()
    var existingPhoneNumber: Array<String> = arrayOf()
}
