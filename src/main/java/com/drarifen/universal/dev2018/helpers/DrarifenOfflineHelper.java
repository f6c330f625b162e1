package com.drarifen.universal.dev2018.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.services.DrarifenServices;
import com.drarifen.universal.dev2018.services.DrarifenSyncService;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.structures.offline.OfflineAction;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.base.Joiner;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog;

/**
 * This allows us to do things like store offline actions which can be later synced on to the server
 * When the user connects to the internet
 */

public class DrarifenOfflineHelper {

    /**
     * Set to false only by the forcing overload of init. No code shown ever sets it to true, so
     * init re-reads context and user on every call.
     */
    private static boolean hasInsitialized;

    public static final String OFFLINE_ACTION_CHECKIN = "CheckIn";
    public static final String OFFLINE_ACTION_CHECKOUT = "CheckOut";
    public static final String OFFLINE_ACTION_MESSAGE = "Message";

    private static Context context;
    private static SabianUser currentUser;
    private static boolean userHasCurrentRoute;

    /**
     * Passing true for forceInit clears the initialized flag, so the context and current user are
     * taken again even if an earlier init ran.
     */
    public static void init (Context context, boolean forceInit) {
        if (forceInit){
            hasInsitialized = false;
        }
        init(context);
    }

    /**
     * Stores the context that every database and network call in this class uses. Until this runs
     * once, those calls get a null context.
     */
    public static void init(Context context) {
        if (hasInsitialized)
            return;
        DrarifenOfflineHelper.context = context;
        // This is a snapshot of the user. The count methods read it again, but the add, update,
        // delete and JSON methods use this stored value.
        currentUser = DrarifenHelper.getCurrentUser();
    }

    /**
     * This will return a count of all the offline data a user has stored
     * This will search the Dev2018_OfflineData table and the queued questions table to determine the count
     * @return count of all records
     */
    public static long getOfflineActionCount() {
        if (!DrarifenHelper.userIsLoggedIn()){
            WriteLog("No user logged in to count offline records");
            return 0;
        }
        // The user is read again here so that a login or logout since init is reflected in the
        // UserID filter.
        currentUser = DrarifenHelper.getCurrentUser();
        String[] whereArgs = new String[]{currentUser.userID + ""};

        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "Dev2018_OfflineData", "UserID=?", whereArgs);
        // Queued questions are counted for all users, not only the current one. For example, 3 of
        // this user's rows plus 2 queued questions gives 5.
        count += DatabaseUtils.queryNumEntries(db, "Dev2018_QueuedQuestions");
        return count;
    }

    /**
     * Counts rows in the Reports and WORK_WATCH tables, with no user filter.
     */
    private static long getOldOfflineCount() {
        long questionsCount = 0;
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        questionsCount = DatabaseUtils.queryNumEntries(db, "Reports");
        questionsCount += DatabaseUtils.queryNumEntries(db, "WORK_WATCH");
        return questionsCount;
    }

    /**
     * This does the same thing as {@link #getOfflineActionCount()} but only returns actions
     * of the given action type
     * @param actionType which we are interested in
     * @return count of all records
     */
    public static long getOfflineActionCount(String actionType) {
        // Returns 0 when logged out, just like the overload with no arguments.
        if (!DrarifenHelper.userIsLoggedIn())
            return 0;
        currentUser = DrarifenHelper.getCurrentUser();
        // The user id and the action type are passed as bind arguments, so action type text is
        // never spliced into the SQL.
        String[] whereArgs = new String[]{currentUser.userID + "", actionType};
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        return DatabaseUtils.queryNumEntries(db, "Dev2018_OfflineData", "UserID=? AND ActionType=?", whereArgs);
    }

    /**
     * This stores an instance of an offline action into the database
     * for the current user
     * @param offlineAction to store
     * @throws SabianException if storing the action fails
     */
    @Deprecated
    public static void addOfflineAction(OfflineAction offlineAction) throws SabianException {
        WriteLog("Adding offline action " + offlineAction);
        // Uses the user cached by init or by the last count call, not a fresh lookup.
        offlineAction.setUser(currentUser);
        offlineAction.storeAction();
    }

    /**
     * This stores an instance of an offline action into the database
     * The object T must extend the root object {@link SabianBase}
     * This method is actually a convenience method for {@link #addOfflineAction(OfflineAction)}
     * @param context used to create the action
     * @param actionType to store, this is the type which we can later call the object. e.g {@value #OFFLINE_ACTION_CHECKIN}
     * @param object to be stored
     * @throws SabianException if storing the action fails
     */
    public static <T extends SabianBase> void addOfflineAction(Context context,
                                                               String actionType, T object) throws SabianException {
        WriteLog("Adding offline action " + actionType);
        OfflineAction action = new OfflineAction(context, actionType);
        // The current user is attached to the row, so the per-user counts, deletes and reads will
        // find it.
        action.setTarget(object).setUser(currentUser).storeAction();
    }

    /**
     * This deletes all the offline data of the current user
     * with the given action type
     * @param actionType which we are targeting
     * @throws SabianException we throw an exception if there was a problem deleting the data
     */
    public static void deleteOfflineAction(String actionType) throws SabianException {
        WriteLog("Deleting offline action " + actionType);
        // This opens the database through DrarifenDBHelper, while the read methods use
        // DrarifenDatabase.getInstance(context).
        SQLiteDatabase db = DrarifenDBHelper.getSdb().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ActionType", actionType);
        try {
            // Removes only the current user's rows of this type. Other users' rows and other
            // action types stay.
            db.delete("Dev2018_OfflineData", "ActionType=? AND UserID = ?", new String[]{actionType, currentUser.userID});

        } catch (SQLException e) {
            // The SQL error is rethrown as a SabianException with code 101, so callers catch a
            // single exception type.
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    /**
     * This will delete and then insert the items provided
     * The actions will be given the action type provided
     * @param context main
     * @param actionType to delete and insert
     * @param objects to be inserted
     * @throws SabianException exception which may occur while deleting items
     * @param <T> this is the type of element to be inserted
     */
    public static <T extends SabianBase> void updateOfflineAction(Context context, String actionType,
                                                                  T[] objects) throws SabianException {
        WriteLog("updating offline action " + actionType);

        // Deleting first makes the stored rows match the objects array exactly. An empty array
        // leaves no rows of this type. If storing fails partway, the earlier rows are already
        // gone.
        deleteOfflineAction(actionType);
        OfflineAction action;
        for (T object : objects) {
            action = new OfflineAction(context, actionType);
            action.setTarget(object).setUser(currentUser).storeAction();
        }
    }

    /**
     * This returns json of all items of a certain action type
     * @param actionType which we are looking for
     * @return json as string
     */
    public static String getOfflineActionJsonData(String actionType) {
        // Each OfflineData cell is expected to hold one JSON object. Joining them with commas
        // inside brackets makes a JSON array. Two rows {a} and {b} give "[{a},{b}]", and no rows
        // give "[]".
        StringBuilder jsonBuilder = new StringBuilder("[");
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        String[] whereArgs = new String[]{currentUser.userID + "", actionType};

        String sql = "SELECT * FROM " + "Dev2018_OfflineData" + " WHERE " + "UserID=? AND ActionType=?";
        List<String> jsonData = new ArrayList<>();

        Cursor cursor = db.rawQuery(sql, whereArgs);
        while (cursor.moveToNext()) {
            jsonData.add(cursor.getString(cursor.getColumnIndex("OfflineData")));
        }
        // The rows are joined in the order the cursor returns them. No ORDER BY is used, so
        // insertion order is not guaranteed.
        Joiner.on(",").appendTo(jsonBuilder, jsonData);
        cursor.close();
        return jsonBuilder.append("]").toString();
    }

    /**
     * This returns all items of a certain action type
     * @param actionType which we are looking for
     * @param rawType array class of T[]
     * @return T[] array of the class passed
     */
    public static <T extends SabianBase> T[] getOfflineActionData(String actionType, Class<T[]> rawType) {
        String actionDataJson = getOfflineActionJsonData(actionType);

        // Gson needs the array type, for example Foo[].class, to build a typed array. With no rows
        // it returns an empty array.
        Type type = TypeToken.of(rawType).getType();
        Gson gson = SabianUtilities.GetStandardGson();
        return (T[]) gson.fromJson(actionDataJson, type);
    }

    /**
     * This syncs to server by triggering the {@link DrarifenSyncService}.
     */
    public static void sync(){
        // Without a network connection it returns before even checking login state or the record
        // count.
        if (!SabianUtilities.IsNetworkOn(context)) {
            WriteLog("Drarifen No need to notify user of un synced content. No internet available");
            return;
        }
        DrarifenHelper.initPreferences(context);
        // Refreshes the stored context and user before the login check and the count.
        DrarifenOfflineHelper.init(context);

        if (!DrarifenHelper.userIsLoggedIn()) {
            WriteLog("Drarifen No need to automate sync since user is not logged in");
            return;
        }
        if (DrarifenOfflineHelper.getOfflineActionCount() > 0) {
            // Only one upload sync runs at a time. While one is in progress, the call just logs
            // and returns.
            if (!DrarifenSyncService.isSyncingToOnline()){
                Intent service = new Intent(context, DrarifenSyncService.class);
                service.setAction("OnlineUploadSync");
                // The service is started with the application context, so it does not hold a
                // reference to a short-lived component.
                DrarifenServices.startService(context.getApplicationContext(), service);
            }else {
                WriteLog("Drarifen No need to automate sync since the process is ongoing");
            }
        }else {
            WriteLog("Drarifen No need to automate sync since user does not have any offline records");
        }
    }
}
