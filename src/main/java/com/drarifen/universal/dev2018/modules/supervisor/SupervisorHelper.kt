/*
 * Stores the supervisor's employee list in the local SQLite table Dev2021_Employees and reads it
 * back. init must be called first, since both methods pass the lateinit context to
 * NortatraSystem.init. createEmployees replaces the whole table and keeps an in-memory copy with
 * the assigned row ids, while getEmployees always reads from the table.
 */
package com.drarifen.universal.dev2018.modules.supervisor

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.structures.SabianEmployee

class SupervisorHelper {

    companion object {

        private lateinit var context: Context

        @JvmStatic
        private var employees: ArrayList<SabianEmployee>? = null

        fun init(context: Context) {
            SupervisorHelper.context = context
        }

        @JvmStatic
        fun createEmployees(employees: ArrayList<SabianEmployee>?) {
            NortatraSystem.init(SupervisorHelper.context)
            val sdb = NortatraSystem.getSdb()
            val sdbWriter: SQLiteDatabase = sdb.writableDatabase
            // Deletes every row first, so the table holds only the given list; a null list leaves
            // it empty.
            sdbWriter.delete("Dev2021_Employees", null, null)
            SupervisorHelper.employees = ArrayList()
            if (employees != null)
                for (employee in employees) {
                    // insert returns the new row id, or -1 if the insert fails, and that value is
                    // kept as the employee's DBID.
                    employee.DBID = sdbWriter.insert(
                            "Dev2021_Employees",
                            null,
                            employee.getInsertUpdateParams()
                    )
                    SupervisorHelper.employees?.add(employee)
                }
        }

        @JvmStatic
        fun getEmployees(): ArrayList<SabianEmployee> {
            val employees = ArrayList<SabianEmployee>()
            NortatraSystem.init(SupervisorHelper.context)
            val sdb = NortatraSystem.getSdb()
            val sdbWriter: SQLiteDatabase = sdb.writableDatabase
            // Sorted by _id descending, so the most recently inserted employee comes first.
            val cursor = sdbWriter.rawQuery("SELECT * FROM Dev2021_Employees ORDER BY _id DESC", null)
            while (cursor.moveToNext()) {
                val employee = SabianEmployee()
                employee.getDetails(cursor)
                employees.add(employee)
            }
            // Closing the cursor releases it once all rows have been copied into the list.
            cursor.close()
            return employees
        }
    }
}
