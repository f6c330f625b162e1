/*
 * Carries the data-download event to its observers. The caller builds a Payload through
 * payloadBuilder, sets its fields and passes it to trigger, which calls each observer
 * synchronously on the calling thread. Every observer receives the same Payload object, so params
 * one observer puts into uploadParams are seen by the observers after it and by the caller once
 * trigger returns.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.content.Context;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.structures.HomeSummaryData;

import java.util.HashMap;

/**
 * Broadcasts the data download. Action 0 fires before the request (observers may add request
 * params to uploadParams), action 1 after the downloaded data is stored.
 */
public class ActionDataDownload extends SabianObservable {

    /**
     * Keeps the last payload after trigger returns. getPayload gives the most recent event until
     * the next trigger replaces it.
     */
    private Payload payload;

    /**
     * Stores the payload before notifying, so observers read it back through getPayload.
     */
    public void trigger(Payload payload) {
        this.payload = payload;
        // Observable notifies only while marked changed, and notifyObservers clears that mark.
        // setChanged must therefore come first on every trigger.
        setChanged();
        notifyObservers(payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload payloadBuilder() {
        return new Payload();
    }

    public static class Payload {
        int action;
        Context context;
        HashMap<String, String> uploadParams;
        HomeSummaryData data;
        String dataJson;

        public int getAction() {
            return action;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public HashMap<String, String> getUploadParams() {
            return uploadParams;
        }

        public Payload setUploadParams(HashMap<String, String> uploadParams) {
            this.uploadParams = uploadParams;
            return this;
        }

        public HomeSummaryData getData() {
            return data;
        }

        public Payload setData(HomeSummaryData data) {
            this.data = data;
            return this;
        }

        public String getDataJson() {
            return dataJson;
        }

        public Payload setDataJson(String dataJson) {
            this.dataJson = dataJson;
            return this;
        }
    }
}
