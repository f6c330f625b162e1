/*
 * Lists RadioButtonItem rows, each bound by a HolderRadioButton inflated from one layout. The
 * adapter's click listener is copied onto each item as it binds, so the holder can report clicks
 * through the item.
 */
package com.drarifen.universal.dev2018.models.questions.radioButton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

import java.util.ArrayList;

public class RadioButtonAdapter extends RecyclerView.Adapter<HolderRadioButton> {

    private ArrayList<RadioButtonItem> items;
    private RadioButtonItem.OnItemClickListener onItemClickListener;

    public RadioButtonAdapter(ArrayList<RadioButtonItem> items) {
        this.items = items;
    }

    @Override
    public HolderRadioButton onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.holder_question_radio_item, parent, false);
        return new HolderRadioButton(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderRadioButton holder, int position) {
        RadioButtonItem item = items.get(position);
        // This overwrites any listener set directly on the item, with null when the adapter has
        // none. A listener set on the adapter after rows are bound reaches those rows only on
        // their next bind.
        item.setOnItemClickListener(this.onItemClickListener);
        holder.bindItem(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RadioButtonAdapter setOnItemClickListener(RadioButtonItem.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
