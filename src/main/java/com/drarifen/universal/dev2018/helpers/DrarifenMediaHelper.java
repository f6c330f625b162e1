package com.drarifen.universal.dev2018.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.base.Joiner;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stores media payloads in the Dev2018_Media table keyed by the row _id.
 */
public class DrarifenMediaHelper {

    private static SabianUser currentUser;

    /**
     * Creates the media records
     *
     * @param context
     * @param mediaData
     * @return
     */
    public static long storeMedia(Context context, String mediaData) {
        //get the current user
        currentUser = DrarifenHelper.getCurrentUser();
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // With no logged-in user, the row is stored without a UserID value.
        if (currentUser != null)
            cv.put("UserID", currentUser.userID);

        cv.put("MediaData", mediaData);
        long newId;
        try {
            newId = db.insertOrThrow("Dev2018_Media", null, cv);
        } catch (SQLException sqlE) {
            SabianUtilities.WriteLog("Could not store media " + sqlE.getMessage());
            sqlE.printStackTrace();
            // -1 matches what SQLite returns for a failed insert, so callers test a single
            // sentinel.
            return -1;
        }
        return newId;
    }

    /**
     * Gets the media data stored given the id
     *
     * @param context
     * @param mediaId
     * @return null if no media id is found
     */
    public static String getMedia(Context context, int mediaId) {
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        //check if media exists
        long totalMedia = DatabaseUtils.queryNumEntries(db,
                "Dev2018_Media",
                "_id=?",
                new String[]{"" + mediaId});

        // This count is an extra query before the fetch, so a missing id returns null without
        // opening a cursor.
        if (totalMedia <= 0) {
            SabianUtilities.WriteLog("No media matches the media id provided(" + mediaId + ")");
            return null;
        }

        //now fetch the media
        Cursor cursor = db.rawQuery("SELECT * FROM Dev2018_Media WHERE _id=?",
                new String[]{"" + mediaId});

        cursor.moveToFirst();
        String mediaData = cursor.getString(cursor.getColumnIndex("MediaData"));
        cursor.close();
        return mediaData;
    }


    /**
     * Creates media records for multiple media ids
     *
     * @param context
     * @param mediaDataArray
     * @return the ids of the media that were stored
     */
    public static long[] storeMedia(Context context, String[] mediaDataArray) {
        ArrayList<Long> idsArray = new ArrayList<>();
        long storedMediaId;
        for (String mediaData : mediaDataArray) {
            storedMediaId = storeMedia(context, mediaData);
            // Failed inserts are dropped, so the result can be shorter than the input and no
            // longer lines up with it by index.
            if (storedMediaId != -1) {
                idsArray.add(storedMediaId);
            }
        }
        return ArrayUtils.toPrimitive(idsArray.toArray(new Long[idsArray.size()]));
    }

    /**
     * Retrieves media using the given ids
     *
     * @param context
     * @param ids     array of ids of media to search for
     * @return just the media without the ids, null if no ids are given
     */
    public static String[] getMedia(Context context, Long[] ids) {
        // A null array throws here; an empty one gives null, not an empty array.
        if (ids.length <= 0) return null;
        ArrayList<String> arrayList = new ArrayList<>();
        SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Dev2018_Media WHERE _id IN ("
                + Joiner.on(",").join(ids) + ")", null);

        while (cursor.moveToNext()) {
            arrayList.add(cursor.getString(cursor.getColumnIndex("MediaData")));
        }

        cursor.close();
        return arrayList.toArray(new String[arrayList.size()]);
    }
}
