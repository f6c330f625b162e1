package com.drarifen.universal.dev2018.modules.supervisor.structures

import com.drarifen.universal.dev2018.structures.SabianEmployee

/**
 * The supervisor part of the data download response.
 */
class SupervisorDataModel {
    var keySearches: QuestionKeySearch? = null
    var data: Data? = null

    /**
     * Mirrors the JSON nesting data.employees.
     */
    class Data {
        var employees: Array<SabianEmployee>? = null
    }
}
