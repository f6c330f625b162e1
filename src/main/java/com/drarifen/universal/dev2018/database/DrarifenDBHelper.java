/*
 * Builds and migrates the app's SQLite schema as a chain of steps, each made of CREATE TABLE IF
 * NOT EXISTS and ALTER TABLE ADD COLUMN statements. Every statement goes through
 * executeTableQuery, which catches and logs any failure, so a step carries on past an ALTER whose
 * column already exists. Steps that depend on earlier tables call tableExists first and rebuild
 * the missing tables, because an upgrade can skip the step that would have created them. The
 * static context and sdb fields are shared state, so init must be called before getSdb.
 */
package com.drarifen.universal.dev2018.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarifen.universal.dev2018.utilities.SabianUtilities;

/**
 * Static holder for table names and the versioned schema steps that DrarifenDatabase runs from
 * onCreate and onUpgrade. Each step takes a flag: false means a fresh install building the schema
 * from scratch, true means an existing database being moved up from an older version.
 */
public class DrarifenDBHelper {

    /**
     * Written only by init and read only by getSdb; it is not used by the schema steps.
     */
    private static Context context;
    /**
     * Cached database helper; stays null until the first getSdb call and is never reset in this
     * class.
     */
    private static DrarifenDatabase sdb;

    /**
     * These strings are the literal SQL table names used in every statement below, so renaming one
     * points the steps at a different table.
     */
    public static final String TB_QUESTIONS = "Dev2018_Questions";
    public static final String TB_DRAFTS = "Dev2018_Drafts";
    public static final String TB_MEDIA = "Dev2018_Media";
    public static final String TB_QUEUED_QUESTIONS = "Dev2018_QueuedQuestions";
    public static final String TB_ATTENDANCE = "Dev2018_Attendance";
    public static final String TB_QUESTION_DUE_DATES = "Dev2018_QuestionDueDates";
    public static final String TB_QUESTION_REMINDERS = "Dev2018_QuestionReminders";
    public static final String TB_REGION_CLIENT = "Dev2018_RegionClient";
    public static final String TB_USERS = "Dev2018_Users";
    public static final String TB_OFFLINE = "Dev2018_OfflineData";
    public static final String TB_SURVEYS = "Dev2018_Surveys";
    public static final String TB_UNIQUE_QUESTIONS = "Dev2018_UniqueQuestionAnswers";
    public static final String TB_EMPLOYEES = "Dev2021_Employees";
    public static final String TB_OPTIONS = "Dev2018_Options";

    /**
     * Must run before getSdb is first called, because getSdb builds the database from this context
     * and a null context reaches DrarifenDatabase.getInstance.
     */
    public static void init(Context pContext) {
        context = pContext;
    }

    /**
     * Lazily fetches the shared DrarifenDatabase once; later calls return the cached object even if
     * init is called again with another context.
     */
    public static DrarifenDatabase getSdb() {
        if (sdb == null) sdb = DrarifenDatabase.getInstance(context);
        return sdb;
    }

    /**
     * Takes no upgrade flag because createTritonTables uses only IF NOT EXISTS, so the same
     * statements serve both a fresh install and an upgrade.
     */
    public static void tritonUpgradeDB(SQLiteDatabase pSql) {

        createTritonTables(pSql);
    }

    public static void tritonV2UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // Fresh installs skip this because createTritonTables already gives Drafts and
        // QueuedQuestions a MediaData column.
        if (!pIsUpgrade) return;

        String queryString = "ALTER TABLE " + DrarifenDBHelper.TB_DRAFTS + " ADD COLUMN MediaData TEXT";
        executeTableQuery(pSql, queryString);

        queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUEUED_QUESTIONS + " ADD COLUMN MediaData TEXT";
        executeTableQuery(pSql, queryString);
    }

    public static void tritonV4UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // With the flag true this step does nothing, so an upgrade from 23 or lower gets these
        // tables later, when tritonV8UpgradeDB or phoebeV6Upgrade finds the due dates table
        // missing and calls back here with false.
        if (!pIsUpgrade) {
            //Create questions due date
            String queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ( _id INTEGER, " +
                    "QuestionID INTEGER, SurveyID INTEGER, QuestionName Text, RespondentName TEXT, ReminderDate TEXT, " +
                    "ReminderDueDays INTEGER, UserID INTEGER, Telephone TEXT, Location TEXT, Extras TEXT, " +
                    "IsFromLocal INTEGER, DoneQuestionIDs TEXT,DealStatus TEXT, PRIMARY KEY(_id) )";
            // In SQLite, an INTEGER column named in PRIMARY KEY(_id) becomes the rowid alias, so
            // inserting a null _id assigns the next row number.
            executeTableQuery(pSql, queryString);

            queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_QUESTION_REMINDERS + " ( _id INTEGER, " +
                    "DueDateID INTEGER, ReminderDate Text, NextReminderDate TEXT, ReminderCount INTEGER, " +
                    "ReminderDailyCount INTEGER, PRIMARY KEY(_id) )";
            executeTableQuery(pSql, queryString);
        }
    }

    public static void tritonV5UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // ReminderDailyCount is already in the CREATE statement of tritonV4UpgradeDB, so only an
        // older reminders table needs it added.
        if (pIsUpgrade) {
            String queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_REMINDERS + " ADD COLUMN ReminderDailyCount INTEGER";
            executeTableQuery(pSql, queryString);
        }
    }

    /**
     * The flag is ignored; IF NOT EXISTS keeps this step harmless on both paths and when it runs
     * more than once.
     */
    public static void tritonV6UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        //Always create options table
        String queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_OPTIONS + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, option_key TEXT, option_value TEXT )";
        executeTableQuery(pSql, queryString);

        Log.e("Dev2018_DB", "Database upgraded to TritonV6");
    }

    public static void tritonV7UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // This CREATE already includes IsOffline, so when phoebeUpgradeDB later adds that column
        // to a table made here, the ALTER error is caught and only logged.
        String queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_ATTENDANCE + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER," +
                "Latitude INTEGER, Longitude INTEGER, PhotoUrl TEXT, " +
                "Status INTEGER, CheckTime TEXT,IsOffline INTEGER DEFAULT 0)";
        executeTableQuery(pSql, queryString);

        Log.e("Dev2018_DB", "Database upgraded to TritonV7");
    }

    public static void tritonV8UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // Ensures the ALTERs below have a table to work on; a table created here already has all
        // four columns, so in that case each ALTER below fails and is logged.
        if (!tableExists(pSql, TB_QUESTION_DUE_DATES)) tritonV4UpgradeDB(pSql, false);

        // Example: an upgrade from version 27 reaches this step, and if the due dates table
        // already exists, it gains Telephone, Location, Extras and IsFromLocal one statement at a
        // time.
        if (pIsUpgrade) {
            String queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN Telephone TEXT";
            executeTableQuery(pSql, queryString);

            queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN Location TEXT";
            executeTableQuery(pSql, queryString);

            queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN Extras TEXT";
            executeTableQuery(pSql, queryString);

            queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN IsFromLocal INTEGER";
            executeTableQuery(pSql, queryString);
        }

        Log.e("Dev2018_DB", "Database upgraded to TritonV8");
    }

    public static void tritonV9UpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // If either table is missing, all four Triton tables are requested, and IF NOT EXISTS
        // leaves the ones already present unchanged.
        if (!tableExists(pSql, TB_DRAFTS) || !tableExists(pSql, TB_QUEUED_QUESTIONS))
            createTritonTables(pSql);

        if (pIsUpgrade) {
            String queryString = "ALTER TABLE " + DrarifenDBHelper.TB_DRAFTS + " ADD COLUMN QuestionID INTEGER";
            executeTableQuery(pSql, queryString);

            queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUEUED_QUESTIONS + " ADD COLUMN QuestionID INTEGER";
            executeTableQuery(pSql, queryString);
        }

        Log.e("Dev2018_DB", "Database updated to TritonV9. Upgrade status " + pIsUpgrade);
    }

    public static void phoebeUpgradeDB(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // The CREATE statements in this method run on both paths and are no-ops for tables that
        // already exist.
        String userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_REGION_CLIENT + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Name TEXT, UserID INTEGER," +
                "Latitude INTEGER, Longitude INTEGER, RadiusCover Integer, " +
                "Mobility Integer, Phone TEXT, " +
                "BoundaryCoordinates TEXT,AreaCover TEXT)";
        executeTableQuery(pSql, userQuery);
        userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_REGION_CLIENT + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Name TEXT, UserID INTEGER," +
                "Latitude INTEGER, Longitude INTEGER, RadiusCover Integer, " +
                "Mobility Integer, Phone TEXT, " +
                "BoundaryCoordinates TEXT,AreaCover TEXT)";
        executeTableQuery(pSql, userQuery);

        userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_USERS + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UserID TEXT,Firstname TEXT,Lastname TEXT,Email TEXT,Phone TEXT,IDNumber TEXT," +
                "PhotoUrl TEXT,PhotoString TEXT,CompanyID TEXT," +
                "Mobility INTEGER,ReportsCount INTEGER,CompanyDetails TEXT," +
                "TotalReports INTEGER,TotalMessages INTEGER,TotalCheckIns INTEGER," +
                "TotalCheckOuts INTEGER,Username Text,Token Text)";
        executeTableQuery(pSql, userQuery);

        userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_OFFLINE + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "OfflineID INTEGER, UserID INTEGER," +
                "ActionType TEXT,OfflineData TEXT,DateCreated TEXT)";
        executeTableQuery(pSql, userQuery);

        userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_SURVEYS + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SurveyID INTEGER, UserID INTEGER," +
                "SurveyName TEXT,ResponsesCount INTEGER,ShowRespondent INTEGER,SendEmail INTEGER)";
        executeTableQuery(pSql, userQuery);

        // Only upgrades need these: a fresh Attendance table gets IsOffline from
        // tritonV7UpgradeDB, and a fresh Media table gets UserID from createTritonTables.
        if (pIsUpgrade) {
            executeTableQuery(pSql, "ALTER TABLE " + DrarifenDBHelper.TB_ATTENDANCE + " ADD COLUMN IsOffline INTEGER DEFAULT 0");
            executeTableQuery(pSql, "ALTER TABLE " + DrarifenDBHelper.TB_MEDIA + " ADD COLUMN UserID INTEGER DEFAULT 0");
        }

        Log.e("Dev2018_DB", "Database updated to Phoebe. Upgrade status " + pIsUpgrade);
    }

    public static void phoebeV2Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        String userQuery = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_UNIQUE_QUESTIONS + " " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "QuestionID INTEGER, SurveyID INTEGER, " +
                "Answer TEXT,IsSub INTEGER,IsOffline INTEGER)";
        executeTableQuery(pSql, userQuery);
    }

    public static void phoebeV3Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        if (pIsUpgrade) {
            // The default of -1 means rows that existed before the column was added read -1 rather
            // than null.
            executeTableQuery(pSql, "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN SurveyID INTEGER DEFAULT -1");
        }
    }

    public static void phoebeV4Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        if (pIsUpgrade) {
            // A users table created by phoebeUpgradeDB already has Username, so on such a table
            // this ALTER is caught and logged.
            executeTableQuery(pSql, "ALTER TABLE " + DrarifenDBHelper.TB_USERS + " ADD COLUMN Username TEXT");
        }
    }

    public static void phoebeV5Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        if (pIsUpgrade) {
            executeTableQuery(pSql, "ALTER TABLE " + DrarifenDBHelper.TB_USERS + " ADD COLUMN Username TEXT");
        }

        SabianUtilities.WriteLog("Database upgraded to Phoebe v5");
    }

    public static void phoebeV6Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // Same guard as in tritonV8UpgradeDB, so the ALTERs below always have a due dates table to
        // target.
        if (!tableExists(pSql, TB_QUESTION_DUE_DATES)) tritonV4UpgradeDB(pSql, false);


        if (pIsUpgrade) {
            // Each key becomes its own statement, for example "ALTER TABLE
            // Dev2018_QuestionDueDates ADD COLUMN DoneQuestionIDs TEXT NULL", so a failure on one
            // column does not stop the other.
            String[] keys = new String[]{"DoneQuestionIDs", "DealStatus"};
            for (int i = 0; i < keys.length; i++) {
                String queryString = "ALTER TABLE " + DrarifenDBHelper.TB_QUESTION_DUE_DATES + " ADD COLUMN " + keys[i] + " TEXT NULL";
                executeTableQuery(pSql, queryString);

            }
        }
        Log.e("Dev2018_DB", "Database upgraded to Phoebe V6");
    }

    public static void phoebeV7Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // This table's name is written inline; there is no TB_ constant for it.
        String queryString = "CREATE TABLE IF NOT EXISTS Dev2018_QuestionFollowUps ( "
                + "_id INTEGER, RespondentID INTEGER, RespondentName TEXT, UserID INTEGER,"
                + " Telephone TEXT, ReminderType TEXT, Remarks TEXT, Location TEXT, Extras TEXT, "
                + "IsFromLocal INTEGER, PRIMARY KEY(_id) )";
        executeTableQuery(pSql, queryString);

        if (pIsUpgrade) {
            // Only upgrades add Token, because the CREATE statement in phoebeUpgradeDB already
            // lists it.
            queryString = "ALTER TABLE " + DrarifenDBHelper.TB_USERS + " ADD COLUMN Token TEXT NULL";
            executeTableQuery(pSql, queryString);
        }

        Log.e("Dev2018_DB", "Database upgraded to Phoebe V7");
    }

    public static void phoebeV8Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        String[] queries = new String[]{
                "ALTER TABLE " + DrarifenDBHelper.TB_REGION_CLIENT + " ADD COLUMN BoundaryCoordinates TEXT",
                "ALTER TABLE " + DrarifenDBHelper.TB_REGION_CLIENT + " ADD COLUMN AreaCover TEXT"
        };

        // Like the other steps, this goes through executeTableQuery, so a failing ALTER is caught
        // and logged. A region client table created by phoebeUpgradeDB
        // already has both columns, and upgrading from 30 or lower runs both steps.
        if (pIsUpgrade) for (String query : queries) executeTableQuery(pSql, query);

        Log.e("Dev2018_DB", "Database upgraded to Phoebe V8");
    }

    public static void phoebeV9Upgrade(SQLiteDatabase pSql, boolean pIsUpgrade) {

        // Runs on both paths; IF NOT EXISTS makes it harmless when the table already exists.
        String queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_EMPLOYEES + " ( "
                + "_id INTEGER, UserID TEXT,Firstname TEXT,Lastname TEXT,Email TEXT,Phone TEXT,"
                + "IDNumber TEXT,EmployeeNumber TEXT,PhotoUrl TEXT,CompanyID TEXT,"
                + "PRIMARY KEY(_id) )";
        executeTableQuery(pSql, queryString);

        Log.e("Dev2018_DB", "Database upgraded to Phoebe V9");
    }

    /**
     * Questions is the only one of these four tables without a PRIMARY KEY clause, so its _id is
     * an ordinary column that can repeat or be null.
     */
    private static void createTritonTables(SQLiteDatabase pSql) {
        //Tritons new tables

        //Drafts
        String queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_DRAFTS + " ( _id INTEGER, " +
                "QuestionnaireID INTEGER, QuestionID INTEGER,QuestionsData TEXT, UserID INTEGER, " +
                "MediaData TEXT, PRIMARY KEY(_id) )";

        executeTableQuery(pSql, queryString);

        //Questions
        queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_QUESTIONS + " ( _id INTEGER, " +
                "QuestionnaireID INTEGER, UserID INTEGER, QuestionsData TEXT )";

        executeTableQuery(pSql, queryString);

        //Queued Questions
        queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_QUEUED_QUESTIONS + " ( _id INTEGER, " +
                "QuestionnaireID INTEGER, QuestionID INTEGER,QuestionsData TEXT, UserID INTEGER, MediaData TEXT, " +
                "DateAdded TEXT, PRIMARY KEY(_id) )";

        executeTableQuery(pSql, queryString);

        //Triton media
        queryString = "CREATE TABLE IF NOT EXISTS " + DrarifenDBHelper.TB_MEDIA + " ( _id INTEGER, " +
                "QuestionnaireID INTEGER, QuestionID INTEGER, MediaData TEXT, MediaUri TEXT, " +
                "MediaType TEXT, IsDraft INTEGER, UserID INTEGER, PRIMARY KEY(_id) )";

        executeTableQuery(pSql, queryString);

        //We are here, mark version 2
        Log.e("Dev2018_DB", "Database upgraded to TritonV2");
    }

    /**
     * Returns normally even when execSQL throws, so callers cannot tell success from failure.
     * Because nothing escapes, a failed statement does not abort the transaction that
     * SQLiteOpenHelper wraps around onCreate and onUpgrade.
     */
    public static void executeTableQuery(SQLiteDatabase pSql, String queryString) {

        try {
            pSql.execSQL(queryString);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not execute query " + queryString + " due to " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean tableExists(SQLiteDatabase sql, String pTableName) {
        // A null name, a null database or a closed database all report false without running a
        // query.
        if (pTableName == null || sql == null || !sql.isOpen()) return false;

        boolean exists = false;

        // The name is passed as a bound argument, so a table name containing quotes cannot break
        // the query.
        Cursor c = sql.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", pTableName});

        // COUNT(*) without GROUP BY yields one row, so this false return only covers a cursor that
        // unexpectedly has no row.
        if (!c.moveToFirst()) {
            c.close();
            return false;
        }

        int i = c.getInt(0);
        // The count is read before the cursor is closed; every path that returns true or false
        // closes the cursor first.
        c.close();

        if (i > 0) exists = true;

        return exists;
    }
}
