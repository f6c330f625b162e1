/*
 * Sets only the top of each item's offset rect, to the pixel value fixed at construction. The
 * other sides stay as RecyclerView passes them, which is zero. Consecutive items end up that far
 * apart, and the first sits that far below the list's top.
 */
package com.drarifen.universal.dev2018.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a top margin (pixels) above every item.
 */
public class SabianRecyclerMarginTopDecorator extends RecyclerView.ItemDecoration {
    private final int marginTop;

    public SabianRecyclerMarginTopDecorator(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = marginTop;
    }
}
