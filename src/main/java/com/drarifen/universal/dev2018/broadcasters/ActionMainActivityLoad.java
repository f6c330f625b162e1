/*
 * Broadcasts the main activity's load stages (create, permission request, data) with the activity
 * and an optional argument list; each trigger builds a new Payload and passes it to observers.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

public class ActionMainActivityLoad extends SabianObservable {

    public static final int ACTIVITY_LOAD_CREATE = 101;
    public static final int ACTIVITY_LOAD_PERMISSION_REQUEST = 102;
    public static final int ACTIVITY_LOAD_DATA = 103;

    /**
     * A call with only an activity and a launch type resolves to this overload rather than the
     * varargs one, so that payload's args stay null.
     */
    public void trigger(Activity activity, int launchType){
        payload = new Payload(activity, launchType);
        setChanged();
        notifyObservers(payload);
    }

    /**
     * Extra arguments are kept as given in the payload's args array, reached through getArgs.
     */
    public void trigger(Activity activity, int launchType, Object... args){
        payload = new Payload(activity, launchType, args);
        setChanged();
        notifyObservers(payload);
    }

    private Payload payload;

    /**
     * An inner, non-static class, so each Payload belongs to an ActionMainActivityLoad instance;
     * trigger builds it with the current instance as its outer object.
     */
    public class Payload{
        int launchType;
        Activity activity;
        Object[] args;

        public Payload(Activity activity, int launchType){
            this.launchType = launchType;
            this.activity = activity;
        }

        public Payload(Activity activity, int launchType, Object... args){
            this(activity, launchType);
            this.args = args;
        }

        public int getLaunchType() {
            return launchType;
        }

        public Activity getActivity() {
            return activity;
        }

        public Object[] getArgs() {
            return args;
        }
    }
}
