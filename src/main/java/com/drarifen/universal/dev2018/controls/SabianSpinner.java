/*
 * Adds no behaviour to AppCompatSpinner; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The app's drop-down list.
 */
public class SabianSpinner extends AppCompatSpinner {

    public SabianSpinner(Context context) {
        super(context);
    }

    public SabianSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
