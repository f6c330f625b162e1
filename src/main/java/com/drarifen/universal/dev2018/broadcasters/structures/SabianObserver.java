package com.drarifen.universal.dev2018.broadcasters.structures;

import android.content.Context;

import java.util.Observer;

/**
 * Base of every observer attached to a broadcaster. Observers are identified by getID: two
 * instances with the same id are equal, so adding one twice registers it once and deleting a fresh
 * instance removes the registered one.
 */
public abstract class SabianObserver implements Observer {

    /**
     * Equality and hashing rest on this value, so it must not change while the observer is
     * registered.
     */
    public abstract String getID();

    /**
     * Called before the observer is added to a broadcaster. Does nothing by default.
     */
    public void init(Context context) {
    }

    /**
     * Called when the owning feature or module is torn down. Does nothing by default.
     */
    public void deInit(Context context) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SabianObserver)) return false;
        // An observer with a null id equals only itself, so several null-id observers can all be
        // added.
        String id = getID();
        return id != null && id.equals(((SabianObserver) obj).getID());
    }

    @Override
    public int hashCode() {
        // This agrees with equals: the same id gives the same hash, and null ids share hash 0.
        String id = getID();
        return id == null ? 0 : id.hashCode();
    }
}
