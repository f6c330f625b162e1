/*
 * Builds a coloured notice box in code: a vertical stack of a bold title, a description and a
 * borderless button that starts hidden. Callers set the texts, choose whether the button shows and
 * attach its click listener. The two colour setters resolve colour resources against the view's
 * context.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A coloured notice: title, description and an optional button.
 */
public class SabianNotificationBox extends LinearLayout {
    private final TextView txtTitle;
    private final TextView txtDescription;
    private final Button button;

    public SabianNotificationBox(Context context) {
        this(context, null);
    }

    /**
     * The (Context, AttributeSet) form is the constructor used when the box is inflated from XML;
     * the one-argument form passes null attributes to it.
     */
    public SabianNotificationBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        // A fixed background colour applies until setNotificationColorRes replaces it.
        setBackgroundColor(0xFF1565C0);

        txtTitle = new TextView(context);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txtTitle.setTextColor(0xFFFFFFFF);
        addView(txtTitle);

        txtDescription = new TextView(context);
        txtDescription.setTextColor(0xFFFFFFFF);
        addView(txtDescription);

        button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // Stays hidden until setDisplayButton(true) is called; setting its text alone does not
        // show it.
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setDescription(String description) {
        txtDescription.setText(description);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setDisplayButton(boolean display) {
        button.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setNotificationColorRes(@ColorRes int color) {
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Colours only the button's text, not its background.
     */
    public void setButtonColorRes(@ColorRes int color) {
        button.setTextColor(ContextCompat.getColor(getContext(), color));
    }
}
