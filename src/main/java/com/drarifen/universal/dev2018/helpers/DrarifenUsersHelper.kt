/*
 * Keeps a process-wide cache of SabianUser rows from the Dev2018_Users table and writes new users
 * into that table. init must run first to store the Context, because both getUsers and addUsers
 * read the lateinit field. getUsers fills the cache once and returns it until a refresh is asked
 * for. addUsers inserts users inside a transaction; when refreshing, it first wipes the table and
 * the cache, so later getUsers calls return the cache it rebuilt.
 */
package com.drarifen.universal.dev2018.helpers

import android.content.Context

import com.drarifen.universal.dev2018.database.DrarifenDBHelper
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlin.jvm.JvmStatic

class DrarifenUsersHelper {

    companion object {

        private lateinit var context: Context
        /**
         * Null means not loaded. Both methods replace or append to this same list, and getUsers
         * hands callers this instance itself.
         */
        private var users: ArrayList<SabianUser>? = null

        @JvmStatic
        fun init(context: Context) {
            this.context = context
        }

        @JvmStatic
        fun getUsers(includeCurrentUser: Boolean = false, refresh: Boolean = false): ArrayList<SabianUser> {

            // Once the cache is set it is returned as is, whatever includeCurrentUser is, so
            // asking for a different filter needs refresh = true.
            if (refresh) {
                users = null
            }

            if (users != null) {
                return users!!
            }

            users = ArrayList<SabianUser>()

            DrarifenDBHelper.init(context)

            val SQL = DrarifenDBHelper.getSdb().writableDatabase

            var query = "select * from Dev2018_Users"
            val args = ArrayList<String>()

            // The current user is filtered in SQL by UserID. When no one is signed in, the query
            // gets no WHERE clause and no arguments.
            if (!includeCurrentUser) {
                //Dont pick the current user
                DrarifenHelper.initPreferences(context)
                val currentUser = DrarifenHelper.getCurrentUser()
                if (currentUser != null) {
                    args.add(currentUser.userID.toString())
                    query += " WHERE UserID != ?"
                }
            }

            query += " ORDER BY _id DESC"

            // rawQuery gets null instead of an empty array when the query has no placeholder.
            val argsPass = if (args.isNotEmpty()) args.toTypedArray() else null
            val cursor = SQL.rawQuery(query, argsPass)
            while (cursor.moveToNext()) {
                val user = SabianUser()
                user.getDetails(cursor)
                users!!.add(user)
            }
            cursor.close()

            return users!!
        }

        @JvmStatic
        fun addUsers(users: ArrayList<SabianUser>, refresh: Boolean = true, includeCurrentUser: Boolean = false): Boolean {

            DrarifenDBHelper.init(context)
            if (users.isEmpty()) {
                SabianUtilities.WriteLog("AUH: No user found for adding")
                return false
            }

            val SQL = DrarifenDBHelper.getSdb().writableDatabase

            var success = false

            SQL.beginTransaction()
            try {
                // With refresh, every row except the signed-in user's is deleted, or all rows if
                // includeCurrentUser is set or nobody is signed in. The cache then restarts empty,
                // so every passed user counts as new below.
                if (refresh) {
                    val args = ArrayList<String>()
                    var where: String? = null

                    if (!includeCurrentUser) {
                        //Do not include current loggedin user
                        //Leave him be
                        DrarifenHelper.initPreferences(context)
                        val currentUser = DrarifenHelper.getCurrentUser()
                        if (currentUser != null) {
                            where = "UserID != ?"
                            args.add(currentUser.userID.toString())
                        }
                    }

                    val argsPass = if (args.isNotEmpty()) args.toTypedArray() else null
                    SQL.delete("Dev2018_Users", where, argsPass)

                    this.users = ArrayList<SabianUser>()

                }

                val existingUsers = this.users ?: ArrayList<SabianUser>()
                val newUsers = ArrayList<SabianUser>()
                // A user equal to a cached one, by SabianUser equality, only replaces it in memory
                // and is not written to the table; the rest are inserted. With no cache, or an
                // empty one, all passed users are inserted.
                if (existingUsers.isNotEmpty()) {
                    for (user in users) {
                        val idx = existingUsers.indexOf(user)
                        if (idx <= -1) {
                            newUsers.add(user)
                        } else {
                            existingUsers[idx] = user
                        }
                    }
                } else {
                    newUsers.addAll(users)
                }

                for (user in newUsers) {
                    SQL.insert(
                        "Dev2018_Users", null,
                        user.getInsertUpdateParams()
                    )
                }
                // When the cache was never loaded this does nothing, and getUsers reads the table
                // later.
                this.users?.addAll(newUsers)

                SQL.setTransactionSuccessful()
                success = true
            } catch (e: Exception) {
                SabianUtilities.WriteLog("AUH : Failed to create users " + e.message)
                e.printStackTrace()
            } finally {
                SQL.endTransaction()
            }

            return success

        }

    }

}
