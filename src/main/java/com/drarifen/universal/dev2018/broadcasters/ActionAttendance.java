/*
 * Broadcasts attendance-flow events to observers: a caller fills a Payload through its chained
 * setters and passes it to trigger, which keeps it as the current payload, flags the change and
 * hands it to each registered observer. The action type constants tell observers which stage
 * fired: before or after a modal loads, or before or after a submission. Observers read the
 * activity, modal, modal view and attendance from the payload and can write back through
 * canProceed, which starts true, so the caller can check it after trigger returns.
 */
package com.drarifen.universal.dev2018.broadcasters;

import androidx.appcompat.app.AppCompatActivity;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.controls.modal.SabianModal;
import com.drarifen.universal.dev2018.structures.SabianAttendance;
import com.drarifen.universal.dev2018.structures.SabianView;

public class ActionAttendance extends SabianObservable {

    public static final int TYPE_ACTION_BEFORE_LOAD_MODAL = 101;
    public static final int TYPE_ACTION_AFTER_LOAD_MODAL = 102;
    public static final int TYPE_ACTION_BEFORE_SUBMIT = 202;
    public static final int TYPE_ACTION_AFTER_SUBMIT = 203;


    private Payload payload;

    /**
     * The payload is stored before notifying, so an observer that calls getPayload during
     * notification already gets this one; setChanged comes first so the change is flagged before
     * observers are called.
     */
    public void trigger(Payload payload){
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
    }

    /**
     * Never returns null: if nothing was triggered or set, or setPayload(null) was called, it
     * creates an empty Payload and keeps it, so later calls return that same object.
     */
    public Payload getPayload(){
        if(payload == null){
            payload = new Payload();
        }
        return payload;
    }

    public ActionAttendance setPayload(Payload payload) {
        this.payload = payload;
        return this;
    }

    public static class Payload{


        SabianModal modal;

        SabianAttendance attendance;

        AppCompatActivity activity;

        SabianView modalView;

        int attendanceType;

        int actionType;

        /**
         * Public and true by default, so a flow whose observers never touch it goes on; any
         * observer can set it false for the caller to read after trigger.
         */
        public boolean canProceed = true;

        /**
         * Starts true and changes only through setAfterSubmission.
         */
        boolean isAfterSubmission = true;

        public SabianModal getModal() {
            return modal;
        }

        public Payload setModal(SabianModal modal) {
            this.modal = modal;
            return this;
        }

        public SabianView getModalView() {
            return modalView;
        }

        public Payload setModalView(SabianView modalView) {
            this.modalView = modalView;
            return this;
        }

        public int getActionType() {
            return actionType;
        }

        public Payload setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }


        public SabianAttendance getAttendance() {
            return attendance;
        }

        public Payload setAttendance(SabianAttendance attendance) {
            this.attendance = attendance;
            return this;
        }

        public AppCompatActivity getActivity() {
            return activity;
        }

        public Payload setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        public Payload setAttendanceType(int attendanceType) {
            this.attendanceType = attendanceType;
            return this;
        }

        public Payload setCanProceed(boolean canProceed) {
            this.canProceed = canProceed;
            return this;
        }

        public Payload setAfterSubmission(boolean afterSubmission) {
            isAfterSubmission = afterSubmission;
            return this;
        }

        public int getAttendanceType() {
            return attendanceType;
        }

        public boolean isCanProceed() {
            return canProceed;
        }

        public boolean isAfterSubmission() {
            return isAfterSubmission;
        }
    }
}
