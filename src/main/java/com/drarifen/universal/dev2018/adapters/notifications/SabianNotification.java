/*
 * Holds the data for one notification card: title, optional description, optional button text with
 * a click listener, and a colour value. The setters return the object so calls can be chained, and
 * the two-argument setButtonText sets text and listener together. Equality and hashing use the ID
 * alone, so notifications held in sets or found by equals are matched by ID.
 */
package com.drarifen.universal.dev2018.adapters.notifications;

import android.view.View;

public class SabianNotification{
    /**
     * A value the holder treats as "keep the current colour". The color field itself starts at 0,
     * not at this value, unless setColor is called.
     */
    public static final int NO_COLOR=-1;
    private String title;
    private String description;
    private int color;
    private View.OnClickListener onClickListener;
    private String buttonText;
    /**
     * Every notification starts with this same ID, so two notifications are equal until setID
     * gives one of them a different ID.
     */
    public long ID=101;

    public SabianNotification(String title) {
        this.title = title;
    }

    public SabianNotification(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public SabianNotification(String title, String description, String buttonText) {
        this.title = title;
        this.description = description;
        this.buttonText=buttonText;
    }

    public SabianNotification setID(long ID) {
        this.ID = ID;
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    public SabianNotification setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /**
     * Chains the two single setters, so the button text and its listener are replaced together.
     */
    public SabianNotification setButtonText(String buttonText,View.OnClickListener listener) {
        setButtonText(buttonText);
        setOnClickListener(listener);
        return this;
    }

    public int getColor() {
        return color;
    }

    public SabianNotification setColor(int color) {
        this.color = color;
        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public SabianNotification setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public SabianNotification setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SabianNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SabianNotification that = (SabianNotification) o;
      // Title, text and listener are ignored; only the ID decides equality.
      return  (this.ID==that.ID);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR-ing its high half into its low half. For ID 101
        // the high half is 0, so the hash is 101.
        return (int)(ID ^ (ID >>> 32));
    }
}
