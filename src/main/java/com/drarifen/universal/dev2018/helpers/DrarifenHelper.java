package com.drarifen.universal.dev2018.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.LogInActivity;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession;
import com.drarifen.universal.dev2018.controls.texts.TypeFaceFactory;
import com.drarifen.universal.dev2018.operations.DrarifenPreference;
import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.services.DrarifenServices;
import com.drarifen.universal.dev2018.structures.SabianAppVersion;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianSurvey;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Static holder for app-wide state; most methods read the context captured by initPreferences, so
 * that must run before them or they hit a null context.
 */
public class DrarifenHelper {

    private static SharedPreferences userConfig;
    public static final String PREFS_UNSEEN_MESSAGES_COUNTER = "unseen_notification_counter";
    private static Context context;
    private static Uri defaultNotificationSound;
    private static String photosDir;
    private static String mediaDir;
    public static final int NOTIFICATION_ICON = (R.drawable.ic_icon);
    private static boolean hasInitialized = false;
    private static final String CURRENT_COORDINATES_KEY = "current_cordinates";
    private static Map<String, Double> currentCoordinates;
    private static final int ATTENDANCE_IMAGE_MAX_SIZE = 1024;

    /**
     * Initializes the preferences for the system
     */
    public static void initPreferences(Context context, boolean force) {
        // Clearing the flag makes the one-argument overload redo its work instead of returning
        // early.
        if (force) {
            hasInitialized = false;
        }
        initPreferences(context);
    }

    public static void initPreferences(Context context) {
        SabianUtilities.WriteLog("Initializing user preferences");
        // After the first successful run, later calls do nothing, even with a different context,
        // unless forced.
        if (hasInitialized) {
            SabianUtilities.WriteLog("No need for initialization. Preferences have already been initialized");
            return;
        }
        // The context is stored before getUserConfig, since that returns null while no context is
        // set.
        DrarifenHelper.context = context;

        SharedPreferences passedPreferences = getUserConfig();
        if (passedPreferences != null) {
            GlobalVars.companyCode = passedPreferences.getString("prefsCompanyCode", GlobalVars.companyCode);
            GlobalVars.supervisorLoggedIn = passedPreferences.getString("prefsSupervisorid", GlobalVars.supervisorLoggedIn);
            GlobalVars.idNumber = passedPreferences.getString("UserIdNum", GlobalVars.idNumber);
            GlobalVars.UserID = passedPreferences.getString("UserID", GlobalVars.UserID);
            // Coordinates are saved as strings, so a missing key parses "0" and gives 0.0; a
            // non-numeric value throws NumberFormatException.
            GlobalVars.currentLongitude = Double.parseDouble(passedPreferences.getString("prefsLongitude", "0"));
            GlobalVars.currentLatitude = Double.parseDouble(passedPreferences.getString("prefsLatitude", "0"));
        }
        // Warms the cached current user from the stored id; the flag is set only after this
        // returns.
        getCurrentUser();
        hasInitialized = true;
    }

    public static SharedPreferences getUserConfig() {
        // The preferences object is cached on first use, so a later context change does not switch
        // files.
        if (userConfig != null) return userConfig;
        if (context == null) return null;
        return (userConfig = context.getSharedPreferences("rememberMeData",
                Context.MODE_PRIVATE));
    }

    /**
     * Used to check if a permission by the same name has been granted
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean isPerGrantedAccess(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Uri getDefaultNotificationSound() {
        defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return defaultNotificationSound;
    }

    /**
     * Returns the number of messages that have not been seen by the user
     *
     * @return
     */
    public static int getUnseenMessages() {
        // Only loads the preferences; if no context was ever set, userConfig stays null and the
        // next line throws.
        getUserConfig();
        return userConfig.getInt(PREFS_UNSEEN_MESSAGES_COUNTER, 0);
    }

    /**
     * Increases the messsages counter
     */
    public static void addUnseenNotification(int howMany) {
        getUserConfig();
        // Read-modify-write with no locking, so two concurrent calls can lose an increment; a
        // negative howMany lowers the count.
        int currentNotifications = getUnseenMessages();
        currentNotifications += howMany;
        userConfig.edit().putInt(PREFS_UNSEEN_MESSAGES_COUNTER, currentNotifications).apply();
    }

    /**
     * Resets the notification counter
     */
    public static void resetUnseenMessages() {
        //ensures the user config has been loaded
        getUnseenMessages();
        // Removing the key makes the next read fall back to 0; commit writes synchronously, unlike
        // apply elsewhere.
        userConfig.edit().remove(PREFS_UNSEEN_MESSAGES_COUNTER).commit();
    }

    /**
     * Returns the roboto font based on the given type
     *
     * @param font
     * @param isCondensed
     * @return
     */
    public static Typeface getRobotoTypeface(String font, boolean isCondensed) {
        String typefaceName = "Roboto";

        // For example, ("Bold", true) gives "fonts/RobotoCondensed-Bold.ttf" and ("Bold", false)
        // gives "fonts/Roboto-Bold.ttf".
        typefaceName += isCondensed ? "Condensed" : "";
        typefaceName += "-" + font;

        //initialize the typeface factory
        TypeFaceFactory.init(context);

        return TypeFaceFactory.getTypeFace("fonts/" + typefaceName + ".ttf");
    }

    /**
     * Returns non condensed roboto fonts based on the given font
     *
     * @param font
     * @return
     */
    public static Typeface getRobotoTypeface(String font) {
        return getRobotoTypeface(font, false);
    }

    public static String getPhotosDirectory() {
        // Re-derived and the folder recreated on every call, so deleting the folder at runtime is
        // tolerated; the mkdirs result is ignored.
        photosDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Drarifen/";
        File the_dir = new File(photosDir);
        if (!the_dir.exists()) {
            the_dir.mkdirs();
        }
        return photosDir;
    }

    public static String getMediaDirectory() {
        mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Drarifen/Media/";
        File the_dir = new File(mediaDir);
        if (!the_dir.exists()) {
            the_dir.mkdirs();
        }
        return mediaDir;
    }

    /**
     * Decodes the attendance photo at the Uri, scaled down by powers of two until its longer side
     * is at most ATTENDANCE_IMAGE_MAX_SIZE pixels.
     */
    public static Bitmap getAttendanceImageBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > ATTENDANCE_IMAGE_MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) throw new IOException("Could not decode the photo at " + uri);
            return bitmap;
        } finally {
            input.close();
        }
    }

    /**
     * Stores the updated coordinates of the user
     *
     * @param latitude
     * @param longitude
     */
    public static boolean storeCurrentCoordinates(double latitude, double longitude) {
        // A fresh map replaces the cache so getCurrentCoordinates returns these values without
        // rereading storage.
        currentCoordinates = new LinkedHashMap<String, Double>();
        currentCoordinates.put("longitude", longitude);
        currentCoordinates.put("latitude", latitude);

        //set it in the globals
        GlobalVars.currentLatitude = latitude;
        GlobalVars.currentLongitude = longitude;

        String coordinateString = SabianUtilities.GetStandardGson().toJson(currentCoordinates);

        SabianUtilities.WriteLog("Current coordinates stored as " + GlobalVars.currentLatitude + " lng " + GlobalVars.currentLongitude);
        /**
         * Now we save the coordinates as a json-encoded object
         */
        return NortatraOptions.addOption(CURRENT_COORDINATES_KEY, coordinateString, true);
    }

    /**
     * Returns the current user`s coordinates.
     *
     * @return map with key latitude and longitude
     */
    public static Map<String, Double> getCurrentCoordinates(boolean reload) {
        // Built on every call, but only returned when nothing is cached and nothing is stored.
        Map<String, Double> noCoordinates = new HashMap<>();
        noCoordinates.put("latitude", 0.0);
        noCoordinates.put("longitude", 0.0);

        // reload drops the cache so the stored JSON is parsed again.
        if (reload) currentCoordinates = null;
        if (currentCoordinates != null) return currentCoordinates;
        Gson g = SabianUtilities.GetStandardGson();
        String coordinateString = NortatraOptions.getOption(CURRENT_COORDINATES_KEY);
        if (coordinateString == null) return noCoordinates;
        currentCoordinates = g.fromJson(coordinateString, new TypeToken<Map<String, Double>>() {
        }.getType());
        return currentCoordinates;
    }

    /**
     * Returns the current user`s coordinates.
     *
     * @return map with key latitude and longitude
     */
    public static Map<String, Double> getCurrentCoordinates() {
        return getCurrentCoordinates(false);
    }

    /**
     * Returns the current local date
     *
     * @return LocalDate
     */
    public static LocalDate getNowLocalDate() {
        return LocalDate.now();
    }

    public static LocalDateTime getNowLocalDateTime() {
        return LocalDateTime.now();
    }

    private static SabianUser currentUser = null;

    public static SabianUser getCurrentUser() {
        // Only a successful DB load is cached; when not logged in or on failure, null is returned
        // and the next call tries again.
        if (currentUser == null) {
            if (!userIsLoggedIn()) {
                SabianUtilities.WriteLog("Could not get current user bro. No user logged in");
                return null;
            }

            SabianUser sabianUser = new SabianUser(context);
            NortatraOptions.init(context);
            String currentUserID = NortatraOptions.getOption("CurrentUser");
            sabianUser.userID = currentUserID;

            //now get the user object from the db
            try {
                sabianUser.getDetails(context);
                currentUser = sabianUser;

            } catch (SabianException e) {
                e.printStackTrace();
                SabianUtilities.WriteLog("Could not get current user bro. DB Failure " + e.getMessage());
            }
        }
        return currentUser;
    }

    public static void setCurrentUser(SabianUser currentUser) {
        DrarifenHelper.currentUser = currentUser;
    }

    /**
     * Sets the current user options
     *
     * @param sabianUser
     * @return
     */
    public static boolean loginUser(SabianUser sabianUser) {

        NortatraOptions.init(context);
        //now store the user id
        boolean added = NortatraOptions.addOption("CurrentUser", sabianUser.userID);
        setCurrentUser(sabianUser);
        return added;
    }

    /**
     * Returns whether or not user is logged in
     *
     * @return
     */
    public static boolean userIsLoggedIn() {
        NortatraOptions.init(context);
        // The stored "CurrentUser" option is the sole login marker, not the cached currentUser
        // field.
        String currentUserID = NortatraOptions.getOption("CurrentUser", null);
        return (currentUserID != null);
    }

    /**
     * Logs out the current user
     */

    public static void logOutUser() {

        //disable firebase cloud messaging
        try {
            // Uses the cached field, not getCurrentUser, so a null user throws here; the catch
            // below turns that into a log line and logout carries on.
            SabianUser sabianUser = currentUser;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(sabianUser.userID);
            // Topics are the bare user id and "users_<id>"; for user 42 that is "42" and
            // "users_42".
            FirebaseMessaging.getInstance().unsubscribeFromTopic(String.format("users_%s", "" + sabianUser.userID));

            //disable all notifications on firebase
            SabianUser.unSubscribeFromAssignedSurveys(context, Integer.parseInt(sabianUser.userID));

            /**
             * Now clear the surveys here
             */
            SabianSurvey.clearSurveys(context);


            SabianUtilities.WriteLog(String.format("The firebase topics have been un subscribed from for company id %s and user id %s",
                    GlobalVars.companyCode, GlobalVars.UserID));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not unsubscribe from all firebase topics " + e.getMessage());
            e.printStackTrace();
        }

        //end all services before login out
        DrarifenServices.stopAllServices(context);
        //init the action subject
        ActionHelpers.init();

        //trigger a log out action here
        ActionHelpers.getActionUserSession().trigger(ActionUserSession.getPayload().
                setAction(ActionUserSession.ACTION_LOGOUT)
                .setUser(getCurrentUser())
                .setContext(context));
        //deinit the user helpers
        UserFeatureHelper.deInit(context);
        //now destroy all the action helper events
        ActionHelpers.deInit();

        //clear the remember me files if any
        context.getSharedPreferences("rememberMeData", Context.MODE_PRIVATE).edit().clear().commit();

        // Removing the stored id is what makes userIsLoggedIn return false afterwards.
        NortatraOptions.init(context);
        //log out the current user
        NortatraOptions.deleteOption("CurrentUser");
        //set as current user
        DrarifenHelper.setCurrentUser(null);

        Intent intent = new Intent(context, LogInActivity.class);
        // Clears the whole back stack so Back cannot return to screens of the logged-out user;
        // NEW_TASK also allows a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Checks if it is the first time the user runs the app
     */
    public static boolean isFirstTimeRun() {
        return (DrarifenPreference.getFirstRun("FirstRunDrarifen",
                context) == 1) ;
    }

    /**
     * Undoes the first time run for debugging purposes
     */
    public static void undoFirstTimeLaunch() {
        DrarifenPreference.setFirstRun(0, context);
    }

    /**
     * Returns the latest version that the system is running
     *
     * @return SabianAppVersion - null if none found
     */
    public static SabianAppVersion getLatestVersion() {
        NortatraOptions.init(context);
        String lastVersion = NortatraOptions.getOption("appVersion");
        // Missing or unparseable stored JSON both yield null, which needsUpgrade treats as no
        // upgrade needed.
        if (SabianUtilities.IsStringEmpty(lastVersion)) return null;
        try {
            SabianAppVersion appVersion = SabianUtilities.GetStandardGson().fromJson(lastVersion, SabianAppVersion.class);
            return appVersion;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Stores the most recent version
     *
     * @param version
     * @return boolean
     */
    public static boolean storeLatestVersion(SabianAppVersion version) {
        NortatraOptions.init(context);
        return NortatraOptions.addOption("appVersion", SabianUtilities.GetStandardGson().toJson(version), true);
    }

    /**
     * Stores the valid regex patterns for phone string validation
     */
    public static boolean storeValidPhoneRegexPatterns(String[] lst) {
        // A null list stores nothing and returns false; an empty array is still stored as "[]".
        if (lst == null) return false;
        NortatraOptions.init(context);
        return NortatraOptions.addOption("validatePhoneString", SabianUtilities.GetStandardGson().toJson(lst), true);

    }

    /**
     * Stores the valid regex patterns for text only validation
     */
    public static boolean storeTextOnlyRegexPatterns(String[] lst) {
        if (lst == null) return false;
        NortatraOptions.init(context);
        return NortatraOptions.addOption("textOnlyRegex", SabianUtilities.GetStandardGson().toJson(lst), true);
    }

    /**
     * Checks if an upgrade is needed for this installation
     *
     * @return boolean
     */
    public static boolean needsUpgrade() {
        SabianAppVersion latestVersion = getLatestVersion();

        if (latestVersion == null) return false;

        //compare against the version code of this build
        return (latestVersion.code > 33150);
    }


}
