/*
 * Collects the app's offline data (check-ins, check-outs, messages and queued survey answers),
 * writes it as one JSON file, uploads that file to the server and then clears or flags the local
 * rows it covered. A start intent with the sync action creates an OnlineSyncHandler. That handler
 * runs a writer task, which fills its lists through the three writer handlers and writes the file,
 * then posts a multipart request. A parsed reply triggers a clean-up task that ends with stopSelf.
 * The static syncing flag, the optional listener, the shared database helper and the current user
 * are the state all stages read. Row-id snapshots taken before writing limit what clean-up removes
 * from two tables.
 */
package com.drarifen.universal.dev2018.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataSubmit;
import com.drarifen.universal.dev2018.controls.volley.VolleyMultiDataPart;
import com.drarifen.universal.dev2018.controls.volley.VolleyMultipartRequest;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper;
import com.drarifen.universal.dev2018.models.DrarifenRespondent;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia;
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.operations.online.clients.VolleyOnlineClient;
import com.drarifen.universal.dev2018.operations.online.sockets.TLSSocketFactory;
import com.drarifen.universal.dev2018.structures.SabianAttendance;
import com.drarifen.universal.dev2018.structures.SabianMessage;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.joda.time.LocalDateTime;

/**
 * A started service that clients can also bind to through SyncBinder. Bound clients use the binder
 * to register an OnSyncOnlineListener or to call syncOnline directly.
 */
public class DrarifenSyncService extends Service {

    /**
     * Start action that runs a full sync. The retry button on the failure notification sends this
     * same action.
     */
    public static final String INTENT_ACTION_SYNC_ONLINE = "OnlineUploadSync";
    /**
     * One id is shared by every sync notification, so each new notify replaces the one before it,
     * and cancelNotification clears whichever is showing.
     */
    public static final int ONLINE_NOTIFICATION_SYNC_ID = 1090911029;

    /**
     * Start action sent by the cancel button on the failure notification. It clears the
     * notification and the flag and stops the service.
     */
    public static final String INTENT_ACTION_STOP_SYNC_ONLINE = "OnlineUploadSyncStop";

    /**
     * Set again on every start and by initElements, so each sync run reads the current database
     * helper instance.
     */
    private DrarifenDatabase syncDB;
    /**
     * Read by the survey writer and by offline-action clean-up for user and company IDs, so it
     * must be set before a sync runs.
     */
    private SabianUser currentUser;
    /**
     * Holds a single listener; setting a new one replaces the old. Every callback is skipped while
     * it is null.
     */
    private OnSyncOnlineListener onSyncOnlineListener;

    /**
     * Static, so it is shared by every instance of the service. beforeLoad sets it to true and
     * afterLoad sets it back to false.
     */
    private static boolean isSyncingToOnline = false;

    public static boolean isSyncingToOnline() {
        return isSyncingToOnline;
    }

    /**
     * An instance method that writes the static flag. It returns this so setters can be chained.
     */
    public DrarifenSyncService setSyncingToOnline(boolean syncingToOnline) {
        isSyncingToOnline = syncingToOnline;
        return this;
    }

    public DrarifenSyncService setOnSyncOnlineListener(OnSyncOnlineListener onSyncOnlineListener) {
        this.onSyncOnlineListener = onSyncOnlineListener;
        return this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Hands bound clients the one SyncBinder created with this service instance.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-initialised on every start because a sticky restart can create a fresh service
        // instance with empty fields.
        syncDB = DrarifenDatabase.getInstance(getApplicationContext());
        DrarifenHelper.initPreferences(getApplicationContext());
        DrarifenOfflineHelper.init(getApplicationContext());

        // When no user is logged in, the intent is ignored and START_STICKY is returned, so the
        // system may later restart the service with a null intent.
        if (!DrarifenHelper.userIsLoggedIn()) {
            return START_STICKY;
        }
        currentUser = DrarifenHelper.getCurrentUser();

        // The intent is null when the system restarts a sticky service; that case falls through to
        // the final return.
        if (intent != null && !SabianUtilities.IsStringEmpty(intent.getAction())) {
            if (intent.getAction().equals(INTENT_ACTION_SYNC_ONLINE)) {
                syncOnline();
                // START_NOT_STICKY keeps the system from restarting this instance with a null
                // intent if it is killed during the sync.
                return START_NOT_STICKY;
            }

            else if (intent.getAction().equals(INTENT_ACTION_STOP_SYNC_ONLINE)) {
                stopSyncOnline();
                return START_NOT_STICKY;
            }
        }

        // Reached when the action is missing or unrecognised.
        return START_STICKY;
    }

    /**
     * Repeats the setup done in onStartCommand. OnlineSyncHandler calls it so that a sync started
     * through the binder, without any start command, still has a database and a user.
     */
    private void initElements() {

        //Initialize the preferences here
        DrarifenHelper.initPreferences(getApplicationContext());
        DrarifenOfflineHelper.init(getApplicationContext());
        syncDB = DrarifenDatabase.getInstance(getApplicationContext());

        //Get the current userID and retrieve the user...
        currentUser = DrarifenHelper.getCurrentUser();
    }

    /**
     * Each call builds a new handler, so the collected lists, row-id snapshots and success state
     * belong to that one run only.
     */
    public void syncOnline(){
        OnlineSyncHandler onlineSyncHandler = new OnlineSyncHandler();
        onlineSyncHandler.sync();
    }

    /**
     * Clearing the flag here lets isSyncingToOnline report false at once. stopSelf then ends the
     * started service.
     */
    private void stopSyncOnline() {
        new Notifier().cancelNotification();
        setSyncingToOnline(false);
        stopSelf();
    }

    /**
     * Per-run state for a single sync. The writer thread fills the lists, success, errorMessage
     * and the snapshots. The main thread reads them in onPostExecute only after the writer thread
     * has been joined.
     */
    private class OnlineSyncHandler {
        /**
         * Filled by AttendanceWriterHandler with photos already encoded. They are merged with
         * checkOuts into a single attendance array when written.
         */
        ArrayList<SabianAttendance> checkIns = new ArrayList<>();
        ArrayList<SabianAttendance> checkOuts = new ArrayList<>();
        ArrayList<SabianMessage> messages = new ArrayList<>();
        /**
         * One respondent per non-empty row of Dev2018_QueuedQuestions, built by
         * SurveysWriteHandler.
         */
        ArrayList<DrarifenRespondent> surveys = new ArrayList<>();
        /**
         * Set after the file is written. onPostExecute reads its length and the request's
         * getByteData reads its bytes.
         */
        private File uploadSyncFile;
        String errorMessage;
        /**
         * Starts true. It turns false only when the file write fails or the wait on the writer
         * thread is interrupted; writeOfflineSyncAsync also overwrites it with the write result.
         */
        boolean success = true;
        Notifier notifier;
        /**
         * Highest rowids at the moment writing began. Clean-up deletes only rows at or below
         * these, so rows saved while the upload is in flight remain for the next run.
         */
        private long maxMediaRowID;
        private long maxOfflineRowID;
        private long maxQueuedRowID;

        /**
         * initElements runs first so the writer handlers see a current syncDB and currentUser.
         */
        public OnlineSyncHandler() {
            initElements();
            notifier = new Notifier();
        }

        public void sync(){
            initSync();
        }

        /**
         * AsyncTask.execute drives the whole run: onPreExecute, then the background write, then
         * onPostExecute, which starts the upload.
         */
        private void initSync(){
            new OfflineSyncWriterTask().execute();
        }

        /**
         * Runs on a plain worker thread. The row ids must be captured before the handlers read any
         * data; otherwise rows read here could be newer than the snapshot and survive clean-up.
         */
        private void writeOfflineSyncAsync() {
            // Rows added after this point are left for the next sync run.
            maxMediaRowID = maxRowID("Dev2018_Media");
            maxOfflineRowID = maxRowID("Dev2018_OfflineData");
            maxQueuedRowID = maxRowID("Dev2018_QueuedQuestions");

            // These three constructors do their work immediately, adding to this handler's lists.
            // The objects themselves are not kept.
            new AttendanceWriterHandler(OnlineSyncHandler.this);
            new MessagesWriteHandler(OnlineSyncHandler.this);
            new SurveysWriteHandler(OnlineSyncHandler.this);

            SabianUtilities.WriteLog("Writing sync data");

            // Each entry is a "key":json fragment. They are joined with commas and wrapped in
            // braces, giving for example {"messages":[...],"attendance":[...],"surveys":[...]}.
            ArrayList<String> writeData = new ArrayList<>();
            //Write messages to the list...
            String messagesJSON = SabianUtilities.GetStandardGson().toJson(messages);
            writeData.add("\"messages\":" + messagesJSON);

            // Check-ins come before check-outs in the single attendance array the server receives.
            ArrayList<SabianAttendance> attendance = new ArrayList<>();
            attendance.addAll(checkIns);
            attendance.addAll(checkOuts);

            String attendanceJSON = SabianUtilities.GetStandardGson().toJson(attendance);
            writeData.add("\"attendance\":" + attendanceJSON);

            String surveyJSON = SabianUtilities.GetStandardGson().toJson(surveys);
            writeData.add("\"surveys\":" + surveyJSON);

            // The before-upload action receives the JSON fragments and this service before the
            // file is written.
            ActionHelpers.init();
            ActionHelpers.getActionOfflineDataSubmit().trigger(ActionOfflineDataSubmit.buildPayload()
                    .setUploadType(ActionOfflineDataSubmit.UPLOAD_TYPE_BEFORE).setService(DrarifenSyncService.this)
                    .setWriteData(writeData));

            // Replaces success with the write result; on failure writeSyncData has also set
            // errorMessage.
            success = writeSyncData(("{" + Joiner.on(",").join(writeData) + "}").trim());
            // The path is taken even when the write failed. onPostExecute reads its length only on
            // the success branch.
            uploadSyncFile = getApplicationContext().getFileStreamPath("DrarifenSync.txt");
        }

        /**
         * Returns the largest rowid in the table, or 0 when the table is empty, because max(rowid)
         * then yields a single NULL row. Example: rows 1 to 12 give 12; an empty table gives 0, so
         * later deletes with rowid<=0 remove nothing. The table name is concatenated into the SQL
         * and is only ever one of the fixed names above.
         */
        private long maxRowID(String table) {
            Cursor cursor = syncDB.getWritableDatabase().rawQuery("select max(rowid) from " + table, null);
            try {
                // The NULL check is what maps an empty table to 0 instead of reading NULL as a
                // number.
                return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        }

        /**
         * MODE_PRIVATE truncates and overwrites the same file each run, so the upload always
         * carries only the latest write. Both failure branches set success and errorMessage for
         * onPostExecute.
         */
        private boolean writeSyncData(String data) {
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(DrarifenSyncService.this.getApplicationContext()
                        .openFileOutput("DrarifenSync.txt", Context.MODE_PRIVATE));
                outputStreamWriter.write(data);
                outputStreamWriter.close();
            } catch (FileNotFoundException e) {
                SabianUtilities.WriteLog("File write failed: " + e.getMessage());
                e.printStackTrace();
                success = false;
                errorMessage = "Upload sync file does not exist";
                return false;
            } catch (IOException e) {
                SabianUtilities.WriteLog("File write failed: " + e.getMessage());
                e.printStackTrace();
                success = false;
                errorMessage = "IO Error has occurred";
                return false;
            }

            return true;
        }

        /**
         * Orders the run: the syncing flag and progress notification on the main thread, the write
         * off it, then the upload or failure reporting back on the main thread.
         */
        private class OfflineSyncWriterTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // beforeLoad sets the syncing flag and notifies the listener before the progress
                // notification is shown.
                beforeLoad();
                notifier.notifyProgress(getString(R.string.offline_write_sync_notification_title),
                        getString(R.string.offline_write_sync_notification_subtitle), false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                SabianUtilities.WriteLog("Attempting to write offline data to upload file");
                // doInBackground waits on this extra thread with join, so onPostExecute never runs
                // before the file is written. If the wait is interrupted, the run is marked
                // failed, but the writer thread keeps running because interrupting the waiting
                // thread does not stop it.
                Thread writeThread = new Thread(() -> writeOfflineSyncAsync());
                writeThread.start();
                try {
                    writeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SabianUtilities.WriteLog("Offline Sync Process was terminated.");
                    success = false;
                    errorMessage = "Offline Sync Process was terminated.";
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The size is logged in MiB by dividing by 1048576 (1024 times 1024). Example:
                // 2621440 bytes logs as 2.50.
                if (success) {
                    SabianUtilities.WriteLog(String.format("Done writing data. The result upload output size is %.2f mbs",
                            (uploadSyncFile.length()/1048576.0)));
                    doOnlineSyncWithVolley();
                }

                else {
                    // A local write failure reaches the listener with code -2. The upload path
                    // uses -1 for connection and parse failures and otherwise the HTTP status.
                    notifier.notifySyncingFailed();
                    SabianUtilities.WriteLog(errorMessage);
                    if (onSyncOnlineListener != null) {
                        onSyncOnlineListener.OnError(errorMessage, -2);
                    }
                    afterLoad();
                }
            }
        }


        /**
         * Uploads the written sync file in the multipart field SyncFile,
         * named SyncData.json.
         *
         * The file holds one JSON object with the arrays
         * "messages", "attendance" (check-ins and check-outs together)
         * and "surveys".
         */
        private void doOnlineSyncWithVolley() {
            SabianUtilities.WriteLog("Syncing data online with volley");
            notifier.notifySyncing();

            // The success lambda receives the raw NetworkResponse, and the error lambda handles
            // both unreachable servers and HTTP error replies.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(1, DrarifenConfig.onServer(DrarifenConfig.URL_AUTO_SYNC),
                    networkResponse -> {
                        String resultResponse;
                        // Only a non-empty body is parsed. Without one the failure notification is
                        // shown and the flag cleared, but the listener is not called.
                        if(networkResponse != null && networkResponse.data != null) {
                            // Bytes are decoded with the platform default charset, then trimmed
                            // before Gson parses them.
                            resultResponse = new String(networkResponse.data);
                            resultResponse = resultResponse.trim();

                            //We always assume the response will be JSON if there's no error...
                            crunchSyncedData(resultResponse); //We crunch the synced data here...
                        }

                        else {
                            SabianUtilities.WriteLog("SabianOnlineHandler : No response from the server dude");
                            notifier.notifySyncingFailed();
                            afterLoad();
                        }
                    }, error -> {
                        // A null networkResponse means no HTTP reply arrived, so the listener gets
                        // code -1 and a fixed message.
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            SabianUtilities.WriteLog("SabianOnlineHandler : " + error.getMessage());
                            error.printStackTrace();
                            notifier.notifySyncingFailed();
                            if (onSyncOnlineListener != null) {
                                onSyncOnlineListener.OnError("Could not connect to server", -1);
                            }
                        }

                        else {
                            // When SabianOnlineHandler cannot build an error map from the status
                            // and body, no failure notification is shown here, and the listener
                            // still gets a generic message with the status code.
                            HashMap<String, String> errorResponse = SabianOnlineHandler.getApiErrorResponse(
                                    response.statusCode, response.data);
                            if (errorResponse != null) {
                                notifier.notifySyncingFailed();
                                SabianUtilities.WriteLog("SabianOnlineHandler : Failed Pass " + errorResponse.get("title") + " "
                                        + errorResponse.get("message") + " " + response.statusCode);
                            }
                            if (onSyncOnlineListener != null) {
                                onSyncOnlineListener.OnError(errorResponse != null
                                        ? errorResponse.get("title") + " " + errorResponse.get("message")
                                        : "Could not sync data", response.statusCode);
                            }
                        }
                        // Every error path clears the syncing flag here, after the listener has
                        // been told.
                        afterLoad();
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> localParams = new HashMap<>();
                    SabianOnlineHandler.registerGlobalParams(getApplicationContext(), localParams);
                    return localParams;
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    SabianOnlineHandler.registerGlobalHeaders(getApplicationContext(), params);
                    return params;
                }

                @Override
                protected Map<String, VolleyMultiDataPart> getByteData() {

                    Map<String, VolleyMultiDataPart> localParams = new HashMap<>();

                    byte[] bFile = new byte[(int) uploadSyncFile.length()];

                    try {
                        FileInputStream fileInputStream = new FileInputStream(uploadSyncFile);
                        fileInputStream.read(bFile);
                        fileInputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        SabianUtilities.WriteLog("Could not attach sync file FNF " + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        SabianUtilities.WriteLog("Could not attach sync file IOE " + e.getMessage());
                    }

                    // The server receives the file under the field SyncFile with the file name
                    // SyncData.json.
                    localParams.put("SyncFile",
                            new VolleyMultiDataPart("SyncData.json", bFile));

                    return localParams;
                }
            };

            // The default HurlStack is used on API 21 and later. Older devices replace it below
            // only when a factory is returned without an exception.
            HurlStack stack = new HurlStack();

            // Below Lollipop a TLS-configured socket factory from TLSSocketFactory is tried. A
            // null result or any exception leaves the default stack in place.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SabianUtilities.WriteLog("Found a pre-lollipop device. Enabling custom SSL Factory");

                try {
                    SSLSocketFactory mSslFactory = TLSSocketFactory.getSSLSocketFactory();

                    if (mSslFactory != null) {
                        stack = new HurlStack(null, mSslFactory);
                    }
                    SabianUtilities.WriteLog("The hurl stack is using custom socket factory yo");
                } catch (Exception e) {
                    SabianUtilities.WriteLog("The hurl stack could not use custom socket factory yo " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Sync runs share the app's request queue.
            RequestQueue mRequestQueue = VolleyOnlineClient.getQueue(getApplicationContext(), stack);

            //Retry only on these status codes
            multipartRequest.setRetryPolicy(new VolleyOnlineClient.SabianRetryPolicy(100000, 0, 1.0f)
                    .setValidRetryStatusCodes(new int[]{
                            500, 404
                    }));

            mRequestQueue.add(multipartRequest);

        }

        /**
         * Runs on a reply body. A JsonSyntaxException sends the failure path and code -1; any
         * other parse outcome counts as success. On success, the notification and afterLoad come
         * before the listener call, so a listener reading isSyncingToOnline sees false. The
         * clean-up task starts last.
         */
        private void crunchSyncedData(String responseData) {
            try {
                SyncedData syncedData = SabianUtilities.GetStandardGson().fromJson(responseData, SyncedData.class);
                notifier.notifySyncingSuccess();
                afterLoad();
                if (onSyncOnlineListener != null) {
                    onSyncOnlineListener.OnSuccess(syncedData);
                }
                // Clean-up only runs after a parsed success reply, and it removes or marks
                // offline rows without checking which ones the reply lists.
                doCleanUp(syncedData); //We clean up all the offline data...
            } catch (JsonSyntaxException e) {
                notifier.notifySyncingFailed();
                afterLoad();
                SabianUtilities.WriteLog("Response could not be crunched " + e.getMessage());
                e.printStackTrace();
                SabianUtilities.WriteLog("The response is " + responseData);
                if (onSyncOnlineListener != null) {
                    // Parse failures share code -1 with connection failures.
                    onSyncOnlineListener.OnError("Could sync data", -1);
                }
            }
        }

        /**
         * Clean-up runs as its own AsyncTask so the database writes stay off the main thread.
         */
        private void doCleanUp(SyncedData syncedData) {
            new CleanUpTask(syncedData).execute();
        }

        /**
         * Clears media first, then offline actions and queued questions, then the attendance
         * flags. After all three finish, the service stops itself.
         */
        private class CleanUpTask extends AsyncTask<Void, Void, Void> {

            private SyncedData data;

            public CleanUpTask(SyncedData syncedData) {
                data = syncedData;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SabianUtilities.WriteLog("Commencing sync data clean up task");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                cleanUpMedia(data); //Clean up the offline media data...
                cleanUpOfflineActions(data);
                cleanUpOfflineAttendance(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                SabianUtilities.WriteLog("Done with sync clean up task. Stopping self");
                // Only the success path reaches stopSelf. The failure paths leave the service
                // running until the stop action or another stop arrives.
                stopSelf();
            }
        }

        /**
         * Bounded only by the rowid snapshot. Example: if maxMediaRowID was 30, rows 1 to 30 are
         * deleted and a row 31 saved during the upload stays.
         */
        private void cleanUpMedia(SyncedData syncedData) {
            //Make sure that all the saved media are cleaned up....
            SQLiteDatabase reportDB = syncDB.getWritableDatabase();
            // Every media row present when the sync file was written is deleted, not just the
            // current user's.
            reportDB.delete("Dev2018_Media", "rowid<=?", new String[]{"" + maxMediaRowID});
        }

        /**
         * Offline actions are limited to the current user and the snapshot. Queued questions are
         * limited by the snapshot alone. Example: with maxOfflineRowID 40, another user's row 12
         * and this user's row 41 both remain.
         */
        private void cleanUpOfflineActions(SyncedData syncedData) {
            //Remove the user's offline actions and all the queued questions....
            SQLiteDatabase reportDB = syncDB.getWritableDatabase();
            String whereData = "UserID=?";
            reportDB.delete("Dev2018_OfflineData",
                    whereData + " AND rowid<=?", new String[]{"" + currentUser.userID, "" + maxOfflineRowID});

            reportDB.delete("Dev2018_QueuedQuestions", "rowid<=?", new String[]{"" + maxQueuedRowID});
        }

        /**
         * Uses no snapshot. Every attendance row still flagged IsOffline=1 when clean-up runs is
         * set to 0, including any saved after the file was written.
         */
        private void cleanUpOfflineAttendance(SyncedData syncedData) {
            //Mark the offline attendance records as no longer offline...
            SQLiteDatabase reportDB = syncDB.getWritableDatabase();
            ContentValues uploadIt = new ContentValues();
            uploadIt.put("IsOffline", 0);
            reportDB.update("Dev2018_Attendance", uploadIt,
                    "IsOffline" + "=?", new String[] {"1"});
        }

        /**
         * Called on the main thread in onPreExecute, before any data is read.
         */
        private void beforeLoad() {
            setSyncingToOnline(true);
            if (onSyncOnlineListener != null) {
                onSyncOnlineListener.OnBeforeLoad();
            }
        }

        /**
         * Every end of a run (success, parse failure, HTTP error, empty reply, write failure)
         * passes through here to clear the static flag.
         */
        private void afterLoad() {
            setSyncingToOnline(false);
        }
    }

    /**
     * The constructor does all the work: it runs write at once and appends to the given handler's
     * lists on the writer thread.
     */
    private class AttendanceWriterHandler {
        OnlineSyncHandler onlineSyncHandler;

        public AttendanceWriterHandler(OnlineSyncHandler onlineSyncHandler) {
            this.onlineSyncHandler = onlineSyncHandler;
            write();
        }

        public void write(){
            retrieveAttendanceData();
        }

        /**
         * Retrieves the offline check-ins and check-outs with their photos
         * so they can be attached to the sync file.
         */
        private void retrieveAttendanceData() {
            // Offline actions are stored under the type keys CheckIn and CheckOut and come back as
            // arrays parsed by DrarifenOfflineHelper.
            SabianAttendance[] checkIns = DrarifenOfflineHelper.getOfflineActionData("CheckIn",
                    SabianAttendance[].class);
            for (SabianAttendance checkIn : checkIns) {
                // The photo field is replaced with the base64 image read from the record's media,
                // so the JSON carries the image data itself and the file grows with every photo.
                checkIn.setPhoto(checkIn.getBase64ImageFromMedia(getApplicationContext()));
                onlineSyncHandler.checkIns.add(checkIn);
            }

            SabianAttendance[] checkOuts = DrarifenOfflineHelper.getOfflineActionData("CheckOut",
                    SabianAttendance[].class);
            for (SabianAttendance checkOut : checkOuts) {
                checkOut.setPhoto(checkOut.getBase64ImageFromMedia(getApplicationContext()));
                onlineSyncHandler.checkOuts.add(checkOut);
            }
        }
    }

    /**
     * Like the attendance writer, it fills the shared messages list from its constructor.
     */
    private class MessagesWriteHandler {
        private OnlineSyncHandler onlineSyncHandler;

        public MessagesWriteHandler(OnlineSyncHandler onlineSyncHandler) {
            this.onlineSyncHandler = onlineSyncHandler;
            write();
        }

        public void write(){
            retrieveMessages();
        }

        private void retrieveMessages() {

            SabianMessage[] messages = DrarifenOfflineHelper.getOfflineActionData("Message",
                    SabianMessage[].class);
            for (SabianMessage message : messages) {
                // Each message's photos are replaced with base64 data from its media before it
                // joins the list.
                message.setPhotos(message.getBase64ImagesFromMedia(getApplicationContext()));
                onlineSyncHandler.messages.add(message);
            }
        }

        /**
         * Builds messages from the Reports table. Coordinates that fail to parse become 0, and a
         * user ID that fails to parse becomes -1.
         */
        private void retrieveOldMessages(){
            SQLiteDatabase db = syncDB.getWritableDatabase();

            Cursor resultCursor = db.query("Reports",null,null,null,null,null,null,null);

            resultCursor.moveToFirst();

            while(resultCursor.moveToNext()) {
                String offlineLocation = resultCursor.getString(resultCursor.getColumnIndex("ReportLocation"));
                String offlineMessage = resultCursor.getString(resultCursor.getColumnIndex("ReportDetails"));
                String offlineUserDetails = resultCursor.getString(resultCursor.getColumnIndex("ReportType"));
                // ReportType holds a user prefix and user ID joined by a fixed separator. Index 1
                // is read without a length check, so every value must contain the separator.
                String[] userInfo = offlineUserDetails.split("kitaleman");
                String offlineUserPrefix = userInfo[0];
                String offlineUserID = userInfo[1];
                String offlineLongitude = resultCursor.getString(resultCursor.getColumnIndex("Longitude"));
                String offlineLatitude = resultCursor.getString(resultCursor.getColumnIndex("Latitude"));
                String offlineImagePath = resultCursor.getString(resultCursor.getColumnIndex("Image"));

                SabianMessage message = new SabianMessage();

                try {
                    message.setLongitude(Double.parseDouble(offlineLongitude));
                } catch(Exception e) {
                    message.setLongitude(0);
                }

                try {
                    message.setLatitude(Double.parseDouble(offlineLatitude));
                } catch(Exception e) {
                    message.setLatitude(0);
                }

                message.setMessage(offlineMessage);

                try {
                    message.setUserID(Integer.parseInt(offlineUserID));
                } catch(Exception e) {
                    message.setUserID(-1);
                }

                ArrayList<String> imagePaths = new ArrayList<>();
                // An empty or null path leaves the photos array empty instead of holding a blank
                // entry.
                if (!SabianUtilities.IsStringEmpty(offlineImagePath)) {
                    imagePaths.add(offlineImagePath);
                }

                message.setPhotos(imagePaths.toArray(new String[imagePaths.size()]));
                onlineSyncHandler.messages.add(message);
            }

            resultCursor.close();
        }
    }

    /**
     * Turns each queued question set into a DrarifenRespondent, with its answers and media, added
     * to the shared survey list.
     */
    private class SurveysWriteHandler {
        private OnlineSyncHandler onlineSyncHandler;

        public SurveysWriteHandler(OnlineSyncHandler onlineSyncHandler) {
            this.onlineSyncHandler = onlineSyncHandler;
            write();
        }

        private void write(){
            try {
                //Get device coordinates here
                Map<String, Double> location = DrarifenHelper.getCurrentCoordinates();
                double deviceLongitude = 0.0;
                double deviceLatitude = 0.0;
                if (location != null) {
                    deviceLongitude = location.get("longitude");
                    deviceLatitude = location.get("latitude");
                }


                SQLiteDatabase db = syncDB.getWritableDatabase();

                //Now get the entire questions...
                Cursor resultCursor = db.rawQuery("select * from Dev2018_QueuedQuestions",null);

                //Read all the formatted questions...
                while (resultCursor.moveToNext()) {
                    String questionsString = resultCursor.getString(resultCursor.getColumnIndex("QuestionsData"));

                    // Each row's QuestionsData holds a JSON array of questions together with their
                    // saved answers.
                    List<DrarifenSurveyQuestion> surveyQuestions = Arrays.asList(new Gson().fromJson(questionsString, DrarifenSurveyQuestion[].class));

                    //NOTE THAT THESE QUESTIONS HAVEN'T BEEN SUBMITTED YET.
                    if (surveyQuestions.size() > 0) {

                        //Now set the respondent data
                        //NOTE that this is a direct hook from the questions...
                        //The questions have all the saved data - not blank responses
                        DrarifenRespondent respondent = new DrarifenRespondent();

                        //Look for the first filled question to obtain the latitude and
                        //longitude data.
                        double latitude = 0.0;
                        double longitude = 0.0;

                        long questionnaireDBID = 0;

                        // questionnaireDBID takes each question's DBID until the first question
                        // with a location, or the last question's DBID when none has one. Example:
                        // DBIDs 7, 8, 9 where only 8 has a location give DBID 8 and 8's
                        // coordinates.
                        for (DrarifenSurveyQuestion question : surveyQuestions) {
                            questionnaireDBID = question.DBID;
                            if (question.hasLocation()) {
                                latitude = question.latitude;
                                longitude = question.longitude;
                                break;
                            }
                        }

                        // Only an exact 0,0 pair switches to the device coordinates; a non-zero
                        // value in either field keeps the question's location.
                        if (latitude == 0 && longitude == 0){
                            SabianUtilities.WriteLog("Crap. We're screwed. No location captured from the questions. We'll use the cached coordinates.");
                            latitude = deviceLatitude;
                            longitude = deviceLongitude;
                        } else {
                            SabianUtilities.WriteLog("The question has location coordinates stored. We're good");
                        }

                        //Remember we're using the first question title
                        //to get the respondent name...
                        String assumedRespondentID = "";

                        // The first question's title must be non-null, and when it matches, its
                        // response must be non-null too, since both are dereferenced here.
                        if (surveyQuestions.get(0).title.equals("Respondent Name")) {
                            assumedRespondentID = surveyQuestions.get(0).response.answer;
                        }

                        respondent.DBID = questionnaireDBID;
                        respondent.setRespondentID("");
                        respondent.setName(assumedRespondentID);
                        respondent.setQuestionnaireID(resultCursor.getString(resultCursor.getColumnIndex("QuestionnaireID")));
                        // The date is the moment the file is written, not when the answers were
                        // captured.
                        respondent.setDate(LocalDateTime.now().toString());
                        respondent.setDeviceID(SabianUtilities.getImeiCode(getApplicationContext()));
                        respondent.setUserID(currentUser.userID);
                        respondent.setCompanyID(currentUser.companyID);
                        respondent.setLatitude("" + latitude);
                        respondent.setLongitude("" + longitude);

                        //NOW that we have all the main info...we handle the re-discovered surveys....
                        ArrayList<DrarifenSurveyResponse> surveyResponses = new ArrayList<>();
                        ArrayList<DrarifenSurveyResponseMedia> surveyImages = new ArrayList<>();

                        // A question marked isRespondent overrides the name picked above; if
                        // several match, the last one wins.
                        for (DrarifenSurveyQuestion question : surveyQuestions) {

                            //Take the respondent name from the respondent question
                            if (question.isRespondent && question.response != null) {
                                assumedRespondentID = question.response.answer;
                                respondent.setName(assumedRespondentID);
                                Log.e("Dev2018_Qs", "Found a respondent from the questions " + assumedRespondentID);
                            }

                            // Every answered question is stamped with the device ID, but only
                            // non-media answers go into the survey list; media answers travel as
                            // media entries.
                            if ((question.response != null) && (question.response != null)) {
                                question.response.setDeviceID(SabianUtilities.getImeiCode(getApplicationContext()));
                                if (!question.isMedia) {
                                    surveyResponses.add(question.response);
                                }
                            }

                            // Media questions contribute the coordinator media already attached to
                            // them, plus media rows loaded by ID from Dev2018_Media.
                            if (question.isMedia) {
                                //Collect the coordinator media already attached to the question
                                if (question.responseMedia != null && question.responseMedia.length > 0) {
                                    Log.e("Dev2018_Sync", "Total offline media sizes are " + question.responseMedia.length);

                                    Log.e("Dev2018_Meds", "Initializing coordinator founder");
                                    for (DrarifenSurveyResponseMedia surveyResponseMedia : question.responseMedia) {
                                        if (surveyResponseMedia.isCoordinator) {

                                            surveyImages.add(surveyResponseMedia);
                                            Log.e("Dev2018_Meds", "Found coordinator media for " + surveyResponseMedia.newImageData
                                            + " Audio status is " + surveyResponseMedia.isAudio);
                                        }
                                    }
                                }

                                //Now get the media data ...
                                if (question.response != null && question.response.mediaIDS != null
                                        && question.response.mediaIDS.length > 0) {
                                    SabianUtilities.WriteLog("Found " + question.response.mediaIDS.length + " media ids for upload");
                                    // One placeholder is built per ID. Example: mediaIDS {3, 5, 9}
                                    // gives "?,?,?" with arguments "3", "5", "9", so the query is
                                    // _id in (?,?,?).
                                    String[] mediaIdArgs = new String[question.response.mediaIDS.length];
                                    for (int i = 0; i < mediaIdArgs.length; i++) {
                                        mediaIdArgs[i] = String.valueOf(question.response.mediaIDS[i]);
                                    }
                                    String fetchIDS = Joiner.on(",").join(Collections.nCopies(mediaIdArgs.length, "?"));

                                    Cursor mediaCursor = null;
                                    try {
                                        mediaCursor = db.rawQuery("select * from Dev2018_Media"
                                                + " where _id in (" + fetchIDS + ")", mediaIdArgs);
                                        while (mediaCursor.moveToNext()) {
                                            DrarifenSurveyResponseMedia surveyResponseMedia = new DrarifenSurveyResponseMedia();
                                            // A ControlType of exactly "Audio" after trimming puts
                                            // MediaData in the audio field; any other type puts it
                                            // in the image field.
                                            boolean isAudio = question.ControlType.trim().equals("Audio") ? true : false;
                                            if (!isAudio) {
                                                surveyResponseMedia.setImageData(mediaCursor.getString(mediaCursor.getColumnIndex("MediaData")));
                                            }

                                            if (isAudio) {
                                                surveyResponseMedia.setAudioData(mediaCursor.getString(mediaCursor.getColumnIndex("MediaData")));
                                            }
                                            surveyResponseMedia.setQuestionnaireID(question.QuestionnaireID + "");
                                            surveyResponseMedia.setUserID(currentUser.userID);
                                            surveyResponseMedia.setLatitude(latitude + "");
                                            surveyResponseMedia.setLongitude(longitude + "");
                                            surveyResponseMedia.setDeviceID(respondent.deviceID);
                                            surveyResponseMedia.setCompanyID(respondent.companyID);
                                            surveyResponseMedia.setMustBeUrl(question.mustBeUrl);
                                            surveyResponseMedia.setUrlStorageFolder(question.urlStorageFolder);

                                            surveyResponseMedia.setQuestionID(question.QuestionID + "");
                                            surveyResponseMedia.setQuestionnaireID(question.QuestionnaireID + "");
                                            surveyImages.add(surveyResponseMedia);
                                        }
                                    } catch (Exception e) {
                                        SabianUtilities.WriteLog("Could not sync media " + e.getMessage());
                                        e.printStackTrace();
                                    } finally {
                                        if (mediaCursor != null) {
                                            mediaCursor.close();
                                        }
                                    }

                                    //Hooking up the new media...
                                    question.responseMedia = surveyImages.toArray(new DrarifenSurveyResponseMedia[surveyImages.size()]);

                                }

                                else {
                                    SabianUtilities.WriteLog("No media data ids found for mid lengths");
                                    if (surveyImages.size() > 0) {
                                        question.responseMedia = surveyImages.toArray(new DrarifenSurveyResponseMedia[surveyImages.size()]);
                                    }
                                }
                            }
                        }

                        //Hook the images on respondent and send it
                        respondent.setMedia(surveyImages);
                        respondent.setSurveys(surveyResponses);

                        onlineSyncHandler.surveys.add(respondent);
                    }

                }

                resultCursor.close();
            }

            catch (Throwable err) {
                throw err;
            }
        }
    }

    /**
     * Gson maps the server reply onto these fields by name, and keys missing from the reply leave
     * them null.
     */
    public class SyncedData {
        public DrarifenRespondent[] surveys;
        public SabianAttendance[] checkouts;
        public SabianAttendance[] checkins;
        public SabianMessage[] messages;
    }

    /**
     * Error codes are -2 for a local write failure, -1 for no connection or an unparsable reply,
     * and otherwise the HTTP status code.
     */
    public interface OnSyncOnlineListener {
        void OnBeforeLoad();
        void OnSuccess(SyncedData syncedData);
        void OnError(String error, int code);
    }

    /**
     * *************************************************
     *
     * HERE STARTS THE NOTIFICATION CLASS.
     * This takes care of all notifications...cleanly
     *
     * ************************************************
     */
    private class Notifier {
        private NotificationCompat.Builder notBuilder;
        private NotificationManager notificationManager;
        private static final String NOT_CHANNEL_ID = "DRARIFEN_SYNC_NOTIFICATION";
        private static final String NOT_CHANNEL_DESCRIPTION = "DRARIFEN SYNC NOTIFICATION";
        private NotificationChannel notChannel;

        public void cancelNotification() {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ONLINE_NOTIFICATION_SYNC_ID);
        }

        /**
         * On Android O and later the channel is registered on every call. Registering an existing
         * channel id does not create a second channel, and the builder must name that channel to
         * be shown.
         */
        private void buildChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The user-visible name of the channel.
                CharSequence name = NOT_CHANNEL_ID;
                // The user-visible description of the channel.
                String description = NOT_CHANNEL_DESCRIPTION;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                notChannel = new NotificationChannel(NOT_CHANNEL_ID, name, importance);

                notChannel.setDescription(description);

                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                notificationManager.createNotificationChannel(notChannel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notBuilder = new NotificationCompat.Builder(getApplicationContext(), NOT_CHANNEL_ID);
            } else {
                notBuilder = new NotificationCompat.Builder(getApplicationContext());
            }
        }

        /**
         * With progress set to (0, 0, true) the notification shows an indeterminate bar; sound is
         * added only when requested.
         */
        public void notifyProgress(String title, String details, boolean sound) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            buildChannel();

            notBuilder.setContentTitle(title)
                    .setContentText(details);

            if (sound) {
                notBuilder.setSound(DrarifenConfig.getDefaultNotificationSound());
            }

            notBuilder.setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                    .setAutoCancel(true);

            //Set default priority
            notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            //Show indefinite progress
            notBuilder.setProgress(0, 0, true);

            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        /**
         * A determinate bar on a 0 to 100 scale, with sound explicitly cleared so progress updates
         * stay silent.
         */
        public void notifyProgress(String title, String details, int progress) {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            buildChannel();

            notBuilder.setContentTitle(title)
                    .setContentText(details);

            notBuilder.setSound(null);

            notBuilder.setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                    .setAutoCancel(true);

            //Set default priority
            notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            //Show progress bar
            notBuilder.setProgress(100, progress, false);

            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        /**
         * The upload stage plays the default notification sound when it starts.
         */
        public void notifySyncing() {
            notifyProgress(getString(R.string.offline_sync_notification_title),
                    getString(R.string.offline_sync_notification_subtitle), true);
        }

        public void notifySyncing(int progress) {
            notifyProgress(getString(R.string.offline_sync_notification_title),
                    getString(R.string.offline_sync_notification_subtitle), progress);
        }

        /**
         * Adds retry and cancel buttons that start this service with the sync or stop action. Both
         * PendingIntents use request code 0, but their actions differ, so the system keeps them as
         * two separate intents.
         */
        public void notifySyncingFailed() {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            buildChannel();

            notBuilder.setContentTitle(getString(R.string.offline_sync_notification_failed_title))
                    .setContentText(getString(R.string.offline_sync_notification_failed_sub_title));

            notBuilder.setSound(DrarifenConfig.getDefaultNotificationSound());
            notBuilder.setVibrate(new long[]{500, 1000});

            notBuilder.setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                    .setAutoCancel(true);

            //Set default priority
            notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            //Set up retry and cancel action...
            Intent retryIntent = new Intent(getApplicationContext(), DrarifenSyncService.class);
            retryIntent.setAction(DrarifenSyncService.INTENT_ACTION_SYNC_ONLINE);
            PendingIntent pendingRetryIntent = PendingIntent.getService(getApplicationContext(), 0, retryIntent, 0);

            notBuilder.addAction(R.mipmap.ic_refresh_18, getString(R.string.offline_notification_retry), pendingRetryIntent);

            Intent cancelIntent = new Intent(getApplicationContext(), DrarifenSyncService.class);
            cancelIntent.setAction(DrarifenSyncService.INTENT_ACTION_STOP_SYNC_ONLINE);
            PendingIntent pendingCancelIntent = PendingIntent.getService(getApplicationContext(), 0, cancelIntent, 0);

            notBuilder.addAction(R.mipmap.ic_cancel_36, getString(R.string.offline_notification_cancel), pendingCancelIntent);

            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }

        /**
         * Same look as the failure notification but without action buttons.
         */
        public void notifySyncingSuccess() {
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            buildChannel();

            notBuilder.setContentTitle(getString(R.string.offline_sync_notification_success_title))
                    .setContentText(getString(R.string.offline_sync_notification_success_sub_title));

            notBuilder.setSound(DrarifenConfig.getDefaultNotificationSound());
            notBuilder.setVibrate(new long[]{500, 1000});

            notBuilder.setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                    .setAutoCancel(true);

            //Set default priority
            notBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            notificationManager.notify(ONLINE_NOTIFICATION_SYNC_ID, notBuilder.build());
        }
    }


    /**
     * *********************************************
     *
     * HERE STARTS THE BINDER CLASS
     * This is how activities literally bind
     * to the SERVICE
     *
     ************************************************
     */
    public class SyncBinder extends Binder {
        public DrarifenSyncService getService() {
            return DrarifenSyncService.this;
        }
    }

    /**
     * Created with the service instance, so every bind to that instance returns the same binder.
     */
    private IBinder mBinder = new SyncBinder();
}
