/*
 * Collects the app's fixed settings: API endpoint URLs built on one base, push and messaging
 * channel names with format placeholders, and validation regex lists. The two regex getters
 * initialise NortatraOptions with a context, read an option key, parse its stored JSON array with
 * the shared Gson instance, and keep the last parsed result in a static field. onServer rewrites
 * the scheme and host of a URL when a server system property is set.
 */
package com.drarifen.universal.dev2018;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class DrarifenConfig {
    public static final String URL_MAIN = "https://apps.example/service/api/v1";
    /**
     * Each endpoint is URL_MAIN plus a path, so changing the base moves them all together; several
     * pairs (messages and new message, history and single survey history, questions and questions
     * submit) resolve to the same string.
     */
    public static final String URL_LOGIN = URL_MAIN + "/login";
    public static final String URL_RESET_PASSWORD = URL_MAIN + "/reset";
    public static final String URL_LOGOUT = URL_MAIN + "/logout";
    public static final String URL_AUTO_SYNC = URL_MAIN + "/sync";
    public static final String URL_MODULES = URL_MAIN + "/modules";
    public static final String URL_MESSAGES = URL_MAIN + "/messages";
    public static final String URL_NEW_MESSAGE = URL_MAIN + "/messages";
    public static final String URL_HISTORY = URL_MAIN + "/history";
    public static final String URL_SINGLE_SURVEY_HISTORY = URL_MAIN +"/history";

    public static final String URL_SURVEYS = URL_MAIN + "/surveys";
    public static final String URL_QUESTIONS = URL_MAIN + "/questions";
    public static final String URL_QUESTIONS_SUBMIT = URL_MAIN + "/questions";
    public static final String URL_SEND_ATTENDANCE = URL_MAIN + "/attendance";
    public static final String URL_MESSAGES_PING = "https://notify.example/home/NotificationService.asmx?WSDL";

    public static final String URL_CONTACTS = "https://site.example/contact.html";
    public static final String GLOBAL_API_KEY_PARAM = "globalApiKey";
    public static final String REQUEST_API_KEY_PARAM = "generateNewToken";

    public static final String GLOBAL_API_KEY = "YOUR_GLOBAL_API_KEY";
    public static final String SYNC_WRITE_DATA_FILE = "DrarifenSync.txt";

    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SHARED_PREF = "ah_firebase";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOPIC_GLOBAL = "global";
    /**
     * The %s placeholders here and in the Pusher event name are filled by a format call with an
     * id, e.g. "users_%s" with 42 gives "users_42".
     */
    public static final String FIREBASE_TOPIC_USER = "users_%s";
    public static final String FIREBASE_TOPIC_SURVEYS = "surveys_%s";

    public static final String PUSHER_API_KEY = "YOUR_PUSHER_API_KEY";
    public static final String PUSHER_CLUSTER = "ap2";
    public static final String PUSHER_CHANNEL_SURVEYS = "DrarifenSurveyChannel";
    public static final String PUSHER_EVENT_SURVEY_ASSIGN = "EventDrarifenSurveyAssign_UserID_%s";

    public static final String PHONE_NUMBER_REGEX_KEY = "validatePhoneString";
    public static final String TEXT_ONLY_REGEX_STRING = "textOnlyRegex";
    public static final boolean ALLOW_ALL_LOCATION_MODES = true;

    private static Uri defaultNotificationSound;
    public static final String[] FEEDBACK_EMAILS = new String[]{
            "support@mail.example"
    };
    /**
     * Fallback used by getTextOnlyRegexPatterns; the single character class matches any character
     * that is not a letter, whitespace, plus, underscore or hyphen.
     */
    public static final String[] DEFAULT_TEXT_ONLY_REGEX_PATTERNS = new String[]{
            "[^a-zA-Z\\s+_-]"
    };

    public static Uri getDefaultNotificationSound() {
        // Looks the default notification ringtone up again on each call rather than reusing the
        // cached field.
        defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return defaultNotificationSound;
    }

    private static String[] validPhoneNumberRegexPatterns;
    private static String[] textOnlyRegexPatterns;

    public static String[] getValidPhoneNumberRegexPatterns(Context context) {
        // The option holds a JSON array of pattern strings
        NortatraOptions.init(context);
        String phoneStringRaw = NortatraOptions.getOption(PHONE_NUMBER_REGEX_KEY);
        // A missing option and malformed JSON both yield null here, so callers must handle null
        // rather than an empty array.
        if (SabianUtilities.IsStringEmpty(phoneStringRaw)) return null;
        try {
            return (validPhoneNumberRegexPatterns = SabianUtilities.GetStandardGson().fromJson(phoneStringRaw, String[].class));
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getTextOnlyRegexPatterns(Context context) {
        // The option holds a JSON array of pattern strings
        NortatraOptions.init(context);
        String patternStringRaw = NortatraOptions.getOption(TEXT_ONLY_REGEX_STRING);
        // Unlike the phone getter, an empty option or a parse failure falls back to
        // DEFAULT_TEXT_ONLY_REGEX_PATTERNS instead of returning null.
        if (SabianUtilities.IsStringEmpty(patternStringRaw)) {
            SabianUtilities.WriteLog("Could not get valid text only regex patterns 0 results found");
            return DEFAULT_TEXT_ONLY_REGEX_PATTERNS;
        }
        try {
            return (textOnlyRegexPatterns = SabianUtilities.GetStandardGson().fromJson(patternStringRaw, String[].class));
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not get valid text only regex patterns " + e.getMessage());
            e.printStackTrace();
            return DEFAULT_TEXT_ONLY_REGEX_PATTERNS;
        }
    }

    /**
     * The hosts in the URLs of this app are placeholders: the setting "drarifen.server" (a system
     * property such as http://127.0.0.1:8089) points every request at that server instead.
     */
    public static String onServer(String url) {
        String server = System.getProperty("drarifen.server");
        if (server == null || url == null) return url;
        return url.replaceFirst("^https?://[^/]+", server);
    }
}
