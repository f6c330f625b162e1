/*
 * Holds the data for one history row: title, subtitle, icon and icon color resource ids, an ID and
 * an optional selection listener. Setters return the item so that calls can be chained, and
 * equality and hash code depend on the ID alone.
 */
package com.drarifen.universal.dev2018.adapters.history.models;

import com.drarifen.universal.R;

public class HistoryItem {
    private String title;
    private String subTitle;
    private int icon;
    /**
     * Used as the tint unless setIconColor replaces it; it is a color resource id, not a color
     * value.
     */
    private int iconColor = R.color.dev2018_current_menu_color;
    /**
     * Starts at 0 unless setID is called, so items built without an ID all compare equal.
     */
    private int ID;
    private OnItemSelectedListener onItemSelectedListener;

    public HistoryItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public HistoryItem(String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public HistoryItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public HistoryItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public HistoryItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public HistoryItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public int getID() {
        return ID;
    }

    public HistoryItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public HistoryItem setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return this;
    }

    /**
     * Two items with the same ID are equal even when their text or icons differ. The classes are
     * compared exactly, so an instance of a subclass never equals a plain HistoryItem.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoryItem that = (HistoryItem) o;
        return ID == that.ID;
    }

    @Override
    public int hashCode() {

        return ID;
    }

    /**
     * Callback that the history holder invokes with this item when its row is clicked.
     */
    public interface OnItemSelectedListener
    {
        void onSelect(HistoryItem item);
    }
}
