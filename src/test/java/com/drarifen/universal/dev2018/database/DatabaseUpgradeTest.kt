/*
 * Rebuilds the app's database file empty at schema version 29, then opens it through a new
 * DrarifenDatabase so its upgrade path runs, and expects Dev2018_RegionClient to exist and be
 * empty.
 */
package com.drarifen.universal.dev2018.database

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.drarifen.universal.dev2018.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's database opened over one that an older version of the app left behind. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {

    @Test
    fun aDatabaseFromVersion29IsUpgradedAndOpens() {
        val app = StandIn.app()
        // The shared instance is closed before the file is deleted, so no open handle keeps the
        // old file.
        DrarifenDatabase.getInstance(app).close()
        app.deleteDatabase("drarifenData")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("drarifenData"), null).use { it.version = 29 }

        val upgraded = DrarifenDatabase(app).writableDatabase
        assertEquals(0L, DatabaseUtils.queryNumEntries(upgraded, "Dev2018_RegionClient"))
    }
}
