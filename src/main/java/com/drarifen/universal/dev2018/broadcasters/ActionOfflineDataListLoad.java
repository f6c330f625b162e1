/*
 * Broadcasts offline list events, either an initial load or an update, carrying the offline items
 * and the OfflineActivity. Unlike most broadcasters here, trigger keeps no copy of the payload; it
 * only flags the change and notifies observers.
 */
package com.drarifen.universal.dev2018.broadcasters;

import com.drarifen.universal.dev2018.activities.OfflineActivity;
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem;
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

import java.util.ArrayList;

public class ActionOfflineDataListLoad extends SabianObservable {

    public static final int OFFLINE_LOAD_LIST = 101;
    public static final int OFFLINE_UPDATE_LIST = 102;

    public void trigger(Payload payload){
        setChanged();
        notifyObservers(payload);
    }

    public static Payload buildPayload(){
        return new Payload();
    }

    public static class Payload{
        /**
         * One of OFFLINE_LOAD_LIST or OFFLINE_UPDATE_LIST; it defaults to 0, which matches
         * neither.
         */
        public int loadType;
        public ArrayList<OfflineItem> offlineItems;
        public OfflineActivity activity;

        public Payload setLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Payload setOfflineItems(ArrayList<OfflineItem> offlineItems) {
            this.offlineItems = offlineItems;
            return this;
        }

        public Payload setActivity(OfflineActivity activity) {
            this.activity = activity;
            return this;
        }
    }
}
