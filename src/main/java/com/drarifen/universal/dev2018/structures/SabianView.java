package com.drarifen.universal.dev2018.structures;

import android.view.ViewGroup;

/**
 * A view shown in a modal, with the body that other parts (modules) may add their own views to.
 */
public class SabianView {

    private final ViewGroup body;

    /**
     * The body is fixed when the view is built.
     */
    public SabianView(ViewGroup body) {
        this.body = body;
    }

    public ViewGroup getBody() {
        return body;
    }
}
