/*
 * Holds the data for one home history card. Callers build it by chaining addHistoryItem and the
 * setters, and the view code reads it back through the getters. The button stays hidden until
 * setButtonText or setDisplayButton(true) is called.
 */
package com.drarifen.universal.dev2018.adapters.home.models;

import android.view.View;

import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem;

import java.util.ArrayList;

/**
 * A home card of history counts (one HistoryItem tile each) under a title, with an optional
 * button. The setters return this so calls can be chained.
 */
public class HomeHistoryItem {
    private String title;
    /**
     * Starts empty rather than null, so getHistoryItems can be iterated without a null check. The
     * getter returns this same list, so changes made through it change the card's data.
     */
    private ArrayList<HistoryItem> historyItems = new ArrayList<>();
    private String buttonText;
    private boolean displayButton;
    private View.OnClickListener onButtonClickListener;

    public HomeHistoryItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public HomeHistoryItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ArrayList<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    public HomeHistoryItem addHistoryItem(HistoryItem item) {
        historyItems.add(item);
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * Also shows the button.
     */
    public HomeHistoryItem setButtonText(String buttonText, View.OnClickListener listener) {
        this.buttonText = buttonText;
        this.onButtonClickListener = listener;
        this.displayButton = true;
        return this;
    }

    public boolean isDisplayButton() {
        return displayButton;
    }

    /**
     * Can hide the button again after setButtonText without clearing its text or listener, and can
     * later show it with those values intact.
     */
    public HomeHistoryItem setDisplayButton(boolean displayButton) {
        this.displayButton = displayButton;
        return this;
    }

    public View.OnClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }
}
