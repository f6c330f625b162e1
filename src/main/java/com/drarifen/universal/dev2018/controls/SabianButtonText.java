package com.drarifen.universal.dev2018.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text field whose text is read as a String. Once a click listener is set it acts as a picker:
 * the field stops taking input and a tap anywhere on it goes to that listener.
 * Layout attributes: android:text, android:hint, android:inputType.
 */
public class SabianButtonText extends LinearLayout {

    // Must stay in ascending attribute-id order for obtainStyledAttributes.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;

    public SabianButtonText(Context context) {
        this(context, null);
    }

    public SabianButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            editText.setText(a.getText(0));
            editText.setHint(a.getText(1));
            editText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
            a.recycle();
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        editText.setFocusable(l == null);
        editText.setFocusableInTouchMode(l == null);
        editText.setCursorVisible(l == null);
        editText.setOnClickListener(l == null ? null : v -> l.onClick(this));
    }
}
