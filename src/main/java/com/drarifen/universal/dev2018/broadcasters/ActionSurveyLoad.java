/*
 * Broadcasts the stages of loading a survey: before and after its data loads, then before and
 * after its question views are drawn. Callers start from buildPayload, set the context, activity,
 * start intent and survey, add what each stage produces (survey id, question array, respondent
 * question, question views) and pass it to trigger. The payload extends SabianPayload, whose
 * proceed flag and proceed action observers can set; the overrides here only return Payload so the
 * setter chain keeps its type. getPayload returns the last payload triggered.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.broadcasters.structures.SabianPayload;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.structures.SabianSurvey;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ActionSurveyLoad extends SabianObservable {

    /**
     * ACTION_BEFORE_LOAD is 0, the default of loadType, so a payload whose load type is never set
     * reads as the before-load stage.
     */
    public static final int ACTION_BEFORE_LOAD = 0;
    public static final int ACTION_AFTER_LOAD = 1;
    public static final int ACTION_BEFORE_DRAW = 2;
    public static final int ACTION_AFTER_DRAW = 3;

    private Payload payload;

    /**
     * Stores the payload before notifying, so an observer that calls getPayload sees the current
     * one; always returns true.
     */
    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload buildPayload(){
        return new Payload();
    }

    public static class Payload extends SabianPayload {
        Context context;
        SabianSurvey survey;
        Intent startIntent;
        int loadType;
        AppCompatActivity activity;
        /**
         * A BaseQuestion list, kept separate from the DrarifenSurveyQuestion array held in
         * loadedQuestions.
         */
        ArrayList<BaseQuestion> loadedQuestionViews;
        /**
         * Stays 0 until setLoadedSurveyID is called.
         */
        int loadedSurveyID;
        DrarifenSurveyQuestion[] loadedQuestions;
        DrarifenSurveyQuestion loadedRespondentQuestion;
        boolean canProceed = true;

        public ArrayList<BaseQuestion> getLoadedQuestionViews() {
            return loadedQuestionViews;
        }

        public Payload setLoadedQuestionViews(ArrayList<BaseQuestion> loadedQuestionViews) {
            this.loadedQuestionViews = loadedQuestionViews;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public SabianSurvey getSurvey() {
            return survey;
        }

        public Payload setSurvey(SabianSurvey survey) {
            this.survey = survey;
            return this;
        }

        public Intent getStartIntent() {
            return startIntent;
        }

        public Payload setStartIntent(Intent startIntent) {
            this.startIntent = startIntent;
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

        public int getLoadType() {
            return loadType;
        }

        public Payload setLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public AppCompatActivity getActivity() {
            return activity;
        }

        public Payload setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        public int getLoadedSurveyID() {
            return loadedSurveyID;
        }

        public Payload setLoadedSurveyID(int loadedSurveyID) {
            this.loadedSurveyID = loadedSurveyID;
            return this;
        }

        public DrarifenSurveyQuestion[] getLoadedQuestions() {
            return loadedQuestions;
        }

        public Payload setLoadedQuestions(DrarifenSurveyQuestion[] loadedQuestions) {
            this.loadedQuestions = loadedQuestions;
            return this;
        }

        public DrarifenSurveyQuestion getLoadedRespondentQuestion() {
            return loadedRespondentQuestion;
        }

        public Payload setLoadedRespondentQuestion(DrarifenSurveyQuestion loadedRespondentQuestion) {
            this.loadedRespondentQuestion = loadedRespondentQuestion;
            return this;
        }
    }
}
