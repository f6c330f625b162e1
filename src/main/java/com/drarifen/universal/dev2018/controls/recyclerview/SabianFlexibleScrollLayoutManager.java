/*
 * Each direction's scroll answer is a flag kept here ANDed with LinearLayoutManager's own answer.
 * So a flag can only take scrolling away and never adds it along an axis the orientation does not
 * scroll. Both flags start true, which keeps plain LinearLayoutManager behaviour until a chained
 * setter clears one.
 */
package com.drarifen.universal.dev2018.controls.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off per direction (for lists nested in
 * other scrolling lists).
 */
public class SabianFlexibleScrollLayoutManager extends LinearLayoutManager {
    private boolean canScrollVertically = true;
    private boolean canScrollHorizontally = true;

    public SabianFlexibleScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SabianFlexibleScrollLayoutManager setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
        return this;
    }

    public SabianFlexibleScrollLayoutManager setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
        return this;
    }

    @Override
    public boolean canScrollVertically() {
        // Example: a VERTICAL manager with this flag cleared answers false, so its RecyclerView
        // does not scroll vertically.
        return canScrollVertically && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontally && super.canScrollHorizontally();
    }
}
