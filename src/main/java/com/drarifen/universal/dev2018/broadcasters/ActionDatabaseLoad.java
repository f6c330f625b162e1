/*
 * Broadcasts a database load event: callers build a Payload with payloadBuilder, set the old and
 * current schema versions, whether this is an upgrade and the open SQLiteDatabase, then call
 * trigger, which stores the payload and notifies each observer with it.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.database.sqlite.SQLiteDatabase;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

public class ActionDatabaseLoad extends SabianObservable {

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    /**
     * Always returns true; the payload is kept so getPayload returns the last one sent, and it
     * stays null until the first trigger.
     */
    public boolean trigger(Payload payload){
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public static Payload payloadBuilder(){
        return new Payload();
    }

    public static class Payload {

        int currentDBVersion;
        int oldDBVersion;
        boolean isUpgrade;
        SQLiteDatabase sql;

        public int getCurrentDBVersion() {
            return currentDBVersion;
        }

        public int getOldDBVersion() {
            return oldDBVersion;
        }

        public Payload setCurrentDBVersion(int currentDBVersion) {
            this.currentDBVersion = currentDBVersion;
            return this;
        }

        public Payload setOldDBVersion(int oldDBVersion) {
            this.oldDBVersion = oldDBVersion;
            return this;
        }

        public boolean isUpgrade() {
            return isUpgrade;
        }

        public Payload setUpgrade(boolean upgrade) {
            this.isUpgrade = upgrade;
            return this;
        }

        public SQLiteDatabase getSql() {
            return sql;
        }

        public Payload setSql(SQLiteDatabase sql) {
            this.sql = sql;
            return this;
        }
    }
}
