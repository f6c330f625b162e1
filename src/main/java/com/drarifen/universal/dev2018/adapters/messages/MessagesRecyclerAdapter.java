/*
 * Adapts a list of messages to rows built from the message item layout. A HolderMessage does each
 * row's display, while the adapter only chooses the message and optionally attaches a click
 * handler. The listener set through the chaining setter reports the message together with its
 * position.
 */
package com.drarifen.universal.dev2018.adapters.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.messages.holders.HolderMessage;
import com.drarifen.universal.dev2018.structures.SabianMessage;

import java.util.ArrayList;

public class MessagesRecyclerAdapter extends RecyclerView.Adapter<HolderMessage>{
    /**
     * This stays null until setOnMessageItemSelectListener is called, and while it is null no row
     * gets a click handler.
     */
    private OnMessageItemSelectListener onMessageItemSelectListener;

    public interface OnMessageItemSelectListener{
        void onSelect(SabianMessage message, int position);
    }
    private ArrayList<SabianMessage> messages;

    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    public MessagesRecyclerAdapter(ArrayList<SabianMessage> messages) {
        this.messages = messages;
    }

    /**
     * Returns the adapter itself so the setter can be chained right after construction.
     */
    public MessagesRecyclerAdapter setOnMessageItemSelectListener(OnMessageItemSelectListener onMessageItemSelectListener) {
        this.onMessageItemSelectListener = onMessageItemSelectListener;
        return this;
    }

    @Override
    public HolderMessage onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent on its own.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_message_item,parent,false);
        return new HolderMessage(v,parent.getContext());
    }

    @Override
    public void onBindViewHolder(HolderMessage holder, final int position) {
        final SabianMessage msg=messages.get(position);
        holder.bindMessage(msg);
        if(onMessageItemSelectListener!=null){
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is the one captured when this row was bound.
                    onMessageItemSelectListener.onSelect(msg, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
