package com.drarifen.universal.dev2018.structures.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One action done while offline (a check-in, a message, a module record ...), kept as a row of
 * Dev2018_OfflineData until the sync service uploads it. OfflineData holds the target's own JSON
 * object, so the rows of one type joined as [row1,row2] read back as an array of that type.
 * DateCreated is UTC, as SQLite's date('now') that the daily counts compare it with.
 */
public class OfflineAction {

    private final Context context;
    private final String actionType;
    private SabianBase target;
    private SabianUser user;

    public OfflineAction(Context context, String actionType) {
        this.context = context;
        this.actionType = actionType;
    }

    public <T extends SabianBase> OfflineAction setTarget(T target) {
        this.target = target;
        return this;
    }

    public OfflineAction setUser(SabianUser user) {
        this.user = user;
        return this;
    }

    /**
     * Needs both setTarget and setUser first, else throws with code 101. An insert that fails
     * comes back as a SabianException with DB_ERROR_CODE, so callers handle one exception type.
     */
    public void storeAction() throws SabianException {
        if (target == null || user == null) {
            throw new SabianException("An offline action needs its data and the user it belongs to", 101);
        }
        ContentValues values = new ContentValues();
        values.put("OfflineID", target.DBID);
        values.put("UserID", user.userID);
        values.put("ActionType", actionType);
        // The shared Gson leaves transient fields out, so they are not part of the stored row.
        values.put("OfflineData", SabianUtilities.GetStandardGson().toJson(target));
        // UTC in the same text form SQLite's date and time functions use, so comparing it with
        // date('now') works on plain strings.
        values.put("DateCreated", DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss"));
        try {
            // insertOrThrow raises SQLException instead of returning -1, so a rejected row is
            // never silently lost.
            DrarifenDatabase.getInstance(context).getWritableDatabase()
                    .insertOrThrow(DrarifenDBHelper.TB_OFFLINE, null, values);
        } catch (SQLException e) {
            throw new SabianException(e.getMessage(), SabianException.DB_ERROR_CODE);
        }
    }

    @Override
    public String toString() {
        // Shows only ids and the type name, never the serialised payload.
        return "OfflineAction{actionType='" + actionType + "', user=" + (user == null ? null : user.userID)
                + ", target=" + (target == null ? null : target.getClass().getSimpleName() + "#" + target.DBID) + "}";
    }
}
