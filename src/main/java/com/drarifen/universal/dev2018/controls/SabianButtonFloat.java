/*
 * Builds its circular background in code rather than from a drawable resource and sets padding in
 * density-independent pixels. setImageVector loads and tints the icon, and setEnabled also changes
 * the button's opacity.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * A round floating action button in the theme's accent colour, showing a tinted vector icon.
 * A disabled button is drawn half transparent.
 */
public class SabianButtonFloat extends AppCompatImageButton {

    public SabianButtonFloat(Context context) {
        this(context, null);
    }

    public SabianButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        // resolveAttribute returns false when the theme has no colorAccent. The fixed ARGB value
        // on the next line is then used instead.
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(found ? accent.data : 0xFF3F51B5);
        setBackground(circle);
        // Converts 16dp to pixels for this screen. For example, at a density of 2.0 this gives 32
        // px on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
    }

    public void setImageVector(@DrawableRes int vector, @ColorRes int tint) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), vector, getContext().getTheme());
        // create returns null if the resource cannot be loaded as a vector. The tint is then
        // skipped, and setImageDrawable(null) leaves the button with no icon.
        if (drawable != null) drawable.setTint(ContextCompat.getColor(getContext(), tint));
        setImageDrawable(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
