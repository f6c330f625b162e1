/*
 * After the questionnaires list is filled, a caller builds a Payload through payload() with the
 * activity, the ListView, the surveys and the adapter, then passes it to trigger. Each observer is
 * then called with that payload on the same thread, and the payload stays readable through
 * getPayload afterwards.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;
import android.widget.ListView;

import com.drarifen.universal.dev2018.adapters.surveys.SurveysListAdapter;
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.structures.SabianSurvey;

import java.util.ArrayList;

/**
 * Broadcasts that the questionnaires list has been loaded, with its list view and adapter, so
 * modules can hook into it.
 */
public class ActionQuestionnairesLoad extends SabianObservable {

    /**
     * The latest payload. It is kept after notification and replaced only by the next trigger.
     */
    private Payload payload;

    public void trigger(Payload payload) {
        this.payload = payload;
        // setChanged must run first, because Observable ignores notifyObservers while the
        // observable is unchanged.
        setChanged();
        notifyObservers(payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload payload() {
        return new Payload();
    }

    public static class Payload {
        Activity activity;
        ListView questionnaireList;
        ArrayList<SabianSurvey> questionnaires;
        /**
         * The list and the adapter are stored as given, not copied. An observer working on them
         * therefore works on the caller's own objects.
         */
        SurveysListAdapter questionnairesAdapter;

        public Activity getActivity() {
            return activity;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public ListView getQuestionnaireList() {
            return questionnaireList;
        }

        public Payload setQuestionnaireList(ListView questionnaireList) {
            this.questionnaireList = questionnaireList;
            return this;
        }

        public ArrayList<SabianSurvey> getQuestionnaires() {
            return questionnaires;
        }

        public Payload setQuestionnaires(ArrayList<SabianSurvey> questionnaires) {
            this.questionnaires = questionnaires;
            return this;
        }

        public SurveysListAdapter getQuestionnairesAdapter() {
            return questionnairesAdapter;
        }

        public Payload setQuestionnairesAdapter(SurveysListAdapter questionnairesAdapter) {
            this.questionnairesAdapter = questionnairesAdapter;
            return this;
        }
    }
}
