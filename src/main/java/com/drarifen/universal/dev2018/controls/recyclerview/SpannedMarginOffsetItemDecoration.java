/*
 * Gives each attached item a right offset of the constructor's pixel value. Neighbours along a
 * horizontal run are therefore spaced that far apart, and the last item gets the same gap after
 * it.
 */
package com.drarifen.universal.dev2018.controls.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a right offset (pixels) after every item of a spanned list.
 */
public class SpannedMarginOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private int marginOffset = 0;

    public SpannedMarginOffsetItemDecoration(int marginOffset){
        this.marginOffset = marginOffset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        // A view being removed or not yet bound reports NO_POSITION and is left with no offset.
        if (pos == RecyclerView.NO_POSITION) return;

        outRect.right = marginOffset;
    }
}
