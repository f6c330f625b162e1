/*
 * Drives a RecyclerView whose content list may mix LoopQuestionView entries and
 * LoopQuestionViewItem rows. getItemViewType picks a view type from each object's class, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then casts both the
 * holder and the content back by that same type. An entry holder builds its own adapter of rows,
 * so this one class serves both an outer list of entries and each inner list.
 */
package com.drarifen.universal.dev2018.models.questions.loopQuestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

import java.util.ArrayList;

public class LoopQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any two values work here, as long as they differ from each other and from the default type 0
     * returned for other objects.
     */
    private static final int LOOP_ITEM_ID = 101;
    private static final int LOOP_VIEW_ID = 102;
    private ArrayList<Object> content;

    public LoopQuestionAdapter(ArrayList<Object> content) {
        this.content = content;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case LOOP_ITEM_ID:
                view = inflater.inflate(R.layout.holder_question_loop_item_list_item, parent, false);
                holder = new HolderQuestionLoopViewItem(view);
                break;
            case LOOP_VIEW_ID:
                view = inflater.inflate(R.layout.holder_question_loop_item, parent, false);
                holder = new HolderQuestionLoopView(ctx, view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's type is the one getItemViewType chose for this position, so each cast below
        // matches the object stored there.
        switch (holder.getItemViewType()) {
            case LOOP_ITEM_ID:
                bindLoopViewItem((HolderQuestionLoopViewItem) holder, position);
                break;
            case LOOP_VIEW_ID:
                bindLoopView((HolderQuestionLoopView) holder, position);
                break;
        }
    }

    private void bindLoopView(HolderQuestionLoopView holderQuestionLoopView, int position) {
        holderQuestionLoopView.bind((LoopQuestionView) content.get(position));
    }

    private void bindLoopViewItem(HolderQuestionLoopViewItem holder, int position) {
        holder.loadDetails((LoopQuestionViewItem) content.get(position));

    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = content.get(position);
        if (item instanceof LoopQuestionView)
            return LOOP_VIEW_ID;
        else if (item instanceof LoopQuestionViewItem)
            return LOOP_ITEM_ID;
        return super.getItemViewType(position);
    }
}
