package com.drarifen.universal.dev2018.modules.supervisor.structures

/**
 * Words that find the employee question of a survey, by its title.
 */
class QuestionKeySearch {
    /**
     * Falls back to the single word "employee". Every instance starts with the same shared array.
     */
    var employee: Array<String> = DEFAULT_EMPLOYEE_KEY_SEARCHES

    companion object {
        @JvmField
        val DEFAULT_EMPLOYEE_KEY_SEARCHES = arrayOf("employee")
    }
}
