/*
 * Static helpers, some of which keep process-wide state in static fields: the logging switch, one
 * lazily built Gson, the activity and context stored by setActivity or SetContext, and the single
 * loading dialog. The showLoadingDialog overloads without a context and updateLoadingDialog use
 * that stored activity, so setActivity has to run first or they only log. Each show of the loading
 * dialog first goes through hideLoadingDialog, so a new dialog replaces the old one and a hide
 * closes whichever was shown last. The rest are conversions of strings, numbers, dates, images and
 * files that keep no state.
 */
package com.drarifen.universal.dev2018.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * App-wide static helpers: logging, the shared Gson, dialogs and toasts, network, dates, strings and
 * images. The argument-less dialogs use the activity stored by setActivity (also set through
 * DrarifenUtility.init).
 */
public final class SabianUtilities {

    private static final String LOG_TAG = "Dev2018";
    /**
     * Matches one regex metacharacter at a time, for escapeSpecialRegexChars to prefix with a
     * backslash.
     */
    private static final Pattern SPECIAL_REGEX_CHARS = Pattern.compile("[{}()\\[\\].+*?^$\\\\|]");

    /**
     * Logging starts on; setIsLogActive(false) silences WriteLog for the whole process.
     */
    private static boolean isLogActive = true;
    private static Gson standardGson;
    /**
     * The activity and context outlive the calls that set them and point at whatever was stored
     * last.
     */
    private static Activity activity;
    private static Context context;
    private static ProgressDialog loadingDialog;

    private SabianUtilities() {
    }

    // ---- logging

    public static void setIsLogActive(boolean logActive) {
        isLogActive = logActive;
    }

    public static void WriteLog(String message) {
        if (isLogActive) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(LOG_TAG, String.valueOf(message));
        }
    }

    // ---- json and strings

    /**
     * The one Gson shared by every model. Plain defaults, so transient fields are not serialised.
     */
    public static Gson GetStandardGson() {
        // Built on first use and then reused, so every caller serialises with the same settings.
        if (standardGson == null) {
            standardGson = new Gson();
        }
        return standardGson;
    }

    public static boolean IsStringEmpty(String value) {
        // trim makes whitespace-only text count as empty, so "  " is empty.
        return value == null || value.trim().isEmpty();
    }

    /**
     * True only for a JSON object or array; plain text is not JSON here.
     */
    public static boolean IsJson(String value) {
        if (IsStringEmpty(value)) return false;
        try {
            JsonElement element = JsonParser.parseString(value);
            // A bare number or string such as "12" parses, but counts as not JSON here.
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    public static String escapeSpecialRegexChars(String value) {
        // The replacement puts a literal backslash before the whole match ($0), so "a.b" becomes
        // "a\.b".
        return SPECIAL_REGEX_CHARS.matcher(value).replaceAll("\\\\$0");
    }

    public static String noWhiteSpace(String value) {
        return value == null ? null : value.replaceAll("\\s+", "");
    }

    public static String GetEllipsis(String value, int max) {
        // For "abcdef" with max 5 the result is "abcde...", 3 characters longer than max; a
        // negative max makes substring throw.
        if (value == null || value.length() <= max) return value;
        return value.substring(0, max) + "...";
    }

    /**
     * True if the number matches any of the patterns.
     */
    public static boolean validatePhoneNumber(String number, String[] patterns) {
        for (String pattern : patterns) {
            // matches needs the whole number to fit the pattern, and a null number throws.
            if (number.matches(pattern)) return true;
        }
        return false;
    }

    public static EmailValidator getEmailValidator() {
        return new EmailValidator();
    }

    public static class EmailValidator {
        private static final Pattern EMAIL = Pattern.compile(
                "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

        public boolean validate(String email) {
            // Surrounding spaces are trimmed off before matching, and null is simply invalid.
            return email != null && EMAIL.matcher(email.trim()).matches();
        }
    }

    // ---- numbers and geo

    /**
     * Rounds to the step 1/factor, so a factor of 1000 keeps three decimals.
     */
    public static String roundTo(double value, double factor) {
        // For 1.23456 and factor 1000: 1234.56 rounds to 1235, divided by 1000 gives "1.235".
        return String.valueOf(Math.round(value * factor) / factor);
    }

    /**
     * Rounds to the given decimal places, half up, or cut off when halfUp is false.
     */
    public static double roundOf(double value, int places, boolean halfUp) {
        // DOWN cuts toward zero, so -1.239 at one place gives -1.2.
        return new BigDecimal(value).setScale(places, halfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN).doubleValue();
    }

    /**
     * @return the distance between the two points in kilometres
     */
    public static double getDistanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // distanceBetween writes metres into results[0]; dividing by 1000 turns 1500 m into 1.5.
        return results[0] / 1000d;
    }

    // ---- time

    public static long GetCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getCurrentDateString() {
        // Device local time, unlike the UTC times of offline actions; Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone getCurrentTimeZone(Calendar calendar) {
        return calendar.getTimeZone();
    }

    /**
     * Now in the device time zone, with seconds and milliseconds set to 0.
     */
    public static DateTime getCurrentTimeZoneDateTimeWithHoursAndMinutes() {
        // 14:37:52.310 becomes 14:37:00.000 in the device zone.
        return DateTime.now(DateTimeZone.forTimeZone(getCurrentTimeZone()))
                .withSecondOfMinute(0).withMillisOfSecond(0);
    }

    // ---- context holders

    public static void setActivity(Activity activity) {
        SabianUtilities.activity = activity;
        // setActivity also replaces the context, while SetContext changes only the context, so the
        // dialogs without a context keep the activity.
        SabianUtilities.context = activity;
    }

    public static void SetContext(Context context) {
        SabianUtilities.context = context;
    }

    public static Context getContext() {
        return context;
    }

    // ---- network and device

    public static boolean IsNetworkOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, or no active network below, both count as offline.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device id, or "" when the phone state permission is missing or the id can't be read.
     */
    public static String getImeiCode(Context context) {
        try {
            // Without the phone state permission this returns "" at once rather than calling into
            // the telephony service.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            WriteLog("Could not get IMEI number " + e.getMessage());
            return "";
        }
    }

    // ---- messages

    public static void DisplayMessage(Context context, String message) {
        // With no context nothing is shown and nothing is logged.
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void DisplayMessage(Context context, String title, String message) {
        // Title and message go into one toast, on two lines.
        DisplayMessage(context, title + "\n" + message);
    }

    /** A message of the given kind (success or error); both show as a toast. */
    public static void DisplayMessage(Context context, String message, com.drarifen.universal.dev2018.controls.SabianToast.MessageType type) {
        DisplayMessage(context, message);
    }

    // ---- alerts

    public static void showAlert(Context context, String title, String message) {
        // A single Close button that only dismisses.
        showAlert(context, title, message, "Close", null, null, null);
    }

    /**
     * A button whose text is null is not shown; a button with no listener just dismisses.
     */
    public static void showAlert(Context context, String title, String message,
                                 String positiveText, final View.OnClickListener positiveListener,
                                 String negativeText, final View.OnClickListener negativeListener) {
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, buttonListener(positiveListener));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, buttonListener(negativeListener));
        }
        builder.show();
    }

    /**
     * The last argument is the alert type. Every type shows the same dialog.
     */
    public static void showAlert(Context context, String title, String message,
                                 String positiveText, View.OnClickListener positiveListener,
                                 String negativeText, View.OnClickListener negativeListener, int type) {
        showAlert(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    private static DialogInterface.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs, and the listener gets the
                // clicked Button, found by the same which constant.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    // ---- the shared loading dialog

    public static void showLoadingDialog(String message) {
        // Uses the stored activity; if none was stored the message is only logged.
        showLoadingDialog(activity, null, message);
    }

    public static void showLoadingDialog(String title, String message) {
        showLoadingDialog(activity, title, message);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, null, message);
    }

    public static void showLoadingDialog(Context context, String title, String message) {
        // Clears any earlier dialog first, so only the newest one is tracked.
        hideLoadingDialog();
        if (context == null) {
            WriteLog("No activity to show the loading dialog on: " + message);
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
        // Not cancelable, so the user can't close it; only hideLoadingDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void updateLoadingDialog(String title, String message) {
        if (loadingDialog == null) {
            // With no dialog open, a new one is shown on the stored activity, not on the context
            // of any earlier call.
            showLoadingDialog(title, message);
            return;
        }
        loadingDialog.setTitle(title);
        loadingDialog.setMessage(message);
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so repeated hides do nothing
        // more.
        loadingDialog = null;
    }

    // ---- images and files

    public static String getImageToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Saved as JPEG, so any transparency is lost; quality runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap getImageFromBase64(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray gives null when the bytes are not an image; malformed base64 makes
        // decode throw IllegalArgumentException.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Reads the image at the Uri as JPEG bytes, at the given quality when compress is set, else at
     * full quality.
     */
    public static byte[] getImageBytesFromUri(Context context, Uri uri, boolean compress, int quality) throws FileNotFoundException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // An unreadable image is reported as FileNotFoundException, the same type as a missing
            // Uri, so callers handle one exception.
            if (bitmap == null) throw new FileNotFoundException("Not an image: " + uri);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // With compress false the quality argument is ignored and 100 is used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? quality : 100, stream);
            return stream.toByteArray();
        } finally {
            try {
                // Close errors are swallowed so they don't replace the returned bytes or the
                // exception already thrown.
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream input = new FileInputStream(from);
        try {
            // The output is opened inside the input's try, so the input is closed even when the
            // output can't be opened.
            OutputStream output = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the input.
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Removes the file if it exists, so a copy starts from nothing.
     */
    public static void clearFile(File file) {
        // A file that doesn't exist is left as it is.
        if (file.exists()) {
            file.delete();
        }
    }
}
