// Stand-in for the MaterialDesign library's SnackBar (com.gc.materialdesign), which can't be had
// from a registry. A bar with a message and one button at the bottom of the activity's content.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

    private static final long SHOW_MILLIS = 3500;

    private final Activity activity;
    private final LinearLayout bar;
    private boolean indeterminate;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClick) {
        this.activity = activity;
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView message = new TextView(activity);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xFFFFC107);
        button.setText(buttonText);
        button.setOnClickListener(v -> {
            dismiss();
            if (onClick != null) onClick.onClick(v);
        });
        bar.addView(button);
    }

    /** An indeterminate bar stays until its button is pressed; otherwise it hides after a few seconds. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void show() {
        if (bar.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (!indeterminate) bar.postDelayed(this::dismiss, SHOW_MILLIS);
    }

    private void dismiss() {
        if (bar.getParent() != null) ((ViewGroup) bar.getParent()).removeView(bar);
    }
}
