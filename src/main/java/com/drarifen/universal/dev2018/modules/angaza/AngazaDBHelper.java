package com.drarifen.universal.dev2018.modules.angaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.structures.SabianException;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog;

/**
 * Database schema upgrades for the Angaza module
 */
public class AngazaDBHelper
{
    /**
     * The table that will be used to store angaza clients data
     */
    public static final String TB_CLIENTS                       = "Dev2018_Ang_Clients";

    /**
     * The table that will be used to store angaza accounts data
     */
    public static final String TB_ACCOUNTS                      = "Dev2018_Ang_Accounts";

    /**
     * Creates the clients and accounts tables
     *
     * @param  database,version
     */
    public static void phoebeV4Upgrade(SQLiteDatabase database,boolean oldTableExist)
    {
        // We need to create the tables
        executeTableQuery(database,"CREATE TABLE IF NOT EXISTS Dev2018_Ang_Clients (_id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID TEXT,Name TEXT,Phone TEXT,ClientUrl TEXT,Attributes TEXT)");
        // IF NOT EXISTS keeps this safe to run again on a database that already has the tables.
        executeTableQuery(database,"CREATE TABLE IF NOT EXISTS Dev2018_Ang_Accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, AccountID TEXT,AccountClientID TEXT,PaymentDueDate TEXT,RegistrationDate TEXT,BillingModel TEXT,Currency TEXT,DownPayment REAL,FullPrice REAL,TotalPaid REAL,PaymentPerPeriod REAL,Status TEXT,AccountUrl TEXT,AccountNumber INTEGER,PaymentGroup TEXT)");
        WriteLog("Angaza Successfully upgraded to phoebe version 4 database");
    }

    /**
     * Adds columns only to an existing table, and only when they are missing, so it can be run
     * more than once.
     */
    public static void phoebeV5Upgrade(SQLiteDatabase database,boolean oldTableExist)
    {
        // A fresh install creates its tables elsewhere, so there is nothing to alter.
        if(!oldTableExist) return;

        if(!isFieldExist(database,TB_ACCOUNTS,"ResponsibleUser"))
            executeTableQuery(database,"ALTER TABLE "+TB_ACCOUNTS +" ADD COLUMN ResponsibleUser TEXT");

        if(!isFieldExist(database,TB_ACCOUNTS,"RepaymentRisk"))
            executeTableQuery(database,"ALTER TABLE "+TB_ACCOUNTS +" ADD COLUMN RepaymentRisk INTEGER");
        
        WriteLog("Angaza Successfully upgraded to phoebe version 5 database");
    }

    /**
     * Adds the columns only when missing, because the version 4 create statement may already
     * include them.
     */
    public static void phoebeV6Upgrade(SQLiteDatabase database,boolean oldTableExist)
    {
        if(!oldTableExist) return;

        if(!isFieldExist(database,TB_ACCOUNTS,"AccountNumber"))
            executeTableQuery(database,"ALTER TABLE "+TB_ACCOUNTS +" ADD COLUMN AccountNumber INTEGER");

        if(!isFieldExist(database,TB_ACCOUNTS,"PaymentGroup"))
            executeTableQuery(database,"ALTER TABLE "+TB_ACCOUNTS +" ADD COLUMN PaymentGroup TEXT");
        
        WriteLog("Angaza Successfully upgraded to phoebe version 6 database");
    }

    /**
     * Inserts a client or account row; an existing row with the same key is replaced when
     * overwrite is set and kept otherwise. Returns the new row's id, or -1 where one was there.
     */
    public static long store(Context context, String table, String keyColumn, String key, ContentValues values, boolean overwrite) throws SabianException
    {
        try {
            SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
            if (DatabaseUtils.queryNumEntries(db, table, keyColumn + "=?", new String[]{key}) > 0) {
                if (overwrite) db.update(table, values, keyColumn + "=?", new String[]{key});
                return -1;
            }
            return db.insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * Column names come from the cursor's metadata, so this also works on an empty table. A query
     * that fails, for example on a missing table, returns false.
     */
    private static boolean isFieldExist(SQLiteDatabase database,String tableName, String fieldName)
    {
        Cursor cursor = null;
        boolean flag = false;

        try
        {
            // The table name is concatenated into the SQL, so it must be one of the table
            // constants.
            String query = "Select * from " + tableName + " limit 1";
            cursor = database.rawQuery(query, null);
            if (cursor.getColumnIndex(fieldName) != -1)
                flag = true;
            }
        catch (Exception e)
        {
            // A missing table means the field does not exist
        }
        finally
        {
            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                    // do nothing
                }
            }
        }

        return flag;
    }

    /**
     * Executes A Query while handling its exception
     *
     * @param  database, query
     */

    static void executeTableQuery(SQLiteDatabase database,String query)
    {
        // Errors are logged and swallowed, so one failed statement does not stop the other upgrade
        // steps.
        try
        {
            database.execSQL(query);
        }
        catch (Exception e)
        {
            WriteLog("Angaza Could not execute query " + query + " due to " + e.getMessage());
            e.printStackTrace();
        }
    }
}
