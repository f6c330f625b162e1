/*
 * Holds one popup menu entry: a title, an icon drawable resource, whether that icon is a vector,
 * color resources for the text and the icon, and an optional selection callback. Setters return
 * the item itself, so options chain after either constructor.
 */
package com.drarifen.universal.dev2018.adapters.popup;

import com.drarifen.universal.R;

public class SabianMenuPopUpItem {

    private int icon;
    private String title;
    /**
     * Defaults to true, so the adapter loads and tints the icon unless a caller sets this to
     * false.
     */
    private boolean isVector = true;
    /**
     * Both colors are resource ids, not color values, and both start as the same drawer text
     * color.
     */
    private int textColor = R.color.uwanjani_drawer_text_color;
    private int iconColor = R.color.uwanjani_drawer_text_color;

    private OnMenuItemSelected onMenuItemSelected;

    /**
     * This constructor leaves the callback null until setOnMenuItemSelected is called.
     */
    public SabianMenuPopUpItem(String title, int icon){
        this.icon = icon;
        this.title = title;

    }

    public SabianMenuPopUpItem(String title, int icon, OnMenuItemSelected onMenuItemSelected){
        this.icon = icon;
        this.title = title;
        this.onMenuItemSelected = onMenuItemSelected;
    }
    public int getIcon() {
        return icon;
    }

    public SabianMenuPopUpItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SabianMenuPopUpItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isVector() {
        return isVector;
    }

    public SabianMenuPopUpItem setVector(boolean vector) {
        isVector = vector;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public SabianMenuPopUpItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public SabianMenuPopUpItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public OnMenuItemSelected getOnMenuItemSelected() {
        return onMenuItemSelected;
    }

    public SabianMenuPopUpItem setOnMenuItemSelected(OnMenuItemSelected onMenuItemSelected) {
        this.onMenuItemSelected = onMenuItemSelected;
        return this;
    }

    public static interface OnMenuItemSelected{
        void OnSelect(SabianMenuPopUpItem item);
    }
}
