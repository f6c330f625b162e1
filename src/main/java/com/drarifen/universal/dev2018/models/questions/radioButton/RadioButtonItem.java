/*
 * Models one radio choice: a name that identifies it, a title shown to the user, its checked and
 * enabled state, and a click listener. Every setter returns the item, so calls can be chained.
 */
package com.drarifen.universal.dev2018.models.questions.radioButton;

import android.view.View;

public class RadioButtonItem {
    public String name;
    public String title;
    public boolean isChecked;
    private transient RadioButtonItem.OnItemClickListener onItemClickListener;
    private boolean isEnabled = true;

    /**
     * The title doubles as the name, so two items built from the same title are equal.
     */
    public RadioButtonItem(String title) {
        this.title = title;
        this.name = title;
    }

    /**
     * Unlike the other constructors, this one sets name and title separately; isEnabled still
     * starts true.
     */
    public RadioButtonItem(String name, String title, boolean isChecked) {
        this.name = name;
        this.title = title;
        this.isChecked = isChecked;
    }

    public RadioButtonItem(String title, boolean isChecked) {
        this(title);
        this.isChecked = isChecked;
    }

    public String getName() {
        return name;
    }

    public RadioButtonItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RadioButtonItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public RadioButtonItem setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public RadioButtonItem setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public RadioButtonItem setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public String toString() {
        return "" + title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RadioButtonItem that = (RadioButtonItem) o;
        // Only the name counts. For example, new RadioButtonItem("Yes") equals new
        // RadioButtonItem("Yes", "Other", true) despite the different title and checked state.
        // Because of the getClass check, a subclass instance is never equal to a base one.
        return (getName() != null ? getName().equals(that.getName()) : that.getName() == null);
    }

    @Override
    public int hashCode() {
        // This matches equals: a null name hashes to 0, the same as any other item with a null
        // name.
        return getName() != null ? getName().hashCode() : 0;
    }

    public interface OnItemClickListener {
        void onClick(RadioButtonItem item, View view, boolean isChecked);
    }
}
