/*
 * Mutable model for one checkbox option: display text plus checked and enabled flags, identified
 * by ID.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

public class CheckboxItem {

    public String ID;
    public String text;
    public boolean isChecked;

    public boolean isEnabled = true;

    public CheckboxItem(String id) {
        this.ID = id;
    }

    public CheckboxItem(String text, String id) {
        this.text = text;
        this.ID = id;
    }

    public CheckboxItem(String text, boolean isChecked, String id) {
        this.text = text;
        this.isChecked = isChecked;
        this.ID = id;
    }

    public CheckboxItem setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    /**
     * Equality and hash use only ID, which must be non-null. Two items with the same ID but
     * different text or state are equal, so indexOf finds the first one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckboxItem that = (CheckboxItem) o;
        return ID.equals(that.ID);
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
