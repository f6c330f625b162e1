package com.drarifen.universal.dev2018.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Client location stored in Dev2018_RegionClient, keyed by the local _id (DBID) and checked
 * against the user position by circle or polygon.
 */
public class SabianRegionClient {

    // BOUNDARIES DATA
    public static class Coordinates{

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @SerializedName("Latitude")
        public double latitude;

        @SerializedName("Longitude")
        public double longitude;
    }


    @SerializedName("Boundaries")
    public Coordinates[] boundaries;

    @SerializedName("AreaCover")
    public double areaCover;

    //Variable representing the error margin between clients geofence radius and the user's displacement from the client
    public double geoFenceMarginError = 0.1d;

    //Variable to indicate whether the client is mobile or fixed
    @SerializedName("Mobility")
    public int mobility;

    /**
     * JSON form of boundaries as stored in the BoundaryCoordinates column; it is regenerated from
     * boundaries on each save.
     */
    public String boundaryPointsString;
    private GeoFenceInfo geoFenceInfo;

    public GeoFenceInfo getGeoFenceInfo() {
        return geoFenceInfo;
    }

    public Coordinates[] getBoundaries() {
        return boundaries;
    }

    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;
    @SerializedName("Name")
    public String name;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Radius")
    public float radius;
    @SerializedName("UserID")
    public long UserID;
    public long DBID;

    private transient Context context;
    private transient DrarifenDatabase sdb;


    /**
     * Initializes the elements in this object for use
     * @param context the context for current operation
     */
    private void initElements(Context context){
        sdb = DrarifenDatabase.getInstance(context);
    }

    /**
     * Saves region client in sqlite database
     * @param applicationContext the context for current operation
     * @param returnIfExists whether to check for an existing client before inserting
     * @param updateIfExists if client exists, update grid values
     * @throws SabianException if any error occurs during the operation
     */
    public void create (Context applicationContext, boolean returnIfExists,
                        boolean updateIfExists) throws SabianException{
        initElements(applicationContext);
        try {
            SQLiteDatabase db = sdb.getWritableDatabase();
            if (!returnIfExists){
                // Without the existence check, a new row is always inserted and DBID is replaced
                // by the new row id.
                DBID = db.insertOrThrow("Dev2018_RegionClient", null, getInsertUpdateParams());
                return;
            }
            // The check uses the current DBID, so an object not yet loaded from the database
            // usually counts as new.
            long count = DatabaseUtils.queryNumEntries(db, "Dev2018_RegionClient", "_id=?",
                        new String[]{DBID + ""});
            if (count > 0){
                if (updateIfExists){
                    db.update("Dev2018_RegionClient", getInsertUpdateParams(), "_id=?", new String[]{ DBID + ""});
                    return;
                }
                throw new SabianException("Region client already exists", SabianException.USER_ERROR_CODE);
            }
            DBID = db.insertOrThrow("Dev2018_RegionClient", null, getInsertUpdateParams());
        }catch (SQLException sqe){
            sqe.printStackTrace();
            throw new SabianException(sqe.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * Clears this user's clients and inserts
     * @param applicationContext the context for current operation
     */
    public void clearAndCreate(Context applicationContext){
        initElements(applicationContext);
        SQLiteDatabase db = sdb.getWritableDatabase();
        //first clear
        db.delete("Dev2018_RegionClient", "UserID=?", new String[]{UserID+""});
        DBID = db.insertOrThrow("Dev2018_RegionClient", null, getInsertUpdateParams());
    }

    /**
     * Clear all entries in the clients table
     */
    public static void clearAll(Context context){
        NortatraSystem.init(context);
        // Uses the shared NortatraSystem database, which must be set up by init before the call.
        NortatraSystem.getSdb().getWritableDatabase().delete("Dev2018_RegionClient", null, null);
    }

    public void update(Context applicationContext) throws SabianException{
        this.update(applicationContext, null);
    }

    /**
     * Update fields of the existing client
     * Note that this only works on a preset level
     * We depend on the unique DBID to make the updates
     * @param applicationContext the context for current operation
     * @param normalUpdateParams the values to write, or null to write all fields of this client
     * @throws SabianException if any error occurs during the function run
     */
    public void update(Context applicationContext, ContentValues normalUpdateParams) throws SabianException{
        initElements(applicationContext);
        SQLiteDatabase db = sdb.getWritableDatabase();
        try{
            // Rows are matched by DBID, so the object must carry the _id it was inserted or loaded
            // with.
            long count = DatabaseUtils.queryNumEntries(db, "Dev2018_RegionClient", "_id=?", new String[]{ DBID + ""});
            if (count<=0){
                throw new SabianException("Region does not exist", SabianException.USER_ERROR_CODE);
            }
            ContentValues values = normalUpdateParams!=null?normalUpdateParams:getInsertUpdateParams();
            db.update("Dev2018_RegionClient", values, "_id=?", new String[]{ DBID + ""});
        }catch (SQLException sqe){
            sqe.printStackTrace();
            throw new SabianException(sqe.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    public void getDetails(Context applicationContext) throws SabianException{
        initElements(applicationContext);
        SQLiteDatabase db = sdb.getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "Dev2018_RegionClient", "_id=?",
                new String[]{ DBID + ""});
        if (count<=0){
            throw new SabianException("Region does not exist", SabianException.USER_ERROR_CODE);
        }

        String[] args= new String[]{ DBID + ""};
        Cursor cursor = db.rawQuery("select * from Dev2018_RegionClient"
                + " where " + "_id=?", args);
        // The count check guarantees a row exists before reading the cursor.
        cursor.moveToFirst();
        this.getDetails(cursor);
    }


    public void getDetails(Cursor cursor){
        UserID = cursor.getLong(cursor.getColumnIndex("UserID"));
        latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
        name = cursor.getString(cursor.getColumnIndex("Name"));
        phone = cursor.getString(cursor.getColumnIndex("Phone"));
        // The Gson field radius maps to the RadiusCover column.
        radius = cursor.getFloat(cursor.getColumnIndex("RadiusCover"));
        mobility = cursor.getInt(cursor.getColumnIndex("Mobility"));
        DBID = cursor.getInt(cursor.getColumnIndex("_id"));

        String areaCoverString = cursor.getString(cursor.getColumnIndex("AreaCover"));

        try{
            // A missing or unparsable value keeps the previous areaCover instead of failing the
            // whole load.
            this.areaCover = Double.parseDouble(areaCoverString);
        }catch (Exception e){
            SabianUtilities.WriteLog("Could not load area cover " + e.getMessage());
        }

        this.boundaryPointsString = cursor.getString(cursor.getColumnIndex("BoundaryCoordinates"));

        try{
            // Bad JSON clears boundaries, which makes checks fall back to the circle test.
            this.boundaries = SabianUtilities.GetStandardGson().fromJson(this.boundaryPointsString, Coordinates[].class);
        }catch (Exception e){
            this.boundaries = null;
            SabianUtilities.WriteLog("Could not load boundary coordinates " + e.getMessage());
        }

    }

    /**
     * Returns a {@link ContentValues} for inserting and updating
     * @return a {@link ContentValues} for inserting and updating
     */
    public ContentValues getInsertUpdateParams(){
        ContentValues values = new ContentValues();
        values.put("UserID", UserID);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Name", name);
        values.put("Phone", phone);
        values.put("RadiusCover", radius);
        values.put("Mobility", mobility);

        // When boundaries is null the previously stored string is written unchanged.
        if(boundaries!=null)
            this.boundaryPointsString = SabianUtilities.GetStandardGson().toJson(this.boundaries);

        values.put("BoundaryCoordinates", boundaryPointsString);
        // Stored as text, so getDetails parses it back with Double.parseDouble.
        values.put("AreaCover", ""+areaCover);


        return values;
    }

    /**
     * Tells whether the Geofencing is active.
     * @return true in case its active, false otherwise
     */
    public boolean isGeoFenceActive(){
        // A mobility of 1 enables geofencing; any other value disables it.
        return mobility == 1;
    }

    /**
     * Points to a radius check or polygon method based on the availability of the boundaries in the client.
     * @return a boolean describing whether user is outside or inside the established geofence.
     */
    public boolean isUserBound() {
        // Unboxing fails if current coordinates are missing from the helper's map.
        Double latitude = DrarifenHelper.getCurrentCoordinates().get("latitude"),
                longitude =  DrarifenHelper.getCurrentCoordinates().get("longitude");

        if (hasBoundaries()) {
            SabianUtilities.WriteLog("Using polygon to validate bounds");
            // A non-empty boundaries array takes precedence over the centre and radius.
            return isBoundInBoundary(latitude, longitude);
        }
        SabianUtilities.WriteLog("Using circle to validate bounds");
        return isBoundInCircle(latitude, longitude);
    }

    private boolean isBoundInBoundary(double latitude, double longitude){
        double userDistance = getUserDistanceFrom(latitude, longitude);
        // Only the GeoFenceInfo uses this value; the inside test itself is the polygon test.
        // Example: an areaCover of 4 gives a radius of 2.
        double radiusCover = getAreaCover();

        setGeoFenceInfo(new GeoFenceInfo().setUserDistance((float) userDistance)
                .setRadius((float) radiusCover).setDifference((float)(radiusCover - userDistance)));

        List<LatLng> path = new ArrayList<>();
        for (Coordinates coordinates : boundaries) {
            path.add(new LatLng(coordinates.latitude, coordinates.longitude));
        }

        LatLng position = new LatLng(latitude, longitude);

        // The geodesic flag makes edges follow great circles instead of straight lines on the map
        // projection.
        return (PolyUtil.containsLocation(position, path, true));
    }

    /**
     * Checks whether the user's distance from the client's location is less than the radius coverage of the
     * grid, allowing a given margin error
     * @param userLatitude the user's latitude
     * @param userLongitude the user's longitude
     * @return a boolean that is true if the client has been found in the bounds of the geofence
     */
    private boolean isBoundInCircle(double userLatitude, double userLongitude){
        double userDistance = getUserDistanceFrom(userLatitude, userLongitude);
        // The radius is converted to kilometres; example: 500 metres becomes 0.5.
        double radiusCover = getRadiusCover(true);

        setGeoFenceInfo(new GeoFenceInfo().setUserDistance((float) userDistance)
                .setRadius((float) radiusCover).setDifference((float)(radiusCover - userDistance)));

        // Outside the radius the user still counts as inside when the overshoot is less than
        // geoFenceMarginError.
        if (userDistance>radiusCover){
            return (radiusCover>(userDistance-geoFenceMarginError));
        }
        return (radiusCover>userDistance);
    }

    /**
     * Calculates the distance between the given point and the client's centre
     * @return the distance between the user and a given point
     */
    public double getUserDistanceFrom(double latitude, double longitude){
        return SabianUtilities.getDistanceBetween(latitude, longitude,
                getLatitude(), getLongitude());
    }

    public double getLatitude(){
        // With boundaries, the centre is the middle of their bounding box, not the stored latitude
        // and longitude.
        if (hasBoundaries()){
            return getCenterInBoundary().latitude;
        }
        return this.latitude;
    }

    public double getLongitude(){
        if (hasBoundaries()){
            return getCenterInBoundary().longitude;
        }
        return this.longitude;
    }

    public float getRadiusCover(boolean inKilometres){
        // Integer-free float division; 1500 gives 1.5.
        return inKilometres?this.radius/1000:this.radius;
    }


    public SabianRegionClient setGeoFenceInfo(GeoFenceInfo geoFenceInfo) {
        this.geoFenceInfo = geoFenceInfo;
        return this;
    }

    public boolean hasBoundaries(){
        return boundaries!=null&&boundaries.length>0;
    }

    public double getAreaCover(boolean inMetresSquared){
        // false returns the square root, the side length of a square of that area; example: 2500
        // gives 50.
        return inMetresSquared?this.areaCover:Math.sqrt(this.areaCover);
    }

    public double getAreaCover(){
        return getAreaCover(false);
    }

    /**
     * Classes that keeps information for the cover, user distance including the difference between
     * the two elements during a given operation and used to calculate the user's position using the geofence
     */
    public static class GeoFenceInfo{
        public float Radius;
        public float UserDistance;
        public float Difference;
        public float MarginError;

        public float getUserDistance(boolean inKilometres) {
            // Returns UserDistance as stored when true, and times 1000 otherwise.
            return inKilometres?this.UserDistance:this.UserDistance*1000;
        }

        public GeoFenceInfo setRadius(float radius) {
            Radius = radius;
            return this;
        }

        public GeoFenceInfo setUserDistance(float userDistance) {
            UserDistance = userDistance;
            return this;
        }

        public GeoFenceInfo setDifference(float difference) {
            Difference = difference;
            return this;
        }

        public GeoFenceInfo setMarginError(float marginError) {
            MarginError = marginError;
            return this;
        }

        public float getRadiusCover(boolean inKilometres){
            return inKilometres?this.Radius/1000:this.Radius;
        }

        @Override
        public String toString() {
            return "GeoFenceInfo{" +
                    "Radius=" + Radius +
                    ", UserDistance=" + UserDistance +
                    ", Difference=" + Difference +
                    ", MarginError=" + MarginError +
                    '}';
        }
    }

    /**
     * Centre of the bounding box around all points; the builder fails when boundaries is empty, so
     * callers check hasBoundaries first.
     */
    public Coordinates getCenterInBoundary(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i=0;i<boundaries.length;i++){
            Coordinates coordinates = boundaries[i];
            LatLng coordinates1 = new LatLng(coordinates.latitude, coordinates.longitude);
            builder.include(coordinates1);
        }
        LatLng center = builder.build().getCenter();
        return new Coordinates(center.latitude, center.longitude);
    }
}
