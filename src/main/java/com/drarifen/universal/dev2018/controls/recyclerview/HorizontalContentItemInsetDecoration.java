package com.drarifen.universal.dev2018.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every item of a horizontal list by a start and an end offset (pixels).
 */
public class HorizontalContentItemInsetDecoration extends RecyclerView.ItemDecoration {
    private final int start, end;

    public HorizontalContentItemInsetDecoration(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = start;
        outRect.right = end;
    }
}
