package com.drarifen.universal.dev2018.controls.recyclerview;

import android.content.Context;

import com.drarifen.universal.dev2018.controls.SpannedLayoutManager;

/**
 * The same equal-share layout manager as {@link SpannedLayoutManager}, under the name the
 * recyclerview package uses.
 */
public class SabianSpannedLayoutManager extends SpannedLayoutManager {

    /**
     * Only passes the arguments through; all layout behaviour comes from SpannedLayoutManager.
     */
    public SabianSpannedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
