/*
 * Models one user record that moves between JSON through Gson's SerializedName mappings, app
 * preferences, and the local SQLite table Dev2018_Users. create and update write the fields built
 * by getInsertUpdateParams, and getDetails reads a stored row back through its Cursor overload.
 * The region client and the attendance list are loaded lazily from their own tables into fields,
 * and a reload flag clears each one. The static methods keep Firebase Messaging topic
 * subscriptions in step with a JSON list of survey IDs stored in NortatraOptions. Equality and
 * hashing rest on userID alone.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DBID, set in getDetails from the _id column, comes from SabianBase.
 */
public class SabianUser extends SabianBase {
    /**
     * Key under which the JSON array of subscribed survey IDs is stored, so a later call knows
     * which topics to leave.
     */
    public static final String SURVEY_IDS_METAKEY = "UserSurveyIDs";

    @SerializedName("UserID") public String userID;
    @SerializedName("FirstName") public String firstname;
    @SerializedName("LastName") public String lastname;
    @SerializedName("Email") public String email;
    @SerializedName("Username") public String username;
    /**
     * With no annotation, Gson maps this field by its own name. It is also filled by setNames,
     * setFromUserConfig and getDetails.
     */
    public String names;
    @SerializedName("CompanyID") public String companyID;
    @SerializedName("IDNumber") public String idnumber;
    /**
     * Non-null until JSON or getDetails overwrites it. getDetails copies the stored column as is,
     * null included.
     */
    @SerializedName("PhotoUrl") public String photoUrl = "http://no-url-sab";
    @SerializedName("Company") public SabianCompany company;
    @SerializedName("Token") public String Token;
    @SerializedName("Mobility") public int mobility;

    @SerializedName("TotalReports") public long totalReports;
    @SerializedName("TotalCheckIns") public long totalCheckIns;
    @SerializedName("TotalCheckOuts") public long totalCheckOuts;
    @SerializedName("TotalMessages") public long totalMessages;
    @SerializedName("ReportsCount") public long reportsAssignedCount;

    /**
     * Marked transient so Gson neither serializes nor fills the database handle. create, update,
     * getDetails, getAttendances and getSdb all assign it.
     */
    protected transient DrarifenDatabase sdb;

    /**
     * Has no JSON mapping and no accessor, so it only round-trips through the PhotoString column.
     */
    private String photoUriString;
    /**
     * Used by setFromUserConfig for its database lookup and set only by the one-argument
     * constructor.
     */
    public Context context;

    public SabianUser() {
    }

    public SabianUser(Context c) {context = c;}

    public SabianUser setuserID(String userID) {
        this.userID = userID;
        return this;
    }

    /**
     * Reads four identity values from preferences, each defaulting to "-1", then looks up a
     * display name. idnumber must be set first because the lookup is keyed on it. For example,
     * with no UserIdNum preference the query runs with userID='-1'.
     */
    public SabianUser setFromUserConfig(final SharedPreferences prefs) {
        setCompanyID(prefs.getString("prefsCompanyCode", "-1"));
        setuserID(prefs.getString("UserID", "-1"));
        setUsername(prefs.getString("prefsUsername", "-1"));
        setIdnumber(prefs.getString("UserIdNum", "-1"));

        DrarifenDatabase adb = DrarifenDatabase.getInstance(context);
        // Counting first means the cursor is read only when a row exists. With several matching
        // rows, the first row's Name wins.
        long count = DatabaseUtils.queryNumEntries(adb.getReadableDatabase(), "images_cache", "userID=?", new String[] {idnumber});

        if (count > 0) {
            SQLiteDatabase db = adb.getWritableDatabase();

            // The images_cache userID column is matched against idnumber here, while
            // getImageBase64 matches the same column against userID.
            Cursor cimg = db.rawQuery("select Name from images_cache where userID=?", new String[] { this.idnumber});
            cimg.moveToFirst();

            setNames(cimg.getString(cimg.getColumnIndex("Name")));
            cimg.close();
        }

        return this;
    }

    public SabianUser setUsername(String username) {
        this.username = username;
        return this;
    }

    public SabianUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public SabianUser setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public SabianUser setNames(String names) {
        this.names = names;
        return this;
    }

    public SabianUser setIdnumber(String idnumber) {
        this.idnumber = idnumber;
        return this;
    }

    /**
     * An explicit names value takes precedence. Otherwise the two parts are joined with one space,
     * for example "Ann" and "Lee" give "Ann Lee". The result is null only when all three fields
     * are null.
     */
    public String getNames() {
        if (names != null) {
            return names;
        }

        if (firstname != null || lastname != null) {
            return firstname + " " + lastname;
        }

        return null;
    }

    /**
     * Returns the Image column of the first images_cache row whose userID equals this user's
     * userID, or null when there is none.
     */
    public String getImageBase64(Context context) {
        DrarifenDatabase adb = DrarifenDatabase.getInstance(context);
        Cursor c = adb.getReadableDatabase().query("images_cache", null, "userID=?", new String[] {userID}, null, null, null);

        String imageBase64 = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            imageBase64 = c.getString(c.getColumnIndex("Image"));
        }

        c.close();

        return imageBase64;
    }

    /**
     * Order matters here: first leave the topics in the stored list, then replace the stored list,
     * then join the new topics. Each topic is "surveys_" plus the ID, so ID 42 becomes
     * "surveys_42". If the stored string cannot be parsed as a long array, the method returns
     * early, leaving both the stored list and the new subscriptions unchanged.
     */
    public static void subscribeToAssignedSurveys(Context context, int userID, long[] surveyIDs) {

        // Unsubscribe from previously used surveys
        NortatraOptions.init(context);
        String oldSurveyIDs = NortatraOptions.getOption(SURVEY_IDS_METAKEY);
        // Firebase is initialized before any FirebaseMessaging.getInstance call below.
        FirebaseApp.initializeApp(context.getApplicationContext());

        if (!SabianUtilities.IsStringEmpty(oldSurveyIDs)) {
            long[] arrayOldIDs = null;

            try {
                Gson gson = SabianUtilities.GetStandardGson();
                arrayOldIDs = gson.fromJson(oldSurveyIDs, long[].class);
            } catch (Exception e) {
                SabianUtilities.WriteLog("Could not get old survey ids " + e.getMessage());
                e.printStackTrace();

                return;
            }

            if (arrayOldIDs != null) {
                for (long surveyID : arrayOldIDs) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(String.format("surveys_%s", surveyID + ""));
                }
            }
        }

        // Deleting and then adding replaces the stored value instead of adding a second entry
        // under the key.
        NortatraOptions.deleteOption(SURVEY_IDS_METAKEY);

        Gson gson = SabianUtilities.GetStandardGson();
        // Stored as a JSON array, for example [3,7], so that the next call can parse it back as
        // long[]. An empty array stores [] and subscribes to nothing.
        NortatraOptions.addOption(SURVEY_IDS_METAKEY, gson.toJson(surveyIDs));

        for (long surveyID : surveyIDs) {
            FirebaseMessaging.getInstance().subscribeToTopic(String.format("surveys_%s", surveyID + ""));
        }
    }

    /**
     * Leaves every topic in the stored list. The stored list itself is kept, so a later
     * subscribeToAssignedSurveys call unsubscribes from those IDs again before storing its own.
     */
    public static void unSubscribeFromAssignedSurveys(Context context, int userID) {
        NortatraOptions.init(context);
        String oldSurveyIDs = NortatraOptions.getOption(SURVEY_IDS_METAKEY);

        if (!SabianUtilities.IsStringEmpty(oldSurveyIDs)) {
            long[] arrayOldIDs = null;

            try {
                Gson gson = SabianUtilities.GetStandardGson();
                arrayOldIDs = gson.fromJson(oldSurveyIDs, long[].class);
            } catch (Exception e) {
                SabianUtilities.WriteLog("Could not get old survey ids " + e.getMessage());
                e.printStackTrace();

                return;
            }

            if (arrayOldIDs != null) {
                for (long surveyID : arrayOldIDs) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(String.format("surveys_%s", surveyID + ""));
                }
            }
        }
    }

    /**
     * Values for the mobility field.
     */
    public static final int MOBILITY_MOBILE = 0;
    public static final int MOBILITY_FIXED = 1;
    public static final int MOBILITY_ONCE = 2;

    /**
     * Cache filled by getRegionClient.
     */
    public SabianRegionClient regionClient;

    /**
     * Passing reload as true drops the cached client so that the next lookup reads the table
     * again.
     */
    public SabianRegionClient getRegionClient(Context context, boolean reload) {
        if (reload) {
            regionClient = null;
        }

        return getRegionClient(context);
    }

    /**
     * Returns the cached client if there is one. When the table has no row for this userID, it
     * returns null without caching anything, so the next call queries again. Only the first
     * matching row is used.
     */
    public SabianRegionClient getRegionClient(Context context) {
        if (regionClient != null) {
            return regionClient;
        }

        DrarifenDatabase drarifenDb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = drarifenDb.getWritableDatabase();

        long totalClients = DatabaseUtils.queryNumEntries(db, "Dev2018_RegionClient", "UserID=?", new String[] {userID});
        if (totalClients <= 0) {
            return null;
        }

        Cursor clientCursor = db.rawQuery("SELECT * FROM Dev2018_RegionClient WHERE UserID=?", new String[] {userID});
        clientCursor.moveToFirst();

        regionClient = new SabianRegionClient();
        regionClient.getDetails(clientCursor);
        clientCursor.close();

        return regionClient;
    }

    /**
     * Deletes the stored rows only. The regionClient field keeps its value, so
     * getRegionClient(context) keeps returning it until it is called with reload set to true.
     */
    public SabianUser clearRegionClient(Context context) {
        DrarifenDatabase drarifenDb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = drarifenDb.getWritableDatabase();

        db.delete("Dev2018_RegionClient", "UserID=?", new String[] {userID});

        return this;
    }

    /**
     * With no row for userID, inserts every field. With an existing row, throws USER_ERROR_CODE
     * unless overwrite is true, in which case it updates that row with all fields. SQLite errors
     * are rethrown as SabianException with DB_ERROR_CODE.
     */
    public void create(Context context, boolean overwrite) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);

        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            long total = DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_USER_ID + "=?", new String[] {userID});

            if (total > 0) { //user exists
                if (!overwrite) {
                    throw new SabianException("User already exists", SabianException.USER_ERROR_CODE);
                } else { //overwrite
                    ContentValues values = getInsertUpdateParams();
                    db.update(TABLE_NAME, values, COLUMN_USER_ID + "=?", new String[] { userID });
                }
            } else { //new user
                // insertOrThrow raises SQLException on a constraint failure, which the catch below
                // converts.
                db.insertOrThrow(TABLE_NAME, null, getInsertUpdateParams());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * Passing null makes the update write the full field set from getInsertUpdateParams.
     */
    public void update(Context context) throws SabianException {
        update(context, null);
    }

    /**
     * Updates the stored user with the given values, or with all of its fields when none are given.
     * @param context
     * @throws SabianException
     */
    public void update(Context context, ContentValues contentValues) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = sdb.getWritableDatabase();

        try {
            // Checking existence first means a missing user is reported with USER_ERROR_CODE
            // rather than as an update of zero rows.
            long total = DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_USER_ID + "=?", new String[] {"" + userID});

            if (total <= 0) { //user does not exist
                throw new SabianException("User does not exist", SabianException.USER_ERROR_CODE);
            } else { //update
                // When the caller supplies values, only the columns named in them change.
                if (contentValues == null) {
                    contentValues = getInsertUpdateParams();
                }
                db.update(TABLE_NAME, contentValues, "userID=?", new String[] { userID + "" });
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * Loads the stored row for userID into this object and throws USER_ERROR_CODE when there is
     * none. SQLite errors here are not wrapped.
     */
    public void getDetails(Context context) throws SabianException {
        sdb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = sdb.getWritableDatabase();
        long total = DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_USER_ID + "=?", new String[] {"" + userID});

        if (total <= 0) { //user does not exist
            throw new SabianException("User does not exist", SabianException.USER_ERROR_CODE);
        }

        String selectUser = "select * from " + TABLE_NAME + " where userID=?";
        String[] selectAgs = new String[] {"" + userID};

        Cursor c = db.rawQuery(selectUser, selectAgs);
        c.moveToFirst();
        getDetails(c);
        c.close();
    }

    /**
     * Column names shared by the queries, by getDetails(Cursor) and by getInsertUpdateParams.
     */
    private static final String COLUMN_USER_ID = "UserID";
    private static final String COLUMN_FIRSTNAME = "Firstname";
    private static final String COLUMN_LASTNAME = "Lastname";
    private static final String COLUMN_EMAIL = "Email";
    private static final String COLUMN_PHOTOSTRING = "PhotoString";
    private static final String COLUMN_PHOTOURL = "PhotoUrl";
    private static final String COLUMN_ID_NUMBER = "IDNumber";
    private static final String COLUMN_COMPANY_ID = "CompanyID";
    private static final String COLUMN_MOBILITY = "Mobility";
    private static final String COLUMN_USERNAME = "Username";
    private static final String COLUMN_REPORTS = "ReportsCount";
    private static final String COLUMN_TOKEN = "Token";
    private static final String COLUMN_COMPANY_DETAILS = "CompanyDetails";
    private static final String COLUMN_TOTAL_REPORTS = "TotalReports";
    private static final String COLUMN_TOTAL_MESSAGES = "TotalMessages";
    private static final String COLUMN_TOTAL_CHECK_INS = "TotalCheckIns";
    private static final String COLUMN_TOTAL_CHECK_OUTS = "TotalCheckOuts";

    public static final String CURRENT_USER_KEY = "CurrentUser";
    private static final String TABLE_NAME = "Dev2018_Users";

    /**
     * Copies the cursor's current row into the fields, so the caller must position the cursor
     * first. The row needs every column read here plus _id, which a select * on Dev2018_Users
     * provides.
     */
    public void getDetails(Cursor c) {
        userID = c.getString(c.getColumnIndex(COLUMN_USER_ID));
        firstname = c.getString(c.getColumnIndex(COLUMN_FIRSTNAME));
        lastname = c.getString(c.getColumnIndex(COLUMN_LASTNAME));
        email = c.getString(c.getColumnIndex(COLUMN_EMAIL));
        photoUriString = c.getString(c.getColumnIndex(COLUMN_PHOTOSTRING));
        idnumber = c.getString(c.getColumnIndex(COLUMN_ID_NUMBER));
        companyID = c.getString(c.getColumnIndex(COLUMN_COMPANY_ID));
        DBID = c.getInt(c.getColumnIndex("_id"));
        photoUrl = c.getString(c.getColumnIndex(COLUMN_PHOTOURL));
        Token = c.getString(c.getColumnIndex(COLUMN_TOKEN));
        mobility = c.getInt(c.getColumnIndex(COLUMN_MOBILITY));
        reportsAssignedCount = c.getLong(c.getColumnIndex(COLUMN_REPORTS));
        totalReports = c.getLong(c.getColumnIndex(COLUMN_TOTAL_REPORTS));
        totalMessages = c.getLong(c.getColumnIndex(COLUMN_TOTAL_MESSAGES));
        totalCheckIns = c.getLong(c.getColumnIndex(COLUMN_TOTAL_CHECK_INS));
        totalCheckOuts = c.getLong(c.getColumnIndex(COLUMN_TOTAL_CHECK_OUTS));

        // Rebuilt from the first and last names every time, replacing any earlier names value.
        names = firstname + " " + lastname;
        username = c.getString(c.getColumnIndex(COLUMN_USERNAME));

        // The company is stored as JSON text. A decode failure is only logged, and company then
        // keeps its previous value.
        String stringCompanyDetails = c.getString(c.getColumnIndex(COLUMN_COMPANY_DETAILS));
        if (!SabianUtilities.IsStringEmpty(stringCompanyDetails)) {
            try {
                Gson gson = SabianUtilities.GetStandardGson();
                company = gson.fromJson(stringCompanyDetails, SabianCompany.class);
            } catch (Exception e) {
                SabianUtilities.WriteLog("Could not decode user's company details " + e.getMessage());
            }
        }
    }

    /**
     * Covers every mapped column except _id. CompanyDetails is included only when company is
     * non-null, so a full update with no company leaves the stored JSON as it was.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userID);
        values.put(COLUMN_FIRSTNAME, firstname);
        values.put(COLUMN_LASTNAME, lastname);
        values.put(COLUMN_EMAIL, email);
        values.put(COLUMN_ID_NUMBER, idnumber);
        values.put(COLUMN_COMPANY_ID, companyID);
        values.put(COLUMN_PHOTOSTRING, photoUriString);

        values.put(COLUMN_PHOTOURL, photoUrl);
        values.put(COLUMN_MOBILITY, mobility);
        values.put(COLUMN_REPORTS, reportsAssignedCount);
        values.put(COLUMN_USERNAME, username);
        values.put(COLUMN_TOKEN, Token);

        if (company != null) {
            Gson gson = SabianUtilities.GetStandardGson();
            values.put(COLUMN_COMPANY_DETAILS, gson.toJson(company));
        }

        values.put(COLUMN_TOTAL_REPORTS, totalReports);
        values.put(COLUMN_TOTAL_MESSAGES, totalMessages);
        values.put(COLUMN_TOTAL_CHECK_INS, totalCheckIns);
        values.put(COLUMN_TOTAL_CHECK_OUTS, totalCheckOuts);

        return values;
    }

    public SabianUser setTotalCheckIns(long totalCheckIns) {
        this.totalCheckIns = totalCheckIns;
        return this;
    }

    public SabianUser setTotalCheckOuts(long totalCheckOuts) {
        this.totalCheckOuts = totalCheckOuts;
        return this;
    }

    public SabianUser setTotalReports(long totalReports) {
        this.totalReports = totalReports;
        return this;
    }

    public SabianUser setTotalMessages(long totalMessages) {
        this.totalMessages = totalMessages;
        return this;
    }

    /**
     * Cache filled by getAttendances and replaced by setAttendances.
     */
    private SabianAttendance[] attendances;

    /**
     * Returns a new ArrayList each time, so callers can modify the list without touching the
     * cache. On a miss, it reads rows newest first by CheckTime and caches them. An empty result
     * is cached as an empty array, so later calls without reload do not query again.
     */
    public ArrayList<SabianAttendance> getAttendances(Context context, boolean reload) {
        if (reload) {
            attendances = null;
        }

        if (attendances != null) {
            List<SabianAttendance> a = Arrays.asList(attendances);
            ArrayList<SabianAttendance> attend = new ArrayList<>();
            attend.addAll(a);

            return attend;
        }

        sdb = DrarifenDatabase.getInstance(context);

        ArrayList<SabianAttendance> attendArray = new ArrayList<>();

        Cursor c = sdb.getReadableDatabase().rawQuery("SELECT * FROM Dev2018_Attendance WHERE UserID=? ORDER BY CheckTime DESC", new String[] {userID});
        while (c.moveToNext()) {
            SabianAttendance attend = new SabianAttendance();
            attend.getDetails(c);
            
            attendArray.add(attend);
        }
        
        c.close();

        attendances = attendArray.toArray(new SabianAttendance[attendArray.size()]);

        return attendArray;
    }

    /**
     * Replaces the cache. Passing null makes the next getAttendances call read the table.
     */
    public SabianUser setAttendances(SabianAttendance[] attendances) {
        this.attendances = attendances;

        return this;
    }

    /**
     * Checks whether the newest attendance record has type 1.
     */
    public boolean hasCheckedIn(Context context, Boolean reload) {
        return hasDoneAttendance(context, 1, reload);
    }

    /**
     * Checks whether the newest attendance record has type 2.
     */
    public boolean hasCheckedOut(Context context, boolean reload) {
        return hasDoneAttendance(context, 2, reload);
    }

    /**
     * Only the latest record matters, since the list is ordered newest first. For example, if the
     * latest checkType is 2, hasCheckedIn is false and hasCheckedOut is true. With no records,
     * both are false.
     */
    private boolean hasDoneAttendance(Context context, int type, boolean reload) {
        ArrayList<SabianAttendance> attendances = getAttendances(context, reload);

        return ( attendances != null && attendances.size() > 0 ? attendances.get(0).checkType == type : false);
    }

    /**
     * Counts today's CheckIn rows in the offline table for this user. SQLite's date('now') is in
     * UTC, and DateCreated must be in a format that date() can parse.
     */
    public long getTodaysOfflineCheckIns(Context context) {
        sdb = getSdb(context);

        SQLiteDatabase db = sdb.getWritableDatabase();
        
        String whereStatement = "date(DateCreated) = date('now') AND UserID=? AND ActionType=?";
        String[] whereArgs = { this.userID, "CheckIn" };

        return DatabaseUtils.queryNumEntries(db, "Dev2018_OfflineData", whereStatement, whereArgs);
    }

    /**
     * Same count as the check-in method, for CheckOut rows.
     */
    public long getTodaysOfflineCheckOuts(Context context) {
        sdb = getSdb(context);

        SQLiteDatabase db = sdb.getWritableDatabase();

        String whereStatement = "date(DateCreated) = date('now') AND UserID=? AND ActionType=?";
        String[] whereArgs = { this.userID, "CheckOut" };

        return DatabaseUtils.queryNumEntries(db, "Dev2018_OfflineData", whereStatement, whereArgs);
    }

    /**
     * Same count, for Message rows.
     */
    public long getTodaysOfflineMessages(Context context) {
        sdb = getSdb(context);

        SQLiteDatabase db = sdb.getWritableDatabase();

        String whereStatement = "date(DateCreated) = date('now') AND UserID=? AND ActionType=?";
        String[] whereArgs = { this.userID, "Message" };

        return DatabaseUtils.queryNumEntries(db, "Dev2018_OfflineData", whereStatement, whereArgs);
    }

    /**
     * Counts today's queued questions for this user by DateAdded. This table is filtered without
     * any action type.
     */
    public long getTodaysOfflineReports(Context context) {
        sdb = getSdb(context);

        SQLiteDatabase db = sdb.getWritableDatabase();

        String whereStatement = "date(DateAdded) = date('now') AND UserID=?";
        String[] whereArgs = { this.userID };

        return DatabaseUtils.queryNumEntries(db, "Dev2018_QueuedQuestions", whereStatement, whereArgs);
    }

    /**
     * Creates the database handle only when sdb has not been set by an earlier call.
     */
    private DrarifenDatabase getSdb(Context context) {
        if (sdb == null) {
            sdb = DrarifenDatabase.getInstance(context);
        }

        return sdb;
    }

    /**
     * Requires exactly the same class, so instances of a subclass never equal a SabianUser. Two
     * users with the same userID are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SabianUser that = (SabianUser) o;

        return userID.equals(that.userID);
    }

    @Override
    public int hashCode() {
        return userID.hashCode();
    }
}
