// Stand-in for the Android-Bootstrap library's BootstrapButton (com.beardedhen.androidbootstrap),
// which can't be had from a registry. A button whose background colour follows its bootstrap type
// and whose text is led by its icon's name.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

    private static final int[][] STATES = {
            {-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}};

    private String leftIcon;
    private CharSequence label;

    public BootstrapButton(Context context) {
        this(context, null);
    }

    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setTextColor(new ColorStateList(STATES, new int[]{0xFF757575, Color.WHITE, Color.WHITE}));
        setBootstrapType("default");
    }

    /** "themed", "themed_alt" and "themed_success" each get their own colour; others the default. */
    public void setBootstrapType(String type) {
        int colour;
        if ("themed".equals(type)) colour = 0xFF00695C;
        else if ("themed_alt".equals(type)) colour = 0xFF546E7A;
        else if ("themed_success".equals(type)) colour = 0xFF2E7D32;
        else colour = 0xFF1565C0;
        int pressed = Color.rgb(Color.red(colour) * 3 / 4, Color.green(colour) * 3 / 4,
                Color.blue(colour) * 3 / 4);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        background.setColor(new ColorStateList(STATES, new int[]{0xFFE0E0E0, pressed, colour}));
        setBackground(background);
    }

    public void setLeftIcon(String icon) {
        leftIcon = icon;
        setText(label);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        label = text == null ? "" : text;
        super.setText(leftIcon == null ? label : FontAwesomeText.label(leftIcon) + "  " + label, type);
    }
}
