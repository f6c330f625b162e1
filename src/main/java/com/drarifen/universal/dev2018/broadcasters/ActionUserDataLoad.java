/*
 * Broadcasts loaded user data as a raw JSON string and a HomeSummaryData, along with the activity;
 * payLoad starts a payload, and trigger stores it, notifies observers and always returns true.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.structures.HomeSummaryData;

public class ActionUserDataLoad extends SabianObservable {

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public static Payload payLoad() {
        return new Payload();
    }

    public static class Payload {
        /**
         * Public like the other fields, so observers read them directly; this payload has no
         * getters.
         */
        public String json;
        public Activity activity;
        public HomeSummaryData homeSummaryData;

        public Payload setJson(String json) {
            this.json = json;
            return this;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Payload setHomeSummaryData(HomeSummaryData homeSummaryData) {
            this.homeSummaryData = homeSummaryData;
            return this;
        }
    }
}
