/*
 * Holds the data for one history option row, shaped like HistoryItem: title, subtitle, icon and
 * icon color resource ids, an ID and an optional listener. Its setters can be chained, and
 * equality is based on the ID.
 */
package com.drarifen.universal.dev2018.adapters.history.models;

import com.drarifen.universal.R;

public class HistoryOptionItem {
    private String title;
    private String subTitle;
    private int ID;
    private int icon;
    /**
     * Default tint resource, which differs from the one HistoryItem uses.
     */
    private int iconColor = R.color.history_item_icon_color;
    private OnOptionSelectedListener onOptionSelectedListener;

    public HistoryOptionItem(String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    /**
     * Without an icon argument, icon stays 0 until setIcon is called; the holder passes the value
     * straight to VectorDrawableCompat.create.
     */
    public HistoryOptionItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public HistoryOptionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public HistoryOptionItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public int getID() {
        return ID;
    }

    public HistoryOptionItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public HistoryOptionItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public HistoryOptionItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public OnOptionSelectedListener getOnOptionSelectedListener() {
        return onOptionSelectedListener;
    }

    public HistoryOptionItem setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoryOptionItem that = (HistoryOptionItem) o;
        // Only the ID is compared, and the getClass check means a HistoryOptionItem never equals a
        // HistoryItem, even when both have the same ID.
        return ID == that.ID;
    }

    @Override
    public int hashCode() {

        // Returns the ID itself, so equal items hash alike as equals requires.
        return ID;
    }

    /**
     * Callback that the option holder invokes with this item when its row is clicked.
     */
    public interface OnOptionSelectedListener
    {
        void onSelect(HistoryOptionItem item);
    }
}
