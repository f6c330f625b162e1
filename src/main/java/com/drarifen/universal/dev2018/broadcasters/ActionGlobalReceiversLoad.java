package com.drarifen.universal.dev2018.broadcasters;

import android.content.Context;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

/**
 * Broadcasts that a global receiver (alarm or network) has run, so features can restart their
 * services. The action type names the receiver: "ActionAlarmLoaded" or "ActionNetLoaded".
 */
public class ActionGlobalReceiversLoad extends SabianObservable {

    private Payload payload;

    /**
     * The payload is stored first so observers can read it through getPayload. Observable calls
     * them on the caller's thread before trigger returns.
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
        String actionType;
        Context context;

        /**
         * actionType is matched as a plain string against the two names in the class comment.
         */
        public Payload(String actionType, Context context) {
            this.actionType = actionType;
            this.context = context;
        }

        public String getActionType() {
            return actionType;
        }

        public Context getContext() {
            return context;
        }
    }
}
