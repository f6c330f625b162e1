/*
 * Stacks a 48 dp square FontAwesome icon above a centred text label and makes the whole layout
 * clickable, so the pair acts as one button. setTextColor colours the icon and the label alike,
 * while setTypeDrawable changes only the background drawn behind the icon.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.beardedhen.androidbootstrap.FontAwesomeText;

/**
 * A round icon (FontAwesome name) on a drawable background, with its label under it.
 */
public class SabianRoundButton extends LinearLayout {
    private final FontAwesomeText icon;
    private final TextView label;

    public SabianRoundButton(Context context) {
        this(context, null);
    }

    public SabianRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Lets the container itself handle clicks, so an OnClickListener set on this view
        // responds.
        setClickable(true);
        // 48 dp converted to pixels, used as both the width and the height of the icon.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        icon = new FontAwesomeText(context);
        addView(icon, new LayoutParams(size, size));

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIcon(String faName) {
        icon.setIcon(faName);
    }

    public void setTextColor(@ColorInt int color) {
        label.setTextColor(color);
        icon.setTextColor(color);
    }

    public void setTypeDrawable(@DrawableRes int drawable) {
        icon.setBackgroundResource(drawable);
    }
}
