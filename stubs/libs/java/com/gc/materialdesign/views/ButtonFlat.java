// Stand-in for the MaterialDesign library's ButtonFlat (com.gc.materialdesign), which can't be had
// from a registry. A borderless text button that greys when pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{0x33000000, Color.TRANSPARENT}));
        setBackground(background);
    }
}
