/*
 * Shows an error message inside a screen's own layout rather than in a dialog. The host first
 * calls setParentContainer, fills in the title, subtitle and retry choice through the setters, and
 * then calls showError. showError copies those values into the three child views and inserts the
 * panel as the container's first child. hideError detaches the panel, isOpen reports whether it is
 * attached anywhere, and the retry button passes its clicks, along with this panel, to the
 * registered OnErrorButtonListener.
 */
package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-page error panel: showError puts a title, a subtitle and an optional retry button at the top
 * of the parent container; hideError takes it out again.
 */
public class SabianErrorView extends LinearLayout {

    /**
     * Receives a retry-button click together with the panel it came from; with no listener set,
     * the click does nothing.
     */
    public interface OnErrorButtonListener {
        void OnClick(SabianErrorView v);
    }

    /**
     * Where showError inserts the panel; showError throws IllegalStateException while this is
     * null.
     */
    private ViewGroup parentContainer;
    private String errorTitle;
    private String errorSubTitle;
    private boolean showRetryButton = true;
    private OnErrorButtonListener onErrorButtonListener;

    private final TextView txtTitle;
    private final TextView txtSubTitle;
    private final Button btnRetry;

    public SabianErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        setPadding(pad, pad, pad, pad);

        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setGravity(Gravity.CENTER);
        addView(txtTitle);

        txtSubTitle = new TextView(context);
        txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtSubTitle.setGravity(Gravity.CENTER);
        txtSubTitle.setPadding(0, dp(8), 0, dp(16));
        addView(txtSubTitle);

        btnRetry = new Button(context);
        btnRetry.setText("Retry");
        btnRetry.setOnClickListener(v -> {
            if (onErrorButtonListener != null) onErrorButtonListener.OnClick(this);
        });
        addView(btnRetry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to whole pixels and drops any fraction: on a 2.625 density screen, 24 dp gives
     * 63 pixels and 8 dp gives 21.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void showError() {
        if (parentContainer == null) throw new IllegalStateException("SabianErrorView has no parent container");
        txtTitle.setText(errorTitle);
        txtSubTitle.setText(errorSubTitle);
        // A null or empty subtitle removes its row entirely (GONE), so the title sits directly
        // above the button.
        txtSubTitle.setVisibility(errorSubTitle == null || errorSubTitle.isEmpty() ? View.GONE : View.VISIBLE);
        btnRetry.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
        // Only one error panel per container: an earlier one (from another SabianErrorView) goes.
        for (int i = parentContainer.getChildCount() - 1; i >= 0; i--) {
            View child = parentContainer.getChildAt(i);
            // Counting down from the last child keeps the indices still to be visited valid after
            // removeViewAt.
            if (child instanceof SabianErrorView && child != this) parentContainer.removeViewAt(i);
        }
        // Attaches only when the panel is not already in this container, so calling showError
        // again just refreshes it. A view may have only one parent, so the panel is first taken
        // out of any other parent, then added at index 0, full width and as tall as its content.
        if (getParent() != parentContainer) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            parentContainer.addView(this, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Detaches the panel from whatever parent holds it, not only from parentContainer.
     */
    public void hideError() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    public ViewGroup getParentContainer() {
        return parentContainer;
    }

    public void setParentContainer(ViewGroup parentContainer) {
        this.parentContainer = parentContainer;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
        txtTitle.setText(errorTitle);
    }

    public String getErrorSubTitle() {
        return errorSubTitle;
    }

    /**
     * Changes the text at once, but whether the subtitle row is shown is decided only in
     * showError.
     */
    public void setErrorSubTitle(String errorSubTitle) {
        this.errorSubTitle = errorSubTitle;
        txtSubTitle.setText(errorSubTitle);
    }

    public boolean getShowRetryButton() {
        return showRetryButton;
    }

    public void setShowRetryButton(boolean showRetryButton) {
        this.showRetryButton = showRetryButton;
        btnRetry.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
    }

    public void setErroButtonText(String text) {
        btnRetry.setText(text);
    }

    public void setOnErrorButtonListener(OnErrorButtonListener onErrorButtonListener) {
        this.onErrorButtonListener = onErrorButtonListener;
    }
}
