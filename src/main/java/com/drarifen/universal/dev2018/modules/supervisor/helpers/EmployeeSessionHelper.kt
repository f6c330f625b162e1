/*
 * Keeps, in companion state shared across the process, the employee the current survey is filled
 * for. It stays null until setCurrentEmployee is called, and each later call replaces it.
 */
package com.drarifen.universal.dev2018.modules.supervisor.helpers

import android.content.Context
import com.drarifen.universal.dev2018.structures.SabianEmployee

/**
 * Holds, in memory, the employee on whose behalf the current survey is filled.
 */
class EmployeeSessionHelper {
    companion object {
        private var context: Context? = null
        private var currentEmployee: SabianEmployee? = null

        @JvmStatic
        fun init(context: Context) {
            // Keeps the application context when there is one, so no activity is held in static
            // state.
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun getCurrentEmployee(): SabianEmployee? = currentEmployee

        @JvmStatic
        fun setCurrentEmployee(employee: SabianEmployee) {
            currentEmployee = employee
        }
    }
}
