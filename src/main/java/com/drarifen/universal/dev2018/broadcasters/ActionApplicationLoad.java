package com.drarifen.universal.dev2018.broadcasters;

import android.app.Application;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

/**
 * Broadcasts that the application has set up its helpers and database. The application itself is
 * the payload.
 */
public class ActionApplicationLoad extends SabianObservable {

    /**
     * setChanged comes first, because Observable notifies nobody unless its changed flag is set.
     */
    public void trigger(Application application) {
        setChanged();
        notifyObservers(application);
    }
}
