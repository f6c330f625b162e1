/*
 * Loads a drawable once and uses it in two steps: getItemOffsets reserves room below each item
 * except the last, and onDraw paints the drawable across the list's padded width in that room.
 * Items without an adapter position get neither.
 */
package com.drarifen.universal.dev2018.controls.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a divider under every item but the last of a vertical list.
 */
public class DrawerMarginDividerDecorator extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DrawerMarginDividerDecorator(Context context, @DrawableRes int divider) {
        this.divider = ContextCompat.getDrawable(context, divider);
    }

    private int height() {
        // Divider thickness, at least 1 px so that drawables reporting no intrinsic height (−1, as
        // a ColorDrawable does) still show; 0 when no drawable was loaded.
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the extra bottom space and position 4 does not.
        if (pos != RecyclerView.NO_POSITION && pos < state.getItemCount() - 1) outRect.bottom = height();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION || pos >= state.getItemCount() - 1) continue;
            // Starts the divider just below the child's bottom margin, where the reserved offset
            // begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
