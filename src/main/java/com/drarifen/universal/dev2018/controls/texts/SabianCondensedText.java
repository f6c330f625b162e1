/*
 * Both constructors end in the two-argument one. It sets up the shared typeface cache with this
 * view's context, then swaps in the regular condensed face while keeping the style the attributes
 * gave, or normal (0) when there is none.
 */
package com.drarifen.universal.dev2018.controls.texts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in Roboto Condensed.
 */
public class SabianCondensedText extends AppCompatTextView {

    public SabianCondensedText(Context context) {
        this(context, null);
    }

    public SabianCondensedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before getTypeFace, because the cache loads assets through the context that
        // init stores.
        TypeFaceFactory.init(context);
        setTypeface(TypeFaceFactory.getTypeFace("fonts/RobotoCondensed-Regular.ttf"), getTypeface() == null ? 0 : getTypeface().getStyle());
    }

    /**
     * Switches to another Roboto Condensed style, e.g. "Bold" or "Regular".
     */
    public void setRoboto(String style) {
        // This drops the current style, and a name with no matching asset gives the default face.
        setTypeface(TypeFaceFactory.getTypeFace("fonts/RobotoCondensed-" + style + ".ttf"));
    }
}
