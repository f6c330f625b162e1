/*
 * Holds the customers table name and a schema step that creates that table, then writes a success
 * line to the log.
 */
package com.drarifen.universal.dev2018.modules.mtn.database

import android.database.sqlite.SQLiteDatabase

import com.drarifen.universal.dev2018.database.DrarifenDBHelper
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class MTNDatabaseHelper {
    companion object {
        @JvmStatic
        fun phoebeV9Upgrade(sql: SQLiteDatabase, isUpgrade: Boolean){
            // IF NOT EXISTS lets this statement run on a database that already has the table
            // without error or loss of rows.
            DrarifenDBHelper.executeTableQuery(sql,
                "CREATE TABLE IF NOT EXISTS ${MTNDatabaseHelper.TB_CUSTOMERS} (_id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID INTEGER,SurveyID INTEGER,RespondentID INTEGER,Names TEXT,BusinessName TEXT,BusinessType TEXT,Address TEXT,Town TEXT,Contacts TEXT,TopitNumber TEXT,MoMoNumber TEXT,DeviceTag TEXT,Longitude TEXT,Latitude TEXT,Extras TEXT)"
            )
            SabianUtilities.WriteLog("MTN : Successfully upgraded to phoebe version 9 database")
        }

        const val TB_CUSTOMERS = "Dev2018_MTN_Clients"
    }
}
