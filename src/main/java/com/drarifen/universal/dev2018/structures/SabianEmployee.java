/*
 * Maps an employee to and from rows of the Dev2021_Employees SQLite table, keyed by the UserID
 * column. The create, update and getDetails(Context) methods each fetch the DrarifenDatabase
 * instance from the given context, keep it in sdb, and count the rows that match userID before
 * they write or read. getInsertUpdateParams builds the column values for writes, and
 * getDetails(Cursor) maps them back, so the two must use the same column names. In create and
 * update, an SQLException is rethrown as a SabianException with DB_ERROR_CODE, while a missing or
 * duplicate row gives USER_ERROR_CODE.
 */
package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;

public class SabianEmployee extends SabianUser {

    public SabianEmployee(){
        super();
    }

    /**
     * Copies the shared user fields from an existing user; phone, employeeNumber and DBID are not
     * copied and keep their defaults until set.
     */
    public SabianEmployee(SabianUser sabianUser){
        this.email = sabianUser.email;
        this.userID = sabianUser.userID;
        this.firstname = sabianUser.firstname;
        this.lastname = sabianUser.lastname;
        this.names = sabianUser.names;
        this.idnumber = sabianUser.idnumber;
        this.companyID = sabianUser.companyID;
        this.photoUrl = sabianUser.photoUrl;
    }

    public String phone;
    public String employeeNumber;

    /**
     * Store this employee within the system
     *
     * @param applicationContext the context on which information shall be loaded
     * @param overwrite if data exists, should it be overwritten
     * @throws SabianException if anything fails during database processing
     */
    @Override
    public void create(Context applicationContext, boolean overwrite) throws SabianException {
        // The row count decides the branch: with no row, a new one is inserted; with a row and
        // overwrite true, all fields are rewritten; with a row and overwrite false, for example
        // count 1, "User already exists" is thrown. That SabianException passes through, because
        // the catch only handles SQLException.
        sdb = DrarifenDatabase.getInstance(applicationContext);
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            long count = DatabaseUtils.queryNumEntries(db, "Dev2021_Employees", "UserID=?", new String[]{userID});
            if (count>0){
                if (overwrite){
                    db.update("Dev2021_Employees", getInsertUpdateParams(), "UserID=?", new String[]{ userID });
                    return;
                }
                throw new SabianException("User already exists", SabianException.USER_ERROR_CODE);
            }
            db.insertOrThrow("Dev2021_Employees", null, getInsertUpdateParams());
        }catch (SQLException sqe){
            sqe.printStackTrace();
            throw new SabianException(sqe.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    @Override
    public void update(Context applicationContext) throws SabianException {
        // Passing null makes the full update write every field from getInsertUpdateParams.
        this.update(applicationContext, null);
    }

    /**
     * Update fields of this employee.
     * Note that this only works on a preset level
     * @param applicationContext the context on which information shall be loaded
     * @param contentValues the values to write, or null to write all fields of this employee
     * @throws SabianException if anything fails during database processing
     */
    @Override
    public void update(Context applicationContext, ContentValues contentValues) throws SabianException {
        sdb = DrarifenDatabase.getInstance(applicationContext);
        SQLiteDatabase db = sdb.getWritableDatabase();
        try {
            long count = DatabaseUtils.queryNumEntries(db, "Dev2021_Employees", "UserID=?",
                    new String[]{ userID + ""});
            // Update never inserts: a userID with no matching row fails with USER_ERROR_CODE and
            // nothing is written.
            if (count<=0){
                throw new SabianException("User does not exist", SabianException.USER_ERROR_CODE);
            }
            // A non-null contentValues writes only its own columns, so a partial update leaves the
            // other columns as stored.
            db.update("Dev2021_Employees", contentValues==null?getInsertUpdateParams():
                    contentValues, "UserID=?", new String[]{ userID + ""});
        }catch (SQLException sqe){
            sqe.printStackTrace();
            throw new SabianException(sqe.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    @Override
    public void getDetails(Context applicationContext) throws SabianException{
        sdb = DrarifenDatabase.getInstance(applicationContext);
        SQLiteDatabase db = sdb.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "Dev2021_Employees", "UserID=?",
                new String[]{ userID + ""});
        if (count<=0){
            throw new SabianException("User does not exist", SabianException.USER_ERROR_CODE);
        }

        String[] args= new String[]{ userID + ""};
        // The count check above ensures a row exists, so moveToFirst lands on it before the fields
        // are copied.
        Cursor cursor = db.rawQuery("select * from Dev2021_Employees"
                + " where " + "UserID=?", args);
        cursor.moveToFirst();
        this.getDetails(cursor);
    }

    @Override
    public void getDetails(Cursor cursor) {
        // Reads the row the cursor is on, so the caller must position the cursor first. DBID comes
        // from the _id column, which getInsertUpdateParams never writes, so the database assigns
        // it.
        userID = cursor.getString(cursor.getColumnIndex("UserID"));
        firstname = cursor.getString(cursor.getColumnIndex("Firstname"));
        lastname = cursor.getString(cursor.getColumnIndex("Lastname"));
        email = cursor.getString(cursor.getColumnIndex("Email"));
        idnumber = cursor.getString(cursor.getColumnIndex("IDNumber"));
        phone = cursor.getString(cursor.getColumnIndex("Phone"));
        companyID = cursor.getString(cursor.getColumnIndex("CompanyID"));
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));
        photoUrl = cursor.getString(cursor.getColumnIndex("PhotoUrl"));
        // names is rebuilt rather than stored: "Ann" and "Lee" give "Ann Lee", and a null
        // firstname gives "null Lee".
        names = firstname + " " +lastname;
        employeeNumber = cursor.getString(cursor.getColumnIndex("EmployeeNumber"));
    }

    @Override
    public ContentValues getInsertUpdateParams(){
        // Uses the same column names that getDetails(Cursor) reads; names and _id are left out, so
        // an update never changes the row id.
        ContentValues values = new ContentValues();
        values.put("UserID", userID);
        values.put("Firstname", firstname);
        values.put("Lastname", lastname);
        values.put("Email", email);
        values.put("Phone", phone);
        values.put("IDNumber", idnumber);
        values.put("CompanyID", companyID);
        values.put("PhotoUrl", photoUrl);
        values.put("EmployeeNumber", employeeNumber);
        return values;
    }

    public String getDescription(){
        // For example, "Ann", "Lee" and "12345" give "Ann Lee - 12345".
        return String.format("%s %s - %s", firstname, lastname, idnumber);
    }
}
