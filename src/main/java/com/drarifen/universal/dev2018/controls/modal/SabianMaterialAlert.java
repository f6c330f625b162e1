/*
 * Adds alert-style chaining on top of SabianModal. It shows the header icon that the base modal
 * hides, lets the title and the icon be hidden separately, and maps the Accept calls onto the base
 * Okay button.
 */
package com.drarifen.universal.dev2018.controls.modal;

import android.content.Context;
import android.view.View;

/**
 * A {@link SabianModal} with a header (icon and title, each of which can be hidden) and an Accept
 * button.
 */
public class SabianMaterialAlert extends SabianModal {

    public SabianMaterialAlert(Context context) {
        super(context);
        imgHeaderIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns this class so chained calls keep the alert's own setters available.
     */
    @Override
    public SabianMaterialAlert setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public SabianMaterialAlert setDisplayHeaderText(boolean display) {
        txtTitle.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public SabianMaterialAlert setDisplayHeaderIcon(boolean display) {
        imgHeaderIcon.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public SabianMaterialAlert setButtonAcceptText(String text) {
        setOkayButtonText(text);
        return this;
    }

    /**
     * Replaces the default close-on-click, so the listener must dismiss the alert itself if the
     * alert should close.
     */
    public SabianMaterialAlert setOnAcceptButtonClickListener(View.OnClickListener listener) {
        setOnOkayClickListener(listener);
        return this;
    }
}
