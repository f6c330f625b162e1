/*
 * Builds a dialog layout in code: a header row (an icon, hidden by default, and a bold title), a
 * scrolling FrameLayout body, and a right-aligned row with Cancel and Okay buttons. Subclasses
 * reach these views through the protected fields. The setters return the modal for chaining,
 * setView swaps the body content, and show stretches the window to full width.
 */
package com.drarifen.universal.dev2018.controls.modal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A dialog with a title, a scrolling body (setView) and an Okay button; a Cancel button shows
 * once it has text. Okay runs its listener, or closes the modal when none is set; Cancel cancels.
 */
public class SabianModal extends Dialog {
    protected final ImageView imgHeaderIcon;
    protected final TextView txtTitle;
    protected final ScrollView scrollView;
    protected final FrameLayout body;
    protected final Button btnOkay;
    protected final Button btnCancel;
    /**
     * While null, Okay simply dismisses; once a listener is set, it runs instead and closing is
     * left to it.
     */
    private View.OnClickListener onOkayClickListener;

    public SabianModal(Context context) {
        super(context);
        // Removes the platform title bar so that txtTitle is the only title; this must be
        // requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        imgHeaderIcon = new ImageView(context);
        imgHeaderIcon.setImageResource(android.R.drawable.ic_dialog_info);
        imgHeaderIcon.setPadding(0, 0, dp(8), 0);
        imgHeaderIcon.setVisibility(View.GONE);
        header.addView(imgHeaderIcon);
        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(txtTitle);
        root.addView(header);

        scrollView = new ScrollView(context);
        body = new FrameLayout(context);
        scrollView.addView(body);
        // Zero height with weight 1 gives the scroll view only the height left after the header
        // and buttons, so a body taller than the window scrolls while the buttons stay visible.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        scrollParams.topMargin = dp(8);
        root.addView(scrollView, scrollParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        btnCancel = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnCancel.setVisibility(View.GONE);
        // cancel() fires any cancel listener set on the dialog and then dismisses it.
        btnCancel.setOnClickListener(v -> cancel());
        buttons.addView(btnCancel);
        btnOkay = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnOkay.setText("Okay");
        btnOkay.setOnClickListener(v -> {
            if (onOkayClickListener != null) onOkayClickListener.onClick(v);
            else dismiss();
        });
        buttons.addView(btnOkay);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void show() {
        super.show();
        // Wide enough for forms; the height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Routes Dialog.setTitle to the custom header, because the window's own title is turned off.
     */
    @Override
    public void setTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    /**
     * A String argument selects this overload over setTitle(CharSequence), which gives a chainable
     * form.
     */
    public SabianModal setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public SabianModal setOkayButtonText(String text) {
        btnOkay.setText(text);
        return this;
    }

    /**
     * Giving the Cancel button text is what makes it visible.
     */
    public SabianModal setCancelButtonText(String text) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public SabianModal setCancelButtonColor(@ColorRes int color) {
        btnCancel.setTextColor(ContextCompat.getColor(getContext(), color));
        return this;
    }

    public SabianModal setOnOkayClickListener(View.OnClickListener listener) {
        this.onOkayClickListener = listener;
        return this;
    }

    /**
     * Clears the body first so that it holds one view at a time, and detaches the view from any
     * old parent, because a view that already has a parent cannot be added again.
     */
    public SabianModal setView(View view) {
        body.removeAllViews();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        body.addView(view);
        return this;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }
}
