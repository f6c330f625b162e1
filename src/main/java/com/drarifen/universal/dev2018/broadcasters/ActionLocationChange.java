/*
 * A caller builds a Payload through payload(), fills in the service and the coordinates, and
 * passes it to trigger. trigger keeps it as the latest payload and then calls each observer with
 * it.
 */
package com.drarifen.universal.dev2018.broadcasters;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.services.DrarifenGeoService;

/**
 * Broadcasts each new location the geo service receives.
 */
public class ActionLocationChange extends SabianObservable {

    private Payload payload;

    public void trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload payload() {
        return new Payload();
    }

    public static class Payload {
        DrarifenGeoService geoService;
        /**
         * Latitude and longitude default to 0.0. A Payload whose setters were skipped therefore
         * reports 0.0, 0.0, which cannot be told apart from a real position there.
         */
        double latitude;
        double longitude;

        public DrarifenGeoService getGeoService() {
            return geoService;
        }

        public Payload setGeoService(DrarifenGeoService geoService) {
            this.geoService = geoService;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public Payload setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public double getLongitude() {
            return longitude;
        }

        public Payload setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }
    }
}
