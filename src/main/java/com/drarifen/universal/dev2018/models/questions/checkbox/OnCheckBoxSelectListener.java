/*
 * Callback that takes the CheckboxItem of the row the user tapped.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

public interface OnCheckBoxSelectListener {
    void onSelect(CheckboxItem checkboxItem);
}
