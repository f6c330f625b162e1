// Stand-in for the LoadToast library (net.steamcrafted.loadtoast), which can't be had from a
// registry. A small bar at the top of the activity with a spinner and text; success() and error()
// swap the spinner for a mark and hide the bar shortly after. Outside an activity it shows as a toast.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class LoadToast {

    private static final long HIDE_AFTER_MILLIS = 1500;

    private final Context context;
    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView mark, text;
    private final GradientDrawable background = new GradientDrawable();
    private final Runnable hide = this::hide;
    private Toast toast;

    public LoadToast(Context context) {
        this.context = context;
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, pad / 2, pad * 2, pad / 2);
        background.setCornerRadius(pad * 2);
        background.setColor(Color.WHITE);
        view.setBackground(background);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        mark = new TextView(context);
        mark.setTextSize(18);
        mark.setVisibility(View.GONE);
        text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        view.addView(progress);
        view.addView(mark);
        view.addView(text);
    }

    public LoadToast setText(String message) {
        text.setText(message);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public LoadToast setTextColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    public LoadToast show() {
        view.removeCallbacks(hide);
        progress.setVisibility(View.VISIBLE);
        mark.setVisibility(View.GONE);
        if (context instanceof Activity) {
            if (view.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                params.topMargin = view.getPaddingLeft() * 4;
                ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(view, params);
            }
        } else if (toast == null) {
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
        return this;
    }

    public void success() {
        finish("\u2713", 0xFF2E7D32);
    }

    public void error() {
        finish("\u2717", 0xFFC62828);
    }

    private void finish(String symbol, int color) {
        progress.setVisibility(View.GONE);
        mark.setText(symbol);
        mark.setTextColor(color);
        mark.setVisibility(View.VISIBLE);
        view.postDelayed(hide, HIDE_AFTER_MILLIS);
    }

    private void hide() {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
