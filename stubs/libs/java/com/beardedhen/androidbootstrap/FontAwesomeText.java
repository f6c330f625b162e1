// Stand-in for the Android-Bootstrap library's FontAwesomeText (com.beardedhen.androidbootstrap),
// which can't be had from a registry. Without the icon font it shows the icon's name as text.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

    private String icon;

    public FontAwesomeText(Context context) {
        this(context, null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Shows the named icon ("fa-lock" shows "lock"). */
    public void setIcon(String icon) {
        this.icon = icon;
        setText(label(icon));
    }

    public String getIcon() {
        return icon;
    }

    static String label(String icon) {
        if (icon == null) return "";
        return icon.startsWith("fa-") ? icon.substring(3) : icon;
    }
}
