package com.drarifen.universal.dev2018.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces grid cells with the given left, top, right and bottom margins in pixels; -1 leaves a
 * side without margin.
 */
public class GridMarginDecorator extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    /**
     * Negative values become 0, so -1 means no margin on that side.
     */
    public GridMarginDecorator(int left, int top, int right, int bottom) {
        this.left = Math.max(0, left);
        this.top = Math.max(0, top);
        this.right = Math.max(0, right);
        this.bottom = Math.max(0, bottom);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every cell gets the same offsets, so gaps between neighbours add up. Right 8 plus left 8
        // gives 16 px between cells.
        outRect.set(left, top, right, bottom);
    }
}
