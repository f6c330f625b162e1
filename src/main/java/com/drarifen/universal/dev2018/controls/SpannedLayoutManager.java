/*
 * Sets each item's size along the list axis so that all items share the RecyclerView's inner width
 * (horizontal) or height (vertical) equally, before the normal measuring runs.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose items share the list's width (or height, when vertical) equally.
 */
public class SpannedLayoutManager extends LinearLayoutManager {

    public SpannedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        int count = getItemCount();
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(child, insets);
        // Each slot is the padded space divided by the adapter's full item count, minus the item's
        // margins and decoration insets, and never below zero. For example, 1080 px, 3 items and 8
        // px margins on each side give 360 − 16 = 344 px. Integer division drops the remainder, so
        // 1000 px over 3 items leaves 1 px unused. With no items, or before the list has a size,
        // the child keeps its own params.
        if (count > 0 && getOrientation() == HORIZONTAL && getWidth() > 0) {
            int space = getWidth() - getPaddingLeft() - getPaddingRight();
            lp.width = Math.max(0, space / count - lp.leftMargin - lp.rightMargin - insets.left - insets.right);
        } else if (count > 0 && getOrientation() == VERTICAL && getHeight() > 0) {
            int space = getHeight() - getPaddingTop() - getPaddingBottom();
            lp.height = Math.max(0, space / count - lp.topMargin - lp.bottomMargin - insets.top - insets.bottom);
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
