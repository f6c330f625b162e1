/*
 * Pairs spacing with painting: getItemOffsets adds the margin to the right of each item except the
 * last, and onDraw fills that same strip with the paint colour, beneath the items. Both skip items
 * without an adapter position.
 */
package com.drarifen.universal.dev2018.controls.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap (pixels) after every item of a horizontal list but the last, painted in the given
 * colour.
 */
public class HorizontalMarginDecoration extends RecyclerView.ItemDecoration {
    private final int margin;
    private final Paint paint = new Paint();

    public HorizontalMarginDecoration(int margin, @ColorInt int color) {
        this.margin = margin;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With 4 items, positions 0 to 2 get the gap, and the last item stays flush with the end
        // of the list.
        if (pos != RecyclerView.NO_POSITION && pos < state.getItemCount() - 1) outRect.right = margin;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION || pos >= state.getItemCount() - 1) continue;
            // Fills margin pixels from the child's right edge across the child's full height,
            // which is exactly the strip reserved in getItemOffsets.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + margin, child.getBottom(), paint);
        }
    }
}
