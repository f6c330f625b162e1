package com.drarifen.universal.dev2018.structures.busevents;

/**
 * Posted on the EventBus by the geo service for every new fix.
 */
public class LocationChangedEvent {

    /**
     * Final fields, so every subscriber sees the same fix.
     */
    private final double latitude;
    private final double longitude;

    public LocationChangedEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
