/*
 * Carries the user card's values from the code that builds it to the card's view. Only names and
 * location are set by the constructor. Every other field stays null until its setter runs.
 */
package com.drarifen.universal.dev2018.adapters.home.models;

import android.view.View;

/**
 * The home screen's user card: name, current location, photo and the location, check-in and
 * check-out buttons. The setters return this so calls can be chained.
 */
public class HomeUserItem {
    private String names;
    private String location;
    private String imageUrl;
    private String locationButtonText;
    private String checkInButtonText;
    private String checkOutButtonText;
    /**
     * The three listeners are stored apart from their button texts, and nothing ties one to the
     * other. A button's text can therefore be set while its listener stays null.
     */
    private View.OnClickListener onLocationButtonClickListener;
    private View.OnClickListener onCheckInClickListener;
    private View.OnClickListener onCheckOutClickListener;

    public HomeUserItem(String names, String location) {
        this.names = names;
        this.location = location;
    }

    public String getNames() {
        return names;
    }

    public HomeUserItem setNames(String names) {
        this.names = names;
        return this;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Replaces only this text. The location button's text and its listener are separate fields and
     * keep their values.
     */
    public HomeUserItem setLocation(String location) {
        this.location = location;
        return this;
    }

    /**
     * Null when the user has no photo.
     */
    public String getImageUrl() {
        // No default is applied. The value is exactly what setImageUrl last stored, so an empty
        // string passed in comes back empty, not null.
        return imageUrl;
    }

    public HomeUserItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getLocationButtonText() {
        return locationButtonText;
    }

    public HomeUserItem setLocationButtonText(String locationButtonText) {
        this.locationButtonText = locationButtonText;
        return this;
    }

    public String getCheckInButtonText() {
        return checkInButtonText;
    }

    public HomeUserItem setCheckInButtonText(String checkInButtonText) {
        this.checkInButtonText = checkInButtonText;
        return this;
    }

    public String getCheckOutButtonText() {
        return checkOutButtonText;
    }

    public HomeUserItem setCheckOutButtonText(String checkOutButtonText) {
        this.checkOutButtonText = checkOutButtonText;
        return this;
    }

    public View.OnClickListener getOnLocationButtonClickListener() {
        return onLocationButtonClickListener;
    }

    public HomeUserItem setOnLocationButtonClickListener(View.OnClickListener listener) {
        this.onLocationButtonClickListener = listener;
        return this;
    }

    public View.OnClickListener getOnCheckInClickListener() {
        return onCheckInClickListener;
    }

    /**
     * Check-in and check-out keep separate listeners, so each button can run different code.
     * Neither setter touches the other's listener or any button text.
     */
    public HomeUserItem setOnCheckInClickListener(View.OnClickListener listener) {
        this.onCheckInClickListener = listener;
        return this;
    }

    public View.OnClickListener getOnCheckOutClickListener() {
        return onCheckOutClickListener;
    }

    public HomeUserItem setOnCheckOutClickListener(View.OnClickListener listener) {
        this.onCheckOutClickListener = listener;
        return this;
    }
}
