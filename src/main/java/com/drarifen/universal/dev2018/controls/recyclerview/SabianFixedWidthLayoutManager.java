package com.drarifen.universal.dev2018.controls.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that gives every item the same fixed size along its orientation
 * (width when horizontal, height when vertical), in pixels.
 */
public class SabianFixedWidthLayoutManager extends LinearLayoutManager {
    private final int itemSize;

    /**
     * itemSize is in pixels and is copied straight into the layout params, so -1 or -2 would mean
     * MATCH_PARENT or WRAP_CONTENT.
     */
    public SabianFixedWidthLayoutManager(Context context, int orientation, int itemSize, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.itemSize = itemSize;
    }

    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        if (getOrientation() == HORIZONTAL) lp.width = itemSize;
        else lp.height = itemSize;
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
