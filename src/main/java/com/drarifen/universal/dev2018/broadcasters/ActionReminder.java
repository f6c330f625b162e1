package com.drarifen.universal.dev2018.broadcasters;

import android.content.Context;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

/**
 * Broadcasts reminder service events. Load type 101 means the background services have been
 * initialised; modules answer by registering their reminder clients.
 */
public class ActionReminder extends SabianObservable {

    private Payload payload;

    /**
     * Observers receive the payload synchronously, and the last payload stays readable afterwards.
     */
    public void trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        Context context;
        int loadType;

        /**
         * Both fields are fixed once built, since no setters exist. Load type 101 is the value the
         * class comment defines.
         */
        public Payload(Context context, int loadType) {
            this.context = context;
            this.loadType = loadType;
        }

        public Context getContext() {
            return context;
        }

        public int getLoadType() {
            return loadType;
        }
    }
}
