package com.drarifen.universal.dev2018.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.broadcasters.ActionAttendance;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.controls.modal.SabianModal;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenMediaHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper;
import com.drarifen.universal.dev2018.helpers.UserFeatureHelperKt;
import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.structures.SabianAttendance;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.structures.SabianView;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens that check the user in and out. Each attendance type has its own
 * AttendanceHandler: the first startSubmitting opens the attendance modal (location, and the photo
 * when the attendance-photo feature is on), the next one, from the modal's button, sends the
 * attendance, or stores and queues it offline when there is no network. ActionAttendance observers
 * are told before and after the modal loads and before and after the submit, and may stop it.
 */
public abstract class AttendanceActivity extends LocationTrackActivity {

    /**
     * Request code of the camera intent for the attendance photo.
     */
    public static final int REQUEST_CODE_ATTENDANCE_PHOTO = 10090;

    /**
     * Set while the camera is open so that onStart on the subclass skips its reload.
     */
    private boolean takingPicture = false;

    // Views of the open attendance modal; set each time a modal is built.
    public TextView lblPicturePath;
    public ImageView imgAttendancePicture;
    public View preview;

    /**
     * The photo taken for the open modal; cleared when a new modal opens.
     */
    public Bitmap imgTakenAttendance;

    protected AttendanceHandler checkInHandler;
    protected AttendanceHandler checkOutHandler;
    private AttendanceHandler currentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkInHandler = new AttendanceHandler(SabianAttendance.TYPE_CHECK_IN);
        checkOutHandler = new AttendanceHandler(SabianAttendance.TYPE_CHECK_OUT);
    }

    /**
     * True while the camera is open for the attendance photo, so the screen does not reload when
     * it comes back.
     */
    public boolean isTakingPicture() {
        return takingPicture;
    }

    public void setTakingPicture(boolean takingPicture) {
        this.takingPicture = takingPicture;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo that was not taken leaves nothing to load, so the camera is no longer open.
        if (requestCode == REQUEST_CODE_ATTENDANCE_PHOTO && resultCode != RESULT_OK) setTakingPicture(false);
    }

    /**
     * Opens the check-in modal in place, unless an attendance modal is already open.
     */
    public void showCheckIn() {
        // currentHandler is non-null from the time a modal opens until it is dismissed, so this
        // does nothing while either the check-in or the check-out modal is open.
        if (currentHandler == null) checkInHandler.startSubmitting();
    }

    /**
     * Called after an attendance has been sent or queued, so the screen can show it.
     */
    protected void onAttendanceSubmitted(SabianAttendance attendance) {
    }

    /**
     * The attendance photo is asked for only when the user's modules hold the attendance-photo
     * feature.
     */
    protected boolean isPhotoRequired() {
        String features = NortatraOptions.getOption(UserFeatureHelperKt.OPTION_KEY_FEATURES);
        // With no stored feature list, the photo is not asked for.
        if (SabianUtilities.IsStringEmpty(features)) return false;
        try {
            // The features are a JSON array of names. JSON that cannot be read counts as the
            // feature being off, not as an error.
            String[] names = SabianUtilities.GetStandardGson().fromJson(features, String[].class);
            return names != null && Arrays.asList(names).contains(UserFeatureHelperKt.FEATURE_ATTENDANCE_PHOTO);
        } catch (Exception e) {
            SabianUtilities.WriteLog("Could not read the user features " + e.getMessage());
            return false;
        }
    }

    private String getLocationDescription() {
        // Prefers the decoded place, then raw coordinates, then a placeholder. For example, a
        // latitude of -1.5 and a longitude of 36.8 give "-1.5, 36.8".
        if (!SabianUtilities.IsStringEmpty(getCurrentLocation())) return getCurrentLocation();
        Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();
        if (coordinates != null)
            return String.format("%s, %s", coordinates.get("latitude"), coordinates.get("longitude"));
        return "Getting your location...";
    }

    /**
     * Shows the photo just taken in the open modal and encodes it for the submit.
     */
    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every modal. It works on the handler of the open modal, and a
            // tap with no photo or no open modal is ignored.
            if (imgTakenAttendance == null || currentHandler == null) return;
            imgAttendancePicture.setImageBitmap(imgTakenAttendance);
            lblPicturePath.setText("Preparing photo...");
            // Encoding runs off the UI thread. Until it sets the photo, startSubmitting keeps
            // asking the user to wait.
            currentHandler.new PhotoEncoderTask().execute();
        }
    };

    public class AttendanceHandler {

        private final int attendanceType;
        private SabianAttendance attendance;
        private SabianModal attendanceModal;
        private SabianView modalView;
        /**
         * False means the next startSubmitting opens the modal. True means it submits from the
         * open one.
         */
        private boolean modalOpen = false;

        AttendanceHandler(int attendanceType) {
            this.attendanceType = attendanceType;
            // This is a placeholder. openModal replaces it with a fresh attendance each time.
            this.attendance = new SabianAttendance().setCheckType(attendanceType);
        }

        public AttendanceActivity getActivity() {
            return AttendanceActivity.this;
        }

        public SabianAttendance getAttendance() {
            return attendance;
        }

        public void setAttendance(SabianAttendance attendance) {
            this.attendance = attendance;
        }

        public SabianModal getAttendanceModal() {
            return attendanceModal;
        }

        /**
         * The photo taken for this attendance, as the picture listener stores it on the activity.
         */
        public Bitmap getAttendanceImageBitmap() {
            return imgTakenAttendance;
        }

        /**
         * canProceed starts true on every trigger, so an earlier stop never carries over.
         */
        private ActionAttendance.Payload buildPayload(int actionType, boolean afterSubmission) {
            return new ActionAttendance.Payload()
                    .setActionType(actionType)
                    .setActivity(AttendanceActivity.this)
                    .setAttendance(attendance)
                    .setAttendanceType(attendance.checkType)
                    .setModal(attendanceModal)
                    .setModalView(modalView)
                    .setCanProceed(true)
                    .setAfterSubmission(afterSubmission);
        }

        /**
         * Tells the attendance observers and returns whether they let the attendance go on.
         */
        private boolean triggerAction(int actionType, boolean afterSubmission) {
            ActionHelpers.init();
            ActionAttendance action = ActionHelpers.getActionAttendance();
            action.trigger(buildPayload(actionType, afterSubmission));
            // The flag is read back from the action after the trigger, so an observer that cleared
            // it stops the attendance.
            return action.getPayload().isCanProceed();
        }

        /**
         * Opens the modal on the first call; from the open modal, checks the photo and location,
         * lets the observers stop the attendance, then submits it.
         */
        public void startSubmitting() {
            if (!modalOpen) {
                openModal();
                return;
            }

            // A bitmap with no encoded photo means the encoder has not set the photo yet, so the
            // user is asked to wait rather than to take the photo again.
            if (isPhotoRequired() && SabianUtilities.IsStringEmpty(attendance.photo)) {
                if (imgTakenAttendance == null)
                    SabianUtilities.showAlert(AttendanceActivity.this, "Photo required", "Please take a photo to proceed",
                            "Take photo", new TakePictureClickListener(this), "Cancel", AttendanceModalDismissListener.INSTANCE);
                else
                    SabianUtilities.DisplayMessage(AttendanceActivity.this, "Photo required", "The photo is being prepared. Please wait");
                return;
            }

            Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();
            // The modal stays open, so the user can press its button again once the restarted
            // updater finds a position.
            if (coordinates == null) {
                startLocationUpdater();
                SabianUtilities.DisplayMessage(AttendanceActivity.this, "No location",
                        "Your location has not been found yet. Please try again in a moment");
                return;
            }

            SabianUser user = getCurrentUser();
            if (user != null) {
                // An id that cannot be parsed becomes 0 through toLong.
                attendance.setUserID(toLong(user.userID)).setCompanyID(toLong(user.companyID));
            }
            // The check time is taken at submit, not when the modal opened.
            attendance.setLatitude(coordinates.get("latitude"))
                    .setLongitude(coordinates.get("longitude"))
                    .setCheckTime(SabianUtilities.getCurrentDateString());

            // Observers run after every field is set, so they see the final coordinates and time.
            if (!triggerAction(ActionAttendance.TYPE_ACTION_BEFORE_SUBMIT, false)) return;

            submit();
        }

        private void openModal() {
            // Every opening starts a fresh attendance and drops the last photo, so nothing carries
            // over from a cancelled modal.
            attendance = new SabianAttendance(AttendanceActivity.this).setCheckType(attendanceType).setEmployeeID(-1);
            attendanceModal = null;
            modalView = null;
            imgTakenAttendance = null;

            // If the observers stop the load, nothing is shown and modalOpen stays false, so the
            // next call tries to open again.
            if (!triggerAction(ActionAttendance.TYPE_ACTION_BEFORE_LOAD_MODAL, false)) return;

            View view = LayoutInflater.from(AttendanceActivity.this).inflate(R.layout.layout_attendance_modal, null);
            modalView = new SabianView((ViewGroup) view.findViewById(R.id.ll_AttendanceModalBody));
            ((TextView) view.findViewById(R.id.sct_AttendanceModalLocation)).setText(getLocationDescription());

            view.findViewById(R.id.ll_AttendanceModalPhoto).setVisibility(isPhotoRequired() ? View.VISIBLE : View.GONE);
            // These activity fields are reassigned for each modal, so the preview listener and the
            // encoder always work on the newest views.
            lblPicturePath = view.findViewById(R.id.sct_AttendanceModalPicturePath);
            imgAttendancePicture = view.findViewById(R.id.img_AttendanceModalPicture);
            preview = view.findViewById(R.id.btn_AttendanceModalPreview);
            preview.setOnClickListener(previewClickListener);
            view.findViewById(R.id.btn_AttendanceModalTakePicture).setOnClickListener(new TakePictureClickListener(this));

            String title = attendanceType == SabianAttendance.TYPE_CHECK_OUT ? "Check Out" : "Check In";
            attendanceModal = new SabianModal(AttendanceActivity.this);
            attendanceModal.setTitle(title);
            attendanceModal.setOkayButtonText(title);
            attendanceModal.setCancelButtonText("Cancel");
            attendanceModal.setView(view);
            attendanceModal.setOnOkayClickListener(new StartSubmittingClickListener(this));
            // Dismissing by any route lets the next startSubmitting open a new modal.
            // currentHandler is cleared only if it still points here.
            attendanceModal.setOnDismissListener(dialog -> {
                modalOpen = false;
                if (currentHandler == this) currentHandler = null;
            });

            // Both are set before show, so the Okay button's StartSubmittingClickListener reaches
            // the submit branch.
            modalOpen = true;
            currentHandler = this;
            attendanceModal.show();

            // The result is ignored because the modal is already shown.
            triggerAction(ActionAttendance.TYPE_ACTION_AFTER_LOAD_MODAL, false);
        }

        /**
         * Sends the attendance to the server, or stores and queues it when there is no network.
         */
        public void submit() {
            if (!SabianUtilities.IsNetworkOn(AttendanceActivity.this)) {
                storeOffline();
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("UserID", String.valueOf(attendance.UserID));
            params.put("CompanyID", String.valueOf(attendance.companyID));
            params.put("EmployeeID", String.valueOf(attendance.employeeID));
            params.put("Type", String.valueOf(attendance.checkType));
            params.put("CheckTime", attendance.checkTime);
            params.put("Latitude", String.valueOf(attendance.latitude));
            params.put("Longitude", String.valueOf(attendance.longitude));
            // PhotoUrl is sent only once the photo has been encoded.
            if (!SabianUtilities.IsStringEmpty(attendance.photo)) params.put("PhotoUrl", attendance.photo);

            SabianUtilities.showLoadingDialog(AttendanceActivity.this, "Submitting attendance...");
            new SabianOnlineHandler(AttendanceActivity.this, DrarifenConfig.URL_SEND_ATTENDANCE,
                    new AttendanceSubmitOnlineHandler(this))
                    .setParams(params)
                    .setOnlineActions(getOnlineActions())
                    .post();
        }

        private void storeOffline() {
            attendance.setOffline(true);
            try {
                // The queue keeps the photo as a media id; the upload sync turns it back into Base64.
                if (!SabianUtilities.IsStringEmpty(attendance.photo)) {
                    // The offline queue holds the media id, not the encoded photo.
                    long mediaID = DrarifenMediaHelper.storeMedia(AttendanceActivity.this, attendance.photo);
                    // If storeMedia fails (-1), the photo is dropped and the attendance is queued
                    // without it.
                    attendance.setPhoto(mediaID > -1 ? String.valueOf(mediaID) : null);
                }
                // This is stored before it is queued. On a SabianException neither the queue, the
                // after-submit step nor the dismiss runs, and the modal stays open.
                attendance.setContext(AttendanceActivity.this).create(false, false);
                DrarifenOfflineHelper.init(getApplicationContext());
                DrarifenOfflineHelper.addOfflineAction(AttendanceActivity.this,
                        attendance.isCheckIn() ? DrarifenOfflineHelper.OFFLINE_ACTION_CHECKIN : DrarifenOfflineHelper.OFFLINE_ACTION_CHECKOUT,
                        attendance);
            } catch (SabianException e) {
                SabianUtilities.WriteLog("Could not store the offline attendance " + e.getMessage());
                SabianUtilities.showAlert(AttendanceActivity.this, "Error occurred", "Could not save the attendance. Please try again");
                return;
            }
            // isOffline is already set, so handleAttendanceAfter does not store the attendance a
            // second time.
            handleAttendanceAfter();
            if (attendanceModal != null) attendanceModal.dismiss();
            SabianUtilities.DisplayMessage(AttendanceActivity.this, "Saved offline",
                    "No internet connection. The attendance will be sent once you are back online");
        }

        /**
         * Keeps the attendance as the user's latest, counts it, tells the observers it was
         * submitted and lets the screen show it.
         */
        public void handleAttendanceAfter() {
            SabianUser user = getCurrentUser();
            // Offline attendances were stored in storeOffline, and storing them here again would
            // duplicate them.
            if (!attendance.isOffline) {
                try {
                    // A UserID of 0 means the id from startSubmitting could not be parsed or there
                    // was no user then.
                    if (attendance.UserID == 0 && user != null) attendance.setUserID(toLong(user.userID));
                    attendance.setContext(AttendanceActivity.this).create(false, false);
                } catch (SabianException e) {
                    // A storage failure is only logged. The counts, observers and screen update
                    // still go ahead.
                    SabianUtilities.WriteLog("Could not store the attendance " + e.getMessage());
                }
            }

            if (user != null) {
                // Any type that is not a check-out is counted as a check-in.
                if (attendance.isCheckOut()) user.totalCheckOuts++;
                else user.totalCheckIns++;
                user.getAttendances(AttendanceActivity.this, true);
                try {
                    user.update(AttendanceActivity.this);
                } catch (SabianException e) {
                    SabianUtilities.WriteLog("Could not update the user counts " + e.getMessage());
                }
            }

            // The after-submit result is ignored because the attendance has already gone.
            triggerAction(ActionAttendance.TYPE_ACTION_AFTER_SUBMIT, true);
            onAttendanceSubmitted(attendance);
        }

        /**
         * Encodes the photo off the UI thread; once done, the modal's button submits with it.
         */
        public class PhotoEncoderTask extends AsyncTask<Void, Void, Boolean> {

            public final AttendanceHandler handler = AttendanceHandler.this;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // run() is called directly, so encoding runs on this background thread and not
                    // on a new one.
                    new AttendancePhotoEncodeRunnable(this).run();
                    // Success means the photo is non-empty. Any exception from the runnable counts
                    // as a failure.
                    return !SabianUtilities.IsStringEmpty(attendance.photo);
                } catch (Exception e) {
                    SabianUtilities.WriteLog("Could not encode the attendance photo " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean encoded) {
                if (encoded) {
                    lblPicturePath.setText("Photo ready");
                    // From now on the Okay button submits through the photo listener instead of
                    // reopening the photo check.
                    if (attendanceModal != null)
                        attendanceModal.setOnOkayClickListener(new AttendancePhotoSubmitClickListener(this));
                } else {
                    // On failure the Okay listener is unchanged, so submitting still stops at the
                    // photo check.
                    imgAttendancePicture.setImageResource(R.drawable.dev2018_hashmark);
                    lblPicturePath.setText(R.string.dev2018_access_photo_error);
                }
            }
        }
    }

    private static long toLong(String value) {
        try {
            // Null or non-numeric input gives 0. For example, "12a" gives 0.
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
