package com.drarifen.universal.dev2018.controls;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard opens or closes over the window that holds the given layout
 * (the visible part of the window shrinks by more than a quarter). Callbacks come on the main
 * thread.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private SoftKeyboardChanged callback;
    /**
     * Null until the first layout pass; after that, the last state seen.
     */
    private Boolean shown;

    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = layout.getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getHeight();
            // The keyboard counts as shown when more than a quarter of the root height is covered.
            // On a 2000 px root, that means more than 500 px. A root that isn't laid out yet
            // (height 0) counts as hidden.
            boolean nowShown = height > 0 && (height - visible.height()) > height / 4;
            // Passes that don't change the state are ignored, so each change fires exactly one
            // callback.
            if (shown != null && shown == nowShown) return;
            boolean first = shown == null;
            shown = nowShown;
            // The first layout only records the starting state.
            if (first || callback == null) return;
            if (nowShown) callback.onSoftKeyboardShow();
            else callback.onSoftKeyboardHide();
        }
    };

    /**
     * The listener is registered at once and keeps working until unRegisterSoftKeyboardCallback
     * removes it.
     */
    public SoftKeyboard(ViewGroup layout, InputMethodManager imm) {
        this.layout = layout;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    /**
     * After this, nothing is reported again. Setting a new callback does not re-register the
     * listener.
     */
    public void unRegisterSoftKeyboardCallback() {
        callback = null;
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
