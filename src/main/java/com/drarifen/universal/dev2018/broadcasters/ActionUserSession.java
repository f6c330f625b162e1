/*
 * Broadcasts login and logout events, each with a before stage that has a negative code and a done
 * stage that has a positive one. A payload from the static getPayload is filled with the action,
 * user, context and current activity and handed to trigger, which stores it in the public payload
 * field and notifies observers.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;
import android.content.Context;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.structures.SabianUser;

public class ActionUserSession extends SabianObservable {

    public static final int ACTION_BEFORE_LOGIN = -1;
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_BEFORE_LOGOUT = -2;
    public static final int ACTION_LOGOUT = 2;
    public Payload payload;


    /**
     * Static, and returns a new empty Payload on each call, never the one last triggered; that one
     * sits in the public payload field.
     */
    public static Payload getPayload(){
        return new Payload();
    }

    public boolean trigger(Payload payload){
        this.payload = payload;

        setChanged();

        notifyObservers(payload);

        return true;
    }

    public static class Payload{
        /**
         * Starts false, unlike the attendance payload, so it reads as not allowed to proceed
         * unless something sets it true.
         */
        public boolean canProceed;
        public int action;
        public Activity currentActivity;
        public Context context;
        public SabianUser user;

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public Payload setUser(SabianUser user) {
            this.user = user;
            return this;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }

        public boolean isCanProceed() {
            return canProceed;
        }

        public Payload setCanProceed(boolean canProceed) {
            this.canProceed = canProceed;
            return this;
        }

        public Payload setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
            return this;
        }
    }
}
