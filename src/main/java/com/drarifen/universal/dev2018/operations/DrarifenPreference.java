package com.drarifen.universal.dev2018.operations;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-run flag. It reads 1 on the app's first run and 0 after.
 */
public class DrarifenPreference {

    private static final String PREFS_NAME = "DrarifenPreference";
    private static final String FIRST_RUN_KEY = "FirstRunDrarifen";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the flag under the key: 1 the first time it is read, after which 0 is stored.
     */
    public static int getFirstRun(String key, Context context) {
        SharedPreferences preferences = getPreferences(context);
        // An unset key reads as 1.
        int firstRun = preferences.getInt(key, 1);
        // Reading the flag consumes it: the second call with the same key returns 0. apply updates
        // the in-memory value at once, so this process sees 0 straight away.
        if (firstRun == 1) {
            preferences.edit().putInt(key, 0).apply();
        }
        return firstRun;
    }

    /**
     * Writes only FIRST_RUN_KEY. Storing 1 makes the next getFirstRun with that key return 1
     * again.
     */
    public static void setFirstRun(int value, Context context) {
        getPreferences(context).edit().putInt(FIRST_RUN_KEY, value).apply();
    }
}
