/*
 * Represents one check-in or check-out record, read from JSON by Gson and stored in the local
 * SQLite table Dev2018_Attendance. Instances made through the no-argument constructor, as Gson
 * makes them, have no database handle until setContext is called, and create, update and
 * getDetails all need that handle. Only the user ID, coordinates, check time, type (as Status) and
 * offline flag reach the table. Employee, company, photo and user data stay in memory only.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.helpers.DrarifenMediaHelper;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SabianAttendance extends SabianBase {

    /**
     * These values are stored in the Status column, and isCheckIn() and isCheckOut() compare
     * checkType against them.
     */
    public static final int TYPE_CHECK_IN = 1;
    public static final int TYPE_CHECK_OUT = 2;

    //transients are not involved in parsing and other stuff
    private transient DrarifenDatabase sdb;
    private transient Context context;

    @SerializedName("AttendanceID")
    public long AttendanceID;

    /**
     * This field has no SerializedName, so Gson maps it by its field name, "UserID".
     */
    public long UserID;

    @SerializedName("EmployeeID")
    public long employeeID;

    @SerializedName("CompanyID")
    public long companyID;

    @SerializedName("CheckTime")
    public String checkTime;

    @SerializedName("Type")
    public int checkType;

    @SerializedName("IsCheckIn")
    public boolean isCheckIn;

    @SerializedName("IsCheckOut")
    public boolean isCheckOut;

    @SerializedName("Latitude")
    public double latitude;

    @SerializedName("Longitude")
    public double longitude;

    @SerializedName("PhotoUrl")
    public String photo;

    @SerializedName("User")
    public SabianUser user;

    /**
     * Not transient, so Gson also reads and writes it as "isOffline". It is stored as 1 or 0 in
     * IsOffline, and syncOnlineAttendance deletes only the rows where it is 0.
     */
    public boolean isOffline = false;

    /**
     * This field is transient and getInsertUpdateParams does not write it, so it lives only on
     * this instance.
     */
    private transient Bitmap localPhoto;

    public SabianAttendance() {

    }

    /**
     * Database methods need this constructor or setContext; otherwise sdb stays null.
     */
    public SabianAttendance(Context context) {
        this.context = context;
        sdb = DrarifenDatabase.getInstance(context);
    }

    public Bitmap getLocalPhoto() {
        return localPhoto;
    }

    public SabianAttendance setLocalPhoto(Bitmap localPhoto) {
        this.localPhoto = localPhoto;
        return this;
    }

    private void initElements() {
        sdb = DrarifenDatabase.getInstance(context);
    }

    public SabianAttendance setContext(Context context) {
        this.context = context;
        initElements();
        return this;
    }

    public SabianAttendance setEmployeeID(long employeeID) {
        this.employeeID = employeeID;
        return this;
    }

    /**
     * With checkExisting false, a new row is always inserted and DBID takes the new row ID. With
     * it true, DBID is looked up first. An existing row throws a user error unless
     * overwriteExisting is set, in which case the row is updated in place; a missing row is
     * inserted. For example, DBID 7 with row 7 present and overwriteExisting false throws
     * "Attendance already exists". SQL errors are rethrown with DB_ERROR_CODE.
     */
    public void create(boolean checkExisting, boolean overwriteExisting) throws SabianException {
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (!checkExisting) {
                DBID = db.insertOrThrow("Dev2018_Attendance", null, getInsertUpdateParams());
            } else {
                String query = "_id=?";
                String[] params = {"" + DBID};
                if (DatabaseUtils.queryNumEntries(db, "Dev2018_Attendance", query, params) > 0) {
                    if (!overwriteExisting)
                        throw new SabianException("Attendance already exists", SabianException.USER_ERROR_CODE);
                    else
                        db.update("Dev2018_Attendance", getInsertUpdateParams(), query, params);
                } else {
                    DBID = db.insertOrThrow("Dev2018_Attendance", null, getInsertUpdateParams());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    public void update() throws SabianException {
        update(null);
    }

    /**
     * A null customParams writes every mapped column, while a non-null one writes only the columns
     * it holds, such as IsOffline alone. A missing row throws a user error instead of being
     * inserted.
     */
    public void update(ContentValues customParams) throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            String where = "_id=?";
            String[] whereValues = {"" + DBID};
            if (DatabaseUtils.queryNumEntries(db, "Dev2018_Attendance", where, whereValues) > 0) {
                db.update("Dev2018_Attendance", customParams == null ? getInsertUpdateParams()
                        : customParams, where, whereValues);

            } else {
                throw new SabianException("Attendance does not exist", SabianException.USER_ERROR_CODE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * The cursor opened here is closed before this method returns.
     */
    public void getDetails() throws SabianException {
        SQLiteDatabase db = sdb.getWritableDatabase();
        // Counting first turns an absent row into a user error; without it, getDetails(Cursor)
        // would read from an empty cursor.
        if (DatabaseUtils.queryNumEntries(db, "Dev2018_Attendance",
                "_id=?", new String[]{"" + DBID}) > 0) {
            String[] selectedColumnValues = {"" + DBID};
            String rawQuery = "select * from Dev2018_Attendance where _id=?";
            Cursor cursor = db.rawQuery(rawQuery, selectedColumnValues);
            try {
                cursor.moveToFirst();
                getDetails(cursor);
            } finally {
                cursor.close();
            }
        } else {
            throw new SabianException("Attendance does not exist", SabianException.USER_ERROR_CODE);
        }
    }

    /**
     * Expects the cursor to sit on a row that has every column read here. Both flags are
     * recomputed from Status: 1 sets isCheckIn, 2 sets isCheckOut, and any other value clears
     * both.
     */
    public void getDetails(Cursor cursor) {
        UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
        checkTime = cursor.getString(cursor.getColumnIndex("CheckTime"));
        checkType = cursor.getInt(cursor.getColumnIndex("Status"));
        isOffline = cursor.getInt(cursor.getColumnIndex("IsOffline")) == 1;
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));

        isCheckIn = checkType == TYPE_CHECK_IN;
        isCheckOut = checkType == TYPE_CHECK_OUT;
    }

    /**
     * _id is left out, so inserts get a fresh ID from SQLite and updates never change the key.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues cv = new ContentValues();
        cv.put("UserID", UserID);
        cv.put("Latitude", latitude);
        cv.put("Longitude", longitude);
        cv.put("CheckTime", checkTime);
        cv.put("Status", checkType);
        cv.put("IsOffline", isOffline ? 1 : 0);
        return cv;
    }

    public SabianAttendance setCheckTime(String checkTime) {
        this.checkTime = checkTime;
        return this;
    }

    /**
     * Any value other than TYPE_CHECK_OUT sets the isCheckIn flag, while isCheckIn() compares
     * checkType with TYPE_CHECK_IN. So setCheckType(0) leaves the flag true but makes isCheckIn()
     * return false.
     */
    public SabianAttendance setCheckType(int checkType) {
        this.checkType = checkType;
        if (checkType == TYPE_CHECK_OUT) {
            setCheckOut(true);
            setCheckIn(false);
        } else {
            setCheckIn(true);
            setCheckOut(false);
        }
        return this;
    }

    public SabianAttendance setCheckIn(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
        return this;
    }

    public SabianAttendance setCheckOut(boolean isCheckOut) {
        this.isCheckOut = isCheckOut;
        return this;
    }

    public SabianAttendance setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public SabianAttendance setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public SabianAttendance setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public SabianAttendance setUserID(long userID) {
        UserID = userID;
        return this;
    }

    public SabianAttendance setOffline(boolean isOffline) {
        this.isOffline = isOffline;
        return this;
    }

    /**
     * Returns null for an empty or unparsable value. The space separator is swapped for "T", so a
     * "yyyy-MM-dd HH:mm:ss" string becomes the ISO form that Joda's DateTime.parse reads, in the
     * default zone when no offset is given.
     */
    public DateTime getCheckTime() {
        if (SabianUtilities.IsStringEmpty(checkTime))
            return null;

        try {
            return DateTime.parse(checkTime.replace(" ", "T"));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not parse the check time "  + e.getMessage());
        }
        return null;
    }

    public SabianUser getUser() {
        return user;
    }

    public long getCompanyID() {
        return companyID;
    }

    public SabianAttendance setCompanyID(long companyID) {
        this.companyID = companyID;
        return this;
    }

    public boolean isCheckIn() {
        return checkType == TYPE_CHECK_IN;
    }

    public boolean isCheckOut() {
        return checkType == TYPE_CHECK_OUT;
    }

    /**
     * Deletes every online row (IsOffline 0), then inserts the given records as online rows and
     * writes each new row ID into that record's DBID. Offline rows are kept, and an empty array
     * just clears the online rows. insertOrThrow throws SQLException on a failed row, and this
     * method does not wrap the delete and the inserts in a transaction itself.
     */
    public static void syncOnlineAttendance(Context context, SabianAttendance[] attendances) {
        DrarifenDatabase sdb = DrarifenDatabase.getInstance(context);
        SQLiteDatabase db = sdb.getWritableDatabase();

        //first, delete all the online records before inserting the new ones
        String where = "IsOffline=?";
        String[] whereValues = {"0"};
        db.delete("Dev2018_Attendance", where, whereValues);

        for (SabianAttendance attendance : attendances) {
            attendance.setOffline(false);
            attendance.DBID = db.insertOrThrow("Dev2018_Attendance", null,
                    attendance.getInsertUpdateParams());
        }
    }

    /**
     * Runs the same steps as the Context overload, but on a database the caller supplies, so the
     * caller can run it inside its own transaction.
     */
    public static void syncOnlineAttendance(SQLiteDatabase db, SabianAttendance[] attendances) {
        //first, delete all the online records before inserting the new ones
        String where = "IsOffline=?";
        String[] whereValues = {"0"};
        db.delete("Dev2018_Attendance", where, whereValues);

        for (SabianAttendance attendance : attendances) {
            attendance.setOffline(false);
            attendance.DBID = db.insertOrThrow("Dev2018_Attendance", null,
                    attendance.getInsertUpdateParams());
        }
    }

    /**
     * photo must hold a numeric media ID. An empty value or a non-integer such as a URL returns
     * null; otherwise the result of DrarifenMediaHelper.getMedia is returned.
     */
    public String getBase64ImageFromMedia(Context context) {
        if (SabianUtilities.IsStringEmpty(photo))
            return null;

        int mediaID;
        try {
            mediaID = Integer.parseInt(photo);
        } catch (NumberFormatException e) {
            return null;
        }

        return DrarifenMediaHelper.getMedia(context, mediaID);
    }
}
