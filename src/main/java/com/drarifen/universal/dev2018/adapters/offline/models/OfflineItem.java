/*
 * Models one entry in an offline list: an ID, text, an icon resource, a counter and a style type.
 * The style type pairs a text colour resource with a background colour resource and defaults to
 * NORMAL. The setters return the item so calls can be chained. Equality and hashing use only the
 * ID.
 */
package com.drarifen.universal.dev2018.adapters.offline.models;

import com.drarifen.universal.R;

public class OfflineItem {
    private long ID;
    private String text;
    /**
     * Stays -1 when the item is built by a constructor that takes no icon.
     */
    private int icon=-1;
    /**
     * This is public as well as having a getter and setter, so it can be changed directly without
     * the setter.
     */
    public long counter;
    private OFFLINE_TYPE offlineType  = OFFLINE_TYPE.NORMAL;

    /**
     * Each constant carries a text colour resource and a background colour resource.
     */
    public enum OFFLINE_TYPE {
        NORMAL(R.color.not_counter_normal_text,R.color.not_counter_normal),
        DANGER(R.color.not_counter_danger_text,R.color.not_counter_danger);

        int textColor;
        int bgColor;

        OFFLINE_TYPE(int textColor,int bgColor){
            this.textColor=textColor;
            this.bgColor=bgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        @Override
        public String toString() {
            // Both constants return the same text here, so name() is what tells them apart.
            return "OFFLINE_TYPE{" +
                    "}";
        }
    }

    public OfflineItem() {
    }

    public OfflineItem(long ID) {
        this.ID = ID;
    }

    public OfflineItem(long ID, String text, int icon) {
        this.ID = ID;
        this.text = text;
        this.icon = icon;
    }

    /**
     * With no ID given, the ID stays 0, so all items built this way are equal to each other and
     * share one hash.
     */
    public OfflineItem(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public long getID() {
        return ID;
    }

    public OfflineItem setID(long ID) {
        this.ID = ID;
        return this;
    }

    public String getText() {
        return text;
    }

    public OfflineItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public OfflineItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public long getCounter() {
        return counter;
    }

    public OfflineItem setCounter(long counter) {
        this.counter = counter;
        return this;
    }


    public OFFLINE_TYPE getOfflineType() {
        return offlineType;
    }

    public OfflineItem setOfflineType(OFFLINE_TYPE offlineType) {
        this.offlineType = offlineType;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OfflineItem that = (OfflineItem) o;
        // Text, icon, counter and type are ignored; only the ID decides equality.
        return getID()==that.getID();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR-ing its high half into its low half. For example,
        // ID 5 gives a hash of 5.
        return (int)(getID() ^ (getID() >>> 32));
    }
}
