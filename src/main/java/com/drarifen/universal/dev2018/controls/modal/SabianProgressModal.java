/*
 * Shows a title, a caption and a horizontal progress bar in a dialog without a platform title.
 * min, max and progress are kept in fields, and each setter calls update(), which maps them onto a
 * bar that starts at zero. setProgress is the only setter that does not return the modal.
 */
package com.drarifen.universal.dev2018.controls.modal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title, a progress caption and a determinate progress bar from min to max.
 */
public class SabianProgressModal extends Dialog {
    private final TextView txtTitle;
    private final TextView txtProgressTitle;
    private final ProgressBar progressBar;
    private int min = 0;
    private int max = 100;
    /**
     * Raw progress in the caller's min..max range, before update() shifts it.
     */
    private int progress = 0;

    public SabianProgressModal(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(txtTitle);
        txtProgressTitle = new TextView(context);
        root.addView(txtProgressTitle);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Puts the default 0..100 range and zero progress on the bar straight away.
        update();
    }

    // ProgressBar.setMin needs API 26, so the bar always runs from 0 and min is taken off here.
    private void update() {
        // With min 20, max 120 and progress 70, the bar gets max 100 and progress 50. Progress 150
        // is capped at 120 and shows 100, progress 10 gives −10 and is raised to 0, and a max
        // below min makes the bar's max 0.
        progressBar.setMax(Math.max(0, max - min));
        progressBar.setProgress(Math.max(0, Math.min(progress, max) - min));
    }

    public SabianProgressModal setMin(int min) {
        this.min = min;
        update();
        return this;
    }

    public SabianProgressModal setMax(int max) {
        this.max = max;
        update();
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    public SabianProgressModal setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public SabianProgressModal setProgressTitle(String title) {
        txtProgressTitle.setText(title);
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        update();
    }
}
