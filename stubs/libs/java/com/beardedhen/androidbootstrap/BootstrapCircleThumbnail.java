// Stand-in for the Android-Bootstrap library's BootstrapCircleThumbnail
// (com.beardedhen.androidbootstrap), which can't be had from a registry. An image clipped to a circle.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class BootstrapCircleThumbnail extends ImageView {

    public BootstrapCircleThumbnail(Context context) {
        this(context, null);
    }

    public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
