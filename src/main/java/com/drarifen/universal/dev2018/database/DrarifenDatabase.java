package com.drarifen.universal.dev2018.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarifen.universal.dev2018.broadcasters.ActionDatabaseLoad;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Singleton SQLiteOpenHelper for the drarifenData database. The version it passes to the framework
 * decides whether onCreate or onUpgrade runs.
 */
public class DrarifenDatabase extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.drarifen.universal/databases/";
    private static String DB_NAME = "drarifenData";

    //region :: DATABASE VERSIONS
    private static final int DEV2018_VERSION_LUNA = 1;
    /**
     * Numbers jump from 2 to 22 and from 30 to 32. The checks in onUpgrade use <= on the previous
     * constant, so any old version that falls inside a gap still runs every later step.
     */
    private static final int DEV2018_VERSION_TRITON = 2;
    private static final int DEV2018_VERSION_TRITON_V2 = 22;
    private static final int DEV2018_VERSION_TRITON_V3 = 23;
    public static final int DEV2018_VERSION_TRITON_V4 = 24;
    public static final int DEV2018_VERSION_TRITON_V5 = 25;
    public static final int DEV2018_VERSION_TRITON_V6 = 26;
    public static final int DEV2018_VERSION_TRITON_V7 = 27;
    public static final int DEV2018_VERSION_TRITON_V8 = 28;
    public static final int DEV2018_VERSION_TRITON_V9 = 29;
    public static final int DEV2018_VERSION_PHOEBE = 30;
    public static final int DEV2018_VERSION_PHOEBE_V2 = 32;
    public static final int DEV2018_VERSION_PHOEBE_V3 = 33;
    public static final int DEV2018_VERSION_PHOEBE_V4 = 34;
    public static final int DEV2018_VERSION_PHOEBE_V5 = 35;
    public static final int DEV2018_VERSION_PHOEBE_V6 = 36;
    public static final int DEV2018_VERSION_PHOEBE_V7 = 37;
    public static final int DEV2018_VERSION_PHOEBE_V8 = 38;
    public static final int DEV2018_VERSION_PHOEBE_V9 = 39;

    //This one should always be the latest version
    private static final int DEV2018_CURRENT_VERSION_CODE = DEV2018_VERSION_PHOEBE_V9;
    //endregion

    private SQLiteDatabase myDataBase;

    private final Context myContext;
    private static DrarifenDatabase instance;

    /**
     * Not synchronized: two threads calling this at the same time could each build an instance.
     * The first context passed in is kept for the whole life of the process.
     */
    public static DrarifenDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DrarifenDatabase(context);
        }
        return instance;
    }

    public DrarifenDatabase(Context context) {
        super(context, DB_NAME, null, DEV2018_CURRENT_VERSION_CODE);
        this.myContext = context;
    }

    /**
     * Ends with copyDataBase overwriting the file at DB_PATH with the bundled asset. When
     * checkDataBase finds a database already present, nothing is copied.
     */
    public void createDataBase() throws IOException {

        //Check database exists
        if (checkDataBase()) return;

        //Create empty database in default system path so it can be replaced with the asset copy
        this.getReadableDatabase();

        //Copy the database from assets
        try {
            copyDataBase();
        } catch (IOException e) {
            e.printStackTrace();

            //This should never be ignored
            throw new Error("Error copying database");
        }
    }

    /*Check if database is exist
    * @return True or false
    * */

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //Database does not exist yet
            SabianUtilities.WriteLog("Could not open database " + e.getMessage());
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }


    /** Copies DB from assets folder to local database system folder.
     * */

    private void copyDataBase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        //Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer byte to inputfile to outputfile
        byte[] buffer = new byte[1024];
        int length;

        // Copies 1024 bytes at a time until read returns -1 at end of stream. The streams are not
        // closed if a read or write throws.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }


    /**
     * Opens its own read-only handle, separate from the helper's connections. close() releases it
     * as well.
     */
    public SQLiteDatabase openDataBase() throws SQLException {

        //Open the database
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        return myDataBase;
    }

    @Override
    public synchronized void close() {

        if (myDataBase != null) myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase pSql) {
        DrarifenDBHelper.tritonUpgradeDB(pSql);
        DrarifenDBHelper.tritonV2UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV4UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV5UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV6UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV7UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV8UpgradeDB(pSql, false);
        DrarifenDBHelper.tritonV9UpgradeDB(pSql, false);
        DrarifenDBHelper.phoebeUpgradeDB(pSql, false);
        DrarifenDBHelper.phoebeV2Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV3Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV4Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV5Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV6Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV7Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV8Upgrade(pSql, false);
        DrarifenDBHelper.phoebeV9Upgrade(pSql, false);

        ActionHelpers.init();
        ActionHelpers.getActionDatabaseLoad().trigger(ActionDatabaseLoad.payloadBuilder().setCurrentDBVersion(DEV2018_CURRENT_VERSION_CODE).setSql(pSql).setUpgrade(false));
    }

    @Override
    public void onUpgrade(SQLiteDatabase pSql, int pOldVersion, int newVersion) {

        // Each check is cumulative and in ascending order: a database at version 28 runs the
        // TritonV9 step and every step after it. Reordering the checks would run ALTERs before the
        // tables they touch exist.
        if(pOldVersion <= DEV2018_VERSION_LUNA) DrarifenDBHelper.tritonUpgradeDB(pSql);
        if(pOldVersion <= DEV2018_VERSION_TRITON) {
            Log.e("Dev2018_DB", "Upgrading to Triton DB");
            DrarifenDBHelper.tritonV2UpgradeDB(pSql, true);
        }
        // Versions 22 and 23 both come through here. There is no separate V3 step.
        if(pOldVersion <= DEV2018_VERSION_TRITON_V3) {
            Log.e("Dev2018_DB", "Upgrading to Triton DB V4");
            DrarifenDBHelper.tritonV4UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V4) {
            Log.e("Dev2018_DB", "Upgrading to Triton DB V5");
            DrarifenDBHelper.tritonV5UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V5) {
            Log.e("Dev2018_DB", "Upgrading to Triton DB V6");
            DrarifenDBHelper.tritonV6UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V6) {
            DrarifenDBHelper.tritonV7UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V7) {
            DrarifenDBHelper.tritonV8UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V8) {
            DrarifenDBHelper.tritonV9UpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_TRITON_V9) {
            DrarifenDBHelper.phoebeUpgradeDB(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE) {
            DrarifenDBHelper.phoebeV2Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V2) {
            DrarifenDBHelper.phoebeV3Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V3) {
            DrarifenDBHelper.phoebeV4Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V4) {
            DrarifenDBHelper.phoebeV5Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V5) {
            DrarifenDBHelper.phoebeV6Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V6) {
            DrarifenDBHelper.phoebeV7Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V7) {
            DrarifenDBHelper.phoebeV8Upgrade(pSql, true);
        }
        if(pOldVersion <= DEV2018_VERSION_PHOEBE_V8) {
            DrarifenDBHelper.phoebeV9Upgrade(pSql, true);
        }

        ActionHelpers.init();

        // Listeners get both versions, so they can act on the upgrade path.
        ActionHelpers.getActionDatabaseLoad().trigger(ActionDatabaseLoad.payloadBuilder()
                .setCurrentDBVersion(DEV2018_CURRENT_VERSION_CODE)
                .setOldDBVersion(pOldVersion)
                .setSql(pSql)
                .setUpgrade(true));
    }

    /**
     * Always returns two entries. Index 0 holds the result cursor, or null when the query returns
     * no rows or fails. Index 1 holds a one-column "message" cursor containing "Success" or the
     * error text.
     */
    public ArrayList<Cursor> getData(String Query) {

        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"message"};

        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);

        try {

            //A cursor points to one row of the query result, so the records can be read one by one
            Cursor c = sqlDB.rawQuery(Query, null);
            Cursor2.addRow(new Object[]{"Success"});
            alc.set(1, Cursor2);

            // Only a cursor with at least one row is handed back, already moved to the first row.
            if (c != null && c.getCount() > 0) {
                alc.set(0, c);
                c.moveToFirst();
            }

            return alc;

        } catch (SQLException sqlEx) {
            Log.d("printing exception", sqlEx.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the array
            Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception ex) {

            Log.d("Printing exception", ex.getMessage());


            //if any exceptions are triggered save the error message to cursor an return the array
            Cursor2.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        }


    }
}
