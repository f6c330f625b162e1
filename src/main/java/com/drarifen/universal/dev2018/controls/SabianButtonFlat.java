/*
 * Both constructors pass the platform's borderlessButtonStyle as the default style attribute, so
 * XML attributes are still applied on top of it.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A flat (borderless) text button.
 */
public class SabianButtonFlat extends AppCompatButton {

    public SabianButtonFlat(Context context) {
        this(context, null);
    }

    public SabianButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
