/*
 * Keeps one GradientDrawable as its background and recolours it in place. setFillColor therefore
 * changes the fill without replacing the background drawable.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

/**
 * A container painted as a filled circle (badges and counters); red until setFillColor.
 */
public class SabianCircleContainer extends RelativeLayout {

    private final GradientDrawable circle = new GradientDrawable();

    public SabianCircleContainer(Context context) {
        this(context, null);
    }

    public SabianCircleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFD32F2F);
        setBackground(circle);
    }

    /**
     * Takes a resolved ARGB colour value, not a colour resource id.
     */
    public void setFillColor(@ColorInt int color) {
        circle.setColor(color);
        invalidate();
    }
}
