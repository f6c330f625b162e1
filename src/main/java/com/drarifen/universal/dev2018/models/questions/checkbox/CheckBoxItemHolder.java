/*
 * Row holder for the RecyclerView checkbox list: it shows an item's text and checked state and
 * reports taps on the whole row to a listener.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

public class CheckBoxItemHolder extends RecyclerView.ViewHolder {

    private CheckBox cb;
    private ViewGroup cont;
    private TextView txt;
    private OnCheckBoxSelectListener onCheckBoxSelectListener;


    public CheckBoxItemHolder(View itemView) {
        super(itemView);
        cb = itemView.findViewById(R.id.chb_HolderQuestionCheckboxItem);
        cont = itemView.findViewById(R.id.ll_HolderQuestionCheckBoxContainer);
        txt = itemView.findViewById(R.id.sct_HolderQuestionCheckBoxItemText);
    }

    public void bindItem(CheckboxItem checkboxItem, OnCheckBoxSelectListener onCheckBoxSelectListener) {
        txt.setText(checkboxItem.text);
        cb.setChecked(checkboxItem.isChecked);
        // The tap only reports the item; toggling isChecked and redrawing is left to the listener,
        // so without one the row shows no change.
        cont.setOnClickListener(v -> {
            if (onCheckBoxSelectListener != null) {
                onCheckBoxSelectListener.onSelect(checkboxItem);
            }
        });

        // Disabled items get the disabled text color, and neither the checkbox nor the row
        // container takes input.
        if (!checkboxItem.isEnabled) {
            final int color = ContextCompat.getColor(itemView.getContext(), R.color.question_text_box_disabled);
            txt.setTextColor(color);
            cb.setEnabled(false);
            cont.setEnabled(false);
        }
    }

}
