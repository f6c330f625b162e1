/*
 * Broadcasts the stages of an offline data upload, before and after, with the sync service, the
 * data rows to write and whether the upload succeeded. Payloads come from buildPayload and are
 * filled by chained setters; trigger flags the change and notifies observers without storing the
 * payload.
 */
package com.drarifen.universal.dev2018.broadcasters;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.services.DrarifenSyncService;

import java.util.ArrayList;

public class ActionOfflineDataSubmit extends SabianObservable {

    public static final int UPLOAD_TYPE_BEFORE = 0;
    public static final int UPLOAD_TYPE_AFTER = 1;

    private Payload payload;

    public void trigger(Payload payload){
        setChanged();
        notifyObservers(payload);
    }

    public static Payload buildPayload(){
        return new Payload();
    }

    public static class Payload{
        /**
         * UPLOAD_TYPE_BEFORE is 0, the int default, so a payload whose type is never set reads as
         * the before stage.
         */
        public int uploadType;
        public boolean hasSucceeded;
        public DrarifenSyncService service;
        public ArrayList<String> writeData;

        public Payload setWriteData(ArrayList<String> writeData) {
            this.writeData = writeData;
            return this;
        }

        public Payload setService(DrarifenSyncService service) {
            this.service = service;
            return this;
        }

        public Payload setUploadType(int uploadType) {
            this.uploadType = uploadType;
            return this;
        }

        public Payload setHasSucceeded(boolean hasSucceeded) {
            this.hasSucceeded = hasSucceeded;
            return this;
        }
    }
}
