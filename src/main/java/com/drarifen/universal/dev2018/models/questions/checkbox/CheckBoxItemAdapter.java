/*
 * RecyclerView adapter over a list of CheckboxItem. It creates one CheckBoxItemHolder per row and
 * hands each row the shared select listener when it binds.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

import java.util.ArrayList;

public class CheckBoxItemAdapter extends RecyclerView.Adapter<CheckBoxItemHolder> {

    /**
     * Held by reference, so changes the caller makes to the list show after a notify call.
     */
    private ArrayList<CheckboxItem> checkboxItems;
    private OnCheckBoxSelectListener onCheckBoxSelectListener;

    public CheckBoxItemAdapter(ArrayList<CheckboxItem> checkboxItems) {
        this.checkboxItems = checkboxItems;
    }

    /**
     * Returns the adapter for chaining; set it before rows bind, since bindItem receives the
     * listener that is current at bind time.
     */
    public CheckBoxItemAdapter setOnCheckBoxSelectListener(OnCheckBoxSelectListener onCheckBoxSelectListener) {
        this.onCheckBoxSelectListener = onCheckBoxSelectListener;
        return this;
    }

    @Override
    public CheckBoxItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_checkbox_item_v2, parent, false);
        return new CheckBoxItemHolder(inflated);
    }

    @Override
    public void onBindViewHolder(CheckBoxItemHolder holder, int position) {
        holder.bindItem(checkboxItems.get(position), onCheckBoxSelectListener);
    }

    @Override
    public int getItemCount() {
        return checkboxItems.size();
    }

}
