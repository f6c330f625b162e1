/*
 * Broadcasts survey submission events around sending a respondent's answers. A Payload from
 * buildPayload carries the respondent, the activity or context, whether the submission is local,
 * whether this is the before-submit or preparing stage, and the parameters to submit; trigger
 * stores it and notifies observers, and getPayload returns the last one. As a SabianPayload it
 * also carries the proceed flag and proceed action, whose overrides here keep the setter chain
 * typed as Payload.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;
import android.content.Context;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.broadcasters.structures.SabianPayload;
import com.drarifen.universal.dev2018.models.DrarifenRespondent;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ActionSurveySubmit extends SabianObservable {

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    /**
     * Always returns true; the payload is stored before notification so getPayload already returns
     * it inside an observer.
     */
    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public static Payload buildPayload(){
        return new Payload();
    }

    public static class Payload extends SabianPayload {
        /**
         * False unless set, so a payload sent without setBeforeSubmit reads as not before submit.
         */
        private boolean beforeSubmit;
        private DrarifenRespondent respondent;
        private boolean isLocal;
        private Activity activity;
        /**
         * Starts false; observers tell the preparing pass apart from the others by this flag.
         */
        private boolean isPreparingSubmission = false;
        /**
         * The setter stores the caller's map itself, so entries an observer puts into it change
         * the map the caller holds.
         */
        private HashMap<String, String> submissionParams;
        private Context context;

        public DrarifenRespondent getRespondent() {
            return respondent;
        }

        public Payload setRespondent(DrarifenRespondent respondent) {
            this.respondent = respondent;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public boolean isLocal() {
            return isLocal;
        }

        public Payload setLocal(boolean local) {
            isLocal = local;
            return this;
        }

        public boolean isBeforeSubmit() {
            return beforeSubmit;
        }

        public Payload setBeforeSubmit(boolean beforeSubmit) {
            this.beforeSubmit = beforeSubmit;
            return this;
        }

        public boolean isPreparingSubmission() {
            return isPreparingSubmission;
        }

        public Payload setPreparingSubmission(boolean preparingSubmission) {
            isPreparingSubmission = preparingSubmission;
            return this;
        }

        public HashMap<String, String> getSubmissionParams() {
            return submissionParams;
        }

        public Payload setSubmissionParams(HashMap<String, String> submissionParams) {
            this.submissionParams = submissionParams;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        @Override
        public Payload setCanProceed(boolean canProceed) {
            super.setCanProceed(canProceed);
            return this;
        }

        @Override
        public Payload setProceedAction(Function0<Unit> proceedAction) {
            super.setProceedAction(proceedAction);
            return this;
        }
    }
}
