/*
 * Maps one MTN retailer between three forms: a row of the customers table (the Cursor constructor
 * reads it, getInsertUpdateParams writes it), Gson JSON whose keys match the column names, and the
 * object the survey screens use. create and update both write through the shared writable
 * database. create can turn into an update: when a row with the same ClientID is stored, it copies
 * that row's _id into DBID before calling update. exists looks for another row with the same
 * contacts. isUserBound compares the device's last known position with the stored coordinates
 * against the server's distance setting.
 */
package com.drarifen.universal.dev2018.modules.mtn.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.modules.mtn.MTN;
import com.drarifen.universal.dev2018.modules.mtn.database.MTNDatabaseHelper;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A retailer of the MTN module, stored in Dev2018_MTN_Clients. The JSON keys are the column
 * names.
 */
public class MTNCustomer extends SabianBase {
    /**
     * ClientID, which starts at -1 until set from JSON or a row; create(true) matches stored rows
     * on this value, not on DBID.
     */
    @SerializedName("ClientID") public long ID = -1;
    /**
     * Boxed so it can be null; the Cursor constructor keeps a NULL column as null instead of
     * turning it into 0.
     */
    @SerializedName("SurveyID") public Long surveyID;
    @SerializedName("RespondentID") public long respondentID;
    @SerializedName("Names") public String names;
    @SerializedName("BusinessName") public String businessName;
    @SerializedName("BusinessType") public String businessType;
    @SerializedName("Address") public String address;
    @SerializedName("Town") public String town;
    @SerializedName("Contacts") public String contacts;
    @SerializedName("TopitNumber") public String topItNumber;
    @SerializedName("MoMoNumber") public String momoNumber;
    @SerializedName("DeviceTag") public String deviceTag;
    @SerializedName("Latitude") public double latitude;
    @SerializedName("Longitude") public double longitude;
    @SerializedName("Extras") public String extras;
    @SerializedName("DateCreated") public String dateCreated;
    @SerializedName("RegistrationStatus") public String registrationStatus;

    // Session flags: a customer is either being registered (new) or updated (existing).
    private transient boolean isNew;
    /**
     * Both flags start false, and setNew and setExisting each clear the other, so at most one is
     * true; being transient, they are not serialized with the stored fields.
     */
    private transient boolean isExisting;

    public MTNCustomer() {
    }

    public MTNCustomer(Cursor c) {
        DBID = c.getLong(c.getColumnIndexOrThrow("_id"));
        ID = c.getLong(c.getColumnIndexOrThrow("ClientID"));
        int surveyIndex = c.getColumnIndexOrThrow("SurveyID");
        surveyID = c.isNull(surveyIndex) ? null : c.getLong(surveyIndex);
        respondentID = c.getLong(c.getColumnIndexOrThrow("RespondentID"));
        names = c.getString(c.getColumnIndexOrThrow("Names"));
        businessName = c.getString(c.getColumnIndexOrThrow("BusinessName"));
        businessType = c.getString(c.getColumnIndexOrThrow("BusinessType"));
        address = c.getString(c.getColumnIndexOrThrow("Address"));
        town = c.getString(c.getColumnIndexOrThrow("Town"));
        contacts = c.getString(c.getColumnIndexOrThrow("Contacts"));
        topItNumber = c.getString(c.getColumnIndexOrThrow("TopitNumber"));
        momoNumber = c.getString(c.getColumnIndexOrThrow("MoMoNumber"));
        deviceTag = c.getString(c.getColumnIndexOrThrow("DeviceTag"));
        latitude = toDouble(c.getString(c.getColumnIndexOrThrow("Latitude")));
        longitude = toDouble(c.getString(c.getColumnIndexOrThrow("Longitude")));
        extras = c.getString(c.getColumnIndexOrThrow("Extras"));
    }

    /**
     * Turns a stored text coordinate into a number, with null or unparseable text giving 0: "5.61"
     * gives 5.61 and "abc" gives 0, so a bad coordinate never stops the constructor.
     */
    private static double toDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Returns this so the call can be chained, as in new MTNCustomer().setNew(); setExisting works
     * the same way.
     */
    public MTNCustomer setNew() {
        isNew = true;
        isExisting = false;
        return this;
    }

    public boolean isExisting() {
        return isExisting;
    }

    public MTNCustomer setExisting() {
        isExisting = true;
        isNew = false;
        return this;
    }

    /**
     * Every database method here, reads included, goes through this writable database from the
     * system helper.
     */
    private static SQLiteDatabase getDatabase() {
        return NortatraSystem.getSdb().getWritableDatabase();
    }

    /**
     * Whether another stored customer has the same contacts (phone).
     */
    public boolean exists() {
        // With no contacts there is nothing to compare, so no duplicate is reported.
        if (SabianUtilities.IsStringEmpty(contacts)) return false;
        // Counts rows with the same contacts; the _id!=? term leaves out this customer's own
        // stored row, so an updated customer never matches itself.
        return DatabaseUtils.queryNumEntries(getDatabase(), MTNDatabaseHelper.TB_CUSTOMERS,
                "Contacts=? AND _id!=?", new String[]{contacts, String.valueOf(DBID)}) > 0;
    }

    /**
     * Inserts this customer. With checkIfExists, a stored row with the same ClientID is updated
     * instead.
     */
    public void create(boolean checkIfExists) throws SabianException {
        try {
            SQLiteDatabase db = getDatabase();
            if (checkIfExists) {
                // Looks up a stored row by ClientID; if several rows match, the first one returned
                // supplies the DBID.
                Cursor c = db.rawQuery("SELECT _id FROM " + MTNDatabaseHelper.TB_CUSTOMERS + " WHERE ClientID=?", new String[]{String.valueOf(ID)});
                boolean found = c.moveToFirst();
                // The found _id goes into DBID before update runs, because update targets the row
                // by _id, not by ClientID; the cursor is closed first.
                if (found) DBID = c.getLong(0);
                c.close();
                if (found) {
                    update();
                    return;
                }
            }
            // insertOrThrow returns the new row's _id, which becomes DBID, so later update and
            // exists calls refer to this row.
            DBID = db.insertOrThrow(MTNDatabaseHelper.TB_CUSTOMERS, null, getInsertUpdateParams());
        } catch (SQLException e) {
            // SQLite failures reach callers as SabianException carrying the database error code.
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    public void update() throws SabianException {
        try {
            // Matches on DBID. No changed rows means no stored row has that _id, and this is
            // reported with the user error code rather than the database one.
            int rows = getDatabase().update(MTNDatabaseHelper.TB_CUSTOMERS, getInsertUpdateParams(), "_id=?", new String[]{String.valueOf(DBID)});
            if (rows <= 0) throw new SabianException("Customer does not exist", SabianException.USER_ERROR_CODE);
        } catch (SQLException e) {
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * Column values shared by insert and update. _id is left out, so SQLite assigns it on insert
     * and update never changes it. Coordinates are written as text, the same form the Cursor
     * constructor reads back.
     */
    public ContentValues getInsertUpdateParams() {
        ContentValues params = new ContentValues();
        params.put("ClientID", ID);
        params.put("SurveyID", surveyID);
        params.put("RespondentID", respondentID);
        params.put("Names", names);
        params.put("BusinessName", businessName);
        params.put("BusinessType", businessType);
        params.put("Address", address);
        params.put("Town", town);
        params.put("Contacts", contacts);
        params.put("TopitNumber", topItNumber);
        params.put("MoMoNumber", momoNumber);
        params.put("DeviceTag", deviceTag);
        params.put("Latitude", String.valueOf(latitude));
        params.put("Longitude", String.valueOf(longitude));
        params.put("Extras", extras);
        return params;
    }

    public String toJson() {
        return SabianUtilities.GetStandardGson().toJson(this);
    }

    /**
     * Whether the user's last known position lies within the MTN settings' bound distance of this
     * customer. A bound distance of 0 or less puts every customer within bounds.
     */
    public boolean isUserBound(Context context) {
        // maxDistance is in kilometres, the unit getUserDistanceFrom returns; the settings are
        // read again on each call.
        double maxDistance = MTN.Settings.get(context, false).getMaxDistance();
        if (maxDistance <= 0) return true;
        DrarifenHelper.initPreferences(context);
        Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();
        // When no position is known, the user counts as out of bounds, unless the limit is
        // switched off above.
        if (coordinates == null || coordinates.get("latitude") == null || coordinates.get("longitude") == null) return false;
        // For example, a limit of 0.5 and a distance of 0.8 gives false, while a distance of
        // exactly 0.5 gives true.
        return getUserDistanceFrom(coordinates.get("latitude"), coordinates.get("longitude")) <= maxDistance;
    }

    /**
     * The distance in kilometres from the given point to this customer.
     */
    public double getUserDistanceFrom(double lat, double lng) {
        float[] results = new float[1];
        // distanceBetween writes metres into results[0], and dividing by 1000 gives kilometres:
        // 1500 m becomes 1.5.
        Location.distanceBetween(lat, lng, latitude, longitude, results);
        return results[0] / 1000.0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MTNCustomer that = (MTNCustomer) o;
        // Equal only when both ClientID and DBID match, so two copies with the same ClientID
        // differ if their DBIDs differ.
        return ID == that.ID && DBID == that.DBID;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so customers that are equal also hash alike.
        return Long.valueOf(ID).hashCode() * 31 + Long.valueOf(DBID).hashCode();
    }

    @Override
    public String toString() {
        return "MTNCustomer{ID=" + ID + ", DBID=" + DBID + ", names='" + names + "', businessName='" + businessName
                + "', businessType='" + businessType + "', address='" + address + "', town='" + town
                + "', contacts='" + contacts + "', topItNumber='" + topItNumber + "', momoNumber='" + momoNumber
                + "', deviceTag='" + deviceTag + "', surveyID=" + surveyID + "}";
    }
}
