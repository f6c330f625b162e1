// Stand-in for the UCE Handler library (com.rohitss.uceh), which can't be had from a registry.
// On an uncaught exception it logs the crash, keeps it in files/crash_log.txt, offers it by e-mail
// to the given addresses and then hands the exception on to the handler that was there before.
package com.rohitss.uceh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;

public final class UCEHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "UCEHandler";

    private final Context context;
    private final String[] emails;
    private final Thread.UncaughtExceptionHandler previous;

    private UCEHandler(Context context, String[] emails, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.emails = emails;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            String log = "Time: " + new Date() + "\nThread: " + thread.getName()
                    + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                    + " (SDK " + Build.VERSION.SDK_INT + ")\n\n"
                    + Log.getStackTraceString(error);
            Log.e(TAG, log);
            try (Writer out = new FileWriter(new File(context.getFilesDir(), "crash_log.txt"))) {
                out.write(log);
            }
            if (emails.length > 0) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_EMAIL, emails)
                        .putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " crash log")
                        .putExtra(Intent.EXTRA_TEXT, log);
                context.startActivity(Intent.createChooser(mail, "Send crash log")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Throwable e) {
            Log.e(TAG, "Could not report crash", e);
        } finally {
            if (previous != null) previous.uncaughtException(thread, error);
        }
    }

    public static class Builder {

        private final Context context;
        private String[] emails = new String[0];

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder addCommaSeparatedEmailAddresses(String addresses) {
            emails = addresses == null || addresses.trim().isEmpty()
                    ? new String[0] : addresses.trim().split("\\s*,\\s*");
            return this;
        }

        /** Installs the handler, replacing (not stacking on) one installed before. */
        public void build() {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (current instanceof UCEHandler) current = ((UCEHandler) current).previous;
            Thread.setDefaultUncaughtExceptionHandler(new UCEHandler(context, emails, current));
        }
    }
}
