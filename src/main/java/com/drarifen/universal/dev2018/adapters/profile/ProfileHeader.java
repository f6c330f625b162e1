/*
 * Describes a profile header for the view code. The photo is held in two fields, and at most one
 * of them is in use; hasImage and imageIsLocal tell the reader which one to use. All three text
 * colours hold NO_COLOR until setTextColors replaces them together.
 */
package com.drarifen.universal.dev2018.adapters.profile;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import java.util.ArrayList;

/**
 * The profile header: title, subtitle and an optional meta line, a photo (URL/path or drawable)
 * and two rows of actions. Text colours are colour resource ids; NO_COLOR keeps the layout's.
 * The setters return this so calls can be chained.
 */
public class ProfileHeader {
    /**
     * The value each colour field holds until setTextColors runs.
     */
    public static final int NO_COLOR = -1;

    private String title;
    private String subTitle;
    private String metaTitle;
    private View.OnClickListener onSubTextClickListener;
    private View.OnClickListener onMetaTextClickListener;
    private int titleTextColor = NO_COLOR;
    private int subTitleTextColor = NO_COLOR;
    private int metaTitleTextColor = NO_COLOR;
    private String image;
    /**
     * Zero means no drawable, and imageIsLocal depends on that. A drawable id of 0 is therefore
     * never treated as a local image.
     */
    private int imageRes;
    /**
     * Both action lists start null, not empty, and stay null until their setters run. They are
     * stored as passed, not copied.
     */
    private ArrayList<ProfileAction> actions;
    private ArrayList<ProfileAction> extraActions;

    public ProfileHeader(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public ProfileHeader setMetaTitle(String metaTitle, View.OnClickListener listener) {
        this.metaTitle = metaTitle;
        this.onMetaTextClickListener = listener;
        return this;
    }

    public View.OnClickListener getOnSubTextClickListener() {
        return onSubTextClickListener;
    }

    public ProfileHeader setOnSubTextClickListener(View.OnClickListener listener) {
        this.onSubTextClickListener = listener;
        return this;
    }

    public View.OnClickListener getOnMetaTextClickListener() {
        return onMetaTextClickListener;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getSubTitleTextColor() {
        return subTitleTextColor;
    }

    public int getMetaTitleTextColor() {
        return metaTitleTextColor;
    }

    /**
     * Overwrites all three fields on every call. To change only one colour, pass the others again,
     * or pass NO_COLOR to keep the layout's colour.
     */
    public ProfileHeader setTextColors(@ColorRes int title, @ColorRes int subTitle, @ColorRes int metaTitle) {
        this.titleTextColor = title;
        this.subTitleTextColor = subTitle;
        this.metaTitleTextColor = metaTitle;
        return this;
    }

    public boolean hasImage() {
        // A local drawable is checked first. Otherwise the string must be non-null and non-empty,
        // so setImage("") leaves the header with no image.
        return imageIsLocal() || (image != null && !image.isEmpty());
    }

    public boolean imageIsLocal() {
        return imageRes != 0;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getImage() {
        return image;
    }

    /** A URL or file path. */
    public ProfileHeader setImage(String image) {
        this.image = image;
        // Clears the drawable id so that imageIsLocal turns false and the string is used. The int
        // overload clears the string in turn, so whichever setter was called last wins.
        this.imageRes = 0;
        return this;
    }

    public ProfileHeader setImage(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
        this.image = null;
        return this;
    }

    public ArrayList<ProfileAction> getActions() {
        return actions;
    }

    public ProfileHeader setActions(ArrayList<ProfileAction> actions) {
        this.actions = actions;
        return this;
    }

    public ArrayList<ProfileAction> getExtraActions() {
        return extraActions;
    }

    public ProfileHeader setExtraActions(ArrayList<ProfileAction> extraActions) {
        this.extraActions = extraActions;
        return this;
    }
}
