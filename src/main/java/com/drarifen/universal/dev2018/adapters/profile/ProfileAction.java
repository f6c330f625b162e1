/*
 * Describes one button on a profile screen: its text, an optional icon string, a visual style and
 * a click listener. An action's identity is its numeric ID alone, and equals and hashCode both use
 * only that ID. The constructors without an ID take one from
 * SabianUtilities.GetCurrentTimestamp(). ActionStyle pairs each style with a button drawable and
 * its background and text color resources.
 */
package com.drarifen.universal.dev2018.adapters.profile;

import androidx.annotation.Nullable;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class ProfileAction {

    private long ID;
    private String text;
    private String icon;
    private ActionStyle style = ActionStyle.THEMED;

    public ProfileAction(long ID, String text, ActionStyle style) {
        this.ID = ID;
        this.text = text;
        this.style = style;
    }

    public ProfileAction(String text, ActionStyle style) {
        // Because only the ID decides equality, two actions that receive the same timestamp
        // compare equal even if their text differs.
        this(SabianUtilities.GetCurrentTimestamp(), text, style);
    }

    public ProfileAction(String text, ActionStyle style, OnActionClickListener onActionClickListener) {
        this(text, style);
        this.onActionClickListener = onActionClickListener;
    }

    public String getText() {
        return text;
    }

    public ActionStyle getStyle() {
        return style;
    }

    private ProfileAction.OnActionClickListener onActionClickListener;

    public OnActionClickListener getOnActionClickListener() {
        return onActionClickListener;
    }

    public ProfileAction setID(long ID) {
        this.ID = ID;
        return this;
    }

    public ProfileAction setText(String text) {
        this.text = text;
        return this;
    }

    public ProfileAction setStyle(ActionStyle style) {
        this.style = style;
        return this;
    }

    public ProfileAction setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public ProfileAction setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        if(this == obj)
            return true;

        if(obj == null || getClass() != obj.getClass())
            return false;

        ProfileAction action = (ProfileAction)obj;

        // Text, icon, style and listener are ignored, and only the IDs are compared.
        return  ID != action.ID ? false : true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR of its high and low halves. For ID 2^32 + 5, ID
        // >>> 32 is 1, the XOR gives 2^32 + 4, and the cast keeps the low 32 bits, giving 4.
        return (int)(ID ^ (ID >>> 32));
    }

    public static interface OnActionClickListener
    {
        void onClick(ProfileAction action);
    }

    public enum ActionStyle{
        /**
         * ALT is a white button with primary-colored text and THEMED is a primary button with
         * white text. The arguments run drawable, background color, text color.
         */
        ALT(R.drawable.control_sabian_round_button_inverse, R.color.colorWhite, R.color.colorPrimary),THEMED(R.drawable.control_sabian_round_button_themed,R.color.colorPrimary,R.color.colorWhite);

        private int drawable;
        private  int bgColor;
        private int textColor;
        ActionStyle(int drawable, int bgColor, int textColor) {
            this.drawable = drawable;
            this.bgColor = bgColor;
            this.textColor = textColor;
        }

        public int getDrawable() {
            return drawable;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getTextColor() {
            return textColor;
        }
    }
}
